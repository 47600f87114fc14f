/*
 * Sets up JDK logging for KCenter, switching between console output and a rotating debug log file.
 * configureLogging() resets the LogManager, sets the root level to INFO in debug mode or SEVERE
 * otherwise, and installs either a ConsoleHandler or a FileHandler. While the file handler is
 * active, System.out and System.err are redirected into loggers; switching back restores the
 * streams captured in the constructor.
 */
package kcenter;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ResourceBundle;
import java.util.logging.ConsoleHandler;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import javax.swing.JOptionPane;

public class LogSetup {

    private final String logDirectory;
    private PrintStream stdOut;
    private PrintStream stdErr;
    private Handler fileHandler;

    LogSetup(String logDirectory) {
        this.logDirectory = logDirectory;
        // The streams are captured once, at construction, so they can be restored after the
        // file-logging redirection has replaced them.
        stdOut = System.out;
        stdErr = System.err;
        fileHandler = null;
        Logger.getLogger("").getHandlers();
    }

    /**
     * Configuring the KCenter logging feature.
     */
    final void configureLogging(boolean debugMode, boolean debugToFile) {

        //Reset the log manager
        LogManager lm = LogManager.getLogManager();
        // reset() removes and closes all root handlers, so each call starts from no handlers.
        lm.reset();
        // Clearing the reference forces a new file handler below, because the old one was closed
        // by reset().
        if (debugToFile) {
            // reset closed the file handler; a new one is opened below
            fileHandler = null;
        }
        Logger log = lm.getLogger("");
        log.getLevel();

        if (debugMode) {
            log.setLevel(Level.INFO);
        } else {
            log.setLevel(Level.SEVERE);
        }

        if (!debugToFile) {
            // Closes the handler and restores the streams only when file logging was active; the
            // console handler is added in either case.
            if (fileHandler != null) {
                log.removeHandler(fileHandler);
                fileHandler.flush();
                fileHandler.close();
                fileHandler = null;
                //Restore the original streams
                System.setOut(stdOut);
                System.setErr(stdErr);
            }
            log.addHandler(new ConsoleHandler());

        } else {
            if (fileHandler == null) {
                try {
                    //Set logging directory
                    File dir = new File(logDirectory + "/debug");
                    if (!dir.exists()) {
                        // If the directory cannot be created, a dialog is shown and setup
                        // continues; the FileHandler constructor then fails, and that error is
                        // logged below.
                        if (!dir.mkdir()) {
                            JOptionPane.showMessageDialog(null, ResourceBundle.getBundle("kcenter/Bundle").getString("COULDN'T_CREATE_PRIMACENTER_HOME_DIRECTORY."), ResourceBundle.getBundle("kcenter/Bundle").getString("PRIMACENTER_INITIALIZE_FAILED"), JOptionPane.OK_OPTION);
                        }
                    }

                    // Rotates between two files, log0.txt and log1.txt (%g is the generation),
                    // each limited to about 100000 bytes, and appends to existing files.
                    fileHandler = new FileHandler(logDirectory + "/debug/log%g.txt", 100000, 2, true);
                    fileHandler.setFormatter(new SimpleFormatter());

                    log.addHandler(fileHandler);

                    //Redirect stdout and stderr to log file
                    Logger stdoutLogger = Logger.getLogger("stdout");
                    LoggingOutputStream los = new LoggingOutputStream(stdoutLogger, ConsoleLevel.STDOUT_LEVEL);
                    // Autoflushing PrintStreams send each println straight to the loggers.
                    System.setOut(new PrintStream(los, true));
                    Logger stderrLogger = Logger.getLogger("stderr");
                    LoggingOutputStream loserr = new LoggingOutputStream(stderrLogger, ConsoleLevel.STDERR_LEVEL);
                    System.setErr(new PrintStream(loserr, true));

                } catch (IOException ex) {
                    // On failure fileHandler stays null, so the next call with debugToFile tries
                    // again.
                    Logger.getLogger(LogSetup.class.getName()).log(Level.SEVERE, null, ex);
                } catch (SecurityException ex) {
                    Logger.getLogger(LogSetup.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }
    }
}
