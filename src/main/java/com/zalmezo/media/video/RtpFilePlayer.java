/*
 * Plays a raw video stream from a file by cutting it at start markers and feeding each piece to a
 * MediaCodec decoder. Frames are either rendered to a SurfaceView or passed on as YUV dumps or as
 * queued byte arrays. startThread opens the file and the codec, then starts an input thread that
 * reads pages and queues frames, and an output thread that drains, paces and reports decoded
 * frames through callBack. Both threads share mMediaCodec and mIsRunning. Clearing the flag ends
 * both loops, and stopThread then waits for them before releasing the codec.
 */
package com.zalmezo.media.video;

import android.media.Image;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.zalmezo.base.util.FileReader;
import com.zalmezo.base.util.FileWriter;
import com.zalmezo.base.util.FrameRateStat;
import com.zalmezo.base.util.LogUtil;
import com.zalmezo.base.video.FrameData;
import com.zalmezo.media.VHDCallback;
import com.zalmezo.media.util.H264Util;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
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
 * 视频播放器
 * 从文件读取码流，按起始码切分后送入 MediaCodec 解码
 */
public class RtpFilePlayer implements SurfaceHolder.Callback {
    private final String TAG = getClass().getSimpleName();
    /**
     * Wait in microseconds passed to each dequeueInputBuffer and dequeueOutputBuffer call, so both
     * loops poll rather than block.
     */
    private static final int TIMEOUT_USEC = 300;
    /**
     * Counter shared by all players. Each startThread that gets past codec setup takes the next
     * value to name its two threads, so the first such run gets suffix 1.
     */
    private static AtomicInteger PLAYER_NUM = new AtomicInteger(0);
    private static String InputThreadNamePrefix = "VHDRtpFilePlayerDecoderInputThread_";
    private static String OutputThreadNamePrefix = "VHDRtpFilePlayerDecoderOutputThread_";
    //视频宽度
    private int mWidth;
    //视频高度
    private int mHeight;
    //视频帧率
    private int mFrameRate;
    private String mMimeType;
    private String mCodecName;
    //文件路径
    private String mFilePath = "";
    /**
     * Created in startMediaCodec and used by both threads. stopMediaCodec releases it and sets it
     * to null.
     */
    private MediaCodec mMediaCodec;
    /**
     * Opened by startThread, which closes it again if the codec fails to start. Otherwise the
     * input thread closes it when its loop ends.
     */
    private DataInputStream mInputStream = null;

    private boolean mIsRender = true;           // 是否渲染到surface
    private SurfaceView mPlayerView;       // 播放视图
    private boolean mDumpYUV = false;
    /**
     * Counts YUV dumps written. It is not reset anywhere here, so once DUMP_COUNT_MAX files exist
     * this player writes no more, even after a restart.
     */
    private int mDumpCount = 0;
    private final int DUMP_COUNT_MAX = 30;//解码帧数
    /**
     * Shared run flag. startThread sets it. stopThread clears it, as does either thread on a codec
     * error, the output thread on end of stream, and the input thread when no end-of-stream buffer
     * could be queued.
     */
    private AtomicBoolean mIsRunning = new AtomicBoolean(false);
    private Thread mDecoderInputThread = null;
    private Thread mDecoderOutputThread = null;
    /**
     * Measures decoded frames; the output thread reads its mFrameCount and mRealFrameRate for fps
     * reports.
     */
    private FrameRateStat mFrameRateStat = new FrameRateStat();

    //回调handler
    private Handler mCallbackHandler;
    private VHDCallback<HashMap<String, Integer>> mapVHDCallback;

    /**
     * When non-null and no dump is asked for, each decoded output buffer is copied into a
     * FrameData and offered here.
     */
    private LinkedBlockingQueue<FrameData> mFrameQueueOut;


