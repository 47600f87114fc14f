/*
 * Drives the console's Computers tab and the static-device list of its Settings tab through Swing,
 * against two devices. Device a is found by broadcast, and reflection empties its second computer
 * slot so that it lists only three computers. Device s answers unicast only. All state is static:
 * one console window, its tab pane and its computer table, found once in start, plus a UDP socket
 * that receives device a's RADIUS accounting. The helpers viewerArguments and awaitSessions check
 * a started viewer by the arguments file it writes and by the sessions device a reports, and each
 * test ends by killing the viewer processes it started.
 */
package kcenter;

import static multiview.Ui.answer;
import static multiview.Ui.await;
import static multiview.Ui.button;
import static multiview.Ui.dialog;
import static multiview.Ui.edt;
import static multiview.Ui.find;
import static multiview.Ui.later;
import static multiview.Ui.onEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.TableModelListener;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.StandInDevice;

/**
 * The Computers tab (computer list, viewer start, compression, viewer groups) and the static devices
 * of the Settings tab, against a device found by broadcast (a, its second slot empty) and one that
 * answers unicast only (s).
 */
class ComputersTest {

	/**
	 * Device a's MAC, matched against column 4 of the device tables and used as the key of its
	 * stored compression.
	 */
	static final String MAC_A = "00:11:22:33:44:0a";
	static final String MAC_S = "00:11:22:33:44:05";
	/**
	 * The console's own bundle, so column headers and dialog texts are looked up as the console
	 * shows them.
	 */
	static final ResourceBundle BUNDLE = ResourceBundle.getBundle("kcenter/Bundle");
	static KCenterView view;
	static JTabbedPane tabs;
	/**
	 * Columns 0, 1 and 2 hold device name, viewer name and computer name, as refresh reads them.
	 */
	static JTable computers;
	/** Where device a sends its RADIUS accounting, so that a test sees the viewer's sessions open. */
	static DatagramSocket radius;

	@BeforeAll
	static void start() throws Exception {
		// Bound before device a starts, so the port is open when a, given --radius-port 1899,
		// begins to report to the console address.
		radius = new DatagramSocket(new InetSocketAddress(ConsoleBench.CONSOLE, 1899));
		StandInDevice a = ConsoleBench.device("198.18.0.2", MAC_A, "--name", "kvm-a", "--viewer-name", "KVM A",
				"--radius-port", "1899");
		// Reaches into the device's private computers array to blank the name of slot index 1; the
		// tests then expect PC1, PC3 and PC4 but no PC2.
		Field slots = StandInDevice.class.getDeclaredField("computers");
		slots.setAccessible(true);
		Object second = ((Object[]) slots.get(a))[1];
		Field name = second.getClass().getDeclaredField("name");
		name.setAccessible(true);
		name.set(second, ""); // nothing attached: the device lists the slot as "void"
		// Device s has one computer and sends no broadcasts, and it is not stored as a static
		// device here; staticDeviceIsAddedFoundModifiedAndRemoved relies on it being missing at
		// first.
		ConsoleBench.device("198.18.0.3", MAC_S, "--name", "kvm-s", "--computers", "1", "--broadcasts", "no");
		// Must come before start, as ConsoleBench.home requires.
		ConsoleBench.home();
		view = ConsoleBench.start();
		tabs = find(view.getContentPane(), JTabbedPane.class, t -> true);
		// Among the tabs' tables, takes the one whose third column header is the bundle's
		// computer-name text.
		computers = find(tabs, JTable.class, t -> t.getColumnName(2).equals(BUNDLE.getString("Column_Computer_Name")));
		// Stored before any test, so the viewer is started with user admin, as the -C line check
		// in viewerStartsForTheSelectedComputersAndDevices expects.
		edt(() -> { // the device credentials, as Settings > Device credentials stores them
			ConfigStore store = new ConfigStore();
			ActionAuthorization credentials = store.getActionAuthorization("Device Management");
			credentials.userName = "admin";
			credentials.credentials = new CryptoHelper().encrypt("admin:admin");
			store.setActionAuthorization(credentials);
		});
	}

