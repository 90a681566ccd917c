/*
 * Shared audio capture, playback and codec parameters: 16 kHz mono 16-bit PCM from the
 * voice-communication source, and the H.264 and AAC MIME types for encoding.
 */
package com.zalmevik.tv.videoconference.media;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaCodecInfo;
import android.media.MediaRecorder;

/**
 * desc   : 媒体参数常量
 */
public class MediaConst {
    // 录制参数
    public final static int PLAY_MODE = AudioManager.MODE_RINGTONE;
    public final static int STREAM_TYPE = AudioManager.STREAM_MUSIC;
    public final static int RECORD_SOURCE = MediaRecorder.AudioSource.VOICE_COMMUNICATION;
    public final static int SAMPLE_RATE = 16000;
    public final static int CHANNEL_OUT = AudioFormat.CHANNEL_OUT_MONO;
    public final static int CHANNEL_IN = AudioFormat.CHANNEL_IN_MONO;
    public final static int FORMAT = AudioFormat.ENCODING_PCM_16BIT;
    /**
     * Evaluated once at class load; getMinBufferSize returns a negative error code if the device
     * rejects this rate, channel and format.
     */
    public static final int AUDIO_MIN_BUF = AudioRecord.getMinBufferSize(SAMPLE_RATE, CHANNEL_IN, FORMAT);
    /**
     * 1024 × 128 = 131072 bits per second.
     */
    public static final int AUDIO_BITRATE = 1024 * 128;// 128Kbps

    // 编码参数
    public static final String MIME_AVC = "video/avc";
    public static final String MIME_AAC = "audio/mp4a-latm";
    public static final int CODEC_CHANNEL = 1;
    public static final int CODEC_TIMEOUT = 10000;
    public static final int PROFILE_LEVEL = MediaCodecInfo.CodecProfileLevel.AACObjectLC;
}
