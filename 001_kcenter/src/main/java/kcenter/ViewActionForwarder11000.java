package kcenter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Relays each action event, with the stored view, to KCenterView.access$11000.
 */
final class ViewActionForwarder11000 implements ActionListener {
    private KCenterView view;

    ViewActionForwarder11000(KCenterView view) {
        this.view = view;
    }


    @Override
    public final void actionPerformed(ActionEvent event) {
        KCenterView.access$11000(this.view, event);
    }
}
