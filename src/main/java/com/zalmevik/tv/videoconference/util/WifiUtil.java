package com.zalmevik.tv.videoconference.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.util.Log;

import com.zalmevik.conference.util.BaseUtil;

import java.lang.reflect.Method;
import java.security.SecureRandom;

/**
 * The credentials a USB screen-share dongle pairs with: the Wi-Fi the TV is on, or the TV's own
 * hotspot (its name and password are kept, so the dongle finds the same one next time).
 */
public class WifiUtil {
    private static final String TAG = "WifiUtil";
    private static final String SP_NAME = "wifi_ap";
    private static final String KEY_SSID = "ssid";
    private static final String KEY_PASSWORD = "password";

    public static class Wifi {
        public String ssid;
        public String password;

        public Wifi(String ssid, String password) {
            this.ssid = ssid;
            this.password = password;
        }

        @Override
        public String toString() {
            return "Wifi{ssid=" + ssid + "}";
        }
    }

    private static SharedPreferences sp() {
        return BaseUtil.sApp.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    private static WifiManager wifiManager() {
        return (WifiManager) BaseUtil.sApp.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * The hotspot last opened, or null when none was.
     */
    public static Wifi getApFromCache() {
        String ssid = sp().getString(KEY_SSID, "");
        if (TextUtils.isEmpty(ssid)) return null;
        return new Wifi(ssid, sp().getString(KEY_PASSWORD, ""));
    }

    /**
     * The connected Wi-Fi with its saved key ("" when the platform hides it), or null off Wi-Fi.
     */
    public static Wifi readCurrentWifi() {
        String ssid = WifiAdmin.get().getSSID();
        if (TextUtils.isEmpty(ssid)) return null;
        WifiConfiguration config = WifiAdmin.get().isExist(ssid);
        String key = config == null || config.preSharedKey == null ? "" : config.preSharedKey;
        if (key.length() > 1 && key.startsWith("\"") && key.endsWith("\"")) {
            key = key.substring(1, key.length() - 1);
        } else if (key.startsWith("*")) {
            key = "";
        }
        return new Wifi(ssid, key);
    }

    /**
     * Turns the hotspot on (with the cached name and password, made up the first time) or off.
     * Returns its credentials when it is on, null when the platform refused.
     */
    public static Wifi openWifiAp(boolean open) {
        Wifi ap = getApFromCache();
        if (ap == null || TextUtils.isEmpty(ap.password)) {
            String suffix = BaseUtil.getDeviceId();
            ap = new Wifi("TV-" + suffix.substring(Math.max(0, suffix.length() - 4)), randomPassword());
        }
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = ap.ssid;
        config.preSharedKey = ap.password;
        config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA2_PSK);
        boolean stationOff = false;
        try {
            WifiManager wm = wifiManager();
            if (open && wm.isWifiEnabled()) {
                stationOff = wm.setWifiEnabled(false);
            }
            Method method = wm.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);
            Object ok = method.invoke(wm, config, open);
            if (!Boolean.TRUE.equals(ok)) {
                if (stationOff) wm.setWifiEnabled(true);
                return null;
            }
        } catch (Throwable e) {
            Log.e(TAG, "openWifiAp " + open + " failed: " + e);
            if (stationOff) wifiManager().setWifiEnabled(true);
            return null;
        }
        if (!open) return null;
        sp().edit().putString(KEY_SSID, ap.ssid).putString(KEY_PASSWORD, ap.password).apply();
        return ap;
    }

    private static String randomPassword() {
        String chars = "abcdefghjkmnpqrstuvwxyz23456789";
        SecureRandom random = new SecureRandom();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 8; i++) sb.append(chars.charAt(random.nextInt(chars.length())));
        return sb.toString();
    }
}
