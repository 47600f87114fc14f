package kcenter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

/**
 * Event listener for the OK button in the set addresses dialog window
 */
final class SetAddressOkListener implements ActionListener {

    /**
     * Reference to the set addresses dialog window
     */
    private SetAddressDialog dialog;

    /**
     * Creates a new listener for the OK button in the dialog window
     * @param sd    reference to set addresses dialog window
     */
    SetAddressOkListener(SetAddressDialog sd) {
        this.dialog = sd;
    }

    /**
     * Listener for button Ok in Set Address dialog.
     * Verifies if a valid address was given and closes dialog
     * @param evt   event description
     */
    @Override
    public final void actionPerformed(ActionEvent evt) {
        int state;
        // RETRY leaves the dialog open so the fields can be corrected.
        if ((state = dialog.validateAddress()) != StateCode.RETRY) {
            if (state == StateCode.CANCEL) {
                // accepted stays false, so show() returns false.
                dialog.dispose();
                return;
            }
            // Hidden before the progress dialog opens. accepted is still written before show()
            // returns, because this handler runs inside its modal wait.
            dialog.dispose();
            // The mask is written with setSubnetMask in both modes.
            dialog.device.setIpAddress(dialog.newAddressField.getText());
            dialog.device.setGateway(dialog.gatewayField.getText());
            dialog.device.setSubnetMask(dialog.maskField.getText());
            dialog.device.setStatus(dialog.modifyMode ? 2 : 0);
            if (dialog.modifyMode) {
                // In modify mode, the MAC address is replaced by the Wi-Fi MAC address before the
                // task runs.
                dialog.device.setMacAddress(dialog.device.getWifiMacAddress());
            }
            dialog.progressDialog = new WaitingDialog(dialog.frame, ResourceBundle.getBundle("kcenter/Bundle").getString("Setting_Device_Addresses_..."),
                    new SetAddressTask(dialog.device));
            // Only a positive task result counts as accepted; zero or a negative value gives
            // false.
            dialog.accepted = dialog.progressDialog.getResult() > 0;
        }
    }

}
