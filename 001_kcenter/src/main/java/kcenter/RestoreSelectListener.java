package kcenter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Event listener for the Select button in the Restore dialog window
 */
final class RestoreSelectListener implements ActionListener {

    /**
     * Reference to restore dialog window
     */
    private RestoreConfirmDialog dialog;

    /**
     * Creates a new listener for the Select button in the dialog window
     * @param rd    reference to restore dialog window
     */
    RestoreSelectListener(RestoreConfirmDialog rd) {
        this.dialog = rd;
    }

    /**
     * Listener for Select button in Restore dialog.
     * Shows the backups of the product and enables selection
     * @param evt   event description
     */
    @Override
    public final void actionPerformed(ActionEvent evt) {
        // The OK listener reads the chosen row from this list while the select button is on.
        dialog.tableModel.setRows(dialog.productBackups);
        dialog.backupTable.setEnabled(true);
    }

}
