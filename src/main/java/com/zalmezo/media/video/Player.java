/*
 * Decodes compressed video frames with an Android MediaCodec, using two threads that share one run
 * flag. startThread starts the codec. An input thread then polls FrameData from the input queue
 * and copies each frame into a codec input buffer. An output thread drains decoded buffers and,
 * depending on the mode fixed in the constructor, renders them to the SurfaceView, copies them
 * into the output queue, or writes up to 30 of them as YUV files. Either thread clearing the flag,
 * or stopThread, ends both loops; stopThread then waits briefly, stops the codec and releases it.
 * Error, fps and size events reach the listener through callBack, and Builder collects the
 * constructor arguments and callback settings.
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
import android.view.SurfaceView;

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

/**
 * media codec decode data and show to surface view
 */
public class Player implements SurfaceHolder.Callback {

    // dequeue timeout in microseconds
    private static final int DEQUEUE_TIMEOUT = 300;
    /**
     * Pause in milliseconds after every pass of the input loop, whether or not a frame was fed.
     */
    private static final int INPUT_THREAD_DEQUEUE_INTERVAL = 10;
    private static final int OUTPUT_THREAD_DEQUEUE_INTERVAL = 10;

    public static final String DUMP_FILE = "/sdcard/vhd/media/*.yuv";
    /**
     * Created on the first dump and used as the prefix of every dumped file name.
     */
    public static final String DUMP_FILE_DIR = "/sdcard/vhd/media/";
    /**
     * Cap on YUV files per Player; frames after the 30th are still decoded but not written.
     */
    private static final int DUMP_COUNT_MAX = 30;

    /**
     * The started player's number is appended, so the first started player gets the suffix "_1".
     */
    private static final String InputThreadNamePrefix = "VHDPlayerDecoderInputThread_";
    private static final String OutputThreadNamePrefix = "VHDPlayerDecoderOutputThread_";

    // player num
    private static AtomicInteger PLAYER_NUM = new AtomicInteger(0);

    /**
     * setDeviceName appends "_" plus the name, so a tag "Player" becomes "Player_cam" for the name
     * "cam".
     */
    private String TAG = getClass().getSimpleName();

    /**
     * The constructor replaces this with getClass().toString(), which is "class " followed by the
     * full class name.
     */
    public String LOG_MODULE_TAG = "";

    /**
     * Its surface is the codec output only when mIsRender is true.
     */
    private SurfaceView mPlayerView;

    /**
     * Created in startMediaCodec and set to null in stopMediaCodec; both threads call it without a
     * lock.
     */
    private MediaCodec mMediaCodec;

    /**
     * Configures the codec; the output thread overwrites it when the decoder reports its real
     * output size.
     */
    private int mWidth;
    private int mHeight;
    /**
     * Must be non-zero, because both threads divide by it.
     */
    private int mFrameRate;
    private String mMimeType;
    /**
     * When null or empty, a decoder is chosen by mime type instead.
     */
    private String mCodecName;
    /**
     * Only logged and used to choose the dump file suffix; it is not put into the MediaFormat.
     */
    private int mColorFormat;
    private int mBitrate;

    // is render use surface view
    private boolean mIsRender;

    // frame data queue
    private LinkedBlockingQueue<FrameData> mFrameQueueIn;

    // decoded frame data queue
    private LinkedBlockingQueue<FrameData> mFrameQueueOut;

    // dump yuv
    private boolean mDumpYUV;

    // loop flag
    private AtomicBoolean mIsRunning = new AtomicBoolean(false);
    /**
     * Set by startThread and cleared by stopThread after the join.
     */
    private Thread mDecoderInputThread = null;
    private Thread mDecoderOutputThread = null;

    /**
     * Updated once per decoded buffer on the output thread.
     */
    private FrameRateStat mFrameRateStat = new FrameRateStat();

