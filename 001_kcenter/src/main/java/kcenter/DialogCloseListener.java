/*
 * Close button handler for the backup dialog: hides and disposes it, letting the modal setVisible
 * call in BackupDialog.showDialog return.
 */
package kcenter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class DialogCloseListener
	implements ActionListener
{
	private BackupDialog dialog;
	
	DialogCloseListener(BackupDialog theDialog) {
		dialog = theDialog;
	}

	@Override
	public final void actionPerformed(final ActionEvent evt) {
		// Hide our-selves
		dialog.setVisible(false);

		// Destroy 
		dialog.dispose();
	}

	
}
