package kcenter;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

// Configuration and fundamental utilities class
public class AppUtils {

  /**
   * Decodes as UTF-8, falling back to the platform charset if UTF-8 is unavailable.
   */
  public static String bytesToString(byte[] ba) {
    try {
      return new String(ba, "UTF8");
    } catch (UnsupportedEncodingException ex) {
      return new String(ba);
    }
  }

  // Big-endian conversion of at most the first four bytes to an int
  static int bytesToInt(byte[] asnValue) {
    int len = asnValue.length;
    // Longer arrays use only the first four bytes; e.g. {1,0,0,0,9} gives 16777216.
    if (len > 4) {
      len = 4;
    }
    int value = 0;
    for (int i = 0; i < len; i++) {
      // Only the leading byte keeps its sign; e.g. {1,2} gives 258 and {0,200} gives 200.
      value += ((i == 0 ? asnValue[i] : asnValue[i] & 0xFF) << (8 * (len - i - 1)));
    }
    return value;
  }

  /**
   * Load a list from the specified file error logging exceptions.
   */
  public static List loadList(String fileName) {
    FileInputStream in = null;
    ObjectInputStream ois = null;
    List lst = null;
    try {
      in = new FileInputStream(fileName);
      ois = new ObjectInputStream(in);

      // The deserialised object is cast to a List
      lst = (List) ois.readObject();
    } catch (IOException e) {
      String msg = String.format(ResourceBundle.getBundle("kcenter/Bundle").getString("Error_loading_list_from_file_") + fileName + ": " + e.toString());
      Logger.getLogger(AppUtils.class.getName()).log(Level.WARNING, msg);
    } catch (ClassNotFoundException e) {
      String msg = String.format(ResourceBundle.getBundle("kcenter/Bundle").getString("Error_loading_list_from_file_") + fileName + ": " + e.toString());
      Logger.getLogger(AppUtils.class.getName()).log(Level.WARNING, msg);
    } finally {
      try {
        if (ois != null) {
          ois.close();
        }
        if (in != null) {
          in.close();
        }
      } catch (IOException e) {
        String msg = String.format(ResourceBundle.getBundle("kcenter/Bundle").getString("Error_closing_loaded_list_file_") + fileName + ": " + e.toString());
        Logger.getLogger(AppUtils.class.getName()).log(Level.WARNING, msg);
      }
    }

    // Any failure above leaves lst null, so callers get an empty list, never null.
    if (lst == null) {
      lst = new ArrayList();
    }

    return lst;
  }

  /**
   * Store the specified list into the specified file converting exceptions to log entries so the caller is not bothered
   * with error processing.
   */
  public static void saveList(String fileName, List lst) {
    FileOutputStream fout = null;
    ObjectOutputStream oos = null;
    try {
      File file = new File(fileName);
      // If the directory does not exist create it
      // this creates all intermediate parents
      File dir = file.getAbsoluteFile().getParentFile();
      if (!dir.exists()) {
        dir.mkdirs();
      }
      // Any existing file is overwritten.
      fout = new FileOutputStream(file);
      oos = new ObjectOutputStream(fout);
      oos.writeObject(lst);
    } catch (IOException e) {
      String msg = String.format(ResourceBundle.getBundle("kcenter/Bundle").getString("Error_saving_list_to_file_") + fileName + ": " + e.toString());
      Logger.getLogger(AppUtils.class.getName()).log(Level.WARNING, msg);
    } finally {
      try {
        if (oos != null) {
          // Flushing before close makes buffered object data reach the file.
          oos.flush();
          oos.close();
        }
        if (fout != null) {
          fout.close();
        }
      } catch (IOException e) {
        String msg = String.format(ResourceBundle.getBundle("kcenter/Bundle").getString("Error_closing_saved_list_file_") + fileName + ": " + e.toString());
        Logger.getLogger(AppUtils.class.getName()).log(Level.WARNING, msg);
      }
    }
  }

  // Returns the type of operating system: Windows, Mac or other
  public static OsType detectOs() {
    // Detect the OS the program is running on.
    String osName = System.getProperty("os.name").toUpperCase();
    if (osName != null) {
      // Prefix match on the upper-cased name; every name not starting with WINDOWS or MAC is
      // reported as other.
      if (osName.startsWith("WINDOWS")) {
        return OsType.osWindows;
      } else if (osName.startsWith("MAC")) {
        return OsType.OsMAC;
      }
    }
    return OsType.osOther;
  }

  /**
   * Place a window in the approximate centre position of a parent window, or of the screen when there is no parent.
   */
  public static void centerOn(Window child, Window parent) {
    if (parent == null) {
      // No parent specified
      // Get the size of the screen
      Dimension dmScreen = Toolkit.getDefaultToolkit().getScreenSize();
      // And place the window in the centre of the screen
      Dimension dmTarget = child.getSize();
      // Integer halving; e.g. a 1920x1080 screen and a 400x300 window give 760, 390.
      child.setLocation((dmScreen.width - dmTarget.width) / 2, (dmScreen.height - dmTarget.height) / 2);
    } else {
      // Get the dimensions of the parent and child
      Dimension dmParent = parent.getSize();
      Point locParent = parent.getLocation();
      Dimension dmChild = child.getSize();

      // Calculate the location for the centre
      int x = (dmParent.width - dmChild.width) / 2;
      int y = (dmParent.height - dmChild.height) / 2;
      // Insure the location is positive
      if (x < 0) {
        // A child larger than the parent gets the mirrored offset, e.g. a 200-wide child in a
        // 100-wide parent gets x = 50, not -50.
        x = -x;
      }
      if (y < 0) {
        y = -y;
      }
      // Place the window
      child.setLocation(locParent.x + x, locParent.y + y);
    }
  }

  // Routine to copy data from an input stream to an output stream
  public static boolean copyStream(InputStream is, OutputStream os) {
    // Returns false when is is null or an IOException occurs; neither stream is closed, the caller
    // owns both.
    boolean ok = true;
    if (is != null) {
      try {
        byte[] buf = new byte[1024];
        int len;
        // A read of 0 bytes ends the copy just like end of stream.
        while ((len = is.read(buf)) > 0) {
          os.write(buf, 0, len);
        }
      } catch (IOException ex) {
        ok = false;
        Logger.getLogger(AppUtils.class.getName()).log(Level.SEVERE, ex.toString());
      }
    } else {
      ok = false;
    }
    return ok;
  }
}
