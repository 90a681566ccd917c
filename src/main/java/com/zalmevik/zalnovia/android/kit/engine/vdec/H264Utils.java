package com.zalmevik.zalnovia.android.kit.engine.vdec;

/**
 * H264 settings shared by the encoder factories.
 */
public class H264Utils {
    private static volatile boolean rtcUseX264;

    /**
     * Lets the software encoder offer H264 through x264, next to VP8.
     */
    public static void enableRtcUseX264(boolean enable) {
        rtcUseX264 = enable;
    }

    public static boolean isRtcUseX264() {
        return rtcUseX264;
    }
}
