/*
 * Enables or disables the device action buttons of a KCenterView to match the selection in the
 * device list. With nothing selected, every button is disabled. Otherwise the flags of the first
 * selected device decide the viewer, manage and address buttons, and the other actions are
 * enabled.
 */
package kcenter;

import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

final class SelectionButtonUpdater implements ListSelectionListener {
	private KCenterView view;
	SelectionButtonUpdater(KCenterView view) {
		this.view = view;
	}
	@Override
	public final void valueChanged(ListSelectionEvent e) {
		final ListSelectionModel lsm = (ListSelectionModel) e.getSource();
		if (lsm.isSelectionEmpty()) {
			view.setAddressButton.setEnabled(false);
			view.setWifiAddressButton.setEnabled(false);
			view.manageDeviceButton.setEnabled(false);
			view.showDeviceInfoButton.setEnabled(false);
			view.viewerDeviceButton.setEnabled(false);
			view.rebootDeviceButton.setEnabled(false);
			view.upgradeDeviceButton.setEnabled(false);
			view.backupConfigButton.setEnabled(false);
			view.restoreConfigButton.setEnabled(false);
		} else {
			//Use the first selected index.
			final int minIndex = lsm.getMinSelectionIndex();
			DeviceMessage device = view.detectedDeviceModel.getDeviceAt(minIndex);
			final int deviceFlags = device.getFlags();
			
			//Enable button as needed.
			if ((deviceFlags & 0x2) != 0) {
				view.viewerDeviceButton.setEnabled(true);
			} else {
				view.viewerDeviceButton.setEnabled(false);
			}
			if ((deviceFlags & 0x1) != 0) {
				view.manageDeviceButton.setEnabled(true);
			} else {
				view.manageDeviceButton.setEnabled(false);
			}
			// Both bits 0x4000 and 0x4 must be set. Flags 0x4006 enable the two address buttons,
			// while 0x4000 alone does not.
			if ((deviceFlags & 0x4004) == 0x4004) {
				view.setAddressButton.setEnabled(true);
				view.setWifiAddressButton.setEnabled(true);
			} else {
				view.setAddressButton.setEnabled(false);
				view.setWifiAddressButton.setEnabled(false);
			}
			// These actions are enabled for any selected device, whatever its flags.
			view.showDeviceInfoButton.setEnabled(true);
			view.rebootDeviceButton.setEnabled(true);
			view.upgradeDeviceButton.setEnabled(true);
			view.backupConfigButton.setEnabled(true);
			view.restoreConfigButton.setEnabled(true);
		}
	}
}
