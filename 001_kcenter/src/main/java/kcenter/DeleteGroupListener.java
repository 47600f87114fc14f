package kcenter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Relays each action event, with the stored view, to KCenterView.deleteGroupPressed.
 */
final class DeleteGroupListener implements ActionListener {
    private KCenterView view;

    DeleteGroupListener(KCenterView view) {
        this.view = view;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        KCenterView.deleteGroupPressed(this.view, event);
    }
}
