package kcenter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Relays each action event, with the stored view, to KCenterView.managePressed.
 */
final class ManageButtonListener implements ActionListener {
    private KCenterView view;

    ManageButtonListener(KCenterView view) {
        this.view = view;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        KCenterView.managePressed(this.view, event);
    }
}
