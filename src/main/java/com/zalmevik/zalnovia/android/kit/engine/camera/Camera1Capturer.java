/*
 * One capture session on the legacy android.hardware.Camera API. openSession opens the camera
 * found by name and picks the supported preview size and frame-rate range nearest the requested
 * ones. It then starts preview either into the helper's SurfaceTexture or into three NV21 callback
 * buffers, and closeSession undoes this. openSession returns null on success or an error message
 * on failure, closing what it opened if a later step fails. Each frame is wrapped as a VideoFrame
 * with the camera's orientation and passed to deliverFrame; in buffer mode, the byte array returns
 * to the camera once the frame is released.
 */
package com.zalmevik.zalnovia.android.kit.engine.camera;

import android.graphics.ImageFormat;
import android.hardware.Camera;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.webrtc.NV21Buffer;
import org.webrtc.VideoFrame;

/**
 * A capture session of the android.hardware.Camera API, into the helper's texture or into NV21
 * preview buffers.
 */
@SuppressWarnings("deprecation")
class Camera1Capturer extends CameraCapturer {
    /**
     * The camera delivers preview data only into a free buffer; three let it keep filling while
     * earlier frames are still in use.
     */
    private static final int NUMBER_OF_CAPTURE_BUFFERS = 3;

    /**
     * Fixed at construction, so every session uses the same delivery mode.
     */
    private final boolean captureToTexture;
    private Camera camera;
    private Camera.CameraInfo info;
    private int frameWidth;
    private int frameHeight;

    Camera1Capturer(CameraEnumerator enumerator, String cameraName, CameraEventsHandler eventsHandler,
            boolean captureToTexture) {
        super(enumerator, cameraName, eventsHandler);
        this.captureToTexture = captureToTexture;
    }

    @Override
    protected String openSession() {
        // A negative index means no camera has this name, reported without opening anything.
        int index = Camera1Enumerator.getCameraIndex(cameraName);
        if (index < 0) {
            return "Unknown camera: " + cameraName;
        }
        try {
            camera = Camera.open(index);
        } catch (RuntimeException e) {
            // Camera.open throws when the camera cannot be opened; its message, or a fallback when
            // it has none, becomes the error.
            return e.getMessage() == null ? "Camera.open failed" : e.getMessage();
        }
        if (camera == null) {
            return "Camera.open returned null for camera id = " + index;
        }
        info = Camera1Enumerator.getCameraInfo(index);
        try {
            Camera.Parameters parameters = camera.getParameters();
            Camera.Size size = closestSize(parameters.getSupportedPreviewSizes());
            // When no sizes are listed, the requested width and height are used as they are.
            frameWidth = size != null ? size.width : width;
            frameHeight = size != null ? size.height : height;
            parameters.setPreviewSize(frameWidth, frameHeight);
            parameters.setPreviewFormat(ImageFormat.NV21);
            int[] range = closestFpsRange(parameters.getSupportedPreviewFpsRange());
            // Without a listed range, the camera keeps its default frame-rate range.
            if (range != null) {
                parameters.setPreviewFpsRange(range[0], range[1]);
            }
            camera.setParameters(parameters);
            // Only the server-died error passes true as the second argument.
            camera.setErrorCallback((error, c) -> reportCameraError("Camera error: " + error,
                    error == Camera.CAMERA_ERROR_SERVER_DIED));
            if (captureToTexture) {
                // The texture size is set to the chosen preview size before the camera draws into
                // it.
                surfaceTextureHelper.setTextureSize(frameWidth, frameHeight);
                camera.setPreviewTexture(surfaceTextureHelper.getSurfaceTexture());
                surfaceTextureHelper.startListening(frame -> deliverFrame(
                        new VideoFrame(frame.getBuffer(), frameOrientation(), frame.getTimestampNs())));
            } else {
                // NV21 uses 12 bits per pixel, so 640x480 needs 640*480*12/8 = 460800 bytes per
                // buffer.
                int bufferSize = frameWidth * frameHeight * ImageFormat.getBitsPerPixel(ImageFormat.NV21) / 8;
                for (int i = 0; i < NUMBER_OF_CAPTURE_BUFFERS; i++) {
                    camera.addCallbackBuffer(new byte[bufferSize]);
                }
                // Holds this session's camera so a late buffer return after close or reopen is
                // ignored instead of going to another camera.
                final Camera openCamera = camera;
                camera.setPreviewCallbackWithBuffer((data, c) -> {
                    // Callbacks from a camera other than the current one are dropped, including
                    // any that arrive after closeSession set camera to null.
                    if (c != camera) {
                        return;
                    }
                    // The timestamp is elapsed realtime, milliseconds scaled to nanoseconds; e.g.
                    // 1500 ms becomes 1500000000 ns.
                    long timestampNs = TimeUnit.MILLISECONDS.toNanos(android.os.SystemClock.elapsedRealtime());
                    VideoFrame frame = new VideoFrame(new NV21Buffer(data, frameWidth, frameHeight,
                            () -> cameraThreadHandler.post(() -> {
                                if (camera == openCamera) {
                                    openCamera.addCallbackBuffer(data);
                                }
                            })), frameOrientation(), timestampNs);
                    deliverFrame(frame);
                    // Drops this method's reference; the array returns to the camera once every
                    // other holder has released the frame too.
                    frame.release();
                });
            }
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            // A failure after opening releases the camera before returning the message, so no
            // half-open session remains.
            closeSession();
            return e.getMessage() == null ? "Camera start failed" : e.getMessage();
        }
        return null;
    }

    @Override
    protected void closeSession() {
        // Texture listening stops before the camera is released.
        if (captureToTexture && surfaceTextureHelper != null) {
            surfaceTextureHelper.stopListening();
        }
        if (camera != null) {
            // Teardown errors are swallowed, so camera is still set to null afterwards.
            try {
                camera.stopPreview();
                camera.setPreviewCallbackWithBuffer(null);
                camera.release();
            } catch (RuntimeException ignored) {
            }
            camera = null;
        }
    }

    private int frameOrientation() {
        // Returns 0 when no camera info was read.
        if (info == null) {
            return 0;
        }
        return info.orientation;
    }

    /** The supported size closest to the requested one in area and shape. */
    private Camera.Size closestSize(List<Camera.Size> sizes) {
        Camera.Size best = null;
        long bestDiff = Long.MAX_VALUE;
        if (sizes != null) {
            for (Camera.Size size : sizes) {
                // The score is the sum of the width and height gaps, in long. Example: asking for
                // 1280x720, a 1280x960 size scores 240 and 1280x720 scores 0. On a tie the earlier
                // size is kept.
                long diff = Math.abs(size.width - width) + (long) Math.abs(size.height - height);
                if (diff < bestDiff) {
                    best = size;
                    bestDiff = diff;
                }
            }
        }
        return best;
    }

    /** The supported range (in fps * 1000) whose top is closest to the requested frame rate. */
    private int[] closestFpsRange(List<int[]> ranges) {
        int[] best = null;
        int bestDiff = Integer.MAX_VALUE;
        if (ranges != null) {
            for (int[] range : ranges) {
                // Ranges are in thousandths of a frame per second, so a framerate of 30 is
                // compared as 30000. Example: from [15000,30000] and [30000,60000], the first wins
                // with a gap of 0. On a tie the earlier range is kept.
                int diff = Math.abs(range[Camera.Parameters.PREVIEW_FPS_MAX_INDEX] - framerate * 1000);
                if (diff < bestDiff) {
                    best = range;
                    bestDiff = diff;
                }
            }
        }
        return best;
    }
}
