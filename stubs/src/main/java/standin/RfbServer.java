/*
 * Part of the stand-in device (see StandInDevice): the RFB-over-TLS screen of one computer.
 * RFB 3.5 with VNC DES authentication, Raw updates of the image the Computer draws, and the device's
 * text messages (type 11 both ways: 3 padding bytes, u32 length, "code char + data" parts).
 */
package standin;

import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

final class RfbServer {

	final StandInDevice device;
	final Computer computer;

	private ServerSocket listener;
	private final Set<Session> sessions = ConcurrentHashMap.newKeySet();

	RfbServer(StandInDevice device, Computer computer) {
		this.device = device;
		this.computer = computer;
	}

	synchronized void start() throws IOException {
		ServerSocket socket = device.tls().createServerSocket();
		socket.setReuseAddress(true);
		socket.bind(new InetSocketAddress(device.address, device.basePort + computer.slot));
		listener = socket;
		new Thread(() -> accept(socket), "rfb " + computer.name).start();
	}

	synchronized void stop() {
		try {
			if (listener != null) {
				listener.close();
			}
		} catch (IOException e) {
			// closed anyway
		}
		for (Session session : sessions) {
			session.close();
		}
	}

	private void accept(ServerSocket socket) {
		while (!socket.isClosed()) {
			try {
				Session session = new Session(socket.accept());
				sessions.add(session);
				new Thread(session, "rfb session " + computer.name).start();
			} catch (IOException e) {
				// closed by stop(), or a failed accept
			}
		}
	}

	/** Sends the image to every session that waits for it and has not seen the latest change. */
	private void refresh() {
		for (Session session : sessions) {
			try {
				session.update();
			} catch (IOException e) {
				session.close();
			}
		}
	}

