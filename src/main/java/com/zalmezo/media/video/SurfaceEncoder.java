/*
 * Wraps an Android MediaCodec video encoder that takes its input through a Surface and drains the
 * encoded output on a background thread. startThread configures and starts the codec from the
 * constructor settings. A loop then dequeues encoded buffers, copies each into a byte array,
 * updates the frame-rate, elapsed-time and bitrate stats, optionally writes it to a dump file, and
 * offers it as FrameData to the output queue. stopThread clears the running flag, waits briefly
 * for the loop, then stops and releases both the codec and the input surface. getInputSurface
 * returns a usable surface only between a successful startThread and the next stopThread.
 */
package com.zalmezo.media.video;

import android.annotation.SuppressLint;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Bundle;
import android.view.Surface;

import com.zalmezo.base.util.BitrateStat;
import com.zalmezo.base.util.FileWriter;
import com.zalmezo.base.util.FrameElapsedTimeStat;
import com.zalmezo.base.util.FrameRateStat;
import com.zalmezo.base.util.LogUtil;
import com.zalmezo.base.util.MediaUtil;
import com.zalmezo.base.util.SystemUtils;
import com.zalmezo.base.video.FrameData;
import com.zalmezo.media.util.H264Util;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.LinkedBlockingQueue;

public class SurfaceEncoder {
    /**
     * Used as the log tag; it holds the simple class name, whereas LOG_MODULE_TAG is set to the
     * full class string in the constructor.
     */
    private final String TAG = this.getClass().getSimpleName();
    public String LOG_MODULE_TAG = "";
    /**
     * Passed to dequeueOutputBuffer as 10000 microseconds (10 ms), so the drain loop rechecks
     * mIsRuning at least that often even when no output arrives.
     */
    private static final int TIMEOUT_USEC = 10000;

    private MediaCodec mMediaCodec = null;
    /**
     * Volatile so the encoder thread sees the false written by stopThread on another thread and
     * leaves its loop.
     */
    private volatile boolean mIsRuning = false;
    private Thread mEncoderThread = null;
    private FrameRateStat mFrameRateStat = new FrameRateStat();
    private FrameElapsedTimeStat mFrameElapsedTimeStat = new FrameElapsedTimeStat();
    private BitrateStat mBitrateStat = new BitrateStat();
    private OutputStream mDumpOutputStream = null;
    /**
     * Working dump window, copied from mDumpDurationMsSetting on every start. A positive value is
     * a window in milliseconds, 0 selects the SPS/PPS/IDR-only dump, and -1 marks that dump as
     * already written.
     */
    private int mDumpDurationMs = 0;
    private int mDumpDurationMsSetting = 0;
    private boolean mDumpFile = false;
    private boolean mDumpStart = false;
    private long mDumpStartTime = 0;
    public static final String DUMP_FILE_DIR = "/sdcard/vhd/media/";
    private String mMimeType;
    private String mCodecName;
    private int mWidth;
    private int mHeight;
    private int mColorFormat;
    private int mFrameRate;
    private int mProfile;
    private int mLevel;
    private int mBitrateMode;
    private int mBitrate;
    private int mIFrameInterval;
    private LinkedBlockingQueue<FrameData> mFrameQueueIn;
    private LinkedBlockingQueue<byte[]> mBufQueueToCamera;
    private LinkedBlockingQueue<FrameData> mFrameQueueOut;

    /**
     * These three hold the first parameter sets and the first IDR unit found by
     * updateSPSPPSIFrame; startThread clears them so each run captures its own.
     */
    private byte[] mSPS = null;
    private byte[] mPPS = null;
    private byte[] mOneIFrame = null;
    private Surface encodeInputSurface;

