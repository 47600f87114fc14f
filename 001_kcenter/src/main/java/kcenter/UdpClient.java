package kcenter;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * UdpClient is designed to send and receive packets from devices
 */
public final class UdpClient {

    //Holds the data sent to and received from the device
    public DeviceMessage deviceInfo;
    /**
     * Null means the default interface is used for sending.
     */
    private final AddressHolder networkInfo;
    private MulticastSocket socket = null;
    private final int localPort;
    /**
     * In milliseconds. Applied when the socket is created and again before each receive.
     */
    private int timeout = 2000;

    /**
     * New UDP Client. Network info, if given, selects the interface used
     * for sending.
     */
    public UdpClient(AddressHolder networkInfo, int localPort) {
        // One 288-byte buffer is used both for the outgoing message and for the reply, so each
        // receive overwrites what was sent.
        this.deviceInfo = new DeviceMessage(new byte[288]);
        this.deviceInfo.setDeviceName("PROSUM_DEVICE");
        if (networkInfo != null) {
            deviceInfo.setAttachment(networkInfo);
        }
        this.localPort = localPort;
        this.networkInfo = networkInfo;
    }

    /**
     * Close socket
     */
    final boolean close() {
        if (socket != null) {
            if (socket.isConnected()) {
                socket.disconnect();
            }
            socket.close();
            socket = null;
        }
        return true;
    }

    /**
     * Send packet to destination
     */
    final boolean send(int remotePort, String host) {
        try {
            InetAddress address = InetAddress.getByName(host);
            // The socket is created once and reused by later receives until close.
            if (socket == null) {
                socket = new MulticastSocket(localPort);
                if (networkInfo != null) {
                    socket.setInterface(networkInfo.address);
                }
                // Broadcast is needed for sends to 255.255.255.255.
                socket.setBroadcast(true);
                socket.setSoTimeout(this.timeout);
            }

            byte[] out = deviceInfo.getMessage();
            DatagramPacket packet = new DatagramPacket(out, out.length, address, remotePort);
            socket.send(packet);

            // The packet length equals the buffer length it was built with, so this holds for any
            // send that did not throw.
            if (packet.getLength() == out.length) {
                return true;
            }
        } catch (IOException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, ex.toString());
        }
        return false;
    }

    /**
     * Use a short socket timeout of 500 miliseconds
     */
    final void useShortTimeout(int time) {
        this.timeout = 500;
    }

    /**
     * Try to receive a reply packet. If the socket has to be created, the
     * boolean argument enables broadcast on it.
     */
    final int receive(boolean broadcast) {
        try {
            if (socket == null) {
                socket = new MulticastSocket(localPort);
                socket.setSoTimeout(this.timeout);
                if (broadcast) {
                    socket.setBroadcast(true);
                }
            }

            socket.setSoTimeout(this.timeout);
            // A large kernel buffer keeps replies arriving in a burst after a broadcast.
            socket.setReceiveBufferSize(262144);

            byte[] in = deviceInfo.getMessage();
            DatagramPacket packet = new DatagramPacket(in, in.length);
            socket.receive(packet);
            return packet.getLength();

        } catch (IOException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.WARNING, ex.toString());
            return 0;
        }
    }

    /**
     * Try to receive a reply packet, larger than the normal 288 bytes.
     */
    final int receiveReply(boolean keepOpen, int size) {
        try {
            if (socket == null) {
                socket = new MulticastSocket(localPort);
                socket.setSoTimeout(this.timeout);
            }

            socket.setSoTimeout(this.timeout);
            socket.setReceiveBufferSize(262144);
            // The shared buffer is enlarged to 16900 bytes before receiving.
            deviceInfo.resizeBuffer(16900);

            byte[] in = deviceInfo.getMessage();
            DatagramPacket packet = new DatagramPacket(in, in.length);
            socket.receive(packet);
            return packet.getLength();

        } catch (IOException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.WARNING, ex.toString());
            return 0;
        }
    }
}
