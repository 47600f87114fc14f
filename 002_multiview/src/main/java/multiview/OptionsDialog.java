/*
 * Builds the non-modal, always-on-top connection options window and moves settings between its
 * controls and the viewer's selected DeviceFrame. initComponents creates three titled panels,
 * compression radio buttons with an 8-bit check box, local cursor radio buttons and session check
 * boxes, and wires Cancel to OptionsCancelListener and Save to OptionsSaveListener. loadSettings
 * copies the selected panel's encoding, compression level, colour depth, cursor type and session
 * flags into the controls; the save listener reads the package-private controls back into the
 * panel. Both paths read viewer.selectedPanel when they run, so the dialog follows whichever
 * device is selected at that moment.
 */
package multiview;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

/*
 * Connection Options Dialog.
 */
public final class OptionsDialog extends JDialog {

    /**
     * Fixed at construction; loadSettings and the save listener both reach the selected panel
     * through it, so it must not be null.
     */
    final KViewMult viewer;

    /**
     * Makes the four compression radio buttons exclusive; the 8-bit check box sits outside the
     * group and toggles on its own.
     */
    private javax.swing.ButtonGroup compressionGroup;

    /**
     * Holds the three cursor buttons so selecting one clears the others.
     */
    private javax.swing.ButtonGroup cursorGroup;

    private JButton cancelButton;

    /**
     * Controls left package-private are read directly by OptionsSaveListener; normalCursorButton
     * can stay private because the save listener treats neither No Cursor nor Dot selected as
     * Normal.
     */
    JRadioButton dotCursorButton;

    JCheckBox eightBitCheckBox;

    JRadioButton fastInternetButton;

    private JPanel compressionPanel;

    private JPanel cursorPanel;

    private JPanel sessionPanel;

    JRadioButton lanButton;

    JRadioButton noCursorButton;

    private JRadioButton normalCursorButton;

    JRadioButton noCompressionButton;

    private JButton saveButton;

    JCheckBox sharedSessionCheckBox;

    JRadioButton slowInternetButton;

    JCheckBox viewOnlyCheckBox;

    /**
     * Builds the controls first, then centres the window, since centring needs the size that
     * packing produces.
     */
    public OptionsDialog(Frame parent, KViewMult viewer) {
        // false makes the dialog non-modal, so showing it does not block the caller.
        super(parent, false);
        this.viewer = viewer;
        setIconImage(new ImageIcon(getClass().getResource("/multiview/resources/mkview_s.png")).getImage());
        initComponents();

        // Center the dialog box on the screen.
        Dimension screenSize = getToolkit().getScreenSize();
        // Read after initComponents, whose pack call sets this size.
        Dimension size = getSize();
        // For example a 1920x1080 screen and a 640x300 dialog give (640, 390), equal margins on
        // each side; integer division drops an odd pixel.
        setLocation((screenSize.width - size.width) / 2, (screenSize.height - size.height) / 2);
    }

