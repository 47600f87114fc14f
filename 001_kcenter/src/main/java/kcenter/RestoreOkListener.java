package kcenter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;

/**
 * Event listener for the OK button in the Restore dialog window
 */
final class RestoreOkListener implements ActionListener {

    /**
     * Reference to restore dialog window
     */
    private RestoreConfirmDialog dialog;

    /**
     * Creates a new listener for the OK button in the dialog window
     * @param rd    reference to restore dialog window
     */
    RestoreOkListener(RestoreConfirmDialog rd) {
        this.dialog = rd;
    }

    /**
     * Listener for OK button in Restore dialog. 
     * Picks the backup to restore, checks the password and closes the dialog
     * @param evt   event description
     */
    @Override
    public final void actionPerformed(ActionEvent evt) {
        // Cleared so a result from an earlier attempt in the same opening cannot be returned.
        dialog.selectedBackup = null;
        if (dialog.selectButton.isSelected()) {
            int iRow = dialog.backupTable.getSelectedRow();
            // -1 means no row is selected; the dialog stays open.
            if (iRow == -1) {
                JOptionPane.showMessageDialog(null, ResourceBundle.getBundle("kcenter/Bundle").getString("Please_Select_a_Backup!"), ResourceBundle.getBundle("kcenter/Bundle").getString("No_Backup_selected"), JOptionPane.ERROR_MESSAGE);
                return;
            }
            dialog.selectedBackup = dialog.tableModel.getRow(iRow);
        } else { // Most recent backup
            // A single latest backup is used as is.
            if (dialog.backups.size() == 1) {
                dialog.selectedBackup = (ConfigBackup) dialog.backups.get(0);
            } else if (dialog.productName != null) {
                // With several devices of one product, the result is a ConfigBackup carrying only
                // the product name, with 0L and empty strings elsewhere.
                dialog.selectedBackup = new ConfigBackup(dialog.productName, 0L, "", "", "", "");
            } else if (dialog.backups.size() > 0) {
                // With mixed products, the product of the first found backup is used and also
                // stored in productName.
                dialog.productName = ((ConfigBackup) dialog.backups.get(0)).product;
                dialog.selectedBackup = new ConfigBackup(dialog.productName, 0L, "", "", "", "");
            }
        }
        // Reached in most-recent mode when no device had any backup.
        if (dialog.selectedBackup == null) {
            JOptionPane.showMessageDialog(null, ResourceBundle.getBundle("kcenter/Bundle").getString("No_Found_Backup"), ResourceBundle.getBundle("kcenter/Bundle").getString("No_Backup_selected"), JOptionPane.ERROR_MESSAGE);
            return;
        }
        String loginPassword;
        if (dialog.settings.setAuthorization) {
            // A mismatch clears the field and keeps the dialog open for another try.
            loginPassword = HashUtil.sha256Hex(new String(dialog.passwordField.getPassword()));
            if (!loginPassword.contentEquals(dialog.password)) {
                JOptionPane.showMessageDialog(dialog, ResourceBundle.getBundle("kcenter/Bundle").getString("Invalid_password._Try_again"), ResourceBundle.getBundle("kcenter/Bundle").getString("Password_Error"), JOptionPane.ERROR_MESSAGE);
                dialog.passwordField.setText("");
                return;
            }
        }
        // Must be set before close(), since closing releases showDialog to read it.
        dialog.confirmed = true;
        dialog.close(1);
    }

}
