/*
 * Extends the striped table so each rendered cell in a conflicting device's row gets a tooltip;
 * the registry is read from the view on every render, and while it is null no tooltip appears.
 */
package kcenter;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.table.TableCellRenderer;

final class ConflictHighlightTable extends StripedTable {

    private KCenterView model;

    ConflictHighlightTable(KCenterView mod) {
        super();
        model = mod;
    }

    @Override
    public final Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
        Component c = super.prepareRenderer(renderer, row, column);
        if (c instanceof JComponent) {
            DeviceRegistry dev = model.detectedDeviceModel;
            JComponent jc = (JComponent) c;
            // getDeviceAt maps the view row through the sorter.
            if (dev != null && dev.getDeviceAt(row).isConflict()) {
                jc.setToolTipText("This device IP address is in conflict with another device IP address.");
            } else {
                // Renderer components are reused from cell to cell, so the text is cleared here.
                jc.setToolTipText(null);
            }
        }
        return c;
    }
}
