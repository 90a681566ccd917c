/*
 * Provides the base for the MediaCodec encoders, driven in the order prepare, startEncode, encode
 * and stopEncode. prepare lets the subclass build and configure the codec in genCodec, then starts
 * it. startEncode creates a HandlerThread, and each encode call posts one job to it that queues
 * the input and then drains ready output. Drained output goes to the callback and, once started,
 * to an attached MediaMuxerWrapper. After stopEncode, the next input is an empty end-of-stream
 * buffer, and when drain sees that flag it closes the codec and stops the muxer.
 */
package com.zalmevik.tv.videoconference.media.codec;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.Surface;

import com.zalmevik.conference.engine.utils.LogUtil;

import java.io.IOException;
import java.nio.ByteBuffer;

public abstract class MediaEncoder {
    protected final String TAG;
    protected int mBitRate;

    protected HandlerThread mEncodeThread;
    protected Handler mEncodeHandler;
    protected IRawProvider mRawProvider;
    protected MediaCodec mMediaCodec;
    /**
     * This is set by MediaMuxerWrapper.prepare and stays null when no file is written.
     */
    MediaMuxerWrapper mMuxer;
    protected boolean mOpen, mEncoding;
    protected int mTrackIndex;
    MediaCodec.BufferInfo mOutputBufferInfo = new MediaCodec.BufferInfo();
    protected long mPrevPTSU;
    protected IEncodeCallback mEncodeCallback;

    protected abstract void genCodec() throws IOException;

    public MediaEncoder(IEncodeCallback callback, int bitRate) {
        // The tag is chosen from the runtime class and also names the encode thread.
        TAG = this instanceof MediaVideoEncoder ? "video_enc" : "audio_enc";
        this.mEncodeCallback = callback;
        this.mBitRate = bitRate;
    }

    public synchronized boolean prepare() {
        if (mOpen) return true;
        try {
            genCodec();
            mMediaCodec.start();
            mOpen = true;
        } catch (Exception e) {
            LogUtil.e(TAG, "prepare exception:", e);
            if (mMediaCodec != null) {
                mMediaCodec.release();
                mMediaCodec = null;
            }
            return false;
        }
        LogUtil.i(TAG, "prepare success");
        return true;
    }

    public synchronized void startEncode(IRawProvider provider) {
        if (mEncoding) return;
        if (mEncodeThread != null) {
            // A thread left from an earlier run finishes its queued jobs and then quits.
            mEncodeThread.quitSafely();
        }
        mEncodeThread = new HandlerThread(TAG);
        mEncodeThread.start();
        mEncodeHandler = new Handler(mEncodeThread.getLooper());
        if (provider == null) {
            // With no provider given, captured buffers go straight to encode.
            mRawProvider = this::encode;
        } else {
            mRawProvider = provider;
        }
        mEncoding = true;
        LogUtil.i(TAG, "startEncode success");
    }

    public IRawProvider getProvider() {
        return mRawProvider;
    }

    /**
     * startEncode must run first, since mEncodeHandler is created there. Each job queues and
     * drains on the encode thread in posting order.
     */
    public synchronized void encode(byte[] raw) {
        if (!mOpen) return;
        mEncodeHandler.post(()->{
            encodeBuffer(raw);
            drain();
        });
    }

    public synchronized void stopEncode() {
        LogUtil.i(TAG, "stopEncode");
        // This only clears the flag. The next encodeBuffer queues the end-of-stream buffer, so at
        // least one more encode call is needed to finish.
        mEncoding = false;
    }

    public void close() {
        LogUtil.i(TAG, "close");
        if (!mOpen) return;
        mOpen = false;
        if (mMediaCodec != null) {
            mMediaCodec.stop();
            mMediaCodec.release();
            mMediaCodec = null;
        }
        if (mEncodeThread != null) {
            // quit discards jobs still waiting on the thread.
            mEncodeThread.quit();
            mEncodeThread.interrupt();
        }
    }

    public boolean isOpen() {
        return mOpen;
    }

    /**
     * This is valid only between prepare and close, because the codec is null otherwise.
     */
    public MediaFormat getFormat() {
        return mMediaCodec.getOutputFormat();
    }

