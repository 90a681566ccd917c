/*
 * Wraps Android connectivity and Ethernet services: it classifies the active network, finds a MAC
 * address for it, converts between dotted masks and prefix lengths, validates IPv4 text, and
 * builds, applies and reads an Ethernet static IP configuration. Both system services are fetched
 * lazily from BaseUtil.sApp and cached in static fields, so that application reference must be set
 * before any call that needs a manager. Hidden EthernetManager methods are reached through
 * ReflectUtil. The DHCP gateway is parsed from a shell route listing. Static values are kept in
 * Settings.Global under four ethernet_static_* keys.
 */
package com.zalmevik.conference.util;

import android.content.ContentResolver;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.EthernetManager;
import android.net.IpConfiguration;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.NetworkUtils;
import android.net.StaticIpConfiguration;
import android.os.Build;
import android.provider.Settings.Global;
import android.text.TextUtils;

import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.conference.engine.utils.StoreUtil;

import java.lang.reflect.Constructor;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NetworkUtil {
    private static final String TAG = "NetworkUtil";
    private static ConnectivityManager sManager;
    private static EthernetManager sEthernetManager;

    /**
     * Must run before each use of sManager; the service is fetched only once, so later calls cost
     * a null check.
     */
    private static void ensureManager() {
        if (sManager == null) {
            sManager = (ConnectivityManager) BaseUtil.sApp.getSystemService(Context.CONNECTIVITY_SERVICE);
        }
    }

    /**
     * Uses the same lazy caching as ensureManager but returns the manager, because the Ethernet
     * calls pass it straight into ReflectUtil.
     */
    private static EthernetManager getEthernetManager() {
        if (sEthernetManager == null) {
            sEthernetManager = (EthernetManager) BaseUtil.sApp.getSystemService(Context.ETHERNET_SERVICE);
        }
        return sEthernetManager;
    }

    /**
     * Reports connectivity regardless of transport; a null active NetworkInfo means there is no
     * default network and yields false.
     */
    public static boolean isNetWorkAvailable() {
        ensureManager();
        NetworkInfo info = sManager.getActiveNetworkInfo();
        LogUtil.d(TAG, "isNetWorkAvailable info:", info);
        return info != null && info.isConnected();
    }

    /**
     * This and the next two helpers compare getNetworkType's codes, so each call queries the
     * active network again.
     */
    public static boolean isWifiConnected() {
        return getNetworkType() == 1;
    }

    public static boolean isEthConnected() {
        return getNetworkType() == 0;
    }

    public static boolean notConnected() {
        return getNetworkType() == -1;
    }

    /**
     * @return -1 not connected, 0 ethernet, 1 wifi, 2 mobile, 3 other
     */
    public static int getNetworkType() {
        ensureManager();
        NetworkInfo info = (sManager != null) ? sManager.getActiveNetworkInfo() : null;
        int type = -1;
        if (info != null && info.isConnected()) {
            int typeInfo = info.getType();
            if (typeInfo == ConnectivityManager.TYPE_WIFI) {
                type = 1;
            } else if (typeInfo == ConnectivityManager.TYPE_ETHERNET) {
                type = 0;
            } else if (typeInfo == ConnectivityManager.TYPE_MOBILE){
                type = 2;
            } else {
                type = 3;
            }
            LogUtil.d(TAG, "getNetworkType:", info,", type:", type);

        } else {
            LogUtil.d(TAG, "getNetworkType disable:", info,", type:", -1);
        }
        return type;
    }

    /**
     * Reads the hardware address of the interface that carries the active network and formats it
     * as colon-separated uppercase hex. When no address is found it falls back to a stored
     * address, or else a newly generated one, so it never returns an empty string.
     */
    public static String getActiveMacAddress(Context context) {
        String interfaceName;
        String macAddress = "";
        if (context != null) {
            ensureManager();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // This is the default when there is no active network or no link properties;
                // otherwise the name comes from the active network's LinkProperties.
                interfaceName = "wlan0";
                Network active = sManager.getActiveNetwork();
                if (active != null) {
                    LinkProperties properties = sManager.getLinkProperties(active);
                    if (properties != null) {
                        interfaceName = properties.getInterfaceName();
                    }
                }
            } else {
                NetworkInfo info = sManager.getActiveNetworkInfo();
                // Before M only the type name is available, and the comparison below ignores case,
                // so an interface matches only if its name equals that type name.
                interfaceName = info != null ? info.getTypeName() : null;
            }

            try {
                List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());

                for (NetworkInterface nif : all) {
                    if (!nif.getName().equalsIgnoreCase(interfaceName)) continue;

                    byte[] macBytes = nif.getHardwareAddress();
                    if (macBytes == null) {
                        // An interface without a hardware address ends the search and leaves the
                        // fallback below to supply a value.
                        break;
                    }

                    StringBuilder macText = new StringBuilder();
                    for (byte b : macBytes) {
                        // %02X prints a byte as its unsigned value, so byte -86 becomes AA; each
                        // pair gets a trailing colon, and the last one is removed after the loop.
                        macText.append(String.format("%02X:", b));
                    }

                    if (!TextUtils.isEmpty(macText)) {
                        macText.deleteCharAt(macText.length() - 1);
                    }
                    macAddress = macText.toString();
                    break;
                }
            } catch (Exception e) {
                LogUtil.d(TAG, "getActiveMacAddress mac error:", e.getMessage());
                e.printStackTrace();
            }
        }
        if (TextUtils.isEmpty(macAddress)) {
            // A previously generated address is reused, so repeated calls return the same value
            // instead of a new random one.
            macAddress = StoreUtil.getInstance().getFakeMac();
            LogUtil.d(TAG, "getActiveMacAddress normal mac null & save mac:", macAddress);
            if (TextUtils.isEmpty(macAddress)) {
                macAddress = generateFakeMac();
            }
        }
        return macAddress;
    }

    /**
     * Takes the last 12 of the 32 hex digits of a random UUID with its dashes removed and joins
     * them in pairs with colons, giving six groups such as 3F:A0:12:9C:4B:07. The result is stored
     * through StoreUtil so that getActiveMacAddress can reuse it.
     */
    private static String generateFakeMac() {
        String uuid = UUID.randomUUID().toString();
        LogUtil.d(TAG, "generateFakeMac uuid1:", uuid);
        uuid = uuid.replaceAll("-", "");
        int uuid_len = uuid.length();
        LogUtil.d(TAG, "generateFakeMac uuid2:", uuid);
        if (uuid_len > 12) {
            uuid = uuid.substring(uuid.length() - 12, uuid_len);
        }
        LogUtil.d(TAG, "generateFakeMac uuid3:", uuid);
        StringBuilder sb = new StringBuilder();
        // Steps by two; the colon is left off only after the pair that starts at length - 2, which
        // is the last pair.
        for (int i = 0; i <= uuid.length() - 2; i+=2) {
            sb.append(uuid.substring(i, i + 2) + ((i == uuid.length() - 2 ? "" : ":")));
        }
        uuid = sb.toString();
        LogUtil.d(TAG, "generateFakeMac uuid4:", uuid);
        StoreUtil.getInstance().setFakeMac(uuid);
        return uuid;
    }

    /**
     * 是不是ip
     */
    public static boolean isIP(String str) {
        if (str.length() < 7 || str.length() > 15 || "".equals(str)) {
            return false;
        }
        Pattern pattern = Pattern
                .compile("([1-9]|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])(\\.(\\d|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])){3}");
        Matcher matcher = pattern.matcher(str);
        // The pattern only has to be found somewhere in the text; the whole string must then split
        // into exactly four parts, and each part must parse to 0..255.
        if (matcher.find()) {
            String[] ipSegment = str.split("\\.");
            if (ipSegment.length == 4) {
                try {
                    for (String s : ipSegment) {
                        if (Integer.parseInt(s) < 0 || Integer.parseInt(s) > 255) {
                            return false;
                        }
                    }
                    return true;
                } catch (Exception e) {//防止超过范围
                    return false;
                }
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * 通过掩码长度获取子网掩码
     */
    public static String getMaskUtil(int maskedBytes) {
        int mask = -1;
        mask = mask << (32 - maskedBytes);

        final byte[] bytes = new byte[4];
        StringBuilder maskStringBuilder = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            // Extracts the bytes from most to least significant; & 0xFF makes a byte print as 255
            // instead of the signed -1.
            bytes[i] = (byte)(mask >> (bytes.length - 1 - i) * 8);
            maskStringBuilder.append(bytes[i] & 0xFF);
            if (i < bytes.length - 1) {
                maskStringBuilder.append(".");
            }
        }
        return maskStringBuilder.toString();
    }

    /**
     * 通过子网掩码获取掩码长度
     */
    public static int getPrefixLength(String netMask) {
        LogUtil.i(TAG, "getPrefixLength netMask:",netMask);
        String[] arr = netMask.split("\\.");
        int sum = 0;
        for (int i =0; i < arr.length; i++){
            int octet = Integer.parseInt(arr[i]);
            // Reversing does not change the count; indexOf jumps to each next 1, and the loop's
            // j++ moves past it.
            String temp = new StringBuffer(Integer.toBinaryString(octet)).reverse().toString();
            int ones = 0;
            for (int j = 0; j < temp.length(); j++) {
                j = temp.indexOf('1', j);
                if (j == -1) {
                    break;
                }
                ones++;
            }
            sum += ones;
        }
        LogUtil.i(TAG, "getPrefixLength prefixLength:", sum);
        return sum;
    }

    /**
     * Builds a StaticIpConfiguration from dotted strings. It returns null as soon as the address,
     * gateway or DNS fails to parse, or when the gateway is multicast. Reflection failures and a
     * non-numeric mask propagate as exceptions.
     */
    public static StaticIpConfiguration getStaticIpConfiguration(String ipAddress,
                                String dns, String gateway, String netMask) throws Throwable{

        final StaticIpConfiguration staticIpConfiguration =
                new StaticIpConfiguration();

        final InetAddress staticIpAddress = getIPv4Address(ipAddress);
        if (staticIpAddress != null) {
            //LinkAddress
            Class linkClass = Class.forName("android.net.LinkAddress");
            Constructor con = linkClass.getConstructor(InetAddress.class, int.class);
            staticIpConfiguration.ipAddress = (LinkAddress) con.newInstance(staticIpAddress, getPrefixLength(netMask));
        } else {
            return null;
        }
        final InetAddress gatewayAddress = getIPv4Address(gateway);
        if (gatewayAddress != null) {
            if (gatewayAddress.isMulticastAddress()) {
                return null;
            }
            staticIpConfiguration.gateway = gatewayAddress;
        } else {
            return null;
        }

        final InetAddress dnsAddress = getIPv4Address(dns);
        if (dnsAddress != null) {
            staticIpConfiguration.dnsServers.add(dnsAddress);
        } else {
            return null;
        }
        return staticIpConfiguration;
    }

    /**
     * Returns null instead of throwing for text that is not a numeric address, and the callers
     * treat null as invalid input.
     */
    private static InetAddress getIPv4Address(String text) {
        try {
            return NetworkUtils.numericToInetAddress(text);
        } catch (IllegalArgumentException | ClassCastException e) {
            LogUtil.e(TAG, "getIPv4Address", e.getMessage());
            return null;
        }
    }

    public static void setEthConfiguration(IpConfiguration ipConfiguration) {
        // From P onward, the eth0-specific setConfiguration is called by reflection. Earlier
        // releases use the single-argument method, also hidden, so also by reflection.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // ReflectUtil.invoke looks the method up by the arguments' runtime classes on the
            // manager's own class and swallows failures, so a missing method only logs an error
            // and nothing is applied.
            ReflectUtil.invoke(getEthernetManager(), "setConfiguration", void.class, "eth0", ipConfiguration);
        } else {
            ReflectUtil.invoke(getEthernetManager(), "setConfiguration", void.class, ipConfiguration);
        }
    }

    public static IpConfiguration getEthConfiguration() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Returns null when the reflective call fails, because ReflectUtil.invoke logs the
            // error and swallows it.
            return ReflectUtil.invoke(getEthernetManager(), "getConfiguration" ,IpConfiguration.class, "eth0");
        }
        return ReflectUtil.invoke(getEthernetManager(), "getConfiguration", IpConfiguration.class);
    }

    public static String getDhcpGateway() {
        // A single space is returned when the output is empty, when no via match is found, or when
        // anything throws.
        String gateway = " ";
        try {
            String get_gw = RuntimeUtil.runSh("ip route list table 0");
            if (!TextUtils.isEmpty(get_gw)) {
                if (Build.VERSION.SDK_INT >= 32) {
                    Pattern p = Pattern.compile("via\\s+(.+?)\\s+");
                    Matcher m = p.matcher(get_gw);
                    if (m.find()) {
                        gateway = m.group(1);
                    }
                } else {
                    // Older releases take the third whitespace-separated token, which is the
                    // address when the output starts "default via <addr>"; shorter output throws
                    // ArrayIndexOutOfBoundsException, which is caught below.
                    gateway = get_gw.split("\\s+")[2];
                }
            }
        } catch (Throwable e) {
            LogUtil.e(TAG, "eth get gateway err:", e);
        }
        return gateway;

    }

    /**
     * From API 32 this returns the active network's first DNS server, or "" when there are no link
     * properties or no DNS servers. Earlier releases read the net.dns1 property.
     */
    public static String getDhcpDns() {
        if (Build.VERSION.SDK_INT >= 32) {
            ensureManager();
            Network activeNetwork = sManager.getActiveNetwork();
            LinkProperties linkProperties = sManager.getLinkProperties(activeNetwork);
            if (linkProperties != null && !linkProperties.getDnsServers().isEmpty()) {
                return linkProperties.getDnsServers().get(0).getHostAddress();
            } else {
                return "";
            }
        }
        return BaseUtil.getProp("net.dns1");
    }

    /**
     * Stores the four values under the Settings.Global keys that the getStatic* readers below use;
     * writing Global settings needs WRITE_SECURE_SETTINGS, and without it putString throws
     * SecurityException.
     */
    public static void saveIpSettings(Context context, String ip, String mask, String gateway, String dns) {
        ContentResolver cr = context.getContentResolver();
        Global.putString(cr, "ethernet_static_ip", ip);
        Global.putString(cr, "ethernet_static_mask", mask);
        Global.putString(cr, "ethernet_static_gateway", gateway);
        Global.putString(cr, "ethernet_static_dns1", dns);
    }

    /**
     * Each of these readers returns null when its key has never been written.
     */
    public static String getStaticIp(Context context) {
        ContentResolver cr = context.getContentResolver();
        return Global.getString(cr, "ethernet_static_ip");
    }

    public static String getStaticMask(Context context) {
        ContentResolver cr = context.getContentResolver();
        return Global.getString(cr, "ethernet_static_mask");
    }

    public static String getStaticGateway(Context context) {
        ContentResolver cr = context.getContentResolver();
        return Global.getString(cr, "ethernet_static_gateway");
    }

    public static String getStaticDns(Context context) {
        ContentResolver cr = context.getContentResolver();
        return Global.getString(cr, "ethernet_static_dns1");
    }
}
