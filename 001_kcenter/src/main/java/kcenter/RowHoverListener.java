/*
 * Keeps a StripedTable's hoverRow on the row under the pointer, or -1 once the pointer leaves,
 * repainting so the hover color follows.
 */
package kcenter;

import java.awt.event.MouseEvent;

import javax.swing.event.MouseInputAdapter;

final class RowHoverListener extends MouseInputAdapter {

    private StripedTable table;
    RowHoverListener(StripedTable owner) {
        super();
        table = owner;
    }

    @Override
    public final void mouseExited(MouseEvent e) {
        table.hoverRow = -1;
        table.repaint();
    }

    @Override
    public final void mouseMoved(MouseEvent e) {
        int row = table.rowAtPoint(e.getPoint());
        // Repaints only when the row changes; below the last row rowAtPoint gives -1.
        if (row != table.hoverRow) {
            table.hoverRow = row;
            table.repaint();
        }
    }
}
