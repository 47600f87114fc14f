package multiview;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Label click handler that opens the device's web page in a browser.
 */
final class DeviceLabelClickListener extends MouseAdapter {
  private DeviceFrame frame;

  DeviceLabelClickListener(DeviceFrame frame) {
    super();
    this.frame = frame;
  }

  @Override
  public final void mouseClicked(MouseEvent event) {
    /* Open the browser for the device address on double click */
    if (event.getClickCount() == 2) {
      // The page is on port + 8, so port 5900 opens 5908; the browser asks for the user name and
      // password itself.
      String url = new StringBuilder("https://")
                     .append(frame.host).append(":").append(frame.port + 8)
                     .toString();
      BrowserLauncher.openUrl(url);
    }
  }
}
