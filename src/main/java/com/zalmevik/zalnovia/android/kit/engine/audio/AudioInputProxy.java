/*
 * Owns two capture sources, a CustomAudioSource and the default WebRtcAudioRecord, and routes
 * calls to one of them by the useCustom flag, which starts false. Both are built in the
 * constructor with the same main-stream flag and callbacks, so either can be switched in without
 * rewiring. Native code attaches through setNativeObject and reads the choice via isCustomedSource
 * and the two getters. Once it is attached, enabling or disabling custom capture also informs
 * native through nativeSetCustomAudioSource. Speech-capture switching reaches both sources, while
 * mute, open and close reach only the active one.
 */
package com.zalmevik.zalnovia.android.kit.engine.audio;

import android.content.Context;
import android.media.AudioManager;
import android.media.projection.MediaProjection;

import androidx.annotation.Nullable;

import com.zalmevik.zalnovia.android.kit.HiCloudLog;
import com.zalmevik.zalnovia.android.kit.NativeHandlerListener;
import com.zalmevik.zalnovia.android.kit.engine.HiCloudRTCBase;

import org.webrtc.CalledByNative;

/**
 * @brief audioInput代理类
 */
public class AudioInputProxy {
    private final String TAG = "AudioInputProxy";
    /* 用户定制采集模块 */
    private final CustomAudioSource customAudioSource;
    /* 默认采集模块 */
    private final WebRtcAudioRecord webRtcAudioRecord;
    /* native audioInput对象引用 */
    private long nativeObject;
    /* 采集模块选择开关 */
    private boolean useCustom;

    /**
     * The custom source is created with false and receives only the main-stream flag and
     * callbacks; audioSource, audioFormat and the effect flags apply only to the default recorder.
     */
    AudioInputProxy(
            final Context context,
            final AudioManager audioManager,
            final int audioSource,
            final int audioFormat,
            final boolean isMainStream,
            @Nullable final AudioRecordErrorCallback errorCallback,
            @Nullable final AudioRecordStateCallback stateCallback,
            @Nullable final SamplesReadyCallback samplesReadyCallback,
            final boolean useHardwareAcousticEchoCanceler,
            final boolean useHardwareNoiseSuppressor) {
        // 定制音频采集模块回调列表设定
        customAudioSource = new CustomAudioSource(false);
        customAudioSource.setIsMainStream(isMainStream);
        customAudioSource.setCallbacks(errorCallback, stateCallback, samplesReadyCallback);
        // 默认音频采集模块回调列表设定
        webRtcAudioRecord = new WebRtcAudioRecord(
                context, audioManager, audioSource, audioFormat,
                useHardwareAcousticEchoCanceler, useHardwareNoiseSuppressor);
        webRtcAudioRecord.setIsMainStream(isMainStream);
        webRtcAudioRecord.setCallbacks(errorCallback, stateCallback, samplesReadyCallback);
    }

    /**
     * @brief 使能定制采集
     * @param useNative 传给定制采集模块的native开关
     */
    public void enableCustomCapture(boolean useNative) {
        HiCloudLog.d(TAG, "enableCustomCapture:" + useNative);
        // Enabling is allowed at any time, and useNative is passed to the custom source again on
        // every call.
        useCustom = true;
        customAudioSource.setUseNative(useNative);
        if (0 != nativeObject) nativeSetCustomAudioSource(nativeObject, useCustom);
    }

    /**
     * @brief 禁止定制采集
     */
    public void disableCustomCapture() {
        HiCloudLog.d(TAG, "disableCustomCapture:" + customAudioSource);
        useCustom = false;
        // useCustom is already false at this point, so Java-side routing (mute, open, close,
        // putPacket) moves to the default recorder at once, while this call sends native nothing.
        if (customAudioSource.started()) {   // 采集中不通知native切换采集源
            HiCloudLog.w(TAG, "disableCustomCapture while starting");
            return;
        }
        if (0 != nativeObject) nativeSetCustomAudioSource(nativeObject, useCustom);
    }

