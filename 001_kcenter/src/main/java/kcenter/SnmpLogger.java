/*
 * Keeps the SNMP trap log: entries are loaded from and saved to a serialized list in the Lists
 * folder and shown through a LogTableModel on the given JTable. The constructor starts a JDMK
 * daemon task server and a trap dispatcher whose SnmpTrapHandler is given this logger and the
 * PrimaLog, running the dispatcher on its own maximum-priority thread. addEntry and clear are
 * synchronized, trim or empty the list and save it after every change.
 */
package kcenter;

import com.sun.jdmk.tasks.DaemonTaskServer;
import com.sun.management.snmp.SnmpEventReportDispatcher;

import java.io.File;
import java.util.List;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JTable;

final class SnmpLogger {

    private String                   logPath                  = KCenterView.KCenterPath + File.separator + "Lists"
            + File.separator + ResourceBundle.getBundle("kcenter/Bundle").getString("SNMPLogSerial");

    private List                     entries                  = AppUtils.loadList(logPath);

    private LogTableModel            tableModel;
    private int                      maxEntries;
    private boolean                  saveOnTrim;
    private JTable                   table;

    private DaemonTaskServer         taskServer;
    private SnmpEventReportDispatcher trapDispatcher;
    private Thread                   listenerThread;

    SnmpLogger(JTable log, PrimaLog primaLog) {
        tableModel = new LogTableModel(entries, log);
        table = log;
        taskServer = null;
        listenerThread = null;
        // Both listener fields are still null here, so this call closes nothing.
        closeListener();
        // listen for SNMP traps on port 162
        try {
            // If any setup step throws, the exception is logged, what was started is closed, and the
            // log keeps working without a trap listener.
            taskServer = new DaemonTaskServer();
            taskServer.start(5);
            trapDispatcher = new SnmpEventReportDispatcher(162, null, taskServer, null);
            trapDispatcher.addTrapListener(new SnmpTrapHandler(this, primaLog));
            // Started last, so a failure in an earlier step leaves no thread running.
            listenerThread = new Thread(trapDispatcher);
            listenerThread.setPriority(Thread.MAX_PRIORITY);
            listenerThread.start();
        } catch (Exception e) {
            Logger.getLogger(SnmpLogger.class.getName()).log(Level.WARNING, e.toString());
            closeListener();
        }
    }

    public final void setLimit(int max, boolean save) {
        maxEntries = max;
        saveOnTrim = save;
        addEntry(null);
    }

    final void saveLogAs() {
        String folder;
        folder = ExportDialog.chooseFolder(true);
        if (folder != null) {
            File file = new File(folder + File.separator + ResourceBundle.getBundle("kcenter/Bundle").getString("SNMPLogSave"));
            ExportDialog d = new ExportDialog(table, ResourceBundle.getBundle("kcenter/Bundle").getString("SNMPLogTitle"), file);
            d.export(true);
        }
    }
    private void archiveEntries(int count) {
        String folder;
        folder = ExportDialog.chooseFolder(false);
        if (folder != null) {
            File file = new File(folder + File.separator + ResourceBundle.getBundle("kcenter/Bundle").getString("SNMPLogSave"));
            ExportDialog d = new ExportDialog(table, ResourceBundle.getBundle("kcenter/Bundle").getString("SNMPLogTitle"), file);
            d.export(false, count);
        }
    }

    public final synchronized void addEntry(LogSNMP e) {
        if (e != null) {
            // The table model hears how many trap objects this entry carries before the entry
            // joins the list.
            tableModel.addObjectColumns(e.objects.size());
            entries.add(e);
        }
        int size = entries.size();
        if (maxEntries >= 0 && size > maxEntries) {
            // E.g. a limit of 20 and 21 entries removes 21 - 10 = 11 of the oldest, leaving 10.
            int count = (size - (maxEntries / 2));
            if (saveOnTrim) {
                archiveEntries(count);
            }
            for (int i = 0; i < count; i++) {
                entries.remove(0);
            }
        }
        AppUtils.saveList(logPath, entries);
        // Always the last index, even after a trim or the null entry from setLimit; an empty list
        // gives -1.
        tableModel.refresh(entries.size() - 1);
    }
    final synchronized void clear() {
        if (saveOnTrim) {
            // Archived before emptying, while the rows are still there.
            archiveEntries(entries.size());
        }
        entries.clear();
        AppUtils.saveList(logPath, entries);
        tableModel.refresh(-1);
    }

    private void closeListener() {
        try {
            if (trapDispatcher != null) {
                // An exception here is swallowed, so the constructor's failure path cannot throw
                // from it; if close throws, terminate is skipped.
                trapDispatcher.close();
            }
            if (taskServer != null) {
                taskServer.terminate();
            }
        } catch (Exception e) {
        }
        return;
    }
}
