/*
 * Forwards each action to the view's instance method upgradeChosen, passing the event unchanged;
 * it keeps only the view.
 */
package kcenter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class UpgradeMenuListener implements ActionListener {
	private KCenterView view;
	UpgradeMenuListener(KCenterView view) {
		this.view = view;
	}
	@Override
	public final void actionPerformed(ActionEvent e) {
		view.upgradeChosen(e);
	}
}
