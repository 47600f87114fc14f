package kcenter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;

/**
 * Event listener for the Delete button in the Restore dialog window
 */
final class RestoreDeleteListener implements ActionListener {

    /**
     * Reference to restore dialog window
     */
    private RestoreConfirmDialog dialog;

    /**
     * Creates a new listener for the Delete button in the dialog window
     * @param rd    reference to restore dialog window
     */
    RestoreDeleteListener(RestoreConfirmDialog rd) {
        this.dialog = rd;
    }

    /**
     * Listener for Delete button in Restore dialog.
     * Removes the selected backup and closes the dialog
     * @param evt   event description
     */
    @Override
    public final void actionPerformed(ActionEvent evt) {
        dialog.selectedBackup = null;
        // Uses whatever list the table currently shows.
        int iRow = dialog.backupTable.getSelectedRow();
        if (iRow == -1) {
            JOptionPane.showMessageDialog(null, ResourceBundle.getBundle("kcenter/Bundle").getString("Please_Select_a_Backup!"), ResourceBundle.getBundle("kcenter/Bundle").getString("No_Backup_selected"), JOptionPane.ERROR_MESSAGE);
            return;
        }
        dialog.selectedBackup = dialog.tableModel.getRow(iRow);
        // Checked as the OK button checks it.
        if (dialog.settings.setAuthorization && !HashUtil.sha256Hex(new String(dialog.passwordField.getPassword())).contentEquals(dialog.password)) {
            JOptionPane.showMessageDialog(dialog, ResourceBundle.getBundle("kcenter/Bundle").getString("Invalid_password._Try_again"), ResourceBundle.getBundle("kcenter/Bundle").getString("Password_Error"), JOptionPane.ERROR_MESSAGE);
            dialog.passwordField.setText("");
            return;
        }
        // Goes through the store opened by showDialog.
        dialog.manager.removeBackup(dialog.selectedBackup);
        // Closes without setting confirmed, so showDialog returns null even though selectedBackup
        // was set.
        dialog.setVisible(false);
        dialog.dispose();
    }

}
