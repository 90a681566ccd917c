/*
 * Acts as a WebRTC VideoCapturer that produces no frames itself: callers push frames through
 * putPacket and they reach the CapturerObserver given to initialize. AVC packets go to a decoder
 * built lazily from the factory given to setDecoderFactory, and decoded frames come back through
 * onDecodedFrame; NV21 and I420 packets are wrapped straight into VideoFrames. Starting and
 * stopping only report state to the observer. The decoder field is guarded by this object's
 * monitor, so creation, decoding and release in dispose do not overlap, and after dispose clears
 * the observer, frames are dropped.
 */
package com.zalmevik.zalnovia.android.kit.engine;

import android.content.Context;
import android.os.SystemClock;

import androidx.annotation.NonNull;

import com.zalmevik.zalnovia.android.kit.HiCloudLog;
import com.zalmevik.zalnovia.android.kit.engine.vdec.H264Utils;

import java.nio.ByteBuffer;
import java.util.concurrent.TimeUnit;

import org.webrtc.CapturerObserver;
import org.webrtc.EncodedImage;
import org.webrtc.JavaI420Buffer;
import org.webrtc.NV21Buffer;
import org.webrtc.SurfaceTextureHelper;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoCodecInfo;
import org.webrtc.VideoCodecStatus;
import org.webrtc.VideoDecoder;
import org.webrtc.VideoDecoderFactory;
import org.webrtc.VideoFrame;

public class CustomVideoCapture implements VideoCapturer, VideoDecoder.Callback {

    private final String TAG = "CustomVideoCapture";
    /**
     * Read into a local in putRawVideo and onDecodedFrame, so dispose setting it to null between
     * the check and the use cannot cause a null dereference.
     */
    private CapturerObserver capturerObserver;
    private VideoDecoderFactory videoDecoderFactory;
    private VideoDecoder videoDecoder;

    @Override
    public void initialize(SurfaceTextureHelper surfaceTextureHelper, Context applicationContext,
                           CapturerObserver capturerObserver) {
        this.capturerObserver = capturerObserver;
        HiCloudLog.d(TAG, "initialize");
    }

    @Override
    public void startCapture(int width, int height, int framerate) {
        HiCloudLog.d(TAG, "startCapture");
        // Reports success without opening any source; width, height and framerate are ignored
        // because each packet carries its own size.
        if (capturerObserver != null) {
            capturerObserver.onCapturerStarted(true);
        }
    }

    @Override
    public void stopCapture() {
        HiCloudLog.d(TAG, "stopCapture");
        if (capturerObserver != null) {
            capturerObserver.onCapturerStopped();
        }
    }

    @Override
    public void changeCaptureFormat(int width, int height, int framerate) {
        HiCloudLog.d(TAG, "changeCaptureFormat:" + width + "x" + height + "@" + framerate);
    }

    @Override
    public void dispose() {
        HiCloudLog.d(TAG, "dispose");
        // Cleared first so frame forwarding stops while the decoder is being released.
        capturerObserver = null;
        synchronized (CustomVideoCapture.this) {
            if (videoDecoder != null) {
                videoDecoder.release();
                videoDecoder = null;
            }
        }
    }

    @Override
    public boolean isScreencast() {
        return false;
    }

    public void putPacket(HiCloudRTCBase.HiCloudRTCVideoFrame packet) {
        // A buffer without an accessible backing array is rejected for every format, because the
        // NV21 path reads packet.data.array().
        if (packet == null || packet.data == null || !packet.data.hasArray()) {
            HiCloudLog.e(TAG, "putPacket: invalid frame");
            return;
        }
        if (packet.videoFormat == HiCloudRTCBase.HiCloudRTCVideoPixelFormat.HiCloudRTCVideoPixelFormat_AVC) {
            putEncodedVideo(packet);
        } else {
            putRawVideo(packet);
        }
    }

    public void setDecoderFactory(VideoDecoderFactory decoderFactory) {
        HiCloudLog.d(TAG, "setDecoderFactory");
        this.videoDecoderFactory = decoderFactory;
    }

    /**
     * The encoded image takes the whole packet buffer, and its capture time treats
     * packet.timestamp as milliseconds: 40 becomes 40,000,000 ns.
     */
    private void putEncodedVideo(@NonNull HiCloudRTCBase.HiCloudRTCVideoFrame packet) {
        // Has no effect once a decoder exists, so the decoder keeps the width and height of the
        // AVC packet that created it.
        createVideoDecoder(packet.videoFormat, packet.width, packet.height);
        // every packet is passed to the decoder as a key frame
        EncodedImage encodedImage = EncodedImage.builder()
                .setBuffer(packet.data)
                .setFrameType(EncodedImage.FrameType.VideoFrameKey)
                .setCompleteFrame(true)
                .setCaptureTimeNs(packet.timestamp * 1000000L)
                .setEncodedWidth(packet.width)
                .setEncodedHeight(packet.height)
                .createEncodedImage();
        // Checked under the lock because dispose may release and clear the decoder; with no
        // factory or a failed creation, the packet is skipped without a log.
        synchronized (CustomVideoCapture.this) {
            if (videoDecoder != null) {
                try {
                    // DecodeInfo(false, 0L) reports no missing frames and a render time of zero;
                    // output arrives later through onDecodedFrame, not as a return value.
                    VideoCodecStatus status = videoDecoder.decode(encodedImage,
                            new VideoDecoder.DecodeInfo(false, 0L));
                    if (status != VideoCodecStatus.OK) {
                        HiCloudLog.e(TAG, "decode error:" + status);
                    }
                } catch (Exception e) {
                    // Decoder exceptions are logged and swallowed, so putPacket returns normally.
                    HiCloudLog.e(TAG, "decode exception:" + e);
                }
            }
        }
    }

