/*
 * Lets the user pick a compression level and a color depth for one device, and saves them through
 * the owning KCenterView. The constructor builds the combo boxes and buttons once. Each later
 * showFor call loads the device's stored two-digit setting into the boxes and shows the modal
 * dialog. Pressing OK writes both indexes back to the view and hides the dialog. Cancel disposes
 * the dialog without writing anything.
 */
package kcenter;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.ResourceBundle;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.WindowConstants;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

/**
 * Dialog box to set compression.
 */
public final class CompressionDialog extends JDialog {
    /**
     * Device whose setting is being edited; showFor sets it and the OK handler reads its MAC
     * address.
     */
    DeviceMessage deviceInfo;
    /**
     * The parent frame is cast to KCenterView, so a parent of any other type fails here with a
     * ClassCastException.
     */
    final KCenterView view;
    private JButton cancelButton;
    JComboBox colorDepthBox;
    private JLabel colorDepthLabel;
    JComboBox compressionBox;
    private JLabel compressionLabel;
    private JButton okButton;

    public CompressionDialog(JFrame parent, boolean modal, String title) {
        super(parent, true);
        view = (KCenterView) parent;
        CompressionDialog dialog = this;
        okButton = new JButton();
        dialog.cancelButton = new JButton();
        dialog.compressionLabel = new JLabel();
        dialog.compressionBox = new JComboBox<String>();
        dialog.colorDepthLabel = new JLabel();
        dialog.colorDepthBox = new JComboBox<String>();
        dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        ResourceBundle resources = ResourceBundle.getBundle("kcenter/Bundle");
        dialog.setTitle(resources.getString("DialogSetCompression.title"));
        dialog.setModal(true);
        dialog.setName("Form");
        dialog.setResizable(false);
        dialog.okButton.setText(resources.getString("DialogSetCompression.oKButton.text"));
        dialog.okButton.setName("oKButton");
        dialog.okButton.addActionListener(new CompressionOkListener(dialog));
        dialog.cancelButton.setText(resources.getString("DialogSetCompression.cancelButton.text"));
        dialog.cancelButton.setName("cancelButton");
        dialog.cancelButton.addActionListener(new CompressionCancelListener(dialog));
        dialog.compressionLabel.setText(resources.getString("DialogSetCompression.compressionLabel.text"));
        dialog.compressionLabel.setName("compressionLabel");
        // Compression indexes 0 to 3 are what showFor reads from the stored setting and what OK
        // saves, so the order of these entries is part of the stored format.
        dialog.compressionBox.setModel(new DefaultComboBoxModel<String>(new String[] { "Raw", "LAN", "Fast Internet", "Slow Internet"}));
        dialog.compressionBox.setName("compressionComboBox");
        dialog.colorDepthLabel.setText(resources.getString("DialogSetCompression.colorDepthLabel.text"));
        dialog.colorDepthLabel.setName("colorDepthLabel");
        // Color depth uses indexes 0 and 1 in the same way, so 0 is 8-bit and 1 is 16-bit.
        dialog.colorDepthBox.setModel(new DefaultComboBoxModel(new String[]{"8-bit", "16-bit"}));
        dialog.colorDepthBox.setName("colorDepthJComboBox");

        GroupLayout layout = new GroupLayout(dialog.getContentPane());
        dialog.getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
          layout.createParallelGroup(GroupLayout.LEADING)
          .add(layout.createSequentialGroup()
            .add(layout.createParallelGroup(GroupLayout.LEADING)
              .add(layout.createSequentialGroup()
                .add(249, 249, 249)
                .add(dialog.okButton, GroupLayout.DEFAULT_SIZE, 90, Short.MAX_VALUE)
                .add(18, 18, 18)
                .add(dialog.cancelButton, GroupLayout.DEFAULT_SIZE, 90, Short.MAX_VALUE)
              )
              .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(GroupLayout.LEADING)
                  .add(dialog.compressionLabel, GroupLayout.PREFERRED_SIZE, 165, GroupLayout.PREFERRED_SIZE)
                  .add(dialog.colorDepthLabel)
                ).addPreferredGap(LayoutStyle.RELATED)
                .add(layout.createParallelGroup(GroupLayout.LEADING)
                  .add(dialog.compressionBox, GroupLayout.PREFERRED_SIZE, 248, GroupLayout.PREFERRED_SIZE)
                  .add(dialog.colorDepthBox, GroupLayout.PREFERRED_SIZE, 121, GroupLayout.PREFERRED_SIZE)
                )
              )
            ).addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
          )
        );
        // Gives both buttons the same width; the matching call after the vertical group gives them
        // the same height.
        layout.linkSize(new Component[] { dialog.cancelButton, dialog.okButton }, GroupLayout.HORIZONTAL);
        layout.setVerticalGroup(
          layout.createParallelGroup(GroupLayout.LEADING)
          .add(layout.createSequentialGroup()
            .add(31, 31, 31)
            .add(layout.createParallelGroup(GroupLayout.BASELINE)
              .add(dialog.compressionLabel)
              .add(dialog.compressionBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
            ).add(18, 18, 18)
            .add(layout.createParallelGroup(GroupLayout.BASELINE)
              .add(dialog.colorDepthLabel)
              .add(dialog.colorDepthBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
            ).add(25, 25, 25)
            .add(layout.createParallelGroup(GroupLayout.BASELINE)
              .add(dialog.cancelButton)
              .add(dialog.okButton)
            ).addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
          )
        );
        layout.linkSize(new Component[] { dialog.cancelButton, dialog.okButton }, GroupLayout.VERTICAL);
        // Sizing must happen after both layout groups are set; centering on the parent uses the
        // packed size.
        dialog.pack();
        // Replaces the title taken from the resource bundle with the caller's title.
        setTitle(title);
        AppUtils.centerOn(this, parent);
    }

    public final void showFor(DeviceMessage device) {
        deviceInfo = device;
        // The setting is read as two digit characters: the first is the color depth index and the
        // second is the compression index. For example, "13" selects "16-bit" and "Slow Internet".
        // A digit outside a box's range makes setSelectedIndex throw IllegalArgumentException.
        String compSetting = view.getCompression(device.getMacAddress());
        colorDepthBox.setSelectedIndex(compSetting.charAt(0) - '0');
        compressionBox.setSelectedIndex(compSetting.charAt(1) - '0');
        // The dialog is modal, so this call blocks until OK hides the dialog or Cancel disposes
        // it.
        setVisible(true);
    }

    // stores the selected compression and color depth for the current device
    final void okButtonActionPerformed(ActionEvent evt) {
        // The indexes are passed as compression first and color depth second, which is the reverse
        // of their order in the stored string read by showFor.
        view.setCompression(deviceInfo.getMacAddress(), compressionBox.getSelectedIndex(), colorDepthBox.getSelectedIndex());
        // Hides the dialog instead of disposing it, so the same instance can be shown again with
        // showFor.
        setVisible(false);
    }
}
