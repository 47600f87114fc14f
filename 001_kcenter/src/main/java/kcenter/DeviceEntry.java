package kcenter;

import java.util.Iterator;
import java.util.List;

public final class DeviceEntry
{

    public String deviceName;
    public String userName;
    public String password;
    public String host;
    public boolean persist;

    public DeviceEntry(String name, String addr, boolean state, String user, String pw)
    {
        deviceName = name;
        host = addr;
        userName = user;
        password = pw;
        persist = state;
    }

    public final boolean updateStore()
    {
        ConfigStore admStore = new ConfigStore();
        List clients = admStore.getRadiusClients();
        for(Iterator iterator = clients.iterator(); iterator.hasNext();)
        {
            DeviceInfo client = (DeviceInfo)iterator.next();
            if(client.host.contentEquals(deviceName))
            {
                if(persist)
                {
                    if(!client.port.contentEquals(userName) || !client.secret.contentEquals(password))
                    {
                        admStore.updateRadiusClient(client, new DeviceInfo(deviceName, userName, password));
                    }
                } else
                {
                    admStore.removeRadiusClient(client);
                }
                return true;
            }
        }

        if(persist)
        {
            admStore.addRadiusClient(new DeviceInfo(deviceName, userName, password));
        }
        return false;
    }
}
