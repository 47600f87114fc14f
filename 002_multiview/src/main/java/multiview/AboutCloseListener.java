/*
 * Hides the about dialog it was built with when its Close button fires, without disposing the
 * dialog.
 */
package multiview;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class AboutCloseListener implements ActionListener {

    private AboutDialog aboutBox;

    AboutCloseListener(AboutDialog aboutBox) {
        this.aboutBox = aboutBox;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        aboutBox.setVisible(false);
    }
}
