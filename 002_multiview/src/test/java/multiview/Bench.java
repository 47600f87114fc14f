package multiview;

import static multiview.Ui.await;
import static multiview.Ui.edt;
import static multiview.Ui.onEdt;

import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.Seen;
import standin.StandInDevice;

/**
 * A stand-in device with two computers (PC1, PC2; password "secret") on ports of its own, a home folder of
 * its own, and the viewer helpers its tests share (the others are in Ui). Closing it stops the device and
 * disposes every window.
 */
final class Bench implements AutoCloseable {

	static final String HOST = "198.18.0.2";
	private static int lastPort = 5900;

	final int port = lastPort += 10;
	final Path home;
	StandInDevice device;

	Bench() throws Exception {
		Ui.addAddress(HOST);
		home = Files.createTempDirectory("viewer");
		System.setProperty("user.home", home.toString());
		device = startDevice();
	}

	StandInDevice startDevice() throws IOException {
		return StandInDevice.start("--address", HOST, "--mac", "00:11:22:33:44:01", "--password", "secret",
				"--computers", "2", "--base-port", "" + port);
	}

	/** The viewer's arguments: both computers (labels one, two), the given -H entries, credentials with that password. */
	String[] args(String password, String... hosts) {
		List<String> args = new ArrayList<>(List.of("-H " + HOST + ":" + port + ":one:11", "-H " + HOST + ":" + (port + 1) + ":two:11"));
		for (String host : hosts) {
			args.add("-H " + host);
		}
		byte[] block = Arrays.copyOf(password.getBytes(), 8);
		new DesCipher(new byte[8]).encrypt(block, 0, block, 0); // the viewer's fixed key, as the console writes it
		args.add("-C user=admin?pass=" + String.format("%016x", new BigInteger(1, block)));
		return args.toArray(new String[0]);
	}

	/** A viewer on both computers, once both screens show. */
	KViewMult viewer() throws Exception {
		KViewMult viewer = launch(args("secret"));
		await("both screens shown", () -> blue(viewer, 0) == 140 && blue(viewer, 1) == 140);
		return viewer;
	}

	/** The viewer as its main starts it, in this JVM. */
	static KViewMult launch(String... args) {
		List<Frame> before = Arrays.asList(Frame.getFrames());
		KViewMult.main(args);
		for (Frame frame : Frame.getFrames()) {
			if (frame instanceof KViewMult && !before.contains(frame)) {
				return (KViewMult) frame;
			}
		}
		throw new AssertionError("no viewer window");
	}

	/**
	 * The viewer in a process of its own (ViewerProcess), its output in home/out.txt; home/java.security, when there
	 * is one, adds to its security properties.
	 */
	Process process(String... args) throws IOException {
		List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
				"-Duser.home=" + home, "-Djava.security.properties=" + home.resolve("java.security"), "-cp",
				System.getProperty("java.class.path"), ViewerProcess.class.getName()));
		command.addAll(List.of(args));
		return new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(home.resolve("out.txt").toFile()).start();
	}

	String seen(int slot) {
		return Seen.of(device, slot);
	}

	@Override
	public void close() throws Exception {
		device.stop();
		edt(() -> {
			for (Window window : Window.getWindows()) {
				window.dispose();
			}
		});
	}

	static RemoteScreenPanel screen(KViewMult viewer, int i) {
		return viewer.vncPanels[i].connection;
	}

	/** Blue of the image's point (600, 500) as screen i paints it: 140 when powered, 0 when off, 85 in 8-bit colours. */
	static int blue(KViewMult viewer, int i) throws Exception {
		RemoteScreenPanel p = screen(viewer, i);
		return onEdt(() -> {
			BufferedImage image = new BufferedImage(Math.max(1, p.getWidth()), Math.max(1, p.getHeight()), BufferedImage.TYPE_INT_RGB);
			Graphics g = image.getGraphics();
			p.paint(g);
			g.dispose();
			return image.getRGB(Math.min(p.offsetX + 600 * p.scale / 32768, image.getWidth() - 1),
					Math.min(p.offsetY + 500 * p.scale / 32768, image.getHeight() - 1)) & 255;
		});
	}

	/** A left click (press, release) on the middle of screen i, with these modifiers; without any it selects the screen. */
	static void click(KViewMult viewer, int i, int modifiers) throws Exception {
		RemoteScreenPanel p = screen(viewer, i);
		edt(() -> {
			p.dispatchEvent(new MouseEvent(p, MouseEvent.MOUSE_PRESSED, 0, modifiers | InputEvent.BUTTON1_DOWN_MASK,
					p.getWidth() / 2, p.getHeight() / 2, 1, false, MouseEvent.BUTTON1));
			p.dispatchEvent(new MouseEvent(p, MouseEvent.MOUSE_RELEASED, 0, modifiers, p.getWidth() / 2, p.getHeight() / 2, 1,
					false, MouseEvent.BUTTON1));
		});
	}

	static Object field(Object object, String name) throws Exception {
		Field field = object.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(object);
	}

	static String status(KViewMult viewer, int i) throws Exception {
		return (String) field(screen(viewer, i), "statusText");
	}
}
