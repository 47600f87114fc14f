/*
 * Shows one remote device in an internal frame with no title bar, with a label strip on top and a
 * RemoteScreenPanel in the centre. The constructor first settles the encoding list, then creates
 * the panel and starts its thread. The encoding list comes from a per-host options file, or from
 * the short encodings string through setEncodingPreferences when no such file exists. The result
 * is left in encodings and encodingCount. updateNormalizedBounds stores the frame's place in
 * 32768-unit coordinates so the viewer can rescale frames when its window changes size.
 */
package multiview;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.plaf.basic.BasicInternalFrameUI;

/**
 * Window to display a single device.
 */
public final class DeviceFrame extends JInternalFrame {
  private int deviceId;
  RemoteScreenPanel connection;
  KViewMult viewer;
  JLabel label;
  /**
   * Tracks whether label is currently in the NORTH region; setLabelVisible compares against it so
   * the label is never added or removed twice.
   */
  private boolean labelVisible;
  private String serverName;
  String host;
  int port;

  /**
   * Position and size in normalized units, 32768 per axis of the desktop pane; written by
   * updateNormalizedBounds and scaled back by ViewerResizeListener.
   */
  Rectangle bounds = new Rectangle();

  /**
   * Only the first encodingCount entries are valid; either builder writes at most seven, well
   * under the capacity of 20.
   */
  int[] encodings = new int[20];
  int encodingCount = 0;

  /**
   * Defaults kept when no options file sets them.
   */
  int preferredEncoding = 5;
  int compressLevel = 0;

  boolean eightBitColors = false;
  boolean shareDesktop = true;
  boolean viewOnly = false;
  int cursorType = 2;

  public DeviceFrame(KViewMult viewer, int id, String encodings, String host, int port,
                     String serverName, String password, String user, boolean isLabelVisible) {
    // The flags after the title turn off resizing, closing, maximizing and iconifying. The cast
    // that follows needs a BasicInternalFrameUI and sits outside the try, so any other UI class
    // throws out of the constructor.
    super(new StringBuilder("Device ").append(id).toString(),
          false, false, false, false);
    ((BasicInternalFrameUI)this.getUI()).setNorthPane(null);
    setBorder(BorderFactory.createMatteBorder(2, 2, 2, 2, Color.WHITE));
    setVisible(true);
    deviceId = id;
    this.viewer = viewer;
    this.serverName = serverName;
    this.host = host;
    this.port = port;
    labelVisible = isLabelVisible;
    // Any exception from here on, including a StringIndexOutOfBoundsException from an encodings
    // string shorter than two characters, is caught below and only printed, leaving connection
    // unset.
    try {
      label = new JLabel(this.getLabelText(false));
      if (labelVisible) {
        this.add(label, BorderLayout.NORTH);
      }
      // Read options from file
      {
        File dirPath = new File(this.viewer.appDataDir, "options");
        if (!dirPath.exists() && !dirPath.mkdir()) {
          this.viewer.fatalError("Couldn't create the MKViewer/options directory");
        }
        {
          String connectionString = this.host + "-" + Integer.toString(this.port);
          File optionsFile = new File(dirPath, connectionString);
            Properties props = new Properties();
	  readOptions: {
	    String value;
	    try (FileInputStream in = new FileInputStream(optionsFile)) {
	      props.load(in);
            }
            catch (IOException e) {
	      // No readable file: every default stays and the parsing below is skipped.
	      break readOptions;
            }
            // A malformed number stops parsing at that key; values already read are kept.
            try {
	      if ((value = props.getProperty("preferredEncoding")) != null) {
		this.preferredEncoding = Integer.parseInt(value);
	      }
	      if ((value = props.getProperty("compressLevel")) != null) {
		this.compressLevel = Integer.parseInt(value);
	      }
	      if ((value = props.getProperty("eightBitColors")) != null) {
		// Only the word true, ignoring surrounding spaces and in exactly this case, counts as
		// true.
		this.eightBitColors = value.trim().equals("true");
	      }
	      if ((value = props.getProperty("shareDesktop")) != null) {
		this.shareDesktop = value.trim().equals("true");
	      }
	      if ((value = props.getProperty("viewOnly")) != null) {
		this.viewOnly = value.trim().equals("true");
	      }
	      if ((value = props.getProperty("cursorType")) != null) {
		this.cursorType = Integer.parseInt(value);
	      }
            } catch (NumberFormatException e) {
            }
	  }
        }
        {
          // Preferred encoding first, then the others; negative values are pseudo-encodings.
          int nEncodings = 0;
          int[] encs = this.encodings;
          // With default preference 5 the list is 1, 5, 6, 4, 2, -224, so encodingCount is 6;
          // preference 6 with level 0 gives 1, 6, 5, 4, 2, -256, -224.
          encs[nEncodings++] = 1;
          encs[nEncodings++] = this.preferredEncoding;
          if (this.preferredEncoding != 5) {
            encs[nEncodings++] = 5;
          }
          if (this.preferredEncoding != 6) {
            encs[nEncodings++] = 6;
          }
          if (this.preferredEncoding != 4) {
            encs[nEncodings++] = 4;
          }
          if (this.preferredEncoding != 2) {
            encs[nEncodings++] = 2;
          }
          if (this.preferredEncoding == 6) {
            encs[nEncodings++] = -256 + this.compressLevel;
          }
          encs[nEncodings++] = -224;
          this.encodingCount = nEncodings;
        }
        {
          boolean useRaw = false;
          boolean useHextile = false;
          boolean useCompact = true;
          boolean useZlib = false;
          boolean allowEightBitColors = false;
          // The string needs at least two characters: '0' first allows eight-bit colors; the
          // second selects 0 raw, 1 hextile, 2 compact, 3 zlib. With no string, compact is used. A
          // saved options file for the host and port keeps its own values instead.
          if (encodings != null) {
            allowEightBitColors = encodings.charAt(0) == '0';
            char enc;
            useRaw = (enc = encodings.charAt(1)) == '0';
            useHextile = enc == '1';
            useCompact = enc == '2';
            useZlib = enc == '3';
	  }
          if (!new File(dirPath, this.host + "-" + Integer.toString(this.port)).exists())
            setEncodingPreferences(allowEightBitColors, useRaw, useHextile, useCompact, useZlib);
        }
      }
      connection = new RemoteScreenPanel(viewer, deviceId, this, host, port, password,
                                         user);
      // The thread is named after connection.deviceIndex, for example VNC 3, and starts before the
      // panel is added to this frame.
      connection.thread = new Thread(connection,
                                     new StringBuilder("VNC ").append(connection.deviceIndex).toString());
      connection.thread.start();
      this.setClosable(false);

      this.add(connection, BorderLayout.CENTER);
      new ComponentMover(this, label);
      new ComponentResizer().addComponents(this);

      // Double-clicking the label opens https on port + 8 of this host in a browser.
      label.addMouseListener(new DeviceLabelClickListener(this));
    } catch (Exception e) {
      // Falls back to toString when the exception has no message, so the printed line is never
      // blank.
      String str = e.getMessage();
      if (str == null || str.length() == 0)
        str = e.toString();
      System.out.println(new StringBuilder("Device ").append(deviceId).append(" Error: ").
                         append(str).toString());
    }
  }

