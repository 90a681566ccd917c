/*
 * Captures raw PCM from an AudioRecord on its own thread and hands each chunk to onCaptured, an
 * empty hook that subclasses override. The shorter startRecord overloads fill in the MediaConst
 * defaults: the voice-communication source at 16 kHz, mono, 16-bit. startRecord sets the volatile
 * flag and starts the loop. stopRecord clears that flag, joins the thread, then stops and releases
 * the record. getVolume is a standalone level helper for 16-bit little-endian buffers.
 */
package com.zalmevik.tv.videoconference.media;

import android.media.AudioRecord;
import android.util.Log;

import com.zalmevik.tv.videoconference.media.codec.MediaEncoder;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

/**
 * 音频数据获取类
 */
public class AudioRecorder implements MediaEncoder.IRawProvider {
    private static final String TAG = AudioRecorder.class.getSimpleName();
    private AudioRecord mAudioRecord;
    /**
     * Written by the thread calling startRecord or stopRecord and polled by the capture thread on
     * each pass; volatile makes stopRecord's false visible there.
     */
    private volatile boolean mRecording;
    private Thread mRecordThread;

    public AudioRecorder() {
    }

    /**
     * @desc 开始采集
     */
    public void startRecord() {
        startRecord(MediaConst.RECORD_SOURCE);
    }

    /**
     * @desc 开始采集
     */
    public void startRecord(int audioSource) {
        startRecord(audioSource, MediaConst.SAMPLE_RATE, MediaConst.CHANNEL_IN, MediaConst.FORMAT);
    }

    /**
     * @desc 开始采集
     */
    public void startRecord(int audioSource, int samplerate, int channelConfig, int audioFormat) {
        Log.i(TAG, "getMinBufferSize " + 2048 + " bytes");
        try {
            // The native buffer is 4096 bytes, twice each 2048-byte read. If the constructor or
            // startRecording throws, the catch below logs it and no thread is started.
            mAudioRecord = new AudioRecord(audioSource, samplerate, channelConfig,
                    audioFormat, 4096);
            mAudioRecord.startRecording();
            mRecording = true;
            // The lambda reads through this local, so the loop keeps its own record even after
            // stopRecord nulls the field.
            final AudioRecord record = mAudioRecord;
            mRecordThread = new Thread(() -> {
                final int bufferSize = 2048;
                byte[] buffer = new byte[bufferSize];
                while (mRecording) {
                    int readSize = record.read(buffer, 0, bufferSize);
                    if (readSize < 0) {
                        Log.e(TAG, "AudioRecord read error:" + readSize);
                        continue;
                    }
                    // A full read hands over the shared buffer itself, which the next read
                    // overwrites, so onCaptured must be done with it before returning; a short
                    // read of 1000 bytes gets its own 1000-byte copy.
                    onCaptured(readSize == bufferSize ? buffer : Arrays.copyOf(buffer, readSize));
                    Log.d(TAG, "read " + readSize + " bytes");
                }
            });
            mRecordThread.start();
        } catch (Throwable e) {
            Log.e(TAG, "AudioRecord init error:" + e);
        }
    }

    /**
     * @desc 获取音量
     */
    public int getVolume(int dbValue, byte[] data) {
        // Returns 10·log10(mean square / dbValue). Samples 100 and -100 give a mean of 10000, so
        // dbValue 1 yields 40. All-zero samples give negative infinity, which the int cast turns
        // into Integer.MIN_VALUE, and empty data gives NaN and so 0.
        short[] buffer = bytesToShort(data);
        long v = 0;
        for (int i = 0; i < buffer.length; i++) {
            v += buffer[i] * buffer[i];
        }
        double mean = v / (double) buffer.length;
        return (int) (10 * Math.log10(mean / dbValue));
    }

    private short[] bytesToShort(byte[] src) {
        if (src == null) {
            return null;
        }
        // An odd trailing byte is dropped: 5 bytes give 2 samples.
        short[] res = new short[src.length / 2];
        ByteBuffer.wrap(src).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(res);
        return res;
    }

    //结束录制
    public void stopRecord() {
        mRecording = false;
        if (mRecordThread != null) {
            mRecordThread.interrupt();
            // A join from the capture thread itself would wait on itself forever, so that case
            // skips it.
            if (mRecordThread != Thread.currentThread()) {
                try {
                    // The thread is joined before the AudioRecord is stopped and released, so no
                    // read runs on a released record.
                    mRecordThread.join();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }
        if (mAudioRecord != null) {
            if (mAudioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                mAudioRecord.stop();
            }
            mAudioRecord.release();
            mAudioRecord = null;
        }
    }

    /**
     * Empty hook that ScreenRecorder overrides to pass each chunk to its audio encoder.
     */
    @Override
    public void onCaptured(byte[] data) {
    }
}
