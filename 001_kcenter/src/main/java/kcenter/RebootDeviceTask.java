/*
 * Sampler that sends a reboot form request to one device over HTTPS. It reports success when the
 * reply contains the localized "Rebooting" text from the kcenter/Bundle resource bundle. The
 * caller must set current before sample runs, because the constructor leaves it null.
 */
package kcenter;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

public class RebootDeviceTask
    implements Sampler
{

    DeviceMessage current;

    public RebootDeviceTask(String productName)
    {
        current = null;
    }

    @Override
    public final int sample(WaitingDialog listener)
    {
        try
        {
            int result = -1;
            listener.setProgressMessage("Rebooting Device: " + current.getDescription());
            listener.updateProgress(0);
            try
            {
                // Short pause after the progress update. An interrupt is only logged, and the
                // request is still sent.
                Thread.sleep(50L);
            }
            catch(InterruptedException ex)
            {
                Logger.getLogger(DeviceDetectionTask.class.getName()).log(Level.SEVERE, ex.toString());
            }
            int currentPort = current.getBasePort() + current.getPortOffset();
            String url = "https://" + current.getLocation() + ":" + currentPort + "/goform/SetReboot";
            MultipartUploader reb = new MultipartUploader(url, "application/x-www-form-urlencoded");
            reb.setProgressListener(listener);
            reb.appendText("apply=Reboot+Device");
            InputStream rebIn = reb.sendFollowingRedirects();
            if(rebIn == null)
            {
                return -1;
            }
            InputStreamReader in = new InputStreamReader(rebIn);
            char buf[] = new char[20000];
            // The reply may come in several pieces: read until it ends or the buffer is full.
            for(int count = 0, n; count < 20000 && (n = in.read(buf, count, 20000 - count)) > 0; count += n) { }
            in.close();
            // Built from the whole 20000-char buffer, so unread slots stay as zero chars. Only the
            // first 20000 characters of the reply are searched.
            String resp = new String(buf);
            if(resp.contains(ResourceBundle.getBundle("kcenter/Bundle").getString("Rebooting")))
            {
                result = 1;
            }
            return result;
        }
        catch(Exception ex)
        {
            Logger.getLogger(RebootDeviceTask.class.getName()).log(Level.SEVERE, ex.toString());
        }
        return -1;
    }

    @Override
    public final void reset()
    {
    }
}
