/*
 * Shows a device's details in a modal dialog as a read-only HTML table. The constructor stacks
 * spacers, a scrolling text pane and a centered close button vertically. showDeviceInfo then
 * builds the table from the device's getters. It adds the address rows for an interface only when
 * that interface's flag is nonzero. Finally it titles, centers and shows the dialog.
 */
package kcenter;

import java.awt.Dimension;
import java.util.ResourceBundle;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.WindowConstants;

/**
 * View the advanced details of the device.
 */
public final class DeviceInfoDialog extends JDialog {

    /**
     * Kept so each showDeviceInfo call can center the dialog on the parent frame.
     */
    private JFrame parentFrame;

    public DeviceInfoDialog(JFrame parent, boolean modal) {
        super(parent, true);
        this.parentFrame = parent;
        initComponents();
    }

    private void initComponents() {
        DeviceInfoDialog dialog = this;
        // Each filler's preferred size is 0 by 10 pixels, so the three fillers add 10-pixel
        // vertical gaps above the text, between the text and the button, and below the button.
        topFiller = new Box.Filler(new Dimension(0,0), new Dimension(0,10), new Dimension(0,0));
        scrollPane = new JScrollPane();
        deviceInfoPane = new JTextPane();
        middleFiller = new Box.Filler(new Dimension(0,0), new Dimension(0,10), new Dimension(0,0));
        closeButton = new JButton();
        bottomFiller = new Box.Filler(new Dimension(0,0), new Dimension(0,10), new Dimension(0,0));

        dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        dialog.setName("Form");
        // The dialog is set to 400 by 400 before pack, so pack uses this size rather than the size
        // of the empty text pane.
        dialog.setPreferredSize(new Dimension(400,400));
        // PAGE_AXIS stacks the children top to bottom in the order they are added below.
        dialog.getContentPane().setLayout(new BoxLayout(dialog.getContentPane(), BoxLayout.PAGE_AXIS));

        topFiller.setName("filler1");
        dialog.getContentPane().add(topFiller);

        scrollPane.setName("jScrollPane1");

        deviceInfoPane.setName("deviceInformation");
        scrollPane.setViewportView(deviceInfoPane);

        dialog.getContentPane().add(scrollPane);

        middleFiller.setName("filler3");
        dialog.getContentPane().add(middleFiller);

        ResourceBundle resources = ResourceBundle.getBundle("kcenter/Bundle");
        closeButton.setText(resources.getString("closeButtonLabel"));
        // Centers the button horizontally in the box layout.
        closeButton.setAlignmentX(0.5F);
        // The maximum size stops BoxLayout from stretching the button across the full width of the
        // dialog.
        closeButton.setMaximumSize(new Dimension(80,40));
        closeButton.setMinimumSize(new Dimension(80,20));
        closeButton.setName("closeButton");
        closeButton.setPreferredSize(null);
        closeButton.addActionListener(new DeviceInfoCloseListener(dialog));
        
        dialog.getContentPane().add(closeButton);

        bottomFiller.setName("filler2");
        dialog.getContentPane().add(bottomFiller);

        dialog.pack();
    }

    /**
     * Displays the details of provided device information.
     *
     * @param deviceInfo the device whose details are shown
     */
    public final void showDeviceInfo(DeviceMessage deviceInfo) {
        // Each DeviceMessage getter below feeds the row labelled next to its variable. The
        // description holds the host name. Status and mode are the interface flags.
        String productName = deviceInfo.getProductName();
        String firmwareBuiltOn = deviceInfo.getFirmwareBuild();
        String hostName = deviceInfo.getDescription();
        int basePort = deviceInfo.getBasePort();
        String gateway = deviceInfo.getGateway();

        int ethernetInterface = deviceInfo.getStatus();
        String ethernetMac = deviceInfo.getMacAddress();
        String ethernetIp = deviceInfo.getIpAddress();
        String ethernetSubnet = deviceInfo.getSubnetMask();

        int wifiInterface = deviceInfo.getMode();
        String wifiMac = deviceInfo.getWifiMacAddress();
        String wifiIp = deviceInfo.getWifiIpAddress();
        String wifiSubnet = deviceInfo.getWifiSubnetMask();

        String htmlToShow = "<html><table style=\"font-size: 10px; font-family: tahoma; \" >";

        htmlToShow = htmlToShow + "<tr><td><em>Product Name:</em></td><td>" + productName + "</td></tr>"
                + "<tr><td><em>Firmware Built on:</em></td><td>" + firmwareBuiltOn + "</td></tr>"
                + "<tr><td><em>Host Name:</em></td><td>" + hostName + "</td></tr>"
                + "<tr><td><em>Base Port:</em></td><td>" + basePort + "</td></tr>"
                + "<tr><td><em>Gateway:</em></td><td>" + gateway + "</td></tr>";

        // A flag of 0 writes the row "Disabled" and leaves out the three address rows. Any other
        // value, such as 1, writes "Enabled" followed by the MAC, IP and subnet rows.
        htmlToShow = htmlToShow + "<tr><td><em>Ethernet Interface:</em></td><td>" + (ethernetInterface == 0 ? "Disabled" : "Enabled") + "</td></tr>";

        if (ethernetInterface != 0) {
            htmlToShow = htmlToShow + "<tr><td><em>Ethernet MAC Address:</em></td><td>" + ethernetMac + "</td></tr>"
                    + "<tr><td><em>Ethernet IP Address:</em></td><td>" + ethernetIp + "</td></tr>"
                    + "<tr><td><em>Ethernet Subnet Mask:</em></td><td>" + ethernetSubnet + "</td></tr>";
        }

        // The WiFi rows follow the same rule, keyed on the mode value.
        htmlToShow = htmlToShow + "<tr><td><em>WiFi Interface:</em></td><td>" + (wifiInterface == 0 ? "Disabled" : "Enabled") + "</td></tr>";

        if (wifiInterface != 0) {
            htmlToShow = htmlToShow + "<tr><td><em>WiFi MAC Address:</em></td><td>" + wifiMac + "</td></tr>"
                    + "<tr><td><em>WiFi IP Address:</em></td><td>" + wifiIp + "</td></tr>"
                    + "<tr><td><em>WiFi Subnet Mask:</em></td><td>" + wifiSubnet + "</td></tr>";
        }

        // Closes the table and the html element opened before the rows were added.
        htmlToShow = htmlToShow + "</table></html>";

        this.setTitle(hostName + " Detailed Information");
        // The content type must be set before setText, or the markup would appear as plain text.
        deviceInfoPane.setContentType("text/html");
        deviceInfoPane.setText(htmlToShow);
        deviceInfoPane.setEditable(false);    
        // Centering happens after the content is set and before the dialog is shown.
        AppUtils.centerOn(this, parentFrame);
        // The dialog is modal, so this call blocks until the close button or the window's close
        // box disposes it.
        this.setVisible(true);
    }

    private JButton closeButton;
    private JTextPane deviceInfoPane;
    private Box.Filler bottomFiller;
    private Box.Filler topFiller;
    private Box.Filler middleFiller;
    private JScrollPane scrollPane;
}
