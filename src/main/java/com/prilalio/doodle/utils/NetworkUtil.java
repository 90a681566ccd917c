/*
 * Classifies the active connection into the NETWORK_* codes of NetStateChangeReceiver through the
 * deprecated NetworkInfo API.
 */
package com.prilalio.doodle.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.prilalio.doodle.NetStateChangeReceiver;

/**
 * 网络类型, 取值见 NetStateChangeReceiver.NETWORK_*
 */
public class NetworkUtil {

    @SuppressWarnings("deprecation")
    public static int getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // No ConnectivityManager, no active network and a network not yet connected all count as
        // no network.
        if (info == null || !info.isConnected()) {
            return NetStateChangeReceiver.NETWORK_NO;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return NetStateChangeReceiver.NETWORK_WIFI;
        }
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            // GPRS, EDGE and CDMA count as 2G, and LTE and NR as 4G. Every other mobile subtype,
            // including unknown, counts as 3G.
            switch (info.getSubtype()) {
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                    return NetStateChangeReceiver.NETWORK_2G;
                case TelephonyManager.NETWORK_TYPE_LTE:
                case TelephonyManager.NETWORK_TYPE_NR:
                    return NetStateChangeReceiver.NETWORK_4G;
                default:
                    return NetStateChangeReceiver.NETWORK_3G;
            }
        }
        // Any other transport, such as Ethernet, maps to NETWORK_OTHER.
        return NetStateChangeReceiver.NETWORK_OTHER;
    }
}
