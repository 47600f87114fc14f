package multiview;

import java.awt.Window;
import java.io.BufferedReader;
import java.io.InputStreamReader;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * The viewer in a process of its own, for the jobs that end the process: it prints and closes every message
 * dialog the viewer shows ("title: message"), and on a line "disconnect" on its input it selects the first
 * screen and uses Actions > Disconnect.
 */
public final class ViewerProcess {

	public static void main(String[] args) throws Exception {
		Thread answering = new Thread(ViewerProcess::answer);
		answering.setDaemon(true);
		answering.start();
		KViewMult viewer = Bench.launch(args);
		if ("disconnect".equals(new BufferedReader(new InputStreamReader(System.in)).readLine())) {
			Ui.await("screen shown", () -> Bench.blue(viewer, 0) == 140);
			Bench.click(viewer, 0, 0);
			Ui.edt(viewer.menuBar.disconnectItem::doClick);
		}
	}

	private static void answer() {
		while (true) {
			for (Window window : Window.getWindows()) {
				JOptionPane pane = window.isShowing() && window instanceof JDialog ? Ui.find(window, JOptionPane.class, p -> true) : null;
				if (pane != null && pane.getValue() == JOptionPane.UNINITIALIZED_VALUE) {
					System.out.println(((JDialog) window).getTitle() + ": " + pane.getMessage());
					SwingUtilities.invokeLater(() -> pane.setValue(JOptionPane.OK_OPTION));
				}
			}
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				return;
			}
		}
	}
}
