/*
 * Shows a list of DeviceEntry objects as a read-only table of two columns, host and port, with
 * headers from the kcenter/Bundle resource. The constructor wraps this model in a
 * SortableTableModel and installs that wrapper on the JTable, so the table talks to the sorter and
 * the sorter reads this model. Because view rows are sorted, getEntryAt maps them back through the
 * sorter before indexing the list. setDevices swaps the list and has the sorter announce the
 * change.
 */
package kcenter;

import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JTable;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

final class StaticDeviceTableModel implements TableModel {

    private String columnNames[] = new String[2];
    List devices;
    private final SortableTableModel sorter;

    StaticDeviceTableModel(List devices, JTable table) {
        ResourceBundle l = ResourceBundle.getBundle("kcenter/Bundle");
        this.columnNames[0] = l.getString("Column_Host_Address");
        this.columnNames[1] = l.getString("Column_Port");
        this.devices = devices;
        SortableTableModel model = new SortableTableModel(this, table.getTableHeader());
        table.setModel(model);
        this.sorter = model;
    }

    @Override
    public final int getColumnCount() {
        return this.columnNames.length;
    }

    @Override
    public final int getRowCount() {
        if (devices == null) {
            return 0;
        }
        return devices.size();
    }

    @Override
    public final String getColumnName(int columnIndex) {
        return this.columnNames[columnIndex];
    }

    public final int getSize() {
        if (devices == null) {
            return 0;
        }
        return devices.size();
    }

    @Override
    public final Object getValueAt(int rowIndex, int columnIndex) {
        // Rows past the end, or any row while the list is null, give "" instead of throwing.
        if (devices == null || rowIndex > devices.size() - 1) {
            return "";
        }
        DeviceEntry entry = (DeviceEntry) devices.get(rowIndex);
        switch (columnIndex) {
            case 0:
                return entry.host;
            case 1:
                return entry.port;
            default:
                return "";
        }
    }

    @Override
    public final Class getColumnClass(int columnIndex) {
        // Row 0 decides the class, so with no devices every column reports String, from the "".
        return getValueAt(0, columnIndex).getClass();
    }

    @Override
    public final boolean isCellEditable(int rowIndex, int columnIndex) {
        return false;
    }

    @Override
    public final void setValueAt(Object aValue, int rowIndex, int columnIndex) {
    }

    @Override
    public final void addTableModelListener(TableModelListener l) {
    }

    @Override
    public final void removeTableModelListener(TableModelListener l) {
    }

    public final void setDevices(List devices) {
        this.devices = devices;
        sorter.fireTableDataChanged();
    }

    final DeviceEntry getEntryAt(int row) {
        // The row arrives in sorted view order. If sorting puts list item 2 on top, view row 0
        // becomes model row 2.
        row = sorter.toModelRow(row);
        return (DeviceEntry) devices.get(row);
    }
}
