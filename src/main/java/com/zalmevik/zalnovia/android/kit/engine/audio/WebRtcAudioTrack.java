/*
 * Default playback. initPlayout allocates a direct buffer whose address native caches and builds a
 * streaming 16-bit voice-communication AudioTrack. startPlayout plays the track and starts a
 * thread that repeatedly asks native to fill the buffer and writes it to the track with blocking
 * writes. stopPlayout ends the thread (waiting up to 2 seconds), then stops and releases the
 * track. Failures at each stage are logged with the audio manager state and passed to the error
 * callback, and start and stop go to the state callback. initPlayout must precede startPlayout,
 * since it creates both the track and the buffer.
 */
package com.zalmevik.zalnovia.android.kit.engine.audio;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Process;

import androidx.annotation.Nullable;

import com.zalmevik.zalnovia.android.kit.HiCloudLog;

import java.nio.ByteBuffer;

import org.webrtc.CalledByNative;

/**
 * @brief 默认的音频播放，把native解码出的下行音频写入系统AudioTrack
 */
class WebRtcAudioTrack extends AudioOutput {
    private static final String TAG = "WebRtcAudioTrack";

    private final Context context;
    private final AudioManager audioManager;
    private AudioTrackErrorCallback errorCallback;
    private AudioTrackStateCallback stateCallback;
    private ByteBuffer byteBuffer;
    /**
     * Null before initPlayout and after any failure or stop, since releaseAudioResources clears
     * it.
     */
    private @Nullable AudioTrack audioTrack;
    private @Nullable AudioTrackThread audioThread;

    /* 播放线程：每次向native取10ms数据写入AudioTrack */
    private class AudioTrackThread extends Thread {
        /**
         * Volatile so that stopThread, called from another thread, ends the loop; the write thread
         * also clears it itself on a write error.
         */
        private volatile boolean keepAlive = true;

        AudioTrackThread(String name) {
            super(name);
        }

        @Override
        public void run() {
            // Gives block writes urgent audio scheduling priority.
            Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
            final int sizeInBytes = byteBuffer.capacity();
            while (keepAlive) {
                // Native writes one block into byteBuffer through its cached address; sizeInBytes
                // is the whole buffer.
                nativeGetPlayoutData(nativeAudioTrack, sizeInBytes);
                // When muted, the block is replaced with the emptyBytes contents. Clearing
                // emptyBytes after the copy readies it for the next muted block, and position 0
                // lets write read from the start.
                if (speakerMute) {
                    byteBuffer.clear();
                    byteBuffer.put(emptyBytes);
                    emptyBytes.clear();
                    byteBuffer.position(0);
                }
                // WRITE_BLOCKING waits until the track accepts the block, which paces the loop to
                // the playback rate.
                int bytesWritten = audioTrack.write(byteBuffer, sizeInBytes, AudioTrack.WRITE_BLOCKING);
                // A short write is only logged. A negative result is an error code, which ends the
                // loop and is reported as a runtime error.
                if (bytesWritten != sizeInBytes) {
                    HiCloudLog.e(TAG, "AudioTrack.write played invalid number of bytes: " + bytesWritten);
                    if (bytesWritten < 0) {
                        keepAlive = false;
                        reportWebRtcAudioTrackError("AudioTrack.write failed: " + bytesWritten);
                    }
                }
                // write advances the buffer position, so rewind returns it to 0 before native
                // writes the next block.
                byteBuffer.rewind();
            }
        }

        void stopThread() {
            keepAlive = false;
        }
    }

    WebRtcAudioTrack(Context context, AudioManager audioManager,
            @Nullable AudioTrackErrorCallback errorCallback, @Nullable AudioTrackStateCallback stateCallback) {
        this.context = context;
        this.audioManager = audioManager;
        this.errorCallback = errorCallback;
        this.stateCallback = stateCallback;
    }

