/*
 * Routes the backup dialog's close box to closeDialog, so closing the window leaves confirmed
 * false and promptPassword returns null.
 */
package kcenter;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class PasswordDialogWindowListener extends WindowAdapter {
    private ConfigBackupDialog dialog;
    
    PasswordDialogWindowListener (ConfigBackupDialog d) {
        dialog = d;
    }
    
    @Override
    public final void windowClosing(WindowEvent e) {
        dialog.closeDialog(0);
    }
}
