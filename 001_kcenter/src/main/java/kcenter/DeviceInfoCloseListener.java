/*
 * Disposes the device information dialog when its close button is pressed.
 */
package kcenter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class DeviceInfoCloseListener implements ActionListener {
    private DeviceInfoDialog dialog;
    
    DeviceInfoCloseListener(DeviceInfoDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        dialog.dispose();
    }
}
