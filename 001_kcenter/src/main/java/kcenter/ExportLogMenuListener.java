/*
 * Relays each action event, unchanged, to exportLogChosen on the view given at construction.
 */
package kcenter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ExportLogMenuListener implements ActionListener {
	private KCenterView view;
	ExportLogMenuListener(KCenterView view) {
		this.view = view;
	}
	@Override
	public final void actionPerformed(ActionEvent e) {
		view.exportLogChosen(e);
	}
}
