package kcenter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Finds devices in two passes, first the configured static ones and then broadcast replies on
 * every local IPv4 interface, and merges them by MAC address.
 */
public class DeviceDetectionTask implements Sampler {

    private UdpClient udp = null;
    private final KCenterView view;
    private final List foundDevices;

    DeviceDetectionTask(KCenterView view) {
        this.view = view;
        foundDevices = new ArrayList();
    }

    /**
     * Detect devices
     */
    @Override
    public final int sample(WaitingDialog monitor) {
        int length;

        //Static devices
        foundDevices.clear();
        //Load static devices list
        ConfigStore store = new ConfigStore();
        List staticDevices = new ArrayList(1);
        store.loadStaticDevices(staticDevices);
        monitor.setProgressMessage(ResourceBundle.getBundle("kcenter/Bundle").getString("Detecting_Static_Devices_..."));
        monitor.updateProgress(0);
        try {
            Thread.sleep(50);
        } catch (InterruptedException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.WARNING, ex.toString());
        }
        for (Iterator it = staticDevices.iterator(); it.hasNext();) {
            DeviceEntry entry = (DeviceEntry) it.next();

            try {
                //Udp packets are being send to static devices
                monitor.updateProgress(-1);

                // An unparsable port skips only this entry.
                int remotePort = Integer.parseInt(entry.port);
                // The local port is the same as the remote port.
                udp = new UdpClient(null, remotePort);
                //Discover command
                udp.deviceInfo.setCommand(0x81);

                boolean sent = udp.send(remotePort, entry.host);
                if (sent) {
                    while ((length = udp.receive(false)) > 0) {
                        addDiscoveredDevice(udp, entry.host, length);
                    }
                }
                udp.close();
                udp = null;
            } catch (NumberFormatException ex) {
                Logger.getLogger(DeviceDetectionTask.class.getName()).log(Level.WARNING, ex.toString());
            }
        }
        //Add a delay
        monitor.updateProgress(0);
        try {
            Thread.sleep(50);
            monitor.setProgressMessage(ResourceBundle.getBundle("kcenter/Bundle").getString("Detecting_Dynamic_Devices_..."));
            Thread.sleep(50);
        } catch (InterruptedException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.WARNING, ex.toString());
        }

        //Dynamic devices
        //Collect all ip addresses
        List addresses = NetworkAddresses.getLocalIpv4Addresses();
        //Send a packet by each of them
        for (final Iterator it = addresses.iterator(); it.hasNext();) {
            AddressHolder address = (AddressHolder) it.next();
            udp = new UdpClient(address, 8080);
            // The high bit marks the broadcast variant. Replies are checked with that bit masked
            // off.
            udp.deviceInfo.setCommand(0x80000081);
            //Send to the default port as a broadcast
            boolean sent = udp.send(8080, "255.255.255.255");
            //Now wait for replies for this packet
            //Many replies are accepted here
            if (sent) {
                // Loops until a receive times out, so every device answering on this interface is
                // collected.
                while ((length = udp.receive(true)) > 0) {
                    monitor.updateProgress(-1);
                    addDiscoveredDevice(udp, null, length);
                }
            }
            udp.close();
            udp = null;
        }
        return 0;
    }

    /**
     * Close the udp client and report the found devices
     */
    @Override
    public final void reset() {
        if (udp != null) {
            udp.close();
            udp = null;
        }
        view.finishDeviceDetection(foundDevices);
    }

    /**
     * A discovered device updates the matching found device, or is added as a
     * new one.
     */
    private void addDiscoveredDevice(UdpClient udp, String host, int length) {
        if (length < 256 || !udp.deviceInfo.getDeviceName().contains("PROSUM_DEVICE") || (udp.deviceInfo.getCommand() & 0x7fffffff) != 3) {
            return;
        }
        DeviceMessage reply = udp.deviceInfo;
        boolean found = false;
        // Devices seen on several interfaces or in both passes collapse into one entry, keyed by
        // MAC address.
        for (Iterator it = foundDevices.iterator(); it.hasNext();) {
            DeviceMessage device = (DeviceMessage) it.next();
            if (device.getMacAddress().contentEquals(reply.getMacAddress())) {
                device.setAttachment(reply.getAttachment());
                device.setState(1);
                device.setProductName(reply.getProductName());
                device.setIpAddress(reply.getIpAddress());
                device.setSubnetMask(reply.getSubnetMask());
                device.setGateway(reply.getGateway());
                device.setDescription(reply.getDescription());
                device.setBasePort(reply.getBasePort());
                device.setPortOffset(reply.getPortOffset());
                device.setTimeout(reply.getTimeout());
                device.setRetryCount(reply.getRetryCount());
                // Flags come from the latest reply and are not merged with the stored ones.
                int flags = reply.getFlags();
                if (host != null) {
                    device.setLocation(host);
                } else {
                    // 0x4000 marks a device found by broadcast. Its location is kept, not replaced
                    // by a configured host.
                    flags |= 0x4000;
                }
                device.setFlags(flags);
                found = true;
                break;
            }
        }
        if (!found) {
            // Add a new device.
            DeviceMessage device = reply.copy();
            device.setState(1);
            int flags = device.getFlags();
            if (host != null) {
                device.setLocation(host);
            } else {
                flags |= 0x4000;
            }
            device.setFlags(flags);
            foundDevices.add(device);
        }
    }
}
