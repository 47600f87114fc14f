package kcenter;

import java.awt.Component;
import java.net.InetAddress;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import org.jdesktop.layout.GroupLayout;

/**
 * Dialog for setting device addresses
 */
public final class SetAddressDialog extends JDialog {

    /**
     * Device address data
     */
    DeviceMessage device;
    
    /**
     * Progress dialog shown while the addresses are set
     */
    WaitingDialog progressDialog;
    
    /**
     * Indicate if addresses have been accepted
     */
    boolean accepted;
    
    /** 
     * Application's main frame
     */
    final JFrame frame;
    
    /**
     * Whether the alternate address of the device is edited instead of its regular one
     */
    final boolean modifyMode;

    private JLabel currentAddressLabel;

    private JButton cancelButton;

    private JTextField currentAddressField;

    private JLabel newAddressLabel;

    private JLabel gatewayLabel;

    JFormattedTextField newAddressField;

    JFormattedTextField gatewayField;

    JFormattedTextField maskField;

    private JLabel maskLabel;

    private JButton okButton;

    /**
     * Formatter for the IP address fields
     */
    private final IpAddressFormatter ipFormatter;

    /**
     * Creates and initializes the set address dialog
     * @param owner         parent frame of the dialog
     * @param modal         not used, the dialog is always modal
     * @param title         title of the dialog
     * @param modifyMode    whether the alternate address is edited
     */
    public SetAddressDialog(JFrame owner, boolean modal, String title, boolean modifyMode) {
        // Always modal, so show() blocks until the dialog is disposed.
        super(owner, true);
        this.frame = owner;
        // The formatter and both fields must exist before initComponents, which names them and
        // builds gatewayField with the same formatter.
        this.ipFormatter = new IpAddressFormatter();
        this.newAddressField = new JFormattedTextField(ipFormatter);
        this.maskField = new JFormattedTextField(ipFormatter);
        initComponents();
        setTitle(title);
        // Assigned after initComponents, which does not read it.
        this.modifyMode = modifyMode;
        // On focus loss, valid text is committed as the value; invalid text is kept as typed
        // rather than reverted.
        newAddressField.setFocusLostBehavior(JFormattedTextField.COMMIT);
        AppUtils.centerOn (this, owner);
    }

    /**
     * Builds the components and the layout of the dialog
     */
    private void initComponents() {
        okButton = new JButton();
        cancelButton = new JButton();
        currentAddressLabel = new JLabel();
        newAddressLabel = new JLabel();
        maskLabel = new JLabel();
        currentAddressField = new JTextField();
        gatewayLabel = new JLabel();
        gatewayField = new JFormattedTextField(ipFormatter);
        // 2 disposes on close; closing from the frame leaves accepted false.
        setDefaultCloseOperation(2);
        ResourceBundle bundle = ResourceBundle.getBundle("kcenter/Bundle");
        setTitle(bundle.getString("DialogSetAddress.title"));
        setModal(true);
        setName("Form");
        setResizable(false);
        newAddressField.setName("newIPAddress");
        maskField.setName("newIPMask");
        okButton.setText(bundle.getString("DialogSetAddress.oKButton.text"));
        okButton.setName("oKButton");
        okButton.addActionListener(new SetAddressOkListener(this));
        cancelButton.setText(bundle.getString("DialogSetAddress.cancelButton.text"));
        cancelButton.setName("cancelButton");
        cancelButton.addActionListener(new SetAddressCancelListener(this));
        currentAddressLabel.setText(bundle.getString("DialogSetAddress.CurrentAddressLabel.text"));
        currentAddressLabel.setName("CurrentAddressLabel");
        newAddressLabel.setText(bundle.getString("DialogSetAddress.newAddressLabel.text"));
        newAddressLabel.setName("newAddressLabel");
        maskLabel.setText(bundle.getString("DialogSetAddress.newMaskLabel.text"));
        maskLabel.setName("newMaskLabel");
        currentAddressField.setEditable(false);
        currentAddressField.setFocusable(false);
        currentAddressField.setName("currentIPAddress");
        gatewayLabel.setText(bundle.getString("DialogSetAddress.newGatewayLabel.text"));
        gatewayLabel.setName("newGatewayLabel");
        gatewayField.setName("newIPGateway");
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // GroupLayout codes: alignment 1 leading, 2 trailing, 3 baseline; sizes -1 default, -2
        // preferred, 32767 unbounded growth; gap 0 related.
        layout.setHorizontalGroup(layout.createParallelGroup(1)
                .add(layout.createSequentialGroup().addContainerGap()
                .add(layout.createParallelGroup(1).add(layout.createParallelGroup(2).add(maskLabel).add(newAddressLabel))
                .add(currentAddressLabel, -2, 165, -2).add(gatewayLabel)).addPreferredGap(0)
                .add(layout.createParallelGroup(1, false).add(gatewayField)
                .add(layout.createParallelGroup(2, false)
                .add(layout.createSequentialGroup().add(okButton, -1, 90, 32767).add(18, 18, 18)
                .add(cancelButton, -1, 90, 32767)).add(1, newAddressField).add(maskField).add(currentAddressField))).addContainerGap(-1, 32767)));
        // Axis 1 is horizontal: the three labels share one width, as do the two buttons.
        layout.linkSize(new Component[]{currentAddressLabel, newAddressLabel, maskLabel}, 1);
        layout.linkSize(new Component[]{cancelButton, okButton}, 1);
        layout.setVerticalGroup(layout.createParallelGroup(1)
                .add(layout.createSequentialGroup().addContainerGap()
                .add(layout.createParallelGroup(3).add(currentAddressLabel).add(currentAddressField, -2, -1, -2)).add(12, 12, 12)
                .add(layout.createParallelGroup(3).add(newAddressLabel).add(newAddressField, -2, -1, -2)).add(13, 13, 13)
                .add(layout.createParallelGroup(3).add(maskLabel, -2, 17, -2).add(maskField, -2, -1, -2)).add(11, 11, 11)
                .add(layout.createParallelGroup(3).add(gatewayLabel).add(gatewayField, -2, -1, -2)).add(18, 18, 18)
                .add(layout.createParallelGroup(3).add(cancelButton).add(okButton)).addContainerGap(-1, 32767)));
        // Axis 2 is vertical, giving these components a common height.
        layout.linkSize(new Component[]{currentAddressLabel, currentAddressField, newAddressLabel, maskLabel}, 2);
        layout.linkSize(new Component[]{cancelButton, okButton}, 2);
        pack();
    }

