/*
 * A non-modal Swing dialog that shows and edits the centering and video settings held on a
 * KViewMult viewer. The constructor builds the combo boxes and buttons and fills them from the
 * viewer's fields through updateControls. Nothing reacts to input until registerListeners routes
 * every control into actionPerformed. That method sends a command or value over the viewer's
 * selected RfbConnection and records the new value on the viewer. applySettings parses a
 * semicolon-separated reply into the same viewer fields and refreshes the controls. An IOException
 * while sending disconnects the viewer's selected VNC session.
 */
package multiview;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

public final class AdjustScreenDialog extends JDialog implements ActionListener {

    /**
     * Shared state: this dialog both reads and writes the viewer's autoCentering,
     * autoOptimization, horizontalPosition, verticalPosition, brightness and contrast fields.
     */
    private final KViewMult viewer;

    /**
     * Each combo's item index encodes its value. Horizontal and vertical use index = value + 127,
     * covering -127..127. Brightness uses 0..63 and contrast 0..255, with the index equal to the
     * value.
     */
    private final JComboBox horizontalCombo;
    private final JComboBox verticalCombo;
    private final JComboBox brightnessCombo;
    private final JComboBox contrastCombo;
    private final JButton horizontalPlusButton;
    private final JButton horizontalMinusButton;
    private final JButton verticalPlusButton;
    private final JButton verticalMinusButton;
    private final JButton storeButton;
    private final JButton refreshButton;
    private final JButton closeButton;
    private final JCheckBox centeringCheckBox;
    private final JCheckBox optimizationCheckBox;

