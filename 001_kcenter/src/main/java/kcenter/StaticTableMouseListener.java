package kcenter;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Only clicks reach KCenterView.staticTableClicked; other mouse events are ignored.
 */
final class StaticTableMouseListener extends MouseAdapter {
    private KCenterView view;

    StaticTableMouseListener(KCenterView view) {
        this.view = view;
    }

    @Override
    public final void mouseClicked(MouseEvent event) {
        KCenterView.staticTableClicked(this.view, event);
    }
}
