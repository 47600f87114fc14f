package standin;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * The pages of a stopped stand-in device, served again at its address by a server whose every answer
 * comes in two pieces, half a second apart: a 200 page holding both reboot notices in its second piece,
 * or, for GET /moved, a 302 to the relative location /pages.
 */
public final class PiecesServer {

	private PiecesServer() {
	}

	public static void serve(StandInDevice device) throws IOException {
		ServerSocket server = device.tls().createServerSocket(device.basePort + device.portOffset, 50,
				InetAddress.getByName(device.address));
		Thread thread = new Thread(() -> {
			while (true) {
				try (Socket socket = server.accept()) {
					answer(socket);
				} catch (IOException | InterruptedException e) {
					// the next request
				}
			}
		});
		thread.setDaemon(true);
		thread.start();
	}

	private static void answer(Socket socket) throws IOException, InterruptedException {
		InputStream in = new BufferedInputStream(socket.getInputStream());
		String request = line(in);
		int length = 0;
		for (String header = line(in); !header.isEmpty(); header = line(in)) {
			if (header.toLowerCase().startsWith("content-length:")) {
				length = Integer.parseInt(header.substring(15).trim());
			}
		}
		in.readNBytes(length);
		String first = "<html><body>Please wait. ", second = "Rebooting: Reboot Device</body></html>";
		String status = request.startsWith("GET /moved ") ? "302 Found\r\nLocation: /pages" : "200 OK";
		OutputStream out = socket.getOutputStream();
		out.write(("HTTP/1.1 " + status + "\r\nContent-Length: " + (first.length() + second.length())
				+ "\r\nConnection: close\r\n\r\n" + first).getBytes(StandardCharsets.ISO_8859_1));
		out.flush();
		Thread.sleep(500);
		out.write(second.getBytes(StandardCharsets.ISO_8859_1));
		out.flush();
	}

	private static String line(InputStream in) throws IOException {
		StringBuilder line = new StringBuilder();
		for (int c = in.read(); c != '\n'; c = in.read()) {
			if (c < 0) {
				throw new IOException("closed");
			}
			line.append((char) c);
		}
		return line.toString().trim();
	}
}