    /**
     * Only stores settings and registers for surface events; no file or codec is opened until
     * startThread.
     */
    public RtpFilePlayer(SurfaceView playerView, String filePath, String mimeType, String codecName, int width, int height, int frameRate, LinkedBlockingQueue<FrameData> frameQueueOut, boolean dumpYuv) {
        mPlayerView = playerView;
        mFilePath = filePath;
        mMimeType = mimeType;
        mCodecName = codecName;
        mWidth = width;
        mHeight = height;
        mFrameRate = frameRate;
        mFrameQueueOut = frameQueueOut;
        mDumpYUV = dumpYuv;

        // 需要 dump YUV 或输出到帧队列时不渲染到 surface，否则渲染
        mIsRender = (mDumpYUV || (mFrameQueueOut != null)) ? false : true;
        if(mPlayerView != null) {
            mPlayerView.getHolder().addCallback(this);
        }
    }

    /**
     * callBack reads this handler under the same lock. With no handler, callbacks go to the main
     * looper.
     */
    public void setCallbackHandler(Handler handler) {
        synchronized (this) {
            mCallbackHandler = handler;
        }
    }

    public void setCallback(VHDCallback<HashMap<String, Integer>> mapVHDCallback) {
        synchronized (this) {
            this.mapVHDCallback = mapVHDCallback;
        }
    }

    public boolean isRunning() {
        return mIsRunning.get();
    }

    /**
     * 停止
     */
    public void stopThread() {
        LogUtil.i(TAG, "stop ====>");
        // Clearing the flag first lets both loops leave at their next check. Each join then waits
        // at most 500 ms, after which the thread references are dropped and the codec is stopped
        // and released whether or not the threads have finished.
        mIsRunning.set(false);
        {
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
        }
        stopMediaCodec();
        LogUtil.i(TAG, "stopThread end ====>");
    }

