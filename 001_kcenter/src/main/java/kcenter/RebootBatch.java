/*
 * Reboots a list of devices one at a time with a repeating one-second Swing timer and
 * RebootTickListener, in the same way ConfigSaveBatch runs backups. start() needs a non-empty list
 * and builds one RebootDeviceTask that prepareTask() points at each device in turn.
 */
package kcenter;

import java.util.Iterator;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.Timer;

final class RebootBatch {

    final KCenterView view;
    Timer timer;
    WaitingDialog progressTask;
    Iterator iterator;
    DeviceMessage currentDevice;
    private RebootDeviceTask rebootTask;
    private JProgressBar progressBar;
    private JLabel statusLabel;

    public RebootBatch(KCenterView view, JLabel statusLabel, JProgressBar progressBar) {
        this.view = view;
        this.statusLabel = statusLabel;
        this.progressBar = progressBar;
    }

    final boolean start(List deviceList) {
        iterator = deviceList.iterator();
        this.currentDevice = (DeviceMessage) iterator.next();
        // The task is built with the first device's product name, and that task is reused for
        // every later device.
        this.rebootTask = new RebootDeviceTask(this.currentDevice.getProductName());
        prepareTask();
        timer = new Timer(1000, new RebootTickListener(this));
        timer.setRepeats(true);
        timer.start();
        return true;
    }

    final void prepareTask() {
        // Must follow the update of currentDevice so the task and the new dialog act on the same
        // device.
        this.rebootTask.current = this.currentDevice;
        progressTask = new WaitingDialog(view, statusLabel, progressBar, rebootTask);
    }
}
