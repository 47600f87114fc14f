/*
 * Part of the stand-in device (see StandInDevice): the events it sends to the console (RADIUS accounting, SNMP v1 traps, device log).
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.snmp4j.PDU;
import org.snmp4j.PDUv1;
import org.snmp4j.asn1.BER;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.IpAddress;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.VariableBinding;

final class Events {

	private final StandInDevice device;
	/** One sender thread keeps the events in order (a Stop never overtakes its Start). */
	private final ExecutorService queue = Executors.newSingleThreadExecutor(r -> {
		Thread t = new Thread(r, "events");
		t.setDaemon(true);
		return t;
	});
	private final Map<Computer, String> sessions = new HashMap<>();
	private int radiusId;
	private int sessionCount;
	/** Accounting-Responses received and verified. */
	volatile int accountingAnswered;

	Events(StandInDevice device) {
		this.device = device;
	}

	private String console() {
		return device.options.get("console");
	}

	private int port(String name) {
		return Integer.parseInt(device.options.get(name));
	}

	/** A device-log datagram: its 288-byte record, then the text and a NUL. */
	void log(String text) {
		if (console() == null) {
			return;
		}
		byte[] t = text.getBytes(StandardCharsets.US_ASCII);
		byte[] datagram = Arrays.copyOf(device.record(3), 288 + t.length + 1);
		System.arraycopy(t, 0, datagram, 288, t.length);
		String from = device.address;
		queue.execute(() -> send(from, datagram, port("log-port"), false));
	}

	/** RADIUS Accounting-Request Start or Stop (cause 1, User Request) for a viewer session. */
	void accounting(Computer computer, boolean start) {
		if (console() == null) {
			return;
		}
		ByteArrayOutputStream attrs = new ByteArrayOutputStream();
		byte[] request;
		String from;
		synchronized (device) {
			String session = start ? device.hostName + "-" + (computer.slot + 1) + "-" + ++sessionCount : sessions.remove(computer);
			if (session == null) {
				return;
			}
			if (start) {
				sessions.put(computer, session);
			}
			from = device.address;
			attribute(attrs, 40, ByteBuffer.allocate(4).putInt(start ? 1 : 2).array());
			attribute(attrs, 44, session.getBytes(StandardCharsets.US_ASCII));
			attribute(attrs, 1, device.user.getBytes(StandardCharsets.US_ASCII));
			attribute(attrs, 32, device.hostName.getBytes(StandardCharsets.US_ASCII));
			try {
				attribute(attrs, 4, InetAddress.getByName(from).getAddress());
			} catch (IOException e) {
				return;
			}
			if (!start) {
				attribute(attrs, 49, ByteBuffer.allocate(4).putInt(1).array());
			}
			request = ByteBuffer.allocate(20 + attrs.size()).put((byte) 4).put((byte) ++radiusId)
					.putShort((short) (20 + attrs.size())).put(new byte[16]).put(attrs.toByteArray()).array();
		}
		System.arraycopy(md5(request, 0, request.length), 0, request, 4, 16);
		queue.execute(() -> send(from, request, port("radius-port"), true));
	}

	private static void attribute(ByteArrayOutputStream out, int type, byte[] value) {
		out.write(type);
		out.write(value.length + 2);
		out.writeBytes(value);
	}

	/** MD5 over bytes[from, to) and the shared secret. */
	private byte[] md5(byte[] bytes, int from, int to) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(bytes, from, to - from);
			md.update(device.options.get("radius-secret").getBytes(StandardCharsets.UTF_8));
			return md.digest();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** SNMP v1 trap: a computer's power was switched. */
	void trap(Computer computer) {
		if (console() == null) {
			return;
		}
		String product = device.product;
		String enterprise = "1.3.6.1.4.1.997.5.4." + (product.equals("KLE") ? 1 : product.equals("PRIMA") ? 2 : 3);
		PDUv1 pdu = new PDUv1();
		pdu.setType(PDU.V1TRAP);
		pdu.setEnterprise(new OID(enterprise));
		pdu.setGenericTrap(PDUv1.ENTERPRISE_SPECIFIC);
		pdu.setSpecificTrap(1);
		String from;
		synchronized (device) {
			from = device.address;
			pdu.setAgentAddress(new IpAddress(from));
			pdu.setTimestamp((System.currentTimeMillis() - device.bootTime) / 10);
			pdu.add(new VariableBinding(new OID(enterprise + ".1.1"),
					new OctetString("Computer " + computer.name + " powered " + (computer.powered ? "on" : "off"))));
			pdu.add(new VariableBinding(new OID(enterprise + ".1.2"), new OctetString(device.hostName)));
			pdu.add(new VariableBinding(new OID(enterprise + ".1.3"), new Integer32(computer.slot + 1)));
			pdu.add(new VariableBinding(new OID(enterprise + ".1.4"), new OctetString(computer.name)));
		}
		try {
			Integer32 version = new Integer32(0);
			OctetString community = new OctetString("public");
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			BER.encodeHeader(out, BER.SEQUENCE, version.getBERLength() + community.getBERLength() + pdu.getBERLength());
			version.encodeBER(out);
			community.encodeBER(out);
			pdu.encodeBER(out);
			byte[] message = out.toByteArray();
			queue.execute(() -> send(from, message, port("snmp-port"), false));
		} catch (IOException e) {
			System.err.println("stand-in " + from + ": trap: " + e);
		}
	}

	/** Sends from the device's own address; for RADIUS waits up to 2 s for the Accounting-Response and checks it. */
	private void send(String from, byte[] data, int port, boolean radius) {
		try (DatagramSocket socket = new DatagramSocket(new InetSocketAddress(from, 0))) {
			socket.send(new DatagramPacket(data, data.length, InetAddress.getByName(console()), port));
			if (!radius) {
				return;
			}
			socket.setSoTimeout(2000);
			byte[] reply = new byte[64];
			DatagramPacket p = new DatagramPacket(reply, reply.length);
			socket.receive(p);
			byte[] check = Arrays.copyOf(reply, 20);
			System.arraycopy(data, 4, check, 4, 16);
			// Only an Accounting-Response whose Length field is exactly 20 passes, meaning one
			// with no attributes. RFC 2866 allows attributes in the response and covers them with
			// its authenticator, but any reply carrying them is counted as bad here.
			boolean ok = p.getLength() >= 20 && reply[0] == 5 && reply[1] == data[1] && reply[2] == 0 && reply[3] == 20
					&& Arrays.equals(md5(check, 0, 20), Arrays.copyOfRange(reply, 4, 20));
			if (ok) {
				accountingAnswered++;
			} else {
				System.err.println("stand-in " + from + ": bad Accounting-Response");
			}
		} catch (IOException e) {
			System.err.println("stand-in " + from + ": " + (radius ? "no Accounting-Response: " : "") + e);
		}
	}
}
