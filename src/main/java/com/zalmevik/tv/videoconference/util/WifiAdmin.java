/*
 * Wraps one WifiManager, taken from the application context, and exposes the TV's Wi-Fi operations
 * through the shared instance returned by get(). Scanning takes two steps: startScan asks the
 * platform for a scan, and setWifiList later copies the results into a deduplicated, sorted list
 * that getWifiList hands out. To join a network, createWifiInfo or createWifiEapInfo builds a
 * configuration and addNetwork saves and enables it; disconnectWifi and removeWifi undo that. DHCP
 * and static addressing change the saved entry of the connected network, found by its network id,
 * and then reconnect so the change takes effect.
 */
package com.zalmevik.tv.videoconference.util;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.IpConfiguration;
import android.net.LinkAddress;
import android.net.StaticIpConfiguration;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiEnterpriseConfig;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.util.Log;

import com.zalmevik.conference.util.BaseUtil;

import java.lang.reflect.Method;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The TV's Wi-Fi settings over WifiManager: scan, saved networks, connect and forget, DHCP or
 * static addressing, and the hotspot switch.
 */
public class WifiAdmin {
    private static final String TAG = "WifiAdmin";
    /**
     * Created once by get() and kept for the life of the process, so every caller shares the same
     * scan list.
     */
    private static WifiAdmin sInstance;
    private final WifiManager mWifiManager;
    /**
     * Empty until setWifiList first runs; after that it is replaced, never edited.
     */
    private List<ScanResult> mWifiList = new ArrayList<>();

    private WifiAdmin(Context context) {
        // The application context is used so the manager keeps no reference to an activity.
        mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public static synchronized WifiAdmin get() {
        // The synchronized method stops two threads calling get() together from building two
        // instances.
        if (sInstance == null) {
            sInstance = new WifiAdmin(BaseUtil.sApp);
        }
        return sInstance;
    }

    /**
     * An address as WifiManager packs it (lowest byte first) in dotted form.
     */
    public static String intToIp(int ip) {
        // Each & 0xff keeps one byte after the shift, so sign bits from >> don't leak in; e.g.
        // 0x0101A8C0 gives 192.168.1.1.
        return (ip & 0xff) + "." + ((ip >> 8) & 0xff) + "." + ((ip >> 16) & 0xff) + "." + ((ip >> 24) & 0xff);
    }

    public void openWifi() {
        // Checking the state first skips a needless enable request when the radio is already on.
        if (!mWifiManager.isWifiEnabled()) {
            mWifiManager.setWifiEnabled(true);
        }
    }

    public void closeWifi() {
        if (mWifiManager.isWifiEnabled()) {
            mWifiManager.setWifiEnabled(false);
        }
    }

    /**
     * Wi-Fi and the hotspot share the radio, so the hotspot goes off before Wi-Fi is used.
     */
    public void closeWifiHotspot() {
        try {
            // setWifiApEnabled is not public API, so it is looked up by reflection and called with
            // a null configuration and false.
            Method method = mWifiManager.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);
            method.invoke(mWifiManager, null, false);
        } catch (Throwable e) {
            // Any failure, including the method being absent, is logged and ignored, so the caller
            // carries on with Wi-Fi.
            Log.w(TAG, "closeWifiHotspot: " + e);
        }
    }

    public void startScan() {
        // Only asks for a scan; the results are read later by setWifiList.
        mWifiManager.startScan();
    }

    /**
     * Takes the latest scan results, strongest first, one entry per named network.
     */
    public void setWifiList() {
        List<ScanResult> results = mWifiManager.getScanResults();
        List<ScanResult> list = new ArrayList<>();
        if (results != null) {
            for (ScanResult result : results) {
                // Hidden networks report an empty SSID and are left out.
                if (TextUtils.isEmpty(result.SSID)) continue;
                ScanResult same = null;
                for (ScanResult r : list) {
                    // The list never holds two entries with the same SSID, so at most one match is
                    // found.
                    if (r.SSID.equals(result.SSID)) same = r;
                }
                if (same == null) {
                    list.add(result);
                } else if (result.level > same.level) {
                    list.set(list.indexOf(same), result);
                }
            }
        }
        // Sorts by level, highest first: -45 comes before -70.
        list.sort((a, b) -> b.level - a.level);
        // Because a new list is swapped in, a list handed out earlier by getWifiList doesn't
        // change under its holder.
        mWifiList = list;
    }

