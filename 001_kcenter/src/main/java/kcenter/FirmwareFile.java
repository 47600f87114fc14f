package kcenter;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFileChooser;

/**
 * Represents a firmware file and its upload procedure: a file chooser and sending the file to a device.
 */
public class FirmwareFile implements Sampler {

    String productName = null;
    private String filePath = null;
    /**
     * Package-visible because FirmwareFileFilter writes the name of any directory it sees here; it
     * holds a file name only after getFilename approves.
     */
    String fileName = null;
    /**
     * Must be set before sample runs; it supplies the description, host and ports.
     */
    DeviceMessage device = null;

    /**
     * Creates a <code>FirmwareFile</code> object with specified product name.
     *
     * @param productName name of a product to which the firmware identifies.
     */
    public FirmwareFile(String productName) {
        this.productName = productName;
    }

    final String getFilename() {
        JFileChooser fc = new FirmwareFileChooser(this);
        fc.requestFocus();
        fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
        fc.setMultiSelectionEnabled(false);
        fc.setDialogTitle(ResourceBundle.getBundle("kcenter/Bundle").getString("Select_the_firmware_file_to_upload"));

        fc.setFileFilter(new FirmwareFileFilter(this));

        int ret = fc.showOpenDialog(null);
        if (ret == JFileChooser.APPROVE_OPTION) {
            // filePath is set only on approval, and sample needs it, so getFilename must succeed
            // first.
            filePath = fc.getSelectedFile().getAbsolutePath();
            fileName = fc.getSelectedFile().getName();
            return fileName;
        } else {
            return null;
        }
    }

    /**
     * <p>Uploads firmware file to a device and checks its reply for the reboot notice.</p>
     *
     * @param to progress dialog to report to.
     * @return <code>1</code> on success, <code>-1</code> on failure.
     */
    @Override
    public final int sample(WaitingDialog to) {
        try {
            to.setProgressMessage(ResourceBundle.getBundle("kcenter/Bundle").getString("Upgrading_device_:_") + device.getDescription() + ResourceBundle.getBundle("kcenter/Bundle").getString("_with_file_<") + fileName + "> ...");
            to.updateProgress(0);
            try {
                Thread.sleep(50);
            } catch (InterruptedException ex) {
                Logger.getLogger(FirmwareFile.class.getName()).log(Level.SEVERE, ex.toString());
            }
            // Example: base port 5000 and offset 3 give port 5003.
            int port = device.getBasePort() + device.getPortOffset();
            String path = CryptoHelper.getSoftUpgradeUrl(productName, fileName);
            if (path == null) {
                return -1;
            }

            MultipartUploader mu = new MultipartUploader("https://" + device.getLocation() + ":" + port + path);
            mu.setProgressListener(to);
            mu.addFile(CryptoHelper.getUploadTarget(productName, fileName), new File(filePath));
            
            InputStream is = mu.send();
            if (is == null) {
                return -1;
            }
            
            InputStreamReader isr = new InputStreamReader(is);
            char[] reply = new char[20000];
            // The reply may come in several pieces: read until it ends or 20000 chars are read;
            // unfilled slots stay NUL characters in answer.
            for (int count = 0, n; count < 20000 && (n = isr.read(reply, count, 20000 - count)) > 0; count += n) { }
            isr.close();
            String answer = new String(reply);
            
            // The marker comes from the resource bundle, so the reply must contain it in the
            // current locale's wording.
            if (answer.contains(ResourceBundle.getBundle("kcenter/Bundle").getString("Rebooting"))) {
                return 1;
            }
            return -1;
        }
        catch(Exception e){
            Logger.getLogger(FirmwareFile.class.getName()).log(Level.SEVERE, e.toString());
        }
        // Reached only after an exception, which has been logged.
        return -1;
    }

    /**
     * No state to clear between runs.
     */
    @Override
    public final void reset() {
    }
}
