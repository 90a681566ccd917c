/*
 * Static helpers for audio logging. They provide a thread description, a one-line dump of the
 * audio manager's mode, speaker, mute, music and voice-call volume state, and converters from
 * audio source, input channel mask, encoding and device type constants to readable labels. Each
 * converter maps values it does not list to a fallback label instead of failing.
 */
package com.zalmevik.zalnovia.android.kit.engine.audio;

import android.content.Context;
import android.media.AudioDeviceInfo;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.MediaRecorder;

import com.zalmevik.zalnovia.android.kit.HiCloudLog;
import com.zalmevik.zalnovia.android.kit.engine.HiCloudUtils;

/**
 * @brief 音频相关的日志辅助
 */
final class WebRtcAudioUtils {
    /**
     * Private constructor: the class has only static members.
     */
    private WebRtcAudioUtils() {
    }

    static String getThreadInfo() {
        return HiCloudUtils.getThreadInfo();
    }

    static void logAudioState(String tag, Context context, AudioManager audioManager) {
        // A null manager logs nothing.
        if (audioManager == null) {
            return;
        }
        // Volume is printed as current/max for the voice-call stream, e.g. 5/7.
        HiCloudLog.d(tag, "Audio State: mode=" + audioManager.getMode()
                + ", speakerphone=" + audioManager.isSpeakerphoneOn()
                + ", mic muted=" + audioManager.isMicrophoneMute()
                + ", music active=" + audioManager.isMusicActive()
                + ", voice volume=" + audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL)
                + "/" + audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL));
    }

    static String audioSourceToString(int source) {
        switch (source) {
            case MediaRecorder.AudioSource.DEFAULT: return "DEFAULT";
            case MediaRecorder.AudioSource.MIC: return "MIC";
            case MediaRecorder.AudioSource.VOICE_UPLINK: return "VOICE_UPLINK";
            case MediaRecorder.AudioSource.VOICE_DOWNLINK: return "VOICE_DOWNLINK";
            case MediaRecorder.AudioSource.VOICE_CALL: return "VOICE_CALL";
            case MediaRecorder.AudioSource.CAMCORDER: return "CAMCORDER";
            case MediaRecorder.AudioSource.VOICE_RECOGNITION: return "VOICE_RECOGNITION";
            case MediaRecorder.AudioSource.VOICE_COMMUNICATION: return "VOICE_COMMUNICATION";
            case MediaRecorder.AudioSource.UNPROCESSED: return "UNPROCESSED";
            case MediaRecorder.AudioSource.VOICE_PERFORMANCE: return "VOICE_PERFORMANCE";
            // Any source not listed above is labeled INVALID.
            default: return "INVALID";
        }
    }

    static String channelMaskToString(int mask) {
        switch (mask) {
            // Only these two masks are named; every other mask prints INVALID.
            case AudioFormat.CHANNEL_IN_STEREO: return "IN_STEREO";
            case AudioFormat.CHANNEL_IN_MONO: return "IN_MONO";
            default: return "INVALID";
        }
    }

    static String audioEncodingToString(int encoding) {
        switch (encoding) {
            case AudioFormat.ENCODING_INVALID: return "INVALID";
            case AudioFormat.ENCODING_PCM_16BIT: return "PCM_16BIT";
            case AudioFormat.ENCODING_PCM_8BIT: return "PCM_8BIT";
            case AudioFormat.ENCODING_PCM_FLOAT: return "PCM_FLOAT";
            case AudioFormat.ENCODING_AC3: return "AC3";
            case AudioFormat.ENCODING_E_AC3: return "E_AC3";
            case AudioFormat.ENCODING_DTS: return "DTS";
            case AudioFormat.ENCODING_DTS_HD: return "DTS_HD";
            case AudioFormat.ENCODING_MP3: return "MP3";
            // Unlike the source and mask converters, this fallback keeps the numeric value in the
            // label.
            default: return "Invalid encoding: " + encoding;
        }
    }

    static String deviceTypeToString(int type) {
        switch (type) {
            case AudioDeviceInfo.TYPE_BUILTIN_MIC: return "TYPE_BUILTIN_MIC";
            case AudioDeviceInfo.TYPE_BUILTIN_SPEAKER: return "TYPE_BUILTIN_SPEAKER";
            case AudioDeviceInfo.TYPE_BUILTIN_EARPIECE: return "TYPE_BUILTIN_EARPIECE";
            case AudioDeviceInfo.TYPE_WIRED_HEADSET: return "TYPE_WIRED_HEADSET";
            case AudioDeviceInfo.TYPE_WIRED_HEADPHONES: return "TYPE_WIRED_HEADPHONES";
            case AudioDeviceInfo.TYPE_BLUETOOTH_SCO: return "TYPE_BLUETOOTH_SCO";
            case AudioDeviceInfo.TYPE_BLUETOOTH_A2DP: return "TYPE_BLUETOOTH_A2DP";
            case AudioDeviceInfo.TYPE_HDMI: return "TYPE_HDMI";
            case AudioDeviceInfo.TYPE_USB_DEVICE: return "TYPE_USB_DEVICE";
            case AudioDeviceInfo.TYPE_USB_HEADSET: return "TYPE_USB_HEADSET";
            // Unlisted types keep their number inside the label.
            default: return "TYPE_UNKNOWN(" + type + ")";
        }
    }
}
