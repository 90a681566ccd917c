/*
 * One shared instance drives the last camera2 device either into a caller's preview surface or
 * into an ImageReader whose frames are converted to NV21 and passed to a callback. Each start
 * first calls stopCapture, then creates a fresh handler thread that carries every camera, session
 * and reader callback. Opening is asynchronous, so the thread that began an open is tracked; a
 * stop or restart before onOpened lets the callback close the late device and quit its own thread.
 * Public entry points are synchronized, and so are the open callbacks, so starts, stops and late
 * callbacks don't interleave.
 */
package com.zalmevik.tv.videoconference.capture;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.Surface;

import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.conference.util.BaseUtil;

import java.nio.ByteBuffer;
import java.util.Collections;

/**
 * The RK3588 HDMI input, the board's last camera, through camera2: previews it on a surface, or
 * hands its frames (WIDTH x HEIGHT, NV21) to a callback for sharing.
 */
public class Camera2CustomCapture {
    private static final String TAG = "Camera2CustomCapture";
    public static final int WIDTH = 1920;
    public static final int HEIGHT = 1080;
    private static Camera2CustomCapture sInstance;

    /**
     * Thread and handler of the current capture; replaced on every start and cleared by
     * stopCapture.
     */
    private HandlerThread mThread;
    private Handler mHandler;
    private CameraDevice mDevice;
    private CameraCaptureSession mSession;
    private ImageReader mReader;
    /**
     * Thread of an open whose StateCallback has not run yet; stopCapture leaves it running so that
     * callback can still arrive and release the device.
     */
    private HandlerThread mOpeningThread;

    public interface FrameCallback {
        void onVideoFrame(byte[] data, int len);
    }

    /**
     * Lazily created and synchronized on the class, so each caller shares the same device state.
     */
    public static synchronized Camera2CustomCapture get() {
        if (sInstance == null) {
            sInstance = new Camera2CustomCapture();
        }
        return sInstance;
    }

    public synchronized void startCapture(Surface surface) {
        open(surface);
    }

    public synchronized void startCapture(FrameCallback callback) {
        stopCapture();
        mThread = new HandlerThread(TAG);
        mThread.start();
        mHandler = new Handler(mThread.getLooper());
        // A maximum of two images, and acquireLatestImage drops older ones, so a slow callback
        // gets the newest frame instead of a growing backlog.
        mReader = ImageReader.newInstance(WIDTH, HEIGHT, ImageFormat.YUV_420_888, 2);
        mReader.setOnImageAvailableListener(reader -> {
            Image image = reader.acquireLatestImage();
            if (image == null) return;
            byte[] nv21 = toNv21(image);
            // The image is closed before the callback so its buffer goes back to the reader; the
            // callback receives a new array for each frame.
            image.close();
            callback.onVideoFrame(nv21, nv21.length);
        }, mHandler);
        openDevice(mReader.getSurface());
    }

    private void open(Surface target) {
        stopCapture();
        mThread = new HandlerThread(TAG);
        mThread.start();
        mHandler = new Handler(mThread.getLooper());
        openDevice(target);
    }

    private void openDevice(Surface target) {
        CameraManager manager = (CameraManager) BaseUtil.sApp.getSystemService(Context.CAMERA_SERVICE);
        try {
            String[] ids = manager.getCameraIdList();
            if (ids.length == 0) {
                LogUtil.e(TAG, "no camera for the HDMI input");
                return;
            }
            // Captured in a local so the callbacks check against the thread of this open, not
            // whatever mThread holds when they fire.
            HandlerThread thread = mThread;
            mOpeningThread = thread;
            manager.openCamera(ids[ids.length - 1], new CameraDevice.StateCallback() {
                @Override
                public void onOpened(CameraDevice camera) {
                    synchronized (Camera2CustomCapture.this) {
                        // Example: a start opens on thread T1 and stopCapture runs before
                        // onOpened; T1 survives because it is mOpeningThread, mThread becomes
                        // null, then here finishOpen sees null differ from T1, quits T1 and the
                        // device is closed.
                        if (!finishOpen(thread)) {
                            camera.close();
                            return;
                        }
                        mDevice = camera;
                        startSession(camera, target);
                    }
                }

                @Override
                public void onDisconnected(CameraDevice camera) {
                    camera.close();
                    finishOpen(thread);
                }

                @Override
                public void onError(CameraDevice camera, int error) {
                    LogUtil.e(TAG, "camera error:", error);
                    camera.close();
                    finishOpen(thread);
                }
            }, mHandler);
        } catch (CameraAccessException | SecurityException e) {
            // No callback will come, so the pending mark is cleared and the next stopCapture quits
            // this thread itself.
            mOpeningThread = null;
            LogUtil.e(TAG, "open camera error:", e);
        }
    }

