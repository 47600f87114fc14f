/*
 * Turns a click on a SelectableList into a toggle of the clicked item's selected flag, then
 * repaints only that item's cell.
 */
package kcenter;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * A click on an item of a SelectableList toggles its check mark.
 */
final class ListMouseHandler extends MouseAdapter {

    private SelectableList list;

    ListMouseHandler(SelectableList list) {
        this.list = list;
    }

    @Override
    public final void mouseClicked(MouseEvent e) {
        int index = list.locationToIndex(e.getPoint());
        // A negative index means no item was found at the click, so nothing is toggled.
        if (index >= 0) {
            // The model must hold only SelectableItem elements, or this cast fails.
            SelectableItem item = (SelectableItem) list.getModel().getElementAt(index);
            item.setSelected(!item.isSelected());
            list.repaint(list.getCellBounds(index, index));
        }
    }
}
