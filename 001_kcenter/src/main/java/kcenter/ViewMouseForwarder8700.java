package kcenter;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Only clicks reach KCenterView.access$8700; other mouse events do nothing here.
 */
final class ViewMouseForwarder8700
        extends MouseAdapter {
    private KCenterView view;

    ViewMouseForwarder8700(KCenterView view) {
        this.view = view;
    }

    @Override
    public final void mouseClicked(MouseEvent event) {
        KCenterView.access$8700(this.view, event);
    }
}
