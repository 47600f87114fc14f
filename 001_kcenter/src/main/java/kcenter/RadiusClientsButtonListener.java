package kcenter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Relays each action event, with the stored view, to KCenterView.radiusClientsPressed.
 */
final class RadiusClientsButtonListener
        implements ActionListener {
    private KCenterView view;

    RadiusClientsButtonListener(KCenterView view) {
        this.view = view;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        KCenterView.radiusClientsPressed(this.view, event);
    }
}
