/*
 * Shows a modal single-choice list and returns the chosen index through static state. select
 * builds a new dialog and blocks in setVisible until actionPerformed hides it. It then disposes
 * the dialog and returns index. Because dialog and index are static, only one of these dialogs can
 * be open at a time.
 */
package multiview;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/** Modal dialog that lets the user pick one entry from a list. */
public final class ListSelectionDialog extends JDialog implements ActionListener {
  private static ListSelectionDialog dialog;
  /**
   * -1 means nothing was chosen. It is reset in the constructor, so Cancel, closing the window, or
   * OK with no row selected all return -1.
   */
  private static int index = 0;
  private final JList list;

  public static int select(Component frameComp, Component locationComp,
                           String labelText, String[] listData,
                           String longValue) {
    Frame frame = JOptionPane.getFrameForComponent(frameComp);
    dialog = new ListSelectionDialog(frame, locationComp, labelText, listData,
                                     longValue);
    dialog.setVisible(true);
    dialog.dispose();
    return index;
  }

  private ListSelectionDialog(Frame f,
                              Component comp,
                              String title,
                              Object[] listData,
                              String longValue) {
    super(f, title, true);

    setIconImage(new ImageIcon(getClass().
                               getResource("/multiview/resources/mkview_s.png")).
                 getImage());
    JButton cancelButton = new JButton("Cancel");
    cancelButton.addActionListener(this);
    JButton setButton = new JButton("OK");
    setButton.setActionCommand("Set");
    setButton.addActionListener(this);
    // Enter, or a double-click on a row through DoubleClickButtonActivator, presses OK.
    getRootPane().setDefaultButton(setButton);
    list = new JList(listData);
    list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    if (longValue != null) {
      // Every cell takes the width of longValue, so the list width does not depend on the entries.
      list.setPrototypeCellValue(longValue);
    }
    list.setLayoutOrientation(JList.VERTICAL);
    list.setVisibleRowCount(32);
    list.addMouseListener(new DoubleClickButtonActivator(setButton));
    list.setCellRenderer(new ListItemRenderer(list, this));
    JScrollPane listScroller = new JScrollPane(list);
    // This explicit 250 by 250 size, not the 32 visible rows, sets how large the dialog packs.
    listScroller.setPreferredSize(new Dimension(250, 250));
    listScroller.setAlignmentX(LEFT_ALIGNMENT);

    Box listBox = new Box(BoxLayout.Y_AXIS);
    listBox.add(Box.createRigidArea(new Dimension(0, 5)));
    listBox.add(listScroller);

    JPanel buttonPane = new JPanel();
    buttonPane.setLayout(new GridLayout());
    buttonPane.add(setButton);
    buttonPane.add(cancelButton);

    Container contentPane = getContentPane();
    contentPane.add(listBox, BorderLayout.CENTER);
    contentPane.add(buttonPane, BorderLayout.PAGE_END);

    index = -1;
    list.setSelectedIndex(index);

    pack();
    setLocationRelativeTo(comp);
  }

  @Override
  public final void actionPerformed(ActionEvent event) {
    // Cancel's action command is its label, so only OK updates index; either button hides the
    // static dialog, which lets select return.
    if ("Set".equals(event.getActionCommand())) {
      index = list.getSelectedIndex();
    }
    dialog.setVisible(false);
  }
}
