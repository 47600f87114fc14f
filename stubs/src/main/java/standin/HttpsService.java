/*
 * Part of the stand-in device (see StandInDevice): its HTTPS pages (reboot, configuration backup and restore, firmware, status).
 */
package standin;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

final class HttpsService {

	private static final String REBOOT_FORM = "<form method=\"post\" action=\"/goform/SetReboot\">"
			+ "<input type=\"submit\" name=\"apply\" value=\"Reboot Device\"></form>";

	private final StandInDevice device;
	private ServerSocket server;
	private final Set<String> backups = ConcurrentHashMap.newKeySet();

	HttpsService(StandInDevice device) {
		this.device = device;
	}

	synchronized void start() throws IOException {
		ServerSocket s = device.tls().createServerSocket(device.basePort + device.portOffset, 50, InetAddress.getByName(device.address));
		server = s;
		Thread t = new Thread(() -> {
			while (!s.isClosed()) {
				try {
					Socket c = s.accept();
					new Thread(() -> serve(c), "https request").start();
				} catch (IOException e) {
					return;
				}
			}
		}, "https " + device.address);
		t.setDaemon(true);
		t.start();
	}

	synchronized void stop() {
		try {
			if (server != null) {
				server.close();
			}
		} catch (IOException e) {
			// closed anyway
		}
		server = null;
	}

	/** One request per connection; bare-LF header lines are accepted. */
	private void serve(Socket socket) {
		Runnable after = null;
		try (socket) {
			socket.setSoTimeout(10000);
			InputStream in = new BufferedInputStream(socket.getInputStream());
			String[] request = line(in).split(" ");
			Map<String, String> headers = new HashMap<>();
			for (String h = line(in); !h.isEmpty(); h = line(in)) {
				int colon = h.indexOf(':');
				if (colon > 0) {
					headers.put(h.substring(0, colon).trim().toLowerCase(), h.substring(colon + 1).trim());
				}
			}
			// Only Content-Length sets the body size here. HTTP/1.1 also allows chunked bodies,
			// but a chunked upload sent without Content-Length is read as an empty body and is not
			// decoded.
			byte[] body = in.readNBytes(Integer.parseInt(headers.getOrDefault("content-length", "0")));
			Response r;
			if (request.length < 2) {
				r = new Response(400, "Bad request");
			} else if (!authorized(headers.get("authorization"))) {
				r = new Response(401, "Unauthorized");
				r.header = "WWW-Authenticate: Basic realm=\"device\"\r\n";
			} else {
				r = handle(request[0], request[1], headers, body);
			}
			OutputStream out = socket.getOutputStream();
			out.write(r.bytes());
			out.flush();
			after = r.after;
		} catch (IOException | RuntimeException e) {
			// the client went away or sent nonsense: the connection is closed
		}
		if (after != null) {
			after.run();
		}
	}

	private static String line(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		for (int c = in.read(); c != '\n'; c = in.read()) {
			if (c < 0) {
				throw new IOException("connection closed");
			}
			b.write(c);
		}
		return b.toString(StandardCharsets.ISO_8859_1).replaceAll("\r$", "");
	}

