package kcenter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Relays each action event, with the stored view, to KCenterView.deviceInfoPressed.
 */
final class DeviceInfoButtonListener implements ActionListener {
    private KCenterView view;

    DeviceInfoButtonListener(KCenterView view) {
        this.view = view;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        KCenterView.deviceInfoPressed(this.view, event);
    }
}
