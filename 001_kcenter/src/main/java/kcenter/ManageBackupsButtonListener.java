package kcenter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Relays each action event, with the stored view, to KCenterView.manageBackupsPressed.
 */
final class ManageBackupsButtonListener implements ActionListener {
    private KCenterView view;

    ManageBackupsButtonListener(KCenterView view) {
        this.view = view;
    }


    @Override
    public final void actionPerformed(ActionEvent event) {
        KCenterView.manageBackupsPressed(this.view, event);
    }
}
