/*
 * Tests the console's four log tabs (RADIUS accounting, SNMP traps, device messages and the
 * product log) against one console started once for the whole class, so every test shares its
 * logs, files and counters. Each test sends raw UDP traffic bound to a device address, waits until
 * the matching row appears in the log table, and checks the text each cell renders. The helpers
 * build RADIUS Accounting-Requests with MD5 authenticators, SNMP v1 traps and device datagrams.
 * Other helpers drive the Swing menus, dialogs and file chooser on the event thread. Because rows
 * build up across tests, most checks count rows relative to a "before" count.
 */
package kcenter;

import static multiview.Ui.await;
import static multiview.Ui.button;
import static multiview.Ui.dialog;
import static multiview.Ui.edt;
import static multiview.Ui.find;
import static multiview.Ui.later;
import static multiview.Ui.onEdt;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.PDUv1;
import org.snmp4j.Snmp;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.IpAddress;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

/**
 * The four logs of the console. RADIUS requests, traps and device-log datagrams are sent by the test itself
 * from a device's address (the bytes the stand-in device sends), except the device log's own test, where a
 * stand-in device boots.
 */
class LogsTest {

	/**
	 * These are indexes into the log tab pane, in tab order: tab(log) and select(log) pass them
	 * straight to getComponentAt and setSelectedIndex.
	 */
	static final int RADIUS = 0, SNMP = 1, DEVICE = 2, PRODUCT = 3;
	/**
	 * send, trap and deviceDatagram bind their sockets to these addresses. Only DEVICE_A is set up
	 * as a RADIUS client, so STRANGER should get no answer.
	 */
	static final String DEVICE_A = "198.18.0.2", DEVICE_B = "198.18.0.3", STRANGER = "198.18.0.9";
	static final String SECRET = "s3cret";
	static final String KLEV2 = "1.3.6.1.4.1.997.5.4.3", PRIMA = "1.3.6.1.4.1.997.5.4.2";
	/**
	 * They are set once in start() and read by every test and helper, which is why they are
	 * static.
	 */
	static KCenterView view;
	static JTabbedPane mainTabs, logTabs;
	/**
	 * radiusId supplies each request's RADIUS identifier, truncated to a byte. sessions keeps
	 * session ids unique across tests, because every test writes into the same RADIUS log.
	 */
	static int radiusId, sessions;

	@BeforeAll
	static void start() throws Exception {
		// The home path has to be set before ConfigStore is first used, so that the client below
		// and the console's saved lists land in this test home.
		KCenterView.KCenterPath = ConsoleBench.home() + File.separator + ".kcenter";
		new File(KCenterView.KCenterPath).mkdirs();
		new ConfigStore().addRadiusClient(new DeviceInfo(DEVICE_A, "1813", SECRET));
		for (String address : List.of(DEVICE_A, DEVICE_B, STRANGER)) {
			multiview.Ui.addAddress(address);
		}
		// The two tab panes are told apart by title: the main pane has "Logs" at index 2, and the
		// log pane has "SNMP Log" at index 1.
		view = ConsoleBench.start();
		mainTabs = find(view.getContentPane(), JTabbedPane.class, t -> "Logs".equals(t.getTitleAt(2)));
		logTabs = find(view.getContentPane(), JTabbedPane.class, t -> "SNMP Log".equals(t.getTitleAt(1)));
	}

	// ---- RADIUS ----

