/*
 * Static helpers for log output: a string naming the calling thread, a log line of the device's
 * Build fields, and a native tick counter whose JNI library has to be loaded before it is called.
 */
package com.zalmevik.zalnovia.android.kit.engine;

import android.os.Build;

import com.zalmevik.zalnovia.android.kit.HiCloudLog;

public class HiCloudUtils {

    /**
     * @brief get current system ticks
     *
     */
    public static native int nativeGetTicks();

    /**
     * The calling thread's name and id, for log lines.
     */
    public static String getThreadInfo() {
        // The result looks like "@[name=main, id=2]".
        return "@[name=" + Thread.currentThread().getName() + ", id=" + Thread.currentThread().getId() + "]";
    }

    public static void logDeviceInfo(String tag) {
        HiCloudLog.d(tag, "Android SDK: " + Build.VERSION.SDK_INT + ", Release: " + Build.VERSION.RELEASE
                + ", Brand: " + Build.BRAND + ", Device: " + Build.DEVICE + ", Id: " + Build.ID
                + ", Hardware: " + Build.HARDWARE + ", Manufacturer: " + Build.MANUFACTURER
                + ", Model: " + Build.MODEL + ", Product: " + Build.PRODUCT);
    }
}
