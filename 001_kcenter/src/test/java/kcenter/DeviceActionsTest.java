/*
 * Runs the console's device jobs from its window against five devices, each at its own address.
 * The tests run in Order and share state: credentials stored in tests 1 and 2 stay in ConfigStore,
 * the backup made in test 5 is restored in test 6 and kept in test 7, and the device at PIECES is
 * stopped in test 9 and served again through PiecesServer for test 10. The run helper selects a
 * device, clicks a job's button, answers the dialog that job opens and returns the results
 * message. The up and page helpers look at the device's port 5908 directly to see whether a job
 * took effect.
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
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.List;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import standin.PiecesServer;
import standin.StandInDevice;

/**
 * Device credentials, reboot, firmware upgrade, configuration backup and restore, stored backups and
 * the web management proxy, run from the console's window against stand-in devices (user admin,
 * password admin). One device per job, so that a reboot does not hold up the others.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class DeviceActionsTest {

	/**
	 * One device per job: REBOOTED for reboots, UPGRADED for firmware, SAVED as the backup source,
	 * RESTORED as its target, PIECES for answers in pieces and for the proxy.
	 */
	static final String REBOOTED = "198.18.0.2";
	static final String UPGRADED = "198.18.0.3";
	static final String SAVED = "198.18.0.4";
	static final String RESTORED = "198.18.0.5";
	static final String SAVED_MAC = "00:11:22:33:44:04";
	static final String PIECES = "198.18.0.6";
	static final String PIECES_MAC = "00:11:22:33:44:06";

	static KCenterView view;
	static Path home;
	static StandInDevice pieces;
	/**
	 * The script that manage makes the console's browser; created on first use and kept for later
	 * calls.
	 */
	static Path browser;

	@BeforeAll
	static void start() throws Exception {
		home = ConsoleBench.home();
		ConsoleBench.device(REBOOTED, "00:11:22:33:44:02", "--name", "kvm-r", "--computers", "1");
		ConsoleBench.device(UPGRADED, "00:11:22:33:44:03", "--name", "kvm-u", "--computers", "1");
		ConsoleBench.device(SAVED, SAVED_MAC, "--name", "kvm-s", "--computers", "1");
		ConsoleBench.device(RESTORED, "00:11:22:33:44:05", "--name", "kvm-t", "--computers", "1");
		pieces = ConsoleBench.device(PIECES, PIECES_MAC, "--name", "kvm-p", "--computers", "1");
		view = ConsoleBench.start();
		// All five devices must be detected before any test.
		assertEquals(5, (int) onEdt(() -> view.detectedDeviceModel.getRowCount()));
	}

	@Test
	@Order(1)
	void wrongCredentialsRefuseRebootAndBackup() throws Exception {
		// A wrong password is stored first; the next checks require that it is written only
		// encrypted and that the settings file is closed again.
		credentials("admin", "wrong");
		assertFalse(Files.readString(home.resolve(".kcenter/pcntrcnf.xml")).contains("admin:wrong"), "stored encrypted");
		assertFalse(ConsoleBench.open("pcntrcnf.xml"), "settings file closed");
		assertTrue(run(REBOOTED, "Reboot", null).endsWith("failed\n"));
		// The job must not change the JVM-wide default hostname verifier; this is checked after
		// the failing reboot.
		assertFalse(HttpsURLConnection.getDefaultHostnameVerifier() instanceof AcceptAllHostnameVerifier,
				"the devices' checks stay with their own connections");
		// Port 5908 still answers, which it would not during a reboot.
		assertTrue(up(REBOOTED), "not rebooted");
		assertTrue(run(SAVED, "Backup", "refused").endsWith("failed\n"));
		// A refused backup adds no record.
		assertTrue(new BackupStore().getBackups().isEmpty());
	}

	@Test
	@Order(2)
	void rebootAcceptedOnlyWithItsActionPassword() throws Exception {
		credentials("admin", "admin");
		// Reboot now asks for an action password, stored as its SHA-256 hex; the test answers rb.
		new ConfigStore().setActionAuthorization(new ActionAuthorization("Reboot", true, true, "", HashUtil.sha256Hex("rb"), ""));
		select(REBOOTED);
		later(onEdt(() -> button(view.getContentPane(), "Reboot")));
		// Cancelled first: the job must end without the device going down.
		cancel(dialog("Password"));
		ConsoleBench.awaitIdle(view);
		assertTrue(up(REBOOTED), "nothing sent without the password");

		later(onEdt(() -> button(view.getContentPane(), "Reboot")));
		password("rb");
		// The results list each device as name (MAC): outcome.
		assertEquals("kvm-r (00:11:22:33:44:02): done\n", answer("Reboot", JOptionPane.OK_OPTION));
		// Polled until port 5908 stops answering, the sign that the device went down.
		await("device rebooting", () -> !up(REBOOTED));
	}

	@Test
	@Order(3)
	void firmwareUploadedAndNewBuildDetected() throws Exception {
		Path image = Files.createTempDirectory("fw").resolve("klev2-2025-06-30.bin");
		// The file name starts with klev2 and the content with the product and the build. Test 4
		// puts the same kind of content under a kmini name and expects failure.
		Files.writeString(image, "KLEv2;2025-06-30\nimage\n");
		assertTrue(run(UPGRADED, "Upgrade", image.toFile()).endsWith("done\n"));
		await("device rebooting", () -> !up(UPGRADED));
		await("device back", () -> up(UPGRADED));
		// Once the device is back, a new detection reads the build it now reports.
		later(onEdt(() -> button(view.getContentPane(), "Detect")));
		await("detection running", () -> !onEdt(() -> button(view.getContentPane(), "Detect").isEnabled()));
		ConsoleBench.awaitIdle(view);
		assertEquals("2025-06-30", onEdt(() -> view.detectedDeviceModel.getDeviceAt(row(UPGRADED)).getFirmwareBuild()));
	}

	@Test
	@Order(4)
	void upgradeCancelledOrWithAWronglyNamedImageChangesNothing() throws Exception {
		Path image = Files.createTempDirectory("fw").resolve("kmini-2025-07-01.bin");
		Files.writeString(image, "KLEv2;2025-07-01\nimage\n");
		// With the chooser cancelled, run returns an empty string without waiting for a results
		// message.
		assertTrue(run(UPGRADED, "Upgrade", null).isEmpty(), "cancelled: no result");
		assertTrue(run(UPGRADED, "Upgrade", image.toFile()).endsWith("failed\n"));
		assertTrue(up(UPGRADED), "not rebooted");
	}

	@Test
	@Order(5)
	void backupWrittenAndRecorded() throws Exception {
		assertTrue(run(SAVED, "Backup", "before the restore").endsWith("done\n"));
		// The backup record file must be closed once the job ends.
		assertFalse(ConsoleBench.open("pcntrbcp.xml"), "backup records closed");
		List<?> backups = new BackupStore().getBackups();
		assertEquals(1, backups.size());
		ConfigBackup backup = (ConfigBackup) backups.get(0);
		assertEquals(SAVED_MAC + " kvm-s KLEv2 before the restore",
				backup.macAddress + " " + backup.deviceName + " " + backup.product + " " + backup.description);
		File archive = new File(KCenterView.KCenterPath + "/DeviceConfig/" + backup.fileName);
		// The archive is gzip over tar: the first tar header begins with the entry name
		// config.txt, and the name line shows the settings are those of kvm-s.
		try (InputStream in = new GZIPInputStream(Files.newInputStream(archive.toPath()))) {
			String tar = new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
			assertTrue(tar.startsWith("config.txt") && tar.contains("\nname=kvm-s\n"), tar);
		}
	}

	@Test
	@Order(6)
	void restoreOfThatBackupAppliedOnAnotherDevice() throws Exception {
		select(RESTORED);
		later(onEdt(() -> button(view.getContentPane(), "Restore")));
		// The target is RESTORED (kvm-t), and SAVED's backup is expected in row 0.
		RestoreConfirmDialog restore = (RestoreConfirmDialog) dialog("Restore Configuration");
		edt(() -> {
			restore.selectButton.doClick();
			restore.backupTable.setRowSelectionInterval(0, 0);
			assertEquals(SAVED_MAC, restore.backupTable.getValueAt(0, 3));
			button(restore, "OK").doClick();
		});
		assertEquals("kvm-t (00:11:22:33:44:05): done\n", answer("Restore", JOptionPane.OK_OPTION));
		assertFalse(ConsoleBench.open(".tgz"), "uploaded backup closed");
		// After the restore, kvm-t's own page shows the name kvm-s taken from the backup.
		assertTrue(page(RESTORED).contains("<h1>kvm-s</h1>"), "the name in the backup");
	}

	@Test
	@Order(7)
	void storedBackupDeletedOnlyWithItsActionPassword() throws Exception {
		// A second record beside the one from test 5, so that deletion has something to choose.
		new BackupStore().addBackup(new ConfigBackup("KLEv2", 1000L, "old", "00:11:22:33:44:99", "bconf-old.tgz", "to delete"));
		// Deleting backups now asks for an action password, stored as its SHA-256 hex; the test
		// answers del.
		new ConfigStore().setActionAuthorization(new ActionAuthorization("Delete backups", true, true, "", HashUtil.sha256Hex("del"), ""));
		later(menu("Manage backups"));
		BackupDialog backups = (BackupDialog) dialog("Manage Backups");
		JTable table = backups.backupTable;
		edt(() -> {
			assertEquals(2, table.getRowCount());
			// The row order is not assumed; the record is found by its description in column 4.
			int row = "to delete".equals(table.getValueAt(0, 4)) ? 0 : 1;
			table.setRowSelectionInterval(row, row);
		});
		later(button(backups, "Delete"));
		// Cancelling the password must keep both records, in the table and in the store.
		cancel(dialog("Password"));
		edt(() -> assertEquals(2, table.getRowCount())); // runs once the Delete click has ended
		assertEquals(2, new BackupStore().getBackups().size());
		later(button(backups, "Delete"));
		password("del");
		// the table changes after the store is written; reading the store meanwhile could find it half written
		await("deleted", () -> onEdt(() -> table.getRowCount() == 1));
		edt(() -> {
			assertEquals("before the restore", table.getValueAt(0, 4));
			button(backups, "Close").doClick();
		});
		assertEquals(1, new BackupStore().getBackups().size());
	}

	@Test
	@Order(8)
	void pageThroughTheProxyCarriesTheDeviceRecord() throws Exception {
		// The console hands the browser a local proxy address instead of the device's own.
		String url = manage(SAVED);
		assertTrue(url.startsWith("http://127.0.0.1:"), url);
		// NO_PROXY keeps any system proxy setting from routing this local request elsewhere.
		HttpURLConnection page = (HttpURLConnection) new URL(url).openConnection(Proxy.NO_PROXY);
		assertEquals(200, page.getResponseCode());
		String html = new String(page.getInputStream().readAllBytes(), StandardCharsets.ISO_8859_1);
		// The page must carry the device name, its MAC and its address.
		assertTrue(html.contains("<h1>kvm-s</h1>") && html.contains(SAVED_MAC) && html.contains(SAVED), html);
	}

	/** While the device's pages are down the proxy closes each browser connection; it serves them once they are back. */
	@Test
	@Order(9)
	void proxyOutlastsPagesThatAreDownAndRewritesARelativeRedirect() throws Exception {
		// The device stops, so the proxy's target no longer answers.
		pieces.stop();
		String url = manage(PIECES);
		try (Socket client = new Socket("127.0.0.1", new URL(url).getPort())) {
			client.setSoTimeout(5000);
			client.getOutputStream().write("GET / HTTP/1.0\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
			// -1 means the proxy closed the connection without sending anything; if it hung
			// instead, the 5 second timeout fails the test.
			assertEquals(-1, client.getInputStream().read());
		}
		// The pages are served again, now in pieces.
		PiecesServer.serve(pieces);
		HttpURLConnection moved = (HttpURLConnection) new URL(url + "moved").openConnection(Proxy.NO_PROXY);
		moved.setInstanceFollowRedirects(false);
		assertEquals(302, moved.getResponseCode());
		// The device's relative Location must come back absolute on the proxy, url followed by
		// pages.
		assertEquals(url + "pages", moved.getHeaderField("Location"));
		assertTrue(new String(moved.getInputStream().readAllBytes(), StandardCharsets.ISO_8859_1).endsWith("Reboot Device</body></html>"));
	}

	/** Reboot, upgrade and restore read the device's answer whole when it comes in pieces (PiecesServer). */
	@Test
	@Order(10)
	void answersInPiecesAreReadWhole() throws Exception {
		// No action password for Reboot now, so no Password dialog opens.
		new ConfigStore().setActionAuthorization(new ActionAuthorization("Reboot", false, false, "", "", ""));
		assertEquals("kvm-p (" + PIECES_MAC + "): done\n", run(PIECES, "Reboot", null));
		Path image = Files.createTempDirectory("fw").resolve("klev2-2025-08-01.bin");
		Files.writeString(image, "KLEv2;2025-08-01\nimage\n");
		assertTrue(run(PIECES, "Upgrade", image.toFile()).endsWith("done\n"));
		// The restore uploads this one-byte file; the assertion is only on the results text.
		Files.write(Path.of(KCenterView.KCenterPath, "DeviceConfig", "bconf-pieces.tgz"), new byte[] {1});
		new BackupStore().addBackup(new ConfigBackup("KLEv2", 2000L, "kvm-p", PIECES_MAC, "bconf-pieces.tgz", "pieces"));
		select(PIECES);
		later(onEdt(() -> button(view.getContentPane(), "Restore")));
		// OK is clicked without choosing a row in the dialog.
		later(button(dialog("Restore Configuration"), "OK"));
		assertTrue(answer("Restore", JOptionPane.OK_OPTION).endsWith("done\n"));
		ConsoleBench.awaitIdle(view);
	}

	/**
	 * Selects the device, clicks the job's button and answers its dialog (a backup description, a
	 * firmware file, or null to cancel the file chooser); returns the results shown at the end.
	 */
	private static String run(String address, String job, Object input) throws Exception {
		// Upgrade waits for the file chooser, and a null input cancels it. Backup types the
		// description into the one text field that is not a password field. Other jobs go straight
		// to the results.
		select(address);
		later(onEdt(() -> button(view.getContentPane(), job)));
		if (job.equals("Upgrade")) {
			FirmwareFileChooser chooser = find(dialog("Select the firmware file to upload"), FirmwareFileChooser.class, c -> true);
			edt(() -> {
				if (input == null) {
					chooser.cancelSelection();
				} else {
					chooser.setSelectedFile((File) input);
					chooser.approveSelection();
				}
			});
			if (input == null) {
				ConsoleBench.awaitIdle(view);
				return "";
			}
		} else if (job.equals("Backup")) {
			ConfigBackupDialog d = window(ConfigBackupDialog.class);
			edt(() -> {
				find(d, JTextField.class, f -> !(f instanceof JPasswordField)).setText((String) input);
				button(d, "OK").doClick();
			});
		}
		// The results message is dismissed with OK, then the job must end so the next one starts
		// from idle.
		String results = answer(job, JOptionPane.OK_OPTION);
		ConsoleBench.awaitIdle(view);
		return results;
	}

	/** Manage for the device, with a browser that records the address it is given; returns that address. */
	private static String manage(String address) throws Exception {
		// Writes a shell script that saves its first argument into a file named url beside it, and
		// points the console's private browserCommand field at the script by reflection.
		if (browser == null) {
			browser = Files.createTempDirectory("browser").resolve("browser");
			Files.writeString(browser, "#!/bin/sh\necho \"$1\" > " + browser.resolveSibling("url") + "\n");
			browser.toFile().setExecutable(true);
			Field command = BrowserLauncher.class.getDeclaredField("browserCommand");
			command.setAccessible(true);
			command.set(null, browser.toString());
		}
		Path url = browser.resolveSibling("url");
		// Deleted first so that the poll sees only this click's address.
		Files.deleteIfExists(url);
		select(address);
		edt(() -> button(view.getContentPane(), "Manage").doClick());
		// Waits for a non-empty file, since the shell creates it before writing to it.
		await("browser started", () -> Files.exists(url) && Files.size(url) > 0);
		return Files.readString(url).trim();
	}

	/** Types the device user and password into Settings ▸ Device credentials. */
	private static void credentials(String user, String password) throws Exception {
		later(menu("Device credentials"));
		JDialog d = dialog("Device credentials");
		edt(() -> {
			find(d, JTextField.class, f -> !(f instanceof JPasswordField)).setText(user);
			find(d, JPasswordField.class, f -> true).setText(password);
		});
		answer("Device credentials", JOptionPane.OK_OPTION);
		edt(() -> { }); // the console stores them once the dialog has closed
	}

	/** Answers the action password dialog. */
	private static void password(String password) throws Exception {
		PasswordDialog d = (PasswordDialog) dialog("Password");
		edt(() -> {
			d.passwordField.setText(password);
			button(d, "OK").doClick();
		});
	}

	private static void cancel(JDialog password) throws Exception {
		edt(() -> button(password, "Cancel").doClick());
	}

	private static JMenuItem menu(String text) throws Exception {
		return onEdt(() -> {
			for (int m = 0; m < view.getJMenuBar().getMenuCount(); m++) {
				JMenu menu = view.getJMenuBar().getMenu(m);
				for (int i = 0; i < menu.getItemCount(); i++) {
					// getItem gives null for separators, which are skipped.
					if (menu.getItem(i) != null && text.equals(menu.getItem(i).getText())) {
						return menu.getItem(i);
					}
				}
			}
			throw new AssertionError("no menu item " + text);
		});
	}

	/**
	 * Polls the showing windows for one of the type; when several show, the last in getWindows
	 * order is taken.
	 */
	private static <T extends Window> T window(Class<T> type) throws Exception {
		Object[] found = new Object[1];
		await(type.getSimpleName(), () -> {
			for (Window w : Window.getWindows()) {
				if (w.isShowing() && type.isInstance(w)) {
					found[0] = w;
				}
			}
			return found[0] != null;
		});
		return type.cast(found[0]);
	}

	/**
	 * The detectedDeviceModel index of the device at that address, also used as its table row;
	 * throws AssertionError when none matches.
	 */
	private static int row(String address) {
		for (int i = 0; i < view.detectedDeviceModel.getRowCount(); i++) {
			if (view.detectedDeviceModel.getDeviceAt(i).getLocation().equals(address)) {
				return i;
			}
		}
		throw new AssertionError("not detected: " + address);
	}

	private static void select(String address) throws Exception {
		edt(() -> {
			JTable table = find(view.getContentPane(), ConflictHighlightTable.class, t -> true);
			table.setRowSelectionInterval(row(address), row(address));
		});
	}

	/** The device's own status page. */
	private static String page(String address) throws Exception {
		// Reads the device's page on port 5908 over HTTPS with basic authentication admin:admin.
		// The trust manager and the hostname verifier are set on this connection alone, leaving
		// the JVM defaults that test 1 checks.
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(null, new TrustManager[] {new TrustAllCertificates()}, null);
		HttpsURLConnection c = (HttpsURLConnection) new URL("https://" + address + ":5908/").openConnection(Proxy.NO_PROXY);
		c.setSSLSocketFactory(tls.getSocketFactory());
		c.setHostnameVerifier((host, session) -> true);
		c.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString("admin:admin".getBytes()));
		return new String(c.getInputStream().readAllBytes(), StandardCharsets.ISO_8859_1);
	}

	/** Whether the device's pages answer connections (they do not while it reboots). */
	private static boolean up(String address) {
		// A connect to port 5908 with a 1 second limit; any failure, refused or timed out, counts
		// as down.
		try (Socket s = new Socket()) {
			s.connect(new InetSocketAddress(address, 5908), 1000);
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