    /**
     * Creates every control, groups the radio buttons, sets the defaults shown until loadSettings
     * runs, lays out the three panels above the button row and packs the window.
     */
    @SuppressWarnings({"FieldCanBeLocal", "CodeBlock2Expr"})
    private void initComponents() {
        compressionGroup = new javax.swing.ButtonGroup();
        cursorGroup = new javax.swing.ButtonGroup();
        compressionPanel = new JPanel();
        slowInternetButton = new JRadioButton();
        fastInternetButton = new JRadioButton();
        lanButton = new JRadioButton();
        noCompressionButton = new JRadioButton();
        eightBitCheckBox = new JCheckBox();
        cursorPanel = new JPanel();
        noCursorButton = new JRadioButton();
        dotCursorButton = new JRadioButton();
        normalCursorButton = new JRadioButton();
        sessionPanel = new JPanel();
        sharedSessionCheckBox = new JCheckBox();
        viewOnlyCheckBox = new JCheckBox();
        cancelButton = new JButton();
        saveButton = new JButton();

        //======== this ========
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Connection Options");
        // Keeps the options window above other windows, which matters because it is non-modal and
        // could otherwise fall behind the viewer.
        setAlwaysOnTop(true);

        //======== compressionPanel ========
        {
            compressionPanel.setBorder(BorderFactory.createTitledBorder("Compression"));

            //---- slowInternetButton ----
            compressionGroup.add(slowInternetButton);
            slowInternetButton.setText("Slow Internet");

            //---- fastInternetButton ----
            fastInternetButton.setSelected(true);
            // Fast Internet is the starting choice, so it is what the dialog shows if loadSettings
            // never runs or returns early with no device selected.
            compressionGroup.add(fastInternetButton);
            fastInternetButton.setText("Fast Internet");

            //---- lanButton ----
            compressionGroup.add(lanButton);
            lanButton.setText("LAN");

            //---- noCompressionButton ----
            compressionGroup.add(noCompressionButton);
            noCompressionButton.setText("No Compression");

            //---- eightBitCheckBox ----
            eightBitCheckBox.setText("Restrict to 8-bit (slow networks)");

            // Each panel gets its own GroupLayout, built with that same panel as its host.
            GroupLayout compressionPanelLayout = new GroupLayout(compressionPanel);
            compressionPanel.setLayout(compressionPanelLayout);
            compressionPanelLayout.setHorizontalGroup(
                compressionPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(compressionPanelLayout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(compressionPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(slowInternetButton)
                            .addComponent(fastInternetButton)
                            .addComponent(lanButton)
                            .addComponent(noCompressionButton)
                            .addComponent(eightBitCheckBox))
                        .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
            );
            // The 18-pixel gap sets the 8-bit check box apart from the four exclusive compression
            // choices above it.
            compressionPanelLayout.setVerticalGroup(
                compressionPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(compressionPanelLayout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(slowInternetButton)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(fastInternetButton)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(lanButton)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(noCompressionButton)
                        .addGap(18, 18, 18)
                        .addComponent(eightBitCheckBox)
                        .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
            );
        }

        //======== cursorPanel ========
        {
            cursorPanel.setBorder(BorderFactory.createTitledBorder("Local Cursor"));

            //---- noCursorButton ----
            cursorGroup.add(noCursorButton);
            noCursorButton.setText("No Cursor");

            //---- dotCursorButton ----
            cursorGroup.add(dotCursorButton);
            dotCursorButton.setText("Dot");

            //---- normalCursorButton ----
            normalCursorButton.setSelected(true);
            // Normal is the starting cursor choice and matches the value loadSettings falls back
            // to for unknown cursor types.
            cursorGroup.add(normalCursorButton);
            normalCursorButton.setText("Normal");

            GroupLayout cursorPanelLayout = new GroupLayout(cursorPanel);
            cursorPanel.setLayout(cursorPanelLayout);
            cursorPanelLayout.setHorizontalGroup(
                cursorPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(cursorPanelLayout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(cursorPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(dotCursorButton)
                            .addComponent(noCursorButton)
                            .addComponent(normalCursorButton))
                        .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
            );
            cursorPanelLayout.setVerticalGroup(
                cursorPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(cursorPanelLayout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(noCursorButton)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(dotCursorButton)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(normalCursorButton)
                        .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
            );
        }

        //======== sessionPanel ========
        {
            sessionPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createTitledBorder("Session")));

            //---- sharedSessionCheckBox ----
            sharedSessionCheckBox.setSelected(true);
            // Shared Session starts checked and View Only unchecked; loadSettings overwrites both
            // from the panel's flags.
            sharedSessionCheckBox.setText("Shared Session");

            //---- viewOnlyCheckBox ----
            viewOnlyCheckBox.setText("View Only (inputs ignored)");

            GroupLayout sessionPanelLayout = new GroupLayout(sessionPanel);
            sessionPanel.setLayout(sessionPanelLayout);
            sessionPanelLayout.setHorizontalGroup(
                sessionPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(sessionPanelLayout.createSequentialGroup()
                        .addGroup(sessionPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(viewOnlyCheckBox)
                            .addComponent(sharedSessionCheckBox))
                        .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
            );
            sessionPanelLayout.setVerticalGroup(
                sessionPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(sessionPanelLayout.createSequentialGroup()
                        .addGap(4, 4, 4)
                        .addComponent(sharedSessionCheckBox)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(viewOnlyCheckBox)
                        .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
            );
        }

        //---- cancelButton ----
        cancelButton.setText("Cancel");
        // Cancel only hides the window, so the controls keep any unsaved changes until
        // loadSettings runs again and overwrites them.
        cancelButton.addActionListener(new OptionsCancelListener(this));

        //---- saveButton ----
        saveButton.setText("Save");
        // Save pushes the control states into the selected panel, hides the dialog and writes the
        // settings to an options file named after the panel's host and port.
        saveButton.addActionListener(new OptionsSaveListener(this));

        GroupLayout contentPaneLayout = new GroupLayout(getContentPane());
        getContentPane().setLayout(contentPaneLayout);
        // The three panels sit side by side above the Save and Cancel row; only the session panel
        // may stretch, while the compression and cursor panels keep their preferred widths.
        contentPaneLayout.setHorizontalGroup(
            contentPaneLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(contentPaneLayout.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(contentPaneLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                        .addGroup(contentPaneLayout.createSequentialGroup()
                            .addComponent(compressionPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                            .addComponent(cursorPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                            .addComponent(sessionPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                        .addGroup(contentPaneLayout.createSequentialGroup()
                            .addComponent(saveButton, GroupLayout.PREFERRED_SIZE, 301, GroupLayout.PREFERRED_SIZE)
                            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(cancelButton, GroupLayout.PREFERRED_SIZE, 294, GroupLayout.PREFERRED_SIZE)))
                    .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        // Linking gives both buttons the larger preferred width, so the 301 and 294 pixel widths
        // both become 301.
        contentPaneLayout.linkSize(SwingConstants.HORIZONTAL, new Component[] {cancelButton, saveButton});
        // All three panels may stretch vertically, so they share one height; the buttons line up
        // on a common baseline below an unrelated-size gap.
        contentPaneLayout.setVerticalGroup(
            contentPaneLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(contentPaneLayout.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(contentPaneLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addComponent(sessionPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(compressionPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(cursorPanel, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                    .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                    .addGroup(contentPaneLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(saveButton)
                        .addComponent(cancelButton))
                    .addContainerGap())
        );
        // Equalises the two buttons' heights as well as their widths.
        contentPaneLayout.linkSize(SwingConstants.VERTICAL, new Component[] {cancelButton, saveButton});
        // Packing runs after both axes and the size links are set; the constructor's centring
        // relies on the size it produces.
        pack();
    }

    /**
     * Loads the appropriate UI settings for the
     * selected panel.
     */
    final void loadSettings() {

        // If there's no selected panel, show
        // an error message and return.
        if (viewer.selectedPanel == null) {
            // With no device selected, the error box is shown without an owner and every control
            // keeps whatever state it had before.
            JOptionPane.showMessageDialog(null, "No device selected. Please select a device",
                    "Error", JOptionPane.ERROR_MESSAGE);
            return;
        }

        // Load the correct compression settings.
        DeviceFrame panel = viewer.selectedPanel;
        // Encoding 0 shows No Compression; encoding 6 is split by compression level, at most 4 to
        // Fast Internet and above 4 to Slow Internet; any other encoding shows LAN. For example
        // encoding 6 at level 7 selects Slow Internet, and encoding 5 at any level selects LAN.
        if (panel.preferredEncoding == 0) {
            noCompressionButton.setSelected(true);
        } else if (panel.preferredEncoding == 6 && panel.compressLevel <= 4) {
            fastInternetButton.setSelected(true);
        } else if (panel.preferredEncoding == 6 && panel.compressLevel > 4) {
            slowInternetButton.setSelected(true);
        } else {
            lanButton.setSelected(true);
        }
        // The 8-bit box is independent of the radio choice and mirrors the panel's flag directly.
        eightBitCheckBox.setSelected(panel.eightBitColors);

        // Load the cursor settings.
        switch (panel.cursorType) {
            // Cursor type 0 selects No Cursor and 1 selects Dot, the same numbers the save
            // listener writes back.
            case 0: noCursorButton.setSelected(true); break;
            case 1: dotCursorButton.setSelected(true); break;
            // Type 2 and any unexpected value take this branch together.
            case 2:
            default:
                // Unexpected values are rewritten to 2 in the panel itself, so loading can change
                // the panel even if Save is never pressed; for example a stored 5 becomes 2 and
                // Normal is shown.
                panel.cursorType = 2;
                normalCursorButton.setSelected(true);
        }

        // Load the shared session and view only flags.
        sharedSessionCheckBox.setSelected(panel.shareDesktop);
        // Only the panel's flag is read here; the save listener is what passes view-only to an
        // open connection.
        viewOnlyCheckBox.setSelected(panel.viewOnly);
    }
}
