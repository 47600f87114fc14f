/*
 * Forwards each action event to debugLoggingChosen on the KCenterView stored at construction,
 * adding no handling of its own.
 */
package kcenter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class DebugLoggingMenuListener implements ActionListener {
	private KCenterView view;
	DebugLoggingMenuListener(KCenterView view) {
		this.view = view;
	}
	@Override
	public final void actionPerformed(ActionEvent e) {
		view.debugLoggingChosen(e);
	}
}
