/*
 * Read-only table model showing LogPrima entries as date, action and message columns. The
 * constructor puts a SortableTableModel in front of it on the given JTable and sets a date-time
 * renderer on column 0. Its own listener methods are empty, so every change notice goes through
 * the wrapper, posted to the Swing event thread by refresh.
 */
package kcenter;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

final class PrimaLogTableModel implements TableModel {

    private List entries;
    private final String[] columnNames = {ResourceBundle.getBundle("kcenter/Bundle").getString("Column_Date"), ResourceBundle.getBundle("kcenter/Bundle").getString("Column_Action"), ResourceBundle.getBundle("kcenter/Bundle").getString("Column_Message")};
    private Vector columnHeaders;
    private final SortableTableModel sortModel;

    public PrimaLogTableModel(List entries, JTable table) {
        this.entries = entries;
        columnHeaders = new Vector();
        columnHeaders.addAll(Arrays.asList(columnNames));
        SortableTableModel smodel = new SortableTableModel(this, table.getTableHeader());
        table.setModel(smodel);
        sortModel = smodel;
        TableColumnModel cm = table.getColumnModel();
        // Set after setModel, which replaces the table's columns with ones built from the new
        // model.
        cm.getColumn(0).setCellRenderer(DateCellRenderer.createDateTimeRenderer());
    }

    @Override
    public int getColumnCount() {
        return columnHeaders.size();
    }

    @Override
    public int getRowCount() {
        return entries.size();
    }

    public String getColumnName(int columnIndex) {
        if (columnIndex < columnHeaders.size()) {
            return (String) columnHeaders.elementAt(columnIndex);
        }
        return null;
    }

    @Override
    public Class getColumnClass(int columnIndex) {
        // Taken from row 0's value: Date for column 0 once entries exist, String for all columns
        // while the list is empty.
        return getValueAt(0, columnIndex).getClass();
    }

    @Override
    public boolean isCellEditable(int row, int col) {
        return false;
    }

    @Override
    public Object getValueAt(int row, int col) {
        if (row < entries.size()) {
            LogPrima e = (LogPrima) entries.get(row);
            switch (col) {
            case 0:
                return new Date(e.time);
            case 1:
                return e.action;
            case 2:
                return e.msg;
            }
        }
        // Rows past the end and unknown columns give an empty string.
        return "";
    }

    @Override
    public void setValueAt(Object value, int row, int col) {
    }

    public void addTableModelListener(TableModelListener l) {
    }

    public void removeTableModelListener(TableModelListener l) {
    }
    public void refresh(int row) {
        // Row 0 counts as a full refresh; e.g. refresh(3) inserts row 3 only, refresh(-1) reloads
        // every row.
        if (row > 0) {
            SwingUtilities.invokeLater(() -> sortModel.fireTableRowsInserted(row, row));
        } else {
            SwingUtilities.invokeLater(sortModel::fireTableDataChanged);
        }
    }
}
