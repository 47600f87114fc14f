/*
 * Closes the RADIUS client dialog, which ends the blocking setVisible call in showDialog and
 * returns its accepted flag.
 */
package kcenter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CloseClientListener 
	implements ActionListener {

	private RadiusClientDialog dialog;
	
	CloseClientListener(RadiusClientDialog theDialog) {
		dialog = theDialog;
	}
	
	@Override
	public final void actionPerformed(ActionEvent evt) {

		dialog.dispose();

	}


}
