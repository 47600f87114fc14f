/*
 * Builds the viewer's Actions, Connection, Layout, Virtual Media and Information menus and turns
 * menu events into calls on the viewer and its selected connection. The menus go on a separate
 * JMenuBar installed on the viewer, and each item is kept in a field so the handlers can match
 * events by source. setConnectedState switches device items on or off as a connection comes and
 * goes. Check items read and write viewer flags such as moveAndResize, titleBars, autoLayout and
 * showIpAddresses; ViewerResizeListener reads autoLayout.
 */
package multiview;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.io.IOException;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

// Main menu bar of the viewer; handles the actions of its menu items.
final class ViewerMenuBar extends JMenuBar implements ActionListener, ItemListener {
  /**
   * Shared viewer whose flags, dialogs and panels every handler here reads or changes.
   */
  KViewMult viewer;

  /**
   * Receives all the menus; the constructor adds none to this object itself.
   */
  private JMenuBar menuBar;
  private JMenu actionsMenu;
  private JMenu connectionMenu;
  private JMenu layoutMenu;
  private JMenu informationMenu;
  private JMenu virtualMediaMenu;

  /**
   * Device items start disabled; setConnectedState enables them once a device is connected.
   */
  JMenuItem sendShortcutItem, refreshScreenItem, sendCtrlAltDelItem,
            powerOffItem, powerOnItem, disconnectItem,
            connectionOptionsItem, adjustVideoItem, runOptimizationItem,
            defaultLayoutItem, saveLayoutItem, customLayoutItem,
            manageVirtualMediaItem,
            connectionInformationItem, aboutItem;
  /**
   * Each check item starts from the viewer flag value current at construction.
   */
  JCheckBoxMenuItem fullScreenItem, moveAndResizeItem, elasticLayoutItem,
                    decoratedWindowsItem, showIpAddressesItem;

  /**
   * Created on the first About click and reused afterwards.
   */
  private AboutDialog aboutDialog;

