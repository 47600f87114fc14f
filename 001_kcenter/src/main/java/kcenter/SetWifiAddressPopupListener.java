/*
 * Keeps the view given at construction and passes it, with every action event, to the static
 * setWifiAddressPressed handler; it does nothing else and holds no other state.
 */
package kcenter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Calls the same KCenterView.setWifiAddressPressed handler as SetWifiAddressButtonListener does.
 */
final class SetWifiAddressPopupListener implements ActionListener {
    private KCenterView view;

    SetWifiAddressPopupListener(KCenterView view) {
        this.view = view;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        KCenterView.setWifiAddressPressed(this.view, event);
    }
}
