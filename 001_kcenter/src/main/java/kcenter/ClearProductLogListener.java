package kcenter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Relays each action event, with the stored view, to KCenterView.clearProductLogPressed.
 */
final class ClearProductLogListener
        implements ActionListener {
    private KCenterView view;

    ClearProductLogListener(KCenterView view) {
        this.view = view;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        KCenterView.clearProductLogPressed(this.view, event);
    }
}
