/*
 * Decodes compressed video frames taken from an input queue with an Android MediaCodec. Each
 * decoded frame is rendered to a Surface, copied into an output queue, or written to a YUV file,
 * up to a fixed number of files. startThread configures and starts the codec, then launches an
 * input thread that feeds queued frames into codec buffers and an output thread that drains
 * decoded buffers. Both threads loop while the shared mIsRunning flag is set, and either one
 * clears it when it exits or hits a codec exception. stopThread clears the flag, waits briefly for
 * both threads, then stops and releases the codec. Errors, frame-rate reports and resolution
 * changes are posted to the registered callback through a Handler.
 */
package com.zalmezo.media.video;

import android.media.Image;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.zalmezo.base.util.FileWriter;
import com.zalmezo.base.util.FrameElapsedTimeStat;
import com.zalmezo.base.util.FrameRateStat;
import com.zalmezo.base.util.LogUtil;
import com.zalmezo.base.util.MediaUtil;
import com.zalmezo.base.video.FrameData;
import com.zalmezo.media.VHDCallback;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class SurfacePlayer implements SurfaceHolder.Callback {
    /**
     * Not final because setDeviceName appends to it; each call appends again, so two calls with
     * "cam1" give "SurfacePlayer_cam1_cam1".
     */
    private String TAG = this.getClass().getSimpleName();
    public String LOG_MODULE_TAG = "";
    /**
     * Counter shared by all players; each successful startThread takes the next value as the
     * thread-name suffix, so the first player started gets threads ending in "_1".
     */
    private static AtomicInteger PLAYER_NUM = new AtomicInteger(0);
    /**
     * Passed to both dequeue calls, which MediaCodec reads in microseconds, so each wait lasts at
     * most 300 µs.
     */
    private static final int DEQUEUE_TIMEOUT = 300;
    private static final String InputThreadNamePrefix = "VHDPlayerDecoderInputThread_";
    /**
     * Milliseconds the input loop sleeps after every pass, whether or not a frame was queued.
     */
    private static final int INPUT_THREAD_DEQUEUE_INTERVAL = 10;
    private static final String OutputThreadNamePrefix = "VHDPlayerDecoderOutputThread_";
    private static final int OUTPUT_THREAD_DEQUEUE_INTERVAL = 10;

    private Surface mPlayerView;
    private String mMimeType;
    private String mCodecName;
    private int mBitrate;
    private int mFrameRate;
    private int mWidth;
    private int mHeight;
    private int mColorFormat;
    private LinkedBlockingQueue<FrameData> mFrameQueueOut;
    private LinkedBlockingQueue<FrameData> mFrameQueueIn;
    private MediaCodec mMediaCodec;
    /**
     * Shared stop signal for both worker threads: startThread sets it, and stopThread or either
     * loop's exit clears it, which also ends the other loop.
     */
    private AtomicBoolean mIsRunning = new AtomicBoolean(false);
    private Thread mDecoderInputThread = null;
    private Thread mDecoderOutputThread = null;
    private FrameRateStat mFrameRateStat = new FrameRateStat();
    /**
     * Written from both threads: the input loop calls startTime when it feeds a frame and the
     * output loop calls endTime when it drains one.
     */
    private FrameElapsedTimeStat mFrameElapsedTimeStat = new FrameElapsedTimeStat();
    private VHDCallback<HashMap<String, Integer>> mapVHDCallback;
    private Handler mCallbackHandler;

    private boolean mDumpYUV;
    /**
     * Set only in the constructor; true only when there is neither YUV dumping nor an output
     * queue.
     */
    private boolean mIsRender;
    public static final String DUMP_FILE_DIR = "/sdcard/vhd/media/";
    public static final String DUMP_FILE = "/sdcard/vhd/media/*.yuv";
    /**
     * Per-player cap on dump files; frames decoded after this many are not written.
     */
    private static final int DUMP_COUNT_MAX = 30;
    private int mDumpCount = 0;
    private String deviceName = "";

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
        this.TAG += "_" + deviceName;
    }

    /**
     * set callback handler
     * @param callbackHandler handler
     */
    public void setCallbackHandler(Handler callbackHandler) {
        // Guarded by the same monitor that callBack holds while it reads the handler.
        synchronized (this) {
            mCallbackHandler = callbackHandler;
        }
    }

    /**
     * set callback
     * @param callback callback
     */
    public void setCallback(VHDCallback<HashMap<String, Integer>> callback) {
        synchronized (this) {
            mapVHDCallback = callback;
        }
    }

    /**
     * The loops see the cleared flag on their next check; each join waits at most 500 ms, then the
     * thread references are dropped and the codec is stopped and released.
     */
    public void stopThread() {
        LogUtil.i(TAG, "stopThread ====> ");
        mIsRunning.set(false);
        try {
            if (mDecoderInputThread != null) {
                mDecoderInputThread.join(500);
            }

            if (mDecoderOutputThread != null) {
                mDecoderOutputThread.join(500);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        mDecoderInputThread = null;
        mDecoderOutputThread = null;
        stopMediaCodec();
        LogUtil.i(TAG, "stopThread end ====> ");
    }

    public void startThread() {
        LogUtil.i(TAG, "startThread ====>");
        LogUtil.i(TAG, "mimeType:", mMimeType, " codecName:", mCodecName,
                " width:", mWidth, " height:", mHeight,
                " frameRate:", mFrameRate, " colorFormat:", MediaUtil.getMediaCodecColorFormatName(mColorFormat));

        // startMediaCodec fails when the player is already running or codec creation throws
        // IOException; then no threads start and no callback is sent.
        if (!startMediaCodec()) {
            return;
        }

        // Taken only after the codec started, so failed starts use no number.
        int id = PLAYER_NUM.incrementAndGet();

        // Must be set before the threads start, because each loop exits at once while the flag is
        // false.
        mIsRunning.set(true);

        // Input
        mDecoderInputThread = new Thread(new Runnable() {
            @Override
            public void run() {
                FrameData frameData = null;
                // Fetched once; the input side never refreshes this array.
                ByteBuffer[] inputBuffers = mMediaCodec.getInputBuffers();
                LogUtil.i(TAG, "start input loop ====>");
                long numInputFrames = 0;
                while (mIsRunning.get()) {

                    LogUtil.v(TAG, "mFrameQueueIn poll size:", mFrameQueueIn.size());
                    // A frame that found no free input buffer is kept across passes and retried
                    // instead of polling a new one.
                    if (frameData == null) {
                        frameData = mFrameQueueIn.poll();
                    }
                    // Frames with null or empty data are discarded without reaching the codec.
                    if (frameData != null && (frameData.mData == null || frameData.mData.length == 0)) {
                        frameData = null;
                    }
                    if (frameData != null && frameData.mData != null && frameData.mData.length > 0) {
                        long enterDecoderTime = System.currentTimeMillis();
                        LogUtil.v(TAG, "decode elapsed time from encode,",
                                " encode timestamp: ", frameData.mTimestamp,
                                " current timestamp: ", enterDecoderTime,
                                " delay: ", enterDecoderTime - frameData.mTimestamp);
                        mFrameElapsedTimeStat.startTime();
                        int inputBufferIndex = -1;

                        try {
                            inputBufferIndex = mMediaCodec.dequeueInputBuffer(DEQUEUE_TIMEOUT);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Both loops share mIsRunning, so a failure here also ends the output
                            // thread. It is reported as ACTION_CODEC_ERROR with code 1.
                            mIsRunning.set(false);
                            HashMap<String, Integer> msg = new HashMap<>();
                            msg.put("code", 1);
                            // decoder error
                            callBack(VHDCallback.ACTION_CODEC_ERROR, msg);
                            break;
                        }
                        if (inputBufferIndex >= 0) { // fill in data
                            LogUtil.v(TAG, "dequeueInputBuffer inputBufferIndex:", inputBufferIndex);
                            ByteBuffer inputBuffer = inputBuffers[inputBufferIndex];
                            // An mLen of -1 means the whole array: a 4096-byte array with mLen
                            // 1500 queues 1500 bytes, and with mLen -1 it queues 4096.
                            int size = frameData.mLen == -1 ? frameData.mData.length : frameData.mLen;
                            inputBuffer.clear();
                            // After clear the limit equals the capacity; a 200000-byte frame in a
                            // 131072-byte buffer is cut to its first 131072 bytes.
                            if (size > inputBuffer.limit()) {
                                LogUtil.e(TAG, "dequeueInputBuffer inputBufferIndex:", inputBufferIndex,
                                        " size is too large:", size);
                                size = inputBuffer.limit();
                            }
                            inputBuffer.put(frameData.mData, 0, size);

                            LogUtil.v(TAG, "dequeueInputBuffer inputBufferIndex:", inputBufferIndex, " size:",
                                    frameData.mLen == -1 ? frameData.mData.length : frameData.mLen);
                            // The presentation time is the current frame number divided by the frame rate.
                            long frameIndex = numInputFrames;
                            // With 30 fps, frame index 4 gives 1000000 * 4 / 30 = 133333 µs; the
                            // long literal keeps the product from overflowing int, and a frame
                            // rate of 0 would throw ArithmeticException here.
                            long presentationTimeUs = 1000000l * frameIndex / mFrameRate;
                            numInputFrames++;
                            // Queue supplied data to be decoded
                            LogUtil.v(TAG, "numInputFrames:", numInputFrames);
                            mMediaCodec.queueInputBuffer(inputBufferIndex, 0, size,
                                    0 /*presentation time*/, 0);
                            // Cleared only after queuing; on a negative index the frame stays and
                            // is retried after the sleep.
                            frameData = null;
                        } else { // no available buffer
                            LogUtil.w(TAG, "dequeueInputBuffer inputBufferIndex error:", inputBufferIndex);
                        }
                    }
                    // The sleep of at least 10 ms on every pass limits input to about 100 frames
                    // per second.
                    try {
                        Thread.sleep(INPUT_THREAD_DEQUEUE_INTERVAL);
                    } catch (InterruptedException e) {
                    }
                }
                // Clearing the flag here also stops the output loop whenever the input loop ends,
                // including after the error break.
                mIsRunning.set(false);
                LogUtil.i(TAG, "end input loop ====>");
            }

        });
        mDecoderInputThread.setName(InputThreadNamePrefix + id);
        mDecoderInputThread.start();

        // Output
        mDecoderOutputThread = new Thread() {
            public void run() {
                // One BufferInfo is reused; each successful dequeue overwrites its offset and
                // size.
                MediaCodec.BufferInfo mBufferInfo = new MediaCodec.BufferInfo();

                // Replaced when the codec reports INFO_OUTPUT_BUFFERS_CHANGED, so later indexes
                // refer to the new array.
                ByteBuffer[] outputBuffers = mMediaCodec.getOutputBuffers();
                LogUtil.i(TAG, "start output loop ====>");
                long numOutputFrames = 0;
                while (mIsRunning.get()) {
                    int outputBufferIndex = -1;
                    try {
                        outputBufferIndex = mMediaCodec.dequeueOutputBuffer(mBufferInfo, DEQUEUE_TIMEOUT);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Same shutdown path as the input loop: both threads stop, and ACTION_CODEC_ERROR
                        // with code 1 is posted.
                        mIsRunning.set(false);
                        HashMap<String, Integer> msg = new HashMap<>();
                        msg.put("code", 1);
                        // decoder error
                        callBack(VHDCallback.ACTION_CODEC_ERROR, msg);
                        break;
                    }
                    if (outputBufferIndex >= 0) {
                        LogUtil.v(TAG, "dequeueOutputBuffer outputBufferIndex:", outputBufferIndex);

                        mFrameElapsedTimeStat.endTime();
                        mFrameRateStat.calFrameRate();

                        // With mFrameRate 30, a report goes out when the count reads 30, 60, 90
                        // and so on; the fps value is cast to int, dropping any fraction.
                        if (mFrameRateStat.mFrameCount % mFrameRate == 0) {
                            HashMap<String, Integer> msg = new HashMap<>();
                            msg.put("fps", (int)mFrameRateStat.mRealFrameRate);
                            // frame rate report
                            callBack(VHDCallback.ACTION_VIDEO_FPS, msg);
                        }

                        LogUtil.v(TAG, "frame count:", mFrameRateStat.mFrameCount,
                                " interval:", mFrameRateStat.mIntervalSecond,
                                " fps:", mFrameRateStat.getFrameRate());

                        LogUtil.v(TAG, " decode start time:", mFrameElapsedTimeStat.mStartTime,
                                " end time:", mFrameElapsedTimeStat.mEndTime,
                                " current elapsed time:", mFrameElapsedTimeStat.mEndTime - mFrameElapsedTimeStat.mStartTime,
                                " average elapsed time:", mFrameElapsedTimeStat.mElapsedTimeAverage,
                                " max elapsed time:", mFrameElapsedTimeStat.mElapsedTimeMax,
                                " min elapsed time:", mFrameElapsedTimeStat.mElapsedTimeMin);

                        // Three exclusive modes: dumping wins over the output queue, and rendering
                        // happens only when neither is active. getOutputImage needs API 21, so
                        // older devices skip the dump.
                        if (mDumpYUV) {
                            Image image = null;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                image = mMediaCodec.getOutputImage(outputBufferIndex);
                            }
                            if (image != null) {
                                dumpYuvFile(image);
                            }
                        } else if (mFrameQueueOut != null) {
                            ByteBuffer outputBuffer = outputBuffers[outputBufferIndex];
                            // Limits the buffer to the valid bytes reported in BufferInfo before
                            // copying them into a new array, so the codec buffer can be released
                            // right after.
                            outputBuffer.position(mBufferInfo.offset);
                            outputBuffer.limit(mBufferInfo.offset + mBufferInfo.size);

                            byte[] outData = new byte[mBufferInfo.size];
                            outputBuffers[outputBufferIndex].get(outData, 0, mBufferInfo.size);

                            FrameData output = new FrameData();
                            output.mTimestamp = System.currentTimeMillis();
                            output.mData = outData;

                            // offer never blocks; if the queue is bounded and full, this frame is
                            // dropped and only a warning is logged.
                            if (!mFrameQueueOut.offer(output)) {
                                LogUtil.w(TAG, "mFrameQueueOut offer fail, size:", mFrameQueueOut.size());
                            } else {
                                LogUtil.v(TAG, "mFrameQueueOut offer size:", mFrameQueueOut.size());
                            }
                        }
                        numOutputFrames++;
                        LogUtil.v(TAG, " numOutputFrames:", numOutputFrames);
                        // Release the buffer, rendering it to the surface when rendering is enabled
                        mMediaCodec.releaseOutputBuffer(outputBufferIndex, mIsRender);

                    } else if (outputBufferIndex == MediaCodec.INFO_TRY_AGAIN_LATER) { // -1
                        LogUtil.v(TAG, "no output from decoder available");
                    } else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) { // -3
                        LogUtil.w(TAG, "decoder output buffers changed");
                        // Indexes from later dequeues refer to the new array, so the stale one
                        // must be replaced before it is used again.
                        outputBuffers = mMediaCodec.getOutputBuffers();
                    } else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) { // -2
                        // Subsequent data will conform to new format.
                        MediaFormat newFormat = mMediaCodec.getOutputFormat();
                        // Overwrites the configured size from the output thread; later dump file
                        // names use the new dimensions.
                        mWidth = newFormat.getInteger(MediaFormat.KEY_WIDTH);
                        mHeight = newFormat.getInteger(MediaFormat.KEY_HEIGHT);
                        LogUtil.e(TAG, "decoder output format changed: ", newFormat,
                                " width:", mWidth, " height:", mHeight);
                        HashMap<String, Integer> msg = new HashMap<>();
                        msg.put("width", mWidth);
                        msg.put("height", mHeight);
                        // resolution changed
                        callBack(VHDCallback.ACTION_VIDEO_CONFIG_CHANGED, msg);
                    } else if (outputBufferIndex < 0) {
                        // Any other negative code is only logged, and the loop continues.
                        LogUtil.w(TAG, "unexpected result from decoder.dequeueOutputBuffer: ", outputBufferIndex);
                    }
                }
                LogUtil.i(TAG, "end output loop ====>");
                // Also ends the input loop when the output loop exits.
                mIsRunning.set(false);
            }
        };
        mDecoderOutputThread.setName(OutputThreadNamePrefix + id);
        mDecoderOutputThread.start();

        LogUtil.i(TAG, "startThread end ====>");
    }

    /**
     * The callback is read once without the lock, and the handler under it; events are delivered
     * later on that handler's thread, or on the main looper if no handler is set, and are dropped
     * when no callback is registered.
     */
    private void callBack(final int action, final HashMap<String, Integer> param) {
        final VHDCallback<HashMap<String, Integer>> callback = mapVHDCallback;
        if (callback != null) {
            synchronized (this) {
                if (mCallbackHandler != null) {
                    mCallbackHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.call(action ,param);
                        }
                    });
                } else {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            callback.call(action ,param);
                        }
                    });
                }
            }
        }
    }

    /**
     * Plain field assignment: the codec is created later, in startThread.
     */
    public SurfacePlayer(Surface playerView,
                            String mimeType,
                            String codecName,
                            int width,
                            int height,
                            int colorFormat,
                            int frameRate,
                            LinkedBlockingQueue<FrameData> frameQueueIn,
                            LinkedBlockingQueue<FrameData> frameQueueOut,
                            boolean dumpYUV) {
        LOG_MODULE_TAG = this.getClass().toString();
        mPlayerView = playerView;
        mMimeType = mimeType;
        mCodecName = codecName;
        mWidth = width;
        mHeight = height;
        mColorFormat = colorFormat;
        mFrameRate = frameRate;
        mFrameQueueIn = frameQueueIn;
        mFrameQueueOut = frameQueueOut;
        mDumpYUV = dumpYUV;
        // Example: passing an output queue or dumpYUV true configures the codec without a surface
        // so its buffers stay readable.
        mIsRender = !mDumpYUV && mFrameQueueOut == null;
    }

    /**
     * The running check stops a second startThread from creating a second codec; only IOException
     * is caught, so exceptions from configure or start reach the caller of startThread.
     */
    private boolean startMediaCodec() {
        if (mIsRunning.get()) {
            return false;
        }

        MediaFormat mediaFormat = MediaFormat.createVideoFormat(mMimeType, mWidth, mHeight);
        try {
            if (mCodecName != null && !mCodecName.isEmpty()) {
                mMediaCodec = MediaCodec.createByCodecName(mCodecName);
            } else {
                mMediaCodec = MediaCodec.createDecoderByType(mMimeType);
            }
            // The surface is given only when rendering; otherwise output stays in buffers the
            // output thread reads.
            mMediaCodec.configure(mediaFormat, mIsRender ? mPlayerView : null,
                    null, 0);
            mMediaCodec.start();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            LogUtil.e(TAG, "create MediaCodec fail");
        }
        return false;
    }

    /**
     * Exceptions from stop or release are printed and swallowed; the field is nulled either way,
     * so a second call does nothing.
     */
    private void stopMediaCodec() {
        try {
            if (mMediaCodec != null) {
                mMediaCodec.stop();
                mMediaCodec.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        mMediaCodec = null;
    }

    /**
     * Intentionally empty: the player takes its Surface in the constructor and ignores
     * SurfaceHolder events.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    /**
     * The directory is created only before the first dump; a file name looks like
     * "video_dec-1280x720-<time>-<model>-420P.yuv", with one file per frame until the cap.
     */
    private void dumpYuvFile(Image image) {
        if (mDumpYUV) {
            if (mDumpCount < DUMP_COUNT_MAX) {
                if (mDumpCount == 0) {
                    File f = new File(DUMP_FILE_DIR);
                    if (!f.exists()) {
                        f.mkdirs();
                    }
                }
                Date currentTime = new Date();
                SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd-HHmmss-SSS");
                String fileName = DUMP_FILE_DIR + "video_dec-" + mWidth + "x" + mHeight + "-"
                        + formatter.format(currentTime) + "-" + Build.MODEL;
                OutputStream out;
                // The suffix follows the configured colour format, not the format the decoder
                // reports.
                if (mColorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible) {
                    fileName += "-420Flex.yuv";
                } else if (mColorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar) {
                    fileName += "-420P.yuv";
                } else if (mColorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar) {
                    fileName += "-420SP.yuv";
                } else if (mColorFormat == 2130706944) { // MTK YV12
                    fileName += "-MTKYV12.yuv";
                } else {
                    fileName += ".yuv";
                }
                out = FileWriter.openFile(fileName);
                FileWriter.writeImage(out, image);
                FileWriter.closeFile(out);
                mDumpCount++;
            }
        }
    }

    /**
     * Collects settings with defaults and hands them to the constructor; the handler and callback
     * are applied afterwards through the player's setters.
     */
    public static class Builder {
        private Surface mPlayerView;
        /**
         * Used unless setMimeType or setFrameRate is called: "video/avc" at 30 fps.
         */
        private String mMimeType = "video/avc";
        private String mCodecName;
        private int mWidth;
        private int mHeight;
        private int mColorFormat;
        private int mFrameRate = 30;
        private LinkedBlockingQueue<FrameData> mFrameQueueOut;
        private LinkedBlockingQueue<FrameData> mFrameQueueIn;

        /**
         * Returns void, unlike the other setters, so it cannot be chained.
         */
        public void setCallbackHandler(Handler callbackHandler) {
            mCallbackHandler = callbackHandler;
        }

        public void setVHDCallback(VHDCallback<HashMap<String, Integer>> callback) {
            mapVHDCallback = callback;
        }

        private VHDCallback<HashMap<String, Integer>> mapVHDCallback;
        private Handler mCallbackHandler;
        private boolean mDumpYUV;

        /**
         * Builder constructor
         * @param frameQueueIn input frame data queue
         */
        public Builder(int width, int height, LinkedBlockingQueue<FrameData> frameQueueIn) {
            mWidth = width;
            mHeight = height;
            mFrameQueueIn = frameQueueIn;
        }

        /**
         * surface for display
         * @param playerView surface
         * @return this
         */
        public Builder setPlayerView(Surface playerView) {
            mPlayerView = playerView;
            return this;
        }

        public Builder setWidth(int width) {
            mWidth = width;
            return this;
        }

        public Builder setHeight(int height) {
            mHeight = height;
            return this;
        }

        public Builder setFrameRate(int frameRate) {
            mFrameRate = frameRate;
            return this;
        }

        public Builder setMimeType(String mimeType) {
            mMimeType = mimeType;
            return this;
        }

        public Builder setCodecName(String codecName) {
            mCodecName = codecName;
            return this;
        }

        public Builder setFrameQueueOut(LinkedBlockingQueue<FrameData> frameQueueOut) {
            mFrameQueueOut = frameQueueOut;
            return this;
        }

        public Builder setDumpYUV(boolean dumpYUV) {
            mDumpYUV = dumpYUV;
            return this;
        }

        /**
         * Each call builds a new player from the current settings; the builder can be reused.
         */
        public SurfacePlayer build() {
            SurfacePlayer player = new SurfacePlayer(mPlayerView,
                    mMimeType,
                    mCodecName,
                    mWidth,
                    mHeight,
                    mColorFormat,
                    mFrameRate,
                    mFrameQueueIn,
                    mFrameQueueOut,
                    mDumpYUV);
            player.setCallbackHandler(mCallbackHandler);
            player.setCallback(mapVHDCallback);
            return player;
        }
    }
}
