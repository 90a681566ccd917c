/*
 * Stores engine settings as integer keys with typed values, in four separate maps for booleans,
 * integers, strings and int arrays. The setter a caller uses decides which map gets the entry,
 * because the key constants carry no type. Nothing stops the same key from being stored in more
 * than one map. Each getter returns the live map rather than a copy, so a reader sees every later
 * set call and can also change the stored entries directly.
 */
package com.zalmevik.zalnovia.android.kit.engine;

import java.util.HashMap;

/**
 * Key values fall in the bands 1 to 16, 101 to 115, 201 to 213 (without 205) and 301 to 302, and
 * every constant here has a distinct value. A new key must avoid the values already taken, or two
 * names would overwrite each other's entry in any map they share.
 */
public class HiCloudRTCParameters {
    public static final int KEY_VIDEO_FPS_REPORTED = 1;
    public static final int KEY_AUDIO_EFFECT_AEC_LEVEL = 13;
    public static final int KEY_AUDIO_EFFECT_NOISE_SUPPRESSOR = 2;
    public static final int KEY_AUDIO_EFFECT_AUTOMATIC_GAIN_CONTROL = 3;
    public static final int KEY_MUSIC_MODE_ENABLE = 12;
    public static final int KEY_CAMERA_2 = 14;
    public static final int KEY_AUDIO_EFFECT_RECV_STREAM_AGC = 15;
    public static final int KEY_AUDIO_EFFECT_ACOUSTIC_ECHO_CANCELER = 4;
    public static final int KEY_SEND_VIDEO_BYPASS = 11;
    public static final int KEY_EFB_CONTROL = 10;

    @Deprecated
    public static final int KEY_HW_ENCODEC_ENABLED = 6;
    public static final int KEY_ENCODEC_X264_ENABLED = 9;
    public static final int KEY_CONNECT_INTERNET = 8;
    public static final int KEY_HW_DECODEC_ENABLED = 7;
    public static final int KEY_FLEXFEC_ENABLED = 5;
    public static final int KEY_STATS_REPORT_INTERVAL = 109;
    public static final int KEY_STATS_SIMPLE_AUDIO_REPORT_INTERVAL = 111;
    public static final int KEY_AUDIO_ENHANCEMENT_LEVEL = 113;

    public static final int KEY_VIDEO_ENCODING_PARAMETER = 301;
    public static final int KEY_AUDIO_CODEC_TYPE = 204;
    public static final int KEY_SCREEN_ENCODING_PARAMETER = 302;
    public static final int KEY_VIDEO_CODEC_TYPE = 203;
    @Deprecated
    public static final int KEY_VIDEO_MAX_BITRATE = 104;
    public static final int KEY_AUDIO_SAMPLE_RATE = 105;
    public static final int KEY_SCREEN_CAPTURE_RESOLUTION = 201;
    public static final int KEY_AREASERVER_HOST = 212;
    public static final int KEY_AREASERVER_IP = 207;
    public static final int KEY_AUDIO_SOURCE = 112;
    public static final int KEY_EXTRA_DOMAIN_IP_LIST = 213;
    public static final int KEY_AREA_SETTING = 110;
    public static final int KEY_PREFER_SW_ENCODER_MODE = 114;
    public static final int KEY_HW_ENCODER_MODE = 115;
    public static final int KEY_STATISTICS_ENABLE = 16;
    @Deprecated
    public static final int KEY_VIDEO_MIN_BITRATE = 103;
    public static final int KEY_ROOMSERVER_IP = 206;
    public static final int KEY_SECURE_AREA = 208;
    public static final int KEY_DEVICE_FIXED_ROTATION = 101;
    public static final int KEY_VIDEO_FRAME_RATE = 102;
    public static final int KEY_BRS_DNS = 210;
    public static final int KEY_SECURE_ROOM = 209;
    public static final int KEY_SUB_AUDIO_SAMPLE_RATE = 107;
    public static final int KEY_SUB_AUDIO_RECORD_STEREO = 108;
    public static final int KEY_VIDEO_PREVIEW_RESOLUTION = 202;
    public static final int KEY_AUDIO_RECORD_STEREO = 106;
    public static final int KEY_ROOMSERVER_HOST = 211;

    /**
     * Setting a key again in the same map replaces its earlier value. No method removes an entry,
     * so it stays until a caller changes the map returned by a getter.
     */
    private HashMap<Integer, Boolean> mBoolParameters = new HashMap<>();
    private HashMap<Integer, Integer> mIntegerParameters = new HashMap<>();
    private HashMap<Integer, String> mStringParameters = new HashMap<>();
    private HashMap<Integer, int[]> mArrayParameters = new HashMap<>();

    public void setBoolean(int paramKey, boolean value) {
        mBoolParameters.put(paramKey, value);
    }

    public void setInteger(int paramKey, int value) {
        mIntegerParameters.put(paramKey, value);
    }

    /**
     * HashMap accepts null values, so passing null stores an entry that a plain get cannot tell
     * apart from an absent key without containsKey.
     */
    public void setString(int paramKey, String value) {
        mStringParameters.put(paramKey, value);
    }

    /**
     * The array is stored by reference, so later writes to the caller's array show up in the
     * stored parameter.
     */
    public void setArrayParameters(int paramKey, int[] value) {
        mArrayParameters.put(paramKey, value);
    }

    public HashMap<Integer, Boolean> getBoolParamters() {
        return mBoolParameters;
    }

    public HashMap<Integer, Integer> getIntegerParamters() {
        return mIntegerParameters;
    }

    public HashMap<Integer, String> getStringParamters() {
        return mStringParameters;
    }

    public HashMap<Integer, int[]> getArrayParameters() {
        return mArrayParameters;
    }
}
