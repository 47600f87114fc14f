/*
 * Builds the modal, non-resizable About box. The title, version, vendor and homepage labels take
 * their text from the kcenter/Bundle resource bundle, and an icon label shows the about.png image.
 * A GroupLayout puts the image on the left, the text column to its right and the Close button at
 * the bottom right. Close disposes the dialog through AboutCloseListener, and a click on the
 * homepage label goes to HomepageMouseListener. The dialog packs itself, makes Close the default
 * button and centres itself on the parent.
 */
package kcenter;

import java.awt.Component;
import java.awt.Font;
import java.awt.Frame;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

public final class AboutDialog extends JDialog {
    private JButton closeButton;

    public AboutDialog(Frame parent) {
        super(parent);
        AboutDialog dialog = this;
        closeButton = new JButton();
        JLabel appTitleLabel = new JLabel();
        JLabel appVersionLabel = new JLabel();
        JLabel appHomepageLabel = new JLabel();
        JLabel imagePanel = new JLabel();
        JLabel vendorLabel = new JLabel();
      // Every visible text is looked up by key here, so a key missing from the bundle makes
      // getString throw and the constructor fails.
      ResourceBundle bundle = ResourceBundle.getBundle("kcenter/Bundle");

        // The window's close box releases the dialog the same way the Close button does.
        dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        // While shown, the dialog blocks input to the parent's other windows until it is closed.
        dialog.setModal(true);
        dialog.setName("aboutBox");
        dialog.setResizable(false);
        
        dialog.closeButton.setText(bundle.getString("DialogAboutBox.closeButton.text"));
        dialog.closeButton.setName("closeButton");
        dialog.closeButton.addActionListener(new AboutCloseListener(dialog));

        // Bold, at 24 points.
        appTitleLabel.setFont(new Font("Dialog", Font.BOLD, 24));
        appTitleLabel.setText(bundle.getString("DialogAboutBox.appTitleLabel.text"));
        appTitleLabel.setName("appTitleLabel");

        appVersionLabel.setText(bundle.getString("DialogAboutBox.appVersionLabel.text"));
        appVersionLabel.setName("appVersionLabel");
        
        appHomepageLabel.setText(bundle.getString("DialogAboutBox.appHomepageLabel.text"));
        appHomepageLabel.setName("appHomepageLabel");
        appHomepageLabel.addMouseListener(new HomepageMouseListener(dialog));
        
        // The path is absolute from the classpath root, so the image must sit under
        // kcenter/resources in the packaged resources.
        imagePanel.setIcon(new ImageIcon(dialog.getClass().getResource("/kcenter/resources/about.png")));
        imagePanel.setVerticalAlignment(SwingConstants.TOP);
        imagePanel.setName("imageLabel");

        vendorLabel.setText(bundle.getString("DialogAboutBox.vendorLabel.text"));
        vendorLabel.setName("vendorLabel");
        
        GroupLayout layout = new GroupLayout(dialog.getContentPane());
        dialog.getContentPane().setLayout(layout);
        // Horizontally, the title and homepage labels are indented 36 px past the image, and the
        // version and vendor labels 18 px. The version label is fixed at 196 px wide. The 90 px
        // Close button sits in its own trailing row, pushed right by a stretchable gap.
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.LEADING).add(layout.createSequentialGroup().addContainerGap().add(imagePanel).add(layout.createParallelGroup(GroupLayout.LEADING).add(layout.createSequentialGroup().add(36, 36, 36).add(layout.createParallelGroup(GroupLayout.LEADING).add(appTitleLabel).add(appHomepageLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)).addContainerGap(-1, Short.MAX_VALUE)).add(layout.createSequentialGroup().add(18, 18, 18).add(layout.createParallelGroup(GroupLayout.LEADING).add(layout.createSequentialGroup().add(appVersionLabel, GroupLayout.PREFERRED_SIZE, 196, GroupLayout.PREFERRED_SIZE).add(0, 0, Short.MAX_VALUE)).add(vendorLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)).addContainerGap()))).add(GroupLayout.TRAILING, layout.createSequentialGroup().addContainerGap(-1, Short.MAX_VALUE).add(dialog.closeButton, GroupLayout.PREFERRED_SIZE, 90, GroupLayout.PREFERRED_SIZE).addContainerGap()));
        // Vertically, the text column starts 35 px from the top. The version label is 21 px tall,
        // and a stretchable gap of at least 27 px separates the homepage label from Close. The
        // image runs beside the whole column.
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.LEADING).add(layout.createSequentialGroup().add(35, 35, 35).add(layout.createParallelGroup(GroupLayout.LEADING, false).add(layout.createSequentialGroup().add(appTitleLabel).addPreferredGap(LayoutStyle.UNRELATED).add(appVersionLabel, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED).add(vendorLabel).addPreferredGap(LayoutStyle.RELATED).add(appHomepageLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED, 27, Short.MAX_VALUE).add(dialog.closeButton)).add(imagePanel)).addContainerGap()));
        // The vendor label is forced to the same height as the version label, so both end up 21
        // px.
        layout.linkSize(new Component[] {appVersionLabel, vendorLabel},GroupLayout.VERTICAL);
        appTitleLabel.getAccessibleContext().setAccessibleName(bundle.getString("DialogAboutBox.appTitleLabel.AccessibleContext.accessibleName"));
        appHomepageLabel.getAccessibleContext().setAccessibleName(bundle.getString("DialogAboutBox.appHomepageLabel.AccessibleContext.accessibleName"));
        // pack sizes the window from the layout's preferred sizes, which is why it follows the
        // full layout setup.
        dialog.pack();
        
        // Pressing Enter anywhere in the dialog triggers Close.
        this.getRootPane().setDefaultButton(closeButton);
        
        AppUtils.centerOn(this, parent);
    }

}
