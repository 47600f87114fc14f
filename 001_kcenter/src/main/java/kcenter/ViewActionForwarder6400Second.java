package kcenter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Calls the same KCenterView.access$6400 handler as ViewActionForwarder6400 does.
 */
final class ViewActionForwarder6400Second implements ActionListener {
    private KCenterView view;

    ViewActionForwarder6400Second(KCenterView view) {
        this.view = view;
    }



    @Override
    public final void actionPerformed(ActionEvent event) {
        KCenterView.access$6400(this.view, event);
    }
}
