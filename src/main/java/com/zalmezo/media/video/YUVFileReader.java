/*
 * Streams raw frames from a file into a shared queue on a background thread, replaying the file
 * from the start whenever it runs out. startThread checks that the file exists and is non-empty,
 * opens it, and starts a thread that repeatedly reads one frame-sized block, wraps it in a
 * FrameData, offers it to the caller's queue and notifies the listener, then sleeps for one frame
 * period. stopThread clears the running flag and waits briefly for that thread to finish. On the
 * way out, the thread closes whatever stream it holds.
 */
package com.zalmezo.media.video;

import android.util.Log;
import android.view.Surface;

import com.zalmezo.base.util.FrameRateStat;
import com.zalmezo.base.util.LogUtil;
import com.zalmezo.base.video.FrameData;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class YUVFileReader {

    private final String TAG = getClass().getSimpleName();

    private String mFilePath = "";
    private DataInputStream mInputStream = null;

    /**
     * Replaced by a fresh flag on every successful startThread, so stopThread clears the flag of
     * the most recently started reader thread.
     */
    private AtomicBoolean mIsRunning = new AtomicBoolean(false);//停止标志
    private Thread mDecoderInputThread = null;//解码线程
    /**
     * Shared by all instances; each successful start takes the next number to make its thread name
     * distinct, so the first thread started is suffixed 1.
     */
    private static AtomicInteger PLAYER_NUM = new AtomicInteger(0);//线程编号
    private String mMimeType;//视频格式
    private boolean mIsRender = true;//是否渲染到view

    private int mWidth;
    private int mHeight;
    private int mFrameRate;

    private static String InputThreadNamePrefix = "VHDRtpFilePlayerDecoderInputThread_";
    private static String OutputThreadNamePrefix = "VHDRtpFilePlayerDecoderOutputThread_";
    private static final int TIMEOUT_USEC = 300;
    private String mCodecName;

    private OnFrameDecodeListener listener;//结果回调

    public interface OnFrameDecodeListener {
        void onFrameDecode();
    }

    /**
     * Supplied by the caller and filled by the reader thread; this class only adds frames to it.
     */
    private LinkedBlockingQueue<FrameData> mOutputQueue;
    public Object inputLock;
    private LinkedBlockingQueue<FrameData> mOutputQueueClone;
    FrameRateStat frameRateStat;


    public YUVFileReader(String filePath, String mimeType, String codecName
            , int width, int height, int frameRate
            , LinkedBlockingQueue<FrameData> outputQueue
            , OnFrameDecodeListener listener) {
        mFilePath = filePath;
        mMimeType = mimeType;
        mCodecName = codecName;
        mWidth = width;
        mHeight = height;
        mFrameRate = frameRate;
        mOutputQueue = outputQueue;
        mIsRender = true;
        this.listener = listener;
        inputLock = new Object();
        frameRateStat = new FrameRateStat();
    }


    public boolean isRunning() {
        return mIsRunning.get();
    }

    /**
     * Clearing the flag lets the reader loop finish its current read and pause before exiting, and
     * the join waits at most 500 ms; if the thread is still busy then, the reference is dropped
     * anyway and the thread ends on its own later.
     */
    public void stopThread() {
        LogUtil.i(TAG, "stop ====>");
        mIsRunning.set(false);

        try {
            if (mDecoderInputThread != null) {
                mDecoderInputThread.join(500);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        mDecoderInputThread = null;

        LogUtil.i(TAG, "stopThread end ====>");
    }

    public void startThread() {
        LogUtil.i(TAG, "startThread ====>");
        LogUtil.i(TAG, "mimeType:", mMimeType,
                " codecName:" + mCodecName,
                " width:", mWidth,
                " height:", mHeight,
                " framerate:", mFrameRate
        );

        final File file = new File(mFilePath);
        // A missing or zero-length file returns without opening anything or starting a thread.
        if (!(file.exists()) || file.length() == 0) {
            return;
        }

        try {
            mInputStream = new DataInputStream(new FileInputStream(file));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            mInputStream = null;
        }
        if (mInputStream == null) {
            return;
        }

        if (!startMediaCodec()) {
            return;
        }

        final int playerNum = PLAYER_NUM.incrementAndGet();

        // A local flag captured by the new thread and published through mIsRunning; a thread from
        // an earlier start keeps checking its own flag instead of this one.
        final AtomicBoolean running = new AtomicBoolean(true);
        mIsRunning = running;
        final DataInputStream stream = mInputStream;

        //decoder input thread
        mDecoderInputThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Starts as the stream opened above but is swapped for a new one on each rewind,
                // so the one closed at the end is the latest.
                DataInputStream input = stream;
                try {
                    // Probes the stream; an IOException here ends the thread before the loop
                    // starts.
                    input.available();
                } catch (IOException e) {
                    e.printStackTrace();

                    LogUtil.e(TAG, "file is not available");
                    return;
                }

                ByteArrayOutputStream baos = new ByteArrayOutputStream();

                LogUtil.i(TAG, "decoder input loop start ====>");
                while (running.get()) {

                    try {
                        // Sized as one 4:2:0 YUV frame, a full-size luma plane plus two
                        // quarter-size chroma planes; 640x480 gives 307200 + 153600 = 460800
                        // bytes. A new array is made per frame because each one is handed to the
                        // queue.
                        byte[] bytes = new byte[mWidth * mHeight * 3 / 2];
                        int len = input.read(bytes);
                        // Any read returning fewer bytes than a full frame, including -1 at end of
                        // file, drops those bytes and reopens the file, so the queue receives only
                        // full-size frames.
                        if (len < bytes.length) {
                            // end of file reached: start over from the beginning
                            input.close();
                            input = new DataInputStream(new FileInputStream(file));
                        } else {
                            FrameData frameData = new FrameData();
                            frameData.mLen = bytes.length;
                            frameData.mData = bytes;
                            Log.e(TAG, "run: length=" + bytes.length);
                            // offer does not block; if the queue is bounded and full, the frame is
                            // dropped, but the listener below is still called.
                            mOutputQueue.offer(frameData);
                            Log.e(TAG, "run: size=" + mOutputQueue.size());
                            if (listener != null) {
                                listener.onFrameDecode();
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // The pause paces reading at mFrameRate (10 ms when it is not positive). An
                    // interrupt is swallowed, so only mIsRunning ends the loop.
                    try {
                        // Integer division: 30 fps gives 33 ms, 25 fps gives 40 ms, and rates
                        // above 1000 give 0.
                        Thread.sleep(mFrameRate > 0 ? 1000 / mFrameRate : 10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                running.set(false);
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Clears the shared field only if it still refers to this thread's initial stream,
                // so a stream opened by a later startThread is left alone.
                if (mInputStream == stream) {
                    mInputStream = null;
                }
                LogUtil.i(TAG, "decoder input loop end ====>");
            }
        });

        mDecoderInputThread.setName(InputThreadNamePrefix + playerNum);
        mDecoderInputThread.start();

        LogUtil.i(TAG, "startThread end ====>");
    }

    /**
     * Wakes any threads waiting on inputLock; callers need no lock of their own.
     */
    public void sendFrame() {
        synchronized (inputLock) {
            inputLock.notifyAll();
        }
    }

    /**
     * Always reports success, so startThread goes straight on to starting the reader thread.
     */
    private boolean startMediaCodec() {
        return true;
    }

    private void stopMediaCodec() {

    }

    public void setOutputSurface(Surface previewSurface) {

    }

    public void takeFrame() {
    }
}
