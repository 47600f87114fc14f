/*
 * Forwards a window's closing event to the view's onWindowClosing handler, passing null instead of
 * the event object.
 */
package kcenter;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class WindowCloseListener extends WindowAdapter {
	private KCenterView view;
	WindowCloseListener(KCenterView view) {
		super();
		this.view = view;
	}
	@Override
	public final void windowClosing(WindowEvent e) {
		view.onWindowClosing(null);
	}
}
