package kcenter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Relays each action event, with the stored view, to KCenterView.restorePressed.
 */
final class RestoreButtonListener implements ActionListener {
    private KCenterView view;

    RestoreButtonListener(KCenterView view) {
        this.view = view;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        KCenterView.restorePressed(this.view, event);
    }
}