  ViewerMenuBar(KViewMult viewer) {
    this.viewer = viewer;

    menuBar = new JMenuBar();
    this.viewer.setJMenuBar(menuBar);
    actionsMenu = new JMenu("Actions");
    menuBar.add(actionsMenu);
    connectionMenu = new JMenu("Connection");
    menuBar.add(connectionMenu);
    layoutMenu = new JMenu("Layout");
    menuBar.add(layoutMenu);
    virtualMediaMenu = new JMenu("Virtual Media");
    menuBar.add(virtualMediaMenu);
    virtualMediaMenu.setVisible(true);
    informationMenu = new JMenu("Information");
    menuBar.add(informationMenu);

    sendShortcutItem = new JMenuItem("Send Shortcut...");
    actionsMenu.add(sendShortcutItem);
    sendShortcutItem.setEnabled(false);
    refreshScreenItem = new JMenuItem("Refresh Screen");
    actionsMenu.add(refreshScreenItem);
    refreshScreenItem.setEnabled(false);
    sendCtrlAltDelItem = new JMenuItem("Send Ctrl-Alt-Del");
    actionsMenu.add(sendCtrlAltDelItem);
    sendCtrlAltDelItem.setEnabled(false);
    powerOffItem = new JMenuItem("Power off Current Computer");
    actionsMenu.add(powerOffItem);
    powerOffItem.setEnabled(false);
    powerOnItem = new JMenuItem("Power on Current Computer");
    actionsMenu.add(powerOnItem);
    powerOnItem.setEnabled(false);

    actionsMenu.addSeparator();

    disconnectItem = new JMenuItem("Disconnect");
    actionsMenu.add(disconnectItem);
    disconnectItem.setEnabled(false);

    connectionOptionsItem = new JMenuItem("Connection Options...");
    connectionMenu.add(connectionOptionsItem);
    connectionOptionsItem.setEnabled(false);
    adjustVideoItem = new JMenuItem("Adjust Video...");
    connectionMenu.add(adjustVideoItem);
    adjustVideoItem.setEnabled(false);
    runOptimizationItem = new JMenuItem("Run Video Optimization...");
    connectionMenu.add(runOptimizationItem);
    runOptimizationItem.setEnabled(false);

    defaultLayoutItem = new JMenuItem("Default Layout");
    layoutMenu.add(defaultLayoutItem);
    // Layout and About items start enabled, and actionPerformed handles them even with no selected
    // connection.
    defaultLayoutItem.setEnabled(true);
    saveLayoutItem = new JMenuItem("Save Current Layout");
    layoutMenu.add(saveLayoutItem);
    saveLayoutItem.setEnabled(true);
    customLayoutItem = new JMenuItem("Custom Layout");
    layoutMenu.add(customLayoutItem);
    customLayoutItem.setEnabled(true);
    // Full Screen starts unchecked; its state reaches the viewer only through setFullScreen in
    // itemStateChanged.
    fullScreenItem = new JCheckBoxMenuItem(" Full Screen");
    layoutMenu.add(fullScreenItem);
    fullScreenItem.setEnabled(true);
    moveAndResizeItem = new JCheckBoxMenuItem(" Move and Resize Windows",
                                              this.viewer.moveAndResize);
    layoutMenu.add(moveAndResizeItem);
    moveAndResizeItem.setEnabled(true);
    elasticLayoutItem = new JCheckBoxMenuItem(" Elastic Layout",
                                              this.viewer.autoLayout);
    layoutMenu.add(elasticLayoutItem);
    elasticLayoutItem.setEnabled(true);
    decoratedWindowsItem = new JCheckBoxMenuItem(" Decorated Windows",
                                                 this.viewer.titleBars);
    layoutMenu.add(decoratedWindowsItem);
    decoratedWindowsItem.setEnabled(true);
    showIpAddressesItem = new JCheckBoxMenuItem(" Show IP Addresses",
                                                this.viewer.showIpAddresses);
    layoutMenu.add(showIpAddressesItem);
    showIpAddressesItem.setEnabled(true);

    connectionInformationItem = new JMenuItem("Connection Information");
    informationMenu.add(connectionInformationItem);
    connectionInformationItem.setEnabled(false);

    manageVirtualMediaItem = new JMenuItem("Manage Virtual Media ...");
    virtualMediaMenu.add(manageVirtualMediaItem);
    // Changed only by setConnectedState, which enables it on any connection whatever the
    // capabilities.
    manageVirtualMediaItem.setEnabled(false);

    aboutItem = new JMenuItem("About");
    informationMenu.add(aboutItem);
    aboutItem.setEnabled(true);
  }

  /**
   * Layout items are re-enabled on every call whatever the state; the other device items follow
   * state directly, apart from the power items handled below.
   */
  public final void setConnectedState(boolean state) {
    defaultLayoutItem.setEnabled(true);
    moveAndResizeItem.setEnabled(true);
    elasticLayoutItem.setEnabled(true);
    saveLayoutItem.setEnabled(true);
    customLayoutItem.setEnabled(true);
    sendShortcutItem.setEnabled(state);
    adjustVideoItem.setEnabled(state);
    runOptimizationItem.setEnabled(state);
    refreshScreenItem.setEnabled(state);
    sendCtrlAltDelItem.setEnabled(state);
    disconnectItem.setEnabled(state);
    connectionOptionsItem.setEnabled(state);
    connectionInformationItem.setEnabled(state);
    // Power items are enabled only when connected and viewer.capabilities is odd; when connected
    // with an even index they keep their previous enabled state.
    if (state) {
      manageVirtualMediaItem.setEnabled(true);
      // Example: capabilities 3 has bit 0 set, so both power items are enabled; 2 leaves them as
      // they were.
      if ((viewer.capabilities & 1) == 1) {
        powerOffItem.setEnabled(true);
        powerOnItem.setEnabled(true);
      }
    } else {
      manageVirtualMediaItem.setEnabled(false);
      powerOffItem.setEnabled(false);
      powerOnItem.setEnabled(false);
    }
  }

