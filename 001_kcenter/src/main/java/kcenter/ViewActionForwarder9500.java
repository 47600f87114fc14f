package kcenter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Relays each action event, with the stored view, to KCenterView.access$9500.
 */
final class ViewActionForwarder9500 implements ActionListener {
    private KCenterView view;

    ViewActionForwarder9500(KCenterView view) {
        this.view = view;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        KCenterView.access$9500(this.view, event);
    }
}
