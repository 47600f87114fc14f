/*
 * Paints a small bevelled triangle used as a sort marker, pointing one way when ascending and the
 * other way when not. Edges take darker and brighter shades of the component's background, or of
 * gray when there is no component.
 */
package kcenter;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

final class SortArrowIcon implements Icon {

  private boolean ascending;
  private int size;
  private int level;

  public SortArrowIcon(boolean ascending, int size, int level) {
    this.ascending = ascending;
    this.size = size;
    this.level = level;
  }

  @Override
  public final void paintIcon(Component comp, Graphics g, int x, int y) {
    Color bg = comp == null ? Color.GRAY : comp.getBackground();

    // Each level shrinks the triangle by 0.8; e.g. size 12 gives dx 6 at level 0, 4 at level 1
    // (4.8 truncated) and 3 at level 2 (3.84).
    int dx = (int) (size / 2 * Math.pow(0.8, level));
    int dy = ascending ? dx : -dx;
    // Ascending lifts the origin by dx so both directions cover the same rows; e.g. size 12 at
    // level 0 spans y+4 to y+10 either way.
    y = y + 5 * size / 6 + (ascending ? -dy : 0);
    int shift = ascending ? 1 : -1;
    g.translate(x, y);

    // In a compound sort, make each successive triangle 20% smaller than the
    // previous one.

    // left
    g.setColor(bg.darker());
    g.drawLine(dx / 2, dy, 0, 0);
    g.drawLine(dx / 2, dy + shift, 0, shift);

    // right
    g.setColor(bg.brighter());
    g.drawLine(dx / 2, dy, dx, 0);
    g.drawLine(dx / 2, dy + shift, dx, shift);

    // bottom
    if (ascending) {
      g.setColor(bg.darker().darker());
    } else {
      g.setColor(bg.brighter().brighter());
    }
    g.drawLine(dx, 0, 0, 0);

    g.setColor(bg);
    // Undoing the translation restores the origin the caller passed in.
    g.translate(-x, -y);
  }

  @Override
  public final int getIconWidth() {
    return size;
  }

  @Override
  public final int getIconHeight() {
    return size;
  }
}
