/*
 * Shows a modal form with host, port and secret fields in a two-column grid. editRadiusClient
 * fills the fields, clears result and shows the dialog, which blocks. OK runs accept, which either
 * shows an error and keeps the dialog open, or stores a new DeviceInfo in result and hides the
 * dialog. Cancel only hides it, leaving result null.
 */
package kcenter;

import java.awt.GridLayout;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * Edits one RADIUS client: host, accounting port and shared secret.
 */
final class EditRadiusClientDialog extends JDialog {

    private JTextField hostField = new JTextField(20);
    private JTextField portField = new JTextField(6);
    private JPasswordField secretField = new JPasswordField(20);
    /**
     * Set only by a successful accept, so Cancel or closing the window leaves it null.
     */
    private DeviceInfo result;

    EditRadiusClientDialog(JFrame owner, boolean modal) {
        // Always modal, so editRadiusClient blocks in setVisible.
        super(owner, true);
        ResourceBundle bundle = ResourceBundle.getBundle("kcenter/Bundle");
        setTitle(bundle.getString("DialogEditRadiusClient.title"));
        JButton okButton = new JButton(bundle.getString("DialogEditRadiusClient.okButton.text"));
        JButton cancelButton = new JButton(bundle.getString("DialogEditRadiusClient.cancelButton.text"));
        okButton.addActionListener(e -> accept());
        cancelButton.addActionListener(e -> setVisible(false));
        JPanel panel = new JPanel(new GridLayout(0, 2, 6, 6));
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        panel.add(new JLabel(bundle.getString("DialogEditRadiusClient.hostLabel.text")));
        panel.add(hostField);
        panel.add(new JLabel(bundle.getString("DialogEditRadiusClient.portLabel.text")));
        panel.add(portField);
        panel.add(new JLabel(bundle.getString("DialogEditRadiusClient.secretLabel.text")));
        panel.add(secretField);
        panel.add(okButton);
        panel.add(cancelButton);
        setContentPane(panel);
        // Enter in a field presses OK, which runs the same validation as a click.
        getRootPane().setDefaultButton(okButton);
        pack();
    }

    /**
     * Shows the client, or empty fields for null, and blocks until OK or Cancel.
     *
     * @return a new client with the edited values, or null when cancelled
     */
    final DeviceInfo editRadiusClient(DeviceInfo client) {
        hostField.setText(client == null ? "" : client.host);
        portField.setText(client == null ? "" : client.port);
        secretField.setText(client == null ? "" : client.secret);
        // Cleared before showing, so a cancel never returns the result of an earlier edit.
        result = null;
        setVisible(true);
        return result;
    }

    private void accept() {
        ResourceBundle bundle = ResourceBundle.getBundle("kcenter/Bundle");
        String host = hostField.getText().trim();
        // Unlike host, the secret is not trimmed, so a secret made only of spaces passes the empty
        // check.
        String secret = new String(secretField.getPassword());
        int port;
        try {
            port = Integer.parseInt(portField.getText().trim());
        } catch (NumberFormatException e) {
            // Text that can't be parsed becomes 0, so the range check rejects it; for example
            // "abc" or "" shows the port error.
            port = 0;
        }
        if (port < 1 || port > 65535) {
            JOptionPane.showMessageDialog(this, bundle.getString("DialogEditRadiusClient.portError"), getTitle(), JOptionPane.ERROR_MESSAGE);
            return;
        }
        if (host.isEmpty() || secret.isEmpty()) {
            JOptionPane.showMessageDialog(this, bundle.getString("DialogEditRadiusClient.emptyError"), getTitle(), JOptionPane.ERROR_MESSAGE);
            return;
        }
        // The port is stored as its parsed decimal text, so " 0812 " comes back as "812"; the
        // client passed in is never changed.
        result = new DeviceInfo(host, String.valueOf(port), secret);
        setVisible(false);
    }
}
