/*
 * Stand-in for a remote-console device (not the real device, which is not rebuilt here).
 * It lets the console and the viewer run end to end on this machine: it answers the UDP
 * device protocol on port 8080, serves its HTTPS pages at basePort + portOffset, serves one
 * RFB-over-TLS screen per attached computer at basePort + slot, and reports its own events to
 * the console (RADIUS accounting, SNMP v1 traps, device-log datagrams).
 *
 * Start: java -cp <stubs classes and libs> standin.StandInDevice --address 198.18.0.2 [options]
 * Options ("--key value"):
 *   address, mac (required)      Ethernet IP and MAC; every socket of the device binds this address
 *   mask, gateway                Ethernet mask (255.255.255.0) and gateway (0.0.0.0)
 *   name, viewer-name            host name (kvm), viewer name (the host name)
 *   product                      KLEv2 (default), KMINI, KLEv3; KLE or PRIMA pick those trap enterprises
 *   user, password               Basic auth of the pages and RFB password (admin, admin)
 *   computers, base-port         number of computers (4), RFB port of slot 0 (5900); pages at base-port + 8
 *   firmware                     firmware build reported at @236 (2024-01-15)
 *   wifi-mac, wifi-address, wifi-mask   the Wi-Fi interface (none when wifi-mac is empty)
 *   console                      the console's address, where events go (none when absent)
 *   broadcasts                   "no": answers unicast only, like a device on another network (yes)
 *   radius-port, radius-secret   RADIUS accounting port (1813) and secret (secret)
 *   snmp-port, log-port          SNMP trap port (162), device-log port (12346)
 */
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocketFactory;

public final class StandInDevice {

	/** Options as given, "--name value" pairs without the dashes, defaults filled in. */
	final Map<String, String> options = new HashMap<>();

	// --- the device's record (what it reports on UDP 8080); guarded by "this" ---
	String address;          // Ethernet IP; every socket of the device binds this address
	String mask;
	String gateway;
	String macAddress;       // Ethernet MAC
	String wifiMac;          // empty: no Wi-Fi interface
	String wifiAddress;
	String wifiMask;
	String hostName;
	String viewerName;
	String product;
	String firmwareBuild;
	int basePort;
	final int portOffset = 8;

	long bootTime = System.currentTimeMillis();

	// --- credentials ---
	String user;
	String password;

	// --- the attached computers, one RFB port each (basePort + slot) ---
	final Computer[] computers;

	private RfbServer[] screens;
	private final UdpService udp = new UdpService(this);
	private final HttpsService https = new HttpsService(this);
	final Events events = new Events(this);
	private volatile boolean stopped;

	private StandInDevice(Map<String, String> given) {
		options.put("mask", "255.255.255.0");
		options.put("gateway", "0.0.0.0");
		options.put("name", "kvm");
		options.put("product", "KLEv2");
		options.put("user", "admin");
		options.put("password", "admin");
		options.put("computers", "4");
		options.put("base-port", "5900");
		options.put("firmware", "2024-01-15");
		options.put("wifi-mac", "");
		options.put("wifi-address", "");
		options.put("wifi-mask", "");
		options.put("radius-port", "1813");
		options.put("radius-secret", "secret");
		options.put("snmp-port", "162");
		options.put("log-port", "12346");
		options.putAll(given);
		address = options.get("address");
		mask = options.get("mask");
		gateway = options.get("gateway");
		macAddress = options.get("mac");
		wifiMac = options.get("wifi-mac");
		wifiAddress = options.get("wifi-address");
		wifiMask = options.get("wifi-mask");
		hostName = options.get("name");
		viewerName = options.getOrDefault("viewer-name", hostName);
		product = options.get("product");
		firmwareBuild = options.get("firmware");
		basePort = Integer.parseInt(options.get("base-port"));
		user = options.get("user");
		password = options.get("password");
		computers = new Computer[Integer.parseInt(options.get("computers"))];
		for (int i = 0; i < computers.length; i++) {
			computers[i] = new Computer(this, i, "PC" + (i + 1));
		}
	}

	/** Parses "--key value" options, starts every service and returns the running device. */
	public static StandInDevice start(String... args) throws IOException {
		Map<String, String> given = new HashMap<>();
		for (int i = 0; i + 1 < args.length; i += 2) {
			if (!args[i].startsWith("--")) {
				throw new IllegalArgumentException("not an option: " + args[i]);
			}
			given.put(args[i].substring(2), args[i + 1]);
		}
		if (!given.containsKey("address") || !given.containsKey("mac")) {
			throw new IllegalArgumentException("--address and --mac are required");
		}
		StandInDevice device = new StandInDevice(given);
		device.startServices();
		return device;
	}

