package kcenter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Relays each action event, with the stored view, to KCenterView.rebootPressed.
 */
final class RebootButtonListener implements ActionListener {
    private KCenterView view;

    RebootButtonListener(KCenterView view) {
        this.view = view;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        KCenterView.rebootPressed(this.view, event);
    }
}
