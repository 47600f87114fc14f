package kcenter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ViewActionRelay1 implements ActionListener {
	private KCenterView view;
	ViewActionRelay1(KCenterView view) {
		this.view = view;
	}
	@Override
	public final void actionPerformed(ActionEvent e) {
		view.onViewAction1(e);
	}
}
