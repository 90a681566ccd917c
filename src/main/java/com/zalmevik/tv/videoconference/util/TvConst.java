/*
 * Holds broadcast action strings for panel power-on and prepare-shutdown, a mutable global HDMI-in
 * flag, and VhdKey key codes grouped per device variant.
 */
package com.zalmevik.tv.videoconference.util;

public class TvConst {

    public static final String ACTION_STR_POWER_ON = "android.intent.action.ACTION_PANEL_ON";
    public static final String ACTION_STR_POWER_OFF = "android.intent.action.ACTION_PREPARE_SHUTDOWN";
    /**
     * A mutable static that starts false and is shared by whatever code reads or sets it.
     */
    public static boolean HDMI_IN_PLUGGED = false;

    public @interface VhdKey {
        int FAR_NEAR = 0x116;
        int LAYOUT = 0x117;
        int MUTE = 0x114;
        int PC = 0x115;
        int T831_FAR_NEAR = 0xdf;
        int T831_LAYOUT = 0xe1;
        int T831_MUTE = 0xa4;
        int T831_PC = 0xe2;
        int T632_FAR_NEAR = 0x120;
        int T632_LAYOUT = 0x121;
        int T632_MUTE = 0x5b;
        int T632_PC = 0x11f;
    }
}