    private void createVideoDecoder(HiCloudRTCBase.HiCloudRTCVideoPixelFormat format, int width, int height) {
        synchronized (CustomVideoCapture.this) {
            // Without a factory the decoder stays null and the next AVC packet tries again; an
            // existing decoder is reused.
            if (videoDecoderFactory == null || videoDecoder != null) {
                return;
            }
            if (format == HiCloudRTCBase.HiCloudRTCVideoPixelFormat.HiCloudRTCVideoPixelFormat_AVC) {
                videoDecoder = videoDecoderFactory.createDecoder(new VideoCodecInfo("H264",
                        H264Utils.getDefaultH264Params(true)));
                if (videoDecoder == null) {
                    HiCloudLog.w(TAG, "createVideoDecoder failed:" + format);
                    return;
                }
                // Requests one decoding core at the packet's size and registers this object as the
                // callback.
                VideoCodecStatus status = videoDecoder.initDecode(new VideoDecoder.Settings(1, width, height),
                        this);
                if (status != VideoCodecStatus.OK) {
                    HiCloudLog.w(TAG, "initDecode failed:" + status);
                    // A decoder that failed to initialise is released and cleared, so the next AVC
                    // packet retries creation.
                    videoDecoder.release();
                    videoDecoder = null;
                } else {
                    HiCloudLog.d(TAG, "createVideoDecoder successfully:" + videoDecoder);
                }
            } else {
                HiCloudLog.w(TAG, "unknown pixel format:" + format);
            }
        }

    }

    private void putRawVideo(@NonNull HiCloudRTCBase.HiCloudRTCVideoFrame packet) {
        CapturerObserver observer = capturerObserver;
        if (observer == null) {
            HiCloudLog.e(TAG, "Capture Observer is null, drop this frame");
            return;
        }
        VideoFrame.I420Buffer i420Buffer = null;
        VideoFrame videoFrame = null;
        ByteBuffer buffer = packet.data;
        int rotation = parseRotation(packet.rotation);
        // Frame time comes from the elapsed-realtime clock on arrival, not from packet.timestamp,
        // converted from milliseconds to the nanoseconds VideoFrame uses.
        long timestampNS = TimeUnit.MILLISECONDS.toNanos(SystemClock.elapsedRealtime());
        switch (packet.videoFormat) {
            case HiCloudRTCVideoPixelFormat_NV21:
                // param1. nv21buf
                // param2. width
                // param3. height
                // param4. release cb
                NV21Buffer nv21Buffer = new NV21Buffer(buffer.array(), packet.width,
                        packet.height, () -> {});
                // The NV21 buffer uses packet.data's backing array directly and its release
                // callback does nothing.
                videoFrame = new VideoFrame(nv21Buffer, rotation, timestampNS);
                break;
            case HiCloudRTCVideoPixelFormat_I420:
                // Plane sizes assume tightly packed I420: for 640x480, Y is 307,200 bytes and U
                // and V 76,800 each, at offsets 0, 307,200 and 384,000, ending at 460,800; limit
                // throws if the buffer is smaller.
                int ySize = packet.width * packet.height;
                int uvSize = ySize >> 2;
                // Slices share content with packet.data, whose position and limit are left at the
                // start and end of the V plane.
                buffer.position(0);
                buffer.limit(ySize);
                ByteBuffer dataY = buffer.slice();
                buffer.position(ySize);
                buffer.limit(ySize + uvSize);
                ByteBuffer dataU = buffer.slice();
                buffer.position(ySize + uvSize);
                buffer.limit(ySize + uvSize + uvSize);
                ByteBuffer dataV = buffer.slice();
                // Direct slices are wrapped without copying, with chroma strides of half the
                // width; otherwise the three planes are copied into a newly allocated buffer.
                if (dataY.isDirect() && dataU.isDirect() && dataV.isDirect()) {
                    i420Buffer = JavaI420Buffer.wrap(packet.width, packet.height,
                            dataY, packet.width, dataU, packet.width >> 1, dataV, packet.width>>1, null);
                } else {
                    i420Buffer = JavaI420Buffer.allocate(packet.width, packet.height);
                    i420Buffer.getDataY().put(dataY);
                    i420Buffer.getDataU().put(dataU);
                    i420Buffer.getDataV().put(dataV);
                }
                videoFrame = new VideoFrame(i420Buffer, rotation, timestampNS);
                break;
            default:
                // Other formats build no frame, so nothing reaches the observer.
                HiCloudLog.e(TAG, "disable case:" + packet.videoFormat);
                break;
        }
        if (videoFrame != null) {
            observer.onFrameCaptured(videoFrame);
            // Drops this method's reference after delivery; an observer that keeps the frame must
            // retain it first.
            videoFrame.release();
        }
    }

    /**
     * Maps the rotation to degrees; null or any unlisted value gives 0.
     */
    private int parseRotation(HiCloudRTCBase.HiCloudRTCVideoRotation rotation) {
        if (rotation == null) {
            return 0;
        }
        switch (rotation) {
            case HiCloudRTCVideoRotation_90:
                return 90;
            case HiCloudRTCVideoRotation_180:
                return 180;
            case HiCloudRTCVideoRotation_270:
                return 270;
            default:
                return 0;

        }
    }

    @Override
    public void onDecodedFrame(VideoFrame frame, Integer decodeTimeMs, Integer qp) {
        CapturerObserver observer = capturerObserver;
        if (frame != null && observer != null) {
            observer.onFrameCaptured(frame);
        }
    }
}
