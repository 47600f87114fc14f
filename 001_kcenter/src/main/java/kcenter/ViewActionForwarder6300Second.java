package kcenter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Calls the same KCenterView.access$6300 handler as ViewActionForwarder6300 does.
 */
final class ViewActionForwarder6300Second
        implements ActionListener {
    private KCenterView view;

    ViewActionForwarder6300Second(KCenterView view) {
        this.view = view;
    }




    @Override
    public final void actionPerformed(ActionEvent event) {
        KCenterView.access$6300(this.view, event);
    }
}
