package kcenter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Event listener for the Password text field in the Restore dialog window
 */
final class RestorePasswordListener implements ActionListener {

    /**
     * Reference to restore dialog window
     */
    private RestoreConfirmDialog dialog;

    /**
     * Creates a new listener for the Password text field in the dialog window
     * @param rd    reference to restore dialog window
     */
    RestorePasswordListener(RestoreConfirmDialog rd) {
        // The dialog reference is kept but not used.
        this.dialog = rd;
    }

    /**
     * Listener for password field in Restore dialog, does nothing.
     * @param evt   event description
     */
    @Override
    public final void actionPerformed(ActionEvent evt) {

    }

}
