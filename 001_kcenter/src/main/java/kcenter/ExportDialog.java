package kcenter;

import java.awt.Component;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableModel;

/**
 * Writes a log table to a CSV file: a line of column names, then one line per row in model
 * order, each cell as the table's renderer shows it. With true the user chooses the folder and the
 * file is written anew; with false (trimming, run on network threads) no dialog opens and rows are
 * appended in the last folder chosen, else in KCenterPath/Lists.
 */
final class ExportDialog {

    private static String lastFolder;

    private JTable table;
    private String title;
    private File file;

    ExportDialog(JTable table, String title, File file) {
        this.table = table;
        this.title = title;
        this.file = file;
    }

    /**
     * @return the folder, or null when the user cancels
     */
    static String chooseFolder(boolean ask) {
        if (ask) {
            JFileChooser fc = new JFileChooser(lastFolder);
            fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
            if (fc.showSaveDialog(null) != JFileChooser.APPROVE_OPTION) {
                return null;
            }
            lastFolder = fc.getSelectedFile().getAbsolutePath();
        }
        return lastFolder != null ? lastFolder : KCenterView.KCenterPath + File.separator + "Lists";
    }

    final void export(boolean anew) {
        export(anew, table.getModel().getRowCount());
    }

    /**
     * Writes the first rows of the underlying model, the oldest entries of a log.
     */
    final void export(boolean anew, int rows) {
        TableModel model = ((SortableTableModel) table.getModel()).model;
        boolean header = anew || file.length() == 0;
        try (PrintWriter out = new PrintWriter(new OutputStreamWriter(new FileOutputStream(file, !anew), StandardCharsets.UTF_8))) {
            for (int c = 0; header && c < table.getColumnCount(); c++) {
                out.print((c > 0 ? "," : "") + quote(table.getColumnName(c)));
            }
            if (header) {
                out.println();
            }
            for (int r = 0; r < rows && r < model.getRowCount(); r++) {
                for (int c = 0; c < table.getColumnCount(); c++) {
                    Object value = model.getValueAt(r, table.convertColumnIndexToModel(c));
                    Component cell = table.getCellRenderer(r, c).getTableCellRendererComponent(table, value, false, false, r, c);
                    String text = cell instanceof JLabel ? ((JLabel) cell).getText() : String.valueOf(value);
                    out.print((c > 0 ? "," : "") + quote(text));
                }
                out.println();
            }
        } catch (IOException ex) {
            Logger.getLogger(ExportDialog.class.getName()).log(Level.WARNING, title + ": " + ex);
        }
    }

    private static String quote(String text) {
        return "\"" + (text == null ? "" : text.replace("\"", "\"\"")) + "\"";
    }
}