  @Override
  public final void actionPerformed(ActionEvent event) {
    RfbConnection rfb;

    // Device commands run only when the viewer has a selected connection, and focus goes back to
    // the selected panel before any of them is handled.
    if ((rfb = this.viewer.getSelectedRFB()) != null) {
      this.viewer.selectedPanel.requestFocusInWindow();
      if (event.getSource() == this.sendShortcutItem) {
        // One entry per line buffer, labelled by its toString, for the first bufferCount buffers.
        String[] strings = new String[this.viewer.bufferCount];

        for (int i = 0; i < this.viewer.bufferCount; i++) {
          strings[i] = this.viewer.lineBuffers[i].toString();
        }
        int idx;
        // Only indexes 0 to 31 are sent, so -1 from Cancel sends nothing; index 12 becomes the
        // command string "712".
        if ((idx = ListSelectionDialog.select(this.viewer,
                                              this.viewer.selectedPanel,
                                              "Select the Mouse Shortcut",
                                              strings,
                                              "select the shortcut")) >= 0
            && idx < 32) {
          String cmd = new StringBuilder("7").append(String.valueOf(idx))
                                             .toString();
          try {
            // Send failures here and in the branches below are caught and dropped without any
            // message.
            rfb.sendCommand(cmd);
          } catch (IOException ex) {}
        }
      } else if (event.getSource() == this.disconnectItem) {
        // Disconnect is left to the viewer; no item states change here.
        this.viewer.disconnect();
      } else if (event.getSource() == this.connectionOptionsItem) {
        // Settings load only when the dialog is about to be shown; a second click hides it without
        // reloading.
        if (!this.viewer.optionsDialog.isVisible()) {
          this.viewer.optionsDialog.loadSettings();
        }
        this.viewer.optionsDialog.setVisible(!this.viewer.optionsDialog.
                                            isVisible());
      } else if (event.getSource() == this.adjustVideoItem) {
        this.viewer.adjustScreenDialog.setVisible(!this.viewer.adjustScreenDialog.
                                             isVisible());
        // The control character goes out only when this click made the dialog visible, not when it
        // hid it.
        if (this.viewer.adjustScreenDialog.isVisible()) {
          try {
            rfb.sendControl('.');
          } catch (IOException ex) {}
        }
      } else if (event.getSource() == this.runOptimizationItem) {
        try {
          rfb.sendControl(';');
        } catch (IOException ex) {}
      } else if (event.getSource() == this.sendCtrlAltDelItem) {
        try {
          // Keys are released in reverse order so the device sees all three held together.
          rfb.sendKeyEvent(new KeyEvent(this, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_CONTROL, KeyEvent.CHAR_UNDEFINED));
          rfb.sendKeyEvent(new KeyEvent(this, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ALT, KeyEvent.CHAR_UNDEFINED));
          rfb.sendKeyEvent(new KeyEvent(this, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_DELETE, KeyEvent.CHAR_UNDEFINED));
          rfb.sendKeyEvent(new KeyEvent(this, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_DELETE, KeyEvent.CHAR_UNDEFINED));
          rfb.sendKeyEvent(new KeyEvent(this, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_ALT, KeyEvent.CHAR_UNDEFINED));
          rfb.sendKeyEvent(new KeyEvent(this, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_CONTROL, KeyEvent.CHAR_UNDEFINED));
        } catch (IOException ex) {}
      } else if (event.getSource() == this.refreshScreenItem) {
        try {
          // Passes the selected connection's current framebuffer width and height.
          rfb.requestScreenUpdate(rfb.framebufferWidth, rfb.framebufferHeight, false);
        } catch (IOException ex) {}
      } else if (event.getSource() == this.powerOffItem) {
        try {
          rfb.sendControl('+');
        } catch (IOException ex) {}
      } else if (event.getSource() == this.powerOnItem) {
        try {
          rfb.sendControl('*');
        } catch (IOException ex) {}
      } else if (event.getSource() == this.connectionInformationItem) {
        try {
          rfb.sendControl(',');
        } catch (IOException ex) {}
      } else if (event.getSource() == manageVirtualMediaItem) {
        // As with the options and video dialogs, a second click hides the open virtual media
        // dialog.
        this.viewer.virtualMediaDialog.setVisible(!this.viewer.
                                                  virtualMediaDialog.
                                                  isVisible());
      }
    }
    // Checked after the device block, so About and the layout items work with no selected
    // connection.
    if (event.getSource() == aboutItem) {
      if (aboutDialog == null) {
        aboutDialog = new AboutDialog(JOptionPane.getFrameForComponent(this.viewer));
        aboutDialog.setLocationRelativeTo(this.viewer);
      }
      aboutDialog.setVisible(true);
    } else if (event.getSource() == this.defaultLayoutItem) {
      // Full screen is left first. The preferred size is set before pack so pack sizes the window
      // around it, and panels are laid out only after the window is shown at its new size.
      this.viewer.setFullScreen(false);
      this.viewer.desktopPane.setPreferredSize(this.viewer.computeDesktopSize());
      this.viewer.pack();
      this.viewer.setVisible(true);
      this.viewer.relayoutPanels();
    } else if (event.getSource() == this.saveLayoutItem) {
      this.viewer.saveLayout();
    } else if (event.getSource() == this.customLayoutItem) {
      this.viewer.loadLayout();
    }
  }

