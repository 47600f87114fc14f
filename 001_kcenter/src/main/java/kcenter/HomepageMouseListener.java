/*
 * Opens the vendor homepage in the system browser when the About dialog's homepage label is
 * clicked, and swallows any exception the launch throws.
 */
package kcenter;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class HomepageMouseListener extends MouseAdapter {

    private AboutDialog dialog;

    HomepageMouseListener(AboutDialog d) {
        dialog = d;
    }

    @Override
    public final void mouseClicked(MouseEvent e) {
        try {
            BrowserLauncher.openInBrowser("http://www.vendor.example");
        } catch (Exception ex) {
            // Failure to open the browser is ignored.
        }
    }
}
