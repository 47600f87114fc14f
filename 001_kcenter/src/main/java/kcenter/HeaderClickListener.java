package kcenter;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.table.JTableHeader;

/*
 * This is a mouse listener that's used to identify and process potential
 * sorting events.
 */
final class HeaderClickListener extends MouseAdapter {

  private SortableTableModel model;

  HeaderClickListener(SortableTableModel model) {
    this.model = model;
  }

  @Override
  public final void mouseClicked(MouseEvent e) {
    int viewColumn;
    int modelColumn;

    JTableHeader header;
    viewColumn = (header = (JTableHeader) e.getSource()).columnAtPoint(e.getPoint());

    if (viewColumn != -1 && (modelColumn = header.getColumnModel().getColumn(viewColumn)
        .getModelIndex()) != -1) {
      // Direction is -1, 0 or 1; the +4 below keeps the sum positive before %, e.g. 1 without
      // shift gives (1+1+4)%3-1 = -1.
      int currentDirection = model.getSortDirection(modelColumn);
      // Without the control key only a single column stays sorted.
      if (!e.isControlDown()) {
        model.clearSortKeys();
      }

      // Cycle unsorted -> ascending -> descending; shift reverses the cycle.
      int state = (currentDirection + (e.isShiftDown() ? -1 : 1) + 4) % 3 - 1;
      model.setSortDirection(modelColumn, state);
    }
  }
}
