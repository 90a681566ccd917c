/*
 * Decodes MJPEG frames taken from an input queue on one background thread, using a VHDDecoder
 * obtained from VHDCodecFactory. startThread creates the decoder and then starts the thread. The
 * thread loops: it polls compressed FrameData, pushes it into the decoder, and, unless decoding
 * straight to a Surface, takes decoded frames out. It then either appends them to a dump file or
 * copies them into an output queue. stopThread clears the running flag and interrupts the thread,
 * which releases the decoder itself; the dump stream and file are static and shared by all players
 * under the class lock.
 */
package com.zalmezo.media.video;

import android.media.MediaCodec;
import android.os.Handler;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceView;

import com.zalmezo.base.util.FrameElapsedTimeStat;
import com.zalmezo.base.util.FrameRateStat;
import com.zalmezo.base.util.LogUtil;
import com.zalmezo.base.util.MediaUtil;
import com.zalmezo.base.video.FrameData;
import com.zalmezo.media.VHDCallback;
import com.zalmezo.media.video.codec.BufferInfo;
import com.zalmezo.media.video.codec.VHDCodecFactory;
import com.zalmezo.media.video.codec.VHDDecoder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class MjpegDecodePlayer {
    /**
     * Counts started players across the process; each successful startThread takes the next value
     * for its thread name, and it is never decremented, so names stay distinct.
     */
    private static AtomicInteger PLAYER_NUM = new AtomicInteger(0);
    /**
     * Parameter key under which startMjpegDecoder hands the Surface to the decoder in render mode.
     */
    public static String DECODER_SURFACE = "surface";

    private static final String InputThreadNamePrefix = "VHDPlayerDecoderInputThread_";
    private static final String OutputThreadNamePrefix = "VHDPlayerDecoderOutputThread_";
    /**
     * Milliseconds the loop waits on the input queue per poll before logging a failed poll and
     * carrying on.
     */
    private static final int DEQUEUE_TIMEOUT = 100;
    /**
     * Pause in milliseconds at the end of every loop pass, whether or not a frame was handled.
     */
    private static final int INPUT_THREAD_DEQUEUE_INTERVAL = 10;
    private static final int OUTPUT_THREAD_DEQUEUE_INTERVAL = 10;

    // Mjpeg decoder
    private String mMimeType;
    private String mCodecName;
    private int mWidth;
    private int mHeight;
    private int mColorFormat;
    private int mFrameRate;
    private SurfaceView mPlayerView;
    private Handler mCallbackHandler;
    private VHDCallback<HashMap<String, Integer>> mapVHDCallback;
    private LinkedBlockingQueue<FrameData> mFrameQueueIn;
    private LinkedBlockingQueue<FrameData> mFrameQueueOut;
    private boolean mDumpYUV;
    /**
     * Becomes true after the first accepted pushFrame and is never reset, so from then on every
     * pass also calls takeFrame when not rendering.
     */
    public Boolean mGetBuf = false;
    private int mBitrate;


    private String TAG = getClass().getSimpleName();
    public String LOG_MODULE_TAG = "";
    /**
     * Loop condition of the decoder thread; set before the thread starts and cleared by
     * stopThread.
     */
    private AtomicBoolean mIsRunning = new AtomicBoolean(false);
    private Thread mDecoderThread = null;
    private Thread mDecoderOutputThread = null;
    private MediaCodec mMediaCodec;
    private Surface surface;
    private FrameRateStat mFrameRateStat = new FrameRateStat();
    private FrameElapsedTimeStat mFrameElapsedTimeStat = new FrameElapsedTimeStat();
    private int mDumpCount = 0;
    private static final int DUMP_COUNT_MAX = 30;
    public static final String DUMP_FILE = "/sdcard/vhd/media/*.yuv";
    public static final String DUMP_FILE_DIR = "/sdcard/vhd/media/";
    /**
     * True only when neither dumping nor an output queue is requested; then the decoder gets the
     * Surface and the loop never pulls frames itself.
     */
    private boolean mIsRender;
    private VHDDecoder mDecoder;

    /**
     * Static, so every player shares one dump stream and file; access goes through the
     * MjpegDecodePlayer.class lock.
     */
    private static FileOutputStream mOutStream = null;
    private static File mFileTest0 = null;//test dav file
    private String deviceName = "";
    /**
     * numInputFrames counts every pushFrame call, including retries after -1, so a frame refused
     * once and then accepted counts twice; diffNum is inputs minus outputs.
     */
    volatile long numInputFrames = 0;
    volatile long numOutputFrames = 0;
    volatile long diffNum = 0;

    /**
     * Output mode follows from the arguments: dumpYUV wins, else a non-null frameQueueOut gets
     * copies, else frames go to the Surface given here.
     */
    public MjpegDecodePlayer(Surface playerView, String mimeType, String codecName, int width, int height, int colorFormat, int frameRate, LinkedBlockingQueue<FrameData> frameQueueIn, LinkedBlockingQueue<FrameData> frameQueueOut, boolean dumpYUV) {

        LOG_MODULE_TAG = getClass().toString();
        this.surface = playerView;
        mMimeType = mimeType;
        this.mCodecName = codecName;
        this.mWidth = width;
        this.mHeight = height;
        this.mColorFormat = colorFormat;
        this.mFrameRate = frameRate;
        this.mFrameQueueIn = frameQueueIn;
        this.mFrameQueueOut = frameQueueOut;
        this.mDumpYUV = dumpYUV;
        mIsRender = !mDumpYUV && mFrameQueueOut == null;
    }

    /**
     * Same setup without a Surface, so surface stays null; every other field matches the first
     * constructor.
     */
    public MjpegDecodePlayer(String mimeType, String codecName, int width, int height, int colorFormat, int frameRate, LinkedBlockingQueue<FrameData> frameQueueIn, LinkedBlockingQueue<FrameData> frameQueueOut, boolean dumpYUV) {

        LOG_MODULE_TAG = getClass().toString();
        mMimeType = mimeType;
        this.mCodecName = codecName;
        this.mWidth = width;
        this.mHeight = height;
        this.mColorFormat = colorFormat;
        this.mFrameRate = frameRate;
        this.mFrameQueueIn = frameQueueIn;
        this.mFrameQueueOut = frameQueueOut;
        this.mDumpYUV = dumpYUV;
        mIsRender = !mDumpYUV && mFrameQueueOut == null;

    }

    /**
     * Appends "_" plus the name to TAG on every call, so two calls with "cam" give
     * "MjpegDecodePlayer_cam_cam".
     */
    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
        TAG += "_" + deviceName;
    }

    /**
     * Returns without starting anything if no decoder could be created; otherwise starts one
     * thread named with the next player number.
     */
    public void startThread() {
        LogUtil.i(TAG, "startThread ====>");
        LogUtil.i(TAG, "mimeType:", mMimeType, " codecName:", mCodecName, " width:", mWidth, " height:", mHeight,
                " frameRate:", mFrameRate, " colorFormat:", MediaUtil.getMediaCodecColorFormatName(mColorFormat));

        if (!startMjpegDecoder()) {
            return;
        }

        final int playerNumber = PLAYER_NUM.incrementAndGet();
        // The thread releases this captured decoder at the end, while the loop body reads
        // mDecoder.
        final VHDDecoder decoder = mDecoder;
        // Set before the thread starts so a stopThread call right after startThread returns still
        // ends the loop.
        mIsRunning.set(true);

        mDecoderThread = new Thread(new Runnable() {
            @Override
            public void run() {

                FrameData frameData = null;
                FrameData pendingFrame = null;

                // receives the decoded data taken from the decoder output
                byte[] picBuff = new byte[mWidth * mHeight * 3 / 2];

                // picBuff above holds one YUV 4:2:0 frame, width*height*3/2 bytes (1280x720 gives
                // 1,382,400). It is sized here and reallocated when -2 reports new width and
                // height.
                int inputBufferIndex = -1;
                int outputBufferIndex = -1;
                while (mIsRunning.get()) {

                    try {
                        // A frame refused with -1 is retried on the next pass instead of polling a
                        // new one; it is set again on each refusal until pushFrame accepts it.
                        frameData = pendingFrame != null ? pendingFrame : mFrameQueueIn.poll(DEQUEUE_TIMEOUT, TimeUnit.MILLISECONDS);//压缩数据
                        pendingFrame = null;

                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        frameData = null;
                    }

                    // Null, missing or empty payloads are skipped without touching the decoder;
                    // the pull step below still runs.
                    if (frameData == null || frameData.mData == null || frameData.mData.length <= 0) {
                        LogUtil.w(TAG, " poll frame fail");

                    } else {
                        long currentTime = System.currentTimeMillis();
                        LogUtil.v(TAG, "decode elapsed time from encode,", " encode timestamp: ", frameData.mTimestamp,
                                " current timestamp: ", currentTime, " delay: ", (currentTime - frameData.mTimestamp));

                        mFrameElapsedTimeStat.startTime();


                        // The code treats a non-negative result as accepted, -1 as try again
                        // later, -2 as new dimensions available from getBufferInfo, and anything
                        // else as an error.
                        inputBufferIndex = mDecoder.pushFrame(frameData.mData, 0, frameData.mData.length);

                        numInputFrames++;
                        if (inputBufferIndex >= 0) {
                            LogUtil.d(TAG, "push frame success,numInputFrames:", numInputFrames);
                            mGetBuf = true;

                        } else if (inputBufferIndex == -1) {
                            LogUtil.v(TAG, "dequeueInputBuffer INFO_TRY_AGAIN_LATER ");
                            pendingFrame = frameData;

                        } else if (inputBufferIndex == -2) {
                            final BufferInfo bufferInfo = mDecoder.getBufferInfo();
                            mWidth = bufferInfo.getWidth();
                            mHeight = bufferInfo.getHeight();
                            picBuff = new byte[mWidth * mHeight * 3 / 2];

                        } else {
                            LogUtil.d(TAG, "dequeueInputBuffer inputBufferIndex error:", inputBufferIndex);
                        }
                    }

                    // Runs on passes with no new frame too, so decoded frames still drain while
                    // the input queue is empty.
                    if (mGetBuf && !mIsRender) {
                        // The code treats a non-negative size as a decoded frame now in picBuff;
                        // negative values select the cases below.
                        int size = mDecoder.takeFrame(picBuff);
                        Log.e(TAG, "run: outputbufferindex=" + size);
                        Log.e(TAG, "run: buf=" + Arrays.toString(picBuff));
                        outputBufferIndex = size;
                        if (outputBufferIndex >= 0) {
                            mFrameElapsedTimeStat.endTime();
                            mFrameRateStat.calFrameRate();

                            LogUtil.v(TAG, "frame count:", mFrameRateStat.mFrameCount, " interval:", mFrameRateStat.mIntervalSecond,
                                    " fps:", mFrameRateStat.getFrameRate());

                            LogUtil.v(TAG, " decode start time:", mFrameElapsedTimeStat.mStartTime,
                                    " end time:", mFrameElapsedTimeStat.mEndTime,
                                    " current elapsed time:", (mFrameElapsedTimeStat.mEndTime - mFrameElapsedTimeStat.mStartTime),
                                    " average elapsed time:", mFrameElapsedTimeStat.mElapsedTimeAverage,
                                    " max elapsed time:", mFrameElapsedTimeStat.mElapsedTimeMax,
                                    " min elapsed time:", mFrameElapsedTimeStat.mElapsedTimeMin);


                            // Dumping takes precedence; with both a dump flag and an output queue
                            // set, only the file gets the frame.
                            if (mDumpYUV) {
                                dumpYuvFile(picBuff);

                            } else if (mFrameQueueOut != null) {
                                FrameData dstFrame = new FrameData();
                                // Each queued frame gets its own copy of picBuff, so the next
                                // takeFrame does not overwrite it.
                                dstFrame.mData = Arrays.copyOf(picBuff, picBuff.length);
                                dstFrame.mTimestamp = System.currentTimeMillis();
                                dstFrame.mLen = picBuff.length;
                                // YV12 FOURCC
                                dstFrame.mImageFormat = 0x32315659;

                                // offer does not block, so when a bounded queue is full the frame
                                // is dropped and only a warning is logged.
                                if (!mFrameQueueOut.offer(dstFrame)) {
                                    LogUtil.w(TAG, "mFrameQueueOut offer fail, size:", mFrameQueueOut.size());

                                } else {
                                    LogUtil.d(TAG, "mFrameQueueOut offer size:", mFrameQueueOut.size());
                                }
                            }
                            // Counted for both dump and queue output, whether or not the offer
                            // succeeded.
                            numOutputFrames++;

                            LogUtil.v(TAG, " numOutputFrames:", numOutputFrames);

                        } else if (outputBufferIndex == -1) {
                            LogUtil.v(TAG, "dequeueOutputBuffer INFO_TRY_AGAIN_LATER ");
                            LogUtil.v(TAG, "no output from decoder available");
                        } else if (outputBufferIndex == -3) {
                            LogUtil.w(TAG, "decoder output buffers changed");

                        } else if (outputBufferIndex == -2) {
                            final BufferInfo bufferInfo = mDecoder.getBufferInfo();
                            mWidth = bufferInfo.getWidth();
                            mHeight = bufferInfo.getHeight();
                            picBuff = new byte[mWidth * mHeight * 3 / 2];

                            LogUtil.w(TAG, "decoder output format changed: ", " width:", mWidth, " height:", mHeight);

                        } else if (outputBufferIndex < 0) {
                            LogUtil.d(TAG, "unexpected result from deocder.dequeueOutputBuffer: ", outputBufferIndex);
                        }
                    }
                    // Updated every pass, including passes where nothing was pushed or taken.
                    diffNum = numInputFrames - numOutputFrames;
                    LogUtil.d(TAG, "numInputFrames - numOutputFrames -> ", diffNum);
                    try {
                        Thread.sleep(INPUT_THREAD_DEQUEUE_INTERVAL);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                mIsRunning.set(false);
                // The decoder and this player's dump stream are released here, on the thread that
                // used them, once stopThread has ended the loop.
                decoder.releaseCodec();
                // The dump stream is static, so a stopping player closes it for every player; a
                // later dumpYuvFile call reopens it, deleting and recreating the file.
                if (mDumpYUV) {
                    synchronized (MjpegDecodePlayer.class) {
                        closeDumpStream();
                    }
                }

                LogUtil.i(TAG, "end loop ====>");
            }
        });
        mDecoderThread.setName(InputThreadNamePrefix + playerNumber);
        mDecoderThread.start();

    }


    /**
     * Always asks the factory for "video/mjpeg" with an empty name and 0, independent of mMimeType
     * and mCodecName, which only appear in logs; returns false when the factory yields null.
     */
    private boolean startMjpegDecoder() {
        mDecoder = VHDCodecFactory.createDecoder("video/mjpeg", "", 0);
        Log.e(TAG, "startMjpegDecoder: mDecoder=" + mDecoder);
        if (mDecoder == null) {
            return false;
        }
        Log.e(TAG, "startMjpegDecoder: isrender=" + mIsRender);
        if (mIsRender) {
            mDecoder.setParameter(DECODER_SURFACE, surface);
        }

        return true;
    }

    /**
     * The decoder is released by the thread after its loop, not here; interrupt wakes it from poll
     * or sleep, and join waits at most 300 ms, so release may still be running when this returns.
     */
    public void stopThread() {
        mIsRunning.set(false);

        if (mDecoderThread != null) {
            try {
                mDecoderThread.interrupt();
                mDecoderThread.join(300);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }


    }

    /** Closes and drops the shared dump stream; callers hold the class lock. */
    private static void closeDumpStream() {
        // Does nothing when no stream is open, so a second call after closing has no effect.
        if (mOutStream != null) {
            try {
                mOutStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            mOutStream = null;
        }
    }

    /**
     * Opens the file on first use, deleting any old copy; if opening fails, mOutStream stays null,
     * the frame is skipped and the next call tries again.
     */
    private void dumpYuvFile(byte[] bytes) {
        synchronized (MjpegDecodePlayer.class) {
        //dump file
        if (mOutStream == null) {
            mFileTest0 = new File("/sdcard/h264_need_encode0.dav");
            if (mFileTest0.exists()) {
                mFileTest0.delete();
            }
            try {
                mOutStream = new FileOutputStream(mFileTest0);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }


        //如果视频文件大于2000M，则不再写入
        if (mFileTest0.length() > 2 * 1000 * 1024 * 1000) {
            closeDumpStream();
        } else {
            if (mOutStream != null) {
                try {
                    mOutStream.write(bytes, 0, bytes.length);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        }
    }

    /**
     * Takes width, height and the input queue up front; mime type defaults to "video/mjpeg" and
     * frame rate to 30.
     */
    public static class Builder {
        private Handler mCallbackHandler;
        private VHDCallback<HashMap<String, Integer>> mapVHDCallback;
        private Surface mPlayerView;
        private int mWidth;
        private int mHeight;
        /**
         * No setter exists for this, so build always passes 0; the player uses color format only
         * in its start log.
         */
        private int mColorFormat;
        private int mFrameRate = 30;
        private String mMimeType = "video/mjpeg";
        private String mCodecName;
        private LinkedBlockingQueue<FrameData> mFrameQueueIn;
        private LinkedBlockingQueue<FrameData> mFrameQueueOut;
        private boolean mDumpYUV;

        public Builder(int width, int height, LinkedBlockingQueue<FrameData> framequeueIn) {
            this.mWidth = width;
            this.mHeight = height;
            this.mFrameQueueIn = framequeueIn;
        }

        /**
         * Unlike the other setters these two return nothing, so they cannot sit in a call chain.
         */
        public void setCallbackHandler(Handler callbackHandler) {
            mCallbackHandler = callbackHandler;
        }

        public void setVHDCallback(VHDCallback<HashMap<String, Integer>> vhdCallback) {
            mapVHDCallback = vhdCallback;
        }

        public Builder setPlayerView(Surface playerView) {
            this.mPlayerView = playerView;
            return this;
        }

        public Builder setWidth(int width) {
            this.mWidth = width;
            return this;
        }

        public Builder setHeight(int height) {
            this.mHeight = height;
            return this;
        }

        public Builder setFrameRate(int frameRate) {
            this.mFrameRate = frameRate;
            return this;
        }


        public Builder setMimeType(String mimeType) {
            this.mMimeType = mimeType;
            return this;
        }

        public Builder setCodecName(String codecName) {
            this.mCodecName = codecName;
            return this;
        }

        /**
         * Leaving this null with dump off makes the built player render to the Surface from
         * setPlayerView.
         */
        public Builder setFrameQueueOut(LinkedBlockingQueue<FrameData> frameQueueOut) {
            this.mFrameQueueOut = frameQueueOut;
            return this;
        }

        public Builder setDumpYUV(boolean dumpYUV) {
            this.mDumpYUV = dumpYUV;
            return this;
        }

        /**
         * Passes the fields as they stand; none are checked here, so the Surface is null if
         * setPlayerView was never called.
         */
        public MjpegDecodePlayer build() {
            return new MjpegDecodePlayer(this.mPlayerView, this.mMimeType, this.mCodecName, this.mWidth,
                    this.mHeight, this.mColorFormat, this.mFrameRate, this.mFrameQueueIn, this.mFrameQueueOut,
                    this.mDumpYUV);
        }
    }
}
