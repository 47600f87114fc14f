/*
 * Drives one running console the way a user would, through its buttons, menus and dialogs, and
 * checks the results in the configuration and backup files, which fresh ConfigStore and
 * BackupStore objects read back. The console, its home folder and one detected device are set up
 * once and shared by all tests, so each test sets the passwords and action settings it relies on.
 * Presses that open a modal dialog go through later and the others through edt, and results that
 * appear asynchronously are polled with await. The last test starts separate JVMs whose Child main
 * ends the console, since leaving it ends the process.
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

import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The main password, the action passwords in front of the protected actions, debug logging, About with
 * the homepage, and Exit, used as a user does in the console. Every test sets the passwords it needs.
 */
class PasswordTest {

	private static final String MAIN = "main-pw";
	private static Path home;
	/**
	 * Shared by every helper; in a Child process it is filled from the console frame found there,
	 * so the same helpers work in that JVM too.
	 */
	private static KCenterView view;

	@BeforeAll
	static void start() throws Exception {
		home = ConsoleBench.home();
		ConsoleBench.device("198.18.0.2", "00:11:22:33:44:01", "--name", "kvm-1");
		view = ConsoleBench.start();
		// Tests select row 0 as this device, so none may start before its row is shown.
		await("device detected", () -> onEdt(() -> table().getRowCount() == 1));
	}

	@Test
	void changedMainPasswordIsTheOneThenAccepted() throws Exception {
		ConfigStore store = new ConfigStore();
		store.setPassword("MainPassword", "old-pw");
		store.addRadiusClient(new DeviceInfo("198.18.0.9", "1813", "radius-secret"));

		changeMainPassword("old-pw", "new-pw", "other-pw"); // typed twice differently: nothing changes
		// The mismatch is reported in a message dialog, which has to be dismissed before the
		// stored password is checked.
		answer("Message", JOptionPane.OK_OPTION);
		assertTrue(new ConfigStore().checkPassword("MainPassword", "old-pw"));

		changeMainPassword("old-pw", "new-pw", "new-pw");
		// Polled on the event thread, where the console writes the file, until the new password is
		// accepted.
		await("password changed", () -> onEdt(() -> new ConfigStore().checkPassword("MainPassword", "new-pw")));
		assertFalse(new ConfigStore().checkPassword("MainPassword", "old-pw"));
		// The RADIUS client added before both changes is read from a fresh store after them, and
		// its secret must still read back as the same text.
		DeviceInfo client = (DeviceInfo) new ConfigStore().getRadiusClients().get(0);
		assertEquals("radius-secret", client.secret); // the RADIUS secret is still readable

		store.setBoolean("OtherPassword", false); // a password element of another name is stored too
		// setBoolean has already put an element of that name in place, yet setPassword must still
		// report success and checkPassword must accept the new value.
		assertTrue(store.setPassword("OtherPassword", "other-pw"));
		assertTrue(new ConfigStore().checkPassword("OtherPassword", "other-pw"));
	}

	/** Manage backups ▸ Delete is the action "Delete backups" (checkActionPassword(3)). */
	@Test
	void protectedActionRunsOnlyWithItsOwnOrTheMainPassword() throws Exception {
		new ConfigStore().setPassword("MainPassword", MAIN);
		BackupStore backups = new BackupStore();
		// There is one backup for each of the test's three successful deletes, and the count is
		// taken afterwards because backups from other tests add to it.
		for (int i = 0; i < 3; i++) {
			backups.addBackup(new ConfigBackup("KLEv2", 1000 + i, "old", "00:11:22:33:44:09", "f" + i + ".tgz", "d"));
		}
		int count = backupCount();

		// Required, with its own password; the dialog is opened from the main window's button here
		// and from the Settings menu below, and both open the same dialog.
		actionPasswords(button(view.getContentPane(), "Action passwords"), "Delete backups", true, true, "own-pw");
		deleteBackup(MAIN, false); // not its own password: refused, then cancelled
		assertEquals(count, backupCount());
		deleteBackup("own-pw", true);
		assertEquals(count - 1, backupCount());

		// Still required but without its own password, so the main password is now the one asked
		// for and own-pw is refused.
		actionPasswords(menuItem("Settings", "Action passwords"), "Delete backups", true, false, "");
		deleteBackup("own-pw", false);
		assertEquals(count - 1, backupCount());
		deleteBackup(MAIN, true);
		assertEquals(count - 2, backupCount());

		// No longer required, so Delete goes ahead without any password dialog, as the check after
		// the deletion confirms.
		actionPasswords(menuItem("Settings", "Action passwords"), "Delete backups", false, false, "");
		BackupDialog manage = openManageBackups();
		edt(() -> manage.backupTable.setRowSelectionInterval(0, 0));
		later(button(manage, "Delete"));
		await("deleted unasked", () -> backupCount() == count - 3);
		assertFalse(showing(PasswordDialog.class));
		edt(() -> button(manage, "Close").doClick());
	}

