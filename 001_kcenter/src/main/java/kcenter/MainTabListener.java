package kcenter;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Relays each change event, with the stored view, to KCenterView.mainTabChanged.
 */
final class MainTabListener implements ChangeListener {
    private KCenterView view;

    MainTabListener(KCenterView view) {
        this.view = view;
    }

    @Override
    public final void stateChanged(ChangeEvent event) {
        KCenterView.mainTabChanged(this.view, event);
    }
}
