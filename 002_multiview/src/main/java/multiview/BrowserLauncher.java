/*
 * Opens a URL in an external browser by building a platform-specific command. Windows uses the
 * rundll32 URL handler and macOS uses open. Other systems probe a fixed list of browser
 * executables with which and cache the first one found for later calls. A failed launch prints a
 * localized message and clears the cache, so the next call probes again.
 */
package multiview;

import java.io.IOException;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

public class BrowserLauncher {

    /**
     * Name of the browser found by probing, shared by all calls; null means the next non-Windows,
     * non-Mac call probes again.
     */
    private static String cachedBrowser = null;
    private static String[] browserNames = {
        "chromium-browser",
        "firefox",
        "opera",
        "konqueror",
        "epiphany",
        "seamonkey",
        "galeon",
        "kazehakase",
        "mozilla",
        "netscape"
    };

    public static void openUrl(String url) {
        String osName = System.getProperty("os.name").toUpperCase();
        int osThis = OsType.other;
        if (osName != null) {
            if (osName.startsWith("WINDOWS")) {
                osThis = OsType.windows;
            } else if (osName.startsWith("MAC")) {
                osThis = OsType.mac;
            } else {
                osThis = OsType.other;
            }
        }
        String browserCmd = null;
        try {
            if (osThis == OsType.windows) {
                browserCmd = "rundll32 url.dll,FileProtocolHandler "
                        + url;
            } else if (osThis == OsType.mac) {
                browserCmd = "open " + url;
            } else {
                if (cachedBrowser == null) {
                    boolean found = false;
                    // List order sets the preference: the first name for which which exits with
                    // status 0 is used. An interrupted wait leaves found false, so the loop simply
                    // tries the next name.
                    for (String b : browserNames) {
                        Process process = Runtime.getRuntime().exec(
                                new String[]{"which", b});
                        try {
                            found = process.waitFor() == 0;
                        } catch (InterruptedException ex) {
                            Logger.getLogger(BrowserLauncher.class.getName()).log(Level.SEVERE, null, ex);
                        }
                        if (found) {
                            cachedBrowser = b;
                            break;
                        }
                    }
                }
                // Prints a message and returns without launching when no listed browser is
                // present.
                if (cachedBrowser == null) {
                    System.out.println("Browser not Found in this OS");
                    return;
                } else {
                    browserCmd = cachedBrowser + " " + url;
                }
            }
            Runtime.getRuntime().exec(browserCmd);
        } catch (IOException e) {
            String exMessage = ResourceBundle.getBundle("kcenter/Bundle").getString("Could_not_invoke_browser,_command=")
                            + browserCmd + ". Exception: " + e.toString();
            {
                System.out.println(exMessage);
            }
            // Clears the cache so a browser that failed to launch is not reused.
            cachedBrowser = null;
        }
    }
}
