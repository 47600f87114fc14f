package kcenter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Calls the same KCenterView.access$6000 handler as ViewActionForwarder6000 does.
 */
final class ViewActionForwarder6000Second implements ActionListener {
    private KCenterView view;

    ViewActionForwarder6000Second(KCenterView view) {
        this.view = view;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        KCenterView.access$6000(this.view, event);
    }
}
