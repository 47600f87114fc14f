package kcenter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ModifyClientListener 
	implements ActionListener
{
	
	private RadiusClientDialog dialog;

	
	ModifyClientListener(RadiusClientDialog theDialog) {
		this.dialog = theDialog;
		
	}
	
	@Override
	public final void actionPerformed(final ActionEvent evt) 
	{
		// Row index
		int aRow;
		// Selected client and its edited version
		DeviceInfo aClient;
		DeviceInfo theResult;

		// Get current selection
		aRow = dialog.clientTable.getSelectedRow();
		// Does nothing when no row is selected or the index is past the last row.
		if ((aRow == -1) || (aRow > (dialog.clientTableModel.getRowCount() - 1)))
		{
			// Error
			return;
		}

		// The editor is created lazily and shared with AddClientListener.
		if (dialog.clientEditor == null) 
		{
			dialog.clientEditor = new EditRadiusClientDialog(dialog.owner, true);

			// Center on owner
			dialog.clientEditor.setLocationRelativeTo(dialog.owner);
		}

		// Get selected client
		aClient = dialog.clientTableModel.getHostAt(aRow);

		// Edit it 
		theResult = dialog.clientEditor.editRadiusClient(aClient);
		// A null result means the edit was cancelled. Otherwise the manager receives both the
		// original client and the edited one.
		if (theResult != null) 
		{
			// Update it
			dialog.clientManager.updateRadiusClient(aClient, theResult);

			// Update the table view
			dialog.refreshTable();

			// Signal modification
			dialog.accepted = true;
		}
		
	}


}
