package standin;

/** What a test reads of a stand-in computer, in one line. */
public final class Seen {

	public static String of(StandInDevice device, int slot) {
		Computer c = device.computers[slot];
		synchronized (c) {
			return "power " + (c.powered ? "on" : "off") + "; viewers " + c.viewers + "; typed " + c.typed + "; action "
					+ c.action + "; video " + c.videoSettings() + "; value " + c.lastValue;
		}
	}
}
