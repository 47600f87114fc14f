/*
 * Forwards each action to the view's instance method radiusClientsChosen, passing the event
 * unchanged; it keeps no state beyond the view.
 */
package kcenter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class RadiusClientsMenuListener implements ActionListener {
	private KCenterView view;
	RadiusClientsMenuListener(KCenterView view) {
		this.view = view;
	}
	@Override
	public final void actionPerformed(ActionEvent e) {
		view.radiusClientsChosen(e);
	}
}
