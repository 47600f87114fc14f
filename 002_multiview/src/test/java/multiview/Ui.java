package multiview;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * What the viewer's and the console's tests share: the event thread, waiting, finding dialogs and
 * components, and a stand-in device's own address in the test's network namespace.
 */
public final class Ui {

	private Ui() {
	}

	/**
	 * Gives this machine the address (a test JVM runs as root in a namespace of its own) and makes it
	 * reachable from 198.18.0.1, so that unicast replies reach the program and not the device itself.
	 */
	public static void addAddress(String address) throws Exception {
		new ProcessBuilder("ip", "addr", "add", address + "/32", "dev", "lo").start().waitFor(); // "exists" after the first
		new ProcessBuilder("ip", "route", "replace", "local", address, "dev", "lo", "table", "local", "src", "198.18.0.1")
				.start().waitFor();
	}

	public interface Job {
		void run() throws Exception;
	}

	public static void edt(Job job) throws Exception {
		onEdt(() -> {
			job.run();
			return null;
		});
	}

	public static <T> T onEdt(Callable<T> call) throws Exception {
		FutureTask<T> task = new FutureTask<>(call);
		SwingUtilities.invokeAndWait(task);
		return task.get();
	}

	/** Clicks a menu item or button later on the event thread, for one that opens a modal dialog. */
	public static void later(AbstractButton button) {
		SwingUtilities.invokeLater(button::doClick);
	}

	public static void await(String what, Callable<Boolean> condition) throws Exception {
		for (long end = System.currentTimeMillis() + 15000; !condition.call(); Thread.sleep(50)) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out: " + what);
			}
		}
	}

	/** The showing dialog with that title, once it shows. */
	public static JDialog dialog(String title) throws Exception {
		JDialog[] found = new JDialog[1];
		await("dialog " + title, () -> {
			for (Window window : Window.getWindows()) {
				if (window.isShowing() && window instanceof JDialog && title.equals(((JDialog) window).getTitle())) {
					found[0] = (JDialog) window;
				}
			}
			return found[0] != null;
		});
		return found[0];
	}

	/** Answers the message dialog with that title with the value; returns its message. */
	public static String answer(String title, Object value) throws Exception {
		JOptionPane pane = find(dialog(title), JOptionPane.class, p -> true);
		edt(() -> pane.setValue(value));
		return String.valueOf(pane.getMessage());
	}

	/** The first component of that type in the container, depth first, that passes the test. */
	public static <T> T find(Container container, Class<T> type, Predicate<T> test) {
		for (Component child : container.getComponents()) {
			if (type.isInstance(child) && test.test(type.cast(child))) {
				return type.cast(child);
			}
			T found = child instanceof Container ? find((Container) child, type, test) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	public static JButton button(Container container, String text) {
		return find(container, JButton.class, b -> text.equals(b.getText()));
	}
}
