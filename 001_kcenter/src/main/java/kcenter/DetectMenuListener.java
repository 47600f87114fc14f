/*
 * Forwards each action event to the view's detectChosen, not the detectPressed handler that
 * DetectButtonListener calls.
 */
package kcenter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class DetectMenuListener implements ActionListener {
	private KCenterView view;
	DetectMenuListener(KCenterView view) {
		this.view = view;
	}
	@Override
	public final void actionPerformed(ActionEvent e) {
		view.detectChosen(e);
	}
}
