/*
 * Asks for a backup description and, when the action requires it, a password. promptPassword loads
 * the action's ActionAuthorization from a new ConfigStore and clears both fields. It then shows or
 * hides the password row and stores the expected hash in mainPassword. Finally it resets confirmed
 * and shows the dialog, which blocks because the dialog is modal. The OK and Cancel listeners and
 * PasswordDialogWindowListener work on this shared package-level state while the dialog is up.
 * Once it is hidden, promptPassword returns the description if confirmed is true, or null
 * otherwise.
 */
package kcenter;

import java.awt.Component;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

/**
 * Dialog that prompts for action password and description.
 */
public final class ConfigBackupDialog extends JDialog {

    /**
     * Replaced on every promptPassword call with the settings of the action named there.
     */
    ActionAuthorization backupSettings;
    /**
     * Only a true value at the moment setVisible returns makes promptPassword hand back the
     * description.
     */
    boolean confirmed;
    /**
     * Assigned only when the action requires a password, so on other prompts it keeps whatever an
     * earlier prompt stored.
     */
    String mainPassword;
    private JButton cancelButton;
    private JLabel descriptionLabel;
    private JButton okButton;
    private JLabel passwordLabel;
    JPasswordField passwordField;
    private JTextField descriptionField;

    public ConfigBackupDialog(java.awt.Frame parent, boolean modal) {
        // The dialog is always built modal, which is what lets setVisible(true) in promptPassword
        // block until the dialog is hidden.
        super(parent, true);
        
        ConfigBackupDialog dialog = this;
        okButton = new javax.swing.JButton();
        cancelButton = new javax.swing.JButton();
        descriptionLabel = new javax.swing.JLabel();
        descriptionField = new javax.swing.JTextField();
        passwordLabel = new javax.swing.JLabel();
        passwordField = new javax.swing.JPasswordField();

        dialog.setAlwaysOnTop(true);
        dialog.setName("Form");
        dialog.setResizable(false);
        // Closing through the window's close box goes to closeDialog, which hides the dialog
        // without touching confirmed.
        dialog.addWindowListener(new PasswordDialogWindowListener(dialog));

        ResourceBundle bundle = ResourceBundle.getBundle("kcenter/Bundle");
        dialog.okButton.setText(bundle.getString("DialogBackupConfirm.okButton.text"));
        dialog.okButton.setName("okButton");
        dialog.okButton.addActionListener(new ConfigBackupOkListener(dialog));

        dialog.cancelButton.setText(bundle.getString("DialogBackupConfirm.cancelButton.text"));
        dialog.cancelButton.setName("cancelButton");
        dialog.cancelButton.addActionListener(new ConfigBackupCancelListener(dialog));

        dialog.descriptionLabel.setText(bundle.getString("DialogBackupConfirm.labelDescription.text"));
        dialog.descriptionLabel.setName("labelDescription");

        dialog.descriptionField.setName("textDescription");

        dialog.passwordLabel.setText(bundle.getString("DialogBackupConfirm.passwordLabel.text"));
        dialog.passwordLabel.setName("passwordLabel");

        dialog.passwordField.setName("passwordText");
        GroupLayout layout = new GroupLayout(dialog.getContentPane());
        dialog.getContentPane().setLayout(layout);
        // The description label and field span 418 px. The password label stretches from 250 px
        // beside a 164 px password field. OK and Cancel are pushed to the right edge.
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.LEADING).add(layout.createSequentialGroup().addContainerGap().add(layout.createParallelGroup(GroupLayout.LEADING).add(2, dialog.descriptionLabel, GroupLayout.DEFAULT_SIZE, 418, Short.MAX_VALUE).add(2, layout.createSequentialGroup().add(dialog.passwordLabel, GroupLayout.DEFAULT_SIZE, 250, Short.MAX_VALUE).addPreferredGap(LayoutStyle.RELATED).add(dialog.passwordField, GroupLayout.PREFERRED_SIZE, 164, GroupLayout.PREFERRED_SIZE)).add(layout.createSequentialGroup().add(dialog.descriptionField, GroupLayout.PREFERRED_SIZE, 418, GroupLayout.PREFERRED_SIZE).add(0, 0, Short.MAX_VALUE)).add(2, layout.createSequentialGroup().add(0, 0, Short.MAX_VALUE).add(dialog.okButton, GroupLayout.PREFERRED_SIZE, 90, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.UNRELATED).add(dialog.cancelButton, GroupLayout.PREFERRED_SIZE, 93, GroupLayout.PREFERRED_SIZE))).addContainerGap()));
        // OK and Cancel get one common width, the larger of their 90 and 93 px preferred widths.
        layout.linkSize(new Component[] {dialog.cancelButton, dialog.okButton},GroupLayout.HORIZONTAL);
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.LEADING).add(layout.createSequentialGroup().addContainerGap().add(dialog.descriptionLabel, GroupLayout.PREFERRED_SIZE, 19, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.UNRELATED).add(dialog.descriptionField, GroupLayout.PREFERRED_SIZE, 19, GroupLayout.PREFERRED_SIZE).add(13, 13, 13).add(layout.createParallelGroup(GroupLayout.LEADING, false).add(dialog.passwordLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).add(dialog.passwordField)).addPreferredGap(LayoutStyle.RELATED, 31, Short.MAX_VALUE).add(layout.createParallelGroup(GroupLayout.BASELINE).add(dialog.okButton).add(dialog.cancelButton)).addContainerGap()));
        // The password and description fields share one height, so both follow the description
        // field's 19 px.
        layout.linkSize(new Component[] {dialog.passwordField, dialog.descriptionField},GroupLayout.VERTICAL);

        dialog.pack();
        
        AppUtils.centerOn(this, null);
    }

    /**
     * Hiding the dialog ends the blocking setVisible(true) in promptPassword. A disposed dialog
     * can still be shown again, so the same instance serves later prompts.
     */
    final void closeDialog(int option) {
        setVisible(false);        
        dispose();
    }

    /**
     * Shows the dialog and waits for the user.
     *
     * @param configName name of the action whose authorization settings are used.
     * @return the entered description, or <code>null</code> when not confirmed.
     */
    public final String promptPassword(String configName) {
        // A fresh store per call means each prompt reads the settings as currently stored.
        ConfigStore store = new ConfigStore();
        backupSettings = store.getActionAuthorization(configName);

        // Both fields are cleared so text from an earlier prompt never carries over.
        passwordField.setText("");
        descriptionField.setText("");
        if (backupSettings.setAuthorization) {
            passwordLabel.setVisible(true);
            passwordField.setVisible(true);

            // mainPassword holds a hash that ConfigBackupOkListener compares with HashUtil.sha256Hex
            // of the typed text; either the stored main password or the action's own hash.
            if (!backupSettings.useDedicatedPassword)
                mainPassword = store.getString("MainPassword");
            else                        
                mainPassword = backupSettings.dedicatedPassword;
        }
        else {
            // Without authorization the password row disappears and mainPassword is left
            // unchanged.
            passwordLabel.setVisible(false);
            passwordField.setVisible(false);
        }
        
        // Reset before showing. Because the dialog is modal, setVisible blocks until the dialog is
        // hidden, and confirmed is read afterwards.
        confirmed = false;
        setVisible(true);
        // If true, OK was clicked
        // If false, Cancel was clicked or dialog was closed
        if (confirmed) {
            // An empty description still counts as confirmed and comes back as an empty string,
            // distinct from the null returned on cancel.
            return descriptionField.getText();
        } else {
            return null;
        }
    }
}
