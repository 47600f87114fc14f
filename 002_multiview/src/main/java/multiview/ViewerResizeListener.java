/*
 * Keeps the desktop pane sized to the scroll pane, 3 pixels smaller on each axis. With elastic
 * layout it also rescales every device frame from its normalized bounds. In full-screen mode it
 * does neither.
 */
package multiview;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

final class ViewerResizeListener extends ComponentAdapter {
  private KViewMult viewer;

  ViewerResizeListener(KViewMult v) {
    super();
    viewer = v;
  }

  @Override
  public final void componentResized(ComponentEvent event) {
    if (viewer.fullScreenMode)
      return;
    Dimension size = viewer.scrollPane.getSize();
    size.height -= 3;
    size.width -= 3;
    viewer.desktopPane.setPreferredSize(size);
    if (viewer.autoLayout) {
      for (int i = 0; i < viewer.deviceCount; i++) {
        if (viewer.vncPanels[i] != null) {
          Rectangle r = viewer.vncPanels[i].bounds;
          // Inverse of updateNormalizedBounds: x 8192 on a 997-wide pane gives 8192 * 997 / 32768
          // = 249, rounded down.
          viewer.vncPanels[i].setBounds(r.x * size.width / 32768,
                                        r.y * size.height / 32768,
                                        r.width * size.width / 32768,
                                        r.height * size.height / 32768);
        }
      }
      viewer.desktopPane.revalidate();
      viewer.desktopPane.repaint();
    }
  }
}
