package kcenter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Relays each action event, with the stored view, to KCenterView.refreshComputersPressed.
 */
final class RefreshComputersListener implements ActionListener {
    private KCenterView view;

    RefreshComputersListener(KCenterView view) {
        this.view = view;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        KCenterView.refreshComputersPressed(this.view, event);
    }
}
