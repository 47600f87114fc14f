/*
 * Keeps the view given at construction and passes it, with each action event, to the static
 * viewerPressed handler; it holds no other state.
 */
package kcenter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Calls the same KCenterView.viewerPressed handler as ViewerButtonListener does.
 */
final class ViewerPopupListener implements ActionListener {
    private KCenterView view;

    ViewerPopupListener(KCenterView view) {
        this.view = view;
    }



    @Override
    public final void actionPerformed(ActionEvent event) {
        KCenterView.viewerPressed(this.view, event);
    }
}
