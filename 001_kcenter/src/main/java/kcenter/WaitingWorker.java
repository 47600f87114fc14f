/*
 * Runs the dialog's Sampler task off the event thread, marking the dialog as running while the
 * task is active. When the task ends or is cancelled, done() stops the animation, sets the
 * progress to 100, disposes the dialog and resets the task.
 */
package kcenter;

import javax.swing.SwingWorker;

final class WaitingWorker extends SwingWorker {
    private WaitingDialog dialog;

    public WaitingWorker(WaitingDialog dialog) {
        super();
        this.dialog = dialog;
    }

    @Override
    protected final void done() {
        if (dialog.busyTimer != null) {
            dialog.busyTimer.stop();
        }
        try {
            //setting progress to 100
            setProgress(100);
            
            dialog.dispose(); //close dialog
            // The task is reset only after the dialog is disposed. If dispose or reset throws, the
            // error is printed, but running is still cleared.
            dialog.task.reset();
        } catch(Exception e) {
            e.printStackTrace();
        }
        dialog.running = false;
    }

    @Override
    protected final Object doInBackground() {
        dialog.running = true;
        if (dialog.busyTimer != null) {
            // The timer is already running when the long constructor created it; the short
            // constructor leaves it null.
            dialog.busyTimer.start();
        }
        return dialog.task.sample(dialog.self);
    }

    // lets the dialog report progress through the protected setProgress
    void reportProgress(int value) {
        setProgress(value);
    }
}
