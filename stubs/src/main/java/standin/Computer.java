/*
 * Part of the stand-in device (see StandInDevice): one computer attached to it.
 * It keeps what the device knows of that computer and draws the image its screen (RfbServer) shows.
 */
package standin;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.concurrent.atomic.AtomicInteger;

final class Computer {

	static final int WIDTH = 800;
	static final int HEIGHT = 600;

	/** The device's mouse shortcuts: name, and the keys running it types on the computer. */
	static final String[][] SHORTCUTS = {
		{"Ctrl-Alt-Del", "<Ctrl><Alt><Del>"},
		{"Alt-Tab", "<Alt><Tab>"},
		{"Windows key", "<Win>"},
		{"Print screen", "<Print>"},
		{"Alt-F4", "<Alt><F4>"},
	};

	final StandInDevice device;
	final int slot;
	volatile String name;
	volatile boolean powered = true;

	/** Raised on every change of what the image shows. */
	volatile int changes;

	/** Viewer sessions open on its screen. */
	final AtomicInteger viewers = new AtomicInteger();

	// --- guarded by "this" ---
	final StringBuilder typed = new StringBuilder();
	private int pointerX = WIDTH / 2;
	private int pointerY = HEIGHT / 2;
	private int buttons;
	private boolean autoCentring = true;
	private boolean autoOptimisation = true;
	private int vertical;
	private int horizontal;
	private int contrast = 128;
	private int brightness = 32;
	int lastValue;
	String action = "none";

	Computer(StandInDevice device, int slot, String name) {
		this.device = device;
		this.slot = slot;
		this.name = name;
	}

	/** A key pressed on the viewer (X keysym). */
	synchronized void key(int keysym) {
		if (!powered) {
			return;
		}
		if (keysym >= 0x20 && keysym <= 0x7e || keysym >= 0xa0 && keysym <= 0xff) {
			if (typed.length() - typed.lastIndexOf("\n") > 60) {
				typed.append('\n');
			}
			typed.append((char) keysym);
		} else if (keysym == 0xff08) {
			if (typed.length() > 0) {
				typed.setLength(typed.length() - 1);
			}
		} else if (keysym == 0xff0d || keysym == 0xff8d) {
			typed.append('\n');
		} else if (keysym == 0xffe3 || keysym == 0xffe9 || keysym == 0xffff) { // as the Ctrl-Alt-Del shortcut types them
			typed.append(keysym == 0xffe3 ? "<Ctrl>" : keysym == 0xffe9 ? "<Alt>" : "<Del>");
		} else {
			action = "key 0x" + Integer.toHexString(keysym);
		}
		if (typed.length() > 2000) {
			typed.delete(0, 1000);
		}
		changes++;
	}

	synchronized void pointer(int x, int y, int mask) {
		if (!powered) {
			return;
		}
		pointerX = x;
		pointerY = y;
		buttons = mask;
		changes++;
	}

	synchronized void power(boolean on) {
		powered = on;
		act("power " + (on ? "on" : "off"));
	}

	synchronized void runShortcut(int n) {
		if (n < 0 || n >= SHORTCUTS.length) {
			return;
		}
		if (powered) {
			typed.append(SHORTCUTS[n][1]);
		}
		act("shortcut " + (n + 1) + " (" + SHORTCUTS[n][0] + ") run");
	}

	/** A video setting from the viewer: 256/257 and 512/514 switch the automatic modes, others are combo values. */
	synchronized void setValue(int value) {
		if (value == 256 || value == 257) {
			autoCentring = value == 257;
		} else if (value == 512 || value == 514) {
			autoOptimisation = value == 514;
		} else {
			lastValue = value;
		}
		act("video value " + value + " set");
	}

	/** "c;o;v;h;contrast;brightness" as part 2 carries it. */
	synchronized String videoSettings() {
		return (autoCentring ? 1 : 0) + ";" + (autoOptimisation ? 1 : 0) + ";" + vertical + ";" + horizontal + ";"
				+ contrast + ";" + brightness;
	}

	synchronized void act(String what) {
		action = what;
		changes++;
	}

	synchronized BufferedImage draw() {
		BufferedImage image = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(powered ? new Color(0, 70, 140) : Color.BLACK);
		g.fillRect(0, 0, WIDTH, HEIGHT);
		g.setColor(powered ? Color.WHITE : Color.GRAY);
		g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 36));
		g.drawString(name + "   power " + (powered ? "ON" : "OFF"), 20, 50);
		g.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 18));
		g.drawString("pointer " + pointerX + "," + pointerY + "  buttons " + buttons, 20, 90);
		g.drawString("video " + videoSettings() + "  last value " + lastValue, 20, 115);
		g.drawString("last action: " + action, 20, 140);
		if (powered) {
			String[] lines = typed.toString().split("\n", -1);
			int first = Math.max(0, lines.length - 16);
			for (int i = first; i < lines.length; i++) {
				g.drawString(lines[i], 20, 190 + 24 * (i - first));
			}
			g.setColor(Color.YELLOW);
			g.fillRect(pointerX - 12, pointerY - 1, 25, 3);
			g.fillRect(pointerX - 1, pointerY - 12, 3, 25);
		}
		g.dispose();
		return image;
	}
}
