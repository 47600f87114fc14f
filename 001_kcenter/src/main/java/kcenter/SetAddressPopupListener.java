/*
 * Keeps the view given at construction and passes it, with every action event, to the static
 * setAddressPressed handler; no state is kept besides that view reference.
 */
package kcenter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Calls the same KCenterView.setAddressPressed handler as SetAddressButtonListener does.
 */
final class SetAddressPopupListener implements ActionListener {
    private KCenterView view;

    SetAddressPopupListener(KCenterView view) {
        this.view = view;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        KCenterView.setAddressPressed(this.view, event);
    }
}
