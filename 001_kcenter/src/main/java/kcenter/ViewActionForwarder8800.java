package kcenter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Relays each action event, with the stored view, to KCenterView.access$8800.
 */
final class ViewActionForwarder8800 implements ActionListener {
    private KCenterView view;

    ViewActionForwarder8800(KCenterView view) {
        this.view = view;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        KCenterView.access$8800(this.view, event);
    }
}
