package kcenter;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Only clicks reach KCenterView.access$9200; other mouse events are ignored.
 */
final class ViewMouseForwarder9200 extends MouseAdapter {
    private KCenterView view;

    ViewMouseForwarder9200(KCenterView view) {
        this.view = view;
    }

    @Override
    public final void mouseClicked(MouseEvent event) {
        KCenterView.access$9200(this.view, event);
    }
}
