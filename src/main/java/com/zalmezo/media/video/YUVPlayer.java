/*
 * Feeds frames taken from an input queue into a decoder that renders to a given Surface, on one
 * background thread. startThread creates the decoder through VHDCodecFactory for the "video/yuv"
 * type and hands it the surface. It then starts a thread that polls the input queue, pushes each
 * non-empty frame to the decoder, updates frame-rate statistics and adopts new dimensions when the
 * decoder asks for it. stopThread clears the running flag and interrupts the thread, which then
 * releases the decoder itself. The running flag, the decoder field and the width and height are
 * shared between the caller and that thread.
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

import java.util.HashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class YUVPlayer {


    /**
     * 出队超时时间，输入线程
     */
    private static final int DEQUEUE_TIMEOUT = 100;
    /**
     * 输入线程轮询间隔
     */
    private static final int INPUT_THREAD_DEQUEUE_INTERVAL = 10;
    /**
     * 输出线程轮询间隔
     */
    private static final int OUTPUT_THREAD_DEQUEUE_INTERVAL = 10;

    private String TAG = getClass().getSimpleName();//tag
    public String LOG_MODULE_TAG = "";
    private boolean mIsRender;//渲染状态

    /**
     * One flag reused by every start of this instance; startThread sets it, and stopThread and the
     * exiting decoder thread clear it.
     */
    private AtomicBoolean mIsRunning = new AtomicBoolean(false);//停止标志
    private Thread mDecoderThread = null;//解码线程
    private Thread mDecoderOutputThread = null;//输出线程
    /**
     * Counter shared by all players of this class, used only to number thread names.
     */
    private static AtomicInteger PLAYER_NUM = new AtomicInteger(0);//线程编号
    private MediaCodec mMediaCodec;
    private String mMimeType;//视频格式
    private String mCodecName;//解码器名字
    private int mWidth;
    private int mHeight;
    private int mFrameRate;
    private int mBitrate;
    private int mColorFormat;//yuv颜色编码
    private FrameRateStat mFrameRateStat = new FrameRateStat();
    private FrameElapsedTimeStat mFrameElapsedTimeStat = new FrameElapsedTimeStat();

    private SurfaceView mPlayerView;//宿主view

    private Handler mCallbackHandler;
    //编解码输入线程,编解码输出线程名字前缀
    private static final String InputThreadNamePrefix = "VHDMjpegDecoderInputThread_";
    private static final String OutputThreadNamePrefix = "VHDMjpegDecoderOutputThread_";

    public static final String DUMP_FILE_DIR = "/sdcard/vhd/media/";
    public static final String DUMP_FILE = DUMP_FILE_DIR + "*.yuv";
    private int mDumpCount = 0;
    private static final int DUMP_COUNT_MAX = 30;
    private boolean mDumpYUV = false;
    private LinkedBlockingQueue<FrameData> mFrameQueueIn;
    private LinkedBlockingQueue<FrameData> mFrameQueueOut;
    /**
     * Created by startYUVPlayer; the thread pushes frames through this field but releases the
     * reference captured when it started.
     */
    private VHDDecoder mDecoder;
    /**
     * Parameter key under which the output surface is passed to the decoder.
     */
    public static String DECODER_SURFACE = "surface";
    private String deviceName = "";
    private Surface surface = null;

    private VHDCallback<HashMap<String, Integer>> mapVHDCallback;

    /**
     * Only stores the arguments; no decoder or thread exists until startThread.
     */
    public YUVPlayer(Surface surface, int mWidth, int mHeight, int mFrameRate, LinkedBlockingQueue<FrameData> frameQueueIn, LinkedBlockingQueue<FrameData> frameQueueOut) {
        this.surface = surface;
        this.mWidth = mWidth;
        this.mHeight = mHeight;
        this.mFrameRate = mFrameRate;
        this.mFrameQueueIn = frameQueueIn;
        this.mFrameQueueOut = frameQueueOut;
    }

    private boolean startYUVPlayer() {
        // A null result makes startThread return before any thread is created or the running flag
        // is set.
        mDecoder = VHDCodecFactory.createDecoder("video/yuv", "", 0);

        Log.e(TAG, "startMjpegDecoder: mDecoder=" + mDecoder);
        if (mDecoder == null) {
            return false;
        }
        Log.e(TAG, "startMjpegDecoder: isrender=" + mIsRender);
        // The surface is set before any frame can be pushed, since the thread starts only after
        // this returns true.
        mDecoder.setParameter(DECODER_SURFACE, surface);
        return true;
    }


    /**
     * Incremented only by the decoder thread; volatile lets other threads read a current count.
     */
    volatile long numInputFrames = 0;
    volatile long numOutputFrames = 0;
    volatile long diffNum = 0;


    public void startThread() {
        LogUtil.e(TAG, "startThread ====>");
        LogUtil.e(TAG, "mimeType:", mMimeType,
                " codecName:", mCodecName,
                " width:", mWidth,
                " height:", mHeight,
                " frameRate:", mFrameRate,
                " colorFormat:", MediaUtil.getMediaCodecColorFormatName(mColorFormat)
        );


        if (!startYUVPlayer()) {
            return;
        }

        final int playerNum = PLAYER_NUM.incrementAndGet();
        // Captured so the thread releases the decoder created by this start, even if mDecoder is
        // later replaced.
        final VHDDecoder decoder = mDecoder;

        mIsRunning.set(true);

        //decoder input thread
        mDecoderThread = new Thread(new Runnable() {
            @Override
            public void run() {

                // Each pass waits up to DEQUEUE_TIMEOUT for a frame and then sleeps
                // INPUT_THREAD_DEQUEUE_INTERVAL, so an idle thread rechecks the flag about every
                // 110 ms.
                while (mIsRunning.get()) {
                    FrameData frameData = null;
                    try {
                        frameData = mFrameQueueIn.poll(DEQUEUE_TIMEOUT, TimeUnit.MILLISECONDS);
                    } catch (InterruptedException e) {
                        // An interrupt from stopThread lands here or in the sleep below; it is
                        // caught, and the loop ends at the next flag check because stopThread
                        // cleared the flag first.
                        e.printStackTrace();
                    }
                    // A timed-out poll returns null; that case and frames with missing or empty
                    // data are skipped and logged as poll failures.
                    if (frameData != null && frameData.mData != null && frameData.mData.length > 0) {
                        long currentTimestamp = System.currentTimeMillis();
                        // The delay is now minus the frame's mTimestamp, so it is meaningful only
                        // if the producer stamped frames with the same millisecond clock.
                        LogUtil.v(TAG, "decode elapsed time from encode,",
                                " encode timestamp: ", frameData.mTimestamp,
                                " current timestamp: ", currentTimestamp,
                                " delay: ", currentTimestamp - frameData.mTimestamp
                        );

                        mFrameElapsedTimeStat.startTime();
                        long start = System.currentTimeMillis();
                        int ret = mDecoder.pushFrame(frameData.mData, 0, frameData.mData.length);
                        Log.e(TAG, "run: time:" + (System.currentTimeMillis() - start));
                        // Counted whatever pushFrame returns, so rejected pushes also raise
                        // numInputFrames and the measured frame rate.
                        numInputFrames++;
                        mFrameRateStat.calFrameRate();
                        Log.e(TAG, "run: fps=" + mFrameRateStat.getFrameRate());
                        if (ret >= 0) {
                            LogUtil.d(TAG, "push frame success,numInputFrames:", numInputFrames);
                        } else if (ret == -1) {
                            LogUtil.v(TAG, "dequeueInputBuffer INFO_TRY_AGAIN_LATER ");
                        } else if (ret == -2) {
                            // On -2 the width and height are refreshed from the decoder's
                            // BufferInfo; a null BufferInfo keeps the old values.
                            BufferInfo bufferInfo = mDecoder.getBufferInfo();
                            if (bufferInfo != null) {
                                mWidth = bufferInfo.getWidth();
                                mHeight = bufferInfo.getHeight();
                            }
                        } else {
                            LogUtil.d(TAG, "dequeueInputBuffer inputBufferIndex error:", ret);
                        }
                    } else {
                        LogUtil.w(TAG, " poll frame fail");
                    }
                    try {
                        Thread.sleep(INPUT_THREAD_DEQUEUE_INTERVAL);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                mIsRunning.set(false);
                // Released here, on the thread that used it, once stopThread has ended the loop.
                decoder.releaseCodec();

                LogUtil.i(TAG, "end loop ====>");
            }
        });

        mDecoderThread.setName(InputThreadNamePrefix + playerNum);
        mDecoderThread.start();

    }

    /**
     * Waits at most 300 ms; if the thread is still inside a push, this returns while it runs on
     * and releases the decoder afterwards. mDecoderThread is not cleared, and interrupting a
     * thread that has already ended has no effect.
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

}
