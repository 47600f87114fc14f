package kcenter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Relays each action event, with the stored view, to KCenterView.snmpLogLimitPressed.
 */
final class SnmpLogLimitListener
        implements ActionListener {
    private KCenterView view;

    SnmpLogLimitListener(KCenterView view) {
        this.view = view;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        KCenterView.snmpLogLimitPressed(this.view, event);
    }
}
