/*
 * Advances the waiting dialog's busy animation by one frame on each timer tick, wrapping the
 * dialog's shared icon index back to 0 after the last icon and repainting the label.
 */
package kcenter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class BusyAnimationListener implements ActionListener {
    private WaitingDialog dialog;
    
    BusyAnimationListener(WaitingDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void actionPerformed(ActionEvent evt) {
        dialog.iconIndex = (dialog.iconIndex + 1) % dialog.busyIcons.length;
        dialog.busyLabel.setIcon(dialog.busyIcons[dialog.iconIndex]);
        dialog.busyLabel.updateUI();
    }
}