    /**
     * @brief 语音识别数据开关
     * @param enable true:开; false:关
     */
    public void enableSpeechDataCapture(boolean enable) {
        // Sent to both sources so the setting holds for whichever one is active or becomes active
        // later.
        customAudioSource.enableSpeechDataCapture(enable);
        webRtcAudioRecord.enableSpeechDataCapture(enable);
    }

    /**
     * @brief 设置audioSource
     * @param audioSource audioSource
     */
    public void setAudioSource(int audioSource) {
        // In custom mode this only warns; the source is still stored on the default recorder for
        // when that recorder is used again.
        if (isCustomedSource()) {
            HiCloudLog.w(TAG, "setAudioSource: this is " +
                    "for default AudioRecord, but customized audio is set now...");
        }
        webRtcAudioRecord.setAudioSource(audioSource);
    }

    /**
     * @brief media projection
     * @param mediaProjection media projection
     */
    public void setMediaProjection(MediaProjection mediaProjection) {
        // 仅设置给默认采集模块
        webRtcAudioRecord.setMediaProjection(mediaProjection);
    }

    /**
     * @brief put packet for customized audio
     * @param packet packet
     */
    public void putPacket(HiCloudRTCBase.AudioFrame packet) {
        // Frames are accepted only in custom mode; otherwise they are dropped after a warning.
        if (isCustomedSource()) {
            customAudioSource.putPacket(packet);
        } else {
            HiCloudLog.w(TAG, "putPacket, not set customized audio...");
        }
    }

    public void setNativeHandlerListener(NativeHandlerListener listener){
        if (isCustomedSource()) {
            customAudioSource.setNativeHandlerListener(listener);
        } else {
            HiCloudLog.w(TAG, "setNativeHandlerListener, not set customized audio...");
        }
    }

    /**
     * @brief 根据当前的采集模块设定静音
     * @param flag 静音开关
     */
    void setMicrophoneMute(boolean mute) {
        // Mute reaches only the active source, so the other source keeps its own earlier mute
        // state after a switch.
        if (isCustomedSource()) customAudioSource.setMicrophoneMute(mute);
        else webRtcAudioRecord.setMicrophoneMute(mute);
    }

    void openMicrophone(int sampleRate, int channels) {
        // In custom mode this does nothing; the custom source is not opened here.
        if (!isCustomedSource()) webRtcAudioRecord.openMicrophone(sampleRate, channels);
    }

    void closeMicrophone() {
        if (!isCustomedSource()) webRtcAudioRecord.closeMicrophone();
    }

    /**
     * @brief 释放构成AudioInputProxy单元的各个组成件
     */
    void dispose() {
        // Both sources are disposed whichever one is active.
        customAudioSource.dispose();
        webRtcAudioRecord.dispose();
    }

    /**
     * @brief 保存native层的对象引用(JNI)
     * @param nativeObject native层的对象引用
     */
    @CalledByNative
    private void setNativeObject(long nativeObject) {
        // Until native supplies a non-zero handle here, the enable and disable methods change only
        // the Java flag, and native sees the choice only by calling isCustomedSource.
        this.nativeObject = nativeObject;
        HiCloudLog.d(TAG, "setNativeObject:" + nativeObject);
    }

    /**
     * Public and also called from native; after a disable during custom capture, this flag can
     * differ from what native was last told.
     */
    @CalledByNative
    public boolean isCustomedSource() {
        return useCustom;
    }

    /**
     * @brief 返回定制的AudioRecord(用于JNI)
     * @return 定制的AudioRecord
     */
    @CalledByNative
    private CustomAudioSource getCustomedSource() {
        return customAudioSource;
    }

    /**
     * @brief 返回默认的AudioRecord(用于JNI)
     * @return 默认的AudioRecord
     */
    @CalledByNative
    private WebRtcAudioRecord getDefaultSource() {
        HiCloudLog.d(TAG, "getDefaultSource:" + webRtcAudioRecord);
        return webRtcAudioRecord;
    }

    private native void nativeSetCustomAudioSource(long nativeObject, boolean custom);
}
