/*
 * Sampler that uploads a saved configuration file to a device as a multipart form and reports
 * success when the reply contains "Reboot Device". The backup to send is either the one given to
 * the constructor or, when that backup has an empty MAC address, the newest stored backup for the
 * current device's MAC. current must be set before sample runs. The file is read from the
 * DeviceConfig folder under KCenterView.KCenterPath.
 */
package kcenter;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class RestoreConfigTask
    implements Sampler
{

    private String productName;
    private String configPath;
    DeviceMessage current;
    private ConfigBackup profile;
    private List configs;
    private BackupStore configStore;

    public RestoreConfigTask(ConfigBackup config)
    {
        productName = null;
        configPath = null;
        current = null;
        productName = config.product;
        profile = config;
        // An empty MAC marks a generic backup. The stored backup list is loaded once here and
        // searched per device in sample. A non-empty MAC fixes the backup to the one passed in.
        if(config.macAddress.length() == 0)
        {
            configStore = new BackupStore();
            configs = configStore.getBackups();
        } else
        {
            configs = null;
        }
    }

    /**
     * Returns 1 on success and -1 on any failure. Exceptions are logged rather than thrown.
     */
    @Override
    public final int sample(WaitingDialog listener)
    {
        try
        {
            if(configs != null)
            {
                // Replaces profile with the newest backup found for this device's MAC. If the
                // lookup gives null, the check below ends sample with -1.
                profile = BackupStore.findLatestBackup(configs, current.getMacAddress());
            }
            if(profile == null)
            {
                return -1;
            }
            String configFileName = profile.fileName;
            configPath = KCenterView.KCenterPath + File.separator + "DeviceConfig" + File.separator + configFileName;
            int result = -1;
            File configFile = new File(configPath);
            // A missing file is logged and fails before any progress update or network call.
            if(!configFile.exists())
            {
                Logger.getLogger(RestoreConfigTask.class.getName()).log(Level.SEVERE, "The file <" + configPath + "> does not exist");
                return -1;
            }
            listener.setProgressMessage("Restoring " + current.getDescription() + " device configuration with file <" + configFileName + ">... ");
            listener.updateProgress(0);
            try
            {
                Thread.sleep(50L);
            }
            catch(InterruptedException ex)
            {
                Logger.getLogger(DeviceDetectionTask.class.getName()).log(Level.SEVERE, ex.toString());
            }
            int currentPort = current.getBasePort() + current.getPortOffset();
            // Uses the product name from the backup, not the device's own. An unknown product
            // gives null, and sample returns -1 before anything is sent.
            String uploadUrl = CryptoHelper.getConfigUrl(productName);
            if(uploadUrl == null)
            {
                return -1;
            }
            uploadUrl = "https://" + current.getLocation() + ":" + currentPort + uploadUrl;
            MultipartUploader up = new MultipartUploader(uploadUrl);
            up.setProgressListener(listener);
            // For known products this sends form field "apply" with value "upload", alongside the
            // file under field "filename".
            up.setParameter(CryptoHelper.getApplyAction(productName), CryptoHelper.getUploadAction(productName));
            up.addFile("filename", new File(configPath));
            InputStream upIn = up.sendFollowingRedirects();
            if(upIn == null)
            {
                return -1;
            }
            InputStreamReader in = new InputStreamReader(upIn);
            char buf[] = new char[20000];
            // The reply may come in several pieces: read until it ends or the buffer is full.
            for(int count = 0, n; count < 20000 && (n = in.read(buf, count, 20000 - count)) > 0; count += n) { }
            in.close();
            String resp = new String(buf);
            // Success is judged only by this text appearing in the first 20000 characters of the
            // reply. Any other reply yields -1.
            if(resp.contains("Reboot Device"))
            {
                result = 1;
            }
            return result;
        }
        catch(Exception ex)
        {
            Logger.getLogger(RestoreConfigTask.class.getName()).log(Level.SEVERE, ex.toString());
        }
        return -1;
    }

    @Override
    public final void reset()
    {
    }
}
