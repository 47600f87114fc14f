/*
 * Forwards each action to the view's instance method rebootChosen, passing the event unchanged; it
 * keeps only the view.
 */
package kcenter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class RebootMenuListener implements ActionListener {
	private KCenterView view;
	RebootMenuListener(KCenterView view) {
		this.view = view;
	}
	@Override
	public final void actionPerformed(ActionEvent e) {
		view.rebootChosen(e);
	}
}
