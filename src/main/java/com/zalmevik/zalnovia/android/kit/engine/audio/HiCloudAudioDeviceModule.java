/*
 * Audio device module that binds one capture proxy and one playback proxy to a native module and
 * routes application settings to them. The native module is created lazily on the first
 * getNativeAudioDeviceModulePointer call, under nativeLock, and is never created after release.
 * release frees the native module and then disposes both proxies. The other methods forward to a
 * proxy: custom capture and playback switches, custom PCM frames, the native handle listener,
 * mutes, media projection, speech capture and direct microphone access.
 */
package com.zalmevik.zalnovia.android.kit.engine.audio;

import android.content.Context;
import android.media.AudioManager;
import android.media.projection.MediaProjection;

import com.zalmevik.zalnovia.android.kit.HiCloudLog;
import com.zalmevik.zalnovia.android.kit.NativeHandlerListener;
import com.zalmevik.zalnovia.android.kit.engine.HiCloudRTCBase;

import org.webrtc.audio.AudioDeviceModule;

/**
 * @brief 音频设备模块：一个采集代理（默认/定制采集）和一个播放代理（默认/定制播放）
 * @details 模块的native部分在工厂第一次取指针时创建；native按需通过代理启动采集和播放
 */
public class HiCloudAudioDeviceModule implements AudioDeviceModule {
    private static final String TAG = "HiCloudAudioDeviceModule";

    private final Context context;
    private final AudioManager audioManager;
    private final AudioInputProxy audioInput;
    private final AudioOutputProxy audioOutput;
    private final int inputSampleRate;
    private final int outputSampleRate;
    private final boolean useStereoInput;
    private final boolean useStereoOutput;
    private final boolean isMainStream;
    private final boolean useHardwareAcousticEchoCanceler;
    private final boolean useHardwareNoiseSuppressor;
    private final Object nativeLock = new Object();
    /**
     * Zero means not yet created or already released; read and written only under nativeLock.
     */
    private long nativeAudioDeviceModule;
    /**
     * Once set it stays set, so the pointer getter returns 0 from then on.
     */
    private boolean released;

    HiCloudAudioDeviceModule(Context context, AudioManager audioManager, AudioInputProxy audioInput,
            AudioOutputProxy audioOutput, int inputSampleRate, int outputSampleRate, boolean useStereoInput,
            boolean useStereoOutput, boolean isMainStream, boolean useHardwareAcousticEchoCanceler,
            boolean useHardwareNoiseSuppressor) {
        this.context = context;
        this.audioManager = audioManager;
        this.audioInput = audioInput;
        this.audioOutput = audioOutput;
        this.inputSampleRate = inputSampleRate;
        this.outputSampleRate = outputSampleRate;
        this.useStereoInput = useStereoInput;
        this.useStereoOutput = useStereoOutput;
        this.isMainStream = isMainStream;
        this.useHardwareAcousticEchoCanceler = useHardwareAcousticEchoCanceler;
        this.useHardwareNoiseSuppressor = useHardwareNoiseSuppressor;
    }

    @Override
    public long getNativeAudioDeviceModulePointer() {
        synchronized (nativeLock) {
            // The native module is created at most once while not released, and later calls return
            // the cached pointer. Example: a call before release yields the module, and any call
            // after release yields 0.
            if (nativeAudioDeviceModule == 0 && !released) {
                nativeAudioDeviceModule = nativeCreateAudioDeviceModule(context, audioManager, audioInput,
                        audioOutput, inputSampleRate, outputSampleRate, useStereoInput, useStereoOutput);
                HiCloudLog.d(TAG, "native module created:" + nativeAudioDeviceModule + ",main:" + isMainStream);
            }
            return nativeAudioDeviceModule;
        }
    }

    /**
     * @brief 创建者放弃自己的引用；native模块由持有它的工厂继续使用，直到release
     */
    public void releaseRef() {
        // Only logs; the native module is freed solely by release.
        HiCloudLog.d(TAG, "releaseRef, main:" + isMainStream);
    }

    @Override
    public void release() {
        synchronized (nativeLock) {
            // Repeat calls stop here, so the native module is freed and the proxies disposed only
            // once.
            if (released) {
                return;
            }
            released = true;
            if (nativeAudioDeviceModule != 0) {
                nativeReleaseAudioDeviceModule(nativeAudioDeviceModule);
                nativeAudioDeviceModule = 0;
            }
        }
        // The proxies are disposed outside the lock, after the native pointer has been cleared.
        audioInput.dispose();
        audioOutput.dispose();
    }

    public void setAudioSource(int audioSource) {
        audioInput.setAudioSource(audioSource);
    }

    public boolean isCustomAudioInput() {
        return audioInput.isCustomedSource();
    }

    public void enableCustomAudioInput(boolean useNative) {
        audioInput.enableCustomCapture(useNative);
    }

    public void disableCustomAudioInput() {
        audioInput.disableCustomCapture();
    }

    public void sendCustomAudioData(HiCloudRTCBase.AudioFrame audioFrame) {
        audioInput.putPacket(audioFrame);
    }

    public void enableCustomAudioOutput(boolean useNative) {
        audioOutput.enableCustomPlayback(useNative);
    }

    public void disableCustomAudioOutput() {
        audioOutput.disableCustomPlayback();
    }

    /**
     * One listener serves both directions; the handler type passed with each handle tells input
     * from output.
     */
    public void setNativeHandlerListener(NativeHandlerListener listener) {
        audioInput.setNativeHandlerListener(listener);
        audioOutput.setNativeHandlerListener(listener);
    }

    public void setMediaProjection(MediaProjection mediaProjection) {
        audioInput.setMediaProjection(mediaProjection);
    }

    /**
     * Reports the choice made at construction; this getter does not check device support.
     */
    public boolean isUseHardwareEchoCanceler() {
        return useHardwareAcousticEchoCanceler;
    }

    public boolean isUseHardwareNoiseSuppressor() {
        return useHardwareNoiseSuppressor;
    }

    public void enableSpeechDataCapture(boolean enable) {
        audioInput.enableSpeechDataCapture(enable);
    }

    @Override
    public void setSpeakerMute(boolean mute) {
        audioOutput.setSpeakerMute(mute);
    }

    @Override
    public void setMicrophoneMute(boolean mute) {
        audioInput.setMicrophoneMute(mute);
    }

    /**
     * @brief 应用层直接打开麦克风（用于音量检测），与native的采集共用同一个AudioRecord
     */
    public void openMicrophone() {
        // Opens at the module's input rate with 2 channels when stereo input was chosen, otherwise
        // 1.
        audioInput.openMicrophone(inputSampleRate, useStereoInput ? 2 : 1);
    }

    public void closeMicrophone() {
        audioInput.closeMicrophone();
    }

    /**
     * Both proxies are passed so native can drive capture and playback through them.
     */
    private static native long nativeCreateAudioDeviceModule(Context context, AudioManager audioManager,
            AudioInputProxy audioInput, AudioOutputProxy audioOutput, int inputSampleRate,
            int outputSampleRate, boolean useStereoInput, boolean useStereoOutput);

    private static native void nativeReleaseAudioDeviceModule(long nativeAudioDeviceModule);
}