	/** DES/ECB of data with the VNC key: the password's first 8 bytes, each byte's bits reversed. */
	static byte[] des(String password, byte[] data) {
		byte[] key = new byte[8];
		byte[] bytes = password.getBytes();
		for (int i = 0; i < 8 && i < bytes.length; i++) {
			key[i] = (byte) (Integer.reverse(bytes[i] & 0xff) >>> 24);
		}
		try {
			Cipher cipher = Cipher.getInstance("DES/ECB/NoPadding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DES"));
			return cipher.doFinal(data);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	private final class Session implements Runnable {

		final Socket socket;
		DataInputStream in;
		DataOutputStream out;

		// the client's pixel format; at first the one ServerInit announces
		int bitsPerPixel = 16;
		boolean bigEndian;
		int redMax = 31;
		int greenMax = 63;
		int blueMax = 31;
		int redShift;
		int greenShift = 5;
		int blueShift = 11;

		// guarded by "this": an update is requested (full: non-incremental); the change count last sent
		boolean wanted;
		boolean full;
		int sent = -1;

		Session(Socket socket) {
			this.socket = socket;
		}

		@Override
		public void run() {
			boolean opened = false;
			try {
				in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
				out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
				if (!authenticate()) {
					return;
				}
				opened = true;
				device.sessionOpened(computer);
				computer.viewers.incrementAndGet();
				// The shared flag is read and ignored. When it is zero, RFB asks the server to try
				// to give this client exclusive access, but here the other sessions on the
				// computer stay open.
				in.readUnsignedByte(); // ClientInit: shared flag
				serverInit();
				while (true) {
					receive(in.readUnsignedByte());
					refresh();
				}
			} catch (IOException e) {
				// the viewer left, or stop()
			} finally {
				sessions.remove(this);
				close();
				if (opened) {
					computer.viewers.decrementAndGet();
					device.sessionClosed(computer);
				}
			}
		}

		private boolean authenticate() throws IOException {
			String password;
			synchronized (device) {
				password = device.password;
			}
			out.write("RFB 003.005\n".getBytes(StandardCharsets.US_ASCII));
			out.flush();
			in.readFully(new byte[12]);
			byte[] challenge = new byte[16];
			new SecureRandom().nextBytes(challenge);
			out.writeInt(2);
			out.write(challenge);
			out.flush();
			byte[] answer = new byte[16];
			in.readFully(answer);
			boolean ok = Arrays.equals(answer, des(password, challenge));
			out.writeInt(ok ? 0 : 1);
			out.flush();
			return ok;
		}

		private void serverInit() throws IOException {
			out.writeShort(Computer.WIDTH);
			out.writeShort(Computer.HEIGHT);
			out.write(new byte[] {16, 16, 0, 1, 0, 31, 0, 63, 0, 31, 0, 5, 11, 0, 0, 0});
			String name = computer.name;
			byte[] bytes = name.substring(0, Math.min(64, name.length())).getBytes(StandardCharsets.US_ASCII);
			out.writeInt(bytes.length);
			out.write(bytes);
			out.flush();
		}

		private void receive(int type) throws IOException {
			switch (type) {
			case 0: // SetPixelFormat
				skip(3);
				byte[] f = new byte[16];
				in.readFully(f);
				synchronized (this) {
					// The true-colour flag in f[3] is never read, so pixels are always sent as
					// true colour. A client that asks for a colour map still gets true colour
					// here.
					bitsPerPixel = f[0];
					bigEndian = f[2] != 0;
					redMax = (f[4] & 255) << 8 | f[5] & 255;
					greenMax = (f[6] & 255) << 8 | f[7] & 255;
					blueMax = (f[8] & 255) << 8 | f[9] & 255;
					redShift = f[10];
					greenShift = f[11];
					blueShift = f[12];
				}
				break;
			case 2: // SetEncodings: only Raw is sent
				skip(1);
				skip(4 * in.readUnsignedShort());
				break;
			case 3: // FramebufferUpdateRequest: the whole image is sent whatever the rectangle
				boolean incremental = in.readUnsignedByte() != 0;
				skip(8);
				synchronized (this) {
					wanted = true;
					full |= !incremental;
				}
				break;
			case 4: // KeyEvent
				boolean down = in.readUnsignedByte() != 0;
				skip(2);
				int keysym = in.readInt();
				if (down) {
					computer.key(keysym);
				}
				break;
			case 5: // PointerEvent
				int mask = in.readUnsignedByte();
				int x = in.readUnsignedShort();
				computer.pointer(x, in.readUnsignedShort(), mask);
				break;
			case 11: // device command
				skip(3);
				byte[] text = new byte[in.readInt()];
				in.readFully(text);
				command(new String(text, StandardCharsets.US_ASCII));
				break;
			// RFB also defines ClientCutText (type 6), which many viewers send for clipboard text.
			// It lands here, and the exception ends that viewer's session.
			default:
				throw new IOException("unknown message type " + type);
			}
		}

		private void command(String text) throws IOException {
			if (text.isEmpty()) {
				return;
			}
			String argument = text.substring(1);
			switch (text.charAt(0)) {
			case '5': // init
				StringBuilder names = new StringBuilder();
				for (String[] shortcut : Computer.SHORTCUTS) {
					names.append(names.length() > 0 ? "\n" : "").append(shortcut[0]);
				}
				message("01&4" + computer.name + "&6" + names);
				break;
			case '.':
				message("2" + computer.videoSettings());
				break;
			case ',':
				synchronized (device) {
					message("," + "Device: " + device.hostName + " (" + device.product + ", firmware " + device.firmwareBuild
							+ ")\nComputer: " + computer.name + " (" + (computer.slot + 1) + " of " + device.computers.length
							+ "), power " + (computer.powered ? "ON" : "OFF") + "\nUser: " + device.user);
				}
				break;
			case '+':
			case '*':
				computer.power(text.charAt(0) == '*');
				device.powerSwitched(computer);
				break;
			case '7':
				computer.runShortcut(Integer.parseInt(argument));
				break;
			case '/':
				computer.act("settings stored");
				device.settingsApplied("video settings of " + computer.name + ": " + computer.videoSettings());
				break;
			case ';':
				computer.act("video optimised");
				break;
			case '=':
				computer.setValue(Integer.parseInt(argument));
				break;
			case ':': // keep-alive: an empty update
				synchronized (this) {
					out.writeInt(0);
					out.flush();
				}
				break;
			default: // ' ' acknowledgement, '8' active panel, '&' '\'' '(' init
				break;
			}
		}

		private synchronized void message(String text) throws IOException {
			byte[] bytes = text.getBytes(StandardCharsets.US_ASCII);
			out.writeInt(11 << 24);
			out.writeInt(bytes.length);
			out.write(bytes);
			out.flush();
		}

		synchronized void update() throws IOException {
			int changes = computer.changes;
			if (!wanted || !full && changes == sent) {
				return;
			}
			wanted = false;
			full = false;
			sent = changes;
			BufferedImage image = computer.draw();
			int width = image.getWidth();
			int height = image.getHeight();
			out.writeInt(1); // type 0, padding, one rectangle
			out.writeShort(0);
			out.writeShort(0);
			out.writeShort(width);
			out.writeShort(height);
			out.writeInt(0); // Raw
			int bytes = bitsPerPixel / 8;
			int[] rgb = new int[width];
			byte[] row = new byte[width * bytes];
			for (int y = 0; y < height; y++) {
				image.getRGB(0, y, width, 1, rgb, 0, width);
				for (int x = 0; x < width; x++) {
					int p = rgb[x];
					int v = ((p >> 16 & 255) * redMax / 255) << redShift | ((p >> 8 & 255) * greenMax / 255) << greenShift
							| ((p & 255) * blueMax / 255) << blueShift;
					for (int b = 0; b < bytes; b++) {
						row[x * bytes + b] = (byte) (v >> 8 * (bigEndian ? bytes - 1 - b : b));
					}
				}
				out.write(row);
			}
			out.flush();
		}

		private void skip(int n) throws IOException {
			in.readFully(new byte[n]);
		}

		void close() {
			try {
				socket.close();
			} catch (IOException e) {
				// closed anyway
			}
		}
	}
}
