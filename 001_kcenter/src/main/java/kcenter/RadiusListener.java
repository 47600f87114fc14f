/*
 * Runs a background thread that listens on a UDP port for RADIUS accounting requests. Each request
 * is authenticated with the shared secret of the configured client whose host resolves to the
 * sender's address, and its start and stop records go to the owning logger. run owns the socket
 * and the loop; handlePacket picks the client, verifies the packet, updates the logger and
 * replies; buildEntry copies attributes into a new record. The client list is the same list object
 * the logger exposed when the listener was constructed.
 */
package kcenter;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.List;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * RADIUS server monitor function
 * 1) Opens UDP port
 * 2) Receives RADIUS Accounting Packets and records them
 *
 */

final class RadiusListener extends Thread {

    int port;
    private List clients;
    private RadiusLogger radiusLogger;
    DatagramSocket socket = null;

    public RadiusListener(int listenPort, RadiusLogger logger) {
        super();

        clients = logger.devices;
        radiusLogger = logger;
        port = listenPort;
        // The thread is started last, after every field that it reads has been assigned.
        start();
    }

    @Override
    final public void run() {
        try {
            socket = new DatagramSocket(port);
            // Main loop.
            byte[] buffer = new byte[4096];
            // One buffer and one packet object are reused for every datagram, so each packet is
            // handled fully before the next receive.
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            // The interrupt flag is checked only after receive returns, so an interrupt ends the
            // loop only once another datagram arrives. An IOException from receive, such as on a
            // closed socket, also ends it.
            while (true) {
                // Receive the packet.
                socket.receive(packet);
                // Has it been completely received ?
                if (packet.getLength() != 0) this.handlePacket(packet);
                // Did something happen to the socket ?
                if (this.interrupted()) break;
            }
        } catch (IOException ex) {
            Logger.getLogger(getClass().getName()).log(Level.WARNING, ex.toString());
        } finally {
            if ((socket != null) && !socket.isClosed()) socket.close();
        }
    }

    private void handlePacket(DatagramPacket p) {

        InetAddress address = p.getAddress();
        int clientPort = p.getPort();
        DeviceInfo device = null;

        // Each configured host is resolved again for every packet and compared with the source
        // address. The first match wins, and a host that fails to resolve is logged and skipped.
        for (Object obj: clients) {
            DeviceInfo client = (DeviceInfo)obj;
            try {
                InetAddress clientAddress = InetAddress.getByName(client.host);
                if (address.equals(clientAddress)) {
                    device = client;
                    break;
                }
            } catch (UnknownHostException ex) {
                Logger.getLogger(getClass().getName()).log(Level.WARNING, ex.toString());
            }
        }

        // A packet from an unknown sender, or one that fails verification, is dropped with no
        // reply.
        if (device == null) return;
        RadiusPacket r = new RadiusPacket(p.getData(), p.getLength(), device.secret);
        if (!r.verify()) return;

        byte[] param;
        int status;
        byte[] sessionBytes;
        String sessionID;
        int terminateCause;
        // Extract the status type.
        if ((param = r.getAttribute(40)) != null) {
            status = AppUtils.bytesToInt(param);
            switch (status) {
                // Status 1 or 7 adds a new entry. Status 2 or 8 first tries to close the logged
                // session with the same ID, and adds an entry only when terminateSession reports
                // no match. Other status values, or a stop without a session ID, log nothing but
                // are still answered.
                case 1 : case 7 :
                    radiusLogger.addEntry(buildEntry(r, status));
                    break;
                case 2 : case 8 :
                    // Extract the session's identifier.
                    if ((sessionBytes = r.getAttribute(44)) != null) {
                        sessionID = AppUtils.bytesToString(sessionBytes);
                        terminateCause = 0;
                        byte[] terminateCauseBytes;
                        if ((terminateCauseBytes = r.getAttribute(49)) != null) {
                            terminateCause = AppUtils.bytesToInt(terminateCauseBytes);
                        }
                        if (!radiusLogger.terminateSession(sessionID, terminateCause)) {
                            radiusLogger.addEntry(buildEntry(r, status));
                        }
                    }
                    break;
            }
        }

        // Prepare and send the response.
        try {
            byte[] bytes = r.buildResponse();
            DatagramPacket pack = new DatagramPacket (bytes, bytes.length, address, clientPort);
            socket.send (pack);
        } catch (IOException ex) {
            Logger.getLogger(getClass().getName()).log(Level.WARNING, ex.toString());
        }
    }
    private LogRadius buildEntry(RadiusPacket r, int status) {

        LogRadius ret = new LogRadius();

        // Status 1 or 7 stamps only the start time, and any other status only the stop time.
        // Attributes absent from the packet leave the record's defaults.
        if (status == 1 || status == 7) ret.startTime = new Date().getTime();
        else ret.stopTime = new Date().getTime();
        
        byte[] param;
        ret.status = status;

        // Extract the session's identifier.
        if ((param = r.getAttribute(44)) != null) ret.sessionID = AppUtils.bytesToString(param);
        // Extract the NAS's identifier.
        if ((param = r.getAttribute(32)) != null) ret.nasIdentifier = AppUtils.bytesToString(param);
        // Extract the user name.
        if ((param = r.getAttribute(1)) != null) ret.userName = AppUtils.bytesToString(param);
        // Extract the NAS IP address.
        if ((param = r.getAttribute(4)) != null)
            try { ret.nasIPAddress = InetAddress.getByAddress(param).toString(); }
            catch (UnknownHostException e) {
                Logger.getLogger(getClass().getName()).log(Level.WARNING, e.toString());
                ret.nasIPAddress = ResourceBundle.getBundle("kcenter/Bundle").getString("Unknown");
            }
        if ((param = r.getAttribute(49)) != null)
            ret.terminateCause = AppUtils.bytesToInt(param);

        return ret;
    }

}
