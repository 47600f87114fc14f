package kcenter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Relays each action event, with the stored view, to KCenterView.productLogLimitPressed.
 */
final class ProductLogLimitListener
        implements ActionListener {
    private KCenterView view;

    ProductLogLimitListener(KCenterView view) {
        this.view = view;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        KCenterView.productLogLimitPressed(this.view, event);
    }
}
