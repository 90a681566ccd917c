/*
 * Wraps an application-supplied ExternalCameraHandler as a WebRTC VideoCapturer. Start, stop,
 * dispose and polling all run as tasks on the SurfaceTextureHelper's handler thread, so they take
 * effect in the order they were posted. In surface mode the handler draws onto the helper's
 * texture and the listener forwards the frames. Otherwise a self-rescheduling task polls onFrame
 * once per frame interval and copies each I420 frame into a WebRTC buffer. With no callback, or no
 * frame returned, blank 16x16 frames are sent instead.
 */
package com.zalmevik.zalnovia.android.kit;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;

import com.zalmevik.zalnovia.android.kit.engine.HiCloudRTCBase;

import org.webrtc.CapturerObserver;
import org.webrtc.JavaI420Buffer;
import org.webrtc.SurfaceTextureHelper;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoFrame;

/**
 * external camera capture
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public class ExternalCameraCapture implements VideoCapturer {
    private final String TAG = "ExternalCameraCapture";
    private final boolean isSub;
    // May be null; capture then runs in dummy mode and sends blank frames only.
    private final HiCloudRTCBase.ExternalCameraHandler callback;

    private SurfaceTextureHelper surfaceTextureHelper;
    private CapturerObserver capturerObserver;
    private Handler captureHandler;

    // Prevents a second start and ends the polling loop; it is set on the capture thread.
    private boolean isStarted;
    // Token for the pending polling task, so stopCapture can remove it.
    private final Object captureToken = new Object();
    // Zero means no dummy frame has been sent since the last stop, and the next dummy frame sets
    // the time origin.
    private long dummyFrameStartTimeNs = 0;

    /**
     * Create capture
     *
     * @param isSub    main or sub
     * @param callback callback handler to control external camera
     */
    public ExternalCameraCapture(boolean isSub, HiCloudRTCBase.ExternalCameraHandler callback) {
        this.isSub = isSub;
        this.callback = callback;
    }

    @Override
    public void initialize(SurfaceTextureHelper surfaceTextureHelper, Context context,
                           CapturerObserver capturerObserver) {
        this.capturerObserver = capturerObserver;
        // used for surface mode
        this.surfaceTextureHelper = surfaceTextureHelper;
        captureHandler = surfaceTextureHelper.getHandler();
        HiCloudLog.d(TAG, "initialize " + callback);
    }

    @Override
    public void startCapture(int width, int height, int framerate) {
        HiCloudLog.d(TAG, "startCapture:" + width + "x" + height + "@" + framerate);
        if (null == captureHandler) {
            HiCloudLog.w(TAG, "startCapture: initialize first!!!");
            return;
        }
        captureHandler.post(() -> {
            // A second start without a stop is ignored, and no further onCapturerStarted is sent.
            if (isStarted) {
                HiCloudLog.d(TAG, "startCapture already started");
                return;
            }

            boolean surfaceMode = false;
            if (null != callback) {
                // The mode is asked for first, because onStarted gets the texture only in surface
                // mode. Its return value decides isStarted.
                surfaceMode = callback.onSurfaceMode();
                isStarted = callback.onStarted(width, height, framerate,
                        surfaceMode ? surfaceTextureHelper.getSurfaceTexture() : null);
            } else {
                // dummy frame
                HiCloudLog.d(TAG, "startCapture dummy");
                // With no callback, capture counts as started immediately.
                isStarted = true;
            }
            HiCloudLog.d(TAG, "startCapture isStarted:" + isStarted + ",surfaceMode:" + surfaceMode);
            if (isStarted) {
                // Polling mode uses an integer interval of 1000/framerate ms: 30 fps gives 33 ms,
                // 15 fps gives 66 ms.
                if (surfaceMode) {
                    surfaceTextureHelper.setTextureSize(width, height);
                    surfaceTextureHelper.startListening(videoFrame -> {
                        if (null != capturerObserver) {
                            capturerObserver.onFrameCaptured(videoFrame);
                        }
                    });
                } else {
                    // async capture
                    capture(1000 / framerate);
                }
            }

            // The observer is told the outcome either way, false when onStarted refused.
            if (null != capturerObserver) {
                capturerObserver.onCapturerStarted(isStarted);
            }
        });
    }

    @Override
    public void stopCapture() {
        HiCloudLog.d(TAG, "stopCapture");
        // Listening stops and the stop callbacks run on the capture thread, after any queued start.
        if (null != captureHandler) {
            // Kept in a local so the task still has the handler after dispose clears the field.
            Handler handler = captureHandler;
            handler.post(() -> {
                surfaceTextureHelper.stopListening();
                // Clearing this and removing the pending task ends the polling loop.
                isStarted = false;
                handler.removeCallbacksAndMessages(captureToken);
                if (null != capturerObserver) {
                    capturerObserver.onCapturerStopped();
                }
                if (null != callback) {
                    callback.onStopped();
                }
            });
        }
        // Reset on the caller's thread at once, so dummy timestamps restart near zero after the
        // next start.
        dummyFrameStartTimeNs = 0;
        HiCloudLog.d(TAG, "stopCapture done");
    }

    @Override
    public void changeCaptureFormat(int width, int height, int framerate) {
        HiCloudLog.d(TAG, "changeCaptureFormat:" + width + "x" + height + "@" + framerate);
    }

    @Override
    public void dispose() {
        HiCloudLog.d(TAG, "dispose");
        if (null != captureHandler) {
            // Posted after any queued stop, so onReleased follows onStopped.
            captureHandler.post(() -> {
                capturerObserver = null;
                if (null != callback) {
                    callback.onReleased();
                }
            });
            // Once it is cleared, startCapture is ignored and capture stops scheduling.
            captureHandler = null;
        }
    }

    @Override
    public boolean isScreencast() {
        return isSub;
    }

    // Each run posts itself again ms later, tagged with captureToken. The loop ends when isStarted
    // is false or the handler is gone at the time of scheduling.
    private void capture(int ms) {
        if (null != captureHandler && isStarted) {
            captureHandler.postAtTime(() -> {
                HiCloudLog.d(TAG, "capture:" + ms);
                if (null != capturerObserver) {
                    HiCloudRTCBase.VideoFrame videoFrame = null;
                    if (null != callback) {
                        videoFrame = callback.onFrame();
                    }
                    if (null != videoFrame && null != videoFrame.data) {
                        // Reads packed I420 from the backing array: Y at 0 with length w*h, U at
                        // w*h, V at w*h*5/4, each chroma plane w*h/4. For 320x240 that is Y 76800,
                        // U from 76800, V from 96000, 19200 bytes each.
                        byte[] dataBytes = videoFrame.data.array();
                        JavaI420Buffer javaI420Buffer = JavaI420Buffer.allocate(videoFrame.width, videoFrame.height);
                        javaI420Buffer.getDataY().put(dataBytes, 0, videoFrame.width * videoFrame.height);
                        javaI420Buffer.getDataU().put(dataBytes, videoFrame.width * videoFrame.height, videoFrame.width * videoFrame.height / 4);
                        javaI420Buffer.getDataV().put(dataBytes, videoFrame.width * videoFrame.height * 5 / 4, videoFrame.width * videoFrame.height / 4);
                        // The rotation is converted to degrees and the callback's millisecond
                        // timestamp to nanoseconds.
                        VideoFrame frame = new VideoFrame(javaI420Buffer,
                                ConversionUtils.toInternalRotation(videoFrame.rotation),
                                ConversionUtils.ms2Ns(videoFrame.timestamp));
                        capturerObserver.onFrameCaptured(frame);
                        frame.release();
                    } else {
                        //dummy frame
                        if (0 == dummyFrameStartTimeNs) {
                            dummyFrameStartTimeNs = System.nanoTime();
                        }
                        // The buffer is allocated but never filled. The timestamp is the
                        // nanoseconds elapsed since the first dummy frame, so the first is near 0.
                        VideoFrame dummyFrame = new VideoFrame(JavaI420Buffer.allocate(16, 16),
                                ConversionUtils.toInternalRotation(HiCloudRTCBase.VideoRotation.Rotation_0),
                                System.nanoTime() - dummyFrameStartTimeNs);
                        capturerObserver.onFrameCaptured(dummyFrame);
                        dummyFrame.release();
                    }
                }
                // schedule the next capture
                capture(ms);
            }, captureToken, SystemClock.uptimeMillis() + ms);
        }
    }
}
