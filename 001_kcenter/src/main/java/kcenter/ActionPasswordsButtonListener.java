package kcenter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Relays each action event, with the stored view, to KCenterView.actionPasswordsPressed.
 */
final class ActionPasswordsButtonListener
        implements ActionListener {
    private KCenterView view;

    ActionPasswordsButtonListener(KCenterView view) {
        this.view = view;
    }


    @Override
    public final void actionPerformed(ActionEvent event) {
        KCenterView.actionPasswordsPressed(this.view, event);
    }
}
