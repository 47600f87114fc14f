/*
 * Runs a Sampler task on a SwingWorker and shows its progress. It can do this in one of two ways.
 * The short constructor creates no window and reports through a label and progress bar the caller
 * supplies, or through the worker's progress if no bar is given. The long constructor builds a
 * modal dialog with a timer-driven busy animation, starts the worker and then shows the dialog.
 * WaitingWorker and BusyAnimationListener read and write these package fields directly. The
 * worker's done() stops the timer, disposes the dialog and resets the task, and getResult then
 * returns the task's value.
 */
package kcenter;

import java.awt.Cursor;
import java.awt.Font;
import java.util.ResourceBundle;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.WindowConstants;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

/**
 * Modal dialog showing a busy animation while a task runs in a background worker.
 */
public final class WaitingDialog extends JDialog {
    /**
     * Reference passed to the task's sample call, so the task can report progress and messages
     * back to this dialog.
     */
    public WaitingDialog self;
    
    /**
     * Remains null with the short constructor; the worker and done() check for null before using
     * it.
     */
    Timer busyTimer = null;
    final Sampler task;
    final WaitingWorker worker;
    /**
     * Holds 15 animation frames, loaded only by the long constructor. BusyAnimationListener cycles
     * iconIndex through 0 to 14.
     */
    final Icon[] busyIcons = new Icon[15];
    int iconIndex = 0;
    private int progress = 0;
    /**
     * Set to true when doInBackground starts and back to false at the end of done().
     */
    boolean running = false;
    
    JLabel busyLabel;
    private JProgressBar progressBar;
    private JLabel progressMessageLabel;
    private JLabel waitingLabel;
    
    public final boolean isRunning() {
        return running;
    }
    
    public final void updateProgress(int newProgress) {
        if (newProgress < 0) {
            // no progress value given: advance by a quarter of the remaining way
            progress += (100 - progress)/4;
        } else {
            progress = newProgress;
        }
        if (progressBar != null) {
            // sample runs on the worker's thread; Swing is changed on the event thread
            final int value = progress;
            SwingUtilities.invokeLater(() -> progressBar.setValue(value));
        } else {
            // With no bar to update, the value is published as the worker's progress property
            // instead.
            worker.reportProgress(progress);
        }
    }
    
    public final void setProgressMessage(String progressMessage) {
        // Messages are dropped when no label was supplied.
        if (progressMessageLabel != null) {
            SwingUtilities.invokeLater(() -> progressMessageLabel.setText(progressMessage));
        }
    }
    
    /**
     * Uses the no-argument JDialog constructor, so parent is not used, and it never shows a
     * window. It only wires the caller's label and bar and starts the task at once.
     */
    public WaitingDialog(JFrame parent, JLabel progressMessageLabel, JProgressBar progressBar, Sampler task) {
        self = this;
        busyTimer = null;
        this.progressMessageLabel = progressMessageLabel;
        this.progressBar = progressBar;
        this.task = task;
        // The task must be assigned before the worker is created and started, because
        // doInBackground reads it.
        worker = new WaitingWorker(this);
        worker.execute();
    }
    
