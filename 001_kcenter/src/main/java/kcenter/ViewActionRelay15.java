package kcenter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ViewActionRelay15 implements ActionListener {
	private KCenterView view;
	ViewActionRelay15(KCenterView view) {
		this.view = view;
	}
	@Override
	public final void actionPerformed(ActionEvent e) {
		view.onViewAction13(e);;
	}
}
