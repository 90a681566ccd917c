/*
 * Playback endpoint for custom playout that opens no system audio output. Native start and stop
 * calls only flip the playing flag. In native mode, startPlayout hands the native playback handle
 * to the registered NativeHandlerListener so the application pulls downlink audio itself. A
 * listener registered while playing in native mode gets the handle at once, so it makes no
 * difference whether it is set before or after startPlayout. Volume and underrun queries answer
 * with fixed values.
 */
package com.zalmevik.zalnovia.android.kit.engine.audio;

import com.zalmevik.zalnovia.android.kit.HiCloudLog;
import com.zalmevik.zalnovia.android.kit.NativeHandlerListener;

import org.webrtc.CalledByNative;

/**
 * @brief 用户定制的音频播放
 * @details native播放模式下（useNative），下行音频由应用层直接从native取走，这里只把native句柄
 * 交给应用层
 */
class AudioTrackCustom extends AudioOutput {
    private static final String TAG = "AudioTrackCustom";

    private volatile boolean useNative;
    private volatile boolean playing;
    private NativeHandlerListener nativeHandlerListener;

    AudioTrackCustom(boolean useNative) {
        this.useNative = useNative;
    }

    void setUseNative(boolean useNative) {
        this.useNative = useNative;
    }

    void setNativeHandlerListener(NativeHandlerListener listener) {
        nativeHandlerListener = listener;
        if (playing && useNative && listener != null) {
            listener.onNativeHandler(NativeHandlerListener.HANDLER_TYPE.HANDLER_TYPE_AUDIO_OUTPUT, nativeAudioTrack);
        }
    }

    @Override
    @CalledByNative
    boolean initPlayout(int sampleRate, int channels, double bufferSizeFactor) {
        return super.initPlayout(sampleRate, channels, bufferSizeFactor);
    }

    @Override
    @CalledByNative
    boolean startPlayout() {
        HiCloudLog.d(TAG, "startPlayout, useNative:" + useNative);
        playing = true;
        // The field is read once into a local, so a concurrent setNativeHandlerListener(null)
        // cannot clear it between the null check and the call.
        NativeHandlerListener listener = nativeHandlerListener;
        if (useNative && listener != null) {
            listener.onNativeHandler(NativeHandlerListener.HANDLER_TYPE.HANDLER_TYPE_AUDIO_OUTPUT, nativeAudioTrack);
        }
        return true;
    }

    @Override
    @CalledByNative
    boolean stopPlayout() {
        playing = false;
        return true;
    }

    /**
     * No system track exists, so the underrun count is 0 and the volume calls report false or 0.
     */
    @Override
    @CalledByNative
    int GetPlayoutUnderrunCount() {
        return 0;
    }

    @Override
    @CalledByNative
    boolean setStreamVolume(int volume) {
        return false;
    }

    @Override
    @CalledByNative
    int getStreamMaxVolume() {
        return 0;
    }

    @Override
    @CalledByNative
    int getStreamVolume() {
        return 0;
    }
}