	@Test
	void backupAndRestoreDialogsCheckTheSameSettings() throws Exception {
		ConfigStore store = new ConfigStore();
		store.setPassword("MainPassword", MAIN);
		// The Device Management entry's credentials are replaced by admin:admin, encrypted with
		// CryptoHelper, and the entry is stored again.
		ActionAuthorization credentials = store.getActionAuthorization("Device Management");
		credentials.credentials = new CryptoHelper().encrypt("admin:admin");
		store.setActionAuthorization(credentials);
		// Backup requires its own password, stored as the SHA-256 hex of backup-pw, while Restore
		// requires the main one.
		store.setActionAuthorization(new ActionAuthorization("Backup", true, true, "", HashUtil.sha256Hex("backup-pw"), ""));
		store.setActionAuthorization(new ActionAuthorization("Restore", true, false, "", "", ""));
		int count = backupCount();

		// The main password is refused for Backup and no backup is written; backup-pw then adds
		// exactly one.
		groupAction("Backup", ConfigBackupDialog.class, MAIN, false);
		assertEquals(count, backupCount());
		groupAction("Backup", ConfigBackupDialog.class, "backup-pw", true);
		assertEquals(count + 1, backupCount());

		// Restore works the other way round: backup-pw is refused and the main password is
		// accepted.
		groupAction("Restore", RestoreConfirmDialog.class, "backup-pw", false);
		groupAction("Restore", RestoreConfirmDialog.class, MAIN, true);
	}

	@Test
	void debugLoggingWritesToTheDebugFolder() throws Exception {
		AbstractButton item = menuItem("Settings", "Debug logging");
		Path log = home.resolve(".kcenter/debug/log0.txt");
		edt(item::doClick);
		assertTrue(new ConfigStore().getBoolean("DebugLogging"));
		Logger.getLogger(KCenterView.class.getName()).warning("logged while on");
		assertTrue(Files.readString(log).contains("logged while on"));

		edt(item::doClick);
		assertFalse(new ConfigStore().getBoolean("DebugLogging"));
		// The record is logged at SEVERE, the highest level, so only switching logging off can
		// keep it out of the file.
		Logger.getLogger(KCenterView.class.getName()).severe("logged while off");
		assertFalse(Files.readString(log).contains("logged while off"));

		// Configured twice in a row with the same flags; the second call must not stop records
		// from reaching the file.
		LogSetup setup = new LogSetup(home.resolve(".kcenter").toString());
		setup.configureLogging(true, true);
		setup.configureLogging(true, true); // applied once more: still written
		Logger.getLogger(KCenterView.class.getName()).warning("logged after the second");
		assertTrue(Files.readString(log).contains("logged after the second"));
		// Switched off again so that later tests run without debug logging.
		setup.configureLogging(false, false);
	}