    /**
     * 开启线程
     */
    public void startThread() {
        LogUtil.i(TAG, "startThread ====>");
        LogUtil.i(TAG, "mimeType:" ,mMimeType, " codecName:" + mCodecName + " width:" , mWidth, " height:" , mHeight, " framerate:" ,mFrameRate);
        // A missing file leaves the player idle, with mIsRunning false and no threads started.
        mInputStream = FileReader.openFile(mFilePath);
        if (mInputStream == null) {
            return;
        }
        if (!startMediaCodec()) {
            FileReader.closeFile(mInputStream);
            mInputStream = null;
            return;
        }
        // The id is taken only after both the file and the codec are ready, so failed starts use
        // up no numbers.
        int playerId = PLAYER_NUM.incrementAndGet();
        mIsRunning.set(true);
        // video decoder input
        mDecoderInputThread = new Thread(new Runnable() {
            @Override
            public void run() {

                // Input buffers are fetched once, and the loop indexes this array with each
                // dequeued index.
                ByteBuffer[] inputBuffers = mMediaCodec.getInputBuffers();
                long fileBytesLength = 0;
                long bytesRead = 0; //已读字节数
                try {
                    // The loop treats available() as the total number of bytes it will read from
                    // the stream.
                    fileBytesLength = mInputStream.available();
                } catch (IOException e) {
                    e.printStackTrace();
                    LogUtil.e(TAG,   "file is not available");
                    return;
                }
                // baos collects each page. It also holds the unconsumed tail of the previous page,
                // which ends up in front of the next read.
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                byte[] onePageStreamBuffer = null;
                // True only before the first page and after a tail has been carried into baos.
                boolean isNeedReadStream = true; // 是否需要读取流数据

                // Counts queued frames and drives their presentation timestamps.
                long numInputFrames = 0;

                // startIndex marks where the current frame starts in onePageStreamBuffer.
                // remaining counts the page bytes from the next unqueued frame to the end; 0 marks
                // the final frame or an empty page.
                int startIndex = 0; // IFrame Start index
                int remaining = 0; // 未处理的byte
                LogUtil.i(TAG, "decoder input loop start ====>");
                while (mIsRunning.get()) {
                    // Ends once the whole file has been read and the last frame has been handed
                    // over.
                    if ((fileBytesLength - bytesRead) == 0 && remaining == 0) {
                        break;
                    }

                    if (isNeedReadStream && (bytesRead < fileBytesLength)) {
                        long bytesRemaining = fileBytesLength - bytesRead;

                        // Each page adds at most 4 MB of new data, read in chunks of up to 1024
                        // bytes. A final stretch shorter than 1024 bytes is read in one chunk.
                        long readLengthTotal = 4 * 1024 * 1024; //数据总长度
                        readLengthTotal = bytesRemaining < readLengthTotal ? bytesRemaining : readLengthTotal;

                        int oneceReadSize = 1024;
                        oneceReadSize = (int) (readLengthTotal < oneceReadSize ? readLengthTotal : oneceReadSize);

                        int readLengthCount = 0; //获取当前实际已读字节数
                        try {
                            byte[] onceReadPageStreamBuffer = new byte[oneceReadSize];
                            int read_length = 0;
                            while (true) {
                                read_length = mInputStream.read(onceReadPageStreamBuffer, 0, oneceReadSize);
                                // End of stream ends the page early, and the page then holds only
                                // what was read.
                                if (read_length == -1) {
                                    break;
                                }
                                baos.write(onceReadPageStreamBuffer, 0, read_length);
                                readLengthCount += read_length;
                                // The last chunk is shrunk so the page stops exactly at
                                // readLengthTotal. For 2500 bytes, reads of 1024 and 1024 are
                                // followed by one of 452, after which the count reaches 2500 and
                                // the loop breaks.
                                if (readLengthCount < readLengthTotal) {
                                    if (readLengthCount + oneceReadSize >= readLengthTotal)
                                        oneceReadSize = (int) (readLengthTotal - readLengthCount);

                                } else {
                                    break;
                                }
                            }
                            // The page is the carried-over tail plus the new bytes, so a frame
                            // split across two pages is rebuilt whole.
                            onePageStreamBuffer = baos.toByteArray();
                        } catch (IOException e) {
                            e.printStackTrace();
                            break;
                        }
                        bytesRead += readLengthCount;
                        // startIndex restarts at 0 because the carried tail now sits at the start
                        // of the new page.
                        startIndex = 0; // Reset
                        remaining = onePageStreamBuffer.length;
                        isNeedReadStream = false;
                    }

                    // A page with no carried bytes and nothing read ends the loop.
                    if (remaining == 0) {
                        break;
                    }

                    // The search starts two bytes past startIndex so the marker at the current
                    // frame's start is not matched again. A hit is where the current frame ends
                    // and the next begins.
                    int nextIframeStart = H264Util.KMPMatch(H264Util.marker0, onePageStreamBuffer, startIndex + 2);
                    if (nextIframeStart == -1) { // Not found next Iframe
                        LogUtil.v(TAG, "push to next page:" , onePageStreamBuffer.length , " startIndex:" ,  startIndex , " remaining:" , remaining);
                        byte[] onceReadPageStreamBufferTemp = new byte[remaining]; //当前独立的一个IFrame数据
                        // No further marker in this page: the tail from startIndex is moved into
                        // baos, to be joined with the next page.
                        baos.reset();
                        baos.write(onePageStreamBuffer, startIndex, remaining); // push to next page
                        isNeedReadStream = true;
                        // With nothing left to read, the tail is the final frame. Setting
                        // remaining to 0 later makes it run to the page end.
                        if ((fileBytesLength - bytesRead) == 0) { // last is iframe
                            LogUtil.v(TAG, "last bytes:" ,  onePageStreamBuffer.length , " startIndex:" ,  startIndex , " remaining:" ,  remaining);
                            nextIframeStart = remaining;
                            remaining = 0;
                        } else {
                            continue;
                        }
                    } else {
                        // Example: in a 1000-byte page with the next marker at 400, the frame ends
                        // at byte 399 and remaining becomes 600.
                        remaining = onePageStreamBuffer.length - nextIframeStart;
                    }

                    int inputBufferIndex;
                    try {
                        // Try to get decoder input buffer
                        inputBufferIndex = mMediaCodec.dequeueInputBuffer(TIMEOUT_USEC);
                    } catch (Exception e) {
                        e.printStackTrace();
                        mIsRunning.set(false);

                        HashMap<String, Integer> paramMap = new HashMap<>();
                        paramMap.put("code", 1);
                        // ACTION_CODEC_ERROR with code 1 reports a codec failure to the callback. The output
                        // loop sends the same report.
                        callBack(VHDCallback.ACTION_CODEC_ERROR, paramMap);
                        break;
                    }
                    if (inputBufferIndex >= 0) {
                        ByteBuffer inputBuffer = inputBuffers[inputBufferIndex];
                        inputBuffer.clear();

                        // For the final frame the end is the page length, so with startIndex 700
                        // in a 1000-byte page the last 300 bytes are queued.
                        if (remaining == 0) {
                            nextIframeStart = onePageStreamBuffer.length;
                        }
                        int size = nextIframeStart - startIndex;
                        LogUtil.v(TAG, "dequeueInputBuffer inputBufferIndex:" ,  inputBufferIndex , " size:" , + size);
                        // A frame not smaller than the buffer limit is not queued. startIndex
                        // still moves past it below, so that frame is skipped.
                        if (size < inputBuffer.limit()) {
                            LogUtil.v(TAG, "onePageStreamBuffer length:" , onePageStreamBuffer.length , " nextFrameStart:" ,  nextIframeStart , " startIndex:" ,  startIndex , " remaining:" ,  remaining , " size:" ,  size);
                            inputBuffer.put(onePageStreamBuffer, startIndex, size);

                            // Timestamps follow the frame count, not the file. At 25 fps the
                            // fourth frame (numInputFrames 3) gets 120000 µs. mFrameRate must be
                            // non-zero here and in the output loop.
                            long ptsUsec = numInputFrames * 1000000 / mFrameRate;
                            ++numInputFrames;
                            LogUtil.v(TAG, "numInputFrames:" ,  numInputFrames);
                            try {
                                mMediaCodec.queueInputBuffer(inputBufferIndex, 0, size, ptsUsec, 0);
                            } catch (Exception e) {
                                e.printStackTrace();
                                mIsRunning.set(false);
                                break;
                            }
                        }

                        // Moves on to the next frame; remaining already counts from this point.
                        startIndex = nextIframeStart;
                    } else {
                        LogUtil.w(TAG, "dequeueInputBuffer inputBufferIndex error:" , inputBufferIndex);
                        // No input buffer yet, so startIndex is unchanged and the same frame is
                        // searched and offered again on the next pass. For the final frame,
                        // remaining is restored so the check at the loop top does not end the loop
                        // first.
                        if (remaining == 0) {
                            remaining = onePageStreamBuffer.length - startIndex;
                        }
                        continue;
                    }
                }

                // At the end of input an end-of-stream buffer is queued, and the output loop ends
                // once the decoder has returned it. After a stop or an error the flag is cleared
                // here, which also ends the output loop.
                int eosIndex = -1;
                try {
                    // Spins until a buffer is free, or until stopThread or the output thread
                    // clears the flag.
                    while (mIsRunning.get() && (eosIndex = mMediaCodec.dequeueInputBuffer(TIMEOUT_USEC)) < 0) {
                    }
                    if (eosIndex >= 0) {
                        mMediaCodec.queueInputBuffer(eosIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    eosIndex = -1;
                }
                if (eosIndex < 0) {
                    mIsRunning.set(false);
                }
                FileReader.closeFile(mInputStream);
                mInputStream = null;
                LogUtil.i(TAG, "decoder input loop end ====>");
            }
        });
        mDecoderInputThread.setName(InputThreadNamePrefix + playerId);
        mDecoderInputThread.start();
        // video decoder output
        mDecoderOutputThread = new Thread() {
            @Override
            public void run() {
                // Output buffers are cached here and refreshed only when the codec reports
                // INFO_OUTPUT_BUFFERS_CHANGED.
                ByteBuffer[] outputBuffers = mMediaCodec.getOutputBuffers();
                MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
                long numOutputFrames = 0;

                LogUtil.i(TAG, "decoder output loop start ====>");

                // Each pass handles one dequeue result. TRY_AGAIN_LATER simply loops again after
                // the short wait.
                while (mIsRunning.get()) {
                    int outputBufferIndex;
                    try {
                        outputBufferIndex = mMediaCodec.dequeueOutputBuffer(bufferInfo, TIMEOUT_USEC);
                    } catch (Exception e) {
                        e.printStackTrace();
                        mIsRunning.set(false);

                        HashMap<String, Integer> paramMap = new HashMap<>();
                        paramMap.put("code", 1);
                        callBack(VHDCallback.ACTION_CODEC_ERROR, paramMap);
                        break;
                    }
                    if (outputBufferIndex >= 0) {
                        LogUtil.v(TAG, "dequeueOutputBuffer outputBufferIndex:" , outputBufferIndex);

                        mFrameRateStat.calFrameRate();
                        // ACTION_VIDEO_FPS reports the measured fps whenever the stat's frame count is a
                        // multiple of mFrameRate.
                        if ((mFrameRateStat.mFrameCount % mFrameRate) == 0) {
                            HashMap<String, Integer> paramMap = new HashMap<>();
                            paramMap.put("fps", (int) mFrameRateStat.mRealFrameRate);
                            callBack(VHDCallback.ACTION_VIDEO_FPS, paramMap);
                        }

                        LogUtil.v(TAG, "frame count:" ,mFrameRateStat.mFrameCount, " interval:" ,  mFrameRateStat.mIntervalSecond, " fps:", mFrameRateStat.getFrameRate());
                        // Rates below 10 fps are only logged at error level; nothing else changes.
                        if (mFrameRateStat.getFrameRate() < 10) {
                            LogUtil.e(TAG, "frame count:" ,  mFrameRateStat.mFrameCount, " interval:",mFrameRateStat.mIntervalSecond, " fps:" ,  mFrameRateStat.getFrameRate());
                        }
                        // The outputs exclude each other: a dump takes priority over the queue.
                        // With neither, the buffer is only rendered, which matches mIsRender being
                        // true in exactly that case.
                        if (mDumpYUV) {
                            Image image = mMediaCodec.getOutputImage(outputBufferIndex);
                            if (image != null) {
                                dumpYuvFile(image);
                            }
                        } else if (mFrameQueueOut != null) {
                            // The copy is limited to the valid region given by the bufferInfo
                            // offset and size.
                            ByteBuffer outBuf = outputBuffers[outputBufferIndex];
                            outBuf.position(bufferInfo.offset);
                            outBuf.limit(bufferInfo.offset + bufferInfo.size);
                            byte[] arr = new byte[bufferInfo.size];
                            outputBuffers[outputBufferIndex].get(arr, 0, bufferInfo.size);
                            FrameData frame = new FrameData();
                            // The timestamp is wall-clock time at copy, not the codec's
                            // presentation time.
                            frame.mTimestamp = System.currentTimeMillis();
                            frame.mData = arr;
                            // offer does not block, so a full bounded queue drops the frame and
                            // only logs a warning.
                            if (!mFrameQueueOut.offer(frame)) {
                                LogUtil.w(TAG, "mFrameQueueOut offer fail, size:", mFrameQueueOut.size());
                            } else {
                                LogUtil.v(TAG, "mFrameQueueOut offer size:", mFrameQueueOut.size());
                            }
                        }
                        try {
                            // Releasing with mIsRender true sends the frame to the surface.
                            // Release comes after the data has been copied or dumped, because the
                            // buffer belongs to the codec again afterwards.
                            mMediaCodec.releaseOutputBuffer(outputBufferIndex, mIsRender);
                        } catch (Exception e) {
                            e.printStackTrace();
                            mIsRunning.set(false);
                            break;
                        }
                        // End of stream is checked after release, so the buffer carrying the flag
                        // is still returned to the codec.
                        if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                            mIsRunning.set(false);
                            break;
                        }
                        ++numOutputFrames;
                        LogUtil.v(TAG, " numOutputFrames:" , numOutputFrames );
                        try {
                            // This pause after every frame keeps output to at most mFrameRate
                            // frames per second.
                            Thread.sleep(1000 / mFrameRate);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } else if (outputBufferIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                        // no output available yet
                        LogUtil.v(TAG, "no output from decoder available");
                    } else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                        LogUtil.w(TAG, "decoder output buffers changed");
                        outputBuffers = mMediaCodec.getOutputBuffers();
                    } else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                        MediaFormat newFormat = mMediaCodec.getOutputFormat();
                        // The new size is stored and reported as ACTION_VIDEO_CONFIG_CHANGED. Later dump file names
                        // use it.
                        mWidth = newFormat.getInteger(MediaFormat.KEY_WIDTH);
                        mHeight = newFormat.getInteger(MediaFormat.KEY_HEIGHT);
                        LogUtil.e(TAG, "decoder output format changed: " , newFormat, " width:" , mWidth, " height:" , mHeight);
                        HashMap<String, Integer> paramMap = new HashMap<>();
                        paramMap.put("width", mWidth);
                        paramMap.put("height", mHeight);
                        callBack(VHDCallback.ACTION_VIDEO_CONFIG_CHANGED, paramMap);
                    } else if (outputBufferIndex < 0) {
                        LogUtil.w(TAG, "unexpected result from deocder.dequeueOutputBuffer: " , outputBufferIndex);
                    }
                }
                // After the loop a final fps of 0 is sent, but only when the frame count is a
                // multiple of mFrameRate, for example 60 frames at 30 fps.
                if ((mFrameRateStat.mFrameCount % mFrameRate) == 0) {
                    HashMap<String, Integer> paramMap = new HashMap<>();
                    paramMap.put("fps", 0);
                    callBack(VHDCallback.ACTION_VIDEO_FPS, paramMap);
                }
                LogUtil.i(TAG, "decoder output loop end ====>");
            }
        };
        mDecoderOutputThread.setName(OutputThreadNamePrefix + playerId);
        mDecoderOutputThread.start();
        LogUtil.i(TAG, "startThread end ====>");
    }

