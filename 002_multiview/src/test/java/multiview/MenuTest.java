/*
 * Exercises the Actions, Connection, Virtual Media and Information menus against the device the
 * Bench runs. Each test first clicks a screen with no modifiers to select it, then fires a menu
 * item on the event thread. It then polls until the device's one-line record for that computer
 * (b.seen) or the blue level of the painted image (blue) shows the effect. Modal dialogs are
 * opened with later and found by title; components inside a dialog are located depth first with
 * find.
 */
package multiview;

import static multiview.Bench.HOST;
import static multiview.Bench.blue;
import static multiview.Bench.click;
import static multiview.Bench.field;
import static multiview.Bench.launch;
import static multiview.Bench.screen;
import static multiview.Ui.answer;
import static multiview.Ui.await;
import static multiview.Ui.button;
import static multiview.Ui.dialog;
import static multiview.Ui.edt;
import static multiview.Ui.find;
import static multiview.Ui.later;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.io.Reader;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Properties;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;

import org.junit.jupiter.api.Test;

/** The Actions, Connection, Virtual Media and Information menus, each on a selected screen of the stand-in device. */
class MenuTest {

	/**
	 * Chooses a shortcut from the list that the device supplies and checks that the device both
	 * typed its keys and recorded it as run.
	 */
	@Test
	void sendShortcutRunsTheChosenOne() throws Exception {
		try (Bench b = new Bench()) {
			KViewMult viewer = b.viewer();
			click(viewer, 0, 0);
			later(viewer.menuBar.sendShortcutItem);
			JDialog dialog = dialog("Select the Mouse Shortcut");
			JList<?> list = find(dialog, JList.class, l -> true);
			assertEquals("Alt-Tab", list.getModel().getElementAt(1)); // the device's list (part 6)
			edt(() -> {
				// The list counts from 0 and the device from 1, so index 1 is reported as shortcut
				// 2 (Alt-Tab).
				list.setSelectedIndex(1);
				button(dialog, "OK").doClick();
			});
			await("shortcut run", () -> b.seen(0).contains("typed <Alt><Tab>; action shortcut 2 (Alt-Tab) run"));
		}
	}

	@Test
	void refreshScreenRedrawsIt() throws Exception {
		try (Bench b = new Bench()) {
			KViewMult viewer = b.viewer();
			click(viewer, 0, 0);
			// The image the screen paints from is read through reflection, so it can be painted
			// over directly.
			Image image = (Image) field(screen(viewer, 0), "frameImage");
			// The loop paints the image red, whose blue level is 0, waits a second and reads the
			// blue level back. It repeats until a whole second passes with no device update, since
			// the click's own update could repaint it. Each try takes over a second, so await's 15
			// s allow about a dozen tries.
			await("image painted over, no update since", () -> { // the click brings an update of its own
				Graphics g = image.getGraphics();
				g.setColor(Color.RED);
				g.fillRect(0, 0, 800, 600);
				Thread.sleep(1000);
				return blue(viewer, 0) == 0;
			});
			edt(viewer.menuBar.refreshScreenItem::doClick);
			// Only the refresh can bring the blue back to 140, because the loop above showed that
			// no other update was arriving.
			await("image sent again", () -> blue(viewer, 0) == 140);
		}
	}

	@Test
	void ctrlAltDelReachesTheDevice() throws Exception {
		try (Bench b = new Bench()) {
			KViewMult viewer = b.viewer();
			click(viewer, 0, 0);
			edt(viewer.menuBar.sendCtrlAltDelItem::doClick);
			await("keys typed", () -> b.seen(0).contains("typed <Ctrl><Alt><Del>;"));
		}
	}

	@Test
	void powerSwitchesTheSelectedComputer() throws Exception {
		try (Bench b = new Bench()) {
			KViewMult viewer = b.viewer();
			// Screen 1 is selected, so the power items act on the second computer only.
			click(viewer, 1, 0);
			ViewerMenuBar menu = viewer.menuBar;
			assertTrue(menu.powerOffItem.isEnabled()); // the device can (part 0)
			edt(menu.powerOffItem::doClick);
			// Power off must show both in the device's record and as a blank image (blue 0).
			await("PC2 off", () -> b.seen(1).startsWith("power off") && blue(viewer, 1) == 0);
			// The first computer is left as it was.
			assertTrue(b.seen(0).startsWith("power on"));
			edt(menu.powerOnItem::doClick);
			await("PC2 on", () -> b.seen(1).startsWith("power on") && blue(viewer, 1) == 140);
		}
	}

