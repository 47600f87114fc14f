/*
 * Part of the stand-in device (see StandInDevice): the UDP device protocol on port 8080 (discover, set address, computer list).
 */
package standin;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;

final class UdpService {

	private final StandInDevice device;
	private DatagramSocket broadcast;
	private DatagramSocket unicast;
	private volatile boolean moving;

	UdpService(StandInDevice device) {
		this.device = device;
	}

	/** Broadcasts arrive on 255.255.255.255:8080, unicasts on address:8080; never the wildcard. */
	synchronized void start() throws IOException {
		broadcast = "no".equals(device.options.get("broadcasts")) ? null : open("255.255.255.255");
		unicast = open(device.address);
	}

	synchronized void stop() {
		for (DatagramSocket s : new DatagramSocket[] { broadcast, unicast }) {
			if (s != null) {
				s.close();
			}
		}
		broadcast = null;
		unicast = null;
	}

	private DatagramSocket open(String host) throws IOException {
		DatagramSocket socket = new DatagramSocket(null);
		socket.setReuseAddress(true);
		socket.bind(new InetSocketAddress(InetAddress.getByName(host), 8080));
		Thread t = new Thread(() -> receive(socket), "udp " + host);
		t.setDaemon(true);
		t.start();
		return socket;
	}

	private void receive(DatagramSocket socket) {
		byte[] buf = new byte[2048];
		while (!socket.isClosed()) {
			DatagramPacket p = new DatagramPacket(buf, buf.length);
			try {
				socket.receive(p);
			} catch (IOException e) {
				return;
			}
			if (p.getLength() < 4 || p.getPort() == 8080 && p.getAddress().getHostAddress().equals(device.address)) {
				continue; // too short, or its own
			}
			byte[] in = new byte[288];
			System.arraycopy(buf, 0, in, 0, Math.min(p.getLength(), 288));
			byte[] reply = handle(in);
			if (reply != null) {
				send(reply, p.getSocketAddress());
			}
			if (moving) {
				moving = false;
				device.addressChanged(); // closes this socket too; new ones take over
			}
		}
	}

	private synchronized void send(byte[] reply, SocketAddress to) {
		try {
			unicast.send(new DatagramPacket(reply, reply.length, to));
		} catch (IOException | RuntimeException e) {
			// rebooting or moving: the request goes unanswered
		}
	}

	private byte[] handle(byte[] in) {
		int command = (in[0] & 0xff) | (in[1] & 0xff) << 8 | (in[2] & 0xff) << 16 | (in[3] & 0xff) << 24;
		switch (command) {
		case 0x81:
		case 0x80000081:
			return device.record(3);
		case 0x80000082:
			return setAddress(in);
		case 0x05:
			return computerList();
		default:
			return null;
		}
	}

	/** Applies a set-address request for one of its MACs (until reboot); null when it is another device's. */
	private byte[] setAddress(byte[] in) {
		String mac = StandInDevice.get(in, 42, 20);
		String ip = StandInDevice.get(in, 94, 20);
		String mask = StandInDevice.get(in, 114, 20);
		String gateway = StandInDevice.get(in, 134, 20);
		boolean wifi = in[154] == 2;
		boolean moved = false;
		boolean ok;
		synchronized (device) {
			String own = wifi ? device.wifiMac : in[154] == 0 ? device.macAddress : null;
			if (own == null || !own.equalsIgnoreCase(mac)) {
				return null;
			}
			ok = (!wifi || !device.wifiMac.isEmpty()) && quad(ip) >= 0 && quad(gateway) >= 0 && contiguous(quad(mask));
			if (ok && wifi) {
				device.wifiAddress = ip;
				device.wifiMask = mask;
				device.gateway = gateway;
			} else if (ok) {
				moved = !ip.equals(device.address);
				device.address = ip;
				device.mask = mask;
				device.gateway = gateway;
			}
		}
		byte[] reply = device.record(ok ? 3 : 4);
		StandInDevice.put(reply, 42, 20, mac);
		if (ok) {
			device.events.log((wifi ? "Wi-Fi" : "Ethernet") + " address set to " + ip + "/" + mask + " gateway " + gateway);
		}
		moving = moved;
		return reply;
	}

	private byte[] computerList() {
		StringBuilder names = new StringBuilder();
		for (Computer c : device.computers) {
			String name = c.name;
			names.append(name == null || name.isEmpty() ? "void" : name).append(';');
		}
		byte[] text = names.toString().getBytes(StandardCharsets.US_ASCII);
		byte[] reply = new byte[4 + text.length];
		StandInDevice.putInt(reply, 0, 6);
		System.arraycopy(text, 0, reply, 4, text.length);
		return reply;
	}

	/** The value of a dotted quad, -1 if it is none. */
	static long quad(String s) {
		String[] parts = s.split("\\.", -1);
		if (parts.length != 4) {
			return -1;
		}
		long v = 0;
		for (String part : parts) {
			if (!part.matches("\\d{1,3}") || Integer.parseInt(part) > 255) {
				return -1;
			}
			v = v << 8 | Integer.parseInt(part);
		}
		return v;
	}

	private static boolean contiguous(long mask) {
		long inverted = ~mask & 0xffffffffL;
		return mask > 0 && (inverted & (inverted + 1)) == 0;
	}
}
