/*
 * Header renderer that lets another renderer draw the cell and, when the result is a JLabel,
 * left-aligns it and sets the icon SortableTableModel supplies for that column, sized from the
 * label's font.
 */
package kcenter;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

// Wraps a header renderer and superimposes the sort icon onto the JLabel of
// the column.
final class SortIconRenderer implements TableCellRenderer {

  TableCellRenderer delegate;
  private SortableTableModel model;

  public SortIconRenderer(SortableTableModel model, TableCellRenderer delegate) {
    this.model = model;
    this.delegate = delegate;
  }

  @Override
  public final Component getTableCellRendererComponent(JTable table,
      Object value, boolean isSelected, boolean hasFocus,
      int row, int column) {
    Component component;
    if ((component = delegate.getTableCellRendererComponent(table, value,
        isSelected, hasFocus, row, column)) instanceof JLabel) {
      JLabel label;
      (label = (JLabel) component).setHorizontalAlignment(JLabel.LEFT);
      // Sort state is kept per model column, so the view index is converted first; after columns
      // are dragged, view column 0 may be model column 2.
      column = table.convertColumnIndexToModel(column);
      label.setIcon(model.getSortIcon(column, label.getFont().getSize()));
    }

    return component;
  }
}
