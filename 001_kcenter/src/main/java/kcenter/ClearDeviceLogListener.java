package kcenter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Relays each action event, with the stored view, to KCenterView.clearDeviceLogPressed.
 */
final class ClearDeviceLogListener implements ActionListener {
    private KCenterView view;

    ClearDeviceLogListener(KCenterView view) {
        this.view = view;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        KCenterView.clearDeviceLogPressed(this.view, event);
    }
}
