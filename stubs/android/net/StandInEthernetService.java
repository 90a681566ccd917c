// Stand-in for the box's Ethernet system service ("ethernet"), whose configuration calls only a
// system app may make: it keeps each interface's IP configuration (DHCP until one is set), as the
// network settings screens read and write it. The test host registers it under the service's name.
package android.net;

import java.util.HashMap;
import java.util.Map;

public class StandInEthernetService extends IEthernetManager.Default {
    private final Map<String, IpConfiguration> mConfigurations = new HashMap<>();

    @Override
    public synchronized IpConfiguration getConfiguration(String iface) {
        IpConfiguration configuration = mConfigurations.get(iface);
        if (configuration == null) {
            configuration = new IpConfiguration();
            configuration.setIpAssignment(IpConfiguration.IpAssignment.DHCP);
            configuration.setProxySettings(IpConfiguration.ProxySettings.NONE);
        }
        return new IpConfiguration(configuration);
    }

    @Override
    public synchronized void setConfiguration(String iface, IpConfiguration configuration) {
        mConfigurations.put(iface, new IpConfiguration(configuration));
    }

    @Override
    public String[] getAvailableInterfaces() {
        return new String[]{"eth0"};
    }

    @Override
    public boolean isAvailable(String iface) {
        return "eth0".equals(iface);
    }
}
