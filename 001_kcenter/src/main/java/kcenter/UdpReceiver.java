/*
 * Thread that listens for UDP datagrams on a fixed port and hands each non-empty one, with its
 * sender address text and length, to a DeviceLog's receive method. The constructor starts it, so
 * it is live once built; it ends on an I/O error or on the first packet after an interrupt, then
 * closes its socket.
 */
package kcenter;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.logging.Level;
import java.util.logging.Logger;

final class UdpReceiver extends Thread {

    private DatagramSocket socket    = null;
    private DeviceLog      listener;
    private int    port;

    public UdpReceiver(int port, DeviceLog listener) {
        super();
        this.listener = listener;
        // the given port is not used; the receiver always binds to 12346
        this.port = 12346;
        start();
    }

    @Override
    public final void run() {
        DatagramPacket packet;
        byte receiveBuffer[];
        try {
            socket = new DatagramSocket(port);

            receiveBuffer = new byte[1056];
            packet = new DatagramPacket(receiveBuffer, receiveBuffer.length);
            while (true) {
                socket.receive(packet);
                if (packet.getLength() != 0) {
                    InetAddress senderAddress = packet.getAddress();
                    listener.receive(senderAddress.toString(), packet.getData(), packet.getLength());
                }
                // interrupted() clears the flag and is checked only after a packet arrives, so an
                // interrupt alone does not end a blocked receive.
                if (this.interrupted())
                    break;
            }
        } catch (IOException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.WARNING, ex.toString());
        }
        if (socket != null && !socket.isClosed()) {
            socket.close();
            socket = null;
        }
    }
}
