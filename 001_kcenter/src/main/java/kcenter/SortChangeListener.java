package kcenter;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

final class SortChangeListener implements TableModelListener {

  private SortableTableModel model;

  SortChangeListener(SortableTableModel model) {
    this.model = model;
  }

  @Override
  public final void tableChanged(TableModelEvent e) {
    if (!model.isSorted()) {
      // Easy just pass the event on, but don't forget to clear
      model.invalidateRowMap();
      model.fireTableChanged(e);
    } else {
      int col;
      // First row -1 is TableModelEvent.HEADER_ROW, which is sent on structure changes.
      if (e.getFirstRow() == -1) {
        // A structure change event: clear the sorting and pass it on.
        model.clearSortKeys();
        model.fireTableChanged(e);
      } else {
        // A single cell of an unsorted column changed: just remap the event.
        col = e.getColumn();
        // Remapping needs a built inverse map; otherwise the event falls through to a full
        // refresh.
        if (e.getFirstRow() == e.getLastRow()
            && col != -1
            && model.getSortDirection(col) == 0
            && model.inverseRowMap != null) {
          // Converts the underlying row to the sorter's row before forwarding.
          int row = model.getInverseRowMap()[e.getFirstRow()];
          model.fireTableChanged(new TableModelEvent(model, row, row, col,
              e.getType()));
        } else { // Everything else, full update.
          model.fireTableDataChanged();
        }
      }
    }
  }
}
