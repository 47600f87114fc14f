/*
 * Limits the firmware file chooser to directories and to files whose lowercase name starts with
 * the prefix of a DeviceMessage.KNOWN_DEVICES entry for the FirmwareFile's product name. Only the
 * first three entries are checked, both for matching and for building the description text.
 */
package kcenter;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.filechooser.FileFilter;

/**
 * Matches files with known image filenames.
 */
final class FirmwareFileFilter extends FileFilter {
    private FirmwareFile upgrade;

    FirmwareFileFilter(FirmwareFile u) {
        upgrade = u;
    }
    
    /**
     * File matches if its filename begins with a known prefix.
     */
    @Override
    public final boolean accept(File f) {
        // Directories always pass so the user can browse into them; each one also writes its name
        // into upgrade.fileName.
        if (f.isDirectory()) {
            upgrade.fileName = f.getName();
            return true;
        }
        
        String productName =  upgrade.productName;
        // Lowercasing makes the match ignore the case of the file name itself.
        String fileName = f.getName().toLowerCase();
            
        for (int i=0; i<3; i++) {
            // The length check comes first so that substring is never asked for more characters
            // than a short name has.
            if (productName.equals(DeviceMessage.KNOWN_DEVICES[i].name) && 
                fileName.length() >= DeviceMessage.KNOWN_DEVICES[i].value.length() && 
                fileName.substring(0, DeviceMessage.KNOWN_DEVICES[i].value.length()).equals(DeviceMessage.KNOWN_DEVICES[i].value))
                return true;
        }
        
        return false;        
    }

    /**
     * Obtains description according to current JRE's locale.
     *
     * @see java.util.Locale#getDefault()
     */
     @Override
     public final String getDescription() {
        String retval = ResourceBundle.getBundle("kcenter/Bundle").getString("Firmware_File(");
        String productName = upgrade.productName;
        List exts = new ArrayList();
        exts.clear();
                
        for (int i=0; i<3; i++) 
            if (productName.equals(DeviceMessage.KNOWN_DEVICES[i].name)) {
		exts.add(DeviceMessage.KNOWN_DEVICES[i].value);
                
                if (DeviceMessage.KNOWN_DEVICES[i].enabled)
                    exts.add("kvmfirm");                    
            }
       
        // A product with no matching entry gets a catch-all "*.*" description.
        if (exts.isEmpty())
            return(retval + "*.*)");
        
        // Each collected prefix is shown followed by the -xx-yy-zz suffix pattern and a space.
        for (Iterator iter = exts.iterator(); iter.hasNext(); ) 
            retval +=  ((String)iter.next()) + "-xx-yy-zz ";        
        
        retval += ")";
        
        return(retval);
    }
}
