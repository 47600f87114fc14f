package kcenter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Each tick checks the current dialog and records its result, then moves to the next device or
 * stops the timer.
 */
final class RestoreTickListener implements ActionListener {

    /**
     * Controller instance.
     */
    private RestoreRunner owner;

    /**
     * Create new instance.
     *
     * @param owner Controller instance
     */
    RestoreTickListener(final RestoreRunner owner) {
        this.owner = owner;
    }

    @Override
    public final void actionPerformed(final ActionEvent event) {
        // when task finished
        if (!this.owner.progress.isRunning()) {
            // save current device restore result
            final boolean status = owner.progress.getResult() > 0;
            // A result above zero counts as success. The device is reported before current is
            // advanced.
            this.owner.view.finishRestoreConfig(
                    this.owner.current, status, true);
            // if iterator has next continue
            if (this.owner.iterator.hasNext()) {
                // modify current device
                this.owner.current = (DeviceMessage)
                        this.owner.iterator.next();
                // prepare task for the next device
                this.owner.prepareCurrent();
            } else {
                // stop timer
                this.owner.timer.stop();
                // finish display
                this.owner.view.finishGroupAction();
            }
        }
    }
}
