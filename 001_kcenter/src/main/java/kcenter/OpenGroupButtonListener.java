package kcenter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Relays each action event, with the stored view, to KCenterView.openGroupPressed.
 */
final class OpenGroupButtonListener
        implements ActionListener {
    private KCenterView view;

    OpenGroupButtonListener(KCenterView view) {
        this.view = view;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        KCenterView.openGroupPressed(this.view, event);
    }
}
