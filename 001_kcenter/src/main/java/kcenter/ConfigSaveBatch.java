/*
 * Saves configurations for a list of devices one at a time, driven by a repeating one-second Swing
 * timer. start() takes the first device and prepares a WaitingDialog for it. SaveConfigListener
 * then advances the shared iterator and calls prepareTask() for each further device.
 */
package kcenter;

import java.util.Iterator;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.Timer;

final class ConfigSaveBatch {

    final KCenterView view;
    Timer timer;
    WaitingDialog progressTask;
    Iterator iterator;
    DeviceMessage currentDevice;
    private ConfigBackupTask saveTask;
    private JProgressBar progressBar;
    private JLabel statusLabel;
    private final String description;

    public ConfigSaveBatch(KCenterView view, JLabel statusLabel, JProgressBar progressBar, String description) {
        this.view = view;
        this.progressBar = progressBar;
        this.statusLabel = statusLabel;
        this.description = description;
    }

    /**
     * The list must not be empty, because iterator.next() would throw NoSuchElementException.
     */
    final boolean start(List selectedList) {
        iterator = selectedList.iterator();
        this.currentDevice = (DeviceMessage) iterator.next();
        // A single task object is reused for every device; prepareTask() only swaps its device.
        this.saveTask = new ConfigBackupTask(this.currentDevice, this.description);
        prepareTask();
        timer = new Timer(1000, new SaveConfigListener(this));
        timer.setRepeats(true);
        timer.start();
        return true;
    }

    /**
     * Must run after currentDevice is updated, because it copies that device into the task before
     * building a new dialog.
     */
    final void prepareTask() {
        this.saveTask.deviceInfo = this.currentDevice;
        progressTask = new WaitingDialog(view, statusLabel, progressBar, saveTask);
    }
}
