package kcenter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Event listener for the MostRecent button in the Restore dialog window
 */
final class RestoreMostRecentListener implements ActionListener {

    /**
     * Reference to restore dialog window
     */
    private RestoreConfirmDialog dialog;

    /**
     * Creates a new listener for the MostRecent button in the dialog window
     * @param rd    reference to restore dialog window
     */
    RestoreMostRecentListener(RestoreConfirmDialog rd) {
        this.dialog = rd;
    }

    /**
     * Listener for MostRecent button in Restore dialog.
     * Shows the most recent backups of the devices
     * @param evt   event description
     */
    @Override
    public final void actionPerformed(ActionEvent evt) {
        // Returns to the latest backup per device and disables row selection again.
        dialog.refreshBackupTable();
    }

}
