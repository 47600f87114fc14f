/*
 * Closes the password dialog on Cancel without setting accepted, so PasswordDialog.showDialog
 * returns false.
 */
package kcenter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CancelButtonListener 
	implements ActionListener
{
	private PasswordDialog dialog;
	
	CancelButtonListener(PasswordDialog theDialog) {
		this.dialog = theDialog;
	}
	
	@Override
	public final void actionPerformed(final ActionEvent evt)
	{
		dialog.dispose();
	}

	
}
