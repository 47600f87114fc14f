package kcenter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Relays each action event, with the stored view, to KCenterView.setAddressPressed.
 */
final class SetAddressButtonListener implements ActionListener {
    private KCenterView view;

    SetAddressButtonListener(KCenterView view) {
        this.view = view;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        KCenterView.setAddressPressed(this.view, event);
    }
}
