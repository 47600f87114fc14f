package kcenter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Relays each action event, with the stored view, to KCenterView.saveGroupPressed.
 */
final class SaveGroupListener implements ActionListener {
    private KCenterView view;

    SaveGroupListener(KCenterView view) {
        this.view = view;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        KCenterView.saveGroupPressed(this.view, event);
    }
}
