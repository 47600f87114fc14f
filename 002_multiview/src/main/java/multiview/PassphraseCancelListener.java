/*
 * Ends the whole application with status 0 when the passphrase dialog is cancelled.
 */
package multiview;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class PassphraseCancelListener implements ActionListener {
    
    PassphraseCancelListener() {}
    
    @Override
    public final void actionPerformed(ActionEvent e) {
        System.exit(0);
    }
}
