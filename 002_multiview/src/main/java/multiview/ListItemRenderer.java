/*
 * Paints every list cell with one reused opaque label. Its text is the value's toString, and its
 * colours come from the list given to the constructor, using that list's selection colours for
 * selected rows.
 */
package multiview;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * Cell renderer for a JList.
 */
public final class ListItemRenderer extends JLabel implements ListCellRenderer {
  private JList list;

  public ListItemRenderer(JList jlist, Container c) {
    setOpaque(true);
    list = jlist;
    c.getBackground();
  }

  @Override
  public final Component getListCellRendererComponent(JList list, Object value,
                                                      int index, boolean isSelected,
                                                      boolean cellHasFocus) {
    // value must be non-null, since toString is called on it.
    setText(value.toString());

    {
      Color fg = null;
      Color bg = null;
      if (isSelected) {
        fg = this.list.getSelectionForeground();
        bg = this.list.getSelectionBackground();
      } else {
        fg = this.list.getForeground();
        bg = this.list.getBackground();
      }
      setForeground(fg);
      setBackground(bg);
    }

    return this;
  }
}
