package kcenter;

import java.util.List;

// Class to compare a couple of rows for the sort facility
final class SortRow implements Comparable {

  int modelIndex;
  private SortableTableModel model;

  /**
   * Wraps one model row index so rows can be ordered as Comparable objects.
   */
  public SortRow(SortableTableModel model, int modelIndex) {
    this.model = model;
    this.modelIndex = modelIndex;
  }

  // Compares the rows column by column in the order of the sort keys.
  @Override
  public final int compareTo(Object o) {
    int row1 = modelIndex;

    int row2 = ((SortRow) o).modelIndex;

    for (SortKey key : (List<SortKey>) model.sortKeys) {
      int col = key.column;

      Object v1 = model.model.getValueAt(row1, col);
      Object v2 = model.model.getValueAt(row2, col);

      int cmp;
      // Null sorts before any value, and two nulls tie so the next key decides.
      if (v1 != null || v2 != null) {
        if (v1 == null) {
          cmp = -1;
        } else if (v2 == null) {
          cmp = 1;
        } else {
          cmp = model.getComparator(col).compare(v1, v2);
        }
      } else {
        cmp = 0;
      }
      if (cmp != 0) {
        // Only -1 reverses the order; any other direction sorts ascending.
        return key.direction == -1 ? -cmp : cmp;
      }
    }
    return 0;
  }
}