    /**
     * Display the dialog to change address parameters
     * @param deviceMessage device message to set up
     * @return boolean accepted change
     */
    public final boolean show(DeviceMessage deviceMessage) {
        // Edits go to the object returned by copy(), not to the passed message.
        this.device = deviceMessage.copy();
        if (modifyMode) {
            // In modify mode, the Wi-Fi address and mask fill the fields; otherwise
            // the IP address and getSubnetMask do.
            currentAddressField.setText(device.getWifiIpAddress());
            newAddressField.setValue(device.getWifiIpAddress());
            maskField.setValue(device.getWifiSubnetMask());
        } else {
            currentAddressField.setText(device.getIpAddress());
            newAddressField.setValue(device.getIpAddress());
            maskField.setValue(device.getSubnetMask());
        }
        gatewayField.setValue(device.getGateway());
        // Reset before blocking; only the OK listener writes it after the progress dialog.
        this.accepted = false;
        this.setVisible(true);
        return accepted;
    }

    /**
     * Validate IP dialog parameters, with local network compatibility check
     * @return StateCode.RETRY when the input must be corrected, StateCode.ACCEPT when accepted and StateCode.CANCEL when cancelled
     */
    final int validateAddress () {
        int addr;
        try {
            // The order maps to option results: Modify is YES, Accept is NO, Cancel is CANCEL.
            String choices[] = {ResourceBundle.getBundle("kcenter/Bundle").getString("Modify"), ResourceBundle.getBundle("kcenter/Bundle").getString("Accept"), ResourceBundle.getBundle("kcenter/Bundle").getString("Cancel")};
            // Checks that the current text parses, even if it was never committed.
            if (!newAddressField.isEditValid()) {
                JOptionPane.showMessageDialog(this, ResourceBundle.getBundle("kcenter/Bundle").getString("Enter_a_valid_new_IP_Address!"), ResourceBundle.getBundle("kcenter/Bundle").getString("Invalid_IP_Address"), JOptionPane.ERROR_MESSAGE);
                return StateCode.RETRY;
            }
            InetAddress addr1 = InetAddress.getByName(newAddressField.getText());
            if (!maskField.isEditValid()) {
                JOptionPane.showMessageDialog(this, ResourceBundle.getBundle("kcenter/Bundle").getString("Enter_a_valid_new_IP_Mask!"), ResourceBundle.getBundle("kcenter/Bundle").getString("Invalid_IP_Address"), JOptionPane.ERROR_MESSAGE);
                return StateCode.RETRY;
            }
            InetAddress mask  = InetAddress.getByName(maskField.getText());
            int addrInt = NetworkAddresses.toIntAddress(addr1);
            int maskInt = NetworkAddresses.toIntAddress(mask);
            // With no local IPv4 addresses, match stays false and the user is asked.
            List locals = NetworkAddresses.getLocalIpv4Addresses();
            boolean match = false;
            for (Iterator it = locals.iterator(); it.hasNext();) {
                AddressHolder local = (AddressHolder) it.next();
                int localInt = NetworkAddresses.toIntAddress(local.address);
                if ((addrInt & maskInt) == (localInt & maskInt)) {
                    match = true;
                    break;
                }   
            }
            if (!match) {
                addr = JOptionPane.showOptionDialog(this, ResourceBundle.getBundle("kcenter/Bundle").getString("The_IP_address_is_not_compatible_with_your_network_settings.Do_you_want_to_accept_or_modify_it?"),
                        ResourceBundle.getBundle("kcenter/Bundle").getString("Invalid_IP_Address"),
                        JOptionPane.YES_NO_CANCEL_OPTION,
                        JOptionPane.QUESTION_MESSAGE,
                        null,
                        choices,
                        choices[0]);
                // Modify returns to editing. Accept falls through to ACCEPT. Cancel or closing the
                // prompt returns CANCEL.
                if (addr == JOptionPane.YES_OPTION) return StateCode.RETRY;
                if (addr != JOptionPane.NO_OPTION) return StateCode.CANCEL;
            }
        } catch (Exception ex) {
            // Any failure, including address parsing, ends in CANCEL rather than a retry.
            JOptionPane.showMessageDialog(this, ex.getMessage(), ResourceBundle.getBundle("kcenter/Bundle").getString("IP_Settings_Error"), JOptionPane.ERROR_MESSAGE);
            return StateCode.CANCEL;
        }
        return StateCode.ACCEPT;
    }

}