	/** Restore ▸ a chosen backup ▸ Delete asks for the password that OK asks for. */
	@Test
	void restoreDialogDeletesABackupOnlyWithThePassword() throws Exception {
		ConfigStore store = new ConfigStore();
		store.setPassword("MainPassword", MAIN);
		store.setActionAuthorization(new ActionAuthorization("Restore", true, false, "", "", ""));
		new BackupStore().addBackup(new ConfigBackup("KLEv2", 3000L, "kvm-1", "00:11:22:33:44:01", "d.tgz", "d"));
		int count = backupCount();
		edt(() -> table().setRowSelectionInterval(0, 0));
		later(button(view.getContentPane(), "Restore"));
		RestoreConfirmDialog dialog = awaitShowing(RestoreConfirmDialog.class);
		edt(() -> {
			dialog.selectButton.doClick();
			dialog.backupTable.setRowSelectionInterval(0, 0);
		});
		// Delete with an empty password field is refused with a Password Error, and the count
		// stays the same.
		later(button(dialog, "Delete"));
		answer("Password Error", JOptionPane.OK_OPTION);
		assertEquals(count, backupCount());
		edt(() -> dialog.passwordField.setText(MAIN));
		later(button(dialog, "Delete"));
		await("deleted", () -> backupCount() == count - 1);
		ConsoleBench.awaitIdle(view);
	}

	/** In consoles of their own, since both ways out end the process. */
	@Test
	void startUpLoggingAboutHomepageAndBothWaysOut() throws Exception {
		// A home of its own, whose configuration holds the main password's hash and DebugLogging
		// true before the console starts.
		Path one = Files.createTempDirectory("exit");
		Files.createDirectories(one.resolve(".kcenter"));
		Files.writeString(one.resolve(".kcenter/pcntrcnf.xml"), "<IPDeviceConfig><MainPassword>"
				+ HashUtil.sha256Hex(MAIN) + "</MainPassword><DebugLogging>true</DebugLogging></IPDeviceConfig>");
		Path bin = Files.createDirectories(one.resolve("bin"));
		for (String browser : List.of("chromium-browser", "firefox")) { // records what it is given, opens nothing
			// runConsole puts this bin first on the child's PATH, so these scripts are what a
			// browser launch finds.
			Files.writeString(bin.resolve(browser), "#!/bin/sh\necho \"$@\" >> " + one.resolve("browser.txt") + "\n");
			bin.resolve(browser).toFile().setExecutable(true);
		}
		// Exit code 0 means the console ended itself; Child exits with 2 if it is still running
		// after 20 seconds.
		assertEquals(0, runConsole(one, bin, "menu"));
		assertTrue(Files.exists(one.resolve(".kcenter/debug/log0.txt"))); // debug logging chosen before the start
		assertEquals(List.of("http://www.vendor.example", "http://www.vendor.example"),
				Files.readAllLines(one.resolve("browser.txt"))); // the About box's label, then the window's

		// A second, empty home: with no configuration, debug logging is off and no debug folder
		// appears.
		Path two = Files.createTempDirectory("exit");
		assertEquals(0, runConsole(two, bin, "box"));
		assertFalse(Files.exists(two.resolve(".kcenter/debug")));
	}

	// -------------------------------------------------------------------------------------------

	private static JTable table() {
		return find(view.getContentPane(), ConflictHighlightTable.class, t -> true);
	}

	/**
	 * Read on the event thread, where the console writes its files: a store that reads a file being
	 * written replaces it with its defaults.
	 */
	private static int backupCount() throws Exception {
		return onEdt(() -> new BackupStore().getBackups().size());
	}

	/**
	 * Finds the top menu by its text, then the item; getItem returns null for entries that are not
	 * menu items, such as separators, hence the null check.
	 */
	private static JMenuItem menuItem(String menu, String item) {
		JMenuBar bar = view.getJMenuBar();
		for (int i = 0; i < bar.getMenuCount(); i++) {
			if (bar.getMenu(i).getText().equals(menu)) {
				for (int j = 0; j < bar.getMenu(i).getItemCount(); j++) {
					JMenuItem found = bar.getMenu(i).getItem(j);
					if (found != null && found.getText().equals(item)) {
						return found;
					}
				}
			}
		}
		throw new AssertionError("no menu item " + menu + " ▸ " + item);
	}

