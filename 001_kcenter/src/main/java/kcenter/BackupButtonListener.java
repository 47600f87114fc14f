package kcenter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Relays each action event, with the stored view, to KCenterView.backupPressed.
 */
final class BackupButtonListener implements ActionListener {
    private KCenterView view;

    BackupButtonListener(KCenterView view) {
        this.view = view;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        KCenterView.backupPressed(this.view, event);
    }
}
