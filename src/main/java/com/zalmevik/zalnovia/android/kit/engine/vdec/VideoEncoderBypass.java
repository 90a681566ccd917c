/*
 * Acts as a WebRTC VideoEncoder that encodes nothing: already encoded H.264 frames arrive through
 * VideoSenderBypass and are handed to the WebRTC encoder callback as EncodedImages. initEncode
 * stores the callback and frame size and registers this object with the bypass, and release
 * unregisters it. encode only records the timestamp of the newest raw frame WebRTC offers, and
 * sendingData uses that timestamp for the capture time of outgoing frames. setVideoSenderBypass
 * has to run before initEncode, or no frames reach this encoder.
 */
package com.zalmevik.zalnovia.android.kit.engine.vdec;

import android.annotation.TargetApi;
import android.os.SystemClock;

import com.zalmevik.zalnovia.android.kit.engine.HiCloudRTCBase;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.concurrent.TimeUnit;

import org.webrtc.EncodedImage;
import org.webrtc.Logging;
import org.webrtc.ThreadUtils;
import org.webrtc.VideoCodecStatus;
import org.webrtc.VideoEncoder;
import org.webrtc.VideoFrame;

@TargetApi(19)
public class VideoEncoderBypass implements VideoEncoder,
        VideoSenderBypass.VideoSender{
    private static final String TAG = "VideoEncoderBypass";
    /**
     * Ties initEncode, release, encode, setRateAllocation and getScalingSettings to one thread;
     * sendingData is not checked and runs on whatever thread calls the bypass.
     */
    private final ThreadUtils.ThreadChecker encodeThreadChecker =
            new ThreadUtils.ThreadChecker();
    private Callback callback;
    private int width;
    private int height;
    /**
     * Timestamp of the last frame passed to encode; zero means none has arrived yet.
     */
    private long lastFrameNs = 0;
    /**
     * Capture time given to the last forwarded frame, advanced so that each frame's time is later
     * than the one before.
     */
    private long lastSendNS = 0;
    private VideoCodecType codecType;
    private boolean automaticResizeOn;
    private VideoSenderBypass bypass = null;
    public VideoEncoderBypass(String codecName) {
        this.codecName = codecName;
        Logging.d(TAG, "VideoEncoderBypass: "+codecName);
    }
    private String codecName;

    @Override
    public void sendingData(HiCloudRTCBase.HiCloudRTCVideoFrame frame) {
        // Fewer than five bytes cannot hold a four-byte start code followed by a NAL header byte.
        if (frame.data.remaining() < 5)
            return;
        // Frames that arrive before encode has supplied a timestamp are dropped.
        if (lastFrameNs == 0)
            return;
        ByteBuffer src = frame.data;
        // put consumes src by moving its position to its limit, so the caller's buffer appears
        // empty afterwards.
        final ByteBuffer buffer = ByteBuffer.allocateDirect(src.remaining());
        buffer.put(src);
        ((Buffer) buffer).rewind();
        // find the end of the Annex B start code
        int nal_i = -1;
        // Finds the first non-zero byte among the first four; for 00 00 00 01 65 this gives nal_i
        // = 3.
        for (int i = 0; i < 4; i++) {
            if (buffer.get(i) !=0) {
                nal_i = i;
                break;
            }
        }
        // The byte after the leading zeros must be 01 to close the start code, otherwise the frame
        // is dropped.
        if (nal_i > 0 && buffer.get(nal_i) != 1) {
            Logging.d(TAG,"error 264 data, return");
            return;
        }
        // NAL types 5 (IDR), 7 (SPS) and 8 (PPS) mark a key frame
        int nal_type = buffer.get(nal_i + 1) & 0x1f;
        // Example: header byte 0x65 & 0x1f = 5 (IDR) gives a key frame, while 0x41 & 0x1f = 1
        // gives a delta frame.
        boolean isKeyFrame = false;
        if (nal_type == 0x05) {
            isKeyFrame = true;
        } else if (nal_type == 0x07 || nal_type == 0x08) {
            isKeyFrame = true;
        }

        // With lastFrameNs at 100 ms, the first frame gets 100 ms and later ones 102 ms, 104 ms
        // and so on, until encode moves lastFrameNs past lastSendNS.
        if (lastSendNS >= lastFrameNs) {
            lastSendNS += 2000000;
        } else {
            lastSendNS = lastFrameNs;
        }
        if (frame.timestamp == 0)
            frame.timestamp = TimeUnit.MILLISECONDS.toNanos(SystemClock.elapsedRealtime());
        // Size comes from the initEncode settings, and rotation is fixed at 0.
        EncodedImage.Builder builder = EncodedImage.builder()
                .setCaptureTimeNs(lastSendNS)
                .setCompleteFrame(true)
                .setEncodedWidth(width)
                .setEncodedHeight(height)
                .setRotation(0)
                .setBuffer(buffer)
                .setFrameType(isKeyFrame ?  EncodedImage.FrameType.VideoFrameKey:
                        EncodedImage.FrameType.VideoFrameDelta);
        // Before initEncode the callback is null, so the frame is discarded.
        if (callback != null) {
            callback.onEncodedFrame(builder.createEncodedImage(), new VideoEncoder.CodecSpecificInfo());
        }
    }
    private void writeByteBuffer(ByteBuffer buffer) {
        File file = new File("/sdcard/1.264");
        try {
            FileOutputStream fo = new FileOutputStream(file, true);
            FileChannel ch = fo.getChannel();
            ch.write(buffer);
            ch.close();
        } catch (Exception e) {

        }
    }
    @Override
    public VideoCodecStatus initEncode(Settings settings, Callback encodeCallback) {
        encodeThreadChecker.checkIsOnValidThread();
        Logging.d(TAG,"initEncode:"+settings.width+"x"+settings.height);
        callback = encodeCallback;
        width = settings.width;
        height = settings.height;
        // Registration happens only if a bypass was set earlier through setVideoSenderBypass.
        if (bypass != null) {
            bypass.RegisterVideoSender(this);
        }
        return VideoCodecStatus.OK;
    }
    public void setVideoSenderBypass(VideoSenderBypass bypass) {
        Logging.d(TAG,"setVideoSenderBypass");
        this.bypass = bypass;
    }

    @Override
    public VideoCodecStatus release() {
        encodeThreadChecker.checkIsOnValidThread();
        // Registering null makes the bypass drop frames from then on.
        if (bypass != null) {
            bypass.RegisterVideoSender(null);
        }
        return VideoCodecStatus.OK;
    }

    /**
     * Pixel data is ignored; only the timestamp is kept to pace the capture times in sendingData.
     */
    @Override
    public VideoCodecStatus encode(VideoFrame frame, EncodeInfo info) {
        encodeThreadChecker.checkIsOnValidThread();
        lastFrameNs = frame.getTimestampNs();
        return VideoCodecStatus.OK;
    }

    /**
     * Bitrate changes are accepted and ignored.
     */
    @Override
    public VideoCodecStatus setRateAllocation(BitrateAllocation bitrateAllocation, int i) {
        encodeThreadChecker.checkIsOnValidThread();
        return VideoCodecStatus.OK;
    }

    @Override
    public ScalingSettings getScalingSettings() {
        encodeThreadChecker.checkIsOnValidThread();
        // The pairs are low and high QP thresholds for VP8 and H.264; every other case returns
        // OFF.
        if (automaticResizeOn)
            if (this.codecType == VideoCodecType.VP8) {
                return new ScalingSettings(29,95);

            } else if (codecType == VideoCodecType.H264) {
                return new ScalingSettings(24,37);
            }
        return ScalingSettings.OFF;
    }

    @Override
    public String getImplementationName() {
        return "VideoEncoderBypass";
    }
}
