/*
 * Runs an Android MediaCodec video encoder on synthetic input and can write the encoded stream to
 * a file. startThread starts a source thread that cycles four raw YUV frames into a three-slot
 * queue at roughly the frame rate, then configures and starts the codec and starts an encoder
 * thread. The encoder thread polls that queue, submits each frame, drains at most one output
 * buffer per frame and passes the encoded bytes to dumpFile. Both threads run until stopThread
 * clears their volatile flags; stopThread then releases the codec and closes the dump stream. Call
 * stopThread before calling startThread again, since startThread overwrites the thread and codec
 * fields.
 */
package com.zalmezo.media.video;

import android.annotation.SuppressLint;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Build;

import com.zalmezo.base.util.FileReader;
import com.zalmezo.base.util.FileWriter;
import com.zalmezo.base.util.FrameElapsedTimeStat;
import com.zalmezo.base.util.FrameRateStat;
import com.zalmezo.base.util.LogUtil;
import com.zalmezo.base.util.MediaUtil;
import com.zalmezo.base.video.FrameData;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.LinkedBlockingQueue;

public class EncoderSecond {
    private static final String TAG = "EncoderSecond";

    /**
     * Timeout in microseconds for each dequeueInputBuffer and dequeueOutputBuffer call, so each
     * call waits at most 10 ms.
     */
    private static final int TIMEOUT_USEC = 10000;

    /**
     * Number of frames the fake source cycles through; generateFakeDataSource fills exactly four
     * slots, so this must stay 4.
     */
    private static final int FAKE_DATA_LENGTH = 4;
    public static final String DUMP_FILE_DIR = "/sdcard/vhd/media/";

    private String mMimeType;
    private String mCodecName;
    private int mWidth;
    private int mHeight;
    private int mColorFormat;
    private int mFrameRate;
    private int mBitrate;

    /**
     * Cleared by stopThread on the caller's thread and read by the encoder loop on its own thread,
     * hence volatile; it is set only after the codec has started.
     */
    public volatile boolean mIsRuning = false;

    private MediaCodec mMediaCodec;

    private Thread mEncoderThread = null;

    public volatile boolean mFakeIsRuning = false;
    private Thread mFakeSourceThread = null;
    /**
     * Four raw frames, each width*height*3/2 bytes, reused round-robin as encoder input.
     */
    private byte[][] mFakeData = new byte[FAKE_DATA_LENGTH][];

    /**
     * With capacity 3, offer fails when the encoder falls behind, and the newest frame is dropped
     * instead of blocking the source thread.
     */
    private LinkedBlockingQueue<FrameData> mFrameQueueIn = new LinkedBlockingQueue<FrameData>(3);
    private LinkedBlockingQueue<FrameData> mFrameQueueOut = null;

    private FrameRateStat mFrameRateStat = new FrameRateStat();
    private FrameElapsedTimeStat mFrameElapsedTimeStat = new FrameElapsedTimeStat();

    private boolean mDumpFile;
    private OutputStream mDumpOutputStream = null;
    /**
     * Write window in milliseconds, counted from the first encoded output; zero or negative means
     * the file is created but nothing is written to it.
     */
    private int mDumpDurationMs = 0;
    private boolean mDumpStart = false;
    private long mDumpStartTime = 0;

    public EncoderSecond(String mimeType, String codecName, int width, int height, int colorFormat, int framerate,
                         int bitrate, LinkedBlockingQueue<FrameData> queue, boolean dumpFile, int dumpDurationMs) {
        mMimeType = mimeType;
        mCodecName = codecName;
        mWidth = width;
        mHeight = height;
        mColorFormat = colorFormat;
        mFrameRate = framerate;
        mBitrate = bitrate;
        mFrameQueueOut = queue;
        mDumpFile = dumpFile;
        mDumpDurationMs = dumpDurationMs;
    }

