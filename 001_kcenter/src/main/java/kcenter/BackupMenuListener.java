/*
 * Forwards each action event to the view's backupChosen, not the backupPressed handler that
 * BackupButtonListener calls.
 */
package kcenter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class BackupMenuListener implements ActionListener {
	private KCenterView view;
	BackupMenuListener(KCenterView view) {
		this.view = view;
	}
	@Override
	public final void actionPerformed(ActionEvent e) {
		view.backupChosen(e);
	}
}
