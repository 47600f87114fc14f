/*
 * Closes the backup dialog with code 0 and leaves its confirmed flag untouched; only the OK
 * listener sets confirmed, and it closes with 1.
 */
package kcenter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ConfigBackupCancelListener implements ActionListener {
            private ConfigBackupDialog dialog;
            
            ConfigBackupCancelListener (ConfigBackupDialog d) {
                dialog = d;
            }
            
            @Override
            public final void actionPerformed(ActionEvent e) {
                dialog.closeDialog(0);
            }
        }
