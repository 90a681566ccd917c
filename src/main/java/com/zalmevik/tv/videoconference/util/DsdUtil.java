package com.zalmevik.tv.videoconference.util;

import com.zalmevik.conference.util.BaseUtil;

/**
 * The RK3588 (DSD board) audio and HDMI-in switches, kept in the board's system properties.
 */
public class DsdUtil {
    public static final String PROP_HDMI_IN = "dsd.hdmi.in.mipi";
    public static final String PROP_AUDIO_IN = "persist.dsd.audio.in";

    public static boolean isHdmiInPlug() {
        return "1".equals(BaseUtil.getProp(PROP_HDMI_IN));
    }

    /**
     * Routes the meeting's mic (ConferenceManager.MicType): 1 the USB mic, 2 line in, the built-in
     * mic for any other type.
     */
    public static void setMic(Integer mic) {
        String val = "mic";
        if (mic != null && mic == 1) {
            val = "usb";
        } else if (mic != null && mic == 2) {
            val = "line_in";
        }
        BaseUtil.setProp(PROP_AUDIO_IN, val);
    }
}
