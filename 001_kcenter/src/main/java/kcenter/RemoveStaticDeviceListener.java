package kcenter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Relays each action event, with the stored view, to KCenterView.removeStaticDevicePressed.
 */
final class RemoveStaticDeviceListener implements ActionListener {
    private KCenterView view;

    RemoveStaticDeviceListener(KCenterView view) {
        this.view = view;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        KCenterView.removeStaticDevicePressed(this.view, event);
    }
}
