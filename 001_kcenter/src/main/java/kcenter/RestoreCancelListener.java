package kcenter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Event listener for the Cancel button in the restore dialog window
 */
final class RestoreCancelListener implements ActionListener {

    /**
     * Reference to restore dialog window
     */
    private RestoreConfirmDialog dialog;

    /**
     * Creates a new listener for the Cancel button in the dialog window
     * @param rd    reference to restore dialog window
     */
    RestoreCancelListener(RestoreConfirmDialog rd) {
        this.dialog = rd;
    }

    /**
     * Listener for Cancel button in restore dialog.
     * Closes the dialog
     * @param evt   event description
     */
    @Override
    public final void actionPerformed(ActionEvent evt) {
        // confirmed stays false, so showDialog returns null.
        dialog.close(0);
    }

}
