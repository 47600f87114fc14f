package kcenter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Relays each action event, with the stored view, to KCenterView.access$10100.
 */
final class ViewActionForwarder10100
        implements ActionListener {
    private KCenterView view;

    ViewActionForwarder10100(KCenterView view) {
        this.view = view;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        KCenterView.access$10100(this.view, event);
    }
}
