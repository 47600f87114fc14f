package kcenter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Relays each action event, with the stored view, to KCenterView.addStaticDevicePressed.
 */
final class AddStaticDeviceListener implements ActionListener {
    private KCenterView view;

    AddStaticDeviceListener(KCenterView view) {
        this.view = view;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        KCenterView.addStaticDevicePressed(this.view, event);
    }
}
