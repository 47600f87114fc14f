package kcenter;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class ViewClickAdapter1 extends MouseAdapter {
	private KCenterView view;
	ViewClickAdapter1(KCenterView view) {
		super();
		this.view = view;
	}
	@Override
	public final void mouseClicked(MouseEvent e) {
		view.onViewClick1(e);
	}
}
