/*
 * Draws every list cell with this one check box: it takes the item's text and checked state and
 * the list's selection or normal colours, then returns itself.
 */
package kcenter;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * Shows a SelectableItem as a check box.
 */
final class ItemCellRenderer extends JCheckBox implements ListCellRenderer {

    @Override
    public final Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        // A value that is not a SelectableItem throws ClassCastException.
        SelectableItem item = (SelectableItem) value;
        setText(item.text);
        setSelected(item.isSelected());
        setBackground(isSelected ? list.getSelectionBackground() : list.getBackground());
        setForeground(isSelected ? list.getSelectionForeground() : list.getForeground());
        return this;
    }
}
