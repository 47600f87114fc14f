package kcenter;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Only clicks reach KCenterView.deviceTableClicked; other mouse events are ignored.
 */
final class DeviceTableMouseListener extends MouseAdapter {
    private KCenterView view;

    DeviceTableMouseListener(KCenterView view) {
        this.view = view;
    }

    @Override
    public final void mouseClicked(MouseEvent event) {
        KCenterView.deviceTableClicked(this.view, event);
    }
}
