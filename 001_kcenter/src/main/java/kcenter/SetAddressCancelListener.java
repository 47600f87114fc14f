package kcenter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Event listener for the Cancel button in the set addresses dialog window
 */
final class SetAddressCancelListener implements ActionListener {

    /**
     * Reference to the set addresses dialog window
     */
    private SetAddressDialog dialog;

    /**
     * Creates a new listener for the Cancel button in the dialog window
     * @param sd    reference to set addresses dialog window
     */
    SetAddressCancelListener(SetAddressDialog sd) {
        this.dialog = sd;
    }

    /**
     * Listener for button Cancel in Set Address dialog.
     * Closes dialog and returns no change of address
     * @param evt   event description
     */
    @Override
    public final void actionPerformed(ActionEvent evt) {
        // accepted stays false, so show() returns false.
        dialog.dispose();
    }

}
