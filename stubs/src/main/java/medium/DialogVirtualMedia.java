/*
 * Stands in for the device's virtual-media dialog (mapping local image files or drives to the
 * selected computer). That part of the device is not rebuilt: this dialog only says so.
 */
package medium;

import java.awt.BorderLayout;
import java.awt.Frame;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class DialogVirtualMedia extends JDialog {

	public DialogVirtualMedia(Frame owner, Frame viewer, boolean modal) {
		super(owner, "Virtual Media", modal);
		JLabel label = new JLabel("The device's virtual media are not available here.");
		label.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
		JButton closeButton = new JButton("Close");
		closeButton.addActionListener(e -> close());
		JPanel buttons = new JPanel();
		buttons.add(closeButton);
		add(label, BorderLayout.CENTER);
		add(buttons, BorderLayout.SOUTH);
		pack();
		setLocationRelativeTo(viewer);
	}

	public void close() {
		setVisible(false);
		dispose();
	}
}
