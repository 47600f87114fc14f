package kcenter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Relays each action event, with the stored view, to KCenterView.setWifiAddressPressed.
 */
final class SetWifiAddressButtonListener implements ActionListener {
    private KCenterView view;

    SetWifiAddressButtonListener(KCenterView view) {
        this.view = view;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        KCenterView.setWifiAddressPressed(this.view, event);
    }
}
