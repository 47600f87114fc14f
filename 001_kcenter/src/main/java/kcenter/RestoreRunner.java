/*
 * Restores one ConfigBackup onto a list of devices, one device at a time. start opens a
 * WaitingDialog for the first device, and a repeating one-second Swing timer drives
 * RestoreTickListener, which reports each result to the view, advances iterator and current, and
 * calls prepareCurrent until no devices remain.
 */
package kcenter;

import java.util.Iterator;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.Timer;

final class RestoreRunner {
    Iterator iterator;
    DeviceMessage current;
    /**
     * Progress task.
     */
    private RestoreConfigTask restoreTask;
    /**
     * Display instance.
     */
    KCenterView view;
    /**
     * Task refresher.
     */
    Timer timer;
    /**
     * Progress display.
     */
    WaitingDialog progress;
    /**
     * Progress bar object.
     */
    private JProgressBar progressBar;
    /**
     * Status label object.
     */
    private JLabel statusLabel;

    public RestoreRunner(final KCenterView view, final JLabel statusLabel, final JProgressBar progressBar) {
        this.view = view;
        this.statusLabel = statusLabel;
        this.progressBar = progressBar;
    }

    final boolean start(final List devices, final ConfigBackup config) {
        iterator = devices.iterator();
        // The list must not be empty, since next() on an empty iterator throws
        // NoSuchElementException; start never returns false.
        current = (DeviceMessage) iterator.next();
        restoreTask = new RestoreConfigTask(config);
        prepareCurrent();
        timer = new Timer(1000, new RestoreTickListener(this));
        timer.setRepeats(true);
        timer.start();
        return true;
    }

    final void prepareCurrent() {
        // One task object is reused for every device, so only its target changes here, and a fresh
        // dialog is built around it.
        restoreTask.current = current;
        progress = new WaitingDialog(view, statusLabel, progressBar, restoreTask);
    }

}
