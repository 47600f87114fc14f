/*
 * Closes the compression dialog without storing anything when its cancel button is pressed.
 */
package kcenter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CompressionCancelListener implements ActionListener {
    private CompressionDialog dialog;
    
    CompressionCancelListener(CompressionDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void actionPerformed(ActionEvent evt) {
        dialog.dispose();        
    }
}
