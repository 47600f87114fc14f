package kcenter;

import static multiview.Ui.await;
import static multiview.Ui.edt;
import static multiview.Ui.onEdt;

import java.awt.Frame;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import javax.swing.JLabel;
import javax.swing.JTable;

import multiview.Ui;
import standin.StandInDevice;

/**
 * The console as its main starts it, in a home folder of its own, and stand-in devices at addresses of
 * their own that report their events to it (198.18.0.1). Each test class runs in a JVM, network
 * namespace and display of its own, so one console per class.
 */
final class ConsoleBench {

	static final String CONSOLE = "198.18.0.1";

	private ConsoleBench() {
	}

	/** A new home folder for the console; call before start. */
	static Path home() throws Exception {
		Path home = Files.createTempDirectory("console");
		System.setProperty("user.home", home.toString());
		return home;
	}

	/** Starts the console through its main and waits until the detection it starts with has shown its result. */
	static KCenterView start() throws Exception {
		KCenterView.main(new String[0]);
		KCenterView[] view = new KCenterView[1];
		await("console window", () -> {
			for (Frame frame : Frame.getFrames()) {
				if (frame instanceof KCenterView && frame.isShowing()) {
					view[0] = (KCenterView) frame;
				}
			}
			return view[0] != null;
		});
		await("start-up detection", () -> onEdt(() -> Ui.find(view[0].getContentPane(), JLabel.class,
				label -> String.valueOf(label.getText()).endsWith("device(s) found")) != null));
		return view[0];
	}

	/** Waits until no job of the console runs (the Detect button is enabled again). */
	static void awaitIdle(KCenterView view) throws Exception {
		await("console idle", () -> onEdt(() -> Ui.button(view.getContentPane(), "Detect").isEnabled()));
	}

	/** A stand-in device at that address (given to this machine first), with its events sent to the console. */
	static StandInDevice device(String address, String mac, String... options) throws Exception {
		Ui.addAddress(address);
		List<String> args = new ArrayList<>(List.of("--address", address, "--mac", mac, "--console", CONSOLE));
		args.addAll(List.of(options));
		return StandInDevice.start(args.toArray(new String[0]));
	}

	/** The cells of the device's row in the table, or null when it has none. */
	static String[] row(JTable table, String mac) throws Exception {
		return onEdt(() -> {
			for (int r = 0; r < table.getRowCount(); r++) {
				if (mac.equals(table.getValueAt(r, 4))) {
					String[] cells = new String[table.getColumnCount()];
					for (int c = 0; c < cells.length; c++) {
						cells[c] = String.valueOf(table.getValueAt(r, c));
					}
					return cells;
				}
			}
			return null;
		});
	}

	/** Whether this process holds open a file whose path ends with that name. */
	static boolean open(String name) throws IOException {
		try (Stream<Path> files = Files.list(Path.of("/proc/self/fd"))) {
			return files.anyMatch(fd -> {
				try {
					return Files.readSymbolicLink(fd).toString().endsWith(name);
				} catch (IOException e) {
					return false; // closed meanwhile
				}
			});
		}
	}

	static void select(JTable table, String mac) throws Exception {
		edt(() -> {
			for (int r = 0; r < table.getRowCount(); r++) {
				if (mac.equals(table.getValueAt(r, 4))) {
					table.setRowSelectionInterval(r, r);
				}
			}
		});
	}
}
