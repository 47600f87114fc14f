package multiview;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

import javax.swing.JOptionPane;

final class OptionsSaveListener implements ActionListener {

    private OptionsDialog dialog;

    OptionsSaveListener(OptionsDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {

        /*
         * We can't save anything if we don't have
         * a selected panel.
         */
        if (dialog.viewer.selectedPanel == null) {
            JOptionPane.showMessageDialog(null, "No device selected. Please select a device",
                    "Error", JOptionPane.ERROR_MESSAGE);
            return;
        }

        // Set the compression settings in the selected panel.
        dialog.viewer.selectedPanel.setEncodingPreferences(dialog.eightBitCheckBox.isSelected(),
                dialog.noCompressionButton.isSelected(), dialog.lanButton.isSelected(),
                dialog.fastInternetButton.isSelected(), dialog.slowInternetButton.isSelected());

        /*
         * Set the desktop sharing, view only,
         * and cursor settings.
         */
        DeviceFrame panel = dialog.viewer.selectedPanel;
        // Read every control before hiding the dialog further down.
        boolean newView = dialog.viewOnlyCheckBox.isSelected();
        boolean newShare = dialog.sharedSessionCheckBox.isSelected();
        boolean noCursor = dialog.noCursorButton.isSelected();
        boolean dotCursor = dialog.dotCursorButton.isSelected();

        /*
         * Apply view-only mode to the connection,
         * if there is one.
         */
        panel.viewOnly = newView;
        // With no connection yet, only the panel field records view-only.
        if (panel.connection != null) {
            panel.connection.setMouseListening(!newView);
        }
        panel.shareDesktop = newShare;
        // No cursor gives 0, Dot gives 1, and otherwise 2. This is the inverse of loadSettings.
        int localCursor = noCursor ? 0 : (
                dotCursor ? 1 : 2);
        // The connection is only told when the cursor type actually changes.
        if (localCursor != panel.cursorType) {
            panel.cursorType = localCursor;

            /*
             * Since the connection may not be established yet,
             * we must check for null.
             */
            if (panel.connection != null) {
                panel.connection.selectCursor(localCursor);
            }
        }

        // Now hide the dialog box.
        dialog.setVisible(false);

        // Get the host options file directory.
        DeviceFrame selectedPanel = dialog.viewer.selectedPanel;
        File optionsDir = new File(selectedPanel.viewer.appDataDir, "options");
        // mkdir creates just the last level, so appDataDir must already exist.
        if (!optionsDir.exists() && !optionsDir.mkdir()) {
            selectedPanel.viewer.fatalError("Couldn't create MKViewer/options directory");
        }

        /*
         * Store settings into a properties object.
         */
        Properties options = new Properties();
        // Values are read back from the panel after setEncodingPreferences, not from the buttons.
        options.setProperty("preferredEncoding",
                Integer.toString(selectedPanel.preferredEncoding));
        options.setProperty("compressLevel",
                Integer.toString(selectedPanel.compressLevel));
        options.setProperty("eightBitColors", selectedPanel.eightBitColors ? "true" : "false");
        options.setProperty("reverseMouseButtons2And3", "false");
        options.setProperty("shareDesktop", selectedPanel.shareDesktop ? "true" : "false");
        options.setProperty("viewOnly", selectedPanel.viewOnly ? "true" : "false");
        options.setProperty("cursorType", Integer.toString(selectedPanel.cursorType));
        // Properties rejects null values, so userId is only written when set.
        if (selectedPanel.viewer.user != null) {
            options.setProperty("userId", selectedPanel.viewer.user);
        }

        // Store options in a file named after host and port.
        String optionsFileName = selectedPanel.host + "-" + Integer.toString(selectedPanel.port);
        File optionsFile = new File(optionsDir, optionsFileName);
        try (FileOutputStream out = new FileOutputStream(optionsFile)) {
            options.store(out, "");
        } catch (IOException x) {
            // The settings are already applied to the panel, so a failed write only loses
            // persistence.
            System.out.println("Couldn't store options into " + optionsFileName);
        }
    }
}