    public void startThread() {
        LogUtil.i(TAG, "startThread ====> ");
        LogUtil.i(TAG, "mimeType:", mMimeType, " codeName:", mCodecName, " width:", mWidth, " height:", mHeight,
                " framerate:", mFrameRate, " colorFormat:",
                MediaUtil.getMediaCodecColorFormatName(mColorFormat) + " bitrate:", mBitrate);

        // Reset so that each run opens a fresh dump window.
        mDumpStart = false;
        mDumpStartTime = 0;

        // The source starts before the codec, so if startMediaCodec fails and this method returns,
        // the source thread keeps filling the queue until stopThread.
        startFakeSourceThread();

        if (startMediaCodec() == false) {
            return;
        }

        mIsRuning = true;

        mEncoderThread = new Thread(new Runnable() {
            @SuppressLint("NewApi")
            @Override
            public void run() {
                // These buffer arrays are used with the index-based API; the output array is
                // refreshed on INFO_OUTPUT_BUFFERS_CHANGED below.
                ByteBuffer[] inputBuffers = mMediaCodec.getInputBuffers();
                ByteBuffer[] outputBuffers = mMediaCodec.getOutputBuffers();

                long numInputFrames = 0;
                long numOutputFrames = 0;

                LogUtil.d(TAG, "start loop ====>");
                while (mIsRuning == true) {
                    LogUtil.v(TAG, "mFrameQueueIn get size:", mFrameQueueIn.size());
                    // Non-blocking poll; an empty queue leads to the 10 ms sleep in the else
                    // branch.
                    FrameData frameData = mFrameQueueIn.poll();

                    if (frameData != null) {
                        long current = System.currentTimeMillis();
                        LogUtil.v(TAG, "encode elapsed time from capture,", " capture timestamp: ", frameData.mTimestamp,
                            " current timestamp: ", current, " delay: ", current - frameData.mTimestamp);

                        // encode v start
                        mFrameElapsedTimeStat.startTime();
                        // queue input data to MediaCodec
                        int inputBufferIndex = mMediaCodec.dequeueInputBuffer(TIMEOUT_USEC);
                        // On timeout the polled frame is dropped: it is not requeued and
                        // numInputFrames does not advance.
                        if (inputBufferIndex != MediaCodec.INFO_TRY_AGAIN_LATER) {
                            LogUtil.v(TAG, "dequeueInputBuffer inputBufferIndex:", inputBufferIndex);

                            ByteBuffer inputBuffer = inputBuffers[inputBufferIndex];
                            // clear resets position and limit, so the frame is written from offset
                            // 0 regardless of earlier contents.
                            inputBuffer.clear();
                            inputBuffer.put(frameData.mData, 0, frameData.mData.length);

                            // Timestamps come from the frame count, not from the capture time: at
                            // 30 fps, frame 3 gets 1000000*3/30 = 100000 us. The 1000000L literal
                            // keeps the product in long, and mFrameRate must be positive.
                            long presentationTimeUs = 1000000L * numInputFrames / mFrameRate;

                            mMediaCodec.queueInputBuffer(inputBufferIndex, 0, frameData.mData.length,
                                    presentationTimeUs, 0);
                            numInputFrames++;
                        }
                        // done queue input data to MediaCodec

                        // get encode output data from MediaCodec
                        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
                        // There is one output dequeue per input frame, so output is drained only
                        // when input arrives, and a codec backlog is taken one buffer per frame.
                        int outputBufferIndex = mMediaCodec.dequeueOutputBuffer(bufferInfo, TIMEOUT_USEC);
                        if (outputBufferIndex >= 0) {
                            LogUtil.v(TAG, "dequeueOutputBuffer outputBufferIndex:", outputBufferIndex);

                            // encode v end
                            mFrameElapsedTimeStat.endTime();

                            // calculate frame rate
                            mFrameRateStat.calFrameRate();
                            LogUtil.v(TAG, "frame count:", mFrameRateStat.mFrameCount, " interval:", mFrameRateStat.mIntervalSecond,
                                    " fps:", mFrameRateStat.getFrameRate());
                            LogUtil.v(TAG, " encode start time:", mFrameElapsedTimeStat.mStartTime,
                                    " end time:", mFrameElapsedTimeStat.mEndTime,
                                    " current elapsed time:", mFrameElapsedTimeStat.mEndTime - mFrameElapsedTimeStat.mStartTime,
                                    " average elapsed time:", mFrameElapsedTimeStat.mElapsedTimeAverage,
                                    " max elapsed time:", mFrameElapsedTimeStat.mElapsedTimeMax,
                                    " min elapsed time:", mFrameElapsedTimeStat.mElapsedTimeMin);

                            ByteBuffer outputBuffer = outputBuffers[outputBufferIndex];
                            // Restricts the buffer to the valid region the codec reported before
                            // the copy below.
                            outputBuffer.position(bufferInfo.offset);
                            outputBuffer.limit(bufferInfo.offset + bufferInfo.size);

                            byte[] data = new byte[bufferInfo.size];
                            outputBuffers[outputBufferIndex].get(data, 0, bufferInfo.size);

                            // Every dequeued output buffer is copied and dumped whatever its
                            // flags, since bufferInfo.flags is never checked.
                            dumpFile(data);

                            // The buffer is returned only after the copy; render is false because
                            // no surface is configured.
                            mMediaCodec.releaseOutputBuffer(outputBufferIndex, false);
                            numOutputFrames++;

                            LogUtil.v(TAG, "numInputFrames:", numInputFrames,
                                    " numOutputFrames:", numOutputFrames,
                                    " diff:", numInputFrames - numOutputFrames);

                        } else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                            // Refreshed so that later indexes map to the new buffer objects.
                            outputBuffers = mMediaCodec.getOutputBuffers();
                            LogUtil.w(TAG, "encode output buffers changed");
                        } else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                            MediaFormat outputFormat = mMediaCodec.getOutputFormat();
                            // Updates mWidth and mHeight, which dumpFile uses in the file name if
                            // the dump stream is not open yet.
                            mWidth = outputFormat.getInteger(MediaFormat.KEY_WIDTH);
                            mHeight = outputFormat.getInteger(MediaFormat.KEY_HEIGHT);
                            LogUtil.e(TAG, "encode output format changed: ", outputFormat,
                                    " width:", mWidth, " height:", mHeight);
                        } else if (outputBufferIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                            LogUtil.v(TAG, "no output from encode available");
                        }
                        // done get encode output data from MediaCodec

                    } else {
                        try {
                            Thread.sleep(10);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
                LogUtil.i(TAG, "end loop ====>");
            }
        });

        // For example, "class com.zalmezo.media.video.EncoderSecond" becomes ".EncoderSecond"; the
        // dot is kept because the substring starts at it.
        String thredName = this.getClass().toString();
        int index = thredName.lastIndexOf('.');
        if (index > 0) {
            thredName = thredName.substring(index);
        }
        mEncoderThread.setName(thredName);
        mEncoderThread.start();
    }

    public void stopThread() {
        // The source stops first so no new frames are queued; the loop flag is cleared next, and
        // the join waits up to 500 ms.
        stopFakeSourceThread();
        mIsRuning = false;
        try {
            if (mEncoderThread != null) {
                mEncoderThread.join(500);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        mEncoderThread = null;

        // The codec is stopped after the join so the loop is normally out of its MediaCodec calls;
        // the dump stream is closed last, after any final write.
        stopMediaCodec();

        if (mDumpOutputStream != null) {
            try {
                mDumpOutputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            mDumpOutputStream = null;
        }

        LogUtil.i(TAG, "stopThread end ====>");
    }

    /**
     * Returns false when no encoder supports the type and color format, or when creation,
     * configure or start throws; a configured codec is then released.
     */
    private boolean startMediaCodec() {
        if (isEncoderSupported(mMimeType, mColorFormat) == false) {
            LogUtil.e(TAG, "cannot support mime type:", mMimeType,
                    " colorformat:", MediaUtil.getMediaCodecColorFormatName(mColorFormat));
            return false;
        }

        MediaFormat mediaFormat = MediaFormat.createVideoFormat(mMimeType, mWidth, mHeight);
        mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, mColorFormat);
        mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, mBitrate);
        mediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, mFrameRate);
        // Requests a key frame every 10 seconds in constant bitrate mode.
        mediaFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 10);
        mediaFormat.setInteger(MediaFormat.KEY_BITRATE_MODE, MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CBR);

        // AVC High profile at level 3.1 is requested for the AVC type only.
        if (MediaFormat.MIMETYPE_VIDEO_AVC.equals(mMimeType)) {
            mediaFormat.setInteger(MediaFormat.KEY_PROFILE, MediaCodecInfo.CodecProfileLevel.AVCProfileHigh);
            mediaFormat.setInteger(MediaFormat.KEY_LEVEL, MediaCodecInfo.CodecProfileLevel.AVCLevel31);
        }

        // The extra format key is added only for codec names containing this substring.
        if (mCodecName != null && mCodecName.contains("OMX.MTK")) {
            mediaFormat.setInteger("inputbuffercnt", 1);
        }

        try {
            // A null or empty name lets the system choose an encoder for the type; otherwise
            // exactly the named codec is created.
            if (mCodecName == null || mCodecName.isEmpty()) {
                mMediaCodec = MediaCodec.createEncoderByType(mMimeType);
            } else {
                mMediaCodec = MediaCodec.createByCodecName(mCodecName);
            }
            mMediaCodec.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            mMediaCodec.getOutputFormat();
            String schema = mediaFormat.getString("ts-schema");
            LogUtil.i(TAG, "temporal layering:", schema);
            mMediaCodec.start();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            LogUtil.e(TAG, "create MediaCodec fail");
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, "configure MediaCodec fail");
            if (mMediaCodec != null) {
                mMediaCodec.release();
                mMediaCodec = null;
            }
            return false;
        }
    }

    private void stopMediaCodec() {
        try {
            if (mMediaCodec != null) {
                try {
                    // release sits in finally so it runs even if stop throws; the outer catch
                    // swallows errors and the field is nulled anyway, so a second call does
                    // nothing.
                    mMediaCodec.stop();
                } finally {
                    mMediaCodec.release();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        mMediaCodec = null;
    }

    private boolean isEncoderSupported(String mimetype, int colorformat) {
        MediaCodecInfo mediaCodecInfo = null;
        int numCodecs = MediaCodecList.getCodecCount();
        // The scan stops at the first encoder listing the type, and the color format check below
        // uses that codec's capabilities, which need not be the codec named by mCodecName.
        for (int i = 0; i < numCodecs && mediaCodecInfo == null; i++) {
            MediaCodecInfo info = MediaCodecList.getCodecInfoAt(i);
            if (info.isEncoder()) {
                String[] types = info.getSupportedTypes();
                boolean found = false;
                // Stops at the first matching type, so types listed after the match are not
                // logged.
                for (int j = 0; j < types.length && found == false; j++) {
                    if (types[j].equals(mimetype)) {
                        found = true;
                    }
                    LogUtil.i(TAG, "supported codec:", types[j]);
                }

                if (found == false)
                    continue;
                mediaCodecInfo = info;
            }
        }

        if (mediaCodecInfo == null) {
            LogUtil.e(TAG, "encoder not found");
            return false;
        }
        LogUtil.i(TAG, "using codec : ", mediaCodecInfo.getName());

        MediaCodecInfo.CodecCapabilities capabilities = mediaCodecInfo.getCapabilitiesForType(mimetype);
        boolean found = false;
        // Scans every listed format so all of them are logged, not just the match.
        for (int i = 0; i < capabilities.colorFormats.length; i++) {
            int format = capabilities.colorFormats[i];
            if (colorformat == capabilities.colorFormats[i]) {
                found = true;
            }
            LogUtil.i(TAG, "supported colorformat : ", MediaUtil.getMediaCodecColorFormatName(format));
        }

        if (found) {
            LogUtil.i(TAG, "using colorformat : ", MediaUtil.getMediaCodecColorFormatName(colorformat));
        }

        return found;
    }

    private void dumpFile(byte[] encoded) {
        if (mDumpFile == false) {
            return;
        }

        // get output file stream
        if (mDumpOutputStream == null) {
            Date date = new Date();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd-HHmmss-SSS");
            String dateStr = simpleDateFormat.format(date);
            String path = DUMP_FILE_DIR + "video_enc-"
                    + String.valueOf(mWidth) + "x" + String.valueOf(mHeight)
                    + "-" + dateStr + "-" + Build.MODEL;
            path += "-encodersec";
            // Integer division: a bitrate of 2500500 gives "2500k".
            path += "-" + String.valueOf(mFrameRate) + "fps" + "-" + String.valueOf(mBitrate/1000) + "k";
            if (mColorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible) {
                path += "-420Flex";
            } else if (mColorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar) {
                path += "-420P";
            } else if (mColorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar) {
                path += "-420SP";
            } else if (mColorFormat == MediaCodecInfo.CodecCapabilities.COLOR_TI_FormatYUV420PackedSemiPlanar) {
                path += "-MTKYV12";
            }

            // Mime types other than AVC and HEVC get no file extension.
            if (mMimeType.equals(MediaFormat.MIMETYPE_VIDEO_AVC)) {
                path += ".h264";
            } else if (mMimeType.equals(MediaFormat.MIMETYPE_VIDEO_HEVC)) {
                path += ".h265";
            }

            // If openFile returns null, the next call tries to open the file again.
            mDumpOutputStream = FileWriter.openFile(path);
        }

        if (mDumpOutputStream != null) {
            if (mDumpStart == false) {
                mDumpStart = true;
                mDumpStartTime = System.currentTimeMillis();
            }

            if (mDumpStart) {
                // With 5000, outputs arriving within 5 s of the first dump call are written; later
                // ones are skipped, and the stream stays open until stopThread.
                if (mDumpDurationMs > 0 && System.currentTimeMillis() - mDumpStartTime < mDumpDurationMs) {
                    FileWriter.writeBytes(mDumpOutputStream, encoded);
                }
            }
        }
        // done get output file stream
    }

    private void startFakeSourceThread() {
        mFakeIsRuning = true;

        mFakeSourceThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Frames are loaded or generated on this thread before the first offer, so the
                // first frame waits for any file reads.
                generateFakeDataSource();

                int index = 0;
                while (mFakeIsRuning) {
                    FrameData frameData = new FrameData();

                    // The same array instance goes into many FrameData objects; the encoder only
                    // reads from it.
                    frameData.mData = mFakeData[index];

                    index++;
                    if (index == FAKE_DATA_LENGTH) {
                        index = 0;
                    }

                    frameData.mTimestamp = System.currentTimeMillis();

                    // offer is non-blocking and returns false when all three slots are taken.
                    if (mFrameQueueIn.offer(frameData) == false) {
                        LogUtil.w(TAG, "mFrameQueueIn offer fail");
                    }
                    LogUtil.v(TAG, "mFrameQueueIn offer size:", mFrameQueueIn.size());

                    try {
                        // Integer milliseconds: at 30 fps, 1000/30 - 5 = 28 ms, shorter than the
                        // 33 ms frame period, so a full queue drops the excess frames.
                        Thread.sleep(1000 / mFrameRate - 5);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        String thredName = this.getClass().toString();
        int index = thredName.lastIndexOf('.');
        if (index > 0) {
            thredName = thredName.substring(index);
        }
        mFakeSourceThread.setName(thredName);
        mFakeSourceThread.start();
    }

    private void stopFakeSourceThread() {
        mFakeIsRuning = false;
        try {
            if (mFakeSourceThread != null) {
                mFakeSourceThread.join(500);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        mFakeSourceThread = null;
    }

    private void generateFakeDataSource() {
        boolean isload = false;
        String path[] = new String[4];

        // Source files exist for these three sizes only; any other size goes straight to generated
        // frames.
        if (mWidth == 1920 && mHeight == 1080) {
            isload = true;
            path[0] = DUMP_FILE_DIR + "enc_fake_src_1920x1080-01.yuv";
            path[1] = DUMP_FILE_DIR + "enc_fake_src_1920x1080-02.yuv";
            path[2] = DUMP_FILE_DIR + "enc_fake_src_1920x1080-03.yuv";
            path[3] = DUMP_FILE_DIR + "enc_fake_src_1920x1080-04.yuv";
        } else if (mWidth == 1920 && mHeight == 1088) {
            isload = true;
            path[0] = DUMP_FILE_DIR + "enc_fake_src_1920x1088-01.yuv";
            path[1] = DUMP_FILE_DIR + "enc_fake_src_1920x1088-02.yuv";
            path[2] = DUMP_FILE_DIR + "enc_fake_src_1920x1088-03.yuv";
            path[3] = DUMP_FILE_DIR + "enc_fake_src_1920x1088-04.yuv";
        } else if (mWidth == 1280 && mHeight == 720) {
            isload = true;
            path[0] = DUMP_FILE_DIR + "enc_fake_src_1280x720-01.yuv";
            path[1] = DUMP_FILE_DIR + "enc_fake_src_1280x720-02.yuv";
            path[2] = DUMP_FILE_DIR + "enc_fake_src_1280x720-03.yuv";
            path[3] = DUMP_FILE_DIR + "enc_fake_src_1280x720-04.yuv";
        }

        if (isload) {
            try {
                // Size of one YUV 4:2:0 frame, a full-size luma plane plus two quarter-size chroma
                // planes: 1280*720*3/2 = 1382400 bytes.
                int size = mWidth * mHeight * 3 / 2;
                for (int i = 0; i < 4; i++) {
                    DataInputStream dis = FileReader.openFile(path[i]);
                    if (dis != null) {
                        try {
                            mFakeData[i] = FileReader.readBytes(dis, size);
                        } finally {
                            FileReader.closeFile(dis);
                        }
                    } else {
                        // One missing file makes all four frames be regenerated below, overwriting
                        // any that were already loaded.
                        isload = false;
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                isload = false;
            }
        }

        if (isload == false) {
            for (int i = 0; i < 4; i++) {
                mFakeData[i] = new byte[mWidth * mHeight * 3 / 2];
                // MediaUtil.generateFrame fills each buffer, given its slot index and the
                // configured color format.
                MediaUtil.generateFrame(i, mWidth, mHeight, mColorFormat, mFakeData[i]);
            }
        }
    }

}
