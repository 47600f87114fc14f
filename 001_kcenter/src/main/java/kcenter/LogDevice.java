package kcenter;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * One device log entry. The datagram is a 288-byte DeviceMessage, whose description is the
 * device name, followed by NUL-terminated ASCII text.
 */
final class LogDevice implements Serializable {

    private static final long serialVersionUID = 1L;

    long time = System.currentTimeMillis();
    String location;
    String deviceName;
    String msg;

    LogDevice(String from, byte[] data, int length) {
        // from is InetAddress.toString(), e.g. "/10.0.0.5".
        location = from.substring(from.lastIndexOf('/') + 1);
        deviceName = new DeviceMessage(Arrays.copyOf(data, 288)).getDescription();
        int end = 288;
        while (end < length && data[end] != 0) end++;
        msg = end > 288 ? new String(data, 288, end - 288, StandardCharsets.US_ASCII) : "";
    }
}
