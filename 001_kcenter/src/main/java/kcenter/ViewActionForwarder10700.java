package kcenter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Relays each action event, with the stored view, to KCenterView.access$10700.
 */
final class ViewActionForwarder10700 implements ActionListener {
    private KCenterView view;

    ViewActionForwarder10700(KCenterView view) {
        this.view = view;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        KCenterView.access$10700(this.view, event);
    }
}
