package kcenter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Relays each action event, with the stored view, to KCenterView.access$6200.
 */
final class ViewActionForwarder6200 implements ActionListener {
    private KCenterView view;

    ViewActionForwarder6200(KCenterView view) {
        this.view = view;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        KCenterView.access$6200(this.view, event);
    }
}
