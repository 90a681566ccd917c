// Stand-in for the USB display SDK's Java layer: the connected screen-sharing clients by address.
package com.renraren.usbdisplay.sdk;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ClientManager {
    private static final ClientManager INSTANCE = new ClientManager();
    private final Map<String, ClientDevice> clients = new ConcurrentHashMap<>();

    public static ClientManager getInstance() {
        return INSTANCE;
    }

    public void addClient(ClientDevice device) {
        clients.put(device.getAddress(), device);
    }

    public ClientDevice findDeviceByIp(String address) {
        return address == null ? null : clients.get(address);
    }

    public void removeDevice(String address) {
        if (address != null) {
            clients.remove(address);
        }
    }
}
