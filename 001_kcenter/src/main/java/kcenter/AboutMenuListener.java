/*
 * Forwards each action event to aboutChosen on the KCenterView given at construction, adding no
 * handling of its own.
 */
package kcenter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class AboutMenuListener implements ActionListener {
	private KCenterView view;
	AboutMenuListener(KCenterView view) {
		this.view = view;
	}
	@Override
	public final void actionPerformed(ActionEvent e) {
		view.aboutChosen(e);
	}
}
