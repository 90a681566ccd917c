/*
 * Captures 16 kHz mono 16-bit PCM from the camcorder source, loops it to a local playback track
 * and hands each chunk to a listener. startRecord launches a record thread and a track thread. The
 * track thread only creates and starts the AudioTrack, and the record thread writes into it after
 * each read. The threads are shared through static fields. stopRecord tears down the track first
 * and then signals the record loop to end, after which that thread stops and releases the recorder
 * itself.
 */
package com.zalmevik.tv.videoconference.capture;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;

import java.util.Arrays;

import com.zalmevik.conference.engine.utils.LogUtil;

public class AudioCapture {

    private static final String TAG = "AudioCapture";

    private static AudioRecordThread sAudioRecordThread;

    private static AudioTrackThread mAudioTrackThread;

    /**
     * Guards startRecord against a second start; only releaseAudioRecord clears it.
     */
    private static boolean sRecording;

    public abstract static class RecordThread extends Thread {
        abstract void pause();
    }

    public interface AudioFramePlayback {
        void onAudioFrame(byte[] data, int channels, int sampleRate, int audioBits);
    }

    /**
     * Returns at once while already recording, so the listener passed to a second call is ignored
     * until stopRecord runs.
     */
    public static void startRecord(AudioFramePlayback mListener) {
        if (sRecording) {
            return;
        }
        sRecording = true;
        sAudioRecordThread = new AudioRecordThread(mListener);
        sAudioRecordThread.start();
        mAudioTrackThread = new AudioTrackThread();
        mAudioTrackThread.start();
        LogUtil.i(TAG, "startRecord end");
    }

    public static void releaseAudioTrack() {
        if (mAudioTrackThread != null) {
            mAudioTrackThread.pause();
            mAudioTrackThread.interrupt();
            mAudioTrackThread = null;
        }
    }

    public static void releaseAudioRecord() {
        sRecording = false;
        if (sAudioRecordThread != null) {
            // pause only clears the loop flag; the thread finishes its current blocking read, then
            // stops and releases the recorder on its own.
            sAudioRecordThread.pause();
            sAudioRecordThread = null;
        }
    }

    public static void stopRecord() {
        // The track goes first because the record loop checks the static track field and catches
        // write errors, so a track released in between only logs.
        releaseAudioTrack();
        releaseAudioRecord();
    }

    public static class AudioRecordThread extends RecordThread {

        private volatile boolean isRun = false;
        private AudioFramePlayback mListener;
        private AudioRecord mAudioRecord;

        public AudioRecordThread(AudioFramePlayback listener) {
            this.mListener = listener;
        }

