/*
 * Captures PCM audio through Android's AudioRecord and hands each chunk to a native engine and to
 * Java callbacks. The source is the microphone, or media playback on Android Q and later when a
 * MediaProjection is set. Two clients share one recorder: the native side calls initRecording,
 * startRecording and stopRecording, and the app calls openMicrophone and closeMicrophone. The
 * flags nativeRecordingStarted and microphoneOpened, guarded by microphoneOpenLock, decide whether
 * a start creates the recorder and whether a stop tears it down. Init must run before start,
 * because it allocates the direct byteBuffer that startAudioRecord requires. One AudioRecordThread
 * reads fixed-size chunks, and a task scheduled 100 ms after that thread starts checks active
 * recording sessions against this recorder.
 */
package com.zalmevik.zalnovia.android.kit.engine.audio;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioDeviceInfo;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioPlaybackCaptureConfiguration;
import android.media.AudioRecord;
import android.media.AudioRecordingConfiguration;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.os.Build;

import androidx.annotation.Nullable;

import com.zalmevik.zalnovia.android.kit.HiCloudLog;

import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.webrtc.CalledByNative;
import org.webrtc.ThreadUtils;

/**
 * Reads inherited state it does not declare, such as sampleRate, channels, audioFormat,
 * emptyBytes, nativeObject and the callbacks, and relies on super.initRecording to size
 * emptyBytes.
 */
class WebRtcAudioRecord extends AudioInput {

    public static final int DEFAULT_AUDIO_SOURCE = MediaRecorder.AudioSource.VOICE_COMMUNICATION;

    private static final String STATIC_TAG = "WebRtcAudioRecord";
    /**
     * Delay in milliseconds between starting the audio thread and running
     * logRecordingConfigurations(true), the only call that sets isAudioConfigVerified.
     */
    private static final int CHECK_REC_STATUS_DELAY_MS = 100;
    /**
     * Consecutive non-negative short reads tolerated; the 501st stops and restarts the recorder,
     * which with the 10 ms sleep per failure takes at least about 5 seconds.
     */
    private static final int MAX_RESET_ERROR_NUM = 500;

    private final Context context;
    private final AudioManager audioManager;
    /**
     * Read only when startRecord creates a new AudioRecord, so a change applies from the next
     * creation onward.
     */
    private int audioSource;

    private final WebRtcAudioEffects effects = new WebRtcAudioEffects();

    /**
     * One read chunk, with the same capacity as emptyBytes; allocated by initAudioRecord and
     * dropped only by an RTC-side release, and startAudioRecord refuses to start while it is null.
     */
    private @Nullable ByteBuffer byteBuffer;

    private final boolean isAcousticEchoCancelerSupported;
    private final boolean isNoiseSuppressorSupported;

    // Audio thread which keeps calling AudioRecord.read() waiting for audio
    // to be recorded. Feeds recorded data to the native counterpart as a
    // periodic sequence of callbacks using DataIsRecorded().
    // This thread uses a Process.THREAD_PRIORITY_URGENT_AUDIO priority.
    private @Nullable AudioRecordThread audioThread;
    /**
     * Hold the delayed configuration check; both are replaced on each schedule and shut down when
     * the recorder is torn down.
     */
    private @Nullable ScheduledExecutorService executor;
    private @Nullable ScheduledFuture<String> future;

    /**
     * When non-null on Q or later, startRecord captures media playback instead of audioSource;
     * cleared on teardown, so it must be set again before each capture.
     */
    private MediaProjection mediaProjection;

    /**
     * Null means no recorder exists; startRecord creates one only in that case, and the audio
     * thread and the setters read it from other threads.
     */
    private volatile @Nullable android.media.AudioRecord audioRecord;
    /**
     * Written on the executor thread by logRecordingConfigurations(true), and read by the
     * native-facing query methods.
     */
    private boolean audioSourceMatchesRecordingSession;
    private boolean isAudioConfigVerified;

    /**
     * Touched only by the audio thread; both reset after every full read so that only consecutive
     * failures count.
     */
    private int readBytesErrorNum = 0; //连续读取数据失败次数
    private int logTimes = 0;

    // volatile字段用于guarantee内存可见，多线程操作时不用加锁
    // audioRecord开启状态：none/rtc会议
    private volatile boolean nativeRecordingStarted = false;
    // audioRecord开启状态：是否已开启麦克风
    private volatile boolean microphoneOpened = false;
    // audioRecord操作锁
    private final Object microphoneOpenLock = new Object();


    /**
     * Reads chunks until keepAlive is cleared or the thread is interrupted, then stops the
     * recorder itself before exiting.
     */
    private class AudioRecordThread extends Thread {
        /**
         * Volatile because stopThread clears it from another thread; the loop also clears it
         * itself on ERROR_INVALID_OPERATION.
         */
        private volatile boolean keepAlive = true;

