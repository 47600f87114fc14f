/*
 * Confirms the backup dialog. When the backup settings ask for authorization, the typed password
 * is hashed to SHA-256 hex and must equal the stored main password. A mismatch shows an error,
 * empties the field and leaves the dialog open for another try or a cancel. Otherwise confirmed is
 * set before closeDialog(1).
 */
package kcenter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;

final class ConfigBackupOkListener implements ActionListener {
            private ConfigBackupDialog dialog;
            
            ConfigBackupOkListener (ConfigBackupDialog d) {
                dialog = d;
            }
            
            @Override
            public final void actionPerformed(ActionEvent e) {
                String hashpwd;
                boolean mayCancel = true;
                boolean hasError = false;
                if (dialog.backupSettings.setAuthorization) {
                    // The hash is compared as text, so mainPassword must hold the digest in the
                    // same hex form.
                    hashpwd = HashUtil.sha256Hex(new String(dialog.passwordField.getPassword()));
                    if (hashpwd.contentEquals(dialog.mainPassword)) {
                        mayCancel = true;
                    } else {
                        hasError = true;
                        JOptionPane.showMessageDialog(dialog, ResourceBundle.getBundle("kcenter/Bundle").getString("Invalid_password._Try_again"), ResourceBundle.getBundle("kcenter/Bundle").getString("Password_Error"), JOptionPane.ERROR_MESSAGE);
                        dialog.passwordField.setText("");
                    }
                }
                if (hasError) {
                    // Must be canceled or changed
                } else if (mayCancel) {
                    dialog.confirmed = true;
                    dialog.closeDialog(1);
                }
            }
        }
