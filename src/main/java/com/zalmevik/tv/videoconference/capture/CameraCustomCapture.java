package com.zalmevik.tv.videoconference.capture;

import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.SurfaceView;

import com.zalmevik.conference.engine.utils.LogUtil;

import java.util.List;

/**
 * An HDMI input that the box shows as a camera (VHD-T, UT30, Dahua): previews it on a view, or
 * hands its NV21 frames to a callback for sharing. One capture runs at a time.
 */
public class CameraCustomCapture {
    private static final String TAG = "CameraCustomCapture";
    /**
     * The boxes list their HDMI input as camera 0.
     */
    private static final int HDMI_CAMERA_ID = 0;
    private static CameraCustomCapture sHdmi;

    private final int mCameraId;
    private Camera mCamera;
    private SurfaceTexture mFrameTexture;

    public interface FrameCallback {
        void onResolution(int width, int height);

        void onVideoFrame(byte[] data, int len);
    }

    private CameraCustomCapture(int cameraId) {
        mCameraId = cameraId;
    }

    public static synchronized CameraCustomCapture getHdmi() {
        if (sHdmi == null) {
            sHdmi = new CameraCustomCapture(HDMI_CAMERA_ID);
        }
        return sHdmi;
    }

    /**
     * Shows the input on a texture (its size is only logged: the input keeps its own).
     */
    public synchronized void startCapture(SurfaceTexture texture, int width, int height) {
        LogUtil.i(TAG, "startCapture texture:", width, "x", height);
        Camera camera = open();
        if (camera == null) return;
        try {
            camera.setPreviewTexture(texture);
            camera.startPreview();
        } catch (Exception e) {
            LogUtil.e(TAG, "startCapture texture error:", e);
            stopCapture();
        }
    }

    public synchronized void startCapture(SurfaceView view) {
        Camera camera = open();
        if (camera == null) return;
        try {
            camera.setPreviewDisplay(view.getHolder());
            camera.startPreview();
        } catch (Exception e) {
            LogUtil.e(TAG, "startCapture view error:", e);
            stopCapture();
        }
    }

    /**
     * Captures without showing: the callback gets the resolution, then every NV21 frame.
     */
    public synchronized void startCapture(FrameCallback callback) {
        Camera camera = open();
        if (camera == null) return;
        try {
            Camera.Size size = camera.getParameters().getPreviewSize();
            callback.onResolution(size.width, size.height);
            int len = size.width * size.height * ImageFormat.getBitsPerPixel(ImageFormat.NV21) / 8;
            camera.addCallbackBuffer(new byte[len]);
            camera.setPreviewCallbackWithBuffer((data, cam) -> {
                callback.onVideoFrame(data, len);
                cam.addCallbackBuffer(data);
            });
            mFrameTexture = new SurfaceTexture(0);
            camera.setPreviewTexture(mFrameTexture);
            camera.startPreview();
        } catch (Exception e) {
            LogUtil.e(TAG, "startCapture frames error:", e);
            stopCapture();
        }
    }

    public synchronized void stopCapture() {
        if (mCamera != null) {
            try {
                mCamera.setPreviewCallbackWithBuffer(null);
                mCamera.stopPreview();
            } catch (Exception e) {
                LogUtil.e(TAG, "stopCapture error:", e);
            }
            mCamera.release();
            mCamera = null;
        }
        if (mFrameTexture != null) {
            mFrameTexture.release();
            mFrameTexture = null;
        }
    }

    /**
     * Opens the input at its largest NV21 preview size; null when it can't be opened.
     */
    private Camera open() {
        stopCapture();
        try {
            Camera camera = Camera.open(mCameraId);
            mCamera = camera;
            Camera.Parameters params = camera.getParameters();
            List<Camera.Size> sizes = params.getSupportedPreviewSizes();
            if (sizes != null && !sizes.isEmpty()) {
                Camera.Size max = sizes.get(0);
                for (Camera.Size s : sizes) {
                    if (s.width * s.height > max.width * max.height) max = s;
                }
                params.setPreviewSize(max.width, max.height);
            }
            params.setPreviewFormat(ImageFormat.NV21);
            camera.setParameters(params);
            mCamera = camera;
            return camera;
        } catch (Exception e) {
            LogUtil.e(TAG, "open camera ", mCameraId, " error:", e);
            stopCapture();
            return null;
        }
    }
}