    @Override
    @CalledByNative
    boolean initPlayout(int sampleRate, int channels, double bufferSizeFactor) {
        super.initPlayout(sampleRate, channels, bufferSizeFactor);
        // The size equals emptyBytes as set by super.initPlayout. Native caches the address, so
        // the buffer must exist before the thread asks for data.
        byteBuffer = ByteBuffer.allocateDirect(emptyBytes.capacity());
        nativeCacheDirectBufferAddress(nativeAudioTrack, byteBuffer);
        // Any channel count other than 1 is treated as stereo.
        int channelConfig = channels == 1 ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO;
        int minBufferSize = AudioTrack.getMinBufferSize(sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT);
        // getMinBufferSize signals errors with negative values, which fall below the capacity and
        // are rejected here, as is a minimum smaller than one block.
        if (minBufferSize < byteBuffer.capacity()) {
            reportWebRtcAudioTrackInitError("AudioTrack.getMinBufferSize returns an invalid value.");
            return false;
        }
        try {
            // The track buffer is the minimum scaled by bufferSizeFactor and truncated; e.g. a
            // 3840-byte minimum with factor 1.5 gives 5760 bytes.
            audioTrack = new AudioTrack.Builder()
                    .setAudioAttributes(new AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION)
                            .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH).build())
                    .setAudioFormat(new AudioFormat.Builder()
                            .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                            .setSampleRate(sampleRate).setChannelMask(channelConfig).build())
                    .setBufferSizeInBytes((int) (minBufferSize * bufferSizeFactor))
                    .setTransferMode(AudioTrack.MODE_STREAM)
                    .build();
        } catch (IllegalArgumentException | UnsupportedOperationException e) {
            reportWebRtcAudioTrackInitError(e.getMessage());
            releaseAudioResources();
            return false;
        }
        // The builder can return a track that is not initialized instead of throwing; releasing it
        // puts audioTrack back to null.
        if (audioTrack.getState() != AudioTrack.STATE_INITIALIZED) {
            reportWebRtcAudioTrackInitError("Initialization of audio track failed.");
            releaseAudioResources();
            return false;
        }
        return true;
    }

    @Override
    @CalledByNative
    boolean startPlayout() {
        HiCloudLog.d(TAG, "startPlayout");
        // Null when init failed or playout already stopped, in which case nothing starts.
        if (audioTrack == null) {
            return false;
        }
        try {
            audioTrack.play();
        } catch (IllegalStateException e) {
            reportWebRtcAudioTrackStartError(AudioTrackStartErrorCode.AUDIO_TRACK_START_EXCEPTION, e.getMessage());
            releaseAudioResources();
            return false;
        }
        // play can return without throwing yet leave the track not playing; the state-mismatch
        // code tells that apart from an exception.
        if (audioTrack.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) {
            reportWebRtcAudioTrackStartError(AudioTrackStartErrorCode.AUDIO_TRACK_START_STATE_MISMATCH,
                    "AudioTrack.play failed - incorrect state :" + audioTrack.getPlayState());
            releaseAudioResources();
            return false;
        }
        // Each start makes a new thread; stopPlayout nulls the field, so a later start creates a
        // fresh one.
        audioThread = new AudioTrackThread("AudioTrackJavaThread");
        audioThread.start();
        if (stateCallback != null) {
            stateCallback.onWebRtcAudioTrackStart();
        }
        return true;
    }

    @Override
    @CalledByNative
    boolean stopPlayout() {
        HiCloudLog.d(TAG, "stopPlayout");
        // The thread is stopped first so no write runs on a track being stopped or released. join
        // waits at most 2 seconds, and an interrupt is restored on the calling thread.
        if (audioThread != null) {
            audioThread.stopThread();
            try {
                audioThread.join(2000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            audioThread = null;
        }
        if (audioTrack != null) {
            try {
                audioTrack.stop();
            } catch (IllegalStateException e) {
                HiCloudLog.e(TAG, "AudioTrack.stop failed: " + e.getMessage());
            }
            // The stop notice fires only when a track existed, so a second stop does not report
            // again.
            if (stateCallback != null) {
                stateCallback.onWebRtcAudioTrackStop();
            }
        }
        releaseAudioResources();
        return true;
    }

    @Override
    @CalledByNative
    int GetPlayoutUnderrunCount() {
        // -1 tells native that no track exists.
        return audioTrack != null ? audioTrack.getUnderrunCount() : -1;
    }

    @Override
    @CalledByNative
    boolean setStreamVolume(int volume) {
        // Devices with fixed volume refuse the change. Otherwise the voice-call stream is set with
        // no flags, so no volume UI is shown.
        if (audioManager.isVolumeFixed()) {
            return false;
        }
        audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, volume, 0);
        return true;
    }

    @Override
    @CalledByNative
    int getStreamMaxVolume() {
        return audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
    }

    @Override
    @CalledByNative
    int getStreamVolume() {
        return audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
    }

    /**
     * Playout is stopped before the callbacks are dropped, so a registered state callback still
     * gets the stop notice.
     */
    void dispose() {
        stopPlayout();
        errorCallback = null;
        stateCallback = null;
    }

    private void releaseAudioResources() {
        if (audioTrack != null) {
            audioTrack.release();
            audioTrack = null;
        }
    }

    private void reportWebRtcAudioTrackInitError(String errorMessage) {
        HiCloudLog.e(TAG, "Init playout error: " + errorMessage);
        WebRtcAudioUtils.logAudioState(TAG, context, audioManager);
        if (errorCallback != null) {
            errorCallback.onWebRtcAudioTrackInitError(errorMessage);
        }
    }

    private void reportWebRtcAudioTrackStartError(AudioTrackStartErrorCode errorCode, String errorMessage) {
        HiCloudLog.e(TAG, "Start playout error: " + errorCode + ". " + errorMessage);
        WebRtcAudioUtils.logAudioState(TAG, context, audioManager);
        if (errorCallback != null) {
            errorCallback.onWebRtcAudioTrackStartError(errorCode, errorMessage);
        }
    }

    private void reportWebRtcAudioTrackError(String errorMessage) {
        HiCloudLog.e(TAG, "Run-time playback error: " + errorMessage);
        WebRtcAudioUtils.logAudioState(TAG, context, audioManager);
        if (errorCallback != null) {
            errorCallback.onWebRtcAudioTrackError(errorMessage);
        }
    }

    private native void nativeCacheDirectBufferAddress(long nativeAudioTrackJni, ByteBuffer byteBuffer);

    private native void nativeGetPlayoutData(long nativeAudioTrackJni, int bytes);
}
