/*
 * Hands each action event to okButtonActionPerformed on the CompressionDialog given at
 * construction, so all of the handling happens in that dialog rather than in this listener.
 */
package kcenter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * OK stores the chosen setting through the dialog.
 */
final class CompressionOkListener implements ActionListener {
    private CompressionDialog dialog;

    CompressionOkListener(CompressionDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void actionPerformed(ActionEvent evt) {
        dialog.okButtonActionPerformed(evt);
    }
}
