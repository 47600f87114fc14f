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

  HeaderClickListener(SortableTableModel model, byte unused) {
    this(model);
  }

  @Override
  public final void mouseClicked(MouseEvent e) {
    int viewColumn;
    int column2;

    JTableHeader header2;
    viewColumn = (header2 = (JTableHeader) e.getSource()).columnAtPoint(e.getPoint());

    if (viewColumn != -1 && (column2 = header2.getColumnModel().getColumn(viewColumn)
        .getModelIndex()) != -1) {
      // Direction is -1, 0 or 1; the +4 below keeps the sum positive before %, e.g. 1 without
      // shift gives (1+1+4)%3-1 = -1.
      int jState = model.getSortDirection(column2);
      // Without the control key only a single column stays sorted.
      if (!e.isControlDown()) {
        model.clearSortKeys();
      }

      // Cycle unsorted -> ascending -> descending; shift reverses the cycle.
      int state = (jState + (e.isShiftDown() ? -1 : 1) + 4) % 3 - 1;
      model.setSortDirection(column2, state);
    }
  }
}
