/*
 * Keeps the RADIUS session log: entries are loaded from and saved to a serialized list in the
 * application's Lists folder and shown through a RadiusTableModel on the given JTable. At
 * construction one RadiusListener thread is created per distinct client port read from
 * ConfigStore, each handed this logger. addEntry, terminateSession and clear are synchronized on
 * the logger and save the list after each change; addEntry also trims it to the cap set by
 * setLimit. stopWorkers interrupts the listeners and closes their sockets.
 */
package kcenter;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JTable;

public final class RadiusLogger {

    private String         logPath                     = KCenterView.KCenterPath + File.separator + "Lists"
            + File.separator + ResourceBundle.getBundle("kcenter/Bundle").getString("RadiusLogSerial");

    /**
     * Field initializers run in order before the constructor body, so logPath is set before this
     * load reads it.
     */
    private List           entries                     = AppUtils.loadList(logPath);

    private RadiusTableModel      tableModel;
    /**
     * Negative turns trimming off; it stays 0 until setLimit runs.
     */
    private int            maxEntries;
    private boolean        saveOnTrim;
    private JTable         table;

    private ConfigStore    deviceConfig;
    public List            devices;
    private List           workers;

    public RadiusLogger(JTable log) {
        workers = new ArrayList();
        tableModel = new RadiusTableModel(entries, this, log);
        table = log;
        startWorkers();
    }

    public final void setLimit(int max, boolean save) {
        maxEntries = max;
        saveOnTrim = save;
        // A null entry adds nothing but runs the trim check and save, so a new limit applies at
        // once.
        addEntry(null);
    }

    final void saveLogAs() {
        String folder;
        folder = ExportDialog.chooseFolder(true);
        if (folder != null) {
            File file = new File(folder + File.separator + ResourceBundle.getBundle("kcenter/Bundle").getString("RadiusLogSave"));
            ExportDialog d = new ExportDialog(table, ResourceBundle.getBundle("kcenter/Bundle").getString("RadiusLogTitle"), file);
            d.export(true);
        }
    }
    private void archiveEntries(int count) {
        String folder;
        folder = ExportDialog.chooseFolder(false);
        if (folder != null) {
            File file = new File(folder + File.separator + ResourceBundle.getBundle("kcenter/Bundle").getString("RadiusLogSave"));
            ExportDialog d = new ExportDialog(table, ResourceBundle.getBundle("kcenter/Bundle").getString("RadiusLogTitle"), file);
            d.export(false, count);
        }
    }

    public final synchronized void addEntry(LogRadius e) {
        if (e != null) {
            entries.add(e);
        }
        int size = entries.size();
        // over the limit: keep only the newest half, optionally archiving the removed ones
        if (maxEntries >= 0 && size > maxEntries) {
            // E.g. a limit of 100 reached with 101 entries gives 101 - 50 = 51 removed, leaving
            // the newest 50.
            int count = (size - (maxEntries / 2));
            if (saveOnTrim) {
                // Archiving runs before removal, while the oldest rows are still in the list.
                archiveEntries(count);
            }
            for (int i = 0; i < count; i++) {
                entries.remove(0);
            }
            tableModel.refresh();
        } else if (e != null) {
            // Only a real row is announced: for an empty log, row -1 is the header row and the
            // table would rebuild its columns, dropping the date renderers.
            tableModel.rowsInserted(size - 1, size - 1);
        }
        AppUtils.saveList(logPath, entries);
    }

    public final synchronized boolean terminateSession(String sessionID, int cause) {
        Iterator i = entries.iterator();
        while (i.hasNext()) {
            LogRadius entry = (LogRadius) i.next();
            // Only the first open entry (status 1) with this session ID is closed, set to status 2
            // with the current time and cause; false means no open entry matched.
            if (sessionID.contentEquals(entry.sessionID) && entry.status == 1) {
                entry.status = 2;
                entry.stopTime = (new Date()).getTime();
                entry.terminateCause = cause;
                AppUtils.saveList(logPath, entries);
                tableModel.refresh(entries.lastIndexOf(entry));
                return true;
            }
        }
        return false;
    }

    public final synchronized void clear() {
        if (saveOnTrim) {
            // The whole list is archived before it is emptied.
            archiveEntries(entries.size());
        }
        entries.clear();
        AppUtils.saveList(logPath, entries);
        tableModel.refresh();
    }

    /**
     * Reloads the client list from a new ConfigStore and reads each client's port.
     * Non-numeric values are logged and skipped, and clients sharing a port share one listener.
     */
    public final void startWorkers() {
        deviceConfig = new ConfigStore();
        devices = deviceConfig.getRadiusClients();
        // Old listeners are only dropped from the list, not stopped; stopWorkers has to run first
        // when restarting.
        workers.clear();
        for (Iterator i = devices.iterator(); i.hasNext();) {
            DeviceInfo info = (DeviceInfo) i.next();
            try {
                int port = Integer.parseInt(info.port);
                boolean portInUse = false;
                // one listener per port
                for (Iterator it = workers.iterator(); it.hasNext();) {
                    RadiusListener listener = (RadiusListener) it.next();
                    if (listener.port == port) {
                        portInUse = true;
                        break;
                    }
                }
                if (portInUse)
                    continue;
                workers.add(new RadiusListener(port, this));
            } catch (NumberFormatException ex) {
                Logger.getLogger(RadiusLogger.class.getName()).log(Level.WARNING, ex.toString());
            }
        }
    }

    public final void stopWorkers() {
        for (Iterator i = workers.iterator(); i.hasNext();) {
            RadiusListener worker = (RadiusListener) i.next();
            if (worker.isAlive()) {
                // A thread blocked in a socket receive is woken by closing the socket, not by the
                // interrupt, so both are done.
                worker.interrupt();
            }
            if (worker.socket != null && !worker.socket.isClosed()) {
                worker.socket.close();
            }
            // The workers list itself is not cleared here.
            worker.socket = null;
        }
    }
}
