/*
 * Wraps another TableModel and presents its rows sorted by a list of per-column sort keys. A
 * HeaderClickListener and a SortIconRenderer are attached to the table header, and a
 * SortChangeListener to the wrapped model. The sorted order is cached as an array of SortRow built
 * lazily from the model; every fire method drops that cache so the next read rebuilds it.
 * toModelIndex turns view rows into model rows and getInverseRowMap goes the other way.
 */
package kcenter;

import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

public final class SortableTableModel extends AbstractTableModel {

    protected TableModel            model;

    /**
     * Sentinel for a column without a key; callers compare it by identity, and its direction 0
     * means unsorted.
     */
    private static final SortKey    NO_SORT      = new SortKey(-1, 0);
    private static final Comparator naturalComparator = new NaturalOrderComparator();
    private static final Comparator stringComparator = new StringOrderComparator();
    private SortRow[]               rowMap;

    int[]                           inverseRowMap;

    private JTableHeader            tableHeader;
    private MouseListener           mouseListener ;
    private TableModelListener      modelListener;
    /**
     * Consulted first by getComparator, keyed by column class.
     */
    private Map                     comparators  = new HashMap();

    /**
     * Holds at most one SortKey per column; a key's position in the list is passed to its arrow
     * icon.
     */
    List                            sortKeys     = new ArrayList();

    public SortableTableModel() {
        mouseListener = new HeaderClickListener(this);
        modelListener = new SortChangeListener(this);
    }
    public SortableTableModel(TableModel model, JTableHeader tableHeader) {
        this();
        setTableHeader(tableHeader);
        setModel(model);
    }

    private void setTableHeader(JTableHeader th) {
        if (tableHeader != null) {
            // Unhooks the old header and restores the renderer the sort renderer wrapped.
            tableHeader.removeMouseListener(mouseListener);
            TableCellRenderer defaultRenderer = tableHeader.getDefaultRenderer();
            if (defaultRenderer instanceof SortIconRenderer) {
                tableHeader.setDefaultRenderer(((SortIconRenderer) defaultRenderer).delegate);
            }
        }
        tableHeader = th;
        if (tableHeader != null) {
            tableHeader.addMouseListener(mouseListener);
            tableHeader.setDefaultRenderer(new SortIconRenderer(this, tableHeader.getDefaultRenderer()));
        }
    }
    private void setModel(TableModel m) {
        if (model != null) {
            model.removeTableModelListener(modelListener);
        }
        model = m;
        if (model != null) {
            model.addTableModelListener(modelListener);
        }
        // Fired even for the same model, which also drops the cached order.
        fireTableStructureChanged();
    }

    final void invalidateRowMap() {
        rowMap = null;
        inverseRowMap = null;
    }

    public final boolean isSorted() {
        return !sortKeys.isEmpty();
    }

    private SortKey findSortKey(int column) {
        for (int i = 0; i < sortKeys.size(); ++i) {
            SortKey sk = (SortKey) sortKeys.get(i);
            if (sk.column == column) {
                return sk;
            }
        }
        return NO_SORT;
    }

    public final int getSortDirection(int column) {
        return findSortKey(column).direction;
    }

    final void refreshSortedView() {
        fireTableDataChanged();
        if (tableHeader != null) {
            tableHeader.repaint();
        }
    }
    @Override
    public final void fireTableDataChanged() {
        invalidateRowMap();
        super.fireTableDataChanged();
    }

    @Override
    public final void fireTableRowsUpdated(int firstRow, int lastRow) {
        invalidateRowMap();
        super.fireTableRowsUpdated(firstRow, lastRow);
    }

    @Override
    public final void fireTableRowsInserted(int firstRow, int lastRow) {
        invalidateRowMap();
        super.fireTableRowsInserted(firstRow, lastRow);
    }

    @Override
    public final void fireTableStructureChanged() {
        invalidateRowMap();
        super.fireTableStructureChanged();
    }

    public final void setSortDirection(int column, int newDirection) {
        SortKey sk = findSortKey(column);
        // A changed key moves to the end of the list; direction 0 just removes it. E.g. keys on
        // columns [2, 5], then column 2 set to -1, gives [5, 2].
        if (sk != NO_SORT) {
            sortKeys.remove(sk);
        }
        if (newDirection != 0) {
            sortKeys.add(new SortKey(column, newDirection));
        }
        refreshSortedView();
    }
    protected final Icon getSortIcon(int column, int size) {
        SortKey sk = findSortKey(column);
        if (sk == NO_SORT) {
            return null;
        }

        return new SortArrowIcon(sk.direction == -1, size, sortKeys.indexOf(sk));
    }

    protected final Comparator getComparator(int column) {
        // Lookup order is the comparators map, then natural order for Comparable types such as
        // Date, String or Integer, then toString text.
        Class columnType = model.getColumnClass(column);
        Comparator comparator = (Comparator) comparators.get(columnType);
        if (comparator != null) {
            return comparator;
        }
        if (Comparable.class.isAssignableFrom(columnType)) {
            return naturalComparator;
        }
        return stringComparator;
    }

    final SortRow[] getRowMap() {
        if (rowMap == null) {
            int nRows = model.getRowCount();
            // One SortRow per model row, in model order. The array is sorted only when sort
            // keys exist.
            rowMap = new SortRow[nRows];
            for (int i = 0; i < nRows; i++) {
                rowMap[i] = new SortRow(this, i);
            }
            // Arrays.sort on objects is stable, so rows that tie on every key keep their model
            // order; the comparison itself is in SortRow.
            if (isSorted())
                Arrays.sort(rowMap);

        }
        return rowMap;
    }

    /**
     * Rows at or past the model's row count map to model row 0. A negative row throws. So do rows
     * past a map built before a network thread added rows whose change event has not run yet.
     */
    final int toModelIndex(int row) {
        // The map can be shorter than the model once rows arrive before the change event: with a
        // 10-row map and 11 model rows, row 10 passes the first test, fails the second, and maps
        // to 0.
        if (row < model.getRowCount() && row < getRowMap().length)
            return getRowMap()[row].modelIndex;

        return 0;
    }
    @Override
    public final int getRowCount() {
        // A null model reports 0 rows and columns; the other accessors call the model directly.
        return (model == null) ? 0 : model.getRowCount();
    }
    @Override
    public final int getColumnCount() {
        return (model == null) ? 0 : model.getColumnCount();
    }
    @Override
    public final String getColumnName(int column) {
        return model.getColumnName(column);
    }
    @Override
    public final Class getColumnClass(int column) {
        return model.getColumnClass(column);
    }
    @Override
    public final boolean isCellEditable(int row, int column) {
        return model.isCellEditable(toModelIndex(row), column);
    }

    @Override
    public final Object getValueAt(int row, int column) {
        return model.getValueAt(toModelIndex(row), column);
    }

    @Override
    public final void setValueAt(Object value, int row, int column) {
        model.setValueAt(value, toModelIndex(row), column);
    }

    final int toModelRow(int n) {
        return toModelIndex(n);
    }

    final void clearSortKeys() {
        // With no keys the rebuilt map keeps model order.
        sortKeys.clear();
        refreshSortedView();
    }

    // maps each model row to its row in the sorted view
    final int[] getInverseRowMap() {
        if (inverseRowMap == null) {
            int n = getRowMap().length;
            inverseRowMap = new int[n];
            // Each model row receives the view row showing it; e.g. a map showing model rows [2,
            // 0, 1] gives the inverse [1, 2, 0].
            for (int i = 0; i < n; i++) {
                inverseRowMap[toModelIndex(i)] = i;
            }
        }
        return inverseRowMap;
    }

}
