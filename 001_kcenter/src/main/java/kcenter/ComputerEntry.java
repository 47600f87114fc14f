package kcenter;

import java.util.ArrayList;
import java.util.List;

/**
 * A device whose computer list is asked for; ComputerListTask fills devices with DeviceItems.
 */
final class ComputerEntry {

    final DeviceMessage info;
    final List devices = new ArrayList();

    ComputerEntry(DeviceMessage info) {
        this.info = info;
    }
}
