/*
 * Forwards each action to the view's instance method openViewerChosen, passing the event
 * unchanged; it keeps no state beyond the view.
 */
package kcenter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class OpenViewerMenuListener implements ActionListener {
	private KCenterView view;
	OpenViewerMenuListener(KCenterView view) {
		this.view = view;
	}
	@Override
	public final void actionPerformed(ActionEvent e) {
		view.openViewerChosen(e);
	}
}
