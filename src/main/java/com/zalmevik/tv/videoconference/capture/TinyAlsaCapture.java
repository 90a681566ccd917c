/*
 * Captures audio from an ALSA device through a native reader on a background thread and hands each
 * 10 ms frame to an optional listener, and can also play it back locally. startRecord and
 * stopRecord share three static fields: the recording flag, the capture thread and the playback
 * thread. The capture thread opens the device and, when playback is requested, creates and starts
 * the playback thread itself. It then loops reading frames and writes each one straight into that
 * thread's AudioTrack. release() pauses and interrupts both threads, which ends the loop and
 * releases the track.
 */
package com.zalmevik.tv.videoconference.capture;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Build;

import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.conference.util.BaseUtil;
import com.zalmevik.tv.jni.TinyAlsaJni;
import com.zalmevik.tv.videoconference.R;
import com.zalmevik.tv.videoconference.util.ToastUtil;

import java.util.concurrent.LinkedBlockingDeque;

public class TinyAlsaCapture {

    private static final String TAG = "TinyAlsaCapture";

    private static final int PERIOD_MS = 10;

    public interface AudioFramePlayback {
        void onAudioFrame(byte[] buffer, int channel, int sampleRate, int sampleBit);
    }

    private static boolean sRecording;

    private static AudioRecordThread sAudioRecordThread;

    private static AudioPlayThread sAudioPlayThread;

    public static void startRecord(boolean play, AudioFramePlayback listener) {
        // A second start is ignored while the flag is set; only stopRecord clears it.
        if (sRecording) return;
        // Drops any threads left from an earlier run before new ones are created.
        release();
        sRecording = true;
        sAudioRecordThread = new AudioRecordThread(listener, play);
        sAudioRecordThread.start();
        LogUtil.i(TAG, "startRecord end");
    }

    public static void stopRecord() {
        LogUtil.w(TAG, "stopRecord ====>");
        // Threads are stopped before the flag is cleared, so a start that follows creates fresh
        // threads.
        release();
        sRecording = false;
    }

    /**
     * Each thread is paused before it is interrupted; pausing the playback thread stops and
     * releases its AudioTrack.
     */
    private static void release() {
        if (sAudioPlayThread != null) {
            sAudioPlayThread.pause();
            sAudioPlayThread.interrupt();
            sAudioPlayThread = null;
        }
        if (sAudioRecordThread != null) {
            sAudioRecordThread.pause();
            sAudioRecordThread.interrupt();
            sAudioRecordThread = null;
        }

    }

    /**
     * Reads frames until pause() clears isRun or sets mPaused; both flags are volatile because
     * pause() runs on another thread.
     */
    public static class AudioRecordThread extends Thread {

        private volatile boolean isRun = false;
        private volatile boolean mPaused = false;
        private final boolean mPlay;
        private final AudioFramePlayback mListener;

        public AudioRecordThread(AudioFramePlayback listener, boolean play) {
            mListener = listener;
            mPlay = play;
        }

        @Override
        public void run() {
            // Thread.run() with no Runnable does nothing, so this call has no effect on the loop.
            super.run();
            try {
                // If the device fails to open, isRun stays false, the loop is skipped and the
                // finally block still closes the device.
                this.isRun = BaseUtil.alsaOpen();
                // The playback thread builds its AudioTrack on its own thread, so the first writes
                // can arrive before the track exists.
                if (mPlay && sAudioPlayThread == null) {
                    sAudioPlayThread = new AudioPlayThread();
                    sAudioPlayThread.start();
                }
                LogUtil.i(TAG, "RecordThread");
                int sampleRate = TinyAlsaJni.getSampleRate();

                // bytes of 16-bit mono audio for one 10 ms period
                int frameSize = sampleRate / 50;

                LogUtil.i(TAG, "RecordThread, started:", frameSize);

                while (this.isRun && !this.mPaused) {

                    long start = System.currentTimeMillis();

                    // A new array is allocated on each pass, so an array already handed to the
                    // listener is never overwritten by the next read.
                    byte[] buffer = new byte[frameSize];

                    int ret = TinyAlsaJni.read(buffer);

                    LogUtil.ld(TAG, "RecordThread, record  cost:", System.currentTimeMillis() - start, ", ret:", ret);

                    // A negative result is a failed read; the loop waits 10 ms and retries without
                    // delivering a frame.
                    if (ret < 0) {
                        BaseUtil.sleep(10);
                        continue;
                    }

                    long processStart = System.currentTimeMillis();
                    if (mPlay) {
                        try {
                            // If the track is not built yet or has been released, this throws; the
                            // catch logs it and the frame still reaches the listener.
                            sAudioPlayThread.mAudioTrack.write(buffer, 0, buffer.length);
                        } catch (Throwable e) {
                            LogUtil.e(TAG, "PlayThread, track write error:", e.getMessage());
                        }
                    }

                    // Mono and 16 bits match the frame size computed above.
                    if (mListener != null) mListener.onAudioFrame(buffer, 1, sampleRate, 16);

                    long cost = System.currentTimeMillis() - processStart;
                    if (cost > 0) {
                        LogUtil.ld(TAG, "RecordThread, process cost:", cost);
                    }

                }
                LogUtil.i(TAG, "RecordThread, stopped:", TinyAlsaJni.close());
            } catch (IllegalStateException e) {
                // Only an IllegalStateException shows the user a toast; any other error is only
                // logged.
                ToastUtil.showTV(R.string.voice_input_error);
                LogUtil.e(TAG, "RecordThread, record error:", e);
            } catch (Throwable e) {
                LogUtil.e(TAG, "RecordThread, record error:", e);
            } finally {
                try {
                    TinyAlsaJni.close();
                    LogUtil.e(TAG, "RecordThread, close");
                } catch (Throwable e) {
                    LogUtil.e(TAG, "RecordThread, record release error:", e);
                }
            }
            // Marks the thread finished; the interrupt() override also sets mPaused.
            this.isRun = false;
            this.interrupt();
        }

