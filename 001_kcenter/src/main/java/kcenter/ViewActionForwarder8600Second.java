package kcenter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Calls the same KCenterView.access$8600 handler as ViewActionForwarder8600 does.
 */
final class ViewActionForwarder8600Second implements ActionListener {
    private KCenterView view;

    ViewActionForwarder8600Second(KCenterView view) {
        this.view = view;
    }


    @Override
    public final void actionPerformed(ActionEvent event) {
        KCenterView.access$8600(this.view, event);
    }
}
