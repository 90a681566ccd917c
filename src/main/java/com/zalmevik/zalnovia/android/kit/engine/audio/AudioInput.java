/*
 * Base for capture sources, holding what they share: format, rate, channels, the three callbacks,
 * the native handle, and the mute and speech-recognition flags. initRecording fixes the rate and
 * channel count, sizes a 10 ms buffer and returns its frame count; the start notification later
 * reports those values. The protected helpers doAudioRecordStateCallback and
 * notifySpeechBufferPrepared forward start/stop events and 16 kHz mono speech data to the
 * callbacks. Both skip silently when their callback is null, which is always true after dispose.
 */
package com.zalmevik.zalnovia.android.kit.engine.audio;

import android.media.AudioFormat;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalmevik.zalnovia.android.kit.HiCloudLog;

import java.nio.ByteBuffer;

public abstract class AudioInput {
    /* 音频采样精度 */
    public static final int DEFAULT_AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT;
    /* 音频采集缓冲区大小因子 */
    protected static final int BUFFER_SIZE_FACTOR = 2;
    /* 每秒回调次数（每10ms一次） */
    protected static final int BUFFERS_PER_SECOND = 100;
    /* 采样间隔控制（单位：ms） */
    protected static final int CALLBACK_BUFFER_SIZE_MS = 10;
    /* 语音识别所需采样率 */
    protected static final int SPEECH_RECOGNIZE_SAMPLE_RATE = 16000;
    /* 语音识别所需通道 */
    protected static final int SPEECH_RECOGNIZE_CHANNEL = 1;
    /* 音频采集线程停止超时控制 */
    protected static final long AUDIO_RECORD_THREAD_JOIN_TIMEOUT_MS = 2000;
    /* 音频采集开始/停止消息标志 */
    protected static final int AUDIO_RECORD_START = 0;
    /**
     * Any state other than these two is logged as invalid and not forwarded by
     * doAudioRecordStateCallback.
     */
    protected static final int AUDIO_RECORD_STOP = 1;
    /**
     * Uses the runtime subclass name, so each capture source logs under its own tag.
     */
    protected final String TAG = getClass().getSimpleName();

    /* 音频采样精度 */
    protected int audioFormat = DEFAULT_AUDIO_FORMAT;
    /* 音频采样率 */
    protected int sampleRate;
    /* 音频通道数 */
    protected int channels;
    /* 音频数据回调用的DirectByteBuffer（全零数据，静音时使用） */
    protected ByteBuffer emptyBytes;

    /* native层AudioRecord对象引用 */
    protected long nativeObject;
    /**
     * The code here only sets this callback and clears it in dispose.
     */
    protected AudioRecordErrorCallback errorCallback;
    protected AudioRecordStateCallback stateCallback;
    /* 上行音频(本地麦克风)数据回调 */
    protected SamplesReadyCallback audioSamplesReadyCallback;

    /**
     * volatile, so a mute set on the caller's thread is seen by another thread that reads the flag
     * without locking.
     */
    protected volatile boolean microphoneMute;
    /* 标识是否是主流采集 */
    protected boolean isMainStream;
    /* 语音识别开关 */
    protected boolean enableSpeechCapture = false;
    /* 语音识别用向下混合到单通道、16KHz采样、native内用的DirectByteBuffer */
    private ByteBuffer mono16KHzbyteBuffer;

    /**
     * @brief 设置state回调
     * @param errorCallback 错误回调接口
     * @param stateCallback 状态回调接口
     * @param sampleCallback 音频数据回调接口
     */
    void setCallbacks(
            @Nullable final AudioRecordErrorCallback errorCallback,
            @Nullable final AudioRecordStateCallback stateCallback,
            @Nullable final SamplesReadyCallback sampleCallback) {
        // Any argument may be null; each notifier checks its callback before using it.
        this.errorCallback = errorCallback;
        this.stateCallback = stateCallback;
        this.audioSamplesReadyCallback = sampleCallback;
    }

    /**
     * @brief 标识是否是主流音频(主流、辅流)采集
     * @param flag 主流/辅流标识
     */
    public void setIsMainStream(boolean main) {
        isMainStream = main;
    }

    /**
     * @brief 保存native层的AudioRecord对象引用
     * @param nativeObject native层的AudioRecord对象
     */
    void setNativeObject(long nativeObject) { this.nativeObject = nativeObject; }
    /* 启用采集线程 */
    abstract boolean startRecording();
    /* 停止采集线程 */
    abstract boolean stopRecording();
    /* 硬件AEC支持情况 */
    boolean isAcousticEchoCancelerSupported() { return false; }
    /* 硬件NS支持情况 */
    boolean isNoiseSuppressorSupported() { return false; }

    /* 根据采样率和通道做AudioBuffer */
    int initRecording(int sampleRate, int channels) {
        // Rate and channels are stored first; doAudioRecordStateCallback reports them on start.
        this.sampleRate = sampleRate;
        this.channels = channels;
        // Example: 16-bit stereo at 48000 Hz gives 2 × 2 = 4 bytes per frame and 48000 / 100 = 480
        // frames, so emptyBytes holds 1920 bytes and 480 is returned; 44100 Hz gives 441 frames,
        // and a rate below 100 gives zero frames. An unsupported format throws here, after rate
        // and channels are already stored.
        final int bytesPerFrame = channels * (getBytesPerSample(audioFormat));
        final int framesPerBuffer = sampleRate / BUFFERS_PER_SECOND;
        // Allocated on the first call, and again when another rate or channel count needs a
        // different size.
        if (null == emptyBytes || emptyBytes.capacity() != bytesPerFrame * framesPerBuffer) {
            emptyBytes = ByteBuffer.allocateDirect(bytesPerFrame * framesPerBuffer);
        }
        HiCloudLog.d(TAG, "initRecording, ar:" + sampleRate +
                " ch:" + channels + " bs:" + framesPerBuffer);
        // The result is frames per channel in one 10 ms buffer; the size in bytes is this value
        // times bytesPerFrame.
        return framesPerBuffer;
    }

