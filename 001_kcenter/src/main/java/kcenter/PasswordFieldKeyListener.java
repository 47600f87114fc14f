/*
 * Key listener that PasswordDialog attaches to its password field; it keeps a reference to that
 * dialog.
 */
package kcenter;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

final class PasswordFieldKeyListener 
	extends KeyAdapter 
{

	private PasswordDialog dialog;

	
	PasswordFieldKeyListener(PasswordDialog theDialog) {
		dialog = theDialog;
		
	}
	
	@Override
	public final void keyPressed(final KeyEvent evt) 
	{
	}

}
