/*
 * Keeps the view given at construction and hands it, with each action event, to the static
 * managePressed handler; it does no work of its own and holds no other state.
 */
package kcenter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Calls the same KCenterView.managePressed handler as ManageButtonListener does.
 */
final class ManagePopupListener
        implements ActionListener {
    private KCenterView view;

    ManagePopupListener(KCenterView view) {
        this.view = view;
    }




    @Override
    public final void actionPerformed(ActionEvent event) {
        KCenterView.managePressed(this.view, event);
    }
}
