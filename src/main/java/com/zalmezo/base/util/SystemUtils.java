/*
 * Classifies the running device by substring matches on Build.DEVICE and returns one of the
 * DEVICE_TYPE constants. The checks run in the order MT6797, RK3328, RK3399, so the first match
 * wins, and an unmatched device yields -1.
 */
package com.zalmezo.base.util;

import android.os.Build;

public class SystemUtils {

    public static final int DEVICE_TYPE_MT6797 = 0;
    public static final int DEVICE_TYPE_RK3328 = 1;
    public static final int DEVICE_TYPE_RK3399 = 2;
    public static final int DEVICE_TYPE_UNKNOWN = -1;

    public static int getDeviceType() {
        if(Build.DEVICE.contains("nb6797_6c_m"))
            return DEVICE_TYPE_MT6797;
        else if(Build.DEVICE.contains("rk3328"))
            return DEVICE_TYPE_RK3328;
        else if(Build.DEVICE.contains("rk3399"))
            return DEVICE_TYPE_RK3399;
        else
            return DEVICE_TYPE_UNKNOWN;
    }
}
