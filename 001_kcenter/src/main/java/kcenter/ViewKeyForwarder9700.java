package kcenter;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Only key presses reach KCenterView.access$9700; releases and typing are ignored.
 */
final class ViewKeyForwarder9700 extends KeyAdapter {
    private KCenterView view;

    ViewKeyForwarder9700(KCenterView view) {
        this.view = view;
    }

    @Override
    public final void keyPressed(KeyEvent event) {
        KCenterView.access$9700(this.view, event);
    }
}
