/*
 * Deletes the backups selected in a BackupDialog. With no selection it shows an error and stops.
 * Otherwise it asks the main view for a password check, and on success removes each selected
 * backup through the dialog's BackupStore and reloads the list into the table model.
 */
package kcenter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;

final class SuppressButtonListener
	implements ActionListener
{
	
	private BackupDialog dialog;
	
	SuppressButtonListener(BackupDialog theDialog) {
		this.dialog = theDialog;
		
	}

	@Override
	public final void actionPerformed(final ActionEvent evt) 
	{
		ConfigBackup aBackup;
		int[] selected;
		boolean ok;

		// Get selected backups
		selected = dialog.backupTable.getSelectedRows();
		if (selected.length == 0) 
		{
			JOptionPane.showMessageDialog(
					null, 
					ResourceBundle.getBundle("kcenter/Bundle").getString("Please_Select_a_Backup!"), 
					ResourceBundle.getBundle("kcenter/Bundle").getString("No_Backup_selected"), 
					JOptionPane.ERROR_MESSAGE);
			return;
		}

		// Check password
		ok = dialog.kCenterView.checkActionPassword(3);
		if (ok) 
		{
			// Remove specified backup
			for(int i = 0; i < selected.length ; i++) 
			{
				// The model is reloaded only after the loop, so each selected index still points
				// at the intended backup.
				aBackup = dialog.backupTableModel.getRow(selected[i]);
				
				// Delete it
				dialog.backupManager.removeBackup(aBackup);
			}

			// Reload the backups
			dialog.backups = dialog.backupManager.getBackups();

			// Update the model
			dialog.backupTableModel.setRows(dialog.backups);

			// No dialog result
			return;
		}
	}


}
