package com.zalmevik.hitv.hicloud.util;

import android.content.Context;
import android.os.SystemProperties;
import android.provider.Settings;
import android.text.TextUtils;

/**
 * Device facts: system properties and the device id.
 */
public class DeviceConfig {

    /**
     * @return the property's value, "" when it isn't set
     */
    public static String getProp(String key) {
        return SystemProperties.get(key, "");
    }

    /**
     * The serial number when the device gives one, else the Android id.
     */
    public static String getDeviceId(Context context) {
        String serial = getProp("ro.serialno");
        if (!TextUtils.isEmpty(serial)) {
            return serial;
        }
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return androidId == null ? "" : androidId;
    }
}
