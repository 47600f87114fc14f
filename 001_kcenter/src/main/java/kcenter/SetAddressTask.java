/*
 * Sends a device's current settings with a set command as a UDP broadcast, waits for a matching
 * reply, and turns the outcome into a result code and a message. sample does the network work and
 * records the message, title and type; reset, called afterwards, closes any open connection and
 * shows that message in a dialog parented on the WaitingDialog that sample saved. The result is 1
 * only on a success reply.
 */
package kcenter;

import java.util.ResourceBundle;

import javax.swing.JOptionPane;

public final class SetAddressTask
    implements Sampler
{

    private DeviceMessage device;
    private UdpClient connection;
    private String message;
    private String title;
    private int messageType;
    private WaitingDialog reporter;

    SetAddressTask(DeviceMessage dev)
    {
        connection = null;
        message = null;
        // These defaults make every outcome except success show as a failure: title Update_Failed
        // with type 0, which is JOptionPane.ERROR_MESSAGE.
        title = ResourceBundle.getBundle("kcenter/Bundle").getString("Update_Failed");
        messageType = 0;
        device = dev;
    }

    @Override
    public final int sample(WaitingDialog listener)
    {
        int result = 0;
        reporter = listener;
        connection = new UdpClient(device.getAttachment(), 8080);
        connection.deviceInfo.setStatus(device.getStatus());
        connection.deviceInfo.setMacAddress(device.getMacAddress());
        connection.deviceInfo.setIpAddress(device.getIpAddress());
        connection.deviceInfo.setSubnetMask(device.getSubnetMask());
        connection.deviceInfo.setGateway(device.getGateway());
        connection.deviceInfo.setCommand(0x80000082);
        // If the send fails, the connection stays open here and is closed by reset, which also
        // shows this message.
        if(!connection.send(8080, "255.255.255.255"))
        {
            message = ResourceBundle.getBundle("kcenter/Bundle").getString("Failed_to_send_update_message.");
            return result;
        }
        boolean replyReceived = false;
        do
        {
            // The loop ends only when receive returns 0 or less; replies from other devices, or
            // with other codes, are skipped and the next one is read.
            if(connection.receive(true) <= 0)
            {
                break;
            }
            if(!connection.deviceInfo.getMacAddress().contains(device.getMacAddress()) || !connection.deviceInfo.getDeviceName().contains("PROSUM_DEVICE"))
            {
                continue;
            }
            // The top bit is masked off before comparing, so a reply code of 0x80000003 and one of
            // 3 both count as success.
            if((connection.deviceInfo.getCommand() & 0x7fffffff) == 3)
            {
                message = "<html><p_align=center>" + ResourceBundle.getBundle("kcenter/Bundle").getString("Device_successfully_updated!") + "<br><br>" + ResourceBundle.getBundle("kcenter/Bundle").getString("Please_note_these_settings_only_apply_until_device_reboot.") + "<br>" + ResourceBundle.getBundle("kcenter/Bundle").getString("To_set_permanent_settings,_please_use_the_web_management_interface.") + "</html>";
                replyReceived = true;
                title = ResourceBundle.getBundle("kcenter/Bundle").getString("Update_OK");
                // Type 1 is JOptionPane.INFORMATION_MESSAGE, and result 1 tells the caller that
                // the update succeeded.
                messageType = 1;
                result = 1;
                break;
            }
            if((connection.deviceInfo.getCommand() & 0x7fffffff) == 4)
            {
                message = ResourceBundle.getBundle("kcenter/Bundle").getString("You_are_not_allowed_to_modify_IP_settings!");
                replyReceived = true;
                break;
            }
        } while(true);
        connection.close();
        // This is reached when receive ends without a usable reply; a refusal has already set its
        // own message.
        if(!replyReceived)
        {
            message = ResourceBundle.getBundle("kcenter/Bundle").getString("No_device_answer!");
        }
        return result;
    }

    @Override
    public final void reset()
    {
        if(connection != null)
        {
            connection.close();
            connection = null;
        }
        if(message != null)
        {
            JOptionPane.showMessageDialog(reporter, message, title, messageType);
        }
    }
}
