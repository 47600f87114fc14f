/*
 * Drives the viewer's Layout menu and the mouse gestures on its screens, then checks the resulting
 * bounds, window state and labels. Each test opens a Bench in try-with-resources and takes its
 * viewer. It changes Swing state inside edt, which runs the job on the event thread and waits for
 * it. It asserts at once for effects that happen within that job, and polls with await for those
 * that land later. Modal dialogs are opened with later and answered by title with answer. The drag
 * helper sends a full move, press, drag and release sequence, and assertNear allows for the
 * rounding of normalised bounds.
 */
package multiview;

import static java.awt.event.InputEvent.BUTTON1_DOWN_MASK;
import static java.awt.event.InputEvent.CTRL_DOWN_MASK;
import static java.awt.event.InputEvent.SHIFT_DOWN_MASK;
import static java.awt.event.MouseEvent.BUTTON1;
import static multiview.Bench.HOST;
import static multiview.Bench.click;
import static multiview.Ui.answer;
import static multiview.Ui.await;
import static multiview.Ui.edt;
import static multiview.Ui.later;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

import org.junit.jupiter.api.Test;

/** The Layout menu and the gestures on the screens and their labels. */
class LayoutTest {

	/**
	 * Saves a moved layout, then checks that the default and custom items switch between the two,
	 * and that a second save asks before it rewrites the file.
	 */
	@Test
	void layoutIsSavedResetAndLoaded() throws Exception {
		try (Bench b = new Bench()) {
			KViewMult viewer = b.viewer();
			ViewerMenuBar menu = viewer.menuBar;
			DeviceFrame first = viewer.vncPanels[0];
			Rectangle cell = first.getBounds();
			Rectangle moved = new Rectangle(40, 30, 320, 240);
			// The saved text is read back before the overwrite, so the last await can tell the two
			// writes apart.
			Path file = b.home.resolve(".MKViewer/options/multiviewer");
			edt(() -> {
				first.setBounds(moved);
				// Refreshes the normalised bounds from the new pixel bounds, the step a drag
				// performs itself; turning them back into pixels is what assertNear allows for.
				first.updateNormalizedBounds(); // as a drag does
				menu.saveLayoutItem.doClick();
				menu.defaultLayoutItem.doClick();
			});
			// The default layout puts the screen back in its first cell, up to rounding.
			assertNear(cell, first.getBounds());
			String saved = Files.readString(file);
			edt(menu.customLayoutItem::doClick);
			assertNear(moved, first.getBounds());
			edt(menu.defaultLayoutItem::doClick);
			// A custom layout now exists, so saving opens a modal warning; later queues the click
			// so that this thread stays free to answer it.
			later(menu.saveLayoutItem);
			assertEquals("Overwrite the current custom layout?", answer("Warning", JOptionPane.YES_OPTION));
			// The file is written only after Yes closes the dialog, so it is polled until its text
			// differs from the moved layout saved earlier.
			await("layout overwritten", () -> !Files.readString(file).equals(saved));
		}
	}

	/**
	 * Selecting the item makes the viewer the default device's full-screen window at once, but the
	 * window only reaches the screen's bounds later, so that part is awaited.
	 */
	@Test
	void fullScreenAndBack() throws Exception {
		try (Bench b = new Bench()) {
			KViewMult viewer = b.viewer();
			GraphicsDevice screen = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice();
			edt(() -> viewer.menuBar.fullScreenItem.setSelected(true));
			assertSame(viewer, screen.getFullScreenWindow());
			await("screen covered", () -> viewer.getBounds().equals(screen.getDefaultConfiguration().getBounds()));
			edt(() -> viewer.menuBar.fullScreenItem.setSelected(false));
			assertNull(screen.getFullScreenWindow());
		}
	}

	@Test
	void borderDragResizesAndLabelDragMoves() throws Exception {
		try (Bench b = new Bench()) {
			KViewMult viewer = b.viewer();
			DeviceFrame frame = viewer.vncPanels[0];
			Rectangle before = frame.getBounds();
			edt(() -> {
				// Move-and-resize is turned on first, so that the presses on the border and on the
				// label are taken as gestures.
				viewer.menuBar.moveAndResizeItem.setSelected(true);
				// The press is on the bottom-right pixel of the frame; dragging it 100 left and 80
				// up shrinks the width by 100 and the height by 80.
				int right = frame.getWidth() - 1, bottom = frame.getHeight() - 1;
				drag(frame, right, bottom, right - 100, bottom - 80);
				// Dragging the label from (5, 5) to (35, 25) moves the whole frame by (30, 20) and
				// keeps its size.
				drag(frame.label, 5, 5, 35, 25);
			});
			// For example, a 400 by 300 cell at (0, 0) must end as 300 by 220 at (30, 20),
			// exactly, since pixel gestures involve no rounding.
			assertEquals(new Rectangle(before.x + 30, before.y + 20, before.width - 100, before.height - 80), frame.getBounds());
		}
	}

