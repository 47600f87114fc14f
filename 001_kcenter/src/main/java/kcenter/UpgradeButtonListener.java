package kcenter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Relays each action event, with the stored view, to KCenterView.upgradePressed.
 */
final class UpgradeButtonListener implements ActionListener {
    private KCenterView view;

    UpgradeButtonListener(KCenterView view) {
        this.view = view;
    }


    @Override
    public final void actionPerformed(ActionEvent event) {
        KCenterView.upgradePressed(this.view, event);
    }
}