        public AudioRecordThread(String name) {
            super(name);
        }

        @Override
        public void run() {
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
            HiCloudLog.d(TAG, "AudioRecordThread" + WebRtcAudioUtils.getThreadInfo());

            // 这里死循环应该做到非必要不退出
            if (audioRecord == null) {
                HiCloudLog.d(TAG, "AudioRecordThread audioRecord released");
                return;
            }
            // The thread exits without any state callback if the recorder is missing or not yet
            // recording, so startRecord must have started it before start() is called, as
            // startAudioRecord ensures.
            if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                HiCloudLog.d(TAG, "AudioRecordThread wrong audioRecord state:" +audioRecord.getRecordingState());
                return;
            }
            // Reports state 0 before the first read, paired with state 1 from stopRecord(true)
            // after the loop.
            doAudioRecordStateCallback(0);
            while (keepAlive) {
                // Blocking read of a full chunk into the direct buffer; the result is a byte count
                // or a negative error code.
                int bytesRead = audioRecord.read(byteBuffer, byteBuffer.capacity());
                // stopThread interrupts the thread, so a read that returns after a stop drops its
                // data and leaves the loop.
                if (isInterrupted()) {
                    HiCloudLog.d(TAG, "interrupt to quit, bytesRead:" + bytesRead);
                    break;
                }
                // Only complete chunks are delivered; any shorter result, including 0, takes the
                // error branch.
                if (bytesRead == byteBuffer.capacity()) {
                    // While muted, reading continues, but the chunk is overwritten with
                    // emptyBytes, so consumers receive a chunk of the same size that no longer
                    // holds captured audio.
                    if (microphoneMute) {
                        byteBuffer.clear();
                        emptyBytes.rewind();
                        byteBuffer.put(emptyBytes);
                    }
                    // It's possible we've been shut down during the read, and stopRecording() tried and
                    // failed to join this thread. To be a bit safer, try to avoid calling any native methods
                    // in case they've been unregistered after stopRecording() returned.
                    if (keepAlive) {
                        if (nativeRecordingStarted) {
                            // Only the byte count crosses to native code, which reads the data
                            // from the address cached by nativeCacheDirectBufferAddress during
                            // RTC-side init.
                            nativeDataIsRecorded(nativeObject, bytesRead);
                            // 提供 resampling and reduce recording input channel to mono
                            if (audioSamplesReadyCallback != null && !microphoneMute && enableSpeechCapture && audioRecord.getChannelCount() == 1 && getBytesPerSample(audioFormat) == 2) {
                                // Speech output needs mono 16-bit data; at 16000 Hz the chunk is
                                // passed as it is, while at any other rate, for example 48000 Hz,
                                // native code fills the speech buffer and it is notified only if a
                                // positive length comes back.
                                if (audioRecord.getSampleRate() == 16000) {
                                    notifySpeechBufferPrepared(byteBuffer);
                                } else {
                                    ByteBuffer speechBytes = getSpeechRecognizeBuffer();
                                    if(speechBytes != null) {
                                        int len = nativeGetMono16KHzData(nativeObject, speechBytes);
                                        if (len > 0) {
                                            notifySpeechBufferPrepared(speechBytes);
                                        }
                                    }
                                }
                            }
                        }
                        // The volume callback depends on the app's microphoneOpened flag, not on
                        // native recording; the last argument is true when playback rather than
                        // the microphone is being captured.
                        if (microphoneOpened && audioSamplesReadyCallback != null) {
                            audioSamplesReadyCallback.onNotifyLocalAudioVolume(new AudioSamples(audioRecord.getAudioFormat(), audioRecord.getChannelCount(), audioRecord.getSampleRate(), byteBuffer, getBytesPerSample(audioFormat)), mediaProjection != null);
                        }
                    }

                    readBytesErrorNum = 0;
                    logTimes = 0;
                } else {
                    String errorMessage = "AudioRecord.read failed: " + bytesRead;
                    // ERROR_INVALID_OPERATION ends the loop and is reported; other negative codes
                    // are only logged and retried.
                    if (bytesRead == AudioRecord.ERROR_INVALID_OPERATION) {
                        keepAlive = false;
                        reportWebRtcAudioRecordError(errorMessage);
                    }
                    if (keepAlive) {
                        //覆盖下极端情况
                        if (bytesRead >= 0) {
                            // Only non-negative short reads count toward a restart; for example,
                            // 501 reads in a row returning 0 trigger it, while negative error
                            // codes never do.
                            readBytesErrorNum++;
                            if (readBytesErrorNum > MAX_RESET_ERROR_NUM) {
                                readBytesErrorNum = 0;
                                logTimes = 0;
                                HiCloudLog.d(TAG, "read error bytes:" + bytesRead);
                                // Restarts with stopRecord(false), so no state callback fires, and
                                // with startRecord(false), which reuses the existing AudioRecord
                                // because it is non-null and only starts it again.
                                stopRecord(false);
                                startRecord(false);
                            }
                        }

                        // An interrupt from stopThread ends this sleep early, and the loop still
                        // exits because stopThread clears keepAlive before interrupting.
                        try {
                            // Don't consume the CPU with exceptions.
                            Thread.sleep(10);
                        } catch (Exception e) {}

                        // The post-increment logs the 1st, 101st, 201st and so on of a run of
                        // failures.
                        if (logTimes++ % 100 == 0) {
                            HiCloudLog.e(TAG, errorMessage);
                        }
                    }
                }
            }
            // Reached on every exit from the loop, including the interrupt break, so the recorder
            // is stopped before stopAudioRecord's join returns.
            stopRecord(true);
        }