    public List<ScanResult> getWifiList() {
        return mWifiList;
    }

    public WifiInfo getWifiInfo() {
        return mWifiManager.getConnectionInfo();
    }

    /**
     * The connected network's name without quotes, "" when none.
     */
    public String getSSID() {
        WifiInfo info = mWifiManager.getConnectionInfo();
        // A network id of -1 means no network is connected.
        if (info == null || info.getNetworkId() == -1) return "";
        String ssid = info.getSSID();
        // UNKNOWN_SSID is what the platform reports when it withholds the name; it is treated like
        // no network.
        if (ssid == null || WifiManager.UNKNOWN_SSID.equals(ssid)) return "";
        return unquote(ssid);
    }

    public int getNetworkId() {
        WifiInfo info = mWifiManager.getConnectionInfo();
        return info == null ? -1 : info.getNetworkId();
    }

    public DhcpInfo getWifiSetting() {
        return mWifiManager.getDhcpInfo();
    }

    /**
     * The saved configuration of that network, or null.
     */
    public WifiConfiguration isExist(String ssid) {
        List<WifiConfiguration> configs = mWifiManager.getConfiguredNetworks();
        // No saved list or a null name gives null instead of throwing.
        if (configs == null || ssid == null) return null;
        for (WifiConfiguration config : configs) {
            // Both sides are unquoted, so "Office" matches a saved "\"Office\"" and the reverse;
            // the first match is returned.
            if (config.SSID != null && unquote(config.SSID).equals(unquote(ssid))) {
                return config;
            }
        }
        return null;
    }

    /**
     * Saves and enables the network; returns its id, -1 when it was refused.
     */
    public int addNetwork(WifiConfiguration config) {
        // The platform returns -1 when it rejects the configuration; nothing is enabled then.
        int netId = mWifiManager.addNetwork(config);
        if (netId != -1) {
            // With true, the platform tries to connect to this network and disables the others.
            mWifiManager.enableNetwork(netId, true);
            mWifiManager.reconnect();
        }
        return netId;
    }

    public void disconnectWifi(int netId) {
        if (netId != -1) {
            // Disabling it first keeps the platform from rejoining this network on its own after
            // the disconnect.
            mWifiManager.disableNetwork(netId);
        }
        mWifiManager.disconnect();
    }

    public void removeWifi(int netId) {
        if (netId == -1) return;
        mWifiManager.disableNetwork(netId);
        mWifiManager.removeNetwork(netId);
        // saveConfiguration writes the removal to the stored network list.
        mWifiManager.saveConfiguration();
    }

    public void reassociate() {
        mWifiManager.reassociate();
    }

    /**
     * type: 1 open, 2 WEP, 3 WPA/WPA2-PSK (SettingWifiDialog's security codes).
     */
    public WifiConfiguration createWifiInfo(String ssid, String bssid, String password, int type) {
        WifiConfiguration config = new WifiConfiguration();
        // A plain-text SSID must be wrapped in double quotes in a WifiConfiguration.
        config.SSID = "\"" + ssid + "\"";
        if (!TextUtils.isEmpty(bssid)) {
            config.BSSID = bssid;
        }
        // A saved entry with the same name is removed now, so the caller's later addNetwork
        // doesn't leave an old entry with stale keys beside the new one.
        WifiConfiguration saved = isExist(ssid);
        if (saved != null) {
            mWifiManager.removeNetwork(saved.networkId);
        }
        if (type == 2) {
            // A quoted key is read as ASCII text; key slot 0 is also the one used to transmit.
            config.wepKeys[0] = "\"" + password + "\"";
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
            config.wepTxKeyIndex = 0;
        } else if (type == 3) {
            // A quoted preSharedKey is a passphrase, not a hex key.
            config.preSharedKey = "\"" + password + "\"";
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        } else {
            // Type 1 and any unknown type both give an open network.
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        }
        return config;
    }