	@Test
	void startAndStopOfAConfiguredClientAreOneClosedSession() throws Exception {
		// Columns 0 and 1 hold the start and stop times. Columns 2 to 7 hold NAS identifier,
		// address, user, session, state and terminate cause, as the subList check below shows.
		int before = shown(RADIUS).size();
		String session = "s" + ++sessions;
		byte[] start = accounting(SECRET, 1, session);
		assertAnswered(start, send(DEVICE_A, 1813, start), SECRET);
		byte[] stop = accounting(SECRET, 2, session);
		assertAnswered(stop, send(DEVICE_A, 1813, stop), SECRET);
		// The row may first show up open after the Start and only later change to Closed, so the
		// wait is on the state cell and not just on the row appearing.
		await("closed", () -> radiusRow(session) != null && "Closed".equals(radiusRow(session).get(6)));
		List<String> row = radiusRow(session);
		assertEquals(List.of("kvm-r", "/198.18.0.2", "alice", session, "Closed", "Idle Timeout"), row.subList(2, 8));
		assertTrue(row.get(0).matches(".*\\d:\\d\\d:\\d\\d.*") && row.get(1).matches(".*\\d:\\d\\d:\\d\\d.*"), row.toString());
		assertEquals(before + 1, shown(RADIUS).size());

		// a Stop without its Start is a closed session of its own; one without a session id is not logged
		String lone = "s" + ++sessions;
		assertAnswered(stop = accounting(SECRET, 2, lone), send(DEVICE_A, 1813, stop), SECRET);
		assertAnswered(stop = accounting(SECRET, 2, null), send(DEVICE_A, 1813, stop), SECRET);
		await("lone stop", () -> radiusRow(lone) != null);
		// The start-time cell shows dashes here because no Start was seen for this session.
		assertEquals("--------", radiusRow(lone).get(0));
		assertEquals(before + 2, shown(RADIUS).size());
	}

	@Test
	void stopAfterAStartWithoutSessionIdIsServedAndItsLargeCauseRead() throws Exception {
		byte[] start = accounting(SECRET, 1, null);
		assertAnswered(start, send(DEVICE_A, 1813, start), SECRET);
		String session = "s" + ++sessions;
		// 200 is a terminate cause outside the standard list, so the log falls back to "Unknown".
		byte[] stop = accounting(SECRET, 2, session, 200);
		assertAnswered(stop, send(DEVICE_A, 1813, stop), SECRET);
		await("stop", () -> radiusRow(session) != null);
		assertEquals("Unknown", radiusRow(session).get(7)); // cause 200, no RFC name
	}

	@Test
	void wrongSecretUnknownHostAndOtherCodesAreNeitherAnsweredNorLogged() throws Exception {
		int before = shown(RADIUS).size();
		String session = "s" + ++sessions;
		assertNull(send(DEVICE_A, 1813, accounting("wrong", 1, session)), "wrong secret answered");
		assertNull(send(STRANGER, 1813, accounting(SECRET, 1, session)), "unknown host answered");
		byte[] access = accounting(SECRET, 1, session);
		access[0] = 1; // an Access-Request with a valid authenticator
		// The authenticator bytes are zeroed before hashing, then overwritten with MD5 over packet
		// plus secret. This gives an Access-Request whose only fault is its code, so silence here
		// comes from the code alone.
		System.arraycopy(new byte[16], 0, access, 4, 16);
		System.arraycopy(md5(access, SECRET), 0, access, 4, 16);
		assertNull(send(DEVICE_A, 1813, access), "Access-Request answered");
		// one listener thread per port: once a good request is answered, the ones before it were handled
		byte[] good = accounting(SECRET, 3, session); // Interim-Update: answered, not logged
		assertAnswered(good, send(DEVICE_A, 1813, good), SECRET);
		// The empty event-thread task runs after any row insert that was already queued, so a
		// wrongly logged row would be visible by now.
		edt(() -> { });
		assertNull(radiusRow(session));
		assertEquals(before, shown(RADIUS).size());
	}