	/**
	 * Kills every descendant process whose command line names multiview.KViewMult; tests also call
	 * it directly, so that no viewer stays running into the next step.
	 */
	@AfterEach
	void stopViewers() {
		ProcessHandle.current().descendants()
				.filter(p -> p.info().commandLine().orElse("").contains("multiview.KViewMult"))
				.forEach(ProcessHandle::destroy);
	}

	@AfterAll
	static void close() {
		radius.close();
	}

	/**
	 * Selects the tab first, so its panel is the one shown when a caller searches it; the tests
	 * use 0 for devices, 1 for computers and 3 for settings.
	 */
	static Container tab(int index) throws Exception {
		edt(() -> tabs.setSelectedIndex(index));
		return (Container) tabs.getComponentAt(index);
	}

	/** Refresh on the Computers tab; returns the rows as "device|viewer name|computer". */
	static List<String> refresh() throws Exception {
		// The table changes at the end of the job, after its waiting dialog has closed.
		int[] changes = {0};
		// A one-element array lets the lambda count; any model change counts, not only inserted
		// rows.
		TableModelListener listener = e -> changes[0]++;
		edt(() -> computers.getModel().addTableModelListener(listener));
		later(button(tab(1), "Refresh"));
		// Waits for at least one change; the listener was added before the click, so a change that
		// comes quickly is not missed.
		await("computer list", () -> onEdt(() -> changes[0] > 0));
		// Removed so that listeners do not pile up on the model across refreshes, each of which
		// has its own counter.
		edt(() -> computers.getModel().removeTableModelListener(listener));
		return onEdt(() -> {
			List<String> rows = new ArrayList<>();
			for (int r = 0; r < computers.getRowCount(); r++) {
				// For device a's first row this gives kvm-a|KVM A|PC1, as
				// computerListFillsTheTable expects.
				rows.add(computers.getValueAt(r, 0) + "|" + computers.getValueAt(r, 1) + "|" + computers.getValueAt(r, 2));
			}
			return rows;
		});
	}

	/** Selects the rows of those computers of device a. */
	static void select(String... names) throws Exception {
		edt(() -> {
			// Cleared first so the selection holds only the named computers; the kvm-a check skips
			// rows of device s with the same computer names.
			computers.clearSelection();
			for (int r = 0; r < computers.getRowCount(); r++) {
				if (computers.getValueAt(r, 0).equals("kvm-a") && List.of(names).contains(computers.getValueAt(r, 2))) {
					computers.addRowSelectionInterval(r, r);
				}
			}
		});
	}

