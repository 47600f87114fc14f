/*
 * Lets the user edit a device's IP address, subnet mask and gateway, then checks and applies them.
 * show copies the given DeviceMessage, fills the fields from its Wi-Fi or its regular values
 * depending on modifyMode, and blocks in the modal setVisible until a listener disposes the
 * dialog. The OK listener calls validateAddress, writes the field texts into the copied device,
 * runs a SetAddressTask inside a WaitingDialog and sets accepted from its result, which show then
 * returns. Cancel and closing the window only dispose the dialog, so accepted stays false.
 */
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
import javax.swing.WindowConstants;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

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

    /**
     * Read-only and not focusable; it shows the address the device had when show was called.
     */
    private JTextField currentAddressField;

    private JLabel newAddressLabel;

    private JLabel gatewayLabel;

    /**
     * Package visible so the OK listener can read the entered address; built in the constructor
     * with the shared ipFormatter.
     */
    JFormattedTextField newAddressField;

    /**
     * Package visible for the OK listener; written to the device in both modes.
     */
    JFormattedTextField gatewayField;

    /**
     * Package visible for the OK listener; built in the constructor with the shared ipFormatter.
     */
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
        // ipFormatter must exist before initComponents, which builds gatewayField with it; the
        // address and mask fields are built here for the same reason.
        super(owner, true);
        this.frame = owner;
        this.ipFormatter = new IpAddressFormatter();
        this.newAddressField = new JFormattedTextField(ipFormatter);
        this.maskField = new JFormattedTextField(ipFormatter);
        initComponents();
        // Set after initComponents, so this title replaces the one taken from the bundle there.
        setTitle(title);
        // Assigned after initComponents because no component setup reads it; only show and the OK
        // listener do.
        this.modifyMode = modifyMode;
        // With COMMIT, leaving the address field commits valid text to its value and keeps invalid
        // text as typed, so validateAddress still sees it through isEditValid.
        newAddressField.setFocusLostBehavior(JFormattedTextField.COMMIT);
        AppUtils.centerOn (this, owner);
    }

    /**
     * Builds the components and the layout of the dialog
     */
    private void initComponents() {
        // Components are created, given text from the kcenter/Bundle resource bundle and their
        // listeners, then laid out with GroupLayout.
        okButton = new JButton();
        cancelButton = new JButton();
        currentAddressLabel = new JLabel();
        newAddressLabel = new JLabel();
        maskLabel = new JLabel();
        currentAddressField = new JTextField();
        gatewayLabel = new JLabel();
        gatewayField = new JFormattedTextField(ipFormatter);
        // Closing from the frame disposes and leaves accepted false.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        ResourceBundle bundle = ResourceBundle.getBundle("kcenter/Bundle");
        setTitle(bundle.getString("DialogSetAddress.title"));
        setModal(true);
        setName("Form");
        // A fixed size keeps the packed layout of labels and fields.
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
        // Labels form a left column and the fields a right column, with OK and Cancel side by side
        // under the fields.
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.LEADING)
                .add(layout.createSequentialGroup().addContainerGap()
                .add(layout.createParallelGroup(GroupLayout.LEADING).add(layout.createParallelGroup(GroupLayout.TRAILING).add(maskLabel).add(newAddressLabel))
                .add(currentAddressLabel, GroupLayout.PREFERRED_SIZE, 165, GroupLayout.PREFERRED_SIZE).add(gatewayLabel)).addPreferredGap(LayoutStyle.RELATED)
                .add(layout.createParallelGroup(GroupLayout.LEADING, false).add(gatewayField)
                .add(layout.createParallelGroup(GroupLayout.TRAILING, false)
                .add(layout.createSequentialGroup().add(okButton, GroupLayout.DEFAULT_SIZE, 90, Short.MAX_VALUE).add(18, 18, 18)
                .add(cancelButton, GroupLayout.DEFAULT_SIZE, 90, Short.MAX_VALUE)).add(GroupLayout.LEADING, newAddressField).add(maskField).add(currentAddressField))).addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
        // The three labels share one width, as do the two buttons.
        layout.linkSize(new Component[]{currentAddressLabel, newAddressLabel, maskLabel}, GroupLayout.HORIZONTAL);
        layout.linkSize(new Component[]{cancelButton, okButton}, GroupLayout.HORIZONTAL);
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.LEADING)
                .add(layout.createSequentialGroup().addContainerGap()
                .add(layout.createParallelGroup(GroupLayout.BASELINE).add(currentAddressLabel).add(currentAddressField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).add(12, 12, 12)
                .add(layout.createParallelGroup(GroupLayout.BASELINE).add(newAddressLabel).add(newAddressField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).add(13, 13, 13)
                .add(layout.createParallelGroup(GroupLayout.BASELINE).add(maskLabel, GroupLayout.PREFERRED_SIZE, 17, GroupLayout.PREFERRED_SIZE).add(maskField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).add(11, 11, 11)
                .add(layout.createParallelGroup(GroupLayout.BASELINE).add(gatewayLabel).add(gatewayField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).add(18, 18, 18)
                .add(layout.createParallelGroup(GroupLayout.BASELINE).add(cancelButton).add(okButton)).addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
        // These components share one height.
        layout.linkSize(new Component[]{currentAddressLabel, currentAddressField, newAddressLabel, maskLabel}, GroupLayout.VERTICAL);
        layout.linkSize(new Component[]{cancelButton, okButton}, GroupLayout.VERTICAL);
        // pack sizes the dialog to the preferred sizes set by the layout.
        pack();
    }

    /**
     * Display the dialog to change address parameters
     * @param deviceMessage device message to set up
     * @return boolean accepted change
     */
    public final boolean show(DeviceMessage deviceMessage) {
        // All later edits go to this copy, and the OK listener writes the new values into it.
        this.device = deviceMessage.copy();
        if (modifyMode) {
            // In modify mode, the Wi-Fi address and mask fill the fields; otherwise
            // the Ethernet address and mask do.
            currentAddressField.setText(device.getWifiIpAddress());
            newAddressField.setValue(device.getWifiIpAddress());
            maskField.setValue(device.getWifiSubnetMask());
        } else {
            currentAddressField.setText(device.getIpAddress());
            newAddressField.setValue(device.getIpAddress());
            maskField.setValue(device.getSubnetMask());
        }
        // The gateway comes from the same getter in both modes.
        gatewayField.setValue(device.getGateway());
        // accepted is reset before the modal wait; only the OK listener can set it true, from the
        // result of the progress dialog.
        this.accepted = false;
        this.setVisible(true);
        return accepted;
    }

    /**
     * Validate IP dialog parameters, with local network compatibility check
     * @return StateCode.RETRY when the input must be corrected, StateCode.ACCEPT when accepted and StateCode.CANCEL when cancelled
     */
    final int validateAddress () {
        // The checks run in order: address syntax, mask syntax, then network compatibility, and
        // the first failure decides the result.
        int choice;
        try {
            // The labels are passed in the order Modify, Accept, Cancel, so the option dialog
            // returns YES_OPTION for Modify and NO_OPTION for Accept.
            String choices[] = {ResourceBundle.getBundle("kcenter/Bundle").getString("Modify"), ResourceBundle.getBundle("kcenter/Bundle").getString("Accept"), ResourceBundle.getBundle("kcenter/Bundle").getString("Cancel")};
            // isEditValid checks the text now shown against ipFormatter, even if that edit has not
            // been committed.
            if (!newAddressField.isEditValid()) {
                JOptionPane.showMessageDialog(this, ResourceBundle.getBundle("kcenter/Bundle").getString("Enter_a_valid_new_IP_Address!"), ResourceBundle.getBundle("kcenter/Bundle").getString("Invalid_IP_Address"), JOptionPane.ERROR_MESSAGE);
                return StateCode.RETRY;
            }
            // Parsing problems throw and are handled by the catch below.
            InetAddress newAddress = InetAddress.getByName(newAddressField.getText());
            if (!maskField.isEditValid()) {
                JOptionPane.showMessageDialog(this, ResourceBundle.getBundle("kcenter/Bundle").getString("Enter_a_valid_new_IP_Mask!"), ResourceBundle.getBundle("kcenter/Bundle").getString("Invalid_IP_Address"), JOptionPane.ERROR_MESSAGE);
                return StateCode.RETRY;
            }
            InetAddress mask  = InetAddress.getByName(maskField.getText());
            // Address and mask become ints so their network parts can be compared bitwise.
            int addrInt = NetworkAddresses.toIntAddress(newAddress);
            int maskInt = NetworkAddresses.toIntAddress(mask);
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
                choice = JOptionPane.showOptionDialog(this, ResourceBundle.getBundle("kcenter/Bundle").getString("The_IP_address_is_not_compatible_with_your_network_settings.Do_you_want_to_accept_or_modify_it?"),
                        ResourceBundle.getBundle("kcenter/Bundle").getString("Invalid_IP_Address"),
                        JOptionPane.YES_NO_CANCEL_OPTION,
                        JOptionPane.QUESTION_MESSAGE,
                        null,
                        choices,
                        choices[0]);
                // Modify gives RETRY and Accept falls through to ACCEPT; Cancel, or closing the
                // option dialog, which returns CLOSED_OPTION, gives CANCEL.
                if (choice == JOptionPane.YES_OPTION) return StateCode.RETRY;
                if (choice != JOptionPane.NO_OPTION) return StateCode.CANCEL;
            }
        } catch (Exception ex) {
            // Any exception shows its message and gives CANCEL rather than RETRY, so the OK
            // listener then disposes the dialog.
            JOptionPane.showMessageDialog(this, ex.getMessage(), ResourceBundle.getBundle("kcenter/Bundle").getString("IP_Settings_Error"), JOptionPane.ERROR_MESSAGE);
            return StateCode.CANCEL;
        }
        // Reached when both fields are valid and the address either shares a local network or the
        // user accepted it anyway.
        return StateCode.ACCEPT;
    }

}
