/*
 * Feeds frames that the application pushes in into WebRTC, acting as a VideoCapturer. putPacket
 * splits frames by format. AVC frames wait in a bounded queue that the decoder drains through
 * onInputData; the decoder renders onto the SurfaceTextureHelper's surface, and the helper's
 * listener forwards texture frames to the observer. NV21 and I420 frames are wrapped on the
 * helper's handler thread and handed straight to the observer. initialize must run first, because
 * it supplies the handler thread, the observer and the output surface.
 */
package com.zalmevik.zalnovia.android.kit;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.SystemClock;
import android.view.Surface;

import androidx.annotation.NonNull;

import com.zalmevik.zalnovia.android.kit.engine.HiCloudRTCBase;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.webrtc.CapturerObserver;
import org.webrtc.JavaI420Buffer;
import org.webrtc.NV21Buffer;
import org.webrtc.SurfaceTextureHelper;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoFrame;

/**
 * customized video capture
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public class CustomVideoCapture implements VideoCapturer, HiCloudDecoder.DecoderCallback {
    private final String TAG = "CustomVideoCapture";
    // A single decoder per capture. createVideoDecoder starts it on the first AVC frame, and
    // stopCapture stops it.
    private final HiCloudDecoder videoDecoder = new HiCloudDecoder(false);
    // Reported unchanged by isScreencast.
    private final boolean isSub;

    private SurfaceTextureHelper surfaceTextureHelper;
    private CapturerObserver capturerObserver;
    // The helper's handler thread. It is null before initialize and after dispose, and
    // startCapture and putPacket test that null to decide whether to do anything.
    private Handler customVideoThread;

    // frame save queue
    private final LinkedBlockingQueue<HiCloudRTCBase.VideoFrame> frameQueue = new LinkedBlockingQueue<>(10);

    /**
     * Create capture
     */
    public CustomVideoCapture(boolean isSub) {
        this.isSub = isSub;
    }

    @Override
    public void initialize(SurfaceTextureHelper surfaceTextureHelper,
                           Context context,
                           CapturerObserver capturerObserver) {
        this.capturerObserver = capturerObserver;
        // used as decoder output surface
        this.surfaceTextureHelper = surfaceTextureHelper;
        customVideoThread = surfaceTextureHelper.getHandler();
        HiCloudLog.d(TAG, "initialize");
    }

    @Override
    public void startCapture(int width, int height, int framerate) {
        HiCloudLog.d(TAG, "startCapture");
        // Without initialize there is no thread, so onCapturerStarted is never sent.
        if (null == customVideoThread) {
            HiCloudLog.w(TAG, "startCapture: initialize first!!!");
            return;
        }
        // Posting keeps observer callbacks on the same thread as raw frame delivery.
        customVideoThread.post(() -> {
            if (null != capturerObserver) {
                capturerObserver.onCapturerStarted(true);
            }
        });
    }

    @Override
    public void stopCapture() {
        HiCloudLog.d(TAG, "stopCapture");
        videoDecoder.stopDecoder();
        surfaceTextureHelper.stopListening();
        // Drops any encoded frames that were still waiting for the decoder.
        frameQueue.clear();
        if (null != customVideoThread) {
            customVideoThread.post(() -> {
                if (null != capturerObserver) {
                    capturerObserver.onCapturerStopped();
                }
            });
        }
        HiCloudLog.d(TAG, "stopCapture done");
    }

    @Override
    public void changeCaptureFormat(int width, int height, int framerate) {
        // Only logged; decoded size changes reach the texture through onFormatChanged instead.
        HiCloudLog.d(TAG, "changeCaptureFormat:" + width + "x" + height + "@" + framerate);
    }

    @Override
    public void dispose() {
        HiCloudLog.d(TAG, "dispose");
        if (null != customVideoThread) {
            // The null assignment is posted, so raw frames queued before it still see the
            // observer. Clearing the handler field stops putPacket from posting any more raw
            // frames.
            customVideoThread.post(() -> capturerObserver = null);
            customVideoThread = null;
        }
    }

    @Override
    public boolean isScreencast() {
        return isSub;
    }

    ////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////
    ///// Functions awaiting for SDK to call
    ////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////

    /**
     * This is the sole function exposed to the SDK awaiting to hand over a captured video frame to it.
     * This function can be safely called from other threads.
     * Encoded (AVC) frames are decoded; raw frames are forwarded directly.
     *
     * @param frame the captured video frame abstraction
     */
    public void putPacket(HiCloudRTCBase.VideoFrame frame) {
        // A null frame or null data is only logged; nothing is thrown.
        if (null == frame || null == frame.data) {
            HiCloudLog.e(TAG, "putPacket: invalid frame");
        } else {
            // The AVC path runs on the caller's thread and may block in putEncodedVideo. Raw
            // frames are silently dropped when there is no handler, that is, before initialize or
            // after dispose.
            if (frame.videoFormat == HiCloudRTCBase.VideoPixelFormat.AVC)
                putEncodedVideo(frame);
            else if (customVideoThread != null)
                customVideoThread.post(() -> putRawVideo(frame));
        }
    }

    ////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////
    ///// Decoder related implementation
    ////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////

    private void putEncodedVideo(@NonNull HiCloudRTCBase.VideoFrame frame) {
        //init decoder if required
        createVideoDecoder(frame.videoFormat, frame.width, frame.height);
        if (!videoDecoder.isStarted()) {
            HiCloudLog.w(TAG, "putEncodedVideo: decoder not started, drop this frame");
            return;
        }
        // put it to the decoding queue
        try {
            // Blocks while the queue already holds 10 frames, until onInputData takes one. An
            // interrupt drops this frame.
            frameQueue.put(frame);
        } catch (InterruptedException e) {
            HiCloudLog.w(TAG, "putEncodedVideo exception:" + e);
        }
    }

    /**
     * init decoder if required
     *
     * @param videoPixel pixel format
     * @param width      video width
     * @param height     video height
     */

    private void createVideoDecoder(HiCloudRTCBase.VideoPixelFormat videoPixel, int width, int height) {
        // Only AVC creates a decoder. putEncodedVideo passes only AVC frames, so the else branch
        // serves other callers.
        if (videoPixel == HiCloudRTCBase.VideoPixelFormat.AVC) {
            // The decoder is created once, sized from the first AVC frame. Later size changes
            // arrive through onFormatChanged. Before initialize, the decoder is not started, and
            // the frame is dropped.
            if (!videoDecoder.isStarted()) {
                if (null != surfaceTextureHelper) {
                    // Width and height come from the first AVC frame.
                    MediaFormat format = MediaFormat.createVideoFormat("video/avc", width, height);
                    // The texture is sized before listening starts, so texture frames carry the
                    // frame's size.
                    surfaceTextureHelper.setTextureSize(width, height);
                    // forward decoded video frames to observer
                    surfaceTextureHelper.startListening(videoFrame -> capturerObserver.onFrameCaptured(videoFrame));
                    // The decoder renders into a Surface that wraps the helper's SurfaceTexture,
                    // and this object receives its input and format callbacks.
                    videoDecoder.startDecoder(format, new Surface(surfaceTextureHelper.getSurfaceTexture()), this);
                    HiCloudLog.d(TAG, "createVideoDecoder successfully:" + videoDecoder);
                }
            }
        } else {
            HiCloudLog.w(TAG, "unknown pixel format:" + videoPixel);
        }
    }

    ////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////
    ///// Raw video is wrapped into a WebRTC frame then passed to observer
    ////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////

    private void putRawVideo(@NonNull HiCloudRTCBase.VideoFrame frame) {
        // After dispose the observer is null, so the frame is dropped.
        if (null == capturerObserver) {
            HiCloudLog.e(TAG, "Capture Observer is null, drop this frame");
            return;
        }
        if (frame.data == null) {
            HiCloudLog.e(TAG, "putRawVideo: null data");
            return;
        }
        ByteBuffer dataBuffer = frame.data;
        int rotation = ConversionUtils.toInternalRotation(frame.rotation);
        // The timestamp is the time of wrapping, not frame.timestamp. For example, an
        // elapsedRealtime of 12345 ms becomes 12,345,000,000 ns.
        long timestampNs = TimeUnit.MILLISECONDS
                .toNanos(SystemClock.elapsedRealtime());
        VideoFrame videoFrame = null;

        switch (frame.videoFormat) {
            case NV21: {
                // A heap buffer's backing array is used directly; a direct buffer is copied. The
                // release callback is empty because this class does not own the array.
                byte[] nv21Data;
                if (dataBuffer.hasArray()) {
                    nv21Data = dataBuffer.array();
                } else {
                    nv21Data = new byte[dataBuffer.remaining()];
                    dataBuffer.duplicate().get(nv21Data);
                }
                NV21Buffer nv21Buffer = new NV21Buffer(nv21Data, frame.width, frame.height, () -> {
                });
                videoFrame = new VideoFrame(nv21Buffer, rotation, timestampNs);
            }
            break;

            case I420: {
                // Expects tightly packed I420: a full-size Y plane, then U and V planes a quarter
                // of its size each. For 640x480 that is 307200 + 76800 + 76800 = 460800 bytes.
                final int sizeY = frame.width * frame.height;
                final int sizeU = sizeY >> 2;
                final int sizeV = sizeU;

                ((Buffer) dataBuffer).position(0);
                ((Buffer) dataBuffer).limit(sizeY);
                // Each slice shares content with dataBuffer and covers the range between the
                // position and limit just set. The casts to Buffer call the base-class position
                // and limit methods. dataBuffer is left with its position and limit moved.
                ByteBuffer yBuf = dataBuffer.slice();

                ((Buffer) dataBuffer).position(sizeY);
                ((Buffer) dataBuffer).limit(sizeY + sizeU);
                ByteBuffer uBuf = dataBuffer.slice();

                ((Buffer) dataBuffer).position(sizeY + sizeU);
                ((Buffer) dataBuffer).limit(sizeY + sizeU + sizeV);
                ByteBuffer vBuf = dataBuffer.slice();

                JavaI420Buffer i420Buffer;
                // Wrapping assumes strides of width for Y and width/2 for U and V. The null
                // release callback means the buffer is not freed here.
                if (yBuf.isDirect() && uBuf.isDirect() && vBuf.isDirect()) {
                    //direct planes are wrapped without copying
                    i420Buffer = JavaI420Buffer.wrap(frame.width, frame.height,
                            yBuf, frame.width, uBuf, frame.width >> 1, vBuf, frame.width >> 1, null);
                } else {
                    //to copy
                    i420Buffer = JavaI420Buffer.allocate(frame.width, frame.height);
                    // Copy path: the slices are copied into freshly allocated planes, so the
                    // caller's buffer is not retained.
                    i420Buffer.getDataY().put(yBuf);
                    i420Buffer.getDataU().put(uBuf);
                    i420Buffer.getDataV().put(vBuf);
                }
                videoFrame = new VideoFrame(i420Buffer, rotation, timestampNs);
            }
            break;

            default:
                // Unsupported formats produce no frame, and the observer is not called.
                HiCloudLog.e(TAG, "disable case:" + frame.videoFormat);
                break;
        }

        // Released right after delivery, dropping this method's reference; an observer that keeps
        // the frame must retain it.
        if (null != videoFrame) {
            capturerObserver.onFrameCaptured(videoFrame);
            videoFrame.release();
        }
    }

    ////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////
    ///// Interfaces getting called by Android MediaCodec
    ////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////

    @Override
    public void onInputData(ByteBuffer inputBuffer, MediaCodec.BufferInfo info) {
        // Called by the decoder to fill one input buffer. Invalid arguments return without
        // touching info.
        if (null == inputBuffer || null == info) {
            HiCloudLog.e(TAG, "onInputData bad parameters, inputBuffer:" + inputBuffer + ",info:" + info);
            return;
        }
        HiCloudRTCBase.VideoFrame frame = null;
        try {
            // Blocks the decoder's caller until putPacket queues an AVC frame. If it is
            // interrupted, an empty input is reported.
            frame = frameQueue.take();
        } catch (InterruptedException e) {
            HiCloudLog.d(TAG, "onInputData interrupt");
        }
        if (frame == null || frame.data == null) {
            // A zero-size input with a zero presentation time.
            info.presentationTimeUs = 0;
            info.size = 0;
        } else {
            // Scales frame.timestamp by 1000 into microseconds, so 40 becomes 40000.
            info.presentationTimeUs = frame.timestamp * 1000L;
            info.size = frame.data.remaining();
            // The size is read before the put, because the put advances frame.data's position to
            // its limit.
            inputBuffer.put(frame.data);
        }
    }

    @Override
    public void onFormatChanged(int width, int height) {
        // Applies the decoder's new output size to the texture, so later texture frames match it.
        if (null != surfaceTextureHelper) {
            surfaceTextureHelper.setTextureSize(width, height);
        }
    }

    @Override
    public boolean onDecodeDone() {
        // No per-frame action is needed, because decoded frames reach the observer through the
        // surface listener.
        return true;
    }
}