	@Test
	void elasticLayoutFollowsTheWindow() throws Exception {
		try (Bench b = new Bench()) {
			KViewMult viewer = b.viewer();
			edt(() -> viewer.setSize(900, 500));
			// The second screen must start at about half of the usable width. For a scroll pane
			// 883 wide that is (883 - 3) / 2 = 440, and any x from 439 to 441 passes.
			await("screens rescaled", () -> Math.abs(viewer.vncPanels[1].getX() - (viewer.scrollPane.getWidth() - 3) / 2) <= 1);
		}
	}

	@Test
	void decoratedWindowsAndIpAddressesChangeTheLabels() throws Exception {
		try (Bench b = new Bench()) {
			KViewMult viewer = b.viewer();
			ViewerMenuBar menu = viewer.menuBar;
			DeviceFrame frame = viewer.vncPanels[1];
			edt(() -> menu.showIpAddressesItem.setSelected(true));
			// The label of screen 1 shows its index and the host with the base port plus one, so
			// with base port 5900 it reads "[1]  host:5901".
			assertEquals("[1]  " + HOST + ":" + (b.port + 1), frame.label.getText());
			edt(() -> {
				menu.moveAndResizeItem.setSelected(true);
				// Removing the decorations while move-and-resize is on takes the label out of the
				// frame and turns the mode off, both the flag and the menu item.
				menu.decoratedWindowsItem.setSelected(false);
			});
			assertNull(frame.label.getParent());
			assertFalse(viewer.moveAndResize || menu.moveAndResizeItem.isSelected());
			edt(() -> menu.decoratedWindowsItem.setSelected(true));
			assertSame(frame.getContentPane(), frame.label.getParent());
		}
	}

	@Test
	void ctrlShiftClickShowsOneScreenOneToOneAndBack() throws Exception {
		try (Bench b = new Bench()) {
			KViewMult viewer = b.viewer();
			DeviceFrame first = viewer.vncPanels[0], second = viewer.vncPanels[1];
			Rectangle cell = second.getBounds();
			// A Ctrl+Shift click on screen 1 shows it alone at the origin, hides the others and
			// sets full-screen mode; a second click restores the cell.
			click(viewer, 1, CTRL_DOWN_MASK | SHIFT_DOWN_MASK);
			assertTrue(viewer.fullScreenMode && !first.isVisible());
			// The 20 rows above the 800 by 600 image are the label's.
			assertEquals(new Rectangle(0, 0, 800, 620), second.getBounds()); // the image and the label
			click(viewer, 1, CTRL_DOWN_MASK | SHIFT_DOWN_MASK);
			assertTrue(!viewer.fullScreenMode && first.isVisible());
			assertNear(cell, second.getBounds());
		}
	}

	@Test
	void labelDoubleClickOpensTheDevicePages() throws Exception {
		try (Bench b = new Bench()) {
			KViewMult viewer = b.viewer();
			Path browser = b.home.resolve("browser"), opened = b.home.resolve("opened");
			// The script writes its first argument to a file. It replaces the cached browser
			// through reflection, so the page that would be opened can be read back.
			Files.writeString(browser, "#!/bin/sh\necho \"$1\" > " + opened + "\n");
			assertTrue(browser.toFile().setExecutable(true));
			Field found = BrowserLauncher.class.getDeclaredField("cachedBrowser");
			found.setAccessible(true);
			found.set(null, browser.toString());
			JLabel label = viewer.vncPanels[0].label;
			// A click event with a count of 2 and button 1 at (5, 5) counts as the double-click.
			edt(() -> label.dispatchEvent(new MouseEvent(label, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 2, false, BUTTON1)));
			String page = "https://" + HOST + ":" + (b.port + 8) + "\n"; // no credentials: the page asks for them
			// The file is checked for existence before it is read, because readString throws on a
			// missing file and await would pass that exception on instead of polling again.
			await("browser started", () -> Files.exists(opened) && Files.readString(opened).equals(page));
		}
	}

	/** Press, drag and release from (x, y) to (toX, toY) on the component, after a move to (x, y). */
	private static void drag(Component c, int x, int y, int toX, int toY) {
		// The screen coordinates are the component's screen origin plus the local point, so both
		// sets in each event agree; the component must be showing.
		Point at = c.getLocationOnScreen();
		c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_MOVED, 0, 0, x, y, at.x + x, at.y + y, 0, false, 0));
		// The press and the drag carry the button-1 mask; the release carries none, since the
		// button is up by then.
		c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, 0, BUTTON1_DOWN_MASK, x, y, at.x + x, at.y + y, 1, false, BUTTON1));
		// A single drag event jumps straight to the target point.
		c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_DRAGGED, 0, BUTTON1_DOWN_MASK, toX, toY, at.x + toX, at.y + toY, 1, false, BUTTON1));
		c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_RELEASED, 0, 0, toX, toY, at.x + toX, at.y + toY, 1, false, BUTTON1));
	}

	/** Equal but for the rounding of the normalised bounds (1/32768 of the desktop). */
	private static void assertNear(Rectangle expected, Rectangle actual) {
		// Sums the four differences: x off by 1 and width off by 2 gives 3 and passes, all four
		// off by 2 gives 8 and fails; the message shows both rectangles.
		assertTrue(Math.abs(expected.x - actual.x) + Math.abs(expected.y - actual.y) + Math.abs(expected.width - actual.width)
				+ Math.abs(expected.height - actual.height) <= 4, expected + " " + actual);
	}
}
