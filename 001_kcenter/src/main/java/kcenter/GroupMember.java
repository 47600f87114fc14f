package kcenter;

/**
 * Internal class to store configured devices information. 
 */
public final class GroupMember {

    /**
     * Device address.
     */
    public String ipAddress;

    /**
     * Port to use.
     */
    public Integer port;

    /**
     * Server's name.
     */
    public String serverName;

    /**
     * Location.
     */
    public String location;

    /**
     * @see GroupMember
     */
    public GroupMember(String ipAddress, int port, String serverName, String location) {
        this.ipAddress = ipAddress;
        // The int is boxed here; port is null only when built by the no-argument constructor.
        this.port = port;
        this.serverName = serverName;
        this.location = location;
    }

    /**
     * Leaves every field null.
     */
    public GroupMember() {
    }
}