	private boolean authorized(String header) {
		String expected;
		synchronized (device) {
			expected = device.user + ":" + device.password;
		}
		return header != null && header.startsWith("Basic ")
				&& expected.equals(new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.ISO_8859_1));
	}

	private Response handle(String method, String path, Map<String, String> headers, byte[] body) throws IOException {
		if (method.equals("GET") && path.equals("/")) {
			return new Response(200, statusPage());
		}
		if (method.equals("GET") && backups.contains(path)) {
			Response r = new Response(200, "");
			r.type = "application/octet-stream";
			r.body = archive();
			return r;
		}
		if (!method.equals("POST")) {
			return new Response(404, "Not found");
		}
		if (path.equals("/goform/SetReboot")) {
			if (!new String(body, StandardCharsets.ISO_8859_1).equals("apply=Reboot+Device")) {
				return new Response(400, "Nothing to do");
			}
			Response r = new Response(200, "Rebooting, please wait.");
			r.after = () -> device.reboot(null);
			return r;
		}
		Map<String, String> parts = new HashMap<>();
		Map<String, String> files = new HashMap<>();
		multipart(headers.getOrDefault("content-type", ""), body, parts, files);
		if (path.equals("/goform/setUpgradeConf") && "backup".equals(parts.get("apply"))) {
			String name = "/config/backup-" + System.currentTimeMillis() + ".tgz";
			backups.add(name);
			Response r = new Response(302, "Moved");
			r.header = "Location: https://" + device.address + ":" + (device.basePort + device.portOffset) + name + "\r\n";
			return r;
		}
		if (path.equals("/goform/setUpgradeConf") && "upload".equals(parts.get("apply")) && files.containsKey("filename")) {
			String problem = restore(parts.get("filename").getBytes(StandardCharsets.ISO_8859_1));
			if (problem != null) {
				return new Response(400, "Configuration not restored: " + problem);
			}
			return new Response(200, "Configuration restored. Restart the device to use it: " + REBOOT_FORM);
		}
		if (path.equals("/goform/setUpgradeSoft") && files.containsKey("UploadSoft")) {
			String image = parts.get("UploadSoft");
			int end = image.indexOf('\n');
			String[] head = (end < 0 ? image : image.substring(0, end)).trim().split(";");
			String product = device.product;
			if (!files.get("UploadSoft").startsWith(product.toLowerCase()) || head.length != 2 || !head[0].equals(product)
					|| !head[1].matches("[\\x21-\\x7e]{1,20}")) {
				return new Response(400, "Not a firmware image for " + product);
			}
			Response r = new Response(200, "Firmware " + head[1] + " accepted. Rebooting, please wait.");
			r.after = () -> device.reboot(head[1]);
			return r;
		}
		return new Response(404, "Not found");
	}

	/** Fills the multipart parts (as ISO-8859-1 text) and the file names of the file parts. */
	private static void multipart(String contentType, byte[] body, Map<String, String> parts, Map<String, String> files) {
		Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType);
		if (!b.find()) {
			return;
		}
		String text = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : text.split("--" + Pattern.quote(b.group(1)))) {
			int end = part.indexOf("\r\n\r\n");
			if (end < 0 || !part.endsWith("\r\n")) {
				continue;
			}
			String head = part.substring(0, end);
			Matcher name = Pattern.compile(";\\s*name=\"([^\"]*)\"").matcher(head);
			if (name.find()) {
				parts.put(name.group(1), part.substring(end + 4, part.length() - 2));
				Matcher file = Pattern.compile(";\\s*filename=\"([^\"]*)\"").matcher(head);
				if (file.find()) {
					files.put(name.group(1), file.group(1));
				}
			}
		}
	}

	/** Its configuration as key=value lines, the same keys as the options. */
	private String configuration() {
		synchronized (device) {
			StringBuilder s = new StringBuilder();
			String[][] keys = { { "product", device.product }, { "mac", device.macAddress }, { "name", device.hostName },
					{ "viewer-name", device.viewerName }, { "address", device.address }, { "mask", device.mask },
					{ "gateway", device.gateway }, { "wifi-mac", device.wifiMac }, { "wifi-address", device.wifiAddress },
					{ "wifi-mask", device.wifiMask }, { "user", device.user } };
			for (String[] kv : keys) {
				s.append(kv[0]).append('=').append(kv[1]).append('\n');
			}
			for (Computer c : device.computers) {
				s.append("computer.").append(c.slot + 1).append('=').append(c.name).append('\n');
			}
			return s.toString();
		}
	}

	/** A .tgz holding config.txt, written now: one ustar entry and two empty blocks, gzipped. */
	private byte[] archive() throws IOException {
		byte[] data = configuration().getBytes(StandardCharsets.US_ASCII);
		byte[] header = new byte[512];
		StandInDevice.put(header, 0, 100, "config.txt");
		StandInDevice.put(header, 100, 8, "0000644");
		StandInDevice.put(header, 108, 8, "0000000");
		StandInDevice.put(header, 116, 8, "0000000");
		StandInDevice.put(header, 124, 12, String.format("%011o", data.length));
		StandInDevice.put(header, 136, 12, String.format("%011o", System.currentTimeMillis() / 1000));
		StandInDevice.put(header, 148, 8, "        ");
		header[156] = '0';
		StandInDevice.put(header, 257, 8, "ustar\0" + "00");
		int sum = 0;
		for (byte x : header) {
			sum += x & 0xff;
		}
		StandInDevice.put(header, 148, 8, String.format("%06o", sum) + "\0 ");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (GZIPOutputStream gz = new GZIPOutputStream(out)) {
			gz.write(header);
			gz.write(data);
			gz.write(new byte[(512 - data.length % 512) % 512 + 1024]);
		}
		return out.toByteArray();
	}

	/** Applies an uploaded archive; returns what is wrong with it, or null. */
	private String restore(byte[] tgz) throws IOException {
		byte[] tar;
		try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(tgz))) {
			tar = in.readAllBytes();
		} catch (IOException e) {
			return "not a .tgz";
		}
		Map<String, String> config = null;
		for (int at = 0; at + 512 <= tar.length && tar[at] != 0; ) {
			String name = StandInDevice.get(tar, at, 100);
			int size = Integer.parseInt(StandInDevice.get(tar, at + 124, 12).trim(), 8);
			if (name.equals("config.txt") || name.equals("./config.txt")) {
				config = new HashMap<>();
				for (String line : new String(tar, at + 512, size, StandardCharsets.US_ASCII).split("\n")) {
					int eq = line.indexOf('=');
					if (eq > 0) {
						config.put(line.substring(0, eq), line.substring(eq + 1));
					}
				}
			}
			at += 512 + (size + 511) / 512 * 512;
		}
		synchronized (device) {
			if (config == null || !device.product.equals(config.get("product"))) {
				return config == null ? "no config.txt" : "made for " + config.get("product") + ", not " + device.product;
			}
			device.hostName = config.getOrDefault("name", device.hostName);
			device.viewerName = config.getOrDefault("viewer-name", device.viewerName);
			device.user = config.getOrDefault("user", device.user);
			for (Computer c : device.computers) {
				c.name = config.getOrDefault("computer." + (c.slot + 1), c.name);
			}
		}
		device.events.log("configuration restored");
		return null;
	}

	/** The status page for the web management, built from the record. */
	private String statusPage() {
		synchronized (device) {
			StringBuilder s = new StringBuilder("<h1>").append(esc(device.hostName)).append("</h1><table>");
			String[][] rows = { { "Product", device.product }, { "Viewer name", device.viewerName }, { "MAC address", device.macAddress },
					{ "IP address", device.address }, { "Subnet mask", device.mask }, { "Gateway", device.gateway },
					{ "Wi-Fi MAC address", device.wifiMac }, { "Wi-Fi IP address", device.wifiAddress }, { "Wi-Fi subnet mask", device.wifiMask },
					{ "Firmware", device.firmwareBuild } };
			for (String[] row : rows) {
				s.append("<tr><th>").append(row[0]).append("</th><td>").append(esc(row[1])).append("</td></tr>");
			}
			s.append("</table><h2>Computers</h2><table>");
			for (Computer c : device.computers) {
				s.append("<tr><td>").append(c.slot + 1).append("</td><td>").append(esc(c.name)).append("</td><td>")
						.append(c.powered ? "on" : "off").append("</td></tr>");
			}
			return s.append("</table>").toString();
		}
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private final class Response {
		final int status;
		String type = "text/html";
		String header = "";
		byte[] body;
		Runnable after;

		Response(int status, String html) {
			this.status = status;
			String title;
			synchronized (device) {
				title = esc(device.hostName);
			}
			body = ("<html><head><title>" + title + "</title></head><body>" + html + "</body></html>\n").getBytes(StandardCharsets.ISO_8859_1);
		}

		byte[] bytes() {
			String reason = status == 200 ? "OK" : status == 302 ? "Found" : status == 401 ? "Unauthorized" : status == 404 ? "Not Found" : "Bad Request";
			String head = "HTTP/1.1 " + status + " " + reason + "\r\nContent-Type: " + type + "\r\nContent-Length: " + body.length + "\r\n" + header
					+ "Connection: close\r\n\r\n";
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			out.writeBytes(head.getBytes(StandardCharsets.ISO_8859_1));
			out.writeBytes(body);
			return out.toByteArray();
		}
	}
}
