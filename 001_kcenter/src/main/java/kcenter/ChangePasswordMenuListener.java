/*
 * Forwards each action event to changePasswordChosen on the KCenterView stored at construction;
 * the listener keeps no other state.
 */
package kcenter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ChangePasswordMenuListener implements ActionListener {
	private KCenterView view;
	ChangePasswordMenuListener(KCenterView view) {
		this.view = view;
	}
	@Override
	public final void actionPerformed(ActionEvent e) {
		view.changePasswordChosen(e);
	}
}
