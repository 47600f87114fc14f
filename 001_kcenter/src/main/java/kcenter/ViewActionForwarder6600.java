package kcenter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Relays each action event, with the stored view, to KCenterView.access$6600.
 */
final class ViewActionForwarder6600 implements ActionListener {
    private KCenterView view;

    ViewActionForwarder6600(KCenterView view) {
        this.view = view;
    }


    @Override
    public final void actionPerformed(ActionEvent event) {
        KCenterView.access$6600(this.view, event);
    }
}