    /**
     * Reads the callback once. If it is set, the action and map are posted to mCallbackHandler, or
     * to the main looper when that is null, so callback.call runs on the handler's thread rather
     * than on a decoder thread.
     */
    private void callBack(final int action, final HashMap<String, Integer> param) {
        final VHDCallback<HashMap<String, Integer>> callback = mapVHDCallback;
        if (callback != null) {
            // The lock pairs with setCallbackHandler so the handler is read consistently. A new
            // main-looper Handler is made on each call.
            synchronized (this) {
                if (mCallbackHandler != null) {
                    mCallbackHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.call(action, param);
                        }
                    });
                } else {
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
     * Returns true once the codec is configured and started. Any failure releases a partly built
     * codec, sets it to null and returns false.
     */
    private boolean startMediaCodec() {
        try {
            // A non-empty codec name selects that exact codec; otherwise the platform picks a
            // decoder for the MIME type.
            if (mCodecName != null && !mCodecName.isEmpty()) {
                mMediaCodec = MediaCodec.createByCodecName(mCodecName);
            } else {
                mMediaCodec = MediaCodec.createDecoderByType(mMimeType);
            }

            // 视频解码
            MediaFormat format = MediaFormat.createVideoFormat(mMimeType, mWidth, mHeight);
            format.setInteger(MediaFormat.KEY_FRAME_RATE, mFrameRate);
            // The surface is taken from the view only when rendering. If rendering is on but no
            // view was given, the null view throws inside the try and false is returned.
            mMediaCodec.configure(format, mIsRender ? mPlayerView.getHolder().getSurface() : null, null, 0);
            mMediaCodec.start();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG,  "create MediaCodec fail" );
            if (mMediaCodec != null) {
                mMediaCodec.release();
                mMediaCodec = null;
            }
        }
        return false;
    }

