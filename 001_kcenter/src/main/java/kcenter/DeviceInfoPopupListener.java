/*
 * Keeps the KCenterView given at construction and passes it with each event, because the static
 * handler takes the view as an argument instead of being called on it.
 */
package kcenter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Calls the same KCenterView.deviceInfoPressed handler as DeviceInfoButtonListener does.
 */
final class DeviceInfoPopupListener
        implements ActionListener {
    private KCenterView view;

    DeviceInfoPopupListener(KCenterView view) {
        this.view = view;
    }




    @Override
    public final void actionPerformed(ActionEvent event) {
        KCenterView.deviceInfoPressed(this.view, event);
    }
}
