package kcenter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Relays each action event, with the stored view, to KCenterView.computerViewerPressed.
 */
final class ComputerViewerButtonListener implements ActionListener {
    private KCenterView view;

    ComputerViewerButtonListener(KCenterView view) {
        this.view = view;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        KCenterView.computerViewerPressed(this.view, event);
    }
}
