/*
 * Supplies a read-only, three-column table with one DeviceItem per row: the device's two
 * descriptions and the computer name. The constructor wraps this model in a SortableTableModel
 * bound to the table header and installs that wrapper on the table. Row indices coming from the
 * table are therefore view indices, which sorter.toModelRow turns into list indices. addDevices
 * appends to rows and then calls refresh, which fires the change through the sorter because this
 * model keeps no listeners of its own.
 */
package kcenter;

import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JTable;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

public final class ComputerTableModel implements TableModel {

    List rows;
    private final String columnNames[] = new String[3];

    private SortableTableModel sorter;

    public ComputerTableModel(JTable table) {

        ResourceBundle l = ResourceBundle.getBundle("kcenter/Bundle");
        this.columnNames[0] = l.getString("Column_Device_Name");
        this.columnNames[1] = l.getString("Column_Device_Viewer_Name");
        this.columnNames[2] = l.getString("Column_Computer_Name");

        this.rows = new ArrayList(1);
        rows.clear();
        SortableTableModel model = new SortableTableModel(this, table.getTableHeader());
        table.setModel(model);
        this.sorter = model;
    }

    /**
     * The bounds check runs on the view index before conversion; an index at or past the row count
     * gives -1 without touching the sorter.
     */
    public final int getDeviceIdAt(int rowIndex) {
        if (rowIndex < rows.size()) {
            rowIndex = sorter.toModelRow(rowIndex);
            DeviceItem entry = (DeviceItem) rows.get(rowIndex);
            return entry.id;
        }
        return -1;
    }

    public final DeviceMessage getDeviceInfoAt(int rowIndex) {
        if (rowIndex < rows.size()) {
            rowIndex = sorter.toModelRow(rowIndex);
            DeviceItem entry = (DeviceItem) rows.get(rowIndex);
            return entry.info;
        }
        return null;
    }

    final void addDevices(List devices) {
        rows.addAll(devices);
        refresh();
    }

    @Override
    public final int getRowCount() {
        return rows.size();
    }

    @Override
    public final int getColumnCount() {
        return 3;
    }

    @Override
    public final String getColumnName(int columnIndex) {
        return this.columnNames[columnIndex];
    }

    /**
     * Takes the class from row 0; with no rows, getValueAt returns "", so every column then
     * reports String.
     */
    @Override
    public final Class getColumnClass(int columnIndex) {
        return getValueAt(0, columnIndex).getClass();
    }

    @Override
    public final boolean isCellEditable(int rowIndex, int columnIndex) {
        return false;
    }

    /**
     * Expects a list index; an index past the end, e.g. 0 on an empty list, yields "".
     */
    @Override
    public final Object getValueAt(int rowIndex, int columnIndex) {
        if (rowIndex > rows.size() - 1) {
            return "";
        } else {
            DeviceItem entry = (DeviceItem) rows.get(rowIndex);
            switch (columnIndex) {
                case 0:
                    return entry.info.getDescription();
                case 1:
                    return entry.info.getLongDescription();
                case 2:
                    return entry.computerName;
                default:
                    return "";
            }
        }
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

    /**
     * Tells the table about any change to rows, since addTableModelListener keeps nothing; call it
     * after editing rows directly.
     */
    public final void refresh() {
        if (sorter != null) {
            sorter.fireTableDataChanged();
        }
    }
}
