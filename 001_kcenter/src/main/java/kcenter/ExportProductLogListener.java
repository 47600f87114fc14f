package kcenter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Relays each action event, with the stored view, to KCenterView.exportProductLogPressed.
 */
final class ExportProductLogListener
        implements ActionListener {
    private KCenterView view;

    ExportProductLogListener(KCenterView view) {
        this.view = view;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        KCenterView.exportProductLogPressed(this.view, event);
    }
}
