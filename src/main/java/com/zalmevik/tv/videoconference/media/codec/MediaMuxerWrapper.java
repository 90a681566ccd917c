/*
 * Wraps one MediaMuxer that writes an MPEG-4 file for at most one video and one audio
 * MediaEncoder. Encoders register through addEncoder and are linked and prepared by prepare. Each
 * encoder then adds its track on a format change and calls start, and the muxer starts only after
 * every registered encoder has done so. Each encoder calls stop at end of stream, and the last
 * call stops and releases the muxer. Samples written while the muxer is not started are dropped.
 */
package com.zalmevik.tv.videoconference.media.codec;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import com.zalmevik.conference.engine.utils.LogUtil;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

public class MediaMuxerWrapper {
    public static String TAG = MediaMuxerWrapper.class.getSimpleName();

    private String mOutputPath;
    private MediaMuxer mMuxer;
    private int mEncoderCount, mStartedCount;
    private boolean mStarted;

    private MediaEncoder mVideoEncoder, mAudioEncoder;

    public MediaMuxerWrapper(String filePath) throws IOException {
        mOutputPath = filePath;
        File file = new File(mOutputPath);
        // A file path is reduced to its parent. mkdirs creates every missing level.
        if (!file.isDirectory()) {
            file = file.getParentFile();
        }
        if (file != null && !file.exists()) {
            file.mkdirs();
        }
        LogUtil.w(TAG, "create MediaMuxer save at:", mOutputPath);
        try {
            mMuxer = new MediaMuxer(filePath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        } catch (IOException e) {
            LogUtil.e(TAG, "create MediaMuxer failed:", e);
            throw e;
        }
    }

    /**
     * This returns false for a second encoder of the same kind or for any other subclass.
     * mEncoderCount sets how many start calls the muxer waits for.
     */
    public boolean addEncoder(MediaEncoder encoder) {
        if (encoder instanceof MediaVideoEncoder) {
            if (mVideoEncoder == null) {
                mVideoEncoder = encoder;
                mEncoderCount++;
                return true;
            } else {
                LogUtil.e(TAG, "addEncoder, video encoder exists, skip");
            }
        } else if (encoder instanceof MediaAudioEncoder) {
            if (mAudioEncoder == null) {
                mAudioEncoder = encoder;
                mEncoderCount++;
                return true;
            } else {
                LogUtil.e(TAG, "addEncoder, audio encoder exists, skip");
            }
        } else {
            LogUtil.e(TAG, "addEncoder, unknown encoder, skip");
        }
        return false;
    }

    public void prepare() {
        if (mVideoEncoder != null) {
            // The encoder's drain uses this back-reference for addTrack, start, writeSampleData
            // and stop.
            mVideoEncoder.mMuxer = this;
            mVideoEncoder.prepare();
        }
        if (mAudioEncoder != null) {
            mAudioEncoder.mMuxer = this;
            mAudioEncoder.prepare();
        }
    }

    /**
     * With two encoders, the first call makes the count 1 and returns false, and the second makes
     * it 2 and starts the muxer. A failed start is only printed and leaves mStarted false.
     */
    synchronized boolean start() {
        mStartedCount++;
        if ((mEncoderCount > 0) && (mStartedCount == mEncoderCount)) {
            try {
                mMuxer.start();
                mStarted = true;
                LogUtil.i(TAG, "start");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return mStarted;
    }

    /**
     * This mirrors start's count: only the call that brings the count to zero stops the muxer and
     * returns true. release runs in finally, so a throwing stop still releases, and that call
     * returns false.
     */
    synchronized boolean stop() {
        --mStartedCount;
        if (mStartedCount == 0) {
            try {
                mMuxer.stop();
                mStarted = false;
                LogUtil.i(TAG, "stop");
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                mMuxer.release();
            }
        }
        return false;
    }


    /**
     * add a track for the given format. this is called from encoder.
     *
     * @param format output format of the encoder
     * @return track index, or -1 if the muxer is already running
     */
    /*package*/
    synchronized int addTrack(final MediaFormat format) {
        if (mStarted) {// ignore once the muxer has started
            LogUtil.e(TAG, "addTrack, muxer running, ignore");
            return -1;
        }
        int track = mMuxer.addTrack(format);
        LogUtil.i(TAG, "addTrack, count:", mEncoderCount, ", track:", track, ", format:", format);
        return track;
    }


    /**
     * write encoded data to muxer
     */
    public void writeSampleData(final int trackIndex, final ByteBuffer byteBuf, final MediaCodec.BufferInfo bufferInfo) {
        // Samples are dropped before start and after stop. Write errors are logged rather than
        // thrown.
        if (mStarted) {
            try {
                mMuxer.writeSampleData(trackIndex, byteBuf, bufferInfo);
            } catch (Exception e) {
                LogUtil.e(TAG, "writeSampleData exception:", e);
            }
        }
    }

    public boolean started() {
        return this.mStarted;
    }
}
