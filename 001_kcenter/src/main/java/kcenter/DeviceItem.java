package kcenter;

/**
 * One computer behind a device: its name and its slot in the device's computer list.
 */
final class DeviceItem {

    final DeviceMessage info;
    final String computerName;
    final int id;

    DeviceItem(DeviceMessage info, String computerName, int id) {
        this.info = info;
        this.computerName = computerName;
        this.id = id;
    }
}
