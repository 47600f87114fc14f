/*
 * Checks the console from start-up: its tabs and menus, the rows the first detection fills for two
 * devices, the buttons a selection enables, the device info dialog, the marking of devices that
 * share an address, and the dropping of a static device that stops answering. Device b is stored
 * as a static device before the console starts, while device a is found by broadcast. The tests
 * run in Order on one window and build on each other, so each sees the table as the earlier ones
 * leave it.
 */
package kcenter;

import static multiview.Ui.button;
import static multiview.Ui.dialog;
import static multiview.Ui.edt;
import static multiview.Ui.find;
import static multiview.Ui.later;
import static multiview.Ui.onEdt;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.KeyEvent;
import java.io.File;
import java.util.Arrays;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JTabbedPane;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import standin.StandInDevice;

/**
 * Start, detection and device info of the console, against a device found by broadcast (a) and a
 * static one that only answers unicast (b).
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class DetectionTest {

	static final String MAC_A = "00:11:22:33:44:0a";
	static final String MAC_B = "00:11:22:33:44:0b";
	static KCenterView view;
	static ConflictHighlightTable table;
	static StandInDevice b;

	@BeforeAll
	static void start() throws Exception {
		// Set before anything is stored, so the static entry lands in the folder the console reads
		// at start.
		KCenterView.KCenterPath = ConsoleBench.home() + File.separator + ".kcenter";
		new File(KCenterView.KCenterPath).mkdirs();
		// The static entry for b, which sends no broadcasts and is found only through this entry.
		new ConfigStore().addStaticDevice(new DeviceEntry("198.18.0.3", "8080", false, "1813", ""));
		ConsoleBench.device("198.18.0.2", MAC_A, "--name", "kvm-a", "--product", "KMINI", "--firmware", "2025-02-02",
				"--wifi-mac", "00:11:22:33:55:0a", "--wifi-address", "198.18.0.12", "--wifi-mask", "255.255.0.0");
		// Kept so that test 4 can stop it.
		b = ConsoleBench.device("198.18.0.3", MAC_B, "--name", "kvm-b", "--base-port", "6900", "--broadcasts", "no");
		view = ConsoleBench.start();
		table = find(view.getContentPane(), ConflictHighlightTable.class, t -> true);
	}

	@Test
	@Order(1)
	void startShowsTheWindowAndFindsBothDevices() throws Exception {
		JTabbedPane tabs = find(view.getContentPane(), JTabbedPane.class, t -> true);
		assertEquals("Devices Computers Logs Settings",
				onEdt(() -> tabs.getTitleAt(0) + " " + tabs.getTitleAt(1) + " " + tabs.getTitleAt(2) + " " + tabs.getTitleAt(3)));
		JMenuBar menus = view.getJMenuBar();
		assertEquals("File Devices Settings Help", onEdt(() -> menus.getMenu(0).getText() + " " + menus.getMenu(1).getText()
				+ " " + menus.getMenu(2).getText() + " " + menus.getMenu(3).getText()));
		assertNotNull(find(view.getContentPane(), JLabel.class, l -> "2 device(s) found".equals(l.getText())));

		// Twelve cells per row; b, started without wifi options, has blank cells where a shows its
		// wifi MAC and address.
		assertArrayEquals(new String[] {"KMINI", "198.18.0.2", "kvm-a", "E-C-S", MAC_A, "198.18.0.2", "E-C-S",
				"00:11:22:33:55:0a", "198.18.0.12", "0.0.0.0", "5900", "2025-02-02"}, ConsoleBench.row(table, MAC_A));
		assertArrayEquals(new String[] {"KLEv2", "198.18.0.3", "kvm-b", "E-C-S", MAC_B, "198.18.0.3", " ", "", "",
				"0.0.0.0", "6900", "2024-01-15"}, ConsoleBench.row(table, MAC_B));

		// Addresses are set only on a device found by broadcast; the popup follows the buttons.
		ConsoleBench.select(table, MAC_B);
		// b was not found by broadcast, so both the address button and the first popup item stay
		// disabled, while device info stays enabled.
		assertFalse(onEdt(() -> view.setAddressButton.isEnabled() || table.getComponentPopupMenu().getComponent(0).isEnabled()));
		assertTrue(onEdt(() -> view.showDeviceInfoButton.isEnabled()));
		ConsoleBench.select(table, MAC_A);
		// For a, the wifi address button and the second popup item are enabled together.
		assertTrue(onEdt(() -> view.setWifiAddressButton.isEnabled() && table.getComponentPopupMenu().getComponent(1).isEnabled()));
	}

	@Test
	@Order(2)
	void deviceInfoShowsTheSelectedDevice() throws Exception {
		ConsoleBench.select(table, MAC_A);
		later(view.showDeviceInfoButton);
		// The title is the device name followed by fixed text.
		JDialog info = dialog("kvm-a Detailed Information");
		JTextPane pane = find(info.getContentPane(), JTextPane.class, p -> true);
		String text = onEdt(() -> pane.getDocument().getText(0, pane.getDocument().getLength()));
		for (String field : new String[] {"KMINI", "2025-02-02", "5900", MAC_A, "198.18.0.2", "00:11:22:33:55:0a",
				"198.18.0.12", "255.255.0.0"}) {
			assertTrue(text.contains(field), field + " in " + text);
		}
		edt(() -> button(info.getContentPane(), "Close").doClick());
		assertFalse(onEdt(info::isShowing));
	}

	@Test
	@Order(3)
	void devicesSharingAnAddressAreMarked() throws Exception {
		StandInDevice c = ConsoleBench.device("198.18.0.2", "00:11:22:33:44:0c", "--name", "kvm-c", "--base-port", "7900",
				"--wifi-mac", "00:11:22:33:55:0c", "--wifi-address", "198.18.0.12");
		try {
			later(button(view.getContentPane(), "Detect"));
			// The wait dialog is awaited first, so awaitIdle cannot return before the detection
			// has begun.
			dialog("Please wait");
			ConsoleBench.awaitIdle(view);
		} finally {
			// Stopped even when a wait fails, so c does not stay on a's address.
			c.stop();
		}
		for (String mac : new String[] {MAC_A, "00:11:22:33:44:0c"}) {
			String[] cells = ConsoleBench.row(table, mac);
			// A clashing address is wrapped in three asterisks on each side, in column 5 for the
			// wired address and in column 8 for the wifi one.
			assertEquals("*** 198.18.0.2 ***", cells[5]);
			assertEquals("*** 198.18.0.12 ***", cells[8]);
		}
		assertEquals("198.18.0.3", ConsoleBench.row(table, MAC_B)[5]);
		assertEquals("This device IP address is in conflict with another device IP address.", tooltip(MAC_A));
		assertNull(tooltip(MAC_B));
	}

	/**
	 * Renders column 2 of the device's row and reads the tooltip the renderer sets on its
	 * component; the MAC must be in the table.
	 */
	static String tooltip(String mac) throws Exception {
		return onEdt(() -> {
			int r = 0;
			while (!mac.equals(table.getValueAt(r, 4))) {
				r++;
			}
			return ((JComponent) table.prepareRenderer(table.getCellRenderer(r, 2), r, 2)).getToolTipText();
		});
	}

	@Test
	@Order(4)
	void aStaticHostThatDoesNotAnswerLeavesTheTable() throws Exception {
		b.stop();
		// F5 on the table starts a detection; it is queued with invokeLater so that this thread is
		// free to wait for the dialog the detection opens.
		SwingUtilities.invokeLater(() -> table.dispatchEvent(
				new KeyEvent(table, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_F5, KeyEvent.CHAR_UNDEFINED)));
		dialog("Please wait");
		ConsoleBench.awaitIdle(view);
		assertNull(ConsoleBench.row(table, MAC_B));
		assertNotNull(ConsoleBench.row(table, MAC_A));
		// Only a is left: c was stopped in test 3 and b no longer answers; a's row is shown if the
		// count differs.
		assertEquals(1, (int) onEdt(table::getRowCount), Arrays.toString(ConsoleBench.row(table, MAC_A)));
	}
}
