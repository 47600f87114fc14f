/*
 * Read-only table model that shows each DeviceInfo in a list as one row of host address and port.
 * The constructor wraps it in a SortableTableModel and installs that sorter on the JTable, so the
 * table reads through the sorter. Listener registration here does nothing, so changes reach the
 * table only through the sorter's fire methods, as in setHosts. Table rows are view rows, so
 * getHostAt maps them back through the sorter before indexing the list.
 */
package kcenter;

import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JTable;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

final class HostTableModel implements TableModel {

  List hosts;
  private final SortableTableModel sorter;

  private String[] columnNames = {
    ResourceBundle.getBundle("kcenter/Bundle").getString("Column_Host_Address"),
    ResourceBundle.getBundle("kcenter/Bundle").getString("Column_Port")
  };

  HostTableModel(List hosts, JTable tableView) {
    this.hosts = hosts;
    // Wrap this model in a sorting model and attach it to the table
    sorter = new SortableTableModel(this, tableView.getTableHeader());
    tableView.setModel(sorter);
  }

  @Override
  public final int getColumnCount() {
    return columnNames.length;
  }

  @Override
  public final int getRowCount() {
    return hosts == null ? 0 : hosts.size();
  }

  @Override
  public final String getColumnName(int col) {
    return columnNames[col];
  }

  public final int getSize() {
    return hosts == null ? 0 : hosts.size();
  }

  @Override
  public final Object getValueAt(int row, int col) {
    if (hosts == null || row > hosts.size() - 1) {
      return new String("");
    }
    DeviceInfo e = (DeviceInfo) hosts.get(row);
    switch (col) {
      default:
        return new String("");
      case 0:
        return e.host;
      case 1:
        return e.port;
    }
  }

  @Override
  public final Class getColumnClass(int col) {
    // With no hosts, row 0 falls into the out-of-range branch and returns an empty string, so
    // every column then reports String.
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

  // Replace the list of hosts and refresh the table
  public final void setHosts(List hosts) {
    this.hosts = hosts;
    sorter.fireTableDataChanged();
  }

  // Host shown at the given table row
  final DeviceInfo getHostAt(int index) {
    return (DeviceInfo) hosts.get(sorter.toModelRow(index));
  }
}
