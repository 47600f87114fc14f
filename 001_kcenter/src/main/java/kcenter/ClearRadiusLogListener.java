package kcenter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Relays each action event, with the stored view, to KCenterView.clearRadiusLogPressed.
 */
final class ClearRadiusLogListener implements ActionListener {
    private KCenterView view;

    ClearRadiusLogListener(KCenterView view) {
        this.view = view;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        KCenterView.clearRadiusLogPressed(this.view, event);
    }
}
