package kcenter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Relays each action event, with the stored view, to KCenterView.exportSnmpLogPressed.
 */
final class ExportSnmpLogListener implements ActionListener {
    private KCenterView view;

    ExportSnmpLogListener(KCenterView view) {
        this.view = view;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        KCenterView.exportSnmpLogPressed(this.view, event);
    }
}
