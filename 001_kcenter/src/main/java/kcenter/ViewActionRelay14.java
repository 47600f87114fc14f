package kcenter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ViewActionRelay14 implements ActionListener {
	private KCenterView view;
	ViewActionRelay14(KCenterView view) {
		this.view = view;
	}
	@Override
	public final void actionPerformed(ActionEvent e) {
		view.onViewAction12(e);;
	}
}
