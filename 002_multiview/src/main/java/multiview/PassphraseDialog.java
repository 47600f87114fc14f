/*
 * Asks for a certificate passphrase in a modal, always-on-top dialog and hands it back through a
 * static field. askPassphrase builds the dialog, owned by the viewer's frame, and blocks in
 * setVisible(true) until the dialog is hidden or closed. PassphraseOkListener copies the typed
 * characters into password and hides the dialog, while Cancel exits the application. askPassphrase
 * then returns whatever password holds at that moment.
 */
package multiview;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;

import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.LayoutStyle;
import javax.swing.WindowConstants;

public final class PassphraseDialog extends JDialog {

    /**
     * Shared by every instance and written only by the OK listener; it stays null until OK is
     * first pressed, so closing the window with its close box makes askPassphrase return null, or
     * the previous answer on a later call.
     */
    static char[] password;

    private JButton cancelButton;

    private JButton okButton;

    /**
     * Package-private so the OK listener can read the typed characters.
     */
    JPasswordField passwordField;

    private JLabel questionLabel;

    /**
     * Returns only after the modal dialog is hidden or disposed; for example typing abc and
     * pressing OK returns a three-character array.
     */
    public static char[] askPassphrase(KViewMult viewer) {
        Frame owner = JOptionPane.getFrameForComponent(viewer);
        PassphraseDialog certDialog = new PassphraseDialog(owner);
        certDialog.setVisible(true);
        return password;
    }

    /**
     * Private so dialogs are only created through askPassphrase, the one place that reads the
     * result.
     */
    private PassphraseDialog(java.awt.Frame parent) {
        super(parent, true);
        setIconImage(new ImageIcon(getClass().getResource("/multiview/resources/mkview_s.png")).getImage());
        initComponents();

        // Center the dialog box on this screen.
        Toolkit toolkit = getToolkit();
        Dimension screenSize = toolkit.getScreenSize();
        Dimension d = getSize();
        // Centres using the size set by pack in initComponents, so initComponents has to run
        // first.
        setLocation((screenSize.width - d.width) / 2, (screenSize.height - d.height) / 2);

        // Bring the dialog box to front.
        toFront();
    }

    @SuppressWarnings("CodeBlock2Expr")
    private void initComponents() {
        cancelButton = new JButton();
        okButton = new JButton();
        passwordField = new JPasswordField();
        questionLabel = new JLabel();

        //======== this ========
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Certificate Passphrase");
        setAlwaysOnTop(true);
        setModal(true);
        setName("Form");
        setResizable(false);

        //---- cancelButton ----
        cancelButton.setText("CANCEL");
        cancelButton.setName("cancelButton");
        // Cancel does not hide the dialog; it ends the process, so no caller ever receives a
        // cancelled result.
        cancelButton.addActionListener(new PassphraseCancelListener());

        //---- okButton ----
        okButton.setText("OK");
        okButton.setName("okButton");
        // The listener receives this dialog so it can read passwordField and hide the window.
        okButton.addActionListener(new PassphraseOkListener(this));

        //---- passwordField ----
        passwordField.setName("password");

        //---- questionLabel ----
        questionLabel.setText("Please enter your certificate passphrase:");
        questionLabel.setName("questionLabel");

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Buttons are pushed right on their own row by a stretchable gap of at least 134 pixels;
        // the prompt and the 229-pixel password field are indented 33 pixels from the left.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                    .addContainerGap(134, Short.MAX_VALUE)
                    .addComponent(cancelButton)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                    .addComponent(okButton, GroupLayout.PREFERRED_SIZE, 84, GroupLayout.PREFERRED_SIZE)
                    .addContainerGap())
                .addGroup(layout.createSequentialGroup()
                    .addGap(33, 33, 33)
                    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addComponent(questionLabel)
                        .addComponent(passwordField, GroupLayout.PREFERRED_SIZE, 229, GroupLayout.PREFERRED_SIZE))
                    .addContainerGap(43, Short.MAX_VALUE))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                    .addContainerGap(29, Short.MAX_VALUE)
                    .addComponent(questionLabel)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                    .addComponent(passwordField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addGap(18, 18, 18)
                    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(okButton)
                        .addComponent(cancelButton))
                    .addContainerGap())
        );
        // Sets the preferred size that the constructor's centring relies on.
        pack();
    }
}