    public WaitingDialog(JFrame parent, String waitingMessage, Sampler task) {
        super(parent, true);
        waitingLabel = new JLabel();
        busyLabel = new JLabel();
        progressMessageLabel = new JLabel();
        progressBar = new JProgressBar();
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        ResourceBundle resources = ResourceBundle.getBundle("kcenter/Bundle");
        
        setTitle(resources.getString("DialogWaiting.title"));
        setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        setFocusCycleRoot(false);
        setModal(true);
        setName("Form");
        setResizable(false);
        // Closing the window cancels the worker rather than disposing the dialog directly.
        addWindowListener(new WaitingWindowListener(this));
        waitingLabel.setFont(new Font("Tahoma", 1, 12));
        waitingLabel.setHorizontalAlignment(SwingConstants.CENTER);
        waitingLabel.setName("waitingMessage");
        busyLabel.setHorizontalAlignment(SwingConstants.LEFT);
        busyLabel.setName("busyAnimation");
        progressMessageLabel.setName("progressMessage");
        progressBar.setName("progressBar");
        
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
          layout.createParallelGroup(GroupLayout.LEADING)
          .add(layout.createSequentialGroup()
            .addContainerGap()
            .add(layout.createParallelGroup(GroupLayout.LEADING)
              .add(layout.createSequentialGroup()
                .add(layout.createParallelGroup(GroupLayout.LEADING)
                  .add(progressBar, GroupLayout.DEFAULT_SIZE, 420, Short.MAX_VALUE)
                  .add(waitingLabel, GroupLayout.DEFAULT_SIZE, 420, Short.MAX_VALUE)
                  .add(GroupLayout.TRAILING, progressMessageLabel, GroupLayout.DEFAULT_SIZE, 420, Short.MAX_VALUE)
                ).addContainerGap()
              )
              .add(GroupLayout.TRAILING, layout.createSequentialGroup()
                .add(busyLabel, GroupLayout.PREFERRED_SIZE, 32, GroupLayout.PREFERRED_SIZE)
                .add(198, 198, 198)
              )
            )
          )
        );
        layout.setVerticalGroup(
          layout.createParallelGroup(GroupLayout.LEADING)
          .add(layout.createSequentialGroup()
            .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .add(waitingLabel, GroupLayout.PREFERRED_SIZE, 31, GroupLayout.PREFERRED_SIZE)
            .add(23, 23, 23)
            .add(busyLabel, GroupLayout.PREFERRED_SIZE, 31, GroupLayout.PREFERRED_SIZE)
            .addPreferredGap(LayoutStyle.RELATED)
            .add(progressMessageLabel, GroupLayout.PREFERRED_SIZE, 12, GroupLayout.PREFERRED_SIZE)
            .addPreferredGap(LayoutStyle.RELATED)
            .add(progressBar, GroupLayout.PREFERRED_SIZE, 17, GroupLayout.PREFERRED_SIZE)
            .addContainerGap()
          )
        );
        // pack must run after the layout is complete, because centering relies on the packed size.
        pack();
    
        AppUtils.centerOn(this, parent);


        waitingLabel.setText(waitingMessage);
        waitingLabel.updateUI();
        
        resources = ResourceBundle.getBundle("kcenter/resources/KCenterApp");
        for (int i = 0; i < busyIcons.length; i++) {
            // Icon file names come from the numbered StatusBar.busyIcons keys in the application
            // bundle, loaded relative to this class's resources folder.
            busyIcons[i] = new ImageIcon(getClass().getResource("resources/" + resources.getString("StatusBar.busyIcons[" + i + "]")));
        }
        ImageIcon idleIcon = new ImageIcon(getClass().getResource("resources/" + resources.getString("StatusBar.idleIcon")));
        // The idle icon shows until the timer's first tick replaces it with frame 1.
        busyLabel.setIcon(idleIcon);
        
        // The tick interval in milliseconds comes from the bundle. A value that is not an integer
        // makes the constructor throw NumberFormatException.
        int delay = Integer.parseInt(resources.getString("StatusBar.busyAnimationRate"));
        busyTimer = new Timer(delay, new BusyAnimationListener(this));
        iconIndex = 0;
        busyTimer.setRepeats(true);
        busyTimer.start();
        self = this;
        this.task = task;
        worker = new WaitingWorker(this);
        worker.execute();
        this.requestFocus();
        // Showing the modal dialog blocks the calling code until the dialog is disposed. done()
        // disposes it when the task finishes or is cancelled.
        this.setVisible(true);
    }
        
    public final int getResult() {
        try {
            // worker.get() blocks until the task has finished, then casts the sample result to
            // Integer.
            return (Integer)worker.get();
        } catch (InterruptedException | ExecutionException | CancellationException e) {
            Logger.getLogger(getClass().getName()).log(Level.WARNING, e.toString());
        }
        // An interrupted, failed or cancelled task returns 0.
        return 0;
    }
    
}
