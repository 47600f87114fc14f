package kcenter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Relays each action event, with the stored view, to KCenterView.clearSnmpLogPressed.
 */
final class ClearSnmpLogListener
        implements ActionListener {
    private KCenterView view;

    ClearSnmpLogListener(KCenterView view) {
        this.view = view;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        KCenterView.clearSnmpLogPressed(this.view, event);
    }
}
