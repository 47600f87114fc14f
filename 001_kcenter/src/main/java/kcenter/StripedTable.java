/*
 * Table whose cells are colored by row: selection colors for selected rows, a brighter selection
 * background under the mouse, and a slightly lighter parent background on even rows. A
 * RowHoverListener added at construction keeps hoverRow current.
 */
package kcenter;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class StripedTable extends JTable {

    int hoverRow = -1;

    public StripedTable() {
        super();
        RowHoverListener listener = new RowHoverListener(this);
        addMouseMotionListener(listener);
        addMouseListener(listener);
    }

    @Override
    public Component prepareRenderer(TableCellRenderer renderer, int row, int col) {
        Component c = super.prepareRenderer(renderer, row, col);
        Color bkg = getBackground();
        Color fg = getForeground();
        // Selection wins over hover, and hover over striping; odd rows keep the table's own
        // colors.
        if (isRowSelected(row)) {
            bkg = getSelectionBackground();
            fg = getSelectionForeground();
        } else if (row == hoverRow) {
            bkg = getSelectionBackground().brighter();
            fg = getSelectionForeground();
        } else if (row % 2 == 0) {
            // even rows: parent background lightened by 3%
            Color c0 = getParent().getBackground();
            double red = c0.getRed();
            double green = c0.getGreen();
            double blue = c0.getBlue();
            // Each channel grows by 3% and is capped at 255: 238 becomes 245.14, cast down to 245,
            // while 250 gives 257.5 and is capped.
            red *= 1.03;
            if (red > 0xFF)
                red = 0xFF;
            green *= 1.03;
            if (green > 0xFF)
                green = 0xFF;
            blue *= 1.03;
            if (blue > 0xFF)
                blue = 0xFF;
            bkg = new Color((int) red, (int) green, (int) blue);
        }
        c.setForeground(fg);
        c.setBackground(bkg);
        return c;
    }

}