	private static boolean showing(Class<?> type) {
		for (Window window : Window.getWindows()) {
			if (type.isInstance(window) && window.isShowing()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * After the await the windows are searched again to return the match, and the method fails if
	 * it closed in between.
	 */
	private static <T extends Window> T awaitShowing(Class<T> type) throws Exception {
		await(type.getSimpleName(), () -> showing(type));
		for (Window window : Window.getWindows()) {
			if (type.isInstance(window) && window.isShowing()) {
				return type.cast(window);
			}
		}
		throw new AssertionError(type.getSimpleName());
	}

	/** Types into the password dialog; a wrong password is refused, then the dialog is cancelled. */
	private static void password(String typed, boolean right) throws Exception {
		JDialog dialog = awaitShowing(PasswordDialog.class);
		edt(() -> find(dialog, JPasswordField.class, f -> true).setText(typed));
		later(button(dialog, "OK"));
		// A wrong password first raises a Password Error message; the password dialog then stays
		// open and needs Cancel.
		if (!right) {
			answer("Password Error", JOptionPane.OK_OPTION);
			edt(() -> button(dialog, "Cancel").doClick());
		}
		// Either way the method returns only once the dialog is gone.
		await("password dialog closed", () -> !dialog.isShowing());
	}

	private static void changeMainPassword(String old, String first, String second) throws Exception {
		later(menuItem("Settings", "Change main password"));
		// The change is guarded by the current main password, which the usual password dialog asks
		// for first.
		password(old, true);
		JDialog dialog = dialog("Change main password");
		edt(() -> {
			find(dialog, JPasswordField.class, f -> true).setText(first);
			// The second field is the first one still empty after the first is filled, so an empty
			// first password would make both finds return the same field.
			find(dialog, JPasswordField.class, f -> f.getPassword().length == 0).setText(second);
		});
		answer("Change main password", JOptionPane.OK_OPTION);
	}

	/** Sets one action's row in the action passwords dialog that the trigger opens. */
	private static void actionPasswords(AbstractButton trigger, String action, boolean required, boolean own,
			String password) throws Exception {
		later(trigger);
		JDialog dialog = dialog("Action passwords");
		edt(() -> {
			// Each action row holds its label followed by the required check box, the own-password
			// check box and the password field, so these are found by their position after the
			// label.
			JLabel label = find(dialog, JLabel.class, l -> action.equals(l.getText()));
			Container row = label.getParent();
			int at = List.of(row.getComponents()).indexOf(label);
			((JCheckBox) row.getComponent(at + 1)).setSelected(required);
			((JCheckBox) row.getComponent(at + 2)).setSelected(own);
			((JPasswordField) row.getComponent(at + 3)).setText(password);
		});
		answer("Action passwords", JOptionPane.OK_OPTION);
		// Only the two flags are compared; the stored password is not checked.
		await("stored", () -> onEdt(() -> {
			ActionAuthorization stored = new ConfigStore().getActionAuthorization(action);
			return stored.setAuthorization == required && stored.useDedicatedPassword == own;
		}));
	}

	private static BackupDialog openManageBackups() throws Exception {
		later(button(view.getContentPane(), "Manage backups"));
		return awaitShowing(BackupDialog.class);
	}

	/** Manage backups, the first row, Delete, the password; the dialog is closed again. */
	private static void deleteBackup(String typed, boolean right) throws Exception {
		BackupDialog manage = openManageBackups();
		edt(() -> manage.backupTable.setRowSelectionInterval(0, 0));
		// The count just before this deletion; only a right password waits for it to drop by one.
		int before = backupCount();
		later(button(manage, "Delete"));
		password(typed, right);
		if (right) {
			await("deleted", () -> backupCount() == before - 1);
		}
		edt(() -> button(manage, "Close").doClick());
	}

	/** Backup or Restore of the selected device, through its dialog's password field. */
	private static void groupAction(String action, Class<? extends JDialog> type, String typed, boolean right)
			throws Exception {
		edt(() -> table().setRowSelectionInterval(0, 0)); // the device; a finished action clears the selection
		later(button(view.getContentPane(), action));
		JDialog dialog = awaitShowing(type);
		edt(() -> {
			// JPasswordField extends JTextField, so it is excluded here; a dialog without a
			// description field gives null and is left as it is.
			JTextField description = find(dialog, JTextField.class, f -> !(f instanceof JPasswordField));
			if (description != null) {
				description.setText("by the password test");
			}
			find(dialog, JPasswordField.class, f -> true).setText(typed);
		});
		later(button(dialog, "OK"));
		if (right) {
			// answer returns the message text, which must report the action as done.
			assertTrue(answer(action, JOptionPane.OK_OPTION).contains("done"));
		} else {
			answer("Password Error", JOptionPane.OK_OPTION);
			edt(() -> button(dialog, "Cancel").doClick());
		}
		// Lets a refused or finished action settle before the dialogs are checked.
		ConsoleBench.awaitIdle(view);
		assertFalse(dialog.isShowing());
		assertFalse(onEdt(() -> List.of(Window.getWindows()).stream() // no result of an action that did not run
				.anyMatch(w -> w.isShowing() && w instanceof JDialog && action.equals(((JDialog) w).getTitle()))));
	}

	/** A console with that home, started as the README says in a network namespace and display of its own. */
	private static int runConsole(Path home, Path bin, String way) throws Exception {
		// Runs the java launcher at ../netns/bin/java, resolved against the working directory,
		// with the child's home as user.home and this test's class path.
		ProcessBuilder builder = new ProcessBuilder(Path.of("..", "netns", "bin", "java").toAbsolutePath().toString(),
				"-Duser.home=" + home, "-cp", System.getProperty("java.class.path"), Child.class.getName(), way);
		builder.environment().put("PATH", bin + ":" + System.getenv("PATH"));
		Process process = builder.redirectErrorStream(true).redirectOutput(home.resolve("out.txt").toFile()).start();
		// The child must exit within 90 seconds; the value returned is its exit code.
		assertTrue(process.waitFor(90, TimeUnit.SECONDS), "console still running");
		return process.exitValue();
	}

	/** The console's main, then About and the homepage labels and File ▸ Exit ("menu"), or the close box ("box"). */
	static final class Child {
		public static void main(String[] args) throws Exception {
			KCenterView.main(args);
			// Sets the shared view field in this JVM from the showing console frame.
			await("console window", () -> {
				for (Frame frame : Frame.getFrames()) {
					if (frame instanceof KCenterView && frame.isShowing()) {
						view = (KCenterView) frame;
					}
				}
				return view != null;
			});
			if (args[0].equals("menu")) {
				later(menuItem("Help", "About"));
				AboutDialog about = awaitShowing(AboutDialog.class);
				click(find(about, JLabel.class, l -> "Home page".equals(l.getText())));
				edt(() -> button(about, "Close").doClick());
				click(find(view.getContentPane(), JLabel.class, l -> l.getText().startsWith("http")));
				Thread.sleep(1000); // the browser reads its argument
				later(menuItem("File", "Exit"));
			} else {
				// A WINDOW_CLOSING event, dispatched on the event thread, acts as the close box.
				edt(() -> view.dispatchEvent(new WindowEvent(view, WindowEvent.WINDOW_CLOSING)));
			}
			Thread.sleep(20000);
			System.exit(2); // the console did not end
		}

		/**
		 * Calls each mouse listener directly with one MOUSE_CLICKED event at (1, 1), without going
		 * through the event queue.
		 */
		private static void click(JLabel label) throws Exception {
			edt(() -> {
				MouseEvent click = new MouseEvent(label, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 1, 1, 1,
						false);
				for (MouseListener listener : label.getMouseListeners()) {
					listener.mouseClicked(click);
				}
			});
		}
	}
}
