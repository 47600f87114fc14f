/*
 * Action listener that forwards every event to the view's device-detection routine, always passing
 * false.
 */
package kcenter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class DetectDevicesActionListener implements ActionListener {

    private KCenterView view;

    DetectDevicesActionListener(KCenterView view) {
        this.view = view;
    }


    @Override
    public final void actionPerformed(ActionEvent e) {
        view.doDetectDevices(false);
    }
}
