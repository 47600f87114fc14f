package kcenter;

import java.util.Iterator;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.Timer;

final class FirmwareUpdateRunner {
    /**
     * Devices to upgrade.
     */
    Iterator iterator;
    /**
     * Current selected device.
     */
    DeviceMessage current;
    /**
     * Firmware file and task.
     */
    FirmwareFile file;
    /**
     * Display instance.
     */
    final KCenterView view;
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

    public FirmwareUpdateRunner(final KCenterView view, final JLabel statusLabel, final JProgressBar progressBar) {
        this.view = view;
        this.progressBar = progressBar;
        this.statusLabel = statusLabel;
    }

    final boolean start(final List devices) {
        iterator = devices.iterator();
        // An empty list throws NoSuchElementException here.
        current = (DeviceMessage) iterator.next();
        // The firmware is chosen from the first device's product name and reused for every later
        // device.
        file = new FirmwareFile(current.getProductName());
        // Returns false before any timer is created, so no device is processed.
        if(file.getFilename() == null) return false;
        prepareCurrent();
        // create refresh timer
        timer = new Timer(1000,
                new UpgradeTimerListener(this));
        // set timer repeats
        timer.setRepeats(true);
        // start timer
        timer.start();
        return true;
    }

    final void prepareCurrent() {
        // Only the target device changes between devices; the same FirmwareFile is reused with a
        // new dialog.
        file.device = current;
        progress = new WaitingDialog(view, statusLabel, progressBar, file);
    }
}
