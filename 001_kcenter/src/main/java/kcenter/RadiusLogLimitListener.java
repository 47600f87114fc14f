package kcenter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Relays each action event, with the stored view, to KCenterView.radiusLogLimitPressed.
 */
final class RadiusLogLimitListener implements ActionListener {
    private KCenterView view;

    RadiusLogLimitListener(KCenterView view) {
        this.view = view;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        KCenterView.radiusLogLimitPressed(this.view, event);
    }
}
