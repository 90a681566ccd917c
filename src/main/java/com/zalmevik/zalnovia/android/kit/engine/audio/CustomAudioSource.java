/*
 * Capture source fed by the application instead of a microphone. After native calls initRecording,
 * putPacket fills a direct buffer whose address native has cached, and each full buffer goes to
 * native. Muting and optional 16 kHz mono speech data are applied on the way. In native mode
 * putPacket drops data, and startRecording only passes the native handle to the listener.
 * bufferLock guards the buffer against putPacket racing with initRecording and stopRecording,
 * while started and useNative are volatile because native and application threads both read them.
 */
package com.zalmevik.zalnovia.android.kit.engine.audio;

import com.zalmevik.zalnovia.android.kit.HiCloudLog;
import com.zalmevik.zalnovia.android.kit.NativeHandlerListener;
import com.zalmevik.zalnovia.android.kit.engine.HiCloudRTCBase;

import java.nio.ByteBuffer;

import org.webrtc.CalledByNative;

/**
 * @brief 用户定制的音频采集源
 * @details 应用层通过putPacket送入PCM数据，每凑满10ms交给native；native采集模式下（useNative），
 * 数据由应用层直接写入native，这里只把native句柄交给应用层
 */
class CustomAudioSource extends AudioInput {
    /* native直接采集开关 */
    private volatile boolean useNative;
    /* native是否已启动本采集源 */
    private volatile boolean started;
    private NativeHandlerListener nativeHandlerListener;
    /* 交给native的10ms数据缓冲区 */
    private ByteBuffer byteBuffer;
    private final Object bufferLock = new Object();

    CustomAudioSource(boolean useNative) {
        this.useNative = useNative;
    }

    void setUseNative(boolean useNative) {
        this.useNative = useNative;
    }

    boolean started() {
        return started;
    }

    void setNativeHandlerListener(NativeHandlerListener listener) {
        nativeHandlerListener = listener;
        // A listener set while native capture already runs still gets the handle.
        if (started && useNative && listener != null) {
            listener.onNativeHandler(NativeHandlerListener.HANDLER_TYPE.HANDLER_TYPE_AUDIO_INPUT, nativeObject);
        }
    }

    @Override
    @CalledByNative
    void setNativeObject(long nativeObject) {
        super.setNativeObject(nativeObject);
    }

    @Override
    @CalledByNative
    int initRecording(int sampleRate, int channels) {
        int framesPerBuffer = super.initRecording(sampleRate, channels);
        // The buffer matches the emptyBytes size set up by super.initRecording, and native caches
        // its address so nativeDataIsRecorded reads bytes from it directly. A replacement buffer
        // must be cached again, which happens here under the lock so putPacket never fills a
        // buffer native does not know.
        synchronized (bufferLock) {
            byteBuffer = ByteBuffer.allocateDirect(emptyBytes.capacity());
            nativeCacheDirectBufferAddress(nativeObject, byteBuffer);
        }
        return framesPerBuffer;
    }

    @Override
    @CalledByNative
    boolean startRecording() {
        HiCloudLog.d(TAG, "startRecording, useNative:" + useNative);
        started = true;
        doAudioRecordStateCallback(AUDIO_RECORD_START);
        NativeHandlerListener listener = nativeHandlerListener;
        if (useNative && listener != null) {
            listener.onNativeHandler(NativeHandlerListener.HANDLER_TYPE.HANDLER_TYPE_AUDIO_INPUT, nativeObject);
        }
        return true;
    }

    @Override
    @CalledByNative
    boolean stopRecording() {
        HiCloudLog.d(TAG, "stopRecording");
        // The stop notice fires once per start, even if native calls stop twice.
        if (started) {
            started = false;
            doAudioRecordStateCallback(AUDIO_RECORD_STOP);
        }
        // Dropping a partly filled buffer keeps leftover bytes from one session out of the first
        // block of the next.
        synchronized (bufferLock) {
            if (byteBuffer != null) {
                byteBuffer.clear();
            }
        }
        return true;
    }

    /**
     * @brief 送入一帧PCM数据；未启动或native采集模式下丢弃
     */
    void putPacket(HiCloudRTCBase.AudioFrame packet) {
        if (!started || useNative || packet == null || packet.data == null) {
            return;
        }
        synchronized (bufferLock) {
            // Still null until initRecording has run, so early packets are discarded.
            if (byteBuffer == null) {
                return;
            }
            // A packet is split across as many blocks as it spans. Example: a 960-byte buffer
            // already holding 200 bytes takes 760 bytes of a 2000-byte packet and delivers, takes
            // 960 more and delivers again, and keeps the last 280 bytes waiting for the next
            // packet.
            int offset = 0;
            while (offset < packet.data.length) {
                int count = Math.min(byteBuffer.remaining(), packet.data.length - offset);
                byteBuffer.put(packet.data, offset, count);
                offset += count;
                if (!byteBuffer.hasRemaining()) {
                    deliverBuffer();
                }
            }
        }
    }

    /* 一个满的10ms缓冲区交给native，并按需提供语音识别数据 */
    private void deliverBuffer() {
        // While muted, the block is overwritten with the emptyBytes contents, which have the same
        // capacity, so native still gets a block on time. emptyBytes is cleared first so the whole
        // of it is copied.
        if (microphoneMute) {
            byteBuffer.clear();
            emptyBytes.clear();
            byteBuffer.put(emptyBytes);
        }
        // Native reads the full capacity from the cached address, so the buffer position need not
        // be reset before this call.
        nativeDataIsRecorded(nativeObject, byteBuffer.capacity());
        // Speech data is produced only for 2-byte samples and unmuted input. If capture already
        // has the speech rate and channel count, the block is passed as is; otherwise native
        // converts it into the speech buffer, and a result of 0 or less means there is nothing to
        // send.
        if (enableSpeechCapture && !microphoneMute && getBytesPerSample(audioFormat) == 2) {
            if (sampleRate == SPEECH_RECOGNIZE_SAMPLE_RATE && channels == SPEECH_RECOGNIZE_CHANNEL) {
                notifySpeechBufferPrepared(byteBuffer);
            } else {
                ByteBuffer speechBytes = getSpeechRecognizeBuffer();
                if (nativeGetMono16KHzData(nativeObject, speechBytes) > 0) {
                    notifySpeechBufferPrepared(speechBytes);
                }
            }
        }
        // Readies the buffer to fill again from position zero.
        byteBuffer.clear();
    }

    @Override
    public void dispose() {
        // Clearing started first makes putPacket drop any packet that arrives during teardown.
        started = false;
        nativeHandlerListener = null;
        super.dispose();
    }

    private native void nativeCacheDirectBufferAddress(long nativeAudioRecordJni, ByteBuffer byteBuffer);

    private native void nativeDataIsRecorded(long nativeAudioRecordJni, int bytes);

    private native int nativeGetMono16KHzData(long nativeAudioRecordJni, ByteBuffer outputBuffer);
}
