/*
 * Checks the password typed into a PasswordDialog when OK is pressed, or Enter, since OK is the
 * default button: the text goes through HashUtil.sha256Hex and is compared with the dialog's
 * expectedPassword.
 */
package kcenter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;

final class OkButtonListener
	implements ActionListener
{
	
	private PasswordDialog dialog;
	
	OkButtonListener(PasswordDialog theDialog) {
		this.dialog = theDialog;
		
	}
	
	@Override
	public final void actionPerformed(final ActionEvent evt) 
	{
		char[] aWord;
		String aStr;
		String theHash;
		
		// Check the entered password
		aWord = dialog.passwordField.getPassword();
		aStr = new String(aWord);
		theHash = HashUtil.sha256Hex(aStr);
		
		// contentEquals is case-sensitive, so the stored hash must use the same letter case as the
		// sha256Hex output.
		if (theHash.contentEquals(dialog.expectedPassword)) 
		{
			// Accept result
			dialog.accepted = true;

			// Close the dialog
			dialog.dispose();
		} 
		else 
		{
			JOptionPane.showMessageDialog(
					dialog, 
					ResourceBundle.getBundle("kcenter/Bundle").getString("Invalid_password._Try_again"), 
					ResourceBundle.getBundle("kcenter/Bundle").getString("Password_Error"), 
					JOptionPane.ERROR_MESSAGE);
			dialog.passwordField.setText("");
		}
	}


}
