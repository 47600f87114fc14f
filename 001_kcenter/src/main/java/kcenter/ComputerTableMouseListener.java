package kcenter;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Only clicks reach KCenterView.computerTableClicked; other mouse events do nothing here.
 */
final class ComputerTableMouseListener
        extends MouseAdapter {
    private KCenterView view;

    ComputerTableMouseListener(KCenterView view) {
        this.view = view;
    }

    @Override
    public final void mouseClicked(MouseEvent event) {
        KCenterView.computerTableClicked(this.view, event);
    }
}