    public SurfaceEncoder(final String mimeType,
                       final String codecName,
                       int width, int height,
                       int colorFormat,
                       int frameRate,
                       int profile,
                       int level,
                       int bitrateMode,
                       int bitrate, int iframeInterval,
                       LinkedBlockingQueue<FrameData> frameQueueIn,
                       LinkedBlockingQueue<byte[]> bufQueueToCamera,
                          LinkedBlockingQueue<FrameData> frameQueueOut,
                       boolean dumpFile,
                       int dumpDurationMs) {
        // getClass().toString() yields "class com.zalmezo.media.video.SurfaceEncoder", including the
        // "class " prefix.
        LOG_MODULE_TAG = this.getClass().toString();

        // The constructor only stores settings; no codec or surface exists until startThread calls
        // startMediaCodec.
        mMimeType = mimeType;
        mCodecName = codecName;
        mWidth = width;
        mHeight = height;
        mColorFormat = colorFormat;
        mFrameRate = frameRate;
        mProfile = profile;
        mLevel = level;
        mBitrateMode = bitrateMode;
        mBitrate = bitrate;
        mIFrameInterval = iframeInterval;
        mFrameQueueIn = frameQueueIn;
        mBufQueueToCamera = bufQueueToCamera;
        mFrameQueueOut = frameQueueOut;
        mDumpFile = dumpFile;
        mDumpDurationMs = dumpDurationMs;
        mDumpDurationMsSetting = dumpDurationMs;
    }

