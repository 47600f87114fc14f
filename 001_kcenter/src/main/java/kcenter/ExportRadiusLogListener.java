package kcenter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Relays each action event, with the stored view, to KCenterView.exportRadiusLogPressed.
 */
final class ExportRadiusLogListener implements ActionListener {
    private KCenterView view;

    ExportRadiusLogListener(KCenterView view) {
        this.view = view;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        KCenterView.exportRadiusLogPressed(this.view, event);
    }
}
