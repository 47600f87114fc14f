package kcenter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Calls the same KCenterView.access$6100 handler as ViewActionForwarder6100 does.
 */
final class ViewActionForwarder6100Second implements ActionListener {
    private KCenterView view;

    ViewActionForwarder6100Second(KCenterView view) {
        this.view = view;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        KCenterView.access$6100(this.view, event);
    }
}
