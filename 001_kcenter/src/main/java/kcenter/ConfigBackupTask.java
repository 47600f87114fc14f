/*
 * Downloads one device's configuration over HTTPS and saves it under the KCenter directory,
 * recording it in the backup registry. sample() builds the URL from the device's location, port
 * and product, posts a backup request through MultipartUploader, and passes the returned stream to
 * writeConfigFile(). It returns 1 on success and -1 on any failure, including an unknown product,
 * a missing stream or redirect location, and exceptions.
 */
package kcenter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

/**
 * Saving a device configuration to file
 */
public class ConfigBackupTask implements Sampler {

    /**
     * Package-visible so ConfigSaveBatch can point the same task at each device in turn.
     */
    DeviceMessage deviceInfo = null;
    private String description = null;

    public ConfigBackupTask(DeviceMessage deviceInfo, String description) {
        this.deviceInfo = deviceInfo;
        this.description = description;
    }

    @Override
    public final int sample(WaitingDialog dialog) {
        try {
            dialog.setProgressMessage("Saving " + deviceInfo.getDescription() + " Device Config");
            dialog.updateProgress(0);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Logger.getLogger(DeviceDetectionTask.class.getName()).log(Level.SEVERE, e.toString());
            }

            // For example, base port 8000 with offset 443 targets port 8443.
            int port = deviceInfo.getBasePort() + deviceInfo.getPortOffset();
            String product = deviceInfo.getProductName();
            // A product with no known config URL ends the task before any network traffic.
            String configUrl = CryptoHelper.getConfigUrl(product);

            //Before even trying anything ensure we have a resource
            if (configUrl == null) {
                return -1;
            }

            String host = "https://" + deviceInfo.getLocation() + ":" + port + configUrl;
            MultipartUploader mu = new MultipartUploader(host);
            // The dialog is passed in as the upload's progress listener.
            mu.setProgressListener(dialog);
            mu.setParameter(CryptoHelper.getApplyAction(product), CryptoHelper.getBackupAction(product));
            InputStream inputStream = mu.sendFollowingRedirects();
            // The redirect location is needed only as a success signal: writeConfigFile() refuses
            // to write when it is null.
            String location = mu.getRedirectLocation();

            CryptoHelper.getKconfigAction(product);

            // On failure the stream is closed here because writeConfigFile() returns early on a
            // missing location without closing it.
            if (!writeConfigFile(inputStream, location)) {
                if (inputStream != null) {
                    inputStream.close();
                }
                return -1;
            }
            return 1;
        } catch (Exception e) {
            Logger.getLogger(ConfigBackupTask.class.getName()).log(Level.SEVERE, e.toString());
        }
        return -1;
    }

    /**
     * There is nothing to release; the stream and file are closed inside sample().
     */
    @Override
    public final void reset() {
    }

    private boolean writeConfigFile(InputStream inputStream, String location) {
        if (inputStream == null || location == null) {
            return false;
        }
        FileOutputStream out = null;
        try {
            // The backup record is created at write time, so its time stamp and file name reflect
            // when the file is saved.
            ConfigBackup cb = new ConfigBackup(this.deviceInfo);
            cb.description = this.description;
            String path = KCenterView.KCenterPath + File.separator + "DeviceConfig";
            File pathfile = new File(path);
            if (!pathfile.exists()) {
                // mkdir creates only the last directory, so the KCenter directory itself must
                // already exist.
                if (!pathfile.mkdir()) {
                    JOptionPane.showMessageDialog(null, "Couldn't create DeviceConfig directory.", "Device Configuration Backup Failed", JOptionPane.OK_OPTION);
                    return false;
                }
            }
            path += File.separator + cb.fileName;
            File file = new File(path);
            out = new FileOutputStream(file);
            AppUtils.copyStream(inputStream, out);
            // Both streams are closed before the registry entry is added, so a registered backup
            // always refers to a completed file.
            inputStream.close();
            out.close();

            //Write backup registry
            BackupStore bs = new BackupStore();
            bs.addBackup(cb);

            return true;
        } catch (IOException ex) {
            Logger.getLogger(ConfigBackupTask.class.getName()).log(Level.SEVERE, ex.toString());
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                Logger.getLogger(ConfigBackupTask.class.getName()).log(Level.SEVERE, e.toString());
            }
        }
        return false;
    }
}
