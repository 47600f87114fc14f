/*
 * Forwards each action to the view's instance method openViewerChosen, the same target as the menu
 * and popup listeners.
 */
package kcenter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class OpenViewerToolbarListener implements ActionListener {
	private KCenterView view;
	OpenViewerToolbarListener(KCenterView view) {
		this.view = view;
	}
	@Override
	public final void actionPerformed(ActionEvent e) {
		view.openViewerChosen(e);
	}
}
