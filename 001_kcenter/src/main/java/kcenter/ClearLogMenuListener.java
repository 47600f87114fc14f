/*
 * Forwards each action event to the view's clearLogChosen, while ClearDeviceLogListener and its
 * siblings call separate static handlers.
 */
package kcenter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ClearLogMenuListener implements ActionListener {
	private KCenterView view;
	ClearLogMenuListener(KCenterView view) {
		this.view = view;
	}
	@Override
	public final void actionPerformed(ActionEvent e) {
		view.clearLogChosen(e);
	}
}
