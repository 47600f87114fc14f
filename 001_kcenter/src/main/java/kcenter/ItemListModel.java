package kcenter;

import java.util.List;

import javax.swing.AbstractListModel;

/**
 * Live view of a SelectableList's items; call refresh after the items change.
 */
final class ItemListModel extends AbstractListModel {

    private List items;

    ItemListModel(List items) {
        this.items = items;
    }

    @Override
    public final int getSize() {
        return items.size();
    }

    @Override
    public final Object getElementAt(int index) {
        return items.get(index);
    }

    final void refresh() {
        fireContentsChanged(this, 0, Integer.MAX_VALUE);
    }
}
