/*
 * Each timer tick checks the batch's current save. If it has finished, the listener reports the
 * result, then either prepares the next device or stops the timer and ends the group action.
 */
package kcenter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class SaveConfigListener implements ActionListener {

    private ConfigSaveBatch batch;

    SaveConfigListener(ConfigSaveBatch batch) {
        this.batch = batch;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        // Ticks that arrive while a save is still running do nothing, so a slow save simply spans
        // several one-second ticks.
        if (batch.progressTask.isRunning()) {
            return;
        }

        // Only a positive result counts as success; ConfigBackupTask returns 1 or -1.
        boolean state = batch.progressTask.getResult() > 0;
        batch.view.finishSaveConfig(batch.currentDevice, state, true);
        //Proceed with the next item
        if (batch.iterator.hasNext()) {
            batch.currentDevice = (DeviceMessage) batch.iterator.next();
            batch.prepareTask();

        } else {
            //Action finished
            batch.timer.stop();
            // The view is told once, after the last device has been reported.
            batch.view.finishGroupAction();
        }
    }
}
