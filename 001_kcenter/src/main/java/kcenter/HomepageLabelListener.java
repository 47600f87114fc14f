/*
 * Passes each mouse click to the stored view's homepageClicked, which opens the homepage in the
 * browser.
 */
package kcenter;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class HomepageLabelListener extends MouseAdapter {
	private KCenterView view;
	HomepageLabelListener(KCenterView view) {
		super();
		this.view = view;
	}
	@Override
	public final void mouseClicked(MouseEvent e) {
		view.homepageClicked(e);
	}
}
