package kcenter;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Relays each change event, with the stored view, to KCenterView.access$9300.
 */
final class ViewStateForwarder9300 implements ChangeListener {
    private KCenterView view;

    ViewStateForwarder9300(KCenterView view) {
        this.view = view;
    }

    @Override
    public final void stateChanged(ChangeEvent event) {
        KCenterView.access$9300(this.view, event);
    }
}