    public void startThread() {
        LogUtil.i(TAG, "startThread ====> ");
        LogUtil.e(TAG, "mimeType:", mMimeType,
                " codeName:", mCodecName,
                " width:", mWidth,
                " height:", mHeight,
                " framerate:", mFrameRate,
                " colorFormat:", MediaUtil.getMediaCodecColorFormatName(mColorFormat),
                " profile:", mProfile,
                " level:", mLevel,
                " bitrateMode:", mBitrateMode,
                " bitrate:", mBitrate,
                " iframeInterval:", mIFrameInterval);

        // Per-run dump state is reset here, and the loop nulls mDumpOutputStream when it ends, so
        // each start opens a new dump file with a fresh time window.
        mDumpStart = false;
        mDumpStartTime = 0;
        mDumpDurationMs = mDumpDurationMsSetting;
        mSPS = null;
        mPPS = null;
        mOneIFrame = null;

        // If the codec cannot be created or configured, the method returns with mIsRuning still
        // false and no thread started, so getInputSurface keeps whatever value it had before.
        if (!startMediaCodec()) {
            return;
        }

        mIsRuning = true;
        mEncoderThread = new Thread(new Runnable() {
            @SuppressLint("NewApi")
            @Override
            public void run() {

                // This is the older buffer-array API; the array must be fetched again on
                // INFO_OUTPUT_BUFFERS_CHANGED, as handled below, because indexes refer to the
                // current array.
                ByteBuffer[] outputBuffers = mMediaCodec.getOutputBuffers();

                long timeOutUs = TIMEOUT_USEC; // 编码超时时间, 单位: us
                long numInputFrames = 0;
                long numOutputFrames = 0;

                int outputBufferIndex = -1;
                MediaFormat encodeOutputFormat = null;
                MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                // After stopThread clears the flag, the loop exits once the current dequeue call
                // returns, which takes at most about TIMEOUT_USEC.
                while (mIsRuning) {
                    outputBufferIndex = mMediaCodec.dequeueOutputBuffer(info, timeOutUs);
                    if (outputBufferIndex >= 0) {
                        LogUtil.v(TAG, "dequeueOutputBuffer outputBufferIndex:", outputBufferIndex);

                        // Stats are updated once per encoded output buffer, so the reported fps
                        // counts encoder output, not frames drawn to the surface.
                        mFrameElapsedTimeStat.endTime();
                        mFrameRateStat.calFrameRate();
                        LogUtil.v(TAG, "frame count:", mFrameRateStat.mFrameCount,
                                " interval:", mFrameRateStat.mIntervalSecond,
                                " fps:", mFrameRateStat.getFrameRate());
                        LogUtil.v(TAG, " encode start time:", mFrameElapsedTimeStat.mStartTime,
                                " end time:", mFrameElapsedTimeStat.mEndTime,
                                " current elapsed time:", mFrameElapsedTimeStat.mEndTime-mFrameElapsedTimeStat.mStartTime,
                                " average elapsed time:", mFrameElapsedTimeStat.mElapsedTimeAverage,
                                " max elapsed time:", mFrameElapsedTimeStat.mElapsedTimeMax,
                                " min elapsed time:", mFrameElapsedTimeStat.mElapsedTimeMin);

                        ByteBuffer buffer = outputBuffers[outputBufferIndex];
                        // Position and limit are set to the exact payload range reported in info,
                        // so get copies exactly info.size bytes starting at info.offset.
                        buffer.position(info.offset);
                        buffer.limit(info.offset + info.size);
                        // The copy lets the codec buffer be released right away while the data
                        // lives on in the dump file and the output queue.
                        byte[] data = new byte[info.size];
                        buffer.get(data, 0, info.size);

                        mBitrateStat.calBitrate(info.size);
                        dumpFile(data);

                        if (mFrameQueueOut != null) {
                            FrameData frameData = new FrameData();
                            // The timestamp is the wall-clock time when the buffer was dequeued,
                            // not info.presentationTimeUs.
                            frameData.mTimestamp = System.currentTimeMillis();
                            frameData.mData = data;
                            // The key-frame flag comes from the codec's BUFFER_FLAG_KEY_FRAME bit,
                            // so consumers can tell IDR output apart without parsing NAL units.
                            frameData.mIsKeyFrame = (info.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0;
                            // offer does not block; when the queue is full, this frame is dropped
                            // and only a warning is logged, so the drain loop never stalls on a
                            // slow consumer.
                            if (!mFrameQueueOut.offer(frameData)) {
                                LogUtil.w(TAG, "mFrameQueueOut offer fail, size:", mFrameQueueOut.size());
                            } else {
                                LogUtil.v(TAG, "mFrameQueueOut offer size:", mFrameQueueOut.size());
                            }
                        }

                        // Every dequeued index is returned to the codec with render false; keeping
                        // indexes would starve the encoder of output buffers.
                        mMediaCodec.releaseOutputBuffer(outputBufferIndex, false);
                        numOutputFrames++;
                        LogUtil.v(TAG, "numInputFrames:", numInputFrames,
                                " numOutputFrames:", numOutputFrames,
                                " diff:", numInputFrames-numOutputFrames);

                    } else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                        // The storage associated with the direct ByteBuffer may already be unmapped,
                        // so attempting to access data through the old output buffer array could
                        // lead to a native crash.
                        outputBuffers = mMediaCodec.getOutputBuffers();
                        LogUtil.w(TAG, "encode output buffers changed");
                    } else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                        encodeOutputFormat = mMediaCodec.getOutputFormat();
                        // The output format's width and height overwrite the configured size; a
                        // dump file opened after this point uses them in its name.
                        mWidth = encodeOutputFormat.getInteger(MediaFormat.KEY_WIDTH);
                        mHeight = encodeOutputFormat.getInteger(MediaFormat.KEY_HEIGHT);
                        LogUtil.i(TAG, "encode output format changed: ", encodeOutputFormat,
                                " width:", mWidth,
                                " height:", mHeight);

                    } else if (outputBufferIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                        LogUtil.v(TAG, "no output from encode available");
                    }
                }

                LogUtil.i(TAG, "end loop ====>");

                // The dump stream is closed on the encoder thread itself, after the last write, so
                // closing never races a write.
                if (mDumpOutputStream != null) {
                    FileWriter.closeFile(mDumpOutputStream);
                    mDumpOutputStream = null;
                }
            }
        });
        // toString gives "class com.zalmezo.media.video.SurfaceEncoder". substring(lastIndex) keeps
        // the dot, so the name becomes ".SurfaceEncoder".
        String threadName = this.getClass().toString();
        int lastIndex = threadName.lastIndexOf('.');
        if (lastIndex > 0) {
            threadName = threadName.substring(lastIndex);
        }
        mEncoderThread.setName(threadName);
        mEncoderThread.start();

