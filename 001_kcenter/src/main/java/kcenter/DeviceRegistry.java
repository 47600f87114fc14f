package kcenter;

import java.awt.Component;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JTable;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

/**
 * <p>
 * Storage of all found devices.
 * </p><p>
 * Implements <code>TableModel</code> and populates <code>Table</code>'s model with information about <code>DeviceMessage</code> objects.
 * </p>
 */
public final class DeviceRegistry implements TableModel {
    /**
     * Holds DeviceMessage objects in model order, while the table may show them sorted
     * differently.
     */
    private List devices;
    /**
     * Twelve names, one per column; their order must match the cases in getValueAt and the count
     * in getColumnCount.
     */
    private final String[] columnNames = {
        ResourceBundle.getBundle("kcenter/Bundle").getString("Column_Product"),
        ResourceBundle.getBundle("kcenter/Bundle").getString("Column_Location"),
        ResourceBundle.getBundle("kcenter/Bundle").getString("Column_Name"),
        ResourceBundle.getBundle("kcenter/Bundle").getString("Column_Eth_Info"),
        ResourceBundle.getBundle("kcenter/Bundle").getString("Column_MAC_Address"),
        ResourceBundle.getBundle("kcenter/Bundle").getString("Column_Eth_IP_Address"),
        ResourceBundle.getBundle("kcenter/Bundle").getString("Column_Wifi_Info"),
        ResourceBundle.getBundle("kcenter/Bundle").getString("Column_Wifi_MAC_Address"),
        ResourceBundle.getBundle("kcenter/Bundle").getString("Column_Wifi_IP_Address"),
        ResourceBundle.getBundle("kcenter/Bundle").getString("Column_Gateway"),
        ResourceBundle.getBundle("kcenter/Bundle").getString("Column_Port"),
        ResourceBundle.getBundle("kcenter/Bundle").getString("Column_FW_Built_on")
    };
    private final SortableTableModel sorter;

    /**
     * <p>Creates a <code>DeviceRegistry</code> object using an existing list and a table. Table's model is replaced with a new sortable model which wraps original.</p>
     *
     * @param deviceList <code>list</code> with <code>DeviceMessage</code> objects.
     * @param table      a <code>Table</code> to display device information.
     */
    public DeviceRegistry(List deviceList, JTable table) {
        this.devices = deviceList;
        // The table gets the sorter rather than this model, so the view and its listeners always
        // go through the sorter.
        SortableTableModel m = new SortableTableModel(this, table.getTableHeader());
        table.setModel(m);
        this.sorter = m;
    }

    /**
     * Gets the number of columns in this model.
     *
     * @see TableModel
     */
    @Override
    public final int getColumnCount() {
        // Must equal columnNames.length; a larger value makes getColumnName index past the array.
        return 12;
    }

    /**
     * Gets the number of rows in this model.
     *
     * @see TableModel
     */
    @Override
    public final int getRowCount() {
        return devices.size();
    }

    /**
     * Gets a column's name.
     *
     * @see TableModel
     */
    @Override
    public final String getColumnName(int columnIndex) {
        // columnIndex must be 0 to 11; any other value throws ArrayIndexOutOfBoundsException.
        return columnNames[columnIndex];
    }

    // Bit 1: port present, bit 4: cable diagnostics, bit 8: DHCP (otherwise static)
    private static String formatPortFlags(int flags) {
        // At most five characters are ever written, so eight is enough.
        char[] b = new char[8];
        int j = 0;

        // Example: flags 13 (1+4+8) give "E-C-D" and flags 1 give "E-S"; without bit 1 the other
        // bits are ignored.
        if ((flags & 1) != 0) {
            b[j++] = 'E';

            if ((flags & 4) != 0) {
                b[j++] = '-';
                b[j++] = 'C';
            }

            b[j++] = '-';

            if ((flags & 8) != 0)
                b[j++] = 'D';
            else
                b[j++] = 'S';

            return new String(b, 0, j);
        } else {
            return " ";
        }
    }

