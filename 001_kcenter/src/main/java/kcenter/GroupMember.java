package kcenter;

/**
 * Internal class to store configured devices information. 
 */
public final class GroupMember {

    /**
     * Device address.
     */
    public String host;

    /**
     * Port to use.
     */
    public Integer port;

    /**
     * Server's name.
     */
    public String serverName;

    /**
     * MAC address.
     */
    public String macAddress;

    /**
     * @see GroupMember
     */
    public GroupMember(String ipAddress, int port, String serverName, String macAddress) {
        this.host = ipAddress;
        // The int is boxed here; port is null only when built by the no-argument constructor.
        this.port = port;
        this.serverName = serverName;
        this.macAddress = macAddress;
    }

    /**
     * Leaves every field null.
     */
    public GroupMember() {
    }
}