        @Override
        public void run() {
            super.run();
            try {
                isRun = true;
                LogUtil.i(TAG, "AudioRecordThread, before getMinBufferSize");
				// At 16000 Hz mono 16-bit, one second is 32000 bytes; a minimum buffer of, say,
				// 1280 bytes gives reads of up to 40 ms.
				int minBuffersize = AudioRecord.getMinBufferSize(16000,
						AudioFormat.CHANNEL_IN_MONO,
						AudioFormat.ENCODING_PCM_16BIT);
                LogUtil.i(TAG, "AudioRecordThread, before new AudioRecord");
                if (mAudioRecord == null) {
					// Created only when absent; the finally block nulls it again after release.
					mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.CAMCORDER,
														16000,
	                        AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT,
	                        minBuffersize);
                }
                LogUtil.i(TAG, "AudioRecordThread, before startRecording");
                mAudioRecord.startRecording();
                byte[] buffer = new byte[minBuffersize];
                LogUtil.i(TAG, "AudioRecordThread, started");
                while (isRun) {
                    // Read blocks until data arrives. Only the count that read returns is
                    // forwarded, and an error code ends the loop.
                    int read = mAudioRecord.read(buffer, 0, minBuffersize);
                    if (read < 0) {
                        LogUtil.i(TAG, "AudioRecordThread, read error:" + read);
                        break;
                    }
                    if (read == 0) {
                        continue;
                    }
                    LogUtil.ld (TAG, "AudioRecordThread, readed:", read);
                    // Loop the captured audio back to the local playback track
                    if (mAudioTrackThread != null && mAudioTrackThread.mAudioTrack != null) {
                        try {
                            // Writes only the count actually read; the catch keeps a track
                            // released by another thread from ending capture.
                            mAudioTrackThread.mAudioTrack.write(buffer, 0, read);
                        } catch (Throwable t) {
                            LogUtil.e(TAG, "AudioRecordThread, track write error:", t.getMessage());
                        }
                    }

                    if (mListener != null) {
                        // A full read passes the shared buffer, which the next read overwrites, so
                        // the listener must finish with it before returning; a short read of, for
                        // example, 640 bytes passes a 640-byte copy.
                        mListener.onAudioFrame(read == minBuffersize ? buffer : Arrays.copyOf(buffer, read),
                                1, 16000, 16);
                    }
                }
                LogUtil.i(TAG, "AudioRecordThread, stop read");
                if (mAudioRecord != null) {
                    mAudioRecord.stop();
                }
                LogUtil.i(TAG, "AudioRecordThread, stopped");
            } catch (IllegalStateException e) {
                LogUtil.e(TAG, "AudioRecordThread, record error:", e);
            } catch (Throwable t) {
                LogUtil.e(TAG, "AudioRecordThread, record error:", t);
            } finally {
                // Runs on every exit path, including errors in startRecording, so the recorder is
                // released whenever it was created.
                try {
                    if (mAudioRecord != null) {
                        mAudioRecord.release();
                        LogUtil.i(TAG, "AudioRecordThread, released");
                        mAudioRecord = null;
                    }
                } catch (Throwable t) {
                    LogUtil.e(TAG, "AudioRecordThread, record release error:", t);
                }
            }
            isRun = false;
            interrupt();
        }

        @Override
        public void pause() {
            LogUtil.i(TAG, "AudioRecordThread, pause");
            isRun = false;
        }

        @Override
        public void start() {
            if(!isRun) {
                super.start();
            }
        }

        @Override
        public void interrupt() {
            super.interrupt();
        }
    }

    public static class AudioTrackThread extends Thread {
        /**
         * Starts true, so a pause that runs before run begins is seen and the track is released
         * instead of played.
         */
        private volatile boolean isRun = true;
        private volatile AudioTrack mAudioTrack;

        private int mBufferSizeInBytes = 0;

        @Override
        public void run() {
            super.run();
            try {

                if (mAudioTrack == null) {
                    mBufferSizeInBytes = AudioTrack.getMinBufferSize(16000,
                            AudioFormat.CHANNEL_OUT_STEREO,
                            AudioFormat.ENCODING_PCM_16BIT);
                    // A non-positive size is an error code, so the thread exits without a track
                    // and the record loop skips playback.
                    if (mBufferSizeInBytes <= 0) {
                        LogUtil.i(TAG, "AudioTrackThread buffer is not available for " + mBufferSizeInBytes);
                        return;
                    }
                    mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
                            16000,
                            AudioFormat.CHANNEL_OUT_MONO,
                            AudioFormat.ENCODING_PCM_16BIT,
                            mBufferSizeInBytes,
                            AudioTrack.MODE_STREAM);
                }

                // If pause already ran, play is skipped and the track is released here.
                if (isRun) {
                    // play returns immediately; the track keeps playing in streaming mode and is
                    // fed by the record thread after this thread exits.
                    mAudioTrack.play();
                } else {
                    release();
                }
            } catch (Throwable t) {
                LogUtil.e(TAG, "AudioTrackThread, play out error:", t);
            }
            isRun = false;
            interrupt();
        }

        public void pause() {
            isRun = false;
            release();
        }

        /**
         * Synchronized so that pause from the caller and release from run cannot free the same
         * track twice; the null check makes repeat calls do nothing.
         */
        private void release() {
            synchronized (this) {
                if (mAudioTrack != null) {
                    mAudioTrack.flush();
                    mAudioTrack.stop();
                    mAudioTrack.release();
                    mAudioTrack = null;
                }
            }
        }
    }

    /**
     * True only for the QUICK_SHARE and HISENSE_CAP capture values, false for every other value.
     */
    public static boolean noAudio(@Capture int capture) {
        return capture == Capture.QUICK_SHARE || capture == Capture.HISENSE_CAP;
    }
}
