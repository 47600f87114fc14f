package kcenter;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Relays each change event, with the stored view, to KCenterView.access$5800.
 */
final class ViewStateForwarder5800 implements ChangeListener {
    private KCenterView view;

    ViewStateForwarder5800(KCenterView view) {
        this.view = view;
    }

    @Override
    public final void stateChanged(ChangeEvent event) {
        KCenterView.access$5800(this.view, event);
    }
}
