package kcenter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ViewActionRelay10 implements ActionListener {
	private KCenterView view;
	ViewActionRelay10(KCenterView view) {
		this.view = view;
	}
	@Override
	public final void actionPerformed(ActionEvent e) {
		view.onViewAction10(e);;
	}
}