    /**
     * Errors from stop or release are only printed. mMediaCodec is cleared in every case, so a
     * second call does nothing.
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
     * Writes each image to its own file, named with the device model, a millisecond timestamp and
     * the current mWidth x mHeight, for at most DUMP_COUNT_MAX images. The directory is created
     * before the first one.
     */
    private void dumpYuvFile(Image image) {
        if (mDumpYUV && (mDumpCount < DUMP_COUNT_MAX)) {
            if (mDumpCount == 0) {
                File file = new File("/sdcard/vhd/media/");
                if (!file.exists()) {
                    file.mkdirs();
                }
            }
            Date currentTime = new Date();
            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd-HHmmss-SSS");
            String dateString = formatter.format(currentTime);
            OutputStream out = FileWriter.openFile("/sdcard/vhd/media/" + Build.MODEL + "_decsec_" + dateString + "_" + String.valueOf(mWidth) + "x" + String.valueOf(mHeight) + ".yuv");
            FileWriter.writeImage(out, image);
            FileWriter.closeFile(out);
            ++mDumpCount;
        }
    }

    /**
     * The holder callbacks take no action; the surface is read only when startMediaCodec runs.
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
     * Collects settings, with defaults of 30 fps and AVC. build passes them to the constructor and
     * then applies the handler and callback through the player's setters.
     */
    public static class Builder {
        private int mFrameRate = 30; // [OPTIONAL]
        private String mMimeType = MediaFormat.MIMETYPE_VIDEO_AVC; // 视频解码类型, [OPTIONAL]
        private String mFilePath = ""; // 视频数据文件路径 [REQUIRED]
        private Handler mCallbackHandler; // 回调handler
        private VHDCallback<HashMap<String, Integer>> mapVHDCallback; // 回调信息
        private SurfaceView mPlayerView; // 指定的显示视图 [OPTIONAL]
        private String mCodecName; // 指定的硬解类型 [OPTIONAL]
        private boolean mDumpYUV = false; // 是否dump YUV原始数据 [OPTIONAL]
        private int mWidth;
        private int mHeight;
        private LinkedBlockingQueue<FrameData> mFrameQueueOut;

