package kcenter;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Event listener for the restore dialog window
 */
final class RestoreWindowListener extends WindowAdapter {

    /**
     * Reference to restore dialog window
     */
    private RestoreConfirmDialog dialog;

    /**
     * Creates a new listener for the dialog window
     * @param rd    reference to restore dialog window
     */
    RestoreWindowListener(RestoreConfirmDialog rd) {
        super();
        this.dialog = rd;
    }

    /**
     * Window closing handler
     * @param evt   window event
     */
    @Override
    public final void windowClosing(WindowEvent evt) {
        // Closing from the window frame leaves confirmed false, so showDialog returns null.
        dialog.close(0);
    }

}
