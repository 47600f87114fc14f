package kcenter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Relays each action event, with the stored view, to KCenterView.detectPressed.
 */
final class DetectButtonListener implements ActionListener {
    private KCenterView view;

    DetectButtonListener(KCenterView view) {
        this.view = view;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        KCenterView.detectPressed(this.view, event);
    }
}