        public Builder(int width, int height, String filePath) {
            mWidth = width;
            mHeight = height;
            mFilePath = filePath;
        }

        /**
         * Unlike the other setters, this and setVHDCallback return nothing, so they cannot be
         * chained.
         */
        public void setCallbackHandler(Handler callbackHandler) {
            mCallbackHandler = callbackHandler;
        }

        public void setVHDCallback(VHDCallback<HashMap<String, Integer>> callback) {
            mapVHDCallback = callback;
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

        public Builder setFilePath(String filePath) {
            mFilePath = filePath;
            return this;
        }

        public Builder setFrameQueueOut(LinkedBlockingQueue<FrameData> queuOut) {
            mFrameQueueOut = queuOut;
            return this;
        }

        public Builder setDumpYUV(boolean dumpYuv) {
            mDumpYUV = dumpYuv;
            return this;
        }

        public RtpFilePlayer build() {
            RtpFilePlayer videoPlayer = new RtpFilePlayer(mPlayerView, mFilePath, mMimeType, mCodecName, mWidth, mHeight, mFrameRate, mFrameQueueOut, mDumpYUV);
            videoPlayer.setCallbackHandler(mCallbackHandler);
            videoPlayer.setCallback(mapVHDCallback);
            return videoPlayer;
        }
    }
}
