package kcenter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Relays each action event, with the stored view, to KCenterView.access$4800.
 */
final class ViewActionForwarder4800 implements ActionListener {
    private KCenterView view;

    ViewActionForwarder4800(KCenterView view) {
        this.view = view;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        KCenterView.access$4800(this.view, event);
    }
}