	/**
	 * Sends press, release and click at 5 pixels in from the cell's left edge and halfway down,
	 * with the given click count; a count of 2 is the double-click that opens a group.
	 */
	static void click(Component c, Rectangle cell, int count) throws Exception {
		edt(() -> {
			for (int id : new int[] {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED}) {
				c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), 0, cell.x + 5, cell.y + cell.height / 2,
						count, false, MouseEvent.BUTTON1));
			}
		});
	}

	/** Clicks the button (on the event thread, so the viewer is started when this returns); the arguments written. */
	static List<String> viewerArguments(AbstractButton button) throws Exception {
		// Deleted first, so the lines read come from this click alone; if the click writes no
		// file, readAllLines throws and the test fails.
		File arguments = new File(KCenterView.KCenterPath, "Viewer" + File.separator + "arguments.txt");
		arguments.delete();
		// Run through edt so the click has finished before the file is read.
		edt(button::doClick);
		return Files.readAllLines(arguments.toPath());
	}

	/**
	 * Reads and drops each queued accounting packet until the first 1 ms timeout, so awaitSessions
	 * cannot match a session of an earlier viewer.
	 */
	static void drainSessions() throws Exception {
		radius.setSoTimeout(1);
		try {
			while (true) {
				radius.receive(new DatagramPacket(new byte[1024], 1024));
			}
		} catch (SocketTimeoutException e) {
			// none left from earlier viewers
		}
	}

	/** Waits for the RADIUS Starts of those sessions of device a ("kvm-a-<slot + 1>-"): the viewer logged in. */
	static void awaitSessions(String... sessions) throws Exception {
		// Each packet removes every name it contains, so one packet can satisfy several, and
		// packets of other sessions change nothing.
		Set<String> missing = new HashSet<>(List.of(sessions));
		byte[] buffer = new byte[1024];
		// Each receive waits up to 20 seconds, and the wait starts again after every packet, so
		// unrelated packets can stretch the total.
		radius.setSoTimeout(20000);
		while (!missing.isEmpty()) {
			DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
			try {
				radius.receive(packet);
			} catch (SocketTimeoutException e) {
				throw new AssertionError("no viewer session on " + missing);
			}
			// ISO-8859-1 maps each byte to one char, so the packet's binary attributes decode
			// without error and the ASCII session names stay searchable.
			String text = new String(buffer, 0, packet.getLength(), StandardCharsets.ISO_8859_1);
			missing.removeIf(text::contains);
		}
	}

	@Test
	void computerListFillsTheTable() throws Exception {
		List<String> rows = refresh();
		// Rows of device s are dropped; device a lists PC1, PC3 and PC4 in slot order, its second
		// slot being empty.
		rows.removeIf(row -> !row.startsWith("kvm-a|"));
		assertEquals(List.of("kvm-a|KVM A|PC1", "kvm-a|KVM A|PC3", "kvm-a|KVM A|PC4"), rows);
	}

	@Test
	void viewerStartsForTheSelectedComputersAndDevices() throws Exception {
		refresh();
		// Compression 2 and depth 0 are expected as the suffix 02 on each -H line, depth first, in
		// the same way that setCompression(MAC_A, 3, 1) gives 13 in
		// groupIsSavedReopenedAndDeleted.
		edt(() -> view.setCompression(MAC_A, 2, 0));
		select("PC1", "PC3");
		// Drained just before the click, so only this viewer's sessions count.
		drainSessions();
		List<String> lines = viewerArguments(button(tab(1), "Open viewer"));
		// Ports follow the slot: 5900 for PC1 in slot 0 and 5902 for PC3 in slot 2.
		assertEquals(List.of("-H 198.18.0.2:5900:PC1:02", "-H 198.18.0.2:5902:PC3:02"), lines.subList(0, 2));
		assertEquals(3, lines.size());
		// The third line carries the stored user admin and a password of 16 hex digits; only its
		// form is checked.
		assertTrue(lines.get(2).matches("-C user=admin\\?pass=[0-9a-f]{16}"), lines.get(2));
		awaitSessions("kvm-a-1-", "kvm-a-3-"); // the viewer started and the device took the password
		stopViewers();

		// Second part: one device selected on the Devices tab, where the device button is expected
		// to open port 5900 under the device name instead of a computer name.
		ConflictHighlightTable devices = find(tab(0), ConflictHighlightTable.class, t -> true);
		edt(() -> {
			for (int r = 0; r < devices.getRowCount(); r++) {
				if (MAC_A.equals(devices.getValueAt(r, 4))) {
					devices.setRowSelectionInterval(r, r);
				}
			}
		});
		assertEquals("-H 198.18.0.2:5900:kvm-a:02", viewerArguments(view.viewerDeviceButton).get(0));
	}

	@Test
	void compressionIsKeptPerDevice() throws Exception {
		refresh();
		// Only a computer of device a is selected, so the stored value of device s must stay at
		// 11.
		select("PC4");
		String title = BUNDLE.getString("DialogSetCompression.title");
		later(button(tab(1), "Compression"));
		JDialog dialog = dialog(title);
		JComboBox<?> compression = find(dialog, JComboBox.class, b -> "compressionComboBox".equals(b.getName()));
		JComboBox<?> depth = find(dialog, JComboBox.class, b -> "colorDepthJComboBox".equals(b.getName()));
		// Both combos start at index 1, matching the 11 that device s still reports afterwards.
		assertEquals("1 1", onEdt(() -> depth.getSelectedIndex() + " " + compression.getSelectedIndex()));
		edt(() -> {
			compression.setSelectedIndex(3);
			depth.setSelectedIndex(0);
			button(dialog, BUNDLE.getString("DialogSetCompression.oKButton.text")).doClick();
		});
		// Depth 0 then compression 3 gives 03.
		assertEquals("03", onEdt(() -> view.getCompression(MAC_A)));
		assertEquals("11", onEdt(() -> view.getCompression(MAC_S)));

		// Shown again as stored; Cancel keeps it.
		later(button(tab(1), "Compression"));
		JDialog again = dialog(title);
		JComboBox<?> compression2 = find(again, JComboBox.class, b -> "compressionComboBox".equals(b.getName()));
		// Reopened at the stored compression 3; the change to 0 is then cancelled.
		assertEquals(3, (int) onEdt(compression2::getSelectedIndex));
		edt(() -> {
			compression2.setSelectedIndex(0);
			button(again, BUNDLE.getString("DialogSetCompression.cancelButton.text")).doClick();
		});
		assertEquals("03", onEdt(() -> view.getCompression(MAC_A)));
	}

	@Test
	void groupIsSavedReopenedAndDeleted() throws Exception {
		refresh();
		// Depth 1 and compression 3, so the group's members are expected with suffix 13.
		edt(() -> view.setCompression(MAC_A, 3, 1));
		Container tab = tab(1);
		// The group list is the one JList that is not a SelectableList; the member list is the
		// SelectableList.
		JList<?> groups = find(tab, JList.class, l -> !(l instanceof SelectableList));
		SelectableList members = find(tab, SelectableList.class, l -> true);
		select("PC3", "PC4");
		later(button(tab, "Save"));
		JDialog ask = dialog("Input");
		edt(() -> {
			find(ask, JTextField.class, f -> true).setText("pair");
			button(ask, "OK").doClick();
		});
		// Polled until the stored names are exactly pair, so the save has reached the store before
		// the duplicate is tried.
		await("group saved", () -> onEdt(() -> List.of("pair").equals(new ConfigStore().getViewerGroupNames())));
		// A second group of that name is refused and the first one kept.
		select("PC1");
		later(button(tab, "Save"));
		JDialog again = dialog("Input");
		edt(() -> {
			find(again, JTextField.class, f -> true).setText("pair");
			button(again, "OK").doClick();
		});
		// The refusal is expected as a message, which answer dismisses with option 0.
		assertEquals("A group with this name exists already.", answer("Message", 0));
		// Still two hosts, so the duplicate save did not replace PC3 and PC4 with PC1.
		assertEquals(2, (int) onEdt(() -> new ConfigStore().getViewerGroup("pair").hosts.size()));

		// Double-click: the members listed, checked, and the viewer started for them.
		Rectangle first = onEdt(() -> groups.getCellBounds(0, 0));
		// A single click is expected to list the group's members, all checked, each as name and
		// address with port.
		click(groups, first, 1);
		assertEquals("[PC3 (198.18.0.2:5902), PC4 (198.18.0.2:5903)]", onEdt(() -> members.getSelectedItems().toString()));
		File arguments = new File(KCenterView.KCenterPath, "Viewer" + File.separator + "arguments.txt");
		arguments.delete();
		// The double-click starts the viewer; the file was deleted just before, so these lines
		// come from it.
		click(groups, first, 2);
		assertEquals(List.of("-H 198.18.0.2:5902:PC3:13", "-H 198.18.0.2:5903:PC4:13"),
				Files.readAllLines(arguments.toPath()).subList(0, 2));
		stopViewers();

		// An unchecked member is left out by Open.
		click(members, onEdt(() -> members.getCellBounds(0, 0)), 1);
		List<String> lines = viewerArguments(button(tab, "Open"));
		// The last line, the credentials, is left out of the comparison, which leaves PC4 alone.
		assertEquals(List.of("-H 198.18.0.2:5903:PC4:13"), lines.subList(0, lines.size() - 1));

		// Delete is expected to remove the selected group from the store and to empty both lists.
		edt(button(tab, "Delete")::doClick);
		assertEquals(List.of(), onEdt(() -> new ConfigStore().getViewerGroupNames()));
		assertEquals(0, (int) onEdt(() -> groups.getModel().getSize() + members.getModel().getSize()));
	}

	@Test
	void staticDeviceIsAddedFoundModifiedAndRemoved() throws Exception {
		ConflictHighlightTable devices = find(tab(0), ConflictHighlightTable.class, t -> true);
		// Device s sends no broadcasts and is not yet a static device, so the start-up detection
		// did not list it.
		assertNull(location(devices, MAC_S)); // out of the broadcast's reach
		Container settings = tab(3);
		JTable table = find(settings, JTable.class, t -> t.getColumnName(0).equals(BUNDLE.getString("Column_Host_Address")));
		// The host and port fields are told apart by their column counts, 16 and 6.
		JTextField host = find(settings, JTextField.class, f -> f.getColumns() == 16);
		JTextField port = find(settings, JTextField.class, f -> f.getColumns() == 6);
		edt(() -> {
			host.setText("198.18.0.3");
			port.setText("8080");
			button(settings, "Add").doClick();
			button(settings, "Add").doClick(); // the same host and port again: kept once
		});
		// The second Add left a single stored entry.
		assertEquals("[198.18.0.3:8080]", stored());
		assertEquals(1, (int) onEdt(table::getRowCount));

		later(button(view.getContentPane(), "Detect"));
		// Waits for the button to turn disabled first, so that awaitIdle sees this detection end
		// and not the idle state before it began.
		await("detection", () -> !onEdt(() -> button(view.getContentPane(), "Detect").isEnabled()));
		ConsoleBench.awaitIdle(view);
		// Column 1 now shows the address of s, reached by unicast through the static entry.
		assertEquals("198.18.0.3", location(devices, MAC_S));

		edt(() -> {
			host.setText("");
			port.setText("");
		});
		// A click on the first row is expected to fill the emptied fields from that row.
		click(table, onEdt(() -> table.getCellRect(0, 0, true)), 1);
		assertEquals("198.18.0.3 8080", onEdt(() -> host.getText() + " " + port.getText()));
		edt(() -> {
			port.setText("8081");
			button(settings, "Modify").doClick();
		});
		// Modify replaced the entry in place: still one entry, now with port 8081.
		assertEquals("[198.18.0.3:8081]", stored());
		assertEquals("8081", onEdt(() -> table.getValueAt(0, 1)));

		// Selected again, since Remove acts on the selected row.
		click(table, onEdt(() -> table.getCellRect(0, 0, true)), 1);
		edt(button(settings, "Remove")::doClick);
		assertEquals("[]", stored());
		assertFalse(onEdt(() -> table.getRowCount() > 0));
	}

	/** The static devices ConfigStore keeps (read on the event thread, where the console writes them). */
	static String stored() throws Exception {
		return onEdt(() -> {
			List<DeviceEntry> entries = new ArrayList<>();
			new ConfigStore().loadStaticDevices(entries);
			List<String> text = new ArrayList<>();
			entries.forEach(e -> text.add(e.host + ":" + e.port));
			return text.toString();
		});
	}

	/**
	 * Column 1 of the row whose column 4 equals the MAC, or null when no row has it.
	 */
	static String location(JTable devices, String mac) throws Exception {
		return onEdt(() -> {
			for (int r = 0; r < devices.getRowCount(); r++) {
				if (mac.equals(devices.getValueAt(r, 4))) {
					return String.valueOf(devices.getValueAt(r, 1));
				}
			}
			return null;
		});
	}
}
