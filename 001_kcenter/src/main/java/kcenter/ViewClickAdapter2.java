package kcenter;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class ViewClickAdapter2 extends MouseAdapter {
	private KCenterView view;
	ViewClickAdapter2(KCenterView view) {
		super();
		this.view = view;
	}
	@Override
	public final void mouseClicked(MouseEvent e) {
		view.onViewClick2(e);
	}
}