    /**
     * An 802.1X network; eapMethod and eap2Method are WifiEnterpriseConfig.Eap and Phase2 values.
     */
    public WifiConfiguration createWifiEapInfo(String ssid, String identity, String password, int eapMethod, int eap2Method) {
        // Nothing saved is removed or added here; the caller passes the result to addNetwork.
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = "\"" + ssid + "\"";
        config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_EAP);
        config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.IEEE8021X);
        WifiEnterpriseConfig enterprise = new WifiEnterpriseConfig();
        enterprise.setEapMethod(eapMethod);
        enterprise.setPhase2Method(eap2Method);
        enterprise.setIdentity(identity);
        enterprise.setPassword(password);
        config.enterpriseConfig = enterprise;
        return config;
    }

    private WifiConfiguration currentConfig() {
        List<WifiConfiguration> configs = mWifiManager.getConfiguredNetworks();
        // Matched by the current connection's id; null when no saved entry has it.
        int netId = getNetworkId();
        if (configs != null) {
            for (WifiConfiguration config : configs) {
                if (config.networkId == netId) return config;
            }
        }
        return null;
    }

    public IpConfiguration.IpAssignment getIpAssignment() {
        WifiConfiguration config = currentConfig();
        // DHCP is reported when the connection has no saved entry.
        return config == null ? IpConfiguration.IpAssignment.DHCP : config.getIpAssignment();
    }

    public boolean setDhcp() {
        return setIpConfig(true, null, null, null, null);
    }

    /**
     * Switches the connected network to DHCP, or to the given static address, mask, DNS and
     * gateway; false when there is no connected network or an address doesn't parse.
     */
    public boolean setIpConfig(boolean dhcp, String ip, String mask, String dns, String gateway) {
        WifiConfiguration config = currentConfig();
        // Without a connected, saved network there is nothing to change.
        if (config == null) return false;
        try {
            if (dhcp) {
                config.setIpAssignment(IpConfiguration.IpAssignment.DHCP);
                config.setStaticIpConfiguration(null);
            } else {
                // A parse error in ip, mask, gateway or dns jumps to the catch and returns false
                // before anything is written.
                StaticIpConfiguration staticConfig = new StaticIpConfiguration.Builder()
                        .setIpAddress(new LinkAddress(InetAddress.getByName(ip), maskToPrefix(mask)))
                        .setGateway(InetAddress.getByName(gateway))
                        .setDnsServers(Arrays.asList(InetAddress.getByName(dns)))
                        .build();
                config.setIpAssignment(IpConfiguration.IpAssignment.STATIC);
                config.setStaticIpConfiguration(staticConfig);
            }
        } catch (Exception e) {
            Log.e(TAG, "setIpConfig error", e);
            return false;
        }
        // updateNetwork returns -1 when the change is rejected; the connection is then left alone.
        int netId = mWifiManager.updateNetwork(config);
        if (netId == -1) return false;
        // Dropping and rejoining the link makes the new addressing take effect.
        mWifiManager.disconnect();
        mWifiManager.enableNetwork(netId, true);
        mWifiManager.reconnect();
        return true;
    }

    private static int maskToPrefix(String mask) throws Exception {
        byte[] bytes = InetAddress.getByName(mask).getAddress();
        int prefix = 0;
        for (byte b : bytes) prefix += Integer.bitCount(b & 0xff);
        return prefix;
    }

    /**
     * The signal in five steps, 0 to 4, for the level icon.
     */
    public int getLevel(int rssi) {
        // Maps rssi in dBm to one of 5 levels.
        return WifiManager.calculateSignalLevel(rssi, 5);
    }

    public boolean is5GHzWifi(int frequency) {
        // Frequency in MHz, with both bounds excluded: 5180 counts as 5 GHz, 2437 does not.
        return frequency > 4900 && frequency < 5900;
    }

    private static String unquote(String s) {
        // The length check leaves a lone quote character as it is, where substring(1, 0) would
        // throw.
        if (s.length() > 1 && s.startsWith("\"") && s.endsWith("\"")) {
            return s.substring(1, s.length() - 1);
        }
        return s;
    }
}