	@Test
	void clientAddedInTheDialogIsServedOnItsPort() throws Exception {
		later(button(view.getContentPane(), "RADIUS clients"));
		JDialog clients = dialog("Manage RADIUS Clients");
		JTable table = find(clients, JTable.class, t -> true);
		assertEquals(1, (int) onEdt(table::getRowCount));
		// Port "0" must be refused with a message. answer() reads and closes that message while
		// the editor stays open for the next attempt.
		JDialog editor = edit(clients, DEVICE_B, "0", SECRET);
		assertTrue(answer().contains("port"), "bad port accepted");
		edt(() -> fields(editor).get(1).setText("18130"));
		later(button(editor, "OK"));
		await("client added", () -> onEdt(() -> table.getRowCount() == 2 && !editor.isShowing()));
		// Adding the same host again with another secret closes the editor but adds no row, so the
		// count stays at 2.
		edit(clients, DEVICE_B, "18130", "other");
		await("duplicate", () -> onEdt(() -> !editor.isShowing()));
		assertEquals(2, (int) onEdt(table::getRowCount));
		later(button(clients, "Close"));
		await("closed", () -> onEdt(() -> !clients.isShowing()));

		String stored = Files.readString(Path.of(KCenterView.KCenterPath, "pcntrcnf.xml"));
		// This checks that the new port is persisted and that the plain secret text does not
		// appear in the config file.
		assertTrue(stored.contains("<Port>18130</Port>") && !stored.contains(SECRET), "secret stored in clear");
		String session = "s" + ++sessions;
		byte[] start = accounting(SECRET, 1, session), reply = null;
		// Each send waits up to one second, so this loop tolerates up to about five seconds before
		// the new listener is ready.
		for (int i = 0; i < 5 && reply == null; i++) { // the new listener binds on its own thread
			reply = send(DEVICE_B, 18130, start);
		}
		assertAnswered(start, reply, SECRET);
		await("logged", () -> radiusRow(session) != null);
	}

	// ---- SNMP, product log ----

	@Test
	void trapLoggedWithAddressTypeTimeStampAndObjects() throws Exception {
		int products = shown(PRODUCT).size();
		select(SNMP);
		// Clearing first makes the row indexes below absolute: row 0 is the first trap sent.
		later(menuItem("Clear current log"));
		await("cleared", () -> shown(SNMP).isEmpty());
		// The tick values are hundredths of a second. Here 100 is 1 s, shown as "0d 0:0:1", and
		// 12345 is 123.45 s, shown as "0d 0:2:3".
		trap(DEVICE_A, "1.3.6.1.4.1.9999.1", 100, "unknown"); // a device type the console does not know
		await("unknown trap", () -> shown(SNMP).size() == 1);
		trap(DEVICE_A, KLEV2, 12345, "Computer PC3 powered off", "kvm-t", 3, "PC3");
		await("trap", () -> shown(SNMP).size() == 2);
		edt(() -> { }); // the new object columns come in a later event
		List<List<String>> rows = shown(SNMP);
		// A trap from an unknown enterprise keeps its address, uptime and first object but gets
		// empty type and object-name columns.
		assertEquals(List.of("198.18.0.2", "", "0d 0:0:1", "unknown", "", "", ""), rows.get(0).subList(1, 8));
		assertEquals(List.of("198.18.0.2", "KLEv2", "0d 0:2:3", "Computer PC3 powered off", "kvm-t", "3", "PC3"),
				rows.get(1).subList(1, 8));
		assertTrue(rows.get(1).get(0).matches(".*\\d:\\d\\d:\\d\\d.*"), rows.get(1).get(0));
		assertEquals(products, shown(PRODUCT).size(), "a KLEv2 trap in the product log");
	}

	@Test
	void primaTrapAlsoInTheProductLog() throws Exception {
		int traps = shown(SNMP).size(), products = shown(PRODUCT).size();
		trap(DEVICE_A, PRIMA, 500, "Computer PC2 powered on", "kvm-p", 2, "PC2");
		// A PRIMA trap with four objects adds four product-log rows, one name=value pair per
		// object, in binding order.
		await("product log", () -> shown(PRODUCT).size() == products + 4);
		List<List<String>> rows = shown(PRODUCT);
		List<String> names = new ArrayList<>();
		for (List<String> row : rows.subList(products, products + 4)) {
			names.add(row.get(1) + "=" + row.get(2));
		}
		assertEquals(List.of("alertMessage=Computer PC2 powered on", "primaName=kvm-p", "computerNumber=2", "computerName=PC2"), names);
		assertEquals(traps + 1, shown(SNMP).size());
		assertEquals("PRIMA", shown(SNMP).get(traps).get(2));
	}

