package kcenter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Relays each action event, with the stored view, to KCenterView.modifyStaticDevicePressed.
 */
final class ModifyStaticDeviceListener implements ActionListener {
    private KCenterView view;

    ModifyStaticDeviceListener(KCenterView view) {
        this.view = view;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        KCenterView.modifyStaticDevicePressed(this.view, event);
    }
}
