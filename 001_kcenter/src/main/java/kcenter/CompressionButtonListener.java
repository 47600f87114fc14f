package kcenter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Relays each action event, with the stored view, to KCenterView.compressionPressed.
 */
final class CompressionButtonListener implements ActionListener {
    private KCenterView view;

    CompressionButtonListener(KCenterView view) {
        this.view = view;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        KCenterView.compressionPressed(this.view, event);
    }
}