    /**
     * Allocated lazily, once, for 10 ms of 16 kHz mono: 160 samples times the sample size, so 320
     * bytes for 16-bit or 640 for float. The size uses audioFormat as it was at allocation and is
     * not recomputed later; only a release makes the next call allocate again.
     */
    public ByteBuffer getSpeechRecognizeBuffer() {
        if (null == mono16KHzbyteBuffer) {
            final int bytesPerSample = getBytesPerSample(audioFormat);
            mono16KHzbyteBuffer = ByteBuffer.allocateDirect(
                    bytesPerSample * (SPEECH_RECOGNIZE_SAMPLE_RATE / BUFFERS_PER_SECOND));
        }
        return mono16KHzbyteBuffer;
    }

    public void releaseSpeechRecognizeBuffer() {
        if (null != mono16KHzbyteBuffer) {
            // clear only resets position and limit; dropping the reference is what makes the next
            // getSpeechRecognizeBuffer allocate a new buffer.
            mono16KHzbyteBuffer.clear();
            mono16KHzbyteBuffer = null;
        }
    }

    /**
     * @brief AudioRecord 语音识别用数据开关
     * @param enable 语音识别用数据使能开关
     */
    void enableSpeechDataCapture(boolean enable) {
        HiCloudLog.d(TAG, "enableSpeechDataCapture:" + enable);
        // Only the enableSpeechCapture field changes; nothing in this class reads it.
        enableSpeechCapture = enable;
    }

    /**
     * @brief 麦克风静音设定
     * @param flag 麦克风静音标识
     */
    void setMicrophoneMute(boolean mute) { microphoneMute = mute; }

    /* 取得每个通道每一帧所占字节数 */
    static int getBytesPerSample(int audioFormat) {
        // Bytes per sample for one channel: IEC61937 and ENCODING_DEFAULT count as 16-bit. Any
        // other value throws IllegalArgumentException, which propagates out of initRecording or
        // getSpeechRecognizeBuffer.
        switch (audioFormat) {
            case AudioFormat.ENCODING_PCM_8BIT:
                return 1;
            case AudioFormat.ENCODING_DEFAULT:
            case AudioFormat.ENCODING_PCM_16BIT:
            case AudioFormat.ENCODING_IEC61937:
                return 2;
            case AudioFormat.ENCODING_PCM_FLOAT:
                return 4;
            default:
                throw new IllegalArgumentException("Bad audio format " + audioFormat);
        }
    }

    /**
     * @brief 获取音频采样率
     * @return 音频采样率
     */
    public int getSampleRate() {
        // Zero until initRecording has run.
        return sampleRate;
    }

    public int getChannels() {
        return channels;
    }

    /* 投递音频采集启用/停用状态消息给native */
    protected void doAudioRecordStateCallback(int audioState) {
        HiCloudLog.d(TAG, "doAudioRecordStateCallback: " + audioStateToString(audioState));
        if (null != stateCallback) {
            // A start reports the rate and channels stored by initRecording, so both are zero if
            // it never ran; a stop reports only the stream flag.
            if (audioState == AUDIO_RECORD_START) {
                stateCallback.onWebRtcAudioRecordStart(isMainStream, sampleRate, channels);
            } else if (audioState == AUDIO_RECORD_STOP) {
                stateCallback.onWebRtcAudioRecordStop(isMainStream);
            } else {
                HiCloudLog.e(TAG, "Invalid audio state");
            }
        }
    }

    /**
     * @brief 语音识别用音频频数据(ByteBuffer)准备完成
     * @details 采集线程中ByteBuffer被填充、被混合到单通道、然后重新采样到16KHz后的处理
     * @param audioBuffer ByteBuffer
     */
    protected void notifySpeechBufferPrepared(@NonNull ByteBuffer audioBuffer) {
        // 数据量:16KHz每10ms => 160 samples => 16bit时320bytes
        if (null != audioSamplesReadyCallback) {
            // Channel count and rate are the fixed speech constants, not this source's sampleRate
            // and channels; only the format and sample size come from the instance.
            AudioSamples audioSamples = new AudioSamples(
                    audioFormat, SPEECH_RECOGNIZE_CHANNEL, SPEECH_RECOGNIZE_SAMPLE_RATE,
                    audioBuffer, getBytesPerSample(audioFormat));
            // The second argument is true for a non-main stream, the negation of isMainStream.
            audioSamplesReadyCallback.onWebRtcAudioRecordSamplesReady(audioSamples, !isMainStream);
        }
    }

    /* 资源释放 */
    public void dispose() {
        // Only the callbacks are cleared, so any later state or sample notification is skipped;
        // the buffers and nativeObject are left as they are.
        HiCloudLog.d(TAG, "dispose");
        this.errorCallback = null;
        this.stateCallback = null;
        this.audioSamplesReadyCallback = null;
    }
    /* 音频采集启用/停用标识转换成可读字符串 */
    private static String audioStateToString(int state) {
        switch (state) {
            case AUDIO_RECORD_START:
                return "START";
            case AUDIO_RECORD_STOP:
                return "STOP";
            default:
                return "INVALID";
        }
    }
}
