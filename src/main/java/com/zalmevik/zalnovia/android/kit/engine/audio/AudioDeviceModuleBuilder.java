/*
 * Collects capture and playback settings through chained setters and turns them into a
 * HiCloudAudioDeviceModule. Defaults come from the device: both sample rates from
 * WebRtcAudioManager, and the hardware echo-cancel and noise-suppress flags from what
 * WebRtcAudioEffects reports. createAudioDeviceModule passes the capture settings and record
 * callbacks to a new AudioInputProxy and the track callbacks to a new AudioOutputProxy. It then
 * gives both proxies, the rates and the stereo, main-stream and effect flags to the module.
 * Setters may be called in any order, and each create call reads the current values, so one
 * builder can produce several modules.
 */
package com.zalmevik.zalnovia.android.kit.engine.audio;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaRecorder;

import com.zalmevik.zalnovia.android.kit.HiCloudLog;

/**
 * @brief 音频设备接口创建类
 * @details AudioDeviceModule的创建类
 */
public class AudioDeviceModuleBuilder {
    private final String TAG = "AudioDeviceModuleBuilder";
    private final Context context;
    private final AudioManager audioManager;
    /* 输出采样率 */
    private int outputSampleRate;
    /* 输入采样率 */
    private int inputSampleRate;
    /* 音频源(采集音频用途) */
    private int audioSource = MediaRecorder.AudioSource.VOICE_COMMUNICATION;
    /* 音频格式 */
    private int audioFormat = AudioInput.DEFAULT_AUDIO_FORMAT;

    /* AudioTrack相关回调 */
    private AudioTrackErrorCallback audioTrackErrorCallback;
    /* AudioRecord相关回调 */
    private AudioRecordErrorCallback audioRecordErrorCallback;
    /* 上行音频数据回调 */
    private SamplesReadyCallback samplesReadyCallback;
    /* AudioTrack state相关回调 */
    private AudioTrackStateCallback audioTrackStateCallback;
    /* AudioRecord state相关回调 */
    private AudioRecordStateCallback audioRecordStateCallback;
    /* 是否使用硬件AcousticEchoCanceler */
    private boolean useHardwareAcousticEchoCanceler;
    /* 是否使用硬件NoiseSuppressor */
    private boolean useHardwareNoiseSuppressor;
    /* 立体音输入/输出 */
    private boolean useStereoInput;
    /**
     * The stereo flags are only forwarded to HiCloudAudioDeviceModule; neither proxy receives
     * them.
     */
    private boolean useStereoOutput;
    /* 所构建的module是否是主流 */
    private boolean isMainStream;

    /**
     * Private, so creation goes through builder(context). Each effect flag defaults to on exactly
     * when the device reports the built-in effect, so a caller who sets nothing gets hardware AEC
     * and NS where they exist.
     */
    private AudioDeviceModuleBuilder(Context appContext) {
        this.useHardwareAcousticEchoCanceler = isBuiltInAcousticEchoCancelerSupported();
        this.useHardwareNoiseSuppressor = isBuiltInNoiseSuppressorSupported();

        this.context = appContext;
        // The context must be able to return the audio service; this one AudioManager is used by
        // the rate query below and by every object built later.
        this.audioManager = (AudioManager)appContext.getSystemService(Context.AUDIO_SERVICE);
        // Input and output both start at the rate reported for this AudioManager; the setters
        // below can override either or both.
        this.inputSampleRate = WebRtcAudioManager.getSampleRate(audioManager);
        this.outputSampleRate = WebRtcAudioManager.getSampleRate(audioManager);
    }

    /* 创建构造器实体 */
    public static AudioDeviceModuleBuilder builder(Context context) {
        return new AudioDeviceModuleBuilder(context);
    }

    /**
     * @brief 设置输入/输出采样率
     * @param sampleRate 采样率
     */
    public AudioDeviceModuleBuilder setSampleRate(int sampleRate) {
        // Sets both rates with no range check, so zero or a negative value is stored as given,
        // whereas setInputSampleRate ignores such values.
        HiCloudLog.d(TAG, "Input/Output sample rate overridden to: " + sampleRate);
        this.inputSampleRate = sampleRate;
        this.outputSampleRate = sampleRate;
        return this;
    }

