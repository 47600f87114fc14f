/*
 * Removes the client on the selected row from the dialog's ConfigStore, then refreshes the table
 * and sets accepted. It returns without changes when no row is selected or the index is past the
 * model's last row, and skips a null client from getHostAt.
 */
package kcenter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class RemoveClientListener 
	implements ActionListener
{

	private RadiusClientDialog dialog;
	
	
	RemoveClientListener(RadiusClientDialog theDialog) {
		this.dialog = theDialog;
		
	}
	
	@Override
	public final void actionPerformed(final ActionEvent evt)
	{
		// Current selection
		int aRow;
		// Selected client
		DeviceInfo aClient;

		aRow = dialog.clientTable.getSelectedRow();
		if ((aRow == -1) || (aRow > (dialog.clientTableModel.getRowCount() - 1))) 
		{
			// Error
			return;
		}

		aClient = dialog.clientTableModel.getHostAt(aRow);
		if (aClient != null) 
		{
			// Remove it
			dialog.clientManager.removeRadiusClient(aClient);

			// Update the table view
			dialog.refreshTable();

			// Signal modification
			dialog.accepted = true;

		}
	}


}