        public void pause() {
            LogUtil.i(TAG, "RecordThread, pause");
            this.mPaused = true;
            this.isRun = false;
        }

        /**
         * Does not start a thread whose loop has already set isRun.
         */
        @Override
        public void start() {
            if (!this.isRun) super.start();
        }

        @Override
        public void interrupt() {
            // Pausing first makes the loop condition fail even if the thread is blocked outside
            // any interruptible call.
            this.pause();
            super.interrupt();
        }
    }

    /**
     * Builds and starts a streaming AudioTrack, then ends its run; the capture thread writes into
     * the track directly.
     */
    public static class AudioPlayThread extends Thread {

        private boolean isRun = true;
        private LinkedBlockingDeque<byte[]> mDataQueue = new LinkedBlockingDeque<>(100);
        private AudioTrack mAudioTrack;

        @Override
        public void run() {
            super.run();

            try {
                if (this.mAudioTrack == null) {

                    int sampleRate = TinyAlsaJni.getSampleRate();

                    // bytes of 16-bit mono audio for one 10 ms period
                    int bufferSize = sampleRate / 50;

                    // A sample rate below 50 Hz gives a zero size, and the thread exits without
                    // creating a track.
                    if (bufferSize <= 0) {
                        LogUtil.e(TAG, "PlayThread buffer is not available for " + bufferSize);
                        return;
                    }
                    LogUtil.i(TAG, "PlayThread");
                    AudioManager am = (AudioManager) BaseUtil.sApp.getSystemService(Context.AUDIO_SERVICE);
                    // In communication mode, the voice-call stream and speech attributes are used;
                    // otherwise, media and music are used.
                    boolean isCallMode = am.getMode() == AudioManager.MODE_IN_COMMUNICATION;

                    // AudioTrack.Builder exists from API 23; older releases use the deprecated
                    // constructor with the same format.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                        this.mAudioTrack = new AudioTrack.Builder()
                                .setAudioAttributes(new AudioAttributes.Builder()
                                        .setUsage(isCallMode ? AudioAttributes.USAGE_VOICE_COMMUNICATION : AudioAttributes.USAGE_MEDIA)
                                        .setContentType(isCallMode ? AudioAttributes.CONTENT_TYPE_SPEECH : AudioAttributes.CONTENT_TYPE_MUSIC)
                                        .setLegacyStreamType(isCallMode ? AudioManager.STREAM_VOICE_CALL : AudioManager.STREAM_MUSIC)
                                        .build())
                                .setAudioFormat(new AudioFormat.Builder()
                                        .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                                        .setSampleRate(sampleRate)
                                        .setChannelMask(AudioFormat.CHANNEL_OUT_MONO)
                                        .build())
                                .setTransferMode(AudioTrack.MODE_STREAM)
                                .setBufferSizeInBytes(bufferSize)
                                .build();
                    } else {
                        this.mAudioTrack = new AudioTrack(isCallMode ? AudioManager.STREAM_VOICE_CALL : AudioManager.STREAM_MUSIC,
                                sampleRate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT,
                                bufferSize, AudioTrack.MODE_STREAM);
                    }
                }

                // Does not start playback if pause() ran while the track was being built; the
                // track is released instead.
                synchronized (this) {
                    if (this.isRun) {
                        this.mAudioTrack.play();
                        LogUtil.i(TAG, "PlayThread play");
                    } else {
                        release();
                    }
                }
            } catch (Throwable e) {
                LogUtil.e(TAG, "PlayThread, play out error:", e);
            }

        }

        /**
         * Clears isRun before releasing, so a run() that has not yet reached its synchronized
         * block releases instead of playing.
         */
        public void pause() {
            this.isRun = false;
            release();
        }

        @Override
        public void interrupt() {
            this.pause();
            super.interrupt();
        }

        /**
         * Shares the lock with run(), so play() and release() never interleave; nulling the field
         * makes a second call a no-op.
         */
        private void release() {
            synchronized (this) {
                if (this.mAudioTrack != null) {
                    this.mAudioTrack.flush();
                    this.mAudioTrack.stop();
                    this.mAudioTrack.release();
                    this.mAudioTrack = null;
                }
            }
        }
    }

}
