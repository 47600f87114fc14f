package kcenter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Calls the same KCenterView.access$6200 handler as ViewActionForwarder6200 does.
 */
final class ViewActionForwarder6200Second
        implements ActionListener {
    private KCenterView view;

    ViewActionForwarder6200Second(KCenterView view) {
        this.view = view;
    }




    @Override
    public final void actionPerformed(ActionEvent event) {
        KCenterView.access$6200(this.view, event);
    }
}
