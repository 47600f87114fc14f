package kcenter;

import java.io.File;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JTable;
import javax.swing.table.TableColumn;

/**
 * Prima Log List
 */

public final class PrimaLog {

    private String path = KCenterView.KCenterPath + File.separator + "Lists" + File.separator + ResourceBundle.getBundle("kcenter/Bundle").getString("PrimaLogSerial");
    private PrimaLogTableModel model;
    private List entries = AppUtils.loadList(path);
    private int limit;
    private boolean exportOnTrim;
    private JTable table;

    PrimaLog(JTable t) {
        super();

        model = new PrimaLogTableModel(entries, t);
        table = t;
        // Ensure that the table's first column size is as big as needed.
        TableColumn col = t.getColumnModel().getColumn(0);
        col.setMaxWidth(200);
        col.setPreferredWidth(200);

    }

    public final void configure(int max, boolean export) {
        limit = max;
        exportOnTrim = export;
        this.addEntry(null, null);
    }

    final void exportAll() {
        String folder = ExportDialog.chooseFolder(true);
        if (folder != null) {
            File file = new File(folder + File.separator + ResourceBundle.getBundle("kcenter/Bundle").getString("PrimaLogSave"));
            ExportDialog export = new ExportDialog(table, ResourceBundle.getBundle("kcenter/Bundle").getString("PrimaLogTitle"), file);
            export.export(true);
        }
    }

    private void exportTrimmed(int toRemove) {
        String folder = ExportDialog.chooseFolder(false);
        if (folder != null) {
            File file = new File(folder + File.separator + ResourceBundle.getBundle("kcenter/Bundle").getString("PrimaLogSave"));
            ExportDialog export = new ExportDialog(table, ResourceBundle.getBundle("kcenter/Bundle").getString("PrimaLogTitle"), file);
            export.export(false, toRemove);
        }
    }

    public final synchronized void addEntry(String oid, String value) {

        if (value != null) entries.add(new LogPrima(oid, value));
        // Check for the table size.
        int size = entries.size();
        if (limit >= 0 && size > limit) {
            // Check for the number of entries to remove.
            int remove = size - (limit / 2);
            // If export on trimming has been enabled, export trimmed entries.
            if (exportOnTrim) exportTrimmed(remove);
            // Remove the trimmed entries.
            for (int i = 0; i < remove; i++) entries.remove(0);
        }
        // Save the changes.
        AppUtils.saveList(path, entries);
        // Refresh the table.
        model.refresh(entries.size() - 1);
    }

    final synchronized void clear() {
        // Should we export before actually emptying the log ?
        if (exportOnTrim) exportTrimmed(entries.size());
        entries.clear();
        // Save the changes.
        AppUtils.saveList(path, entries);
        // Refresh the table.
        model.refresh(-1);
    }

}
