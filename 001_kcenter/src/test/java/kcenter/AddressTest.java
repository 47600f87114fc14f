/*
 * Drives the console end to end. A device is registered with ConsoleBench and the view is started
 * once for the whole class. Each test selects that device's row, opens the set-address dialog from
 * a view button, fills in and confirms the fields, and then answers the message dialogs that
 * follow. The view, table and device are shared by all tests, so tests read the current address
 * from the table instead of assuming the starting one.
 */
package kcenter;

import static kcenter.ConsoleBench.row;
import static multiview.Ui.answer;
import static multiview.Ui.button;
import static multiview.Ui.dialog;
import static multiview.Ui.edt;
import static multiview.Ui.find;
import static multiview.Ui.later;
import static multiview.Ui.onEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import multiview.Ui;

/** Setting a device's Ethernet and Wi-Fi address from the console, against a stand-in device. */
class AddressTest {

	static final String MAC = "00:11:22:33:44:01";
	static KCenterView view;
	static ConflictHighlightTable table;

	@BeforeAll
	static void start() throws Exception {
		ConsoleBench.home();
		ConsoleBench.device("198.18.0.2", MAC, "--name", "kvm-1", "--wifi-mac", "00:11:22:33:55:01",
				"--wifi-address", "198.18.0.12", "--wifi-mask", "255.255.255.0");
		view = ConsoleBench.start();
		// The first ConflictHighlightTable found in the content pane is used as the device table.
		table = find(view.getContentPane(), ConflictHighlightTable.class, t -> true);
	}

	/** Opens the set-address dialog of the device with that button. */
	static JDialog open(JButton button) throws Exception {
		// The row is selected before the button is pressed, so the dialog opens for this device.
		ConsoleBench.select(table, MAC);
		later(button);
		return dialog("Set Address");
	}

	static JFormattedTextField field(JDialog dialog, String name) {
		return find(dialog.getContentPane(), JFormattedTextField.class, f -> name.equals(f.getName()));
	}

	/**
	 * Types the address and mask, then OK. The three fields share one formatter, which a field takes
	 * when it gets the focus (setValue(getValue()) here, as JFormattedTextField does on focus).
	 */
	static void ok(JDialog dialog, String address, String mask) throws Exception {
		edt(() -> {
			for (String[] typed : new String[][] {{"newIPAddress", address}, {"newIPMask", mask}}) {
				JFormattedTextField field = field(dialog, typed[0]);
				field.setValue(field.getValue());
				field.setText(typed[1]);
			}
		});
		later(button(dialog.getContentPane(), "OK"));
	}

	@Test
	void ethernetAddressIsChangedAndSeenOnTheNextDetection() throws Exception {
		Ui.addAddress("198.18.0.20");
		JDialog dialog = open(view.setAddressButton);
		// The dialog's address field starts out filled with column 5 of the device's row.
		assertEquals(row(table, MAC)[5], onEdt(() -> field(dialog, "newIPAddress").getText()));
		ok(dialog, "198.18.0.20", "255.255.255.0");
		assertTrue(answer("Update OK", 0).contains("Device successfully updated!"));
		ConsoleBench.awaitIdle(view);
		String[] cells = row(table, MAC);
		// After the next detection, the new address shows in both column 1 and column 5.
		assertEquals("198.18.0.20 198.18.0.20", cells[1] + " " + cells[5]);
	}

	@Test
	void wifiAddressOutsideTheLocalNetworksIsAcceptedAndSeenOnTheNextDetection() throws Exception {
		JDialog dialog = open(view.setWifiAddressButton);
		assertEquals(row(table, MAC)[8], onEdt(() -> field(dialog, "newIPAddress").getText()));
		ok(dialog, "198.19.0.5", "255.255.255.0");
		// An address outside the local networks raises a warning first; answering Accept sends it
		// anyway, and the update then succeeds.
		assertTrue(answer("Invalid IP Address", "Accept").startsWith("The IP address is not compatible"));
		answer("Update OK", 0);
		ConsoleBench.awaitIdle(view);
		assertEquals("198.19.0.5", row(table, MAC)[8]);
	}

	@Test
	void malformedAddressesAreNotSent() throws Exception {
		JDialog dialog = open(view.setAddressButton);
		String address = onEdt(() -> field(dialog, "newIPAddress").getText());
		ok(dialog, "198.18.0", "255.255.255.0");
		// Each malformed field gets its own message, and the dialog stays open for another try.
		assertEquals("Enter a valid new IP address!", answer("Invalid IP Address", 0));
		ok(dialog, address, "255.255.0");
		assertEquals("Enter a valid new IP mask!", answer("Invalid IP Address", 0));
		assertTrue(onEdt(dialog::isShowing)); // back to editing
		ok(dialog, "198.19.0.5", "255.255.255.0");
		// Choosing Cancel on the warning drops the request and closes the dialog.
		answer("Invalid IP Address", "Cancel");
		ConsoleBench.awaitIdle(view); // a sent request would hold it in its result message
		assertFalse(onEdt(dialog::isShowing));
	}

	@Test
	void aRefusalOfTheDeviceIsReported() throws Exception {
		String[] before = row(table, MAC);
		JDialog dialog = open(view.setAddressButton);
		ok(dialog, before[5], "255.0.255.0"); // a mask the device cannot apply
		// A refusal from the device appears under the Update Failed title, as SetAddressTask does
		// for reply code 4.
		assertEquals("You are not allowed to modify IP settings!", answer("Update Failed", 0));
		ConsoleBench.awaitIdle(view);
	}
}
