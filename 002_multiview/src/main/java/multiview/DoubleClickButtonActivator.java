package multiview;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;

/** Simulates a button click when the list item is selected with a double click. */
final class DoubleClickButtonActivator extends MouseAdapter {
  private JButton button;

  /**
   * Clicks the given button when the list is double-clicked.
   */
  DoubleClickButtonActivator(JButton b) {
    super();
    button = b;
  }

  @Override
  public final void mouseClicked(MouseEvent event) {
    // Only exactly two clicks count; a triple click reports 3 and does nothing.
    if (event.getClickCount() == 2)
      button.doClick();
  }
}
