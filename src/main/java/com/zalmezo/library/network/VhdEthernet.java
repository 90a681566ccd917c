/*
 * Switches the Ethernet mode by broadcasting a DHCP or STATIC intent, and answers VhdNetConfig's
 * reads of IP address, gateway and mask. Each read first takes a system property and falls back
 * only when it is empty. The IP falls back to the Ethernet link's first IPv4 address, the gateway
 * to an ip route command, and the mask to a prefix-length property. The static fields ipAddress,
 * mGateway and mMask are shared by all callers and hold the last value each read produced.
 */
package com.zalmezo.library.network;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.text.TextUtils;

import com.zalmezo.library.common.SystemProperties;
import com.zalmezo.library.utils.LogUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.util.List;

public class VhdEthernet {

    private static volatile VhdEthernet singleConfig = null;
    private Context context;
    private static final String TAG = VhdEthernet.class.getSimpleName();

    /**
     * Created lazily once under double-checked locking; the first caller's context is used for
     * every later broadcast.
     */
    static VhdEthernet getInstance(Context context) {
        if (singleConfig == null) {
            synchronized (VhdEthernet.class) {
                if (singleConfig == null) {
                    singleConfig = new VhdEthernet(context);
                }
            }
        }
        return singleConfig;
    }

    private VhdEthernet(Context context) {
        this.context = context;
    }

    void setStaticMode(){
        sendBroadcastMsg("action.intent.ethernet.STATIC");
    }

    void setDhcpMode(){
        sendBroadcastMsg("action.intent.ethernet.DHCP");
    }

    /**
     * The intent carries only the action and no extras.
     */
    void sendBroadcastMsg(String action) {
        Intent intent = new Intent(action);
        context.sendBroadcast(intent);
    }

    private static String ipAddress;


    static String getNetConfig(Context context,String key){

        if (TextUtils.equals("net.ip.address", key)){
            ipAddress = SystemProperties.get("net.ip.address","");
            LogUtils.i("ip: [" + ipAddress + "]");
            if(TextUtils.equals(ipAddress, "")){
                return getIpAddress(context);
            }else{
                return ipAddress;
            }
        }else if (TextUtils.equals("net.gateway", key)){
            mGateway = SystemProperties.get("net.gateway", "");
            LogUtils.i("gateway: [" +mGateway+ "]");
            if(TextUtils.equals(mGateway, "")){
                return getGateWay();
            }else{
                return mGateway;
            }

        }else if (TextUtils.equals("net.mask", key)){
            mMask = SystemProperties.get("net.mask", "");
            if(TextUtils.equals(mMask, "")){
                // With no stored mask, the prefix-length property decides it, defaulting to 24; a
                // non-numeric value makes Integer.valueOf throw NumberFormatException.
                String len = SystemProperties.get("persist.vhd.net.prefix.length", "24");
                mMask = VhdNetUtils.calcMaskByPrefixLength(Integer.valueOf(len));
                LogUtils.i("mask [" +mMask+ "]");
            }
            return mMask;
        }
        // An unrecognised key is echoed back: "net.dns1" returns "net.dns1", not its value.
        return key;
    }

    private static String mGateway;
    private static String mMask;

    static String getGateWay(){
        String line ;
        String gateway;
        Process p = null;
        try {
            p = Runtime.getRuntime().exec("ip route list table 0");
            BufferedReader errorStrReader = new BufferedReader(new InputStreamReader(p.getErrorStream()));
            BufferedReader input = new BufferedReader(new InputStreamReader(p.getInputStream()));
            line = input.readLine();
            // third field of the first route line is the gateway
            gateway = line.split("\\s+")[2];
        } catch (IOException | NullPointerException e) {
            e.printStackTrace();
            // No output leaves line null, so the split throws NullPointerException; an empty route
            // table and a failed exec therefore both yield "error".
            gateway = "error";
        } finally {
            if (p != null) {
                p.destroy();
            }
        }
        return  gateway;
    }

    static String getIpAddress(Context context) {
        String ip = "";
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Below API 23 the lookup is skipped and "" is returned. The reflective calls reach
            // ConnectivityManager.getLinkProperties(int) for TYPE_ETHERNET and
            // LinkProperties.getAllLinkAddresses.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                Method getLinkPropertiesMethod = ConnectivityManager.class.getDeclaredMethod("getLinkProperties", int.class);
                Method getAllLinkAddressesMethod = LinkProperties.class.getDeclaredMethod("getAllLinkAddresses");
                LinkProperties linkProperties = (LinkProperties) getLinkPropertiesMethod.invoke(cm, ConnectivityManager.TYPE_ETHERNET);
                if (linkProperties != null) {
                    List<LinkAddress> linkAddresses = (List<LinkAddress>) getAllLinkAddressesMethod.invoke(linkProperties);
                    for (LinkAddress address : linkAddresses) {
                        InetAddress inetAddress = address.getAddress();
                        if (inetAddress instanceof Inet4Address) {
                            // The first IPv4 address wins and IPv6 addresses are skipped; a link
                            // with none, or any exception, yields "".
                            return inetAddress.getHostAddress();
                        }
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.e("ip address is exception: " + e.getMessage());
        }
        return ip;
    }
}
