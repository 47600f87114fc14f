/*
 * Holds the metadata of one saved device configuration: product, time, device name, MAC address,
 * file name and description. One constructor copies all fields as given, and the other fills them
 * from a device message, stamping the current time and building the backup file name.
 */
package kcenter;

import java.util.Date;

public final class ConfigBackup {

    public String product;
    public long time;
    public String deviceName;
    public String macAddress;
    public String fileName;
    public String description;

    public ConfigBackup(String product, long time, String deviceName, String macAddr, String fileName, String description) {
        this.product = product;
        this.time = time;
        this.deviceName = deviceName;
        this.macAddress = macAddr;
        this.fileName = fileName;
        this.description = description;
    }

    /**
     * The MAC address must have at least six colon-separated parts, or indexing throws. Any
     * parts after the sixth are dropped.
     */
    public ConfigBackup(DeviceMessage info) {
        this.product = info.getProductName();
        // The device's description becomes the backup's device name; the backup's own description
        // is left null for the caller to set.
        this.deviceName = info.getDescription();
        this.macAddress = info.getMacAddress();
        String macParts[] = macAddress.split(":");
        String macDigits = macParts[0] + macParts[1] + macParts[2] + macParts[3] + macParts[4] + macParts[5];
        // Creation time in milliseconds, also used in the file name, so two backups of one device
        // get different names unless they are made in the same millisecond.
        this.time = (new Date()).getTime();
        // For MAC 00:11:22:33:44:55 and time 1234 the name is "bconf-001122334455-1234.tgz".
        this.fileName = "bconf-" + macDigits + "-" + Long.toString(this.time) + ".tgz";
    }
}
