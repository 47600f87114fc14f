package kcenter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Relays each action event, with the stored view, to KCenterView.viewerPressed.
 */
final class ViewerButtonListener implements ActionListener {
    private KCenterView view;

    ViewerButtonListener(KCenterView view) {
        this.view = view;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        KCenterView.viewerPressed(this.view, event);
    }
}
