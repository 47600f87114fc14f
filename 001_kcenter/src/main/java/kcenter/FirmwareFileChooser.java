package kcenter;

import javax.swing.JFileChooser;

/**
 * File chooser for the firmware image of a FirmwareFile; FirmwareFile sets it up.
 */
final class FirmwareFileChooser extends JFileChooser {

    FirmwareFileChooser(FirmwareFile file) {
    }
}
