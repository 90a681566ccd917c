/*
 * Base for playout sinks: it keeps the native track handle, the current rate and channel count, a
 * speaker-mute flag and a 10 ms direct buffer sized by initPlayout. Subclasses supply start, stop,
 * underrun counting and volume control.
 */
package com.zalmevik.zalnovia.android.kit.engine.audio;

import com.zalmevik.zalnovia.android.kit.HiCloudLog;

import java.nio.ByteBuffer;

/**
 * @brief AudioTrack的基类
 */
public abstract class AudioOutput {
    /* 每秒回调数 */
    static final int BUFFERS_PER_SECOND = 100;
    /* 回调缓冲区大小 */
    static final int CALLBACK_BUFFER_SIZE_MS = 10;
    /* 每个样本所占位数 */
    static final int BITS_PER_SAMPLE = 16;

    /**
     * Set by native through setNativeAudioTrack; zero until then.
     */
    protected long nativeAudioTrack;
    private final String TAG = getClass().getSimpleName();
    /* 音频采样率 */
    protected int sampleRate;
    /* 音频通道数 */
    protected int channels;
    /* 静音标识 */
    protected volatile boolean speakerMute;
    /* 音频数据回调用DirectByteBuffer */
    protected ByteBuffer emptyBytes;

    void setNativeAudioTrack(long nativeAudioTrack) {
        this.nativeAudioTrack = nativeAudioTrack;
    }

    /* 启动或停止播放 */
    abstract boolean startPlayout();
    abstract boolean stopPlayout();
    abstract int GetPlayoutUnderrunCount();
    /* 音量设定 */
    abstract boolean setStreamVolume(int volume);
    abstract int getStreamMaxVolume();
    abstract int getStreamVolume();

    /**
     * @brief 初始化播放
     * @param sampleRate 音频采样率
     * @param channels 音频通道数
     * @param bufferSizeFactor 缓冲区大小因子(仅输出日志)
     * @return 始终为true
     */
    boolean initPlayout(int sampleRate, int channels, double bufferSizeFactor) {
        HiCloudLog.d(TAG, "initPlayout("
                + "sampleRate=" + sampleRate
                + ", channels=" + channels + ", bufferSizeFactor=" + bufferSizeFactor + ")");
        this.sampleRate = sampleRate;
        this.channels = channels;

        // The buffer is always sized for 16-bit samples: 48000 Hz stereo gives 4 bytes per frame
        // times 480 frames, 1920 bytes. Every call allocates a new buffer in place of the previous
        // one.
        int bytesPerFrame = channels * (BITS_PER_SAMPLE / 8);
        emptyBytes = ByteBuffer.allocateDirect(bytesPerFrame * (sampleRate / BUFFERS_PER_SECOND));

        return true;
    }
    /**
     * @brief 静音处理
     * @param mute 静音标识
     */
    public void setSpeakerMute(boolean mute) {
        HiCloudLog.w(TAG, "setSpeakerMute(" + mute + ")");
        // A volatile write, so a playout thread reading speakerMute sees the change without
        // locking.
        speakerMute = mute;
    }
}