	private void startServices() throws IOException {
		screens = new RfbServer[computers.length];
		for (int i = 0; i < computers.length; i++) {
			screens[i] = new RfbServer(this, computers[i]);
		}
		openSockets();
		events.log("booted");
	}

	private void openSockets() throws IOException {
		udp.start();
		https.start();
		for (RfbServer screen : screens) {
			screen.start();
		}
	}

	private void closeSockets() {
		udp.stop();
		https.stop();
		for (RfbServer screen : screens) {
			screen.stop();
		}
	}

	/** Closes every socket of the device. */
	public void stop() {
		stopped = true;
		closeSockets();
	}

	/** Reboots in the background: about 5 s silent, then the configured addresses and, if given, a new firmware build. */
	void reboot(String newBuild) {
		events.log("rebooting");
		new Thread(() -> {
			closeSockets();
			try {
				Thread.sleep(5000);
			} catch (InterruptedException e) {
				return;
			}
			synchronized (this) {
				if (stopped) {
					return;
				}
				address = options.get("address");
				mask = options.get("mask");
				gateway = options.get("gateway");
				wifiAddress = options.get("wifi-address");
				wifiMask = options.get("wifi-mask");
				if (newBuild != null) {
					firmwareBuild = newBuild;
				}
				bootTime = System.currentTimeMillis();
			}
			try {
				openSockets();
			} catch (IOException e) {
				System.err.println("stand-in " + address + ": boot failed: " + e);
			}
			events.log("booted");
		}, "reboot " + address).start();
	}

	/** The Ethernet address changed: every listening socket moves to it. */
	void addressChanged() {
		closeSockets();
		try {
			openSockets();
		} catch (IOException e) {
			System.err.println("stand-in " + address + ": " + e);
		}
	}

	/** The 288-byte record as sent on UDP 8080, with the given command. */
	synchronized byte[] record(int command) {
		byte[] b = new byte[288];
		putInt(b, 0, command);
		putInt(b, 4, 3); // bit 0 web management, bit 1 viewer
		put(b, 8, 14, "PROSUM_DEVICE");
		put(b, 22, 20, product);
		put(b, 42, 20, macAddress);
		put(b, 62, 32, hostName);
		put(b, 94, 20, address);
		put(b, 114, 20, mask);
		put(b, 134, 20, gateway);
		b[154] = 5; // enabled, connected, static
		b[155] = (byte) (wifiMac.isEmpty() ? 0 : wifiAddress.isEmpty() ? 1 : 5);
		putInt(b, 156, basePort);
		putInt(b, 160, portOffset);
		put(b, 176, 20, wifiMac);
		put(b, 196, 20, wifiAddress);
		put(b, 216, 20, wifiMask);
		put(b, 236, 20, firmwareBuild);
		put(b, 256, 32, viewerName);
		return b;
	}

	static void putInt(byte[] b, int at, int value) {
		for (int i = 0; i < 4; i++) {
			b[at + i] = (byte) (value >> (8 * i));
		}
	}

	static void put(byte[] b, int at, int width, String text) {
		Arrays.fill(b, at, at + width, (byte) 0);
		byte[] t = text.getBytes(StandardCharsets.US_ASCII);
		System.arraycopy(t, 0, b, at, Math.min(t.length, width));
	}

	static String get(byte[] b, int at, int width) {
		int n = 0;
		while (n < width && b[at + n] != 0) {
			n++;
		}
		return new String(b, at, n, StandardCharsets.US_ASCII);
	}

	/** The TLS server sockets of the HTTPS pages and of the screens, from standin/device.p12. */
	SSLServerSocketFactory tls() throws IOException {
		try (InputStream in = StandInDevice.class.getResourceAsStream("device.p12")) {
			KeyStore keys = KeyStore.getInstance("PKCS12");
			keys.load(in, "standin".toCharArray());
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(keys, "standin".toCharArray());
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(kmf.getKeyManagers(), null, null);
			return context.getServerSocketFactory();
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException(e);
		}
	}

	// --- events the screens report; each one reaches the console ---

	/** A viewer session on a computer was opened (RADIUS Accounting-Request Start). */
	void sessionOpened(Computer computer) {
		events.accounting(computer, true);
	}

	/** That session was closed (RADIUS Accounting-Request Stop). */
	void sessionClosed(Computer computer) {
		events.accounting(computer, false);
	}

	/** A computer's power was switched (SNMP v1 trap). */
	void powerSwitched(Computer computer) {
		events.trap(computer);
	}

	/** The settings of a computer's screen were stored (device-log datagram). */
	void settingsApplied(String what) {
		events.log("settings applied: " + what);
	}

	public static void main(String[] args) throws IOException, InterruptedException {
		start(args);
		Thread.currentThread().join(); // its threads are daemons
	}
}
