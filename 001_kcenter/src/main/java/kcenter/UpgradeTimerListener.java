/*
 * Timer callback that steps a FirmwareUpdateRunner through its devices one at a time. Each tick
 * does nothing while the current upgrade is still running. Otherwise it reports that upgrade's
 * result, then either prepares the next device or stops the timer and ends the group action.
 */
package kcenter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class UpgradeTimerListener
    implements ActionListener
{

    private FirmwareUpdateRunner owner;

    UpgradeTimerListener(FirmwareUpdateRunner runner)
    {
        owner = runner;
    }

    @Override
    public final void actionPerformed(ActionEvent event)
    {
        if(owner.progress.isRunning())
        {
            return;
        }
        // A result above zero counts as success.
        boolean success = owner.progress.getResult() > 0;
        owner.view.finishUpgradeDevice(owner.file, success, true);
        if(owner.iterator.hasNext())
        {
            owner.current = (DeviceMessage)owner.iterator.next();
            owner.prepareCurrent();
        } else
        {
            owner.timer.stop();
            owner.view.finishGroupAction();
        }
    }
}