    /**
     * Gets object from current row and column.
     *
     * @see TableModel
     */
    @Override
    public final Object getValueAt(int rowIndex, int columnIndex) {
        // Rows beyond the list are shown empty.
        if (rowIndex > devices.size() - 1)
            return "";

        DeviceMessage m = (DeviceMessage) devices.get(rowIndex);

        switch (columnIndex) {
            case 0:  // Product
                return m.getProductName();
            case 1:  // Location
                return m.getLocation();
            case 2:  // Name
                return m.getDescription();
            case 3:  // Eth Info
                return formatPortFlags(m.getStatus());
            case 4: {  // MAC Address
                return m.getMacAddress();
            }
            case 5: { // Eth IP Address
                String s = m.getIpAddress();
                // A device with an Ethernet conflict has its Ethernet address framed as
                // "*** addr ***"; column 8 frames its address the same way on a Wi-Fi conflict.
                if (m.hasEthernetConflict()) {
                    return "*** " + s + " ***";
                }
                return s;
            }
            case 6:  // WiFi Info
                return formatPortFlags(m.getMode());
            case 7: // WiFi MAC Address
                return m.getWifiMacAddress();
            case 8: {// WiFi IP Address
                String s = m.getWifiIpAddress();
                if (m.hasWifiConflict()) {
                    return "*** " + s + " ***";
                }
                return s;
            }
            case 9:  // Gateway
                return m.getGateway();
            case 10: // Port
                // The int is turned into a String, so this column holds text like the others.
                return m.getBasePort() + "";
            case 11: // Firmware built on
                return m.getFirmwareBuild();
            default:
                return "";
        }
    }

    /**
     * Returns most specific superclass for all the cell values in the <code>column</code>.
     *
     * @see TableModel
     */
    @Override
    public final Class getColumnClass(int columnIndex) {
        // The class is taken from row 0; with no devices that row is out of range, getValueAt
        // returns "" and String is reported.
        return getValueAt(0, columnIndex).getClass();
    }

    /**
     * User cannot edit table cells.
     *
     * @see TableModel
     */
    @Override
    public final boolean isCellEditable(int rowIndex, int columnIndex) {
        return false;
    }

    /**
     * User cannot change table cells' values.
     *
     * @see TableModel
     */
    @Override
    public final void setValueAt(Object aValue, int rowIndex, int columnIndex) {
    }

    /**
     * Ignored listener addition.
     *
     * @see TableModel
     */
    @Override
    public final void addTableModelListener(TableModelListener l) {
    }

    /**
     * Ignored listener removing.
     *
     * @see TableModel
     */
    @Override
    public final void removeTableModelListener(TableModelListener l) {
    }

    final DeviceMessage getDeviceAt(int row) {
        // row is a view index; the sorter maps it back into this list, so a sorted table still
        // yields the device shown on that row.
        return (DeviceMessage) devices.get(sorter.toModelRow(row));
    }

    /**
     * Force data model to update registry values in table view.
     */
    public final void refresh() {
        // This model keeps no listeners, so changes reach the table only through the sorter's
        // event.
        sorter.fireTableDataChanged();
    }
    
    /**
     * Changes sizes of a specified table column to fit data in that column.
     *
     * @param table Targeted table.
     * @param vColIndex Index of a column which size must be changed.
     * @param margin not used.
     */
    public static void packColumn(JTable table, int vColIndex, int margin) {
        // The table's column model must be a DefaultTableColumnModel; any other kind throws
        // ClassCastException here.
        DefaultTableColumnModel colModel = (DefaultTableColumnModel)table.getColumnModel();
        // vColIndex is a view column index, and the cells below are read in view coordinates too.
        TableColumn col = colModel.getColumn(vColIndex);
        int width;
        
        // Get width of column header
        TableCellRenderer renderer = col.getHeaderRenderer();
        if (renderer == null) {
            renderer = table.getTableHeader().getDefaultRenderer();
        }
        Component comp = renderer.getTableCellRendererComponent(
            table, col.getHeaderValue(), false, false, 0, 0);
        // The header width is the starting minimum, so the column is never narrower than its
        // title.
        width = comp.getPreferredSize().width;
        
        // Get maximum width of column data
        for (int r=0; r < table.getRowCount(); r++) {
            renderer = table.getCellRenderer(r, vColIndex);
            comp = renderer.getTableCellRendererComponent(
                table, table.getValueAt(r, vColIndex),
                false, false, r, vColIndex);
            width = Math.max(width, comp.getPreferredSize().width);
        }
        
        // Set the width
        col.setPreferredWidth(width + 2 * margin);
    }
        
}