	@Test
	void connectionOptionsApplySaveAndLoad() throws Exception {
		try (Bench b = new Bench()) {
			KViewMult viewer = b.viewer();
			click(viewer, 0, 0);
			OptionsDialog options = viewer.optionsDialog;
			edt(viewer.menuBar.connectionOptionsItem::doClick);
			// The dialog opens with LAN speed and a shared session selected.
			assertTrue(options.isVisible() && options.lanButton.isSelected() && options.sharedSessionCheckBox.isSelected());
			edt(() -> {
				options.slowInternetButton.setSelected(true);
				options.eightBitCheckBox.setSelected(true);
				options.dotCursorButton.setSelected(true);
				options.sharedSessionCheckBox.setSelected(false);
				options.viewOnlyCheckBox.setSelected(true);
				button(options, "Save").doClick();
			});
			Properties saved = new Properties();
			try (Reader in = Files.newBufferedReader(b.home.resolve(".MKViewer/options/" + HOST + "-" + b.port))) {
				saved.load(in);
			}
			// The six saved properties are compared as one joined string, so a failure shows them
			// all at once.
			assertEquals("6 7 true 1 false true", String.join(" ", saved.getProperty("preferredEncoding"),
					saved.getProperty("compressLevel"), saved.getProperty("eightBitColors"), saved.getProperty("cursorType"),
					saved.getProperty("shareDesktop"), saved.getProperty("viewOnly")));
			RemoteScreenPanel p = screen(viewer, 0);
			// The new colour depth takes effect on the live session, so the blue level changes
			// without a reconnect.
			await("8-bit colours", () -> blue(viewer, 0) == 85);
			assertEquals("Dot Cursor", p.getCursor().getName());
			// In view-only mode the panel is no longer its own mouse listener.
			assertFalse(Arrays.asList(p.getMouseListeners()).contains(p)); // view only
			// A second viewer is launched with the same password to check that the file is read
			// back.
			KViewMult again = launch(b.args("secret")); // the saved options count, not the flags (11)
			DeviceFrame read = again.vncPanels[0];
			assertEquals("6 7 1 false true", read.preferredEncoding + " " + read.compressLevel + " " + read.cursorType + " "
					+ read.shareDesktop + " " + read.viewOnly);
			await("8-bit colours again", () -> blue(again, 0) == 85);
		}
	}

	@Test
	void videoSettingsReachTheDevice() throws Exception {
		try (Bench b = new Bench()) {
			KViewMult viewer = b.viewer();
			click(viewer, 0, 0);
			AdjustScreenDialog video = viewer.adjustScreenDialog;
			// The check boxes are located before the dialog opens, because its components already
			// exist; they are located by their text.
			JCheckBox centring = find(video, JCheckBox.class, c -> c.getText().equals("Automatic Centering"));
			JCheckBox optimisation = find(video, JCheckBox.class, c -> c.getText().equals("Automatic Optimization"));
			edt(viewer.menuBar.adjustVideoItem::doClick);
			// The dialog is filled from the device's answer, so both boxes and the viewer's
			// contrast and brightness are awaited.
			await("dialog filled (part 2)", () -> centring.isSelected() && optimisation.isSelected()
					&& viewer.contrast == 128 && viewer.brightness == 32);
			edt(() -> {
				centring.doClick();
				optimisation.doClick();
				// This press changes the vertical position, the setting the refresh below shows is
				// not kept.
				button(video, "+").doClick(); // vertical
				button(video, "Store").doClick();
			});
			// The stored settings are matched at the end of the record, where Seen puts the video
			// settings and the last value.
			await("settings stored", () -> b.seen(0).endsWith("action settings stored; video 0;0;0;0;128;32; value 1"));
			edt(button(video, "Refresh")::doClick); // the device keeps no vertical value: 0 again
			await("dialog filled again", () -> viewer.verticalPosition == 0 && !centring.isSelected());
			edt(viewer.menuBar.runOptimizationItem::doClick);
			await("optimised", () -> b.seen(0).contains("action video optimised"));
		}
	}

	@Test
	void connectionInformationShowsTheDevicesPart() throws Exception {
		try (Bench b = new Bench()) {
			KViewMult viewer = b.viewer();
			click(viewer, 1, 0);
			edt(viewer.menuBar.connectionInformationItem::doClick);
			// The information dialog is modal; answer closes it with OK and returns its text.
			String message = answer("Connection Information", JOptionPane.OK_OPTION);
			// Screen 1 must report the base port plus one and the second of two computers, powered
			// on.
			assertTrue(message.contains("TCP Port:" + (b.port + 1)) && message.contains("Computer: PC2 (2 of 2), power ON"), message);
		}
	}

	@Test
	void virtualMediaAndAboutOpenAndClose() throws Exception {
		try (Bench b = new Bench()) {
			KViewMult viewer = b.viewer();
			click(viewer, 0, 0);
			ViewerMenuBar menu = viewer.menuBar;
			// The same item opens the dialog and, on a second click, closes it.
			edt(menu.manageVirtualMediaItem::doClick);
			assertTrue(viewer.virtualMediaDialog.isShowing());
			edt(menu.manageVirtualMediaItem::doClick);
			assertFalse(viewer.virtualMediaDialog.isShowing());
			// About is modal, so it is opened with later and closed with its Close button.
			later(menu.aboutItem);
			JDialog about = dialog("About: Multi-Viewer");
			edt(button(about, "Close")::doClick);
			assertFalse(about.isShowing());
		}
	}
}