  @Override
  public final void itemStateChanged(ItemEvent event) {
    if (event.getSource() == this.fullScreenItem) {
      // The checkbox drives full screen directly; ViewerResizeListener ignores resizes while
      // viewer.fullScreenMode is set.
      this.viewer.setFullScreen(event.getStateChange() == ItemEvent.SELECTED);
    } else if (event.getSource() == this.moveAndResizeItem) {
      this.viewer.moveAndResize = event.getStateChange() == ItemEvent.SELECTED;
      // Turning move and resize on also turns decorations on and refreshes the panels. If this
      // listener is also registered on decoratedWindowsItem, setSelected fires a second event that
      // the branch below handles.
      if (this.viewer.moveAndResize && !this.viewer.titleBars) {
        this.viewer.titleBars = true;
        decoratedWindowsItem.setSelected(true);
        this.viewer.refreshPanels();
      }
    } else if (event.getSource() == this.elasticLayoutItem) {
      // Only the flag changes here; ViewerResizeListener reads it on the next resize.
      this.viewer.autoLayout = event.getStateChange() == ItemEvent.SELECTED;
    } else if (event.getSource() == this.decoratedWindowsItem) {
      this.viewer.titleBars = event.getStateChange() == ItemEvent.SELECTED;
      this.viewer.refreshPanels();
      // Without decorations, move-and-resize is switched off too; moveAndResize is cleared first for
      // the same reason.
      if (!this.viewer.titleBars) {
        this.viewer.moveAndResize = false;
        moveAndResizeItem.setSelected(false);
      }
    } else if (event.getSource() == this.showIpAddressesItem) {
      this.viewer.showIpAddresses = event.getStateChange() == ItemEvent.SELECTED;
      // Slots below deviceCount may be null and are skipped. The flag goes to getLabelText, so
      // true shows host and port and false shows the server name.
      for (int i = 0; i < this.viewer.deviceCount; i++) {
        if (this.viewer.vncPanels[i] != null) {
          DeviceFrame panel = this.viewer.vncPanels[i];
          panel.label.setText(panel.getLabelText(this.viewer.showIpAddresses));
          panel.label.validate();
        }
      }
    }
  }
}
