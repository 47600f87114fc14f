/*
 * Closes the About dialog when its Close button fires, by disposing the dialog it was handed at
 * construction.
 */
package kcenter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class AboutCloseListener implements ActionListener {

    private AboutDialog dialog;

    AboutCloseListener(AboutDialog d) {
        dialog = d;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        dialog.dispose();
    }

}