    /** Ends the pending open on the given thread; returns false, quitting that thread, if capture was stopped meanwhile. */
    private synchronized boolean finishOpen(HandlerThread thread) {
        // Cleared only if no newer open has taken its place.
        if (mOpeningThread == thread) {
            mOpeningThread = null;
        }
        if (mThread != thread) {
            thread.quitSafely();
            return false;
        }
        return true;
    }

    @SuppressWarnings("deprecation")
    private void startSession(CameraDevice camera, Surface target) {
        try {
            camera.createCaptureSession(Collections.singletonList(target), new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(CameraCaptureSession session) {
                    try {
                        CaptureRequest.Builder builder = camera.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
                        builder.addTarget(target);
                        // A repeating preview request with no per-frame callback; mSession is kept
                        // only once it is streaming, so stopCapture closes it.
                        session.setRepeatingRequest(builder.build(), null, mHandler);
                        mSession = session;
                    } catch (CameraAccessException | IllegalStateException e) {
                        LogUtil.e(TAG, "preview error:", e);
                    }
                }

                @Override
                public void onConfigureFailed(CameraCaptureSession session) {
                    LogUtil.e(TAG, "session configure failed");
                }
            }, mHandler);
        } catch (CameraAccessException | IllegalStateException e) {
            LogUtil.e(TAG, "session error:", e);
        }
    }

    /**
     * Tears down session, device, reader, then thread; calling it when nothing runs does nothing.
     */
    public synchronized void stopCapture() {
        if (mSession != null) {
            mSession.close();
            mSession = null;
        }
        if (mDevice != null) {
            mDevice.close();
            mDevice = null;
        }
        if (mReader != null) {
            mReader.close();
            mReader = null;
        }
        if (mThread != null) {
            if (mOpeningThread != mThread) {
                mThread.quitSafely();
            }
            mThread = null;
            mHandler = null;
        }
    }

    /**
     * YUV_420_888 planes to NV21: the Y plane, then V and U interleaved.
     */
    private static byte[] toNv21(Image image) {
        int w = image.getWidth();
        int h = image.getHeight();
        // Example: 1920x1080 gives 2073600 luma bytes plus 1036800 chroma bytes, 3110400 in total.
        byte[] out = new byte[w * h * 3 / 2];
        Image.Plane[] planes = image.getPlanes();
        ByteBuffer y = planes[0].getBuffer();
        int rowStride = planes[0].getRowStride();
        for (int row = 0; row < h; row++) {
            // Seeks to each row start because rowStride can exceed the width; only w bytes per row
            // are copied, dropping padding.
            y.position(row * rowStride);
            y.get(out, row * w, w);
        }
        ByteBuffer u = planes[1].getBuffer();
        ByteBuffer v = planes[2].getBuffer();
        int uvRowStride = planes[1].getRowStride();
        int uvPixelStride = planes[1].getPixelStride();
        int pos = w * h;
        for (int row = 0; row < h / 2; row++) {
            for (int col = 0; col < w / 2; col++) {
                // Both chroma planes are indexed with plane 1's row and pixel strides; one chroma
                // sample covers a 2x2 block of pixels.
                int i = row * uvRowStride + col * uvPixelStride;
                out[pos++] = v.get(i);
                out[pos++] = u.get(i);
            }
        }
        return out;
    }
}
