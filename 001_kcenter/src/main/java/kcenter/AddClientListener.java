package kcenter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class AddClientListener 
	implements ActionListener
{
	private RadiusClientDialog dialog;
	
	AddClientListener(RadiusClientDialog theDialog) {
		dialog = theDialog;
		
	}
	
	@Override
	public final void actionPerformed(final ActionEvent evt) {
		DeviceInfo aClient;
		
		// Create the editor if necessary
		if (dialog.clientEditor == null) 
		{
			// This editor is shared with ModifyClientListener and is built only once.
			dialog.clientEditor = new EditRadiusClientDialog(dialog.owner, true);
			
			// Center on owner
			dialog.clientEditor.setLocationRelativeTo(dialog.owner);
		}

		// Edit an empty client
		aClient = dialog.clientEditor.editRadiusClient(null);
		// A null result means the edit was cancelled, so nothing changes and accepted stays as it
		// was.
		if (aClient != null) 
		{
			// Add it to the set
			dialog.clientManager.addRadiusClient(aClient);

			// Update the table view
			dialog.refreshTable();

			// Signal changed status
			dialog.accepted = true;
		}
		
	}


}