	// ---- device log ----

	@Test
	void deviceDatagramLoggedWithItsNameAndMessage() throws Exception {
		ConsoleBench.device("198.18.0.5", "00:11:22:33:44:05", "--name", "kvm-log");
		// Columns 1 to 3 of the device log are address, device name and message text.
		await("booted", () -> shown(DEVICE).stream().anyMatch(r -> r.subList(1, 4).equals(List.of("198.18.0.5", "kvm-log", "booted"))));
	}

	@Test
	void rowsArrivingWhileTheTableIsReadReachItSafely() throws Exception {
		JTable table = find(tab(DEVICE), JTable.class, t -> true);
		int before = shown(DEVICE).size();
		Thread sender = new Thread(() -> {
			try {
				for (int i = 0; i < 10; i++) {
					deviceDatagram("kvm-b", "burst " + i);
					Thread.sleep(20);
				}
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		// The event thread stays busy for 600 ms, reading the cells every 5 ms. Meanwhile the
		// sender sends ten datagrams 20 ms apart, about 200 ms in all, so every row arrives while
		// the table is being read.
		onEdt(() -> { // the event thread busy reading (painting) the table while the rows come in
			sender.start();
			for (long end = System.currentTimeMillis() + 600; System.currentTimeMillis() < end; Thread.sleep(5)) {
				cells(table);
			}
			return null;
		});
		await("burst", () -> shown(DEVICE).size() == before + 10);
		List<List<String>> rows = shown(DEVICE);
		for (int i = 0; i < 10; i++) {
			// The rows must land in the order they were sent, directly after the earlier rows.
			assertEquals("burst " + i, rows.get(before + i).get(3));
		}
	}

	// ---- export, clear, limit ----

	@Test
	void exportWritesTheRowsShown() throws Exception {
		deviceDatagram("kvm-x", "exported, \"quoted\"");
		await("row", () -> shown(DEVICE).stream().anyMatch(r -> r.get(3).startsWith("exported")));
		select(DEVICE);
		Path folder = export(menuItem("Export current log"));
		// The export must match csv(DEVICE) line for line. That includes the comma and doubled
		// quotes of the text sent at the start of this test.
		assertEquals(csv(DEVICE), Files.readAllLines(folder.resolve("DeviceLog.csv")));
	}

	@Test
	void clearArchivesFirstWhenArchivingIsOn() throws Exception {
		trap(DEVICE_A, PRIMA, 1, "cleared");
		await("rows", () -> !shown(PRODUCT).isEmpty());
		// Exporting first creates the file that archiving on clear appends to.
		Path file = export(button(tab(PRODUCT), "Export")).resolve("ProductLog.csv");
		List<String> exported = Files.readAllLines(file);
		limit(PRODUCT, "1000", true);
		try {
			select(PRODUCT);
			later(menuItem("Clear current log"));
			await("cleared", () -> shown(PRODUCT).isEmpty());
		} finally {
			limit(PRODUCT, "1000", false);
		}
		List<String> archived = new ArrayList<>(exported);
		// The archive appends the cleared rows without a second header. So the file should be the
		// earlier export followed by its data lines again.
		archived.addAll(exported.subList(1, exported.size()));
		assertEquals(archived, Files.readAllLines(file));
		Path saved = Path.of(KCenterView.KCenterPath, "Lists", "ProductLog.ser");
		// The emptied log is also saved to disk, so a restart does not bring the cleared rows
		// back.
		assertTrue(Files.exists(saved) && AppUtils.loadList(saved.toString()).isEmpty(), "cleared log not saved");
	}

	@Test
	void limitKeepsTheNewestHalfAndArchivesTheOldest() throws Exception {
		for (int i = 1; i <= 5; i++) {
			deviceDatagram("kvm-l", "m" + i);
		}
		await("rows", () -> shown(DEVICE).stream().anyMatch(r -> r.get(3).equals("m5")));
		Path file = export(button(tab(DEVICE), "Export")).resolve("DeviceLog.csv");
		List<String> before = csv(DEVICE);
		// With limit 4 and at least five rows, the log drops to the newest 2, half the limit. For
		// example, rows m1..m5 become m4 and m5.
		limit(DEVICE, "4", true);
		try {
			await("trimmed", () -> shown(DEVICE).size() == 2);
			assertEquals(List.of("m4", "m5"), List.of(shown(DEVICE).get(0).get(3), shown(DEVICE).get(1).get(3)));
			List<String> archived = new ArrayList<>(before);
			// Every data line except the newest two is appended to the export file without its
			// header. The kept rows m4 and m5 are the last two lines of before.
			archived.addAll(before.subList(1, before.size() - 2));
			assertEquals(archived, Files.readAllLines(file));
			assertEquals(4, new ConfigStore().getInt("DeviceLogLimit"));

			JTextField field = limitField(DEVICE);
			// A non-numeric limit must be refused with a message, and the stored limit must stay
			// at 4.
			edt(() -> field.setText("many"));
			later(button(tab(DEVICE), "Apply limit"));
			assertTrue(answer().contains("number"));
			assertEquals(4, new ConfigStore().getInt("DeviceLogLimit"));
		} finally {
			// The finally restores limit 1000 with archiving off, so later tests are neither
			// trimmed nor archived.
			limit(DEVICE, "1000", false);
		}
	}

	// ---- restart ----

	@Test
	void logsSurviveARestart() throws Exception {
		String session = "s" + ++sessions;
		byte[] start = accounting(SECRET, 1, session);
		assertAnswered(start, send(DEVICE_A, 1813, start), SECRET);
		trap(DEVICE_A, PRIMA, 7, "kept");
		deviceDatagram("kvm-k", "kept");
		await("all four", () -> radiusRow(session) != null && shown(PRODUCT).stream().anyMatch(r -> r.get(2).equals("kept"))
				&& shown(DEVICE).stream().anyMatch(r -> r.get(3).equals("kept")));
		// This flushes queued row inserts, so the saved lists include the rows just awaited.
		edt(() -> { });
		// the loggers made anew on the same home, as a second start makes them (their ports are taken)
		JTable[] tables = onEdt(() -> new JTable[] {new JTable(), new JTable(), new JTable(), new JTable()});
		edt(() -> {
			// The new RadiusLogger's workers are stopped at once because the running console
			// already holds the RADIUS ports.
			new RadiusLogger(tables[RADIUS]).stopWorkers();
			new SnmpLogger(tables[SNMP], new PrimaLog(tables[PRODUCT]));
			new DeviceLog(tables[DEVICE]);
		});
		for (int log = RADIUS; log <= PRODUCT; log++) {
			List<List<String>> shown = shown(log);
			assertFalse(shown.isEmpty());
			JTable table = tables[log];
			// Each fresh table must show exactly the cells of the live log, which proves all four
			// logs reload their saved rows.
			assertEquals(shown, onEdt(() -> cells(table)), "log " + log);
		}
	}

	// ---- helpers ----

	static Container tab(int log) throws Exception {
		return onEdt(() -> (Container) logTabs.getComponentAt(log));
	}

	static void select(int log) throws Exception {
		edt(() -> {
			mainTabs.setSelectedIndex(2);
			logTabs.setSelectedIndex(log);
		});
	}

	static JMenuItem menuItem(String text) {
		// The items are looked up in the first menu of the menu bar, through its popup.
		return find(view.getJMenuBar().getMenu(0).getPopupMenu(), JMenuItem.class, i -> text.equals(i.getText()));
	}

	static JTextField limitField(int log) throws Exception {
		return find(tab(log), JTextField.class, f -> true);
	}

	/** Types the limit and the archive choice into the log's tab and applies them. */
	static void limit(int log, String limit, boolean archive) throws Exception {
		Container tab = tab(log);
		JTextField field = limitField(log);
		edt(() -> {
			field.setText(limit);
			find(tab, JCheckBox.class, b -> true).setSelected(archive);
			// The click happens inside the same event-thread task, so the field and checkbox
			// values are in place when the limit is applied.
			button(tab, "Apply limit").doClick();
		});
	}

	/** Clicks the export item or button and chooses a new folder; returns the folder. */
	static Path export(AbstractButton trigger) throws Exception {
		Path folder = Files.createTempDirectory("export");
		// later is used because the file chooser is modal, and a direct click would block this
		// thread until the chooser closed.
		later(trigger);
		JFileChooser chooser = showing(JFileChooser.class);
		edt(() -> {
			chooser.setSelectedFile(folder.toFile());
			chooser.approveSelection();
		});
		// The wait ends when any file appears, and the empty task afterwards lets the export's
		// remaining queued work finish before the folder is read.
		await("export written", () -> Files.list(folder).findAny().isPresent());
		edt(() -> { });
		return folder;
	}

	/** The log's rows as the export writes them: a header of column names, then the cells as shown. */
	static List<String> csv(int log) throws Exception {
		JTable table = find(tab(log), JTable.class, t -> true);
		List<String> lines = new ArrayList<>();
		onEdt(() -> {
			List<String> header = new ArrayList<>();
			for (int c = 0; c < table.getColumnCount(); c++) {
				header.add(table.getColumnName(c));
			}
			lines.add(quoted(header));
			for (List<String> row : cells(table)) {
				lines.add(quoted(row));
			}
			return null;
		});
		return lines;
	}

	static String quoted(List<String> cells) {
		List<String> q = new ArrayList<>();
		for (String cell : cells) {
			// Every cell is wrapped in quotes and inner quotes are doubled. For example, exported,
			// "quoted" becomes "exported, ""quoted""".
			q.add("\"" + cell.replace("\"", "\"\"") + "\"");
		}
		return String.join(",", q);
	}

	/** The cells of the log's table as it shows them. */
	static List<List<String>> shown(int log) throws Exception {
		JTable table = find(tab(log), JTable.class, t -> true);
		return onEdt(() -> cells(table));
	}

	static List<List<String>> cells(JTable table) {
		List<List<String>> rows = new ArrayList<>();
		for (int r = 0; r < table.getRowCount(); r++) {
			List<String> row = new ArrayList<>();
			for (int c = 0; c < table.getColumnCount(); c++) {
				// Reading through the renderer gives the formatted text the user sees, such as
				// times. Non-label renderers fall back to the raw value.
				Component cell = table.prepareRenderer(table.getCellRenderer(r, c), r, c);
				row.add(cell instanceof JLabel ? ((JLabel) cell).getText() : String.valueOf(table.getValueAt(r, c)));
			}
			rows.add(row);
		}
		return rows;
	}

	static List<String> radiusRow(String session) throws Exception {
		// Column 5 is the session id, and null means no row has that session yet.
		return shown(RADIUS).stream().filter(r -> r.get(5).equals(session)).findFirst().orElse(null);
	}

	/** The component of that type in a showing dialog, once there is one. */
	static <T> T showing(Class<T> type) throws Exception {
		List<T> found = new ArrayList<>();
		// Every showing JDialog is searched and the first match is taken. Nothing is added while
		// none is showing, so await keeps polling.
		await(type.getSimpleName(), () -> onEdt(() -> {
			for (Window window : Window.getWindows()) {
				T t = window.isShowing() && window instanceof JDialog ? find((JDialog) window, type, x -> true) : null;
				if (t != null) {
					found.add(t);
				}
			}
			return !found.isEmpty();
		}));
		return found.get(0);
	}

	/** Closes the message that shows; returns its text. */
	static String answer() throws Exception {
		JOptionPane pane = showing(JOptionPane.class);
		// Setting the pane's value ends the modal message, and the text is read afterwards.
		edt(() -> pane.setValue(JOptionPane.OK_OPTION));
		return String.valueOf(pane.getMessage());
	}

	static List<JTextField> fields(Container editor) {
		List<JTextField> fields = new ArrayList<>();
		// Each pass looks for a text field not yet collected. The loop stops once find returns
		// null, which yields the fields in the order find reaches them. The password field is
		// included, because JPasswordField is a JTextField.
		for (JTextField f = null; (f = find(editor, JTextField.class, x -> !fields.contains(x))) != null;) {
			fields.add(f);
		}
		return fields;
	}

	/** Clicks Add in the clients dialog, fills the editor and clicks OK; returns the editor. */
	static JDialog edit(JDialog clients, String host, String port, String secret) throws Exception {
		later(button(clients, "Add"));
		JDialog editor = dialog("RADIUS Client");
		edt(() -> {
			List<JTextField> fields = fields(editor);
			fields.get(0).setText(host);
			fields.get(1).setText(port);
			((JPasswordField) fields.get(2)).setText(secret);
		});
		later(button(editor, "OK"));
		return editor;
	}

	/** An Accounting-Request of that status from the NAS kvm-r; a Stop carries cause 4 (Idle Timeout). */
	static byte[] accounting(String secret, int status, String session) {
		return accounting(secret, status, session, 4);
	}

	static byte[] accounting(String secret, int status, String session, int cause) {
		ByteArrayOutputStream attrs = new ByteArrayOutputStream();
		// Standard RADIUS attributes follow: 40 Acct-Status-Type, 44 Acct-Session-Id, 1 User-Name,
		// 32 NAS-Identifier, 4 NAS-IP-Address and, on a Stop, 49 Acct-Terminate-Cause.
		attribute(attrs, 40, ByteBuffer.allocate(4).putInt(status).array());
		// A null session leaves out the session attribute, which is how the tests build requests
		// without a session id.
		if (session != null) {
			attribute(attrs, 44, session.getBytes(StandardCharsets.US_ASCII));
		}
		attribute(attrs, 1, "alice".getBytes(StandardCharsets.US_ASCII));
		attribute(attrs, 32, "kvm-r".getBytes(StandardCharsets.US_ASCII));
		attribute(attrs, 4, new byte[] {(byte) 198, 18, 0, 2});
		if (status == 2) {
			attribute(attrs, 49, ByteBuffer.allocate(4).putInt(cause).array());
		}
		// Length is the 20-byte header plus the attributes. For session "s1" that is 6+4+7+7+6 =
		// 30 bytes of attributes, so 50 for a Start and 56 for a Stop. The authenticator starts as
		// 16 zero bytes.
		byte[] packet = ByteBuffer.allocate(20 + attrs.size()).put((byte) 4).put((byte) ++radiusId)
				.putShort((short) (20 + attrs.size())).put(new byte[16]).put(attrs.toByteArray()).array();
		// The MD5 over the zeroed packet plus the secret becomes the request authenticator, as
		// RADIUS accounting requires.
		System.arraycopy(md5(packet, secret), 0, packet, 4, 16);
		return packet;
	}

	static void attribute(ByteArrayOutputStream out, int type, byte[] value) {
		out.write(type);
		// The length byte counts the type and length bytes too, hence the +2.
		out.write(value.length + 2);
		out.writeBytes(value);
	}

	static byte[] md5(byte[] bytes, String secret) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(bytes);
			md.update(secret.getBytes(StandardCharsets.UTF_8));
			return md.digest();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Sends the request from that address; returns the answer, or null when none came within a second. */
	static byte[] send(String from, int port, byte[] request) throws Exception {
		// Binding to the device address with any free port makes the request come from that host.
		// The 64-byte reply buffer is enough for the 20-byte answer.
		try (DatagramSocket socket = new DatagramSocket(new InetSocketAddress(from, 0))) {
			socket.setSoTimeout(1000);
			socket.send(new DatagramPacket(request, request.length, InetAddress.getByName(ConsoleBench.CONSOLE), port));
			DatagramPacket reply = new DatagramPacket(new byte[64], 64);
			socket.receive(reply);
			return Arrays.copyOf(reply.getData(), reply.getLength());
		} catch (SocketTimeoutException e) {
			return null;
		}
	}

	/** An Accounting-Response to the request: code 5, its identifier, length 20, authenticator over the secret. */
	static void assertAnswered(byte[] request, byte[] reply, String secret) {
		byte[] expected = new byte[20];
		expected[0] = 5;
		expected[1] = request[1];
		expected[3] = 20;
		// The response hash is taken over the reply with the request's authenticator in place, and
		// then replaces it. So a reply made with the wrong secret or for another request fails the
		// comparison.
		System.arraycopy(request, 4, expected, 4, 16);
		System.arraycopy(md5(expected, secret), 0, expected, 4, 16);
		assertArrayEquals(expected, reply);
	}

	/** An SNMP v1 trap from that address; the objects are enterprise.1.1, .1.2, ... */
	static void trap(String from, String enterprise, long ticks, Object... objects) throws Exception {
		PDUv1 pdu = new PDUv1();
		pdu.setType(PDU.V1TRAP);
		pdu.setEnterprise(new OID(enterprise));
		pdu.setGenericTrap(PDUv1.ENTERPRISE_SPECIFIC);
		pdu.setSpecificTrap(1);
		pdu.setAgentAddress(new IpAddress(from));
		pdu.setTimestamp(ticks);
		for (int i = 0; i < objects.length; i++) {
			OID oid = new OID(enterprise + ".1." + (i + 1));
			// Integer objects become Integer32 and everything else is sent as an OctetString. Any
			// other object type would fail the String cast.
			pdu.add(new VariableBinding(oid, objects[i] instanceof Integer ? new Integer32((Integer) objects[i]) : new OctetString((String) objects[i])));
		}
		// The transport binds to the sending address so the trap's source matches its agent
		// address. The trap goes to the standard trap port 162.
		Snmp snmp = new Snmp(new DefaultUdpTransportMapping(new UdpAddress(InetAddress.getByName(from), 0)));
		CommunityTarget<UdpAddress> target = new CommunityTarget<>(new UdpAddress(InetAddress.getByName(ConsoleBench.CONSOLE), 162),
				new OctetString("public"));
		target.setVersion(SnmpConstants.version1);
		snmp.send(pdu, target);
		snmp.close();
	}

	/** A device-log datagram from device A: its 288-byte record (name at 62), then the text and a NUL. */
	static void deviceDatagram(String name, String text) throws Exception {
		byte[] t = text.getBytes(StandardCharsets.US_ASCII);
		// The record is 288 bytes, all zero apart from the name, followed by the text. The one
		// extra byte at the end stays zero as the NUL terminator.
		byte[] datagram = new byte[288 + t.length + 1];
		System.arraycopy(name.getBytes(StandardCharsets.US_ASCII), 0, datagram, 62, name.length());
		System.arraycopy(t, 0, datagram, 288, t.length);
		try (DatagramSocket socket = new DatagramSocket(new InetSocketAddress(DEVICE_A, 0))) {
			// The socket is only sent from and then closed, with no reply awaited. The tests wait
			// for the row to appear instead.
			socket.send(new DatagramPacket(datagram, datagram.length, InetAddress.getByName(ConsoleBench.CONSOLE), 12346));
		}
	}
}
