/*
 * Collects the host's non-loopback, non-multicast IPv4 addresses from every network interface,
 * wrapping each in an AddressHolder and logging it. It also packs a four-byte address into an int
 * with the first octet in the low byte.
 */
package kcenter;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

public class NetworkAddresses {


    /**
     * Returns a raw List of AddressHolder objects. If enumeration throws, the exception is logged
     * as a warning and the addresses gathered so far are returned.
     */
    public static List getLocalIpv4Addresses() {
        List addresses = new ArrayList();
        try {
            Iterator interfaces = Collections.list(NetworkInterface.getNetworkInterfaces()).iterator();
            while (interfaces.hasNext()) {
                NetworkInterface ni = (NetworkInterface) interfaces.next();
                Enumeration inetAddresses = ni.getInetAddresses();
                while (inetAddresses.hasMoreElements()) {
                    InetAddress addr = (InetAddress) inetAddresses.nextElement();
                    // The 4-byte length test keeps only IPv4 addresses and drops IPv6.
                    if (!addr.isLoopbackAddress() && !addr.isMulticastAddress() && addr.getAddress().length == 4) {
                        String msg = String.format(ResourceBundle.getBundle("kcenter/Bundle").getString("Address_%s_added_to_netaddress_list"), addr.getHostAddress());
                        Logger.getLogger(NetworkAddresses.class.getName()).log(Level.INFO, msg);
                        AddressHolder address = new AddressHolder();
                        address.address = addr;
                        addresses.add(address);
                    }
                }
            }
        } catch (Exception e) {
            Logger.getLogger(NetworkAddresses.class.getName()).log(Level.WARNING, e.toString());
        }
        return addresses;
    }

    public static int toIntAddress(InetAddress ipv4address) {
        int result = 0;
        byte[] addr = ipv4address.getAddress();
        for (int i = 0; i < 4; i++) {
            result += (addr[i] & 0xFF) * (1 << (i * 8));
        }
        return result;
    }


}
