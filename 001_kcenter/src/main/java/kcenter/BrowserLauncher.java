/*
 * Opens a path or URL in a browser by starting an external process chosen by the detected OS.
 * Windows hands the path to rundll32's URL handler and macOS uses "open". Other systems probe a
 * fixed candidate list with "which" and cache the first hit in a static field shared by all calls.
 * Failures are logged, never thrown.
 */
package kcenter;

import java.io.IOException;
import java.util.Arrays;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

public class BrowserLauncher {
    /**
     * Cached browser executable, found at most once per success; null means not yet found, or
     * cleared after a failed launch.
     */
    private static String browserCommand = null;
    /**
     * Probe order matters: the first name that "which" resolves wins.
     */
    private static String[] candidateBrowsers = {
        "chromium-browser", "firefox",
        "opera", "konqueror", "epiphany", "seamonkey", "galeon",
        "kazehakase", "mozilla", "netscape" };

    public BrowserLauncher() {
    }

    public static void openInBrowser(String path) {
        OsType os = AppUtils.detectOs();
        String[] command = null;
        try {

            if (os.equals(OsType.osWindows)) {
                command = new String[]{"rundll32", "url.dll,FileProtocolHandler", path};
            } else if (os.equals(OsType.OsMAC)) {
                command = new String[]{"open", path};
            } else {
                // on other systems, look up the browser once and remember it
                if (browserCommand == null) {
                    boolean result = false;
                    // A browser counts as found when "which" exits with status 0; the loop stops
                    // at the first such name.
                    for (String browser : candidateBrowsers) {
                        try {
                            result = Runtime.getRuntime()
                                    .exec(new String[]{"which", browser})
                                    .waitFor() == 0;
                        } catch (InterruptedException ex) {
                            Logger.getLogger(BrowserLauncher.class.getName()).log(Level.SEVERE, null, ex);
                        }
                        if (result) {
                            browserCommand = browser;
                            break;
                        } // end if
                    }   // next browser
                }     // end if (browserCommand == null)
                // If no candidate resolved, the method logs and returns without starting any
                // process.
                if (browserCommand == null) {
                    Logger.getLogger(KCenterView.class.getName()).log(Level.SEVERE, "Browser not Found in this OS");
                    return;
                } else {
                    command = new String[]{browserCommand, path};
                }
            }

            // The launched process is not waited on, so the browser keeps running on its own.
            Runtime.getRuntime().exec(command);
            String msg = " Browser executing command: " + Arrays.toString(command);
            Logger.getLogger(KCenterView.class.getName()).log(Level.INFO, msg);
        } //try 
        catch (IOException ex) {
            String msg = java.util.ResourceBundle.getBundle("kcenter/Bundle").getString("Could_not_invoke_browser,_command=") + Arrays.toString(command) + ". Exception: " + ex.toString();
            Logger.getLogger(KCenterView.class.getName()).log(Level.SEVERE, msg);
            // Clearing the cache makes the next call probe the candidate list again.
            browserCommand = null;
        }
    }

}
