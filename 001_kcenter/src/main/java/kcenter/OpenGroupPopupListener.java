/*
 * Keeps the view given at construction and passes it, with every action event, to the static
 * openGroupPressed handler; no state is kept besides that view reference.
 */
package kcenter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Calls the same KCenterView.openGroupPressed handler as OpenGroupButtonListener does.
 */
final class OpenGroupPopupListener implements ActionListener {
    private KCenterView view;

    OpenGroupPopupListener(KCenterView view) {
        this.view = view;
    }


    @Override
    public final void actionPerformed(ActionEvent event) {
        KCenterView.openGroupPressed(this.view, event);
    }
}
