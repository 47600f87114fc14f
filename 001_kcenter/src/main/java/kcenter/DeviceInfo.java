package kcenter;

/**
 * Public holder of a RADIUS client's host, accounting port and shared secret.
 */
public final class DeviceInfo {

    public String host;
    public String port;
    public String secret;

    public DeviceInfo(String host, String port, String secret) {
        this.host = host;
        this.port = port;
        this.secret = secret;
    }

  
}