        LogUtil.i(TAG, "startThread end ====>");
    }

    /**
     * Stops the drain loop, then tears down the codec; calling it when no thread is running still
     * runs stopMediaCodec.
     */
    public void stopThread() {
        mIsRuning = false;
        try {
            if (mEncoderThread != null) {
                // Waits at most 500 ms for the loop to finish before the codec is stopped and
                // released.
                mEncoderThread.join(500);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        mEncoderThread = null;
        stopMediaCodec();
        LogUtil.i(TAG, "stopThread end ====>");
    }

    private boolean startMediaCodec() {
        // The support check only logs a warning; codec creation goes ahead either way.
        if (null == MediaUtil.isEncoderSupported(mMimeType, mColorFormat)) {
            LogUtil.w(TAG, "cannot support mime type:", mMimeType, " colorformat:", MediaUtil.getMediaCodecColorFormatName(mColorFormat));
        }

        MediaFormat mediaFormatEncoder = MediaFormat.createVideoFormat(mMimeType, mWidth , mHeight);

        mediaFormatEncoder.setInteger(MediaFormat.KEY_FRAME_RATE, mFrameRate);
        mediaFormatEncoder.setInteger(MediaFormat.KEY_COLOR_FORMAT, mColorFormat);
        mediaFormatEncoder.setInteger(MediaFormat.KEY_BIT_RATE, mBitrate);
        mediaFormatEncoder.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, mIFrameInterval);
        // The string key "bitrate-mode" is the same key as MediaFormat.KEY_BITRATE_MODE, so
        // mBitrateMode carries the MediaCodecInfo.EncoderCapabilities BITRATE_MODE values.
        mediaFormatEncoder.setInteger("bitrate-mode", mBitrateMode);
        // Profile and level are set only for device types 0, 1 and 2; for any other type the codec
        // chooses its own defaults.
        if (SystemUtils.getDeviceType() == 0) {
            if (mCodecName != null && mCodecName.contains("OMX.MTK")) {
                // The vendor key "inputbuffercnt" is added only for codec names containing
                // "OMX.MTK" on device type 0.
                mediaFormatEncoder.setInteger("inputbuffercnt", 1);
            }

            // 编码器的Profile 级别设置
            mediaFormatEncoder.setInteger("profile", mProfile);
            mediaFormatEncoder.setInteger("level", mLevel);
        } else if (2 ==  SystemUtils.getDeviceType()) {
            // Device type 2 forces AVC Baseline and overwrites mProfile, so the dump file name
            // also shows the Baseline value instead of the constructor argument.
            mProfile = MediaCodecInfo.CodecProfileLevel.AVCProfileBaseline;
            mediaFormatEncoder.setInteger("profile", mProfile);
            mediaFormatEncoder.setInteger("level", mLevel);
        } else if (1 == SystemUtils.getDeviceType()) {
            mediaFormatEncoder.setInteger("profile", mProfile);
            mediaFormatEncoder.setInteger("level", mLevel);
        }

        // create a media codec
        try {
            // chose a media codec
            if (mCodecName != null && !mCodecName.isEmpty()) {
                mMediaCodec = MediaCodec.createByCodecName(mCodecName);
            } else {
                mMediaCodec = MediaCodec.createEncoderByType(mMimeType);
            }
        } catch (IOException e) {
            e.printStackTrace();
            LogUtil.e(TAG, "create MediaCodec fail");
            return false;
        }

        try {
            // Configured with no output surface and no crypto, in encode mode; createInputSurface
            // below must follow configure and come before start, as MediaCodec requires.
            mMediaCodec.configure(mediaFormatEncoder, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, "configure MediaCodec fail");
            // On a configure failure the codec is released and the field nulled, so stopMediaCodec
            // later finds nothing to stop.
            mMediaCodec.release();
            mMediaCodec = null;
            return false;
        }
        encodeInputSurface = mMediaCodec.createInputSurface();
        mMediaCodec.start();
        return true;
    }

    private void stopMediaCodec() {
        try {
            if (mMediaCodec != null) {
                // stop and release share one try block; an exception from stop skips release, but
                // the field is still nulled and the surface still released below.
                mMediaCodec.stop();
                mMediaCodec.release();
            }
        }catch (Exception ex) {
            ex.printStackTrace();
        }

        mMediaCodec = null;
        // The input surface is released after the codec, and the field is nulled, so
        // getInputSurface returns null after a stop.
        if (encodeInputSurface != null) {
            encodeInputSurface.release();
            encodeInputSurface = null;
        }
    }

    /**
     * Asks a running encoder to emit a sync (IDR) frame as soon as possible; the value 0 is the
     * value MediaCodec expects for PARAMETER_KEY_REQUEST_SYNC_FRAME.
     */
    public void forceIFrameRequest() {
        if (mIsRuning) {
            if (mMediaCodec != null) {
                Bundle parameters = new Bundle();
                parameters.putInt(MediaCodec.PARAMETER_KEY_REQUEST_SYNC_FRAME, 0);
                mMediaCodec.setParameters(parameters);
            }
        }
    }

    /**
     * Both bitrate getters return 0 while the encoder is not running, even if stats from an
     * earlier run remain.
     */
    public long getRealBitrate() {
        if (mIsRuning && mBitrateStat != null) {
            return mBitrateStat.getBitrate();
        }
        return 0;
    }

    public long getMaxBitrate() {
        if (mIsRuning && mBitrateStat != null) {
            return mBitrateStat.getMaxBitrate();
        }
        return 0;
    }

    /**
     * Called for every encoded buffer on the encoder thread; it opens the dump file lazily on the
     * first buffer and then follows the mode chosen by mDumpDurationMs.
     */
    private void dumpFile(byte[] data) {
        if (mDumpFile) {
            if (mDumpOutputStream == null) {
                Date date = new Date();
                SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd-HHmmss-SSS");
                // For example, 1280x720 at 30 fps with bitrate 2000000 and I-frame interval 1
                // gives a name that contains "1280x720", "30fps", "2000k" and "1s", plus the
                // date-time stamp and device model.
                String fileNameBase = DUMP_FILE_DIR + "video_enc-" + String.valueOf(mWidth) + "x" + String.valueOf(mHeight)
                        + "-" + df.format(date)
                        + "-" + Build.MODEL
                        + "-encoder";

                String fileName =  fileNameBase + "-" + String.valueOf(mFrameRate) + "fps"
                        + "-" + String.valueOf(mProfile)
                        + "-" + String.valueOf(mLevel)
                        + "-" + String.valueOf(mBitrateMode)
                        + "-" + String.valueOf(mBitrate/1000) + "k"
                        + "-" + String.valueOf(mIFrameInterval) + "s";

                // Only the color formats listed here add a suffix; any other format adds none.
                if (mColorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible) {
                    fileName += "-420Flex";
                } else if (mColorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar) {
                    fileName += "-420P";
                } else if (mColorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar) {
                    fileName += "-420SP";
                } else if (mColorFormat == 2130706944) {
                    fileName += "-MTKYV12";
                }

                // Only AVC and HEVC get a file extension; other MIME types produce a name without
                // one.
                if (mMimeType.equals("video/avc")) {
                    fileName += ".h264";
                }else if (mMimeType.equals("video/hevc")) {
                    fileName += ".h265";
                }

                // If openFile returns null, nothing is written, and the open is retried on the
                // next buffer.
                mDumpOutputStream = FileWriter.openFile(fileName);
            }

            if (mDumpOutputStream != null) {
                if (!mDumpStart) {
                    mDumpStart = true;
                    mDumpStartTime = System.currentTimeMillis();
                }

                if (mDumpStart) {
                    // Window mode writes every buffer until the elapsed time reaches the duration;
                    // with 5000, only about the first 5 seconds of output are saved, and later
                    // buffers match neither branch.
                    if (mDumpDurationMs > 0 &&
                            System.currentTimeMillis() - mDumpStartTime < mDumpDurationMs) {
                        FileWriter.writeBytes(mDumpOutputStream, data);
                    } else if (mDumpDurationMs == 0) {
                        // Zero mode scans buffers until one SPS, one PPS and one IDR unit are all
                        // captured, writes them once in that order, then sets -1 so nothing more
                        // is written for this run.
                        if (mSPS == null || mPPS == null || mOneIFrame == null) {
                            updateSPSPPSIFrame(data);
                        }
                        if (mSPS != null && mPPS != null && mOneIFrame != null) {
                            mDumpDurationMs = -1;
                            FileWriter.writeBytes(mDumpOutputStream, mSPS);
                            FileWriter.writeBytes(mDumpOutputStream, mPPS);
                            FileWriter.writeBytes(mDumpOutputStream, mOneIFrame);
                        }
                    }
                }
            }
        }
    }

    /**
     * Splits an Annex-B buffer at each start code H264Util.marker0 and classifies every unit by
     * the header byte just after the marker, keeping the first SPS, PPS and IDR unit seen.
     */
    private void updateSPSPPSIFrame(byte[] data) {
        // 解析数据流
        int remaining = data.length;

        int startIndex = 0;// 每一帧的起始位置
        int nextFrameStart = 0;// 后一帧的起始位置
        // 寻找下一帧的位置，从startIndex+2开始寻找
        int searchStartIndex = 2;
        boolean isH264 = mMimeType.equals("video/avc");
        while (true) {
            nextFrameStart = H264Util.KMPMatch(H264Util.marker0, data, startIndex +searchStartIndex);
            if (nextFrameStart != -1) {
                int markerSize = H264Util.marker0.length;
                int sendIndex = startIndex + markerSize;
                // sendBytes runs from this start code up to the next one, so each stored unit
                // keeps its leading marker and can be written straight to a raw stream.
                int sendBytes = nextFrameStart - startIndex;
                LogUtil.v(TAG, "total:", data.length,
                        " startIndex:", startIndex,
                        " nextFrameStart:", nextFrameStart,
                        " sendIndex:", sendIndex);

                // H264 SPS PPS IDR
                if (H264Util.isSPS(isH264, data[sendIndex])) {
                    // Only the first unit of each kind is kept; later SPS, PPS or IDR units in
                    // this or later buffers are ignored.
                    if (mSPS == null) {
                        mSPS = new byte[sendBytes];
                        System.arraycopy(data, startIndex, mSPS, 0, sendBytes);
                    }
                } else if (H264Util.isPPS(isH264, data[sendIndex])) {
                    if (mPPS == null) {
                        mPPS = new byte[sendBytes];
                        System.arraycopy(data, startIndex, mPPS, 0, sendBytes);
                    }
                } else if (H264Util.isIDR(isH264, data[sendIndex])) {
                    if (mOneIFrame == null) {
                        mOneIFrame = new byte[sendBytes];
                        System.arraycopy(data, startIndex, mOneIFrame, 0, sendBytes);
                    }
                }

                // Advances to the next start code, and remaining shrinks by the unit just handled.
                startIndex = nextFrameStart;// 后一帧的起始位置
                remaining -= sendBytes;// 可以继续处理的剩余字节
            } else {// 未找到下一帧，结束解析
                // 处理最后一帧
                if (remaining > 0) {
                    int markerSize = H264Util.marker0.length;
                    int sendIndex = startIndex + markerSize;
                    int sendBytes = data.length - startIndex;
                    LogUtil.v(TAG, "total:", data.length,
                            " startIndex:", startIndex,
                            " nextFrameStart:", nextFrameStart,
                            " remaining:", remaining,
                            " sendIndex:", sendIndex);

                    // H264 SPS PPS IDR
                    if (H264Util.isSPS(isH264, data[sendIndex])) {
                        if (mSPS == null) {
                            mSPS = new byte[sendBytes];
                            System.arraycopy(data, startIndex, mSPS, 0, sendBytes);
                        }
                    } else if (H264Util.isPPS(isH264, data[sendIndex])) {
                        if (mPPS == null) {
                            mPPS = new byte[sendBytes];
                            System.arraycopy(data, startIndex, mPPS, 0, sendBytes);
                        }
                    } else if (H264Util.isIDR(isH264, data[sendIndex])) {
                        if (mOneIFrame == null) {
                            mOneIFrame = new byte[sendBytes];
                            System.arraycopy(data, startIndex, mOneIFrame, 0, sendBytes);
                        }
                    }
                }
                break;
            }
        }// end while
    }

    /**
     * Returns the surface the producer must render into; it is null before a successful
     * startThread and after stopThread.
     */
    public Surface getInputSurface() {
        return encodeInputSurface;
    }
}