        /**
         * The flag only decides whether state 1 is reported; an IllegalStateException from stop is
         * logged and swallowed.
         */
        private void stopRecord(boolean fromRtc) {
            // Stops the AudioRecord; the stop state is reported only when the
            // thread loop ends.
            try {
                if (audioRecord != null) {
                    audioRecord.stop();
                    if (fromRtc) {
                        doAudioRecordStateCallback(1);
                    }
                }
            } catch (IllegalStateException e) {
                HiCloudLog.e(TAG,"AudioRecord.stop failed: " + e.getMessage());
            }
        }

        // Stops the inner thread loop.
        public void stopThread() {
            // keepAlive is cleared before the interrupt so that whatever wakes the thread sees it;
            // the caller must still join.
            HiCloudLog.d(TAG,"stopThread");
            keepAlive = false;
            interrupt();
        }
    }

    /**
     * Throws if hardware AEC or NS is requested but the device lacks it; audioFormat goes into the
     * inherited field used for buffer sizing and creation.
     */
    public WebRtcAudioRecord(Context context, AudioManager audioManager, int audioSource, int audioFormat,boolean isAcousticEchoCancelerSupported, boolean isNoiseSuppressorSupported) {
        if (isAcousticEchoCancelerSupported && !WebRtcAudioEffects.isAcousticEchoCancelerSupported()) {
            throw new IllegalArgumentException("HW AEC not supported");
        }
        if (isNoiseSuppressorSupported && !WebRtcAudioEffects.isNoiseSuppressorSupported()) {
            throw new IllegalArgumentException("HW NS not supported");
        }
        this.context = context;
        this.audioManager = audioManager;
        this.audioSource = audioSource;
        this.audioFormat = audioFormat;
        this.isAcousticEchoCancelerSupported = isAcousticEchoCancelerSupported;
        this.isNoiseSuppressorSupported = isNoiseSuppressorSupported;
        HiCloudLog.d(TAG, "ctor" + WebRtcAudioUtils.getThreadInfo());
    }

    @CalledByNative
    WebRtcAudioRecord(Context context, AudioManager audioManager) {
        // Native-side constructor: voice-communication source, 16-bit PCM, and the effects the
        // device reports as supported.
        this(context, audioManager, DEFAULT_AUDIO_SOURCE, AudioFormat.ENCODING_PCM_16BIT, WebRtcAudioEffects.isAcousticEchoCancelerSupported(), WebRtcAudioEffects.isNoiseSuppressorSupported());
    }

    /**
     * Only logs a warning while a recorder exists; the new source is used when startRecord next
     * creates one.
     */
    public void setAudioSource(int audioSource) {
        if (audioRecord != null) {
            HiCloudLog.w(TAG,"setAudioSource:" +this.audioSource+" -> "+audioSource+" while audio recording!!!");
        } else {
            HiCloudLog.d(TAG,"setAudioSource:" +this.audioSource+" -> "+audioSource);
        }

        this.audioSource = audioSource;
    }

    /**
     * Used only on Q or later, and only when startRecord next creates a recorder; teardown resets
     * it to null.
     */
    public void setMediaProjection(MediaProjection mediaProjection) {
        if (audioRecord != null) {
            HiCloudLog.w(TAG,"setMediaProjection:" +this.mediaProjection+" -> "+mediaProjection+" while audio recording!!!");
        } else {
            HiCloudLog.d(TAG,"setMediaProjection:" +this.mediaProjection+" -> "+mediaProjection);
        }

        this.mediaProjection = mediaProjection;
    }

    @Override
    @CalledByNative
    void setNativeObject(long nativeObject) {
        super.setNativeObject(nativeObject);
        HiCloudLog.d(TAG,"setNativeObject:" +nativeObject);
    }

    @Override
    @CalledByNative
    public boolean isAcousticEchoCancelerSupported() {
        HiCloudLog.d(TAG,"isAcousticEchoCancelerSupported:" +isAcousticEchoCancelerSupported);
        return isAcousticEchoCancelerSupported;
    }

    @Override
    @CalledByNative
    public boolean isNoiseSuppressorSupported() {
        return isNoiseSuppressorSupported;
    }

    @CalledByNative
    boolean isAudioConfigVerified() {
        return isAudioConfigVerified;
    }

    @CalledByNative
    boolean isAudioSourceMatchingRecordingSession() {
        // Returns false rather than a stale or default match while no verification has run.
        if (!isAudioConfigVerified) {
            HiCloudLog.w(TAG,"Audio configuration has not yet been verified");
            return false;
        }
        return audioSourceMatchesRecordingSession;
    }

    @CalledByNative
    public boolean enableBuiltInAEC(boolean enable) {
        HiCloudLog.d(TAG,"enableBuiltInAEC(" + enable + ')');
        // Returns whatever the effects helper reports for this setting.
        return effects.setAEC(enable);
    }

    @CalledByNative
    public boolean enableBuiltInNS(boolean enable) {
        HiCloudLog.d(TAG,"enableBuiltInNS(" + enable + ')');
        return effects.setNS(enable);
    }

    @Override
    @CalledByNative
    public int initRecording(int sampleRate, int channels) {
        HiCloudLog.d(TAG,"initRecording(sampleRate=" + sampleRate + ", channels=" + channels + ")");
        // RTC path: init also registers the buffer address with native code; returns the bytes per
        // frame from the superclass, or -1 if no direct buffer could be made.
        return initAudioRecord(sampleRate, channels, true);
    }

    @Override
    @CalledByNative
    public boolean startRecording() {
        HiCloudLog.d(TAG,"startRecording");
        // True only when startAudioRecord returns 0, including when the app already holds the
        // recorder.
        return startAudioRecord(true) == 0;
    }

    @Override
    @CalledByNative
    public boolean stopRecording() {
        HiCloudLog.d(TAG,"stopRecording");
        // Always returns true; a stop cannot fail from the caller's view.
        stopAudioRecord(true);
        return true;
    }

    @TargetApi(Build.VERSION_CODES.Q)
    private static AudioRecord createAudioRecordPlayback(MediaProjection mediaProjection, int sampleRate, int channelConfig) {
        HiCloudLog.d(STATIC_TAG, "createAudioRecordPlayback:" + sampleRate + ", channel:" + channelConfig);

        // Sized from the sample rate alone, for example 48000 / 20 = 2400 bytes, independent of
        // channelConfig and of the bufferSize computed in startRecord.
        int bufferSizeInBytes = sampleRate / 20;

        // Captures only media-usage playback, and the encoding is fixed to 16-bit PCM whatever
        // audioFormat holds.
        AudioPlaybackCaptureConfiguration config = new AudioPlaybackCaptureConfiguration.Builder(mediaProjection).addMatchingUsage(AudioAttributes.USAGE_MEDIA).build();

        AudioFormat format = new AudioFormat.Builder().setEncoding(AudioFormat.ENCODING_PCM_16BIT).setSampleRate(sampleRate).setChannelMask(channelConfig).build();

        return new AudioRecord.Builder().setAudioFormat(format).setBufferSizeInBytes(bufferSizeInBytes).setAudioPlaybackCaptureConfig(config).build();
    }

    @TargetApi(Build.VERSION_CODES.M)
    private static AudioRecord createAudioRecordOnMOrHigher(int audioSource, int sampleRate, int channelConfig, int audioFormat, int bufferSizeInBytes) {
        HiCloudLog.d(STATIC_TAG, "createAudioRecordOnMOrHigher");
        AudioFormat format = new AudioFormat.Builder().setEncoding(audioFormat).setSampleRate(sampleRate).setChannelMask(channelConfig).build();
        // Builder path used from M onward when no playback capture applies.
        return new AudioRecord.Builder().setAudioSource(audioSource).setAudioFormat(format).setBufferSizeInBytes(bufferSizeInBytes).build();
    }

    @SuppressWarnings("deprecation")
    // Deprecated in API level 23.
    private static AudioRecord createAudioRecordOnLowerThanM(int audioSource, int sampleRate, int channelConfig, int audioFormat, int bufferSizeInBytes) {
        HiCloudLog.d(STATIC_TAG, "createAudioRecordOnLowerThanM");
        // Legacy constructor used below M.
        return new AudioRecord(audioSource, sampleRate, channelConfig, audioFormat, bufferSizeInBytes);
    }

    /**
     * Dereferences audioRecord without a null check; it is called only from startRecord after the
     * state check.
     */
    private void logMainParameters() {
        HiCloudLog.d(TAG,"AudioRecord: "
                + "session ID: " + audioRecord.getAudioSessionId() + ", "
                + "channels: " + audioRecord.getChannelCount() + ", "
                + "sample rate: " + audioRecord.getSampleRate());
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void logMainParametersExtended() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            HiCloudLog.d(TAG,"AudioRecord: "
                    // The frame count of the native AudioRecord buffer.
                    + "buffer size in frames: " + audioRecord.getBufferSizeInFrames());
        }
    }

    @TargetApi(Build.VERSION_CODES.N)
    private int logRecordingConfigurations(boolean verifyAudioConfig) {
        // Returns 0 below N, so startRecord's conflict warning never fires there.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            HiCloudLog.w(TAG,"AudioManager#getActiveRecordingConfigurations() requires N or higher");
            return 0;
        }
        List<AudioRecordingConfiguration> configs = audioManager.getActiveRecordingConfigurations();
        int numActiveRecordingSessions = configs.size();
        HiCloudLog.d(TAG,"Number of active recording sessions: " + numActiveRecordingSessions);
        // Verification runs only when sessions exist and the recorder is still present; otherwise
        // both flags keep their previous values.
        if (numActiveRecordingSessions > 0 && audioRecord != null) {
            logActiveRecordingConfigs(audioRecord.getAudioSessionId(), configs);
            if (verifyAudioConfig) {
                // Check that an active recording session matches this AudioRecord's
                // source, session, format and routed device.
                audioSourceMatchesRecordingSession =
                        verifyAudioConfig(audioRecord.getAudioSource(), audioRecord.getAudioSessionId(), audioRecord.getFormat(), audioRecord.getRoutedDevice(), configs);
                isAudioConfigVerified = true;
            }
        }
        return numActiveRecordingSessions;
    }

    /**
     * The recorder is always released; the speech buffer and byteBuffer are freed only on the RTC
     * side, so an app-side failure or close leaves byteBuffer ready for a later start.
     */
    private void releaseAudioResources(boolean fromRtc) {
        HiCloudLog.d(TAG,"releaseAudioResources:" + audioRecord+",fromRtc:"+fromRtc);
        if (audioRecord != null) {
            audioRecord.release();
            audioRecord = null;
        }

        if(fromRtc) {
            releaseSpeechRecognizeBuffer();

            if (byteBuffer != null) {
                byteBuffer.clear();
                byteBuffer = null;
            }
        }
    }

    private void reportWebRtcAudioRecordInitError(String errorMessage) {
        HiCloudLog.e(TAG,"reportWebRtcAudioRecordInitError: " + errorMessage);
        // Logs the audio state and the active sessions without verifying them before notifying the
        // callback.
        WebRtcAudioUtils.logAudioState(TAG, context, audioManager);
        logRecordingConfigurations(false);
        if (errorCallback != null) {
            errorCallback.onWebRtcAudioRecordInitError(errorMessage);
        }
    }

    private void reportWebRtcAudioRecordStartError(AudioRecordStartErrorCode errorCode, String errorMessage) {
        HiCloudLog.e(TAG,"Start recording error: " + errorCode + ". " + errorMessage);
        WebRtcAudioUtils.logAudioState(TAG, context, audioManager);
        logRecordingConfigurations(false);
        if (errorCallback != null) {
            errorCallback.onWebRtcAudioRecordStartError(errorCode, errorMessage);
        }
    }

    /**
     * Run-time errors skip the session logging that the init and start error reports do.
     */
    private void reportWebRtcAudioRecordError(String errorMessage) {
        HiCloudLog.e(TAG,"Run-time recording error: " + errorMessage);
        WebRtcAudioUtils.logAudioState(TAG, context, audioManager);
        if (errorCallback != null) {
            errorCallback.onWebRtcAudioRecordError(errorMessage);
        }
    }

    /**
     * Called only when a new audio thread starts; does nothing below N.
     */
    private void scheduleLogRecordingConfigurationsTask() {
        HiCloudLog.d(TAG,"scheduleLogRecordingConfigurationsTask");
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return;
        }

        // Shuts down the previous executor first, so only the newest check can still run.
        if (executor != null) {
            executor.shutdownNow();
        }

        executor = Executors.newSingleThreadScheduledExecutor();
        Callable<String> callable = () -> {
            logRecordingConfigurations(true);
            return "Scheduled task is done";
        };

        // A pending future from the old executor is cancelled as well before being replaced.
        if (future != null && !future.isDone()) {
            future.cancel(true);
        }

        future = executor.schedule(callable, CHECK_REC_STATUS_DELAY_MS, TimeUnit.MILLISECONDS);
    }

    @TargetApi(Build.VERSION_CODES.N)
    private static boolean logActiveRecordingConfigs(int session, List<AudioRecordingConfiguration> configs) {
        if (configs.isEmpty()) {
            HiCloudLog.d(STATIC_TAG, "logActiveRecordingConfigs no configs");
            return false;
        }
        final Iterator<AudioRecordingConfiguration> it = configs.iterator();
        HiCloudLog.d(STATIC_TAG,"AudioRecordingConfigurations: ");
        while (it.hasNext()) {
            final AudioRecordingConfiguration config = it.next();
            StringBuilder conf = new StringBuilder();
            // The audio source selected by the client.
            final int audioSource = config.getClientAudioSource();
            conf.append("  client audio source=").append(WebRtcAudioUtils.audioSourceToString(audioSource)).append(", client session id=").append(config.getClientAudioSessionId()).append(" (").append(session).append(")").append("\n");
            // Audio format of the recording device.
            final AudioFormat device = config.getFormat();
            conf.append("  Device AudioFormat: ").append("channel count=").append(device.getChannelCount()).append(", channel index mask=").append(device.getChannelIndexMask()).append(", channel mask=").append(WebRtcAudioUtils.channelMaskToString(device.getChannelMask())).append(", encoding=").append(WebRtcAudioUtils.audioEncodingToString(device.getEncoding())).append(", sample rate=").append(device.getSampleRate()).append("\n");
            // Audio format requested by the client.
            final AudioFormat format_client = config.getClientFormat();
            conf.append("  Client AudioFormat: ").append("channel count=").append(format_client.getChannelCount()).append(", channel index mask=").append(format_client.getChannelIndexMask()).append(", channel mask=").append(WebRtcAudioUtils.channelMaskToString(format_client.getChannelMask())).append(", encoding=").append(WebRtcAudioUtils.audioEncodingToString(format_client.getEncoding())).append(", sample rate=").append(format_client.getSampleRate()).append("\n");
            final AudioDeviceInfo audioDevice = config.getAudioDevice();
            if (audioDevice != null) {
                // Only logs a device that is not an input; its type and id are still appended.
                if (!audioDevice.isSource()) {
                    HiCloudLog.w(STATIC_TAG,"logActiveRecordingConfigs not source!!!");
                }
                // Type and identifier of the audio device
                conf.append("  AudioDevice: ").append("type=").append(WebRtcAudioUtils.deviceTypeToString(audioDevice.getType())).append(", id=").append(audioDevice.getId());
            }
            HiCloudLog.d(STATIC_TAG,conf.toString());
        }
        return true;
    }

    @TargetApi(Build.VERSION_CODES.N)
    private static boolean verifyAudioConfig(int source, int session, AudioFormat format, AudioDeviceInfo device, List<AudioRecordingConfiguration> configs) {
        if (configs.isEmpty()) {
            HiCloudLog.e(STATIC_TAG,"verifyAudioConfig: FAILED, no configs");
            return false;
        }
        final Iterator<AudioRecordingConfiguration> it = configs.iterator();
        while (it.hasNext()) {
            final AudioRecordingConfiguration config = it.next();
            final AudioDeviceInfo configDevice = config.getAudioDevice();
            if (configDevice == null) {
                continue;
            }
            if ((config.getClientAudioSource() == source) && (config.getClientAudioSessionId() == session)
                    // Check the client format (should match the format of the AudioRecord instance).
                    && (config.getClientFormat().getEncoding() == format.getEncoding()) && (config.getClientFormat().getSampleRate() == format.getSampleRate()) && (config.getClientFormat().getChannelMask() == format.getChannelMask()) && (config.getClientFormat().getChannelIndexMask() == format.getChannelIndexMask())
                    // Ensure that the device format is properly configured.
                    && (config.getFormat().getEncoding() != AudioFormat.ENCODING_INVALID) && (config.getFormat().getSampleRate() > 0)
                    // For the channel mask, either the position or index representation must be
                    // valid.
                    && ((config.getFormat().getChannelMask() != AudioFormat.CHANNEL_INVALID) || (config.getFormat().getChannelIndexMask() != AudioFormat.CHANNEL_INVALID))
                    // Ensure that the device is properly configured.
                    && checkDeviceMatch(configDevice, device)) {
                HiCloudLog.d(STATIC_TAG, "verifyAudioConfig: PASS");
                return true;
            }
        }
        HiCloudLog.w(STATIC_TAG, "verifyAudioConfig: FAILED");
        return false;
    }

    @TargetApi(Build.VERSION_CODES.N)
    private static boolean checkDeviceMatch(AudioDeviceInfo devA, AudioDeviceInfo devB) {
        // Devices match when both id and type are equal.
        return (devA.getId() == devB.getId() && devA.getType() == devB.getType());
    }

    // 配合startAudioRecord()使用
    private int initAudioRecord(int sampleRate, int channels, boolean fromRtc){
        // Returns the superclass's bytes per frame, or -1 when the buffer is not direct; a buffer
        // with the right capacity is reused.
        synchronized(microphoneOpenLock) {
            int bytesPerFrame = super.initRecording(sampleRate, channels);
            // The buffer is sized like emptyBytes.
            if (byteBuffer == null || byteBuffer.capacity() != emptyBytes.capacity()) {
                // Kept across restarts, and allocated again when a later init with other
                // parameters needs a different capacity.
                byteBuffer = ByteBuffer.allocateDirect(emptyBytes.capacity());
                // AudioRecord.read and the native side need a direct buffer; nothing reads its
                // backing array, which a direct buffer has on Android but not on a JVM host.
                if (!(byteBuffer.isDirect())) {
                    HiCloudLog.d(TAG,"initAudioRecord: ByteBuffer is not direct.");
                    return -1;
                }
            }
            HiCloudLog.d(TAG,"byteBuffer.capacity: " + byteBuffer.capacity()+",fromRtc:"+fromRtc);
            // Only RTC-side init hands the address to native code; openMicrophone's init does not.
            if (fromRtc) {
                nativeCacheDirectBufferAddress(nativeObject, byteBuffer);
            }
            return bytesPerFrame;
        }
    }

    /**
     * Creates the recorder if none exists, checks its state, enables effects, logs sessions and
     * starts it; returns 0 only when it ends up recording.
     */
    private int startRecord(boolean fromRtc) {
        if (audioRecord == null) {
            // Any channel count other than 1 maps to stereo, for example 2 or 6.
            int channelConfig = channelCountToConfiguration(channels);
            int minBufferSize = android.media.AudioRecord.getMinBufferSize(sampleRate,channelConfig,audioFormat);
            if(minBufferSize == android.media.AudioRecord.ERROR || minBufferSize == android.media.AudioRecord.ERROR_BAD_VALUE) {
                HiCloudLog.d(TAG, "startAudioRecord: getMinBufferSize failed");
                return -1;
            }

            // Uses at least twice the minimum; for example, a minimum of 3840 and a capacity of
            // 1920 give 7680 bytes.
            int bufferSize = Math.max(minBufferSize * 2, byteBuffer.capacity());
            HiCloudLog.d(TAG,"WebRtcAudioRecord audioFormat:" + audioFormat + " audioSource:" + audioSource + " channels:" + channels + " bufferSize:min:" + minBufferSize + " use:"+bufferSize);

            // Playback capture when a MediaProjection is set, microphone otherwise.
            try {
                // The playback branch ignores audioSource and bufferSize and uses its own sizing.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && mediaProjection != null) {
                    audioRecord = createAudioRecordPlayback(mediaProjection, sampleRate, channelConfig);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    audioRecord = createAudioRecordOnMOrHigher(audioSource, sampleRate, channelConfig, audioFormat, bufferSize);
                } else {
                    audioRecord = createAudioRecordOnLowerThanM(audioSource, sampleRate, channelConfig, audioFormat, bufferSize);
                }
            } catch (IllegalArgumentException | UnsupportedOperationException e) {
                HiCloudLog.d(TAG, "initAudioRecord: " + e.getMessage());
                reportWebRtcAudioRecordInitError(e.getMessage());
                releaseAudioResources(fromRtc);
                return -1;
            }
        }
        // A creation that returned null or left the recorder uninitialized releases resources, so
        // the next start creates a fresh one.
        if (audioRecord == null || audioRecord.getState() != android.media.AudioRecord.STATE_INITIALIZED) {
            reportWebRtcAudioRecordInitError(audioRecord == null ? "Creation" : "Initialization of audio recorder failed");
            releaseAudioResources(fromRtc);
            return -1;
        }

        // Effects are enabled on every start, including the restart from the audio thread, for the
        // current session id.
        effects.enable(audioRecord.getAudioSessionId());
        // Log a warning about any microphone conflicts which are detected. We
        // don't take any action logic in this state.
        logMainParameters();
        logMainParametersExtended();
        int numActiveRecordingSessions = logRecordingConfigurations(false);
        if (numActiveRecordingSessions != 0) {
            HiCloudLog.w(TAG,"Potential microphone conflict. Active sessions: " + numActiveRecordingSessions);
        }

        // Start audio recording.
        if (audioRecord.getRecordingState() != android.media.AudioRecord.RECORDSTATE_RECORDING) {
            // Skips startRecording when the recorder is already recording.
            try {
                audioRecord.startRecording();
            } catch (Exception e) {
                // On a start exception the recorder is kept, not released, so a later startRecord
                // reuses it.
                reportWebRtcAudioRecordStartError(AudioRecordStartErrorCode.AUDIO_RECORD_START_EXCEPTION, e.getMessage());
                return -1;
            }
        }
        // Verifies the state after starting, since startRecording can return without the recorder
        // actually recording.
        if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
            String errorMessage = "incorrect state :" + audioRecord.getRecordingState();
            reportWebRtcAudioRecordStartError(AudioRecordStartErrorCode.AUDIO_RECORD_START_STATE_MISMATCH, errorMessage);
            return -1;
        }

        return 0;
    }

    // 支持从rtc和业务两个入口开启audioRecord
    // rtc与业务互斥操作audioRecord
    private int startAudioRecord(boolean fromRtc) {
        // Returns 0 on success or when already started, and -1 otherwise; only a successful call
        // sets the caller's flag.
        synchronized(microphoneOpenLock) {
            // If the other client already holds a running recorder, this client just joins it
            // without any new init or thread.
            if (nativeRecordingStarted || microphoneOpened) { // 麦克风已经打开，不再重复打开
                if (fromRtc) {
                    nativeRecordingStarted = true;
                } else {
                    microphoneOpened = true;
                }
                return 0;
            }
            if (byteBuffer == null) { // byteBuffer尚未开辟内存空间
                HiCloudLog.w(TAG,"startAudioRecord: byteBuffer is not prepared");
                return -1;
            }
            // If creation or start fails, no flag is set and -1 is returned.
            if (startRecord(fromRtc) != 0) {
                return -1;
            }

            // The thread and the configuration check are created only once per teardown cycle,
            // since audioThread is cleared only in the teardown branch.
            if (audioThread == null) {
                audioThread = new AudioRecordThread("AudioRecordJavaThread");
                audioThread.start();
                scheduleLogRecordingConfigurationsTask();
            }

            if (fromRtc) {
                nativeRecordingStarted = true;
            } else {
                microphoneOpened = true;
            }

            return 0;
        }
    }

    // 支持从rtc和业务两个入口开启audioRecord
    // rtc与业务互斥操作audioRecord
    private void stopAudioRecord(boolean fromRtc) {

        HiCloudLog.d(TAG,"stopAudioRecord:" + (fromRtc?" by RTC":" by user"));

        synchronized(microphoneOpenLock) {
            // Tears down only when the other client is not active; for example, if the RTC side
            // stops while the app holds the microphone, only nativeRecordingStarted is cleared and
            // recording continues.
            if ((fromRtc && !microphoneOpened) || (!fromRtc && !nativeRecordingStarted)) {

                if (future != null) {
                    if (!future.isDone()) {
                        future.cancel(true /* mayInterruptIfRunning */);
                    }
                    future = null;
                }
                if (executor != null) {
                    executor.shutdownNow();
                    executor = null;
                }

                if (mediaProjection != null) {
                    mediaProjection = null;
                }

                // Stop the audio thread.
                if (audioThread != null) {
                    // The join waits until the thread has run stopRecord(true), so the recorder is
                    // stopped before it is released below.
                    audioThread.stopThread();
                    ThreadUtils.joinUninterruptibly(audioThread);
                    HiCloudLog.d(TAG,"Join of AudioRecordJavaThread successfully");
                    audioThread = null;
                }

                effects.release();
                // Releases with the caller's flag, so byteBuffer survives an app-side teardown but
                // not an RTC-side one.
                releaseAudioResources(fromRtc);
            }
            // The caller's own flag is cleared whether or not a teardown happened.
            if (fromRtc) {
                nativeRecordingStarted = false;
            } else {
                microphoneOpened = false;
            }
        }
    }

    // 可以脱离会议后开启录音功能
    // @param: sampleRate 采样率
    // @param: channels 声道
    public void openMicrophone(int sampleRate, int channels) {
        HiCloudLog.d(TAG,"openMicroPhone sampleRate:" + sampleRate + " channels:" + channels + " audioSource:"+audioSource);
        // Holds the lock across init and start so that no RTC call interleaves; the result of
        // startAudioRecord is ignored.
        synchronized(microphoneOpenLock) {

            int bytesPerFrame = initAudioRecord(sampleRate, channels, false);
            // Stops here when init fails, before any start is attempted.
            if (bytesPerFrame <= 0) {
                return;
            }

            // 开启AudioReocrd功能
            startAudioRecord(false);
        }
    }

    // 可以脱离会议后关闭录音功能
    public void closeMicrophone() {
        // Tears down only if the native side is not recording; otherwise it just clears
        // microphoneOpened, which stops volume callbacks.
        stopAudioRecord(false);
    }

    // Converts channels count to audio channel configuration.
    private int channelCountToConfiguration(int channels) {
        return (channels == 1 ? android.media.AudioFormat.CHANNEL_IN_MONO
                : android.media.AudioFormat.CHANNEL_IN_STEREO);
    }

    /**
     * Registers the direct buffer so later calls can pass only a byte count.
     */
    private native void nativeCacheDirectBufferAddress(long nativeAudioRecordJni, ByteBuffer byteBuffer);

    /**
     * Tells native code that the cached buffer holds this many new bytes.
     */
    private native void nativeDataIsRecorded(long nativeAudioRecordJni, int bytes);

    /**
     * Fills outputBuffer with mono 16 kHz data derived from the latest chunk and returns its
     * length; only positive lengths are forwarded.
     */
    private native int nativeGetMono16KHzData(long nativeAudioRecordJni, ByteBuffer outputBuffer);

}
