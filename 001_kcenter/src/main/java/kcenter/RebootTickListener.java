package kcenter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Polls the progress task on each timer tick and works through the device iterator one device at a
 * time.
 */
final class RebootTickListener implements ActionListener {

    /**
     * Controller instance.
     */
    private RebootBatch controller;

    /**
     * Create new instance.
     *
     * @param controller Controller instance
     */
    RebootTickListener(final RebootBatch controller) {
        // transfer controller
        this.controller = controller;
    }

    /**
     * Does nothing while the task still runs. A result above zero counts as a successful reboot.
     */
    @Override
    public final void actionPerformed(final ActionEvent event) {
        // when task finished
        if (!this.controller.progressTask.isRunning()) {
            // save current device reboot result
            final boolean result = controller.progressTask.getResult() > 0;
            // The finished device is reported before currentDevice is replaced, so the result goes
            // to the right device.
            this.controller.view.finishRebootDevice(
                    this.controller.currentDevice, result, true);
            // if iterator has next continue
            if (this.controller.iterator.hasNext()) {
                // modify current device
                this.controller.currentDevice = (DeviceMessage)
                        this.controller.iterator.next();
                // prepare task for the next device
                this.controller.prepareTask();
            } else {
                // stop timer
                this.controller.timer.stop();
                // finish display
                this.controller.view.finishGroupAction();
            }
        }
    }
}
