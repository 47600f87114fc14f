package kcenter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Relays each action event, with the stored view, to KCenterView.exportDeviceLogPressed.
 */
final class ExportDeviceLogListener
        implements ActionListener {
    private KCenterView view;

    ExportDeviceLogListener(KCenterView view) {
        this.view = view;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        KCenterView.exportDeviceLogPressed(this.view, event);
    }
}