    protected synchronized boolean encodeBuffer(byte[] data) {
        try {
            // This retries in 10 ms waits until an input buffer frees up, the encoder closes or an
            // exception occurs. It returns true once one buffer is queued.
            while (mOpen && data != null) {
                int index = mMediaCodec.dequeueInputBuffer(1000 * 10);
                if (index >= 0) {
                    int length = data.length;
                    ByteBuffer buffer = mMediaCodec.getInputBuffers()[index];
                    buffer.clear();
                    buffer.put(data);
                    if (mEncoding) {
                        mMediaCodec.queueInputBuffer(index, 0, length, getPTSUs(), 0);
                    } else {
                        // After stopEncode, the copied data is ignored and the buffer is queued
                        // with size 0 and the end-of-stream flag.
                        mMediaCodec.queueInputBuffer(index, 0, 0, getPTSUs(), MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        LogUtil.i(TAG, "encode input end >>");
                    }
                    LogUtil.d(TAG, "encode input >> ", length);
                    return true;
                }
            }
        } catch (Throwable e) {
            LogUtil.e(TAG, "encode error:", e);
        }
        return false;
    }

    public synchronized boolean drain() {
        try {
            while (mOpen) {
                int outputBufferIndex = mMediaCodec.dequeueOutputBuffer(mOutputBufferInfo, 1000 * 10);

                if (outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    MediaFormat format = mMediaCodec.getOutputFormat();
                    LogUtil.i(TAG, "drain new format < ", format);
                    if (mMuxer != null && (mTrackIndex = mMuxer.addTrack(format)) >= 0 && !mMuxer.start()) {
                        return false;
                    }
                }

                // This returns as soon as no output is ready, including right after a format
                // change.
                if (outputBufferIndex < 0) return true;

                int outputBuffersSize = mOutputBufferInfo.size;
                ByteBuffer outputBuffer = mMediaCodec.getOutputBuffers()[outputBufferIndex];
                outputBuffer.position(mOutputBufferInfo.offset);
                outputBuffer.limit(mOutputBufferInfo.offset + outputBuffersSize);
                LogUtil.d(TAG, "drain output << ", outputBuffersSize);

                byte[] buf = new byte[outputBuffersSize];
                outputBuffer.get(buf, 0, outputBuffersSize);
                outputBuffer.clear();
                mOutputBufferInfo.presentationTimeUs = getPTSUs();
                mPrevPTSU = mOutputBufferInfo.presentationTimeUs;
                if (mEncodeCallback != null) {
                    mEncodeCallback.onEncoded(buf);
                }

                // Samples produced before the muxer starts reach only the callback.
                if (mMuxer != null && mMuxer.started()) {
                    mMuxer.writeSampleData(mTrackIndex, outputBuffer, mOutputBufferInfo);
                }
                mMediaCodec.releaseOutputBuffer(outputBufferIndex, false);

                if ((mOutputBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    // release closes the codec, which clears mOpen, and then stops the muxer.
                    release();
                    return true;
                }
            }
            return true;
        } catch (Throwable th) {
            LogUtil.e(TAG, "drain error:", th);
            return false;
        }
    }

    /**
     * The result is System.nanoTime in microseconds, raised to mPrevPTSU when it is lower. With
     * now 1000 and previous 1200, the result is 1200, so output times never decrease.
     */
    protected long getPTSUs() {
        long result = System.nanoTime() / 1000L;
        if (result < mPrevPTSU) {
            result = result + (mPrevPTSU - result);
        }
        return result;
    }

    protected boolean release() {
        LogUtil.i(TAG, "drain output end <<");
        close();
        // This gives false when the muxer is not stopped by this call, for example while another
        // encoder still holds it.
        if (mMuxer != null && !mMuxer.stop()) {
            return false;
        }
        return true;
    }

    public interface IRawProvider {
        void onCaptured(byte[] buffer);
    }

    public interface IEncodeCallback {
        /**
         * Video genCodec passes the codec's input surface here. Both defaults do nothing.
         */
        default void onGenCodec(Surface surface) {

        }

        default void onEncoded(byte[] data) {

        }
    }
}
