package kcenter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Relays each action event, with the stored view, to KCenterView.deviceLogLimitPressed.
 */
final class DeviceLogLimitListener
        implements ActionListener {
    private KCenterView view;

    DeviceLogLimitListener(KCenterView view) {
        this.view = view;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        KCenterView.deviceLogLimitPressed(this.view, event);
    }
}
