package kcenter;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Only clicks reach KCenterView.access$5900; other mouse events are ignored.
 */
final class ViewMouseForwarder5900 extends MouseAdapter {
    private KCenterView view;

    ViewMouseForwarder5900(KCenterView view) {
        this.view = view;
    }

    @Override
    public final void mouseClicked(MouseEvent event) {
        KCenterView.access$5900(this.view, event);
    }
}
