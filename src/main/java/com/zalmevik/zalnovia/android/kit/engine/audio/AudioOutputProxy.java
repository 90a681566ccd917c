/*
 * Routes playback between a custom AudioTrackCustom and the default WebRtcAudioTrack by the
 * useCustom flag, which starts false. Native code attaches through setNativeObject and fetches
 * either track through the private getters. Once it is attached, each enable or disable call is
 * also pushed to native. Mute follows the active track, and only the default track gets the error
 * and state callbacks.
 */
package com.zalmevik.zalnovia.android.kit.engine.audio;

import android.content.Context;
import android.media.AudioManager;

import androidx.annotation.Nullable;

import com.zalmevik.zalnovia.android.kit.HiCloudLog;
import com.zalmevik.zalnovia.android.kit.NativeHandlerListener;

import org.webrtc.CalledByNative;

/**
 * @brief 音频输出代理
 */
public class AudioOutputProxy {
    private final String TAG = "AudioOutputProxy";
    /* 定制AudioTrack */
    private final AudioTrackCustom audioTrackCustom;
    /* 默认AudioTrack */
    private final WebRtcAudioTrack webRtcAudioTrack;
    /* native对象引用 */
    private long nativeObject;
    /* 是否使用定制AudioTrack选择位 */
    private boolean useCustom;

    AudioOutputProxy(
            final Context context,
            final AudioManager audioManager,
            @Nullable final AudioTrackErrorCallback errorCallback,
            @Nullable final AudioTrackStateCallback stateCallback) {
        // 定制音频回放模块
        audioTrackCustom = new AudioTrackCustom(false);
        // 默认音频回放模块
        webRtcAudioTrack = new WebRtcAudioTrack(context, audioManager, errorCallback, stateCallback);
    }

    // 使能定制的回放
    public void enableCustomPlayback(boolean useNative) {
        // Each call sets useNative on the custom track again; native is told only once
        // setNativeObject has supplied a non-zero handle.
        useCustom = true;
        audioTrackCustom.setUseNative(useNative);
        if (0 != nativeObject) nativeSetCustomAudioTrack(nativeObject, useCustom);
    }

    // 禁止定制的回放
    public void disableCustomPlayback() {
        // Unlike the capture proxy, disabling informs native at once, with no check on whether
        // playback is running.
        useCustom = false;
        if (0 != nativeObject) nativeSetCustomAudioTrack(nativeObject, useCustom);
    }

    public void setNativeHandlerListener(NativeHandlerListener listener){
        if (isCustomedTrack()) {
            audioTrackCustom.setNativeHandlerListener(listener);
        } else {
            HiCloudLog.w(TAG, "setNativeHandlerListener, not set customized audio...");
        }
    }

    public void setSpeakerMute(boolean speakerMute){
        if(isCustomedTrack()) {
            // Mute reaches only the active track and is not copied to the other one when
            // switching.
            audioTrackCustom.setSpeakerMute(speakerMute);
        } else {
            webRtcAudioTrack.setSpeakerMute(speakerMute);
        }
    }

    /**
     * @brief 资源释放
     */
    void dispose() {
        webRtcAudioTrack.dispose();
    }

    /**
     * @brief 保存native层对象引用
     * @param nativeObject native层对象引用
     */
    @CalledByNative
    private void setNativeObject(long nativeObject) {
        this.nativeObject = nativeObject;
    }

    @CalledByNative
    private boolean isCustomedTrack() {
        return useCustom;
    }
    /**
     * @brief 返回定制的AudioTrack（用于JNI）
     * @return 定制的AudioTrack
     */
    @CalledByNative
    private AudioTrackCustom getCustomedTrack() {
        return audioTrackCustom;
    }

    @CalledByNative
    private WebRtcAudioTrack getDefaultTrack() {
        return webRtcAudioTrack;
    }

    private native void nativeSetCustomAudioTrack(long nativeObject, boolean custom);
}
