/*
 * Presents a list of ConfigBackup objects as a read-only table with five columns. The constructor
 * wraps this model in a SortableTableModel and installs the wrapper on the JTable, so the table
 * reads cells through the sorter. Listener registration here is ignored, so setRows has to fire
 * its change on the sorter itself. getRow maps a row as the table shows it back to the list entry.
 */
package kcenter;

import java.util.Date;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JTable;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

/**
 * Table of configuration backups (ConfigBackup rows), shown through a SortableTableModel.
 */
final class DeviceTableModel implements TableModel {

  /**
   * Kept by reference, and setRows swaps in a new list; an element that isn't a ConfigBackup fails
   * in getValueAt with ClassCastException.
   */
  private List rows;
  private final SortableTableModel sorter;

  private String[] columnNames = {
    ResourceBundle.getBundle("kcenter/Bundle").getString("Column_Date"),
    ResourceBundle.getBundle("kcenter/Bundle").getString("Column_Product"),
    ResourceBundle.getBundle("kcenter/Bundle").getString("Column_Device_Name"),
    ResourceBundle.getBundle("kcenter/Bundle").getString("Column_MAC_Address"),
    ResourceBundle.getBundle("kcenter/Bundle").getString("Column_Description")
  };

  DeviceTableModel(List rows, JTable tableView) {
    this.rows = rows;
    sorter = new SortableTableModel(this, tableView.getTableHeader());
    tableView.setModel(sorter);
    // Column 0 returns a Date built from ConfigBackup.time, so it gets the date-time renderer.
    tableView.getColumnModel().getColumn(0).setCellRenderer(DateCellRenderer.createDateTimeRenderer());
  }

  @Override
  public final int getColumnCount() {
    return columnNames.length;
  }

  @Override
  public final int getRowCount() {
    return rows.size();
  }

  @Override
  public final String getColumnName(int col) {
    return columnNames[col];
  }

  @Override
  public final Object getValueAt(int row, int col) {
    // Rows past the end yield an empty string, so getColumnClass works when the list is empty.
    if (row > rows.size() - 1) {
      return "";
    }
    ConfigBackup b = (ConfigBackup) rows.get(row);
    switch (col) {
      case 0:
        return new Date(b.time);
      case 1:
        return b.product;
      case 2:
        return b.deviceName;
      case 3:
        return b.macAddress;
      case 4:
        return b.description;
    }
    return "";
  }

  @Override
  public final Class getColumnClass(int col) {
    // Based on row 0: with no rows every column reports String, and with rows column 0 reports
    // Date.
    return getValueAt(0, col).getClass();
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

  final void setRows(List rows) {
    this.rows = rows;
    sorter.fireTableDataChanged();
  }

  // Backup shown at the given table row
  final ConfigBackup getRow(int index) {
    // The view row is converted to a model row first, so a sorted table still yields the backup
    // the user sees on that row.
    return (ConfigBackup) rows.get(sorter.toModelRow(index));
  }
}
