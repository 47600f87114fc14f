/*
 * Forwards each action to the same instance method openViewerChosen as the menu and toolbar
 * listeners; it keeps only the view.
 */
package kcenter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class OpenViewerPopupListener implements ActionListener {
	private KCenterView view;
	OpenViewerPopupListener(KCenterView view) {
		this.view = view;
	}
	@Override
	public final void actionPerformed(ActionEvent e) {
		view.openViewerChosen(e);
	}
}
