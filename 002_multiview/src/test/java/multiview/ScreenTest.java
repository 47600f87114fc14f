/*
 * Tests the viewer's sessions with the device: each screen showing its computer, refused logins
 * and hosts, keys, reconnecting, an orderly disconnect, and start-up failures. Most tests run the
 * viewer in this JVM through b.viewer or launch and poll the device's per-computer records. Cases
 * that end the viewer run it as a separate process through b.process, then check its exit code and
 * the out.txt in the bench home.
 */
package multiview;

import static multiview.Bench.HOST;
import static multiview.Bench.blue;
import static multiview.Bench.launch;
import static multiview.Bench.screen;
import static multiview.Bench.status;
import static multiview.Ui.await;
import static multiview.Ui.edt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.KeyEvent;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/** The viewer's sessions with the stand-in device: connecting, refusals, keys, reconnecting, quitting. */
class ScreenTest {

	@Test
	void eachScreenShowsItsComputer() throws Exception {
		try (Bench b = new Bench()) {
			KViewMult viewer = b.viewer(); // both images received and painted
			assertEquals("PC1", screen(viewer, 0).desktopName);
			assertEquals("PC2", screen(viewer, 1).desktopName);
			// Each computer has exactly one viewer session open.
			assertTrue(b.seen(0).contains("viewers 1") && b.seen(1).contains("viewers 1"));
		}
	}

	@Test
	void wrongPasswordAndRefusingHostAreShown() throws Exception {
		try (Bench b = new Bench()) {
			// A wrong password for the usual screens plus a third host on the base port plus five;
			// screen 0 must show the failed login, and screen 2 the closed connection.
			KViewMult viewer = launch(b.args("wrong", HOST + ":" + (b.port + 5) + ":three:11"));
			await("both refusals shown", () -> "AUTHENTICATION FAILED. TRYING AGAIN".equals(status(viewer, 0))
					&& "CONNECTION CLOSED".equals(status(viewer, 2)));
			// A refused login leaves the first computer with no open session.
			assertTrue(b.seen(0).contains("viewers 0"));
		}
	}

	@Test
	void typedKeysReachTheDevice() throws Exception {
		try (Bench b = new Bench()) {
			RemoteScreenPanel p = screen(b.viewer(), 1);
			edt(() -> {
				for (char c : "hi".toCharArray()) {
					// Only presses and releases are sent, each with the extended key code of its
					// character.
					p.dispatchEvent(new KeyEvent(p, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.getExtendedKeyCodeForChar(c), c));
					p.dispatchEvent(new KeyEvent(p, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.getExtendedKeyCodeForChar(c), c));
				}
			});
			await("typed on PC2", () -> b.seen(1).contains("typed hi;"));
			// The other computer receives nothing, so its typed text is empty.
			assertTrue(b.seen(0).contains("typed ;"));
		}
	}

	@Test
	void reconnectsWhenTheDeviceIsBack() throws Exception {
		try (Bench b = new Bench()) {
			KViewMult viewer = b.viewer();
			b.device.stop();
			await("closed shown", () -> "CONNECTION CLOSED".equals(status(viewer, 0)));
			// A new device is started on the same bench, and both screens must paint again without
			// further action.
			b.device = b.startDevice();
			await("screens back", () -> blue(viewer, 0) == 140 && blue(viewer, 1) == 140);
			assertTrue(b.seen(0).contains("viewers 1"));
		}
	}

	@Test
	void disconnectClosesTheSessionsAndQuits() throws Exception {
		try (Bench b = new Bench()) {
			Process viewer = b.process(b.args("secret"));
			await("sessions open", () -> b.seen(0).contains("viewers 1") && b.seen(1).contains("viewers 1"));
			// The process reads this line from its input, selects the first screen and uses
			// Disconnect.
			viewer.getOutputStream().write("disconnect\n".getBytes());
			viewer.getOutputStream().flush();
			assertTrue(viewer.waitFor(30, TimeUnit.SECONDS));
			// An orderly disconnect ends with code 0, and afterwards both computers show no
			// session.
			assertEquals(0, viewer.exitValue());
			await("sessions closed", () -> b.seen(0).contains("viewers 0") && b.seen(1).contains("viewers 0"));
		}
	}

	@Test
	void unusableSecureSocketsEndTheViewer() throws Exception {
		try (Bench b = new Bench()) {
			// The bench home gets a java.security file naming the trust-manager algorithm "none",
			// which must end the viewer with the warning.
			Files.writeString(b.home.resolve("java.security"), "ssl.TrustManagerFactory.algorithm=none\n");
			assertEnds(b, "Warning: Could not get SSL Socket Factory", b.args("secret"));
		}
	}

	@Test
	void missingHostsOrCredentialsEndTheViewer() throws Exception {
		try (Bench b = new Bench()) {
			String[] args = b.args("secret");
			// Each call passes only some of the usual arguments, and each must end the viewer with
			// its own warning.
			assertEnds(b, "Warning: No devices specified", args[2]);
			assertEnds(b, "Warning: No credentials", args[0], args[1]);
		}
	}

	private static void assertEnds(Bench b, String message, String... args) throws Exception {
		Process viewer = b.process(args);
		// The wait is checked first, because exitValue throws while the process is still running.
		assertTrue(viewer.waitFor(30, TimeUnit.SECONDS));
		assertEquals(1, viewer.exitValue());
		String out = Files.readString(b.home.resolve("out.txt"));
		assertTrue(out.contains(message), out);
	}
}