    public AdjustScreenDialog(final Frame frame, final KViewMult viewer) {
        super(frame, "Adjust Screen", false);
        final Container cp = getContentPane();
        cp.setLayout(new GridBagLayout());
        GridBagConstraints cons = new GridBagConstraints();
        cons.fill = GridBagConstraints.BOTH;
        this.viewer = viewer;
        setIconImage(new ImageIcon(getClass().getResource("/multiview/resources/mkview_s.png")).getImage());

        centeringCheckBox = new JCheckBox("Automatic Centering");
        optimizationCheckBox = new JCheckBox("Automatic Optimization");
        horizontalCombo = new JComboBox<String>();
        verticalCombo = new JComboBox<String>();
        brightnessCombo = new JComboBox<String>();
        brightnessCombo.setAlignmentX(LEFT_ALIGNMENT);
        contrastCombo = new JComboBox<String>();
        contrastCombo.setAlignmentX(LEFT_ALIGNMENT);

        // Fills 255 items so that index 0 holds -127 and index 254 holds 127. updateControls and
        // actionPerformed rely on this fixed offset of 127.
        for (int i = -127; i < 128; i++) {
            horizontalCombo.addItem(String.valueOf(i));
            verticalCombo.addItem(String.valueOf(i));
        }
        for (int i = 0; i < 64; i++) {
            brightnessCombo.addItem(String.valueOf(i));
        }
        for (int i = 0; i < 256; i++) {
            contrastCombo.addItem(String.valueOf(i));
        }
        horizontalPlusButton = new JButton("+");
        horizontalMinusButton = new JButton("-");
        verticalPlusButton = new JButton("+");
        verticalMinusButton = new JButton("-");
        storeButton = new JButton("Store");
        refreshButton = new JButton("Refresh");
        closeButton = new JButton("Close");

        final JPanel leftPanel = new JPanel(new GridLayout(5, 1));
        leftPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder("Centering"), BorderFactory.createEmptyBorder(5, 5, 5, 5)));

        final Box verticalBox = new Box(BoxLayout.X_AXIS);
        verticalBox.add(verticalCombo);
        verticalBox.add(verticalPlusButton);
        verticalBox.add(verticalMinusButton);
        final Box horizontalBox = new Box(BoxLayout.X_AXIS);
        horizontalBox.add(horizontalCombo);
        horizontalBox.add(horizontalPlusButton);
        horizontalBox.add(horizontalMinusButton);
        leftPanel.add(centeringCheckBox);
        leftPanel.add(new JLabel("Vertical"));
        leftPanel.add(verticalBox);
        leftPanel.add(new JLabel("Horizontal"));
        leftPanel.add(horizontalBox);

        final JPanel rightPanel = new JPanel(new GridLayout(5, 1));
        rightPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder("Video"), BorderFactory.createEmptyBorder(5, 5, 5, 5)));
        rightPanel.add(optimizationCheckBox);
        rightPanel.add(new JLabel("Brightness"));
        rightPanel.add(brightnessCombo);
        rightPanel.add(new JLabel("Contrast"));
        rightPanel.add(contrastCombo);
        final JPanel buttonPanel = new JPanel(new GridLayout());
        buttonPanel.add(storeButton);
        buttonPanel.add(refreshButton);
        buttonPanel.add(closeButton);

        cons.gridx = 0;
        cons.gridy = 0;
        cons.gridwidth = 1;
        cp.add(leftPanel, cons);
        cons.gridx = 1;
        cons.gridy = 0;
        cons.gridwidth = 1;
        cp.add(rightPanel, cons);
        cons.gridx = 0;
        cons.gridy = 1;
        cons.gridwidth = 2;
        cp.add(buttonPanel, cons);

        // The controls are loaded before any listener is attached, so these programmatic
        // selections send nothing to the remote side.
        updateControls();
        setDefaultCloseOperation(HIDE_ON_CLOSE);
        pack();
        // Centers the packed dialog on the screen. For example, a 1920x1080 screen and a 400x300
        // dialog give a location of (760, 390).
        final Dimension screenSize = getToolkit().getScreenSize();
        final Dimension size = getSize();
        setLocation((screenSize.width - size.width) / 2, (screenSize.height - size.height) / 2);
    }

    /**
     * Each call adds this dialog as a listener again, so a second call would make every event be
     * handled twice.
     */
    public final void registerListeners() {
        horizontalCombo.addActionListener(this);
        verticalCombo.addActionListener(this);
        brightnessCombo.addActionListener(this);
        contrastCombo.addActionListener(this);
        horizontalPlusButton.addActionListener(this);
        horizontalMinusButton.addActionListener(this);
        verticalPlusButton.addActionListener(this);
        verticalMinusButton.addActionListener(this);
        storeButton.addActionListener(this);
        refreshButton.addActionListener(this);
        closeButton.addActionListener(this);
        centeringCheckBox.addActionListener(this);
        optimizationCheckBox.addActionListener(this);
    }

    /**
     * The viewer values must fit the combo ranges, otherwise setSelectedIndex throws
     * IllegalArgumentException. When this runs after listeners are attached, any action event it
     * raises finds the selected value already equal to the viewer field, so nothing is resent.
     */
    private void updateControls() {
        centeringCheckBox.setSelected(viewer.autoCentering);
        optimizationCheckBox.setSelected(viewer.autoOptimization);
        horizontalCombo.setEnabled(false);
        horizontalCombo.setSelectedIndex(viewer.horizontalPosition + 127);
        horizontalCombo.setEnabled(true);
        verticalCombo.setEnabled(false);
        verticalCombo.setSelectedIndex(viewer.verticalPosition + 127);
        verticalCombo.setEnabled(true);
        brightnessCombo.setEnabled(false);
        brightnessCombo.setSelectedIndex(viewer.brightness);
        brightnessCombo.setEnabled(true);
        contrastCombo.setEnabled(false);
        contrastCombo.setSelectedIndex(viewer.contrast);
        contrastCombo.setEnabled(true);
    }

    @Override
    public final void actionPerformed(final ActionEvent ae) {
        // With no selected connection, every control except Close is ignored. In that case the
        // viewer fields are not updated either.
        final RfbConnection rfb = viewer.getSelectedRFB();
        if (rfb == null && ae.getSource() != closeButton) {
            return;
        }
        try {
            // Store and Refresh each send a single-character command, '/' and '.' respectively.
            if (ae.getSource() == storeButton) {
                rfb.sendCommand('/');
            } else if (ae.getSource() == refreshButton) {
                rfb.sendCommand('.');
            } else if (ae.getSource() == closeButton) {
                setVisible(false);
            } else if (ae.getSource() == horizontalPlusButton) {
                // The plus and minus buttons move the selection by one item without leaving the
                // list. The new selection raises the combo's own action event, and that event
                // performs the send.
                final int n = horizontalCombo.getSelectedIndex();
                if (n < horizontalCombo.getItemCount() - 1) {
                    horizontalCombo.setSelectedIndex(n + 1);
                }
            } else if (ae.getSource() == horizontalMinusButton) {
                final int n = horizontalCombo.getSelectedIndex();
                if (n > 0) {
                    horizontalCombo.setSelectedIndex(n - 1);
                }
            } else if (ae.getSource() == verticalPlusButton) {
                final int n = verticalCombo.getSelectedIndex();
                if (n < verticalCombo.getItemCount() - 1) {
                    verticalCombo.setSelectedIndex(n + 1);
                }
            } else if (ae.getSource() == verticalMinusButton) {
                final int n = verticalCombo.getSelectedIndex();
                if (n > 0) {
                    verticalCombo.setSelectedIndex(n - 1);
                }
            } else if (ae.getSource() == horizontalCombo) {
                // Only the "comboBoxChanged" action command is handled; other commands from the
                // combo are ignored.
                if ("comboBoxChanged".equals(ae.getActionCommand())) {
                    // Converts the index back to a position, for example index 130 becomes 3.
                    final int n = horizontalCombo.getSelectedIndex() - 127;
                    // The value is sent only when it differs from the stored one, but the viewer
                    // field is assigned in either case.
                    if (n != viewer.horizontalPosition) {
                        rfb.sendValue("" + n);
                    }
                    viewer.horizontalPosition = n;
                }
            } else if (ae.getSource() == verticalCombo) {
                if ("comboBoxChanged".equals(ae.getActionCommand())) {
                    final int n = verticalCombo.getSelectedIndex() - 127;
                    if (n != viewer.verticalPosition) {
                        rfb.sendValue("" + n);
                    }
                    viewer.verticalPosition = n;
                }
            } else if (ae.getSource() == brightnessCombo) {
                if ("comboBoxChanged".equals(ae.getActionCommand())) {
                    final int n = brightnessCombo.getSelectedIndex();
                    if (n != viewer.brightness) {
                        rfb.sendValue("" + n);
                    }
                    viewer.brightness = n;
                }
            } else if (ae.getSource() == contrastCombo) {
                if ("comboBoxChanged".equals(ae.getActionCommand())) {
                    final int n = contrastCombo.getSelectedIndex();
                    if (n != viewer.contrast) {
                        rfb.sendValue("" + n);
                    }
                    viewer.contrast = n;
                }
            } else if (ae.getSource() == centeringCheckBox) {
                // The automatic centering toggle sends 257 when checked and 256 when cleared. The
                // viewer flag is updated before the send.
                int n;
                if (centeringCheckBox.isSelected()) {
                    n = 257;
                    viewer.autoCentering = true;
                } else {
                    n = 256;
                    viewer.autoCentering = false;
                }
                rfb.sendValue("" + n);
            } else if (ae.getSource() == optimizationCheckBox) {
                // The automatic optimization toggle sends 514 when checked and 512 when cleared.
                int n;
                if (optimizationCheckBox.isSelected()) {
                    n = 514;
                    viewer.autoOptimization = true;
                } else {
                    n = 512;
                    viewer.autoOptimization = false;
                }
                rfb.sendValue("" + n);
            }
            return;
        } catch (IOException ex) {
            // A failed send ends the whole selected session rather than just this one request.
            viewer.getSelectedVNC().disconnect("CONNECTION EXCEPTION");
        }
    }

    /**
     * Expects at least six semicolon-separated integers in this order: centering flag,
     * optimization flag, vertical, horizontal, contrast, brightness. For example,
     * "1;0;-5;3;128;32" sets centering on, optimization off, vertical -5, horizontal 3, contrast
     * 128 and brightness 32. The first ';' must not be at index 0.
     */
    public final void applySettings(final String body) {
        if (body.indexOf(';') > 0) {
            final String[] values = body.split(";");
            if (values.length >= 6) {
                try {
                    // A NumberFormatException part way through keeps the fields already assigned
                    // but skips the control refresh.
                    viewer.autoCentering = Integer.parseInt(values[0]) != 0;
                    viewer.autoOptimization = Integer.parseInt(values[1]) != 0;
                    viewer.verticalPosition = Integer.parseInt(values[2]);
                    viewer.horizontalPosition = Integer.parseInt(values[3]);
                    viewer.contrast = Integer.parseInt(values[4]);
                    viewer.brightness = Integer.parseInt(values[5]);
                } catch (NumberFormatException ex) {
                    return;
                }
                updateControls();
            }
        }
    }
}
