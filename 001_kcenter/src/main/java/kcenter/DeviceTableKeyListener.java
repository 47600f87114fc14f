package kcenter;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Only key presses reach KCenterView.deviceTableKeyPressed; releases and typing are ignored.
 */
final class DeviceTableKeyListener extends KeyAdapter {
    private KCenterView view;

    DeviceTableKeyListener(KCenterView view) {
        this.view = view;
    }

    @Override
    public final void keyPressed(KeyEvent event) {
        KCenterView.deviceTableKeyPressed(this.view, event);
    }
}
