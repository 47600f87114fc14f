package kcenter;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Relays each change event, with the stored view, to KCenterView.logTabChanged.
 */
final class LogTabListener implements ChangeListener {
    private KCenterView view;

    LogTabListener(KCenterView view) {
        this.view = view;
    }

    @Override
    public final void stateChanged(ChangeEvent event) {
        KCenterView.logTabChanged(this.view, event);
    }
}
