/*
 * Forwards each action event to exitChosen on the KCenterView given at construction; nothing else
 * happens in this listener.
 */
package kcenter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ExitMenuListener implements ActionListener {
	private KCenterView view;
	ExitMenuListener(KCenterView view) {
		this.view = view;
	}
	@Override
	public final void actionPerformed(ActionEvent e) {
		view.exitChosen(e);
	}
}
