package com.zalmevik.zalnovia.android.kit.engine;

/**
 * Calling nativeGetTicks before its native library is loaded throws UnsatisfiedLinkError.
 */
public class HiCloudUtils {

    /**
     * @brief get current system ticks
     *
     */
    public static native int nativeGetTicks();
}
