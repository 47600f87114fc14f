package kcenter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ViewActionRelay12 implements ActionListener {
	private KCenterView view;
	ViewActionRelay12(KCenterView view) {
		this.view = view;
	}
	@Override
	public final void actionPerformed(ActionEvent e) {
		view.onViewAction11(e);;
	}
}
