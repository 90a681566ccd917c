/*
 * Names the audio endpoint IDs that VhdAudioConfig sends in broadcasts. A constant here is not
 * accepted on its own: the setters allow an ID only if it also appears as an "id" entry in the
 * cached pref_audio_in or pref_audio_out list. The comparison is by exact string.
 */
package com.zalmezo.library.audio;

public class AudioId {

    /* LINE -OUT-1*/
    public static final String LINE_OUT_1 = "LINE-OUT-1";
    /**
     * The -R and -L suffixed IDs are separate strings, and each needs its own entry in the device
     * list to pass validation.
     */
    public static final String LINE_OUT_1_R = "LINE-OUT-1-R";
    public static final String LINE_OUT_1_L = "LINE-OUT-1-L";

    /* RAW -OUT-1*/
    public static final String USB_RAW_OUT_1   = "USB-RAW-OUT-1";
    public static final String HDMI_RAW_OUT_1  = "HDMI-RAW-OUT-1";

    /* BUILDIN_MIC*/
    public static final String BUILT_IN_MIC = "MAEC";

    /* USB   OUT*/
    public static final String USB_OUT      = "USB-OUT";
    public static final String USB_OUT_R    = "USB-OUT-R";
    public static final String USB_OUT_L    = "USB-OUT-L";

    /* USB   IN*/
    public static final String USB_IN_1     = "USB-IN-1";

    /* HDMI   OUT*/
    public static final String HDMI_OUT_1   = "HDMI-OUT-1";

    /* HDMI   IN*/
    public static final String HDMI_IN      = "HDMI-IN";

    /* LINE   IN*/
    public static final String LINE_IN_1    = "LINE-IN-1";
    public static final String LINE_IN_1_R  = "LINE-IN-1-R";
    public static final String LINE_IN_1_L  = "LINE-IN-1-L";

    /* LINE   RAW  IN*/
    public static final String LINE_RWA_IN  = "LINE-RAW-IN";

    /* SPEAKER   OUT*/
    public static final String SPEAKER_OUT      = "SPEAKER-OUT";
    public static final String SPEAKER_OUT_R    = "SPEAKER-OUT-R";
    public static final String SPEAKER_OUT_L    = "SPEAKER-OUT-L";

}
