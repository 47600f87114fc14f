/*
 * Forwards each action to the view's instance method restoreChosen, passing the event unchanged;
 * it keeps only the view.
 */
package kcenter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class RestoreMenuListener implements ActionListener {
	private KCenterView view;
	RestoreMenuListener(KCenterView view) {
		this.view = view;
	}
	@Override
	public final void actionPerformed(ActionEvent e) {
		view.restoreChosen(e);
	}
}
