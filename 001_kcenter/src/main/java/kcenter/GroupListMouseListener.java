/*
 * Passes each mouse click to the stored view's groupListClicked, which chooses show or open by
 * click count.
 */
package kcenter;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class GroupListMouseListener extends MouseAdapter {
	private KCenterView view;
	GroupListMouseListener(KCenterView view) {
		super();
		this.view = view;
	}
	@Override
	public final void mouseClicked(MouseEvent e) {
		view.groupListClicked(e);
	}
}
