package kcenter;

/**
 * Public holder of a device's name, product id and serial number.
 */
public final class DeviceInfo {

    public String deviceName;
    public String productId;
    public String serialNumber;

    public DeviceInfo(String deviceName, String productId, String serialNumber) {
        this.deviceName = deviceName;
        this.productId = productId;
        this.serialNumber = serialNumber;
    }

  
}