    /**
     * @brief 设置输入采样率
     * @param sampleRate 采样率
     */
    public AudioDeviceModuleBuilder setInputSampleRate(int sampleRate) {
        HiCloudLog.d(TAG, "Input sample rate overridden to: " + sampleRate);
        // A rate of zero or less leaves the previous input rate in place; the log line above is
        // still written with the rejected value.
        if (sampleRate <= 0) return this;
        this.inputSampleRate = sampleRate;
        return this;
    }

    /**
     * @brief 设置输出采样率
     * @param sampleRate 采样率
     */
    public AudioDeviceModuleBuilder setOutputSampleRate(int sampleRate) {
        HiCloudLog.d(TAG, "Output sample rate overridden to: " + sampleRate);
        // No check here: any value, including zero, replaces the output rate.
        this.outputSampleRate = sampleRate;
        return this;
    }

    /**
     * @brief 设置音频源(采集音频用途)
     * @param audioSource 音频源
     */
    public AudioDeviceModuleBuilder setAudioSource(int audioSource) {
        // AudioInputProxy gives this source only to the default WebRtcAudioRecord; the custom
        // capture source is created without it.
        this.audioSource = audioSource;
        return this;
    }

    /**
     * @brief 设置音频采样格式
     * @param audioFormat 音频格式
     */
    public AudioDeviceModuleBuilder setAudioFormat(int audioFormat) {
        // Forwarded only to WebRtcAudioRecord; the custom capture source is not given the format.
        this.audioFormat = audioFormat;
        return this;
    }

    /**
     * @brief 设置AudioTrack相关回调
     * @param audioTrackErrorCallback 回调接口
     */
    public AudioDeviceModuleBuilder setAudioTrackErrorCallback(
            AudioTrackErrorCallback audioTrackErrorCallback) {
        // AudioOutputProxy hands this only to WebRtcAudioTrack; the custom track receives no
        // callbacks.
        this.audioTrackErrorCallback = audioTrackErrorCallback;
        return this;
    }

    /**
     * @brief 设置AudioRecord相关回调
     * @param audioRecordErrorCallback 回调接口
     */
    public AudioDeviceModuleBuilder setAudioRecordErrorCallback(
            AudioRecordErrorCallback audioRecordErrorCallback) {
        // Set on both capture sources through setCallbacks, so errors reach the same listener
        // whichever source is active.
        this.audioRecordErrorCallback = audioRecordErrorCallback;
        return this;
    }

    /**
     * @brief 设置AudioRecord音频数据处理回调
     * @param samplesReadyCallback 回调接口
     */
    public AudioDeviceModuleBuilder setSamplesReadyCallback(
            SamplesReadyCallback samplesReadyCallback) {
        // Wired to both capture sources; the boolean delivered with each batch of samples is the
        // inverse of isMainStream.
        this.samplesReadyCallback = samplesReadyCallback;
        return this;
    }

    /**
     * @brief 设置AudioTrack状态回调
     * @param audioTrackStateCallback 回调接口
     */
    public AudioDeviceModuleBuilder setAudioTrackStateCallback(
            AudioTrackStateCallback audioTrackStateCallback) {
        this.audioTrackStateCallback = audioTrackStateCallback;
        return this;
    }

    /**
     * @brief 设置AudioRecord状态回调
     * @param audioRecordStateCallback 回调接口
     */
    public AudioDeviceModuleBuilder setAudioRecordStateCallback(
            AudioRecordStateCallback audioRecordStateCallback) {
        this.audioRecordStateCallback = audioRecordStateCallback;
        return this;
    }

    /**
     * @brief 设置是否使用硬件噪声抑制
     * @param use 使能开关
     */
    public AudioDeviceModuleBuilder setUseHardwareNoiseSuppressor(boolean use) {
        // A request to turn the feature on becomes off when the device lacks a built-in
        // suppressor, so the flag is true only where support is reported; turning it off is always
        // accepted.
        if (use && !isBuiltInNoiseSuppressorSupported()) {
            HiCloudLog.e(TAG, "HW NS not supported");
            use = false;
        }
        this.useHardwareNoiseSuppressor = use;
        return this;
    }

