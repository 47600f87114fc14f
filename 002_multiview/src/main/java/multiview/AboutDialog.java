package multiview;

import java.awt.Font;
import java.awt.Frame;
import java.util.ResourceBundle;

import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.LayoutStyle;
import javax.swing.WindowConstants;

public final class AboutDialog extends JDialog {

    private JButton closeButton;

    private JLabel iconLabel;

    private JLabel infoLabel;

    /**
     * The parent frame owns the dialog; the window icon is looked up on the classpath before any
     * component exists.
     */
    public AboutDialog(java.awt.Frame parent) {
        super(parent);
        setIconImage(new ImageIcon(getClass().getResource("/multiview/resources/mkview_s.png")).getImage());
        initComponents();
    }

    private void initComponents() {
        closeButton = new JButton();
        JLabel appTitleLabel = new JLabel();
        JLabel versionLabel = new JLabel();
        JLabel copyrightLabel = new JLabel();
        iconLabel = new JLabel();
        infoLabel = new JLabel();

        //======== this ========
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("About: Multi-Viewer");
        // Being modal, showing this dialog blocks the caller until Close or the close box ends it.
        setModal(true);
        setName("aboutBox");
        setResizable(false);

        //---- closeButton ----
        closeButton.setText("Close");
        closeButton.setName("closeButton");
        // The listener hides rather than disposes, so DISPOSE_ON_CLOSE above only applies when the
        // window's close box is used.
        closeButton.addActionListener(new AboutCloseListener(this));

        //---- appTitleLabel ----
        appTitleLabel.setFont(new Font("Dialog", Font.BOLD, 24));
        appTitleLabel.setText("Multi-Viewer");
        appTitleLabel.setName("appTitleLabel");

        //---- versionLabel ----
        versionLabel.setText("Version: 1.2");
        versionLabel.setName("versionLabel");

        //---- copyrightLabel ----
        copyrightLabel.setFont(new Font("Dialog", Font.BOLD, 11));
        copyrightLabel.setText("Copyright \u00a9 2010-2018 Example Corp");
        copyrightLabel.setName("copyrightLabel");

        //---- iconLabel ----
        iconLabel.setIcon(new ImageIcon(getClass().getResource("/multiview/resources/mkview.png")));
        iconLabel.setName("iconLabel");

        //---- infoLabel ----
        infoLabel.setFont(new Font("Dialog", Font.BOLD, 14));
        // A missing bundle or key raises MissingResourceException here, so the dialog cannot be
        // built without that entry.
        ResourceBundle bundle = ResourceBundle.getBundle("multiview/Bundle");
        infoLabel.setText(bundle.getString("MkviewAboutBox.infoLabel.text"));
        infoLabel.setName("infoLabel");

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                    .addComponent(iconLabel)
                    .addGap(18, 18, 18)
                    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addComponent(appTitleLabel, GroupLayout.PREFERRED_SIZE, 307, GroupLayout.PREFERRED_SIZE)
                                .addComponent(versionLabel, GroupLayout.PREFERRED_SIZE, 196, GroupLayout.PREFERRED_SIZE)
                                .addComponent(infoLabel, GroupLayout.PREFERRED_SIZE, 292, GroupLayout.PREFERRED_SIZE))
                            .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                        .addGroup(layout.createSequentialGroup()
                            .addComponent(copyrightLabel)
                            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 81, Short.MAX_VALUE)
                            .addComponent(closeButton, GroupLayout.PREFERRED_SIZE, 79, GroupLayout.PREFERRED_SIZE)
                            .addGap(47, 47, 47))))
        );
        // The icon spans the full height, and the stretchable gap below the info label pushes the
        // version line and the button row to the bottom.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                    .addGap(18, 18, 18)
                    .addComponent(appTitleLabel)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addComponent(infoLabel, GroupLayout.PREFERRED_SIZE, 24, GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(versionLabel)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addComponent(closeButton)
                        .addComponent(copyrightLabel))
                    .addContainerGap())
                .addComponent(iconLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        // Packing comes after both layout axes are set, so the window takes the preferred size
        // they describe.
        pack();

        //---- bindings ----
        getRootPane().setDefaultButton(closeButton);
    }
}
