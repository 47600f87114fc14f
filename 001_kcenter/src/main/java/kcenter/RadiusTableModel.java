/*
 * Presents the RADIUS session log as a read-only Swing table of eight columns, reading rows
 * straight from the shared entry list. The constructor wraps this model in a SortableTableModel
 * and installs that wrapper on the table. This class's own listener methods do nothing, so change
 * notices go out through the wrapper via refresh and rowsInserted. Those methods post the events
 * to the Swing event thread, so the receiving thread may call them.
 */
package kcenter;

import java.util.Date;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * RADIUS table model.
 */

final class RadiusTableModel implements TableModel {

    private List entries;
    /**
     * Row reads synchronize on the logger object, so they are serialized with any code that holds
     * the same monitor while it changes the list.
     */
    private final RadiusLogger lock;
    /**
     * Indexed by terminate cause code. Code 0 shows the dash text, code 5 shows the
     * Session_Timeout text, and codes from 19 up show Unknown.
     */
    private String[] terminateCauses = new String[] {
        ResourceBundle.getBundle("kcenter/Bundle").getString("--------"),
        ResourceBundle.getBundle("kcenter/Bundle").getString("User_Request"),
        ResourceBundle.getBundle("kcenter/Bundle").getString("Lost_Carrier"),
        ResourceBundle.getBundle("kcenter/Bundle").getString("Lost_Service"),
        ResourceBundle.getBundle("kcenter/Bundle").getString("Idle_Timeout"),
        ResourceBundle.getBundle("kcenter/Bundle").getString("Session_Timeout"),
        ResourceBundle.getBundle("kcenter/Bundle").getString("Admin_Reset"),
        ResourceBundle.getBundle("kcenter/Bundle").getString("Admin_Reboot"),
        ResourceBundle.getBundle("kcenter/Bundle").getString("Port_Error"),
        ResourceBundle.getBundle("kcenter/Bundle").getString("NAS_Error"),
        ResourceBundle.getBundle("kcenter/Bundle").getString("NAS_Request"),
        ResourceBundle.getBundle("kcenter/Bundle").getString("NAS_Reboot"),
        ResourceBundle.getBundle("kcenter/Bundle").getString("Port_Unneeded"),
        ResourceBundle.getBundle("kcenter/Bundle").getString("Port_Preempted"),
        ResourceBundle.getBundle("kcenter/Bundle").getString("Port_Suspended"),
        ResourceBundle.getBundle("kcenter/Bundle").getString("Service_Unavailable"),
        ResourceBundle.getBundle("kcenter/Bundle").getString("Callback"),
        ResourceBundle.getBundle("kcenter/Bundle").getString("User_Error"),
        ResourceBundle.getBundle("kcenter/Bundle").getString("Host_Request")
    };
    private String[] columnNames = new String[] {
        ResourceBundle.getBundle("kcenter/Bundle").getString("Column_Starting_date"),
        ResourceBundle.getBundle("kcenter/Bundle").getString("Column_End_Date"),
        ResourceBundle.getBundle("kcenter/Bundle").getString("Column_Device_Name"),
        ResourceBundle.getBundle("kcenter/Bundle").getString("Column_IP_Address"),
        ResourceBundle.getBundle("kcenter/Bundle").getString("Column_User_Name"),
        ResourceBundle.getBundle("kcenter/Bundle").getString("Column_Session_ID"),
        ResourceBundle.getBundle("kcenter/Bundle").getString("Column_Session_Status"),
        ResourceBundle.getBundle("kcenter/Bundle").getString("Column_Terminate_Cause") };
    private final SortableTableModel sortModel;

    public RadiusTableModel(List data, RadiusLogger l, JTable t) {
        super();
        entries = data;
        lock = l;
        // Initialize the header model.
        SortableTableModel tm = new SortableTableModel(this, t.getTableHeader());
        // The date renderers are set after setModel, because installing a new model can rebuild
        // the table's columns and drop renderers set before it.
        t.setModel(tm);
        sortModel = tm;

        TableColumnModel cm = t.getColumnModel();
        cm.getColumn(0).setCellRenderer(DateCellRenderer.createDateTimeRenderer());
        cm.getColumn(1).setCellRenderer(DateCellRenderer.createDateTimeRenderer());
    }

    @Override
    public final int getColumnCount() { return columnNames.length; }
    @Override
    public final int getRowCount() { return entries.size(); }
    @Override
    public final String getColumnName(int columnIndex) { return columnNames[columnIndex]; }
    
    @Override
    final public Object getValueAt(int rowIndex, int columnIndex) {
        synchronized(lock) {
            // If the data is not valid, we do nothing.
            if (rowIndex > entries.size()-1) return null;
            // Check for the column we are asking.
            LogRadius r = (LogRadius)entries.get(rowIndex);
            // Columns 0 and 1 hold a Date, or the dash text when the time is zero, so their values
            // are not always of one class.
            switch(columnIndex) {
                case 0 : if (r.startTime != 0L) return new Date(r.startTime);
                else return ResourceBundle.getBundle("kcenter/Bundle").getString("--------");
                case 1 : if (r.stopTime != 0L) return new Date(r.stopTime);
                else return ResourceBundle.getBundle("kcenter/Bundle").getString("--------");
                case 2 : return r.nasIdentifier;
                case 3 : return r.nasIPAddress;
                case 4 : return r.userName;
                case 5 : return r.sessionID;
                // Only status 1 reads as Started; every other status, including 7, reads as
                // Closed.
                case 6 : if (r.status == 1) return ResourceBundle.getBundle("kcenter/Bundle").getString("Started");
                    else return ResourceBundle.getBundle("kcenter/Bundle").getString("Closed");
                case 7 :
                    if (r.terminateCause < terminateCauses.length) return terminateCauses[r.terminateCause];
                    else return ResourceBundle.getBundle("kcenter/Bundle").getString("Unknown");
            }
            // It should never happen, but just in case ...
            return "";
        }
    }
    @Override
    final public Class getColumnClass(int columnIndex) {
        // The class is taken from row 0 alone. If the first entry has a zero start time, column 0
        // reports String rather than Date.
        Object value = getValueAt(0, columnIndex);
        // An empty table has no first row to take the class from.
        return value != null ? value.getClass() : Object.class;
    }

    /**
     * Edits are refused and setValueAt ignores its arguments, so the table never writes back into
     * the log.
     */
    @Override
    final public boolean isCellEditable(int rowIndex, int columnIndex) { return false; }
    @Override
    final public void setValueAt(Object aValue, int rowIndex, int columnIndex) { }
    /**
     * Listeners are not tracked here; events for this model are fired through the sort wrapper
     * instead.
     */
    @Override
    final public void addTableModelListener(TableModelListener l) { }
    @Override
    final public void removeTableModelListener(TableModelListener l) { }

    public final void refresh() { SwingUtilities.invokeLater(sortModel::fireTableDataChanged); }
    /**
     * Marks only row r as updated; for example, refresh(4) updates the fifth row. The value of r
     * is captured when the method is called, not when the event runs.
     */
    public final void refresh(int r) { SwingUtilities.invokeLater(() -> sortModel.fireTableRowsUpdated(r, r)); }
    /**
     * Announces rows begin through end, inclusive, as newly inserted, again on the event thread.
     */
    public final void rowsInserted(int begin, int end) { SwingUtilities.invokeLater(() -> sortModel.fireTableRowsInserted(begin, end)); }
    
}