  public final String getLabelText(boolean isConnected) {
    String txt;
    if (isConnected)
      txt = new StringBuilder("[").append(deviceId).append("]  ").
                      append(host).append(":").append(port).toString();
    else
      txt = new StringBuilder("[").append(deviceId).append("]  ").
                      append(serverName).toString();
    return txt;
  }

  public final void setLabelVisible(boolean isVisible) {
    if (labelVisible != isVisible) {
      labelVisible = isVisible;
      if (labelVisible)
        this.add(label, BorderLayout.NORTH);
      else
        this.remove(label);
    }
  }

  /**
   * The desktop pane needs a nonzero width and height, or the integer division throws. Example: a
   * pane 1000 wide and a frame at x 250 give (250 << 15) / 1000 = 8192, a quarter of 32768.
   */
  final void updateNormalizedBounds() {
    /*
     * Maintain the frame's layout bounds so that they can be scaled when the
     * desktop pane is refitted to the main window.
     * The bounds are maintained in normalized form for the standard desktop
     * size, 32K units in each axis.
     */
    Rectangle bounds = this.getBounds();
    Dimension paneSize = this.viewer.desktopPane.getSize();
    this.bounds.x = (bounds.x << 15) / (paneSize.width);
    this.bounds.y = (bounds.y << 15) / (paneSize.height);
    this.bounds.width = (bounds.width << 15) / (paneSize.width);
    this.bounds.height = (bounds.height << 15) / (paneSize.height);
  }

  /**
   * Flags are tested in the order raw, hextile, compact, zlib; if none is set, preferredEncoding
   * keeps its old value. compressLevel resets to -1 and is sent only for compact (4) or zlib (7).
   * Compact gives 1, 6, 5, 4, 2, -252, -224.
   */
  final void setEncodingPreferences(boolean allowEightBitColors, boolean useRaw,
                                    boolean useHextile, boolean useCompact,
                                    boolean useZlib) {
    int nEncodings = 0;
    this.encodings[nEncodings++] = 1;
    boolean addCompressLevel = false;
    compressLevel = -1;
    eightBitColors = allowEightBitColors;
    if (useRaw) {
      preferredEncoding = 0;
    }
    else if (useHextile) {
      preferredEncoding = 5;
    }
    else if (useCompact) {
      preferredEncoding = 6;
      addCompressLevel = true;
      compressLevel = 4;
    }
    else if (useZlib) {
      preferredEncoding = 6;
      addCompressLevel = true;
      compressLevel = 7;
    }
    this.encodings[nEncodings++] = preferredEncoding;
    if (preferredEncoding != 5) {
      this.encodings[nEncodings++] = 5;
    }
    if (preferredEncoding != 6) {
      this.encodings[nEncodings++] = 6;
    }
    if (preferredEncoding != 4) {
      this.encodings[nEncodings++] = 4;
    }
    if (preferredEncoding != 2) {
      this.encodings[nEncodings++] = 2;
    }
    if (addCompressLevel) {
      this.encodings[nEncodings++] = -256 + compressLevel;
    }
    this.encodings[nEncodings++] = -224;
    this.encodingCount = nEncodings;
  }
}
