/*
 * Modal dialog that asks for a password and reports whether it matched a given hash. The
 * constructor stores the expected hash. showDialog resets accepted, then blocks in
 * setVisible(true) until the dialog is disposed. On a match OkButtonListener sets accepted and
 * disposes the dialog. Cancel or closing the window disposes it without setting accepted, so the
 * result is true only after a correct entry.
 */
package kcenter;

import java.awt.Frame;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPasswordField;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

/**
 * Password request dialog.
 */
public  final class PasswordDialog extends javax.swing.JDialog {

	/**
	 * Dialog result.
	 */
	boolean accepted = false;

	private JButton cancelButton;
	private JLabel iconLabel;
	private JButton okButton;

	/**
	 * Package-private so OkButtonListener can read it and clear it after a wrong entry.
	 */
	JPasswordField passwordField;

	/**
	 * Hash compared by OkButtonListener; the constructor stores it as given.
	 */
	String expectedPassword;

	private JLabel messageLabel;
	
	/**
	 * Create the form
	 * 
	 * @param parent
	 *            the parent container
	 * @param passwordIn
	 *            the hash of the expected password
	 */
	public PasswordDialog(final Frame parent, final String passwordIn) {
		// Modal parent constructor; initComponents must run before the focus and default-button
		// calls below, which use its components.
		super(parent, true);
		initComponents();

		expectedPassword = passwordIn;

		// Center the dialog
		AppUtils.centerOn(this, null);

		// Set the field focus
		passwordField.requestFocus();

		// Accept default button
		this.getRootPane().setDefaultButton(okButton);
	}


	/**
	 * accepted is reset first so a result left from an earlier call cannot be returned.
	 */
	public final boolean showDialog() 
	{
		/// Reset the result code
		accepted = false;

		// Blocks here because the dialog is modal; execution resumes after a listener or the
		// window close disposes it.
		this.setVisible(true);

		// Result
		return accepted;
	}


	private void initComponents() { // GEN-BEGIN:initComponents
		okButton = new JButton();
		cancelButton = new JButton();
		passwordField = new JPasswordField();
		iconLabel = new JLabel();
		messageLabel = new JLabel();

		// Closing from the title bar disposes the dialog without touching accepted, which counts
		// as a refusal.
		this.setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		ResourceBundle myResources = ResourceBundle.getBundle("kcenter/Bundle");
		setTitle(myResources.getString("DialogGetPassword.title"));

		// Keeps the prompt above other windows while it is shown.
		this.setAlwaysOnTop(true);
		this.setFocusCycleRoot(false);
		this.setModal(true);
		this.setName("Form");
		this.setResizable(false);

		okButton.setText(myResources.getString("DialogGetPassword.okButton.text"));
		okButton.setToolTipText(myResources.getString("DialogGetPassword.okButton.toolTipText"));
		okButton.setName("okButton");
		okButton.addActionListener(new OkButtonListener(this));

		cancelButton.setText(myResources.getString("DialogGetPassword.cancelButton.text"));
		cancelButton.setName("cancelButton");
		cancelButton.addActionListener(new CancelButtonListener(this));

		passwordField.setName("passwordField");
		passwordField.addKeyListener(new PasswordFieldKeyListener(this));

		// getResource resolves the icon from the classpath root; a missing resource yields null,
		// which ImageIcon rejects with a NullPointerException.
		iconLabel.setIcon(new ImageIcon(this.getClass().getResource("/kcenter/resources/key.png")));
		iconLabel.setText(myResources.getString("DialogGetPassword.jLabel1.text"));
		iconLabel.setName("jLabel1");

		// Style 1 is Font.BOLD, so the message shows in 12-point bold.
		messageLabel.setFont(new java.awt.Font("Tahoma", 1, 12));
		messageLabel.setText(myResources.getString("DialogGetPassword.jLabel2.text"));
		messageLabel.setName("jLabel2");

		GroupLayout layout = new GroupLayout(this.getContentPane());
		this.getContentPane().setLayout(layout);
		layout.setHorizontalGroup(
		    layout.createParallelGroup(GroupLayout.LEADING)
		    .add(layout.createSequentialGroup()
		        .addContainerGap()
		        .add(layout.createParallelGroup(GroupLayout.LEADING)
		            .add(GroupLayout.TRAILING, layout.createSequentialGroup()
		                .add(0, 0, Short.MAX_VALUE)
		                .add(okButton, GroupLayout.PREFERRED_SIZE, 90, GroupLayout.PREFERRED_SIZE)
		                .addPreferredGap(LayoutStyle.UNRELATED)
		                .add(cancelButton, GroupLayout.PREFERRED_SIZE, 81, GroupLayout.PREFERRED_SIZE))
		            .add(layout.createSequentialGroup()
		                .add(iconLabel, GroupLayout.PREFERRED_SIZE, 48, GroupLayout.PREFERRED_SIZE)
		                .add(18, 18, 18)
		                .add(messageLabel, GroupLayout.PREFERRED_SIZE, 246, GroupLayout.PREFERRED_SIZE)
		                .add(0, 0, Short.MAX_VALUE))
		            .add(GroupLayout.TRAILING, passwordField))
		        .addContainerGap())
		);
		// Gives OK and Cancel the same width; the matching call after the vertical group does the
		// same for height.
		layout.linkSize(new java.awt.Component[] {cancelButton, okButton}, GroupLayout.HORIZONTAL);

		layout.setVerticalGroup(
		    layout.createParallelGroup(GroupLayout.LEADING)
		    .add(GroupLayout.TRAILING, layout.createSequentialGroup()
		        .addContainerGap()
		        .add(layout.createParallelGroup(GroupLayout.TRAILING)
		            .add(iconLabel)
		            .add(messageLabel, GroupLayout.PREFERRED_SIZE, 27, GroupLayout.PREFERRED_SIZE))
		        .addPreferredGap(LayoutStyle.RELATED)
		        .add(passwordField, GroupLayout.PREFERRED_SIZE, 23, GroupLayout.PREFERRED_SIZE)
		        .addPreferredGap(LayoutStyle.RELATED, 34, Short.MAX_VALUE)
		        .add(layout.createParallelGroup(GroupLayout.BASELINE)
		            .add(cancelButton)
		            .add(okButton, GroupLayout.PREFERRED_SIZE, 23, GroupLayout.PREFERRED_SIZE))
		        .addContainerGap())
		);
		layout.linkSize(new java.awt.Component[] {cancelButton, okButton}, GroupLayout.VERTICAL);

		pack();
	} // GEN-END:initComponents

}
