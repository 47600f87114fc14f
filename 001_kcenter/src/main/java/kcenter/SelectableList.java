package kcenter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JList;
import javax.swing.ListSelectionModel;

/**
 * A single-selection list of SelectableItem items, laid out in rows.
 */
public final class SelectableList extends JList {

    ItemListModel model = null;
    private List items;

    public SelectableList() {
        super();
        setCellRenderer(new ItemCellRenderer());
        setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        setLayoutOrientation(JList.HORIZONTAL_WRAP);
        // With HORIZONTAL_WRAP, -1 fits as many cells per row as the width allows.
        setVisibleRowCount(-1);
        this.addMouseListener(new ListMouseHandler(this));
// define the model and data
        items = new ArrayList();
        items.clear();
        model = new ItemListModel(items);
        this.setModel(model);

    }

    final void addItem(String text, boolean selected) {
        SelectableItem item = new SelectableItem(text);
        items.add(item);
        item.setSelected(selected);
    }

    /**
     * Builds a new list, which is empty when nothing is selected; every item must be a
     * SelectableItem.
     */
    final List getSelectedItems() {
        List selected = new ArrayList(1);
        selected.clear();
        for (Iterator i = items.iterator(); i.hasNext();) {
            SelectableItem item = (SelectableItem) i.next();
            if (item.isSelected()) {
                selected.add(item);
            }
        }
        return selected;
    }

    final void removeAllItems() {
        items.clear();
    }
}
