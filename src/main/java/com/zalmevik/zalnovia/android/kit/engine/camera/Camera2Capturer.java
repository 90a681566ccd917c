/*
 * Captures from a camera2 device into a YUV_420_888 ImageReader and copies each image into an I420
 * buffer that is handed to deliverFrame. openSession only sets up the reader and requests the
 * camera; the rest runs later on the camera thread handler. onOpened stores the device and creates
 * a capture session on the reader's surface, and onConfigured starts a repeating record request
 * into it. Failures after the open request go to reportCameraError, while closeSession releases
 * session, device and reader in that order.
 */
package com.zalmevik.zalnovia.android.kit.engine.camera;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.media.Image;
import android.media.ImageReader;

import java.nio.ByteBuffer;
import java.util.Collections;

import org.webrtc.JavaI420Buffer;
import org.webrtc.VideoFrame;

/**
 * A capture session of the camera2 API into a YUV image reader; each image becomes an I420 frame.
 */
class Camera2Capturer extends CameraCapturer {
    private final CameraManager cameraManager;
    private CameraDevice cameraDevice;
    private CameraCaptureSession captureSession;
    /**
     * Recreated by each openSession at the current width and height with room for two images, and
     * nulled by closeSession.
     */
    private ImageReader imageReader;

    Camera2Capturer(CameraEnumerator enumerator, Context context, String cameraName, CameraEventsHandler eventsHandler) {
        super(enumerator, cameraName, eventsHandler);
        cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
    }

    @SuppressLint("MissingPermission")
    @Override
    protected String openSession() {
        imageReader = ImageReader.newInstance(width, height, ImageFormat.YUV_420_888, 2);
        imageReader.setOnImageAvailableListener(reader -> {
            // Takes the newest image and drops older queued ones, so a slow consumer loses frames
            // rather than stalling the reader.
            Image image = reader.acquireLatestImage();
            if (image != null) {
                // The pixels are copied out before the image is closed, so the frame stays valid
                // after the close; rotation is given as 0 and the image timestamp is passed on as
                // is.
                VideoFrame frame = new VideoFrame(toI420(image), 0, image.getTimestamp());
                image.close();
                deliverFrame(frame);
                // This drops the reference this listener holds; a consumer that keeps the frame
                // past onFrameCaptured must retain it itself.
                frame.release();
            }
        }, cameraThreadHandler);
        try {
            cameraManager.openCamera(cameraName, new CameraDevice.StateCallback() {
                @Override
                public void onOpened(CameraDevice camera) {
                    cameraDevice = camera;
                    startSession();
                }

                @Override
                public void onDisconnected(CameraDevice camera) {
                    // The true flag makes reportCameraError send onCameraDisconnected instead of
                    // onCameraError.
                    reportCameraError("Camera disconnected", true);
                }

                @Override
                public void onError(CameraDevice camera, int error) {
                    reportCameraError("Camera device error: " + error, false);
                }
            }, cameraThreadHandler);
        } catch (CameraAccessException | RuntimeException e) {
            // Releases the reader created above so that a failed open leaves nothing behind; the
            // returned text makes the base class report the failure.
            closeSession();
            return e.getMessage() == null ? "Camera open failed" : e.getMessage();
        }
        // Null only means the open request was accepted; the camera opens asynchronously, and
        // later failures come through the callbacks.
        return null;
    }

    private void startSession() {
        try {
            cameraDevice.createCaptureSession(Collections.singletonList(imageReader.getSurface()),
                    new CameraCaptureSession.StateCallback() {
                        @Override
                        public void onConfigured(CameraCaptureSession session) {
                            captureSession = session;
                            try {
                                // The request's only target is the reader surface, the one output
                                // the session was configured with.
                                CaptureRequest.Builder builder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_RECORD);
                                builder.addTarget(imageReader.getSurface());
                                // A null capture listener means per-capture results are not
                                // watched, only the images that reach the reader.
                                session.setRepeatingRequest(builder.build(), null, cameraThreadHandler);
                            } catch (CameraAccessException | RuntimeException e) {
                                reportCameraError("Capture request failed: " + e.getMessage(), false);
                            }
                        }

                        @Override
                        public void onConfigureFailed(CameraCaptureSession session) {
                            reportCameraError("Capture session configuration failed", false);
                        }
                    }, cameraThreadHandler);
        } catch (CameraAccessException | RuntimeException e) {
            reportCameraError("Capture session failed: " + e.getMessage(), false);
        }
    }

    @Override
    protected void closeSession() {
        // Closed in reverse order of creation; each null check lets this run after a partial open
        // or a second time.
        if (captureSession != null) {
            captureSession.close();
            captureSession = null;
        }
        if (cameraDevice != null) {
            cameraDevice.close();
            cameraDevice = null;
        }
        if (imageReader != null) {
            imageReader.close();
            imageReader = null;
        }
    }

    private static JavaI420Buffer toI420(Image image) {
        int w = image.getWidth();
        int h = image.getHeight();
        JavaI420Buffer buffer = JavaI420Buffer.allocate(w, h);
        Image.Plane[] planes = image.getPlanes();
        copyPlane(planes[0], buffer.getDataY(), buffer.getStrideY(), w, h);
        // Chroma planes are half size rounded up, so a 641x481 image gives 321x241 U and V planes.
        copyPlane(planes[1], buffer.getDataU(), buffer.getStrideU(), (w + 1) / 2, (h + 1) / 2);
        copyPlane(planes[2], buffer.getDataV(), buffer.getStrideV(), (w + 1) / 2, (h + 1) / 2);
        return buffer;
    }

    /**
     * Reads each pixel through the source row and pixel strides, so both planar and interleaved
     * chroma layouts copy correctly: with row stride 640 and pixel stride 2, row 1 column 3 reads
     * byte 646. Indexes past the buffer limit are skipped, which leaves those destination bytes as
     * allocated.
     */
    private static void copyPlane(Image.Plane plane, ByteBuffer dst, int dstStride, int w, int h) {
        ByteBuffer src = plane.getBuffer();
        for (int row = 0; row < h; row++) {
            for (int col = 0; col < w; col++) {
                int index = row * plane.getRowStride() + col * plane.getPixelStride();
                if (index < src.limit()) {
                    // Absolute get and put leave both buffer positions untouched.
                    dst.put(row * dstStride + col, src.get(index));
                }
            }
        }
    }
}
