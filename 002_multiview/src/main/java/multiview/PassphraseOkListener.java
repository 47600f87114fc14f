/*
 * Stores the typed passphrase in the dialog's static password field, then hides the modal dialog,
 * which lets askPassphrase return that array.
 */
package multiview;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class PassphraseOkListener implements ActionListener {

    private PassphraseDialog dialog;

    PassphraseOkListener(PassphraseDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {

        // Save the password into PassphraseDialog.password variable.
        PassphraseDialog.password = dialog.passwordField.getPassword();
        dialog.setVisible(false);
    }
}
