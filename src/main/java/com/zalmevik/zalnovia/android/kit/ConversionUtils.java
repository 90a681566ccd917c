/*
 * Maps the SDK's rotation enum to degrees and converts times between milliseconds and nanoseconds
 * through TimeUnit.
 */
package com.zalmevik.zalnovia.android.kit;

import com.zalmevik.zalnovia.android.kit.engine.HiCloudRTCBase;

import java.util.concurrent.TimeUnit;

@SuppressWarnings({"unused", "WeakerAccess"})
public class ConversionUtils {
    // A null rotation or any constant not listed below yields 0; Rotation_270, for example, yields
    // 270.
    public static int toInternalRotation(HiCloudRTCBase.VideoRotation rotation) {
        int ret = 0;
        if (rotation == null) return ret;
        switch (rotation) {
            case Rotation_90:
                ret = 90;
                break;
            case Rotation_180:
                ret = 180;
                break;
            case Rotation_270:
                ret = 270;
                break;
            default:
                break;
        }
        return ret;
    }

    public static long ms2Ns(long ms) {
        return TimeUnit.MILLISECONDS.toNanos(ms);
    }

    // Truncates rather than rounds: 1,999,999 ns gives 1 ms.
    public static long ns2Ms(long ns) {
        return TimeUnit.NANOSECONDS.toMillis(ns);
    }
}