    /**
     * startTime runs on the input thread when a frame is fed, and endTime runs on the output
     * thread when a buffer comes out.
     */
    private FrameElapsedTimeStat mFrameElapsedTimeStat = new FrameElapsedTimeStat();

    // callback
    private VHDCallback<HashMap<String, Integer>> mapVHDCallback;

    /**
     * Counts files written and is never reset, so after 30 dumps a restarted player writes no
     * more.
     */
    private int mDumpCount = 0;

    /**
     * When null, callBack posts to the main looper.
     */
    private Handler mCallbackHandler;

    private String deviceName = "";

    public Player(SurfaceView playView, String mimeType, String codecName, int width, int height, int colorFormat, int frameRate,
                  LinkedBlockingQueue<FrameData> frameQueueIn, LinkedBlockingQueue<FrameData> frameQueueOut, boolean dumpYUV) {

        LOG_MODULE_TAG = getClass().toString();

        mPlayerView = playView;

        mMimeType = mimeType;
        mCodecName = codecName;
        mWidth = width;
        mHeight = height;
        mColorFormat = colorFormat;
        mFrameRate = frameRate;
        mFrameQueueIn = frameQueueIn;
        mFrameQueueOut = frameQueueOut;
        mDumpYUV = dumpYUV;
        // Rendering is on only when neither dumping nor queuing. For example, dumpYUV false with
        // an output queue configures the codec without a surface and copies frames to the queue.
        mIsRender = !mDumpYUV && mFrameQueueOut == null;
        // The three SurfaceHolder overrides are empty, so surface events do not change decoding.
        if (null != mPlayerView) {
            mPlayerView.getHolder().addCallback(this);
        }        
    }
    
    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
        // Each call appends again, so calling it twice with "a" gives "Player_a_a".
        TAG += "_" + deviceName;
    }

     /**
     * 设置handler
     */
    public void setCallbackHandler(Handler handler) {
        // Held under the same lock that callBack takes when choosing where to post.
        synchronized (this) {
            mCallbackHandler = handler;
        }
    }

     /**
     * 设置回调方法，要在创建对象后立马设置，否则可能出现丢失回调信息，即调用了 callBack方法
     */
    public void setCallback(VHDCallback<HashMap<String, Integer>> vhdCallback) {
        synchronized (this) {
            mapVHDCallback = vhdCallback;
        }
    }

    /**
     * Clearing the flag ends both loops at their next check. Each join waits at most 500 ms, and
     * the codec is stopped after both waits whether or not the threads have ended.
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

    /**
     * Returns without starting threads or sending a callback if the codec is already running or
     * fails to start.
     */
    public void startThread() {

        LogUtil.i(TAG, "startThread ====>");
        LogUtil.i(TAG, "mimeType:", mMimeType, " codecName:", mCodecName, " width:", mWidth, " height:", mHeight, " frameRate:", mFrameRate, " colorFormat:", MediaUtil.getMediaCodecColorFormatName(mColorFormat));
        boolean ret = startMediaCodec();
        if (!ret) {
            return;
        }

        // Shared by every Player and incremented only on a successful start; it is used only in
        // thread names.
        int threadNum = PLAYER_NUM.incrementAndGet();

        // Set before the threads start so that their loops are entered.
        mIsRunning.set(true);
        mDecoderInputThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Fetched once; each index returned by dequeueInputBuffer selects an entry of this
                // array.
                ByteBuffer[] inputBuffers = mMediaCodec.getInputBuffers();

                LogUtil.i(TAG, "start input loop ====>");

                long numInputFrames = 0;

                FrameData frameData = null;

                while (mIsRunning.get()) {
                    LogUtil.v(TAG, "mFrameQueueIn poll size:", mFrameQueueIn.size());

                    // A frame that got no input buffer last pass is kept and retried here instead
                    // of polling a new one.
                    if (frameData == null) {
                        frameData = mFrameQueueIn.poll();
                    }
                    // A frame with null or empty data is dropped, so the next pass polls again.
                    if (frameData != null && (frameData.mData == null || frameData.mData.length == 0)) {
                        frameData = null;
                    }

                    if (frameData != null && frameData.mData != null && frameData.mData.length > 0) {
                        long currentTimestamp = System.currentTimeMillis();
                        LogUtil.v(TAG, "decode elapsed time from encode,", " encode timestamp: ", frameData.mTimestamp, " current timestamp: ", currentTimestamp, " delay: ", (currentTimestamp - frameData.mTimestamp));
                        mFrameElapsedTimeStat.startTime();

                        int decodeInputIndex;
                        try {
                            // returns -1 if no such buffer will become available.
                            decodeInputIndex = mMediaCodec.dequeueInputBuffer(DEQUEUE_TIMEOUT);
                        } catch (Exception e) {
                            e.printStackTrace();

                            // A dequeue failure clears the shared run flag, which ends both loops,
                            // and reports ACTION_CODEC_ERROR with code 1.
                            mIsRunning.set(false);
                            HashMap<String, Integer> notifyData = new HashMap<>();
                            notifyData.put("code", 1);
                            callBack(VHDCallback.ACTION_CODEC_ERROR, notifyData);
                            break;
                        }

                        if (decodeInputIndex >= 0) {
                            LogUtil.v(TAG, "dequeueInputBuffer inputBufferIndex:", decodeInputIndex);
                            // mLen of -1 means the whole array; otherwise only the first mLen
                            // bytes are sent, e.g. 1200 bytes of a 4096-byte array.
                            int size = frameData.mLen == -1 ? frameData.mData.length : frameData.mLen;
                            ByteBuffer inputBuffer = inputBuffers[decodeInputIndex];
                            inputBuffer.clear();
                            // After clear() the limit equals the capacity. An oversized frame is
                            // cut to fit rather than skipped, e.g. 600000 bytes into a 524288-byte
                            // buffer sends 524288.
                            if (size > inputBuffer.limit()) {
                                LogUtil.e(TAG, "dequeueInputBuffer inputBufferIndex:", decodeInputIndex, " size is too large:", size);
                                size = inputBuffer.limit();
                            }
                            inputBuffer.put(frameData.mData, 0, size);
                            LogUtil.v(TAG, "dequeueInputBuffer inputBufferIndex:", decodeInputIndex, " size:", frameData.mLen == -1 ? frameData.mData.length : frameData.mLen);

                            // Frame n at mFrameRate fps gives n*1000000/fps microseconds; frame 3
                            // at 30 fps gives 100000. The long counter keeps the product from
                            // overflowing an int.
                            long pts = numInputFrames * 1000000 / mFrameRate;
                            numInputFrames++;
                            LogUtil.v(TAG, "numInputFrames:", numInputFrames);

                            // Queued with offset 0, presentation time 0 and no flags.
                            mMediaCodec.queueInputBuffer(decodeInputIndex, 0, size, 0, 0);

                            // Cleared only after queuing, so the next pass polls a new frame.
                            frameData = null;
                        } else {
                            // No buffer was free within the timeout; frameData stays set and is
                            // retried next pass.
                            LogUtil.w(TAG, "dequeueInputBuffer inputBufferIndex error:", decodeInputIndex);
                            // ignore it
                        }
                    }

                    try {
                        // The loop polls with a sleep instead of blocking on the queue; an
                        // interrupt is ignored and the loop runs until the flag clears.
                        Thread.sleep(INPUT_THREAD_DEQUEUE_INTERVAL);
                    } catch (InterruptedException e) {
                    }
                }

                // Clearing the flag here also ends the output loop, whether this loop exited by
                // break or by stopThread.
                mIsRunning.set(false);
                LogUtil.i(TAG, "end input loop ====>");
            }
        });

        mDecoderInputThread.setName(InputThreadNamePrefix + threadNum);
        mDecoderInputThread.start();


        mDecoderOutputThread = new Thread() {
            @Override
            public void run() {
                // Reused for every dequeue; the codec fills in offset and size each time.
                MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();

                // Replaced only when INFO_OUTPUT_BUFFERS_CHANGED is returned.
                ByteBuffer[] outputBuffers = mMediaCodec.getOutputBuffers();

                LogUtil.i(TAG, "start output loop ====>");
                long numOutputFrames = 0;
                while (mIsRunning.get()) {
                    int decodeOutputIndex;
                    try {
                        decodeOutputIndex = mMediaCodec.dequeueOutputBuffer(info, DEQUEUE_TIMEOUT);
                    } catch (Exception e) {
                        e.printStackTrace();

                        mIsRunning.set(false);
                        HashMap<String, Integer> notifyData = new HashMap<>();
                        notifyData.put("code", 1);
                        callBack(VHDCallback.ACTION_CODEC_ERROR, notifyData);
                        break;
                    }

                    if (decodeOutputIndex >= 0) {
                        LogUtil.v(TAG, "dequeueOutputBuffer outputBufferIndex:", decodeOutputIndex);
                        mFrameElapsedTimeStat.endTime();

                        mFrameRateStat.calFrameRate();
                        // Reports fps when the frame count is a multiple of mFrameRate, e.g. on
                        // frames 30, 60 and 90 at 30 fps.
                        if (mFrameRateStat.mFrameCount % mFrameRate == 0) {
                            HashMap<String, Integer> notifyData = new HashMap<>();
                            // The cast truncates, so 29.7 fps is reported as 29.
                            notifyData.put("fps", (int)mFrameRateStat.mRealFrameRate);
                            callBack(VHDCallback.ACTION_VIDEO_FPS, notifyData);
                        }

                        LogUtil.v(TAG, "frame count:", mFrameRateStat.mFrameCount, " interval:", mFrameRateStat.mIntervalSecond, " fps:", mFrameRateStat.getFrameRate());
                        LogUtil.v(TAG, " decode start time:", mFrameElapsedTimeStat.mStartTime, " end time:", mFrameElapsedTimeStat.mEndTime, " current elapsed time:", (mFrameElapsedTimeStat.mEndTime - mFrameElapsedTimeStat.mStartTime), " average elapsed time:", mFrameElapsedTimeStat.mElapsedTimeAverage, " max elapsed time:", mFrameElapsedTimeStat.mElapsedTimeMax, " min elapsed time:", mFrameElapsedTimeStat.mElapsedTimeMin);

                        // Dumping takes precedence over the output queue, and rendering is off in
                        // this mode.
                        if (mDumpYUV) {
                            // dump yuv
                            Image image = null;
                            // getOutputImage needs API 21. On older devices nothing is dumped, but
                            // the buffer is still released below.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                image = mMediaCodec.getOutputImage(decodeOutputIndex);
                            }

                            if (image != null) {
                                dumpYuvFile(image);
                            }
                        } else if (mFrameQueueOut != null) {
                            // Position and limit bound the valid bytes. For example, offset 0 with
                            // size 3110400 copies exactly 3110400 bytes.
                            ByteBuffer outputBuffer = outputBuffers[decodeOutputIndex];
                            outputBuffer.position(info.offset);
                            outputBuffer.limit(info.offset + info.size);

                            byte[] outData = new byte[info.size];
                            outputBuffers[decodeOutputIndex].get(outData, 0, info.size);

                            // distribute by invoker
                            FrameData encodeData = new FrameData();
                            // Stamps the time of the copy, not the timestamp of the input frame.
                            encodeData.mTimestamp = System.currentTimeMillis();
                            encodeData.mData = outData;

                            // offer does not block; when the queue is full the frame is dropped
                            // with a warning.
                            if (!mFrameQueueOut.offer(encodeData)) {
                                LogUtil.w(TAG, "mFrameQueueOut offer fail, size:", mFrameQueueOut.size());
                            } else {
                                LogUtil.v(TAG, "mFrameQueueOut offer size:", mFrameQueueOut.size());
                            }
                        }

                        numOutputFrames++;
                        LogUtil.v(TAG, " numOutputFrames:", numOutputFrames);

                        // Every dequeued index must be given back, or the decoder runs out of
                        // output buffers; passing true renders the frame to the surface.
                        mMediaCodec.releaseOutputBuffer(decodeOutputIndex, mIsRender);
                    } else if (decodeOutputIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                        // There is no output from the decoder yet.
                        LogUtil.v(TAG, "no output from decoder available");
                    } else if (decodeOutputIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                        // The storage associated with the direct ByteBuffer may already have been unmapped,
                        // so attempting to access data through the old output buffer array could lead to a native crash.
                        LogUtil.w(TAG, "decoder output buffers changed");
                        outputBuffers = mMediaCodec.getOutputBuffers();
                    } else if (decodeOutputIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                        // this happens before the first frame is returned.
                        // get the actual output format from the decoder
                        MediaFormat decOutputFormat = mMediaCodec.getOutputFormat();
                        // The stored size follows the decoder's actual output. Dump file names use
                        // it from here on, and listeners get it as ACTION_VIDEO_CONFIG_CHANGED.
                        mWidth = decOutputFormat.getInteger("width");
                        mHeight = decOutputFormat.getInteger("height");
                        LogUtil.e(TAG, "decoder output format changed: ", decOutputFormat, " width:", mWidth, " height:", mHeight);

                        HashMap<String, Integer> notifyData = new HashMap<>();
                        notifyData.put("width", mWidth);
                        notifyData.put("height", mHeight);
                        callBack(VHDCallback.ACTION_VIDEO_CONFIG_CHANGED, notifyData);
                    } else if (decodeOutputIndex < 0) {
                        // Any other negative code is logged and the loop continues.
                        LogUtil.w(TAG, "unexpected result from decoder.dequeueOutputBuffer: ", decodeOutputIndex);
                    }
                }

                LogUtil.i(TAG, "end output loop ====>");
                mIsRunning.set(false);
            }
        };

        mDecoderOutputThread.setName(OutputThreadNamePrefix + threadNum);
        mDecoderOutputThread.start();

        LogUtil.i(TAG, "startThread end ====>");
    }

    /**
     * Reads the listener once and drops the event if none is set. The call is posted so that the
     * listener runs on the handler's looper thread, and each caller passes a newly built map.
     */
    private void callBack(final int action, final HashMap<String, Integer> param) {
        final VHDCallback<HashMap<String, Integer>> callback = mapVHDCallback;
        if (callback != null) {
            synchronized (this) {
                if (mCallbackHandler != null) {
                    mCallbackHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.call(action, param);
                        }
                    });
                } else {
                    // A new Handler bound to the main looper is created for each event.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            callback.call(action, param);
                        }
                    });
                }
            }
        }
    }

    /**
     * Returns false when already running or when creation, configuration or start throws. On
     * failure a partly created codec is released and set to null.
     */
    private boolean startMediaCodec() {
        if (mIsRunning.get()) {
            return false;
        }

        // The format carries only the mime type and the size.
        MediaFormat mediaFormat = MediaFormat.createVideoFormat(mMimeType, mWidth, mHeight);

        try {
            if (mCodecName != null && !mCodecName.isEmpty()) {
                mMediaCodec = MediaCodec.createByCodecName(mCodecName);
            } else {
                mMediaCodec = MediaCodec.createDecoderByType(mMimeType);
            }
            // A surface is attached only in render mode; otherwise output stays in buffers for
            // copying or dumping.
            Surface surface = mIsRender ? mPlayerView.getHolder().getSurface() : null;
            mMediaCodec.configure(mediaFormat, surface, null, 0);

            mMediaCodec.start();
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, "create MediaCodec fail");
            if (mMediaCodec != null) {
                mMediaCodec.release();
                mMediaCodec = null;
            }
            return false;
        }

        return true;
    }

    /**
     * Any exception is logged and the reference is still cleared, so a later startThread creates a
     * new codec.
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
     * These three surface callbacks do nothing; the surface is read only once, in startMediaCodec.
     */
    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {

    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {

    }

    /**
     * Runs on the output thread for each decoded image while dumping, and stops writing once
     * mDumpCount reaches DUMP_COUNT_MAX.
     */
    private void dumpYuvFile(Image image) {
        // dump yuv
        if (mDumpYUV) {
            if (mDumpCount < DUMP_COUNT_MAX) {
                // The directory is checked only before the first dump.
                if (mDumpCount == 0) {
                    File file = new File(DUMP_FILE_DIR);
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                }
                Date date = new Date();
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd-HHmmss-SSS");
                String time = simpleDateFormat.format(date);
                // For example, a 1280x720 frame in planar format is written as
                // "video_dec-1280x720-<time>-<model>-420P.yuv".
                String file = DUMP_FILE_DIR + "video_dec-" + mWidth + "x" + mHeight + "-" + time + "-" + Build.MODEL;

                if (mColorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible) {
                    file += "-420Flex.yuv";
                } else if (mColorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar) {
                    file += "-420P.yuv";
                } else if (mColorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar) {
                    file += "-420SP.yuv";
                } else if (mColorFormat == 2130706944) {
                    file += "-MTKYV12.yuv";
                } else {
                    file += ".yuv";
                }

                // A file is opened, written and closed for every frame.
                OutputStream stream = FileWriter.openFile(file);
                FileWriter.writeImage(stream, image);
                FileWriter.closeFile(stream);

                mDumpCount++;
            }
        }
    }

    /**
     * Defaults to 30 fps and the AVC mime type. The size and input queue come from the
     * constructor, and the other settings come from the setters.
     */
    public static class Builder {
        private int mWidth;
        private int mHeight;
        private int mFrameRate = 30;
        private String mMimeType = MediaFormat.MIMETYPE_VIDEO_AVC;
        private String mCodecName;
        private int mColorFormat;
        private SurfaceView mPlayerView;

        // frame data queue
        private LinkedBlockingQueue<FrameData> mFrameQueueIn;

        // decoded frame data queue
        private LinkedBlockingQueue<FrameData> mFrameQueueOut;

        // dump yuv
        private boolean mDumpYUV;

        // callback
        private VHDCallback<HashMap<String, Integer>> mapVHDCallback;

        private Handler mCallbackHandler;

        /**
         * Unlike the other setters, this one and setVHDCallback return nothing, so they cannot be
         * chained.
         */
        public void setCallbackHandler(Handler handler) {
            mCallbackHandler = handler;
        }

        public void setVHDCallback(VHDCallback<HashMap<String, Integer>> vhdCallback) {
            mapVHDCallback = vhdCallback;
        }

        public Builder(int width, int height, LinkedBlockingQueue<FrameData> FrameDataQue) {
            mWidth = width;
            mHeight = height;
            mFrameQueueIn = FrameDataQue;
        }

        public Builder setPlayerView(SurfaceView playerView) {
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

        /**
         * Setting an output queue turns off rendering unless dumping is also on.
         */
        public Builder setFrameQueueOut(LinkedBlockingQueue<FrameData> frameQueueOut) {
            mFrameQueueOut = frameQueueOut;
            return this;
        }

        public Builder setDumpYUV(boolean dumpYUV) {
            mDumpYUV = dumpYUV;
            return this;
        }

        /**
         * Sets the handler, then the callback, right after construction, before any thread can
         * produce events.
         */
        public Player build() {
            Player decoder = new Player(mPlayerView, mMimeType, mCodecName, mWidth, mHeight, mColorFormat, mFrameRate, mFrameQueueIn, mFrameQueueOut, mDumpYUV);
            decoder.setCallbackHandler(mCallbackHandler);
            decoder.setCallback(mapVHDCallback);
            return decoder;
        }
    }

}
