/*
 * Hides the options dialog without touching the selected panel, so nothing typed since loading is
 * applied.
 */
package multiview;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class OptionsCancelListener implements ActionListener {
    
    private OptionsDialog dialog;
    
    OptionsCancelListener(OptionsDialog dialog) {
        this.dialog = dialog;
    }
    
    @Override
    public final void actionPerformed(ActionEvent e) {
        dialog.setVisible(false);
    }
}