    /**
     * @brief 设置是否使用硬件回音消除
     * @param use 使能开关
     */
    public AudioDeviceModuleBuilder setUseHardwareAcousticEchoCanceler(boolean use) {
        // Same rule as for noise suppression: asking for hardware AEC on a device without it
        // stores false and logs an error.
        if (use && !isBuiltInAcousticEchoCancelerSupported()) {
            HiCloudLog.e(TAG, "HW AEC not supported");
            use = false;
        }
        this.useHardwareAcousticEchoCanceler = use;
        return this;
    }

    /**
     * @brief 设置是否使用立体声输入
     * @param useStereoInput 使能开关
     */
    public AudioDeviceModuleBuilder setUseStereoInput(boolean useStereoInput) {
        this.useStereoInput = useStereoInput;
        return this;
    }

    /**
     * @brief 设置是否使用立体声输出
     * @param useStereoOutput 使能开关
     */
    public AudioDeviceModuleBuilder setUseStereoOutput(boolean useStereoOutput) {
        this.useStereoOutput = useStereoOutput;
        return this;
    }

    /**
     * @brief 设置所创建的AudioDeviceModule是否是主流的AudioDeviceModule
     * @param main 是否是主流
     */
    public AudioDeviceModuleBuilder setIsMainStream(boolean main) {
        // Passed to AudioInputProxy and to the module; record state callbacks report this value,
        // and sample callbacks receive its negation.
        this.isMainStream = main;
        return this;
    }

    /**
     * Builds a new AudioInputProxy and AudioOutputProxy on every call from the builder's current
     * fields; nothing is cached, so later setter calls affect only modules created afterwards.
     */
    public HiCloudAudioDeviceModule createAudioDeviceModule() {
        HiCloudLog.d(TAG, "createAudioDeviceModule, inputSampleRate = " + inputSampleRate);

        // These branches only log and change nothing; the "overriding" message appears when the
        // device supports the built-in effect but the flag is off.
        if (useHardwareNoiseSuppressor) {
            HiCloudLog.d(TAG, "HW NS will be used.");
        } else {
            if (isBuiltInNoiseSuppressorSupported()) {
                HiCloudLog.d(TAG, "Overriding default behavior; now using WebRTC NS!");
            }
            HiCloudLog.d(TAG, "HW NS will not be used.");
        }
        if (useHardwareAcousticEchoCanceler) {
            HiCloudLog.d(TAG, "HW AEC will be used.");
        } else {
            if (isBuiltInAcousticEchoCancelerSupported()) {
                HiCloudLog.d(TAG, "Overriding default behavior; now using WebRTC AEC!");
            }
            HiCloudLog.d(TAG, "HW AEC will not be used.");
        }

        // Capture gets the source, format, main-stream flag, record callbacks and effect flags;
        // the input rate is not given here but to the module below.
        final AudioInputProxy audioInput = new AudioInputProxy(
                context, audioManager, audioSource, audioFormat, isMainStream,
                audioRecordErrorCallback, audioRecordStateCallback, samplesReadyCallback,
                useHardwareAcousticEchoCanceler, useHardwareNoiseSuppressor);
        // Playback gets only the track callbacks; its rate and stereo flag go to the module
        // instead.
        final AudioOutputProxy audioOutput = new AudioOutputProxy(
                context, audioManager, audioTrackErrorCallback, audioTrackStateCallback);
        return new HiCloudAudioDeviceModule(
                context,
                audioManager,
                audioInput,
                audioOutput,
                inputSampleRate,
                outputSampleRate,
                useStereoInput,
                useStereoOutput,
                isMainStream,
                useHardwareAcousticEchoCanceler,
                useHardwareNoiseSuppressor);
    }

    /**
     * Static and independent of any instance, which lets the constructor call it before the
     * context is stored.
     */
    public static boolean isBuiltInAcousticEchoCancelerSupported() {
        return WebRtcAudioEffects.isAcousticEchoCancelerSupported();
    }

    public static boolean isBuiltInNoiseSuppressorSupported() {
        return WebRtcAudioEffects.isNoiseSuppressorSupported();
    }
}
