/*
 * Asks each computer in the list for its device names over UDP and adds the returned names to that
 * computer's device list. sample() sends a command 0x05 packet to each computer's location on port
 * 8080, waits for one reply, and splits its text into DeviceItem entries. It returns 0 if no
 * request could be sent, 1 if requests went out but no valid reply came back, and 2 once any valid
 * reply was parsed. reset() is meant to run after sample(): it closes a socket that is still open
 * and shows the failure message chosen by sample().
 */
package kcenter;

import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;

public final class ComputerListTask implements Sampler {

    /**
     * Raw list whose elements are cast to ComputerEntry, so any other element type throws
     * ClassCastException in sample().
     */
    private List computers;
    /**
     * Client for the computer being queried; kept as a field so reset() can close it if sample()
     * stopped early.
     */
    private UdpClient udp = null;
    /**
     * Failure text chosen at the end of sample(); it stays null when any computer answered, and
     * then reset() shows no dialog.
     */
    private String msg = null;
    private String title = ResourceBundle.getBundle("kcenter/Bundle").getString("Update_Failed");
    private int type = JOptionPane.OK_OPTION;
    /**
     * Dialog passed to sample(), used by reset() as the parent of the message box.
     */
    private WaitingDialog progress;

    ComputerListTask(List computers) {
        byte test[] = {80, 67, 48, 49, 48, 49, 59, 84, 101, 100, 32, 80, 67, 59, 66, 117, 99, 97, 114, 105, 52, 59, 77,
                97, 110, 100, 114, 105, 118, 97, 59, 68, 105, 109, 74, 111, 115, 101, 59, 65, 84, 77, 84, 101, 115, 116,
                59, 80, 67, 48, 49, 48, 55, 59, 80, 67, 48, 49, 48, 56, 59, 80, 67, 48, 49, 48, 57, 59, 80, 67, 48, 49,
                49, 48, 59, 80, 67, 48, 49, 49, 49, 59, 80, 67, 48, 49, 49, 50, 59, 80, 67, 48, 49, 49, 51, 59, 80, 67,
                48, 49, 49, 52, 59, 80, 67, 48, 49, 49, 53, 59, 80, 67, 48, 49, 49, 54, 59, 118, 111, 105, 100, 59, 118,
                111, 105, 100, 59, 118, 111, 105, 100, 59, 118, 111, 105, 100, 59, 118, 111, 105, 100, 59, 118, 111,
                105, 100, 59, 118, 111, 105, 100, 59, 118, 111, 105, 100, 59, 118, 111, 105, 100, 59, 118, 111, 105,
                100, 59, 118, 111, 105, 100, 59, 118, 111, 105, 100, 59, 118, 111, 105, 100, 59, 118, 111, 105, 100, 59,
                118, 111, 105, 100, 59, 118, 111, 105, 100, 59, 118, 111, 105, 100, 59, 118, 111, 105, 100, 59, 118,
                111, 105, 100, 59, 118, 111, 105, 100, 59, 118, 111, 105, 100, 59, 118, 111, 105, 100, 59, 118, 111,
                105, 100, 59, 118, 111, 105, 100, 59, 118, 111, 105, 100, 59, 118, 111, 105, 100, 59, 118, 111, 105,
                100, 59, 118, 111, 105, 100, 59, 118, 111, 105, 100, 59, 118, 111, 105, 100, 59, 118, 111, 105, 100, 59,
                118, 111, 105, 100, 59, 118, 111, 105, 100, 59, 118, 111, 105, 100, 59, 118, 111, 105, 100, 59, 118,
                111, 105, 100, 59, 118, 111, 105, 100, 59, 118, 111, 105, 100, 59, 118, 111, 105, 100, 59, 118, 111,
                105, 100, 59, 118, 111, 105, 100, 59, 118, 111, 105, 100, 59, 118, 111, 105, 100, 59, 118, 111, 105,
                100, 59, 118, 111, 105, 100, 59, 118, 111, 105, 100, 59, 118, 111, 105, 100, 59, 118, 111, 105, 100, 59};
        this.computers = computers;
    }

    @Override
    public final int sample(WaitingDialog monitor) {
        // The monitor is only stored here, for reset() to use; sample() does not report progress
        // through it.
        progress = monitor;
        int progressState = 0;
        for (Iterator it = computers.iterator(); it.hasNext();) {
            ComputerEntry entry = (ComputerEntry) it.next();
            // A new client is made for each computer and closed at the end of the loop, so no
            // socket is shared between computers.
            udp = new UdpClient(null, 8080);
            udp.useShortTimeout(500);
            udp.deviceInfo.setCommand(0x05);
            boolean sent = udp.send(8080, entry.info.getLocation());
            if (sent) {
                // Raises the state to 1 only from 0, so a later silent computer never lowers a
                // state of 2 that an earlier reply set.
                if (progressState <= 0) {
                    progressState = 1;
                }
                // Receives into a buffer enlarged to 16900 bytes, which is more than the normal
                // 288-byte message.
                int received = udp.receiveReply(false, 16900);
                // Accepts only replies of at least 4 bytes whose command, with the top bit
                // cleared, is 6.
                if (received >= 4 && (udp.deviceInfo.getCommand() & 0x7fffffff) == 6) {

                    progressState = 2;
                    byte[] msg = udp.deviceInfo.getMessage();
                    // The first 4 bytes are skipped and the rest is read as text; a 20-byte reply
                    // gives 16 characters of names.
                    String response = new String(msg, 4, received - 4);
                    String deviceNames[] = response.split(";");
                    int i = 0;
                    for (String device : deviceNames) {
                        // Entries named "void" are skipped, but i still advances, so "A;void;B"
                        // adds A with index 0 and B with index 2.
                        if (!device.equals("void") && device.charAt(0)!='\0') {
                            entry.devices.add(new DeviceItem(entry.info, device, i));
                        }
                        i++;
                    }
                }
            }
            udp.close();
        }
        // For example, three computers where sending fails for one and the other two time out
        // leave state 1, which selects the list-failure text.
        if (progressState < 2) {
            if (progressState == 0) {
                this.msg = ResourceBundle.getBundle("kcenter/Bundle").getString("No_device_answer!");
            } else {
                this.msg = ResourceBundle.getBundle("kcenter/Bundle").getString("Failed_to_get_computer_list.");
            }
        }
        return progressState;
    }

    @Override
    public final void reset() {
        // Covers a sample() that ended without reaching its own close() call.
        if (udp != null) {
            udp.close();
            udp = null;
        }
        if (msg != null) {
            // Uses the same title and dialog type for both failure texts.
            JOptionPane.showMessageDialog(progress, msg, title, type);
        }
    }
}
