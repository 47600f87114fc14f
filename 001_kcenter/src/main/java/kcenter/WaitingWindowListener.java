/*
 * Turns a click on the waiting dialog's close box into a cancellation of its worker, which
 * interrupts the running task. The worker's done() then stops the timer and disposes the dialog.
 */
package kcenter;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.logging.Level;
import java.util.logging.Logger;

final class WaitingWindowListener extends WindowAdapter {
    private WaitingDialog dialog;
    
    WaitingWindowListener(WaitingDialog dialog) {
        super();
        this.dialog = dialog;
    }

    @Override
    public final void windowClosing(WindowEvent evt) {
        try {
            dialog.worker.cancel(true);
            // dispose will happen when cancel is complete
        } catch(Exception ex) {
            Logger.getLogger(dialog.getClass().getName()).log(Level.WARNING, ex.toString());
        }
    }
}
