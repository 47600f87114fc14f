/*
 * Carries one device's host and RADIUS client settings together with a persist flag, and syncs
 * them into the RADIUS client list kept by ConfigStore. Entries are matched by host: with persist
 * set, the matching client is added or updated; without it, the existing one is removed.
 */
package kcenter;

import java.util.Iterator;
import java.util.List;

public final class DeviceEntry
{

    public String host;
    public String radiusPort;
    public String radiusSecret;
    public String port;
    public boolean persist;

    public DeviceEntry(String address, String portNumber, boolean state, String clientPort, String secret)
    {
        host = address;
        port = portNumber;
        radiusPort = clientPort;
        radiusSecret = secret;
        persist = state;
    }

    /**
     * Returns true if a client with this host already existed, whether it was then updated, left
     * as it was or removed, and false if none did. Only the first client with a matching host is
     * handled. The update is skipped when port and secret already match.
     */
    public final boolean updateStore()
    {
        ConfigStore admStore = new ConfigStore();
        List clients = admStore.getRadiusClients();
        for(Iterator iterator = clients.iterator(); iterator.hasNext();)
        {
            DeviceInfo client = (DeviceInfo)iterator.next();
            if(client.host.contentEquals(host))
            {
                if(persist)
                {
                    if(!client.port.contentEquals(radiusPort) || !client.secret.contentEquals(radiusSecret))
                    {
                        admStore.updateRadiusClient(client, new DeviceInfo(host, radiusPort, radiusSecret));
                    }
                } else
                {
                    admStore.removeRadiusClient(client);
                }
                return true;
            }
        }

        // A new client is added only when no host matched and persist is set. Without persist,
        // nothing changes.
        if(persist)
        {
            admStore.addRadiusClient(new DeviceInfo(host, radiusPort, radiusSecret));
        }
        return false;
    }
}
