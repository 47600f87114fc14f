/*
 * Read-only table model listing LogSNMP entries as rows: date, device address, device type and
 * timestamp, then one column per item in each entry's objects list. The column set starts with one
 * object column and grows to the longest objects list seen, first in the constructor and later
 * through addObjectColumns, where the sorter fires a structure change. The JTable is bound to a
 * SortableTableModel wrapping this model, and refresh sends row or data events through it on the
 * Swing event thread.
 */
package kcenter;

import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

final class LogTableModel implements TableModel {

  private List logs;
  private final String[] columnNames = {
    ResourceBundle.getBundle("kcenter/Bundle").getString("Column_Date"), ResourceBundle.getBundle("kcenter/Bundle").getString("Column_Device_Address"), ResourceBundle.getBundle("kcenter/Bundle").getString("Column_Device_Type"), ResourceBundle.getBundle("kcenter/Bundle").getString("Column_TimeStamp"), ResourceBundle.getBundle("kcenter/Bundle").getString("Column_Object_1")
  };
  private Vector columns;
  private SortableTableModel sorter = null;
  private JTable table;

  // Provide a reference to the log list
  public LogTableModel(List logs, JTable tableView) {
    this.logs = logs;
    table = tableView;
    columns = new Vector();
    columns.addAll(Arrays.asList(columnNames));
    // Add in extra columns depending on the biggest log entry
    for (Iterator itr = this.logs.iterator(); itr.hasNext();) {
      LogSNMP log = (LogSNMP) itr.next();
      // The sorter is still null at this point, so only headers are added and no event is posted.
      addObjectColumns(log.objects.size());
    }
    sorter = new SortableTableModel(this, tableView.getTableHeader());
    tableView.setModel(sorter);

    TableColumnModel cm = tableView.getColumnModel();
    cm.getColumn(0).setCellRenderer(DateCellRenderer.createDateTimeRenderer());
    cm.getColumn(3).setCellRenderer(DateCellRenderer.createDurationRenderer());
  }

  @Override
  public final int getColumnCount() {
    return columns.size();
  }

  @Override
  public final int getRowCount() {
    return logs.size();
  }

  @Override
  public final String getColumnName(int col) {
    return (String) columns.elementAt(col);
  }

  @Override
  public final Object getValueAt(int row, int col) {
    // Rows past the end, such as row 0 of an empty log, give an empty string.
    if (row > logs.size() - 1) {
      return "";
    }
    LogSNMP entry = (LogSNMP) logs.get(row);
    switch (col) {
      case 0:
        return new Date(entry.time);
      case 1:
        return entry.deviceAddress;
      case 2:
        return entry.deviceType;
      case 3:
        return new Long(entry.timeStamp);
    }
    // Later columns index the objects list; e.g. column 6 reads objects.get(2), and an entry with
    // fewer objects shows an empty string.
    col -= 4;
    if (col < entry.objects.size()) {
      return entry.objects.get(col);
    }
    return "";
  }

  public final void addObjectColumns(int cols) {
    // Counts the object columns already present; e.g. with five columns it is 1, so cols = 3 adds
    // headers numbered 2 and 3, while cols of 1 or less adds nothing.
    int numDefaultColumns = columns.size() - 4;
    if (numDefaultColumns > 0 && cols > numDefaultColumns) {
      // There are more object columns now
      // Add in column headers
      for (int i = numDefaultColumns; i < cols; ++i) {
        columns.add(ResourceBundle.getBundle("kcenter/Bundle").getString("Column_Object_") + String.valueOf(i + 1));
      }
      if (sorter != null) {
        // The event and the renderer reset are posted to the Swing event thread rather than run on
        // the caller's thread.
        SwingUtilities.invokeLater(() -> {
          sorter.fireTableStructureChanged();
          // The rebuilt columns come without the renderers the constructor set.
          TableColumnModel cm = table.getColumnModel();
          cm.getColumn(0).setCellRenderer(DateCellRenderer.createDateTimeRenderer());
          cm.getColumn(3).setCellRenderer(DateCellRenderer.createDurationRenderer());
        });
      }
    }
  }

  @Override
  public final Class getColumnClass(int col) {
    // Row 0 decides each column's type, so an empty log or a short first entry makes that column
    // report String.
    Object obj = getValueAt(0, col);
    if (obj != null) {
      return obj.getClass();
    } else {
      // A null cell (the device type of an unknown enterprise) needs a class the table can render.
      return Object.class;
    }
  }

  @Override
  public final boolean isCellEditable(int row, int column) {
    return false;
  }

  @Override
  public final void setValueAt(Object value, int row, int column) {
  }

  @Override
  public final void addTableModelListener(TableModelListener listener) {
  }

  @Override
  public final void removeTableModelListener(TableModelListener listener) {
  }

  // Signal an inserted row. If row is 0 or less, refresh the whole table
  public final void refresh(int row) {
    // Events go through the sorter, since this model keeps no listeners of its own.
    if (row > 0) {
      SwingUtilities.invokeLater(() -> sorter.fireTableRowsInserted(row, row));
    } else {
      SwingUtilities.invokeLater(sorter::fireTableDataChanged);
    }
  }
}
