/*
 * Forwards each action event to the view's actionPasswordsChosen, a different handler from the one
 * ActionPasswordsButtonListener calls.
 */
package kcenter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ActionPasswordsMenuListener implements ActionListener {
	private KCenterView view;
	ActionPasswordsMenuListener(KCenterView view) {
		this.view = view;
	}
	@Override
	public final void actionPerformed(ActionEvent e) {
		view.actionPasswordsChosen(e);
	}
}
