/*
 * Forwards each action event to deviceCredentialsChosen on the KCenterView given at construction;
 * the listener holds only that reference.
 */
package kcenter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class DeviceCredentialsMenuListener implements ActionListener {
	private KCenterView view;
	DeviceCredentialsMenuListener(KCenterView view) {
		this.view = view;
	}
	@Override
	public final void actionPerformed(ActionEvent e) {
		view.deviceCredentialsChosen(e);
	}
}
