/*
 * Implements WebRTC's VideoCapturer for screen sharing on a MediaProjection the caller already
 * holds. initialize must come first to store the SurfaceTextureHelper and observer. startCapture
 * then registers the projection callback, creates a virtual display that renders into a Surface
 * wrapping the helper's SurfaceTexture, and forwards each texture frame to the observer.
 * stopCapture undoes these steps, changeCaptureFormat resizes in place, and dispose only sets a
 * flag that blocks later starts.
 */
package com.zalmevik.zalnovia.android.kit.utils;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.projection.MediaProjection;
import android.view.Surface;

import com.zalmevik.zalnovia.android.kit.HiCloudLog;

import org.webrtc.CapturerObserver;
import org.webrtc.SurfaceTextureHelper;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoFrame;

/**
 * Captures the screen through a granted MediaProjection: a virtual display draws into the helper's
 * texture, whose frames go to the observer.
 */
public class HiCloudScreenCapture implements VideoCapturer {
    private static final String TAG = "HiCloudScreenCapture";
    private static final int DISPLAY_FLAGS = DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC
            | DisplayManager.VIRTUAL_DISPLAY_FLAG_PRESENTATION;
    private static final int VIRTUAL_DISPLAY_DPI = 400;

    private final MediaProjection mediaProjection;
    private final MediaProjection.Callback mediaProjectionCallback;
    private SurfaceTextureHelper surfaceTextureHelper;
    private CapturerObserver capturerObserver;
    private VirtualDisplay virtualDisplay;
    private Surface surface;
    /**
     * Last requested size. createVirtualDisplay reads these fields, so startCapture stores them
     * first.
     */
    private int width;
    private int height;
    private boolean disposed;

    public HiCloudScreenCapture(MediaProjection mediaProjection, MediaProjection.Callback callback) {
        this.mediaProjection = mediaProjection;
        this.mediaProjectionCallback = callback;
    }

    @Override
    public synchronized void initialize(SurfaceTextureHelper surfaceTextureHelper, Context applicationContext,
            CapturerObserver capturerObserver) {
        this.surfaceTextureHelper = surfaceTextureHelper;
        this.capturerObserver = capturerObserver;
    }

    @Override
    public synchronized void startCapture(int width, int height, int framerate) {
        // Without initialize there is no helper and nothing starts; after dispose, later starts
        // are ignored.
        if (disposed || surfaceTextureHelper == null) {
            return;
        }
        this.width = width;
        this.height = height;
        // Registering on the helper's handler delivers projection callbacks on the thread that
        // also delivers frames.
        mediaProjection.registerCallback(mediaProjectionCallback, surfaceTextureHelper.getHandler());
        createVirtualDisplay();
        capturerObserver.onCapturerStarted(true);
        surfaceTextureHelper.startListening(frame -> capturerObserver.onFrameCaptured(frame));
    }

    @Override
    public synchronized void stopCapture() {
        if (surfaceTextureHelper == null) {
            return;
        }
        // Frames stop first, then the observer is told. The display and surface are released and
        // nulled so the next startCapture creates new ones.
        surfaceTextureHelper.stopListening();
        capturerObserver.onCapturerStopped();
        if (virtualDisplay != null) {
            virtualDisplay.release();
            virtualDisplay = null;
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
        mediaProjection.unregisterCallback(mediaProjectionCallback);
    }

    @Override
    public synchronized void changeCaptureFormat(int width, int height, int framerate) {
        this.width = width;
        this.height = height;
        // Before capture starts, only the stored size changes and startCapture uses it later.
        // While running, the texture and the display are resized together.
        if (virtualDisplay != null) {
            surfaceTextureHelper.setTextureSize(width, height);
            virtualDisplay.resize(width, height, VIRTUAL_DISPLAY_DPI);
        }
    }

    @Override
    public synchronized void dispose() {
        disposed = true;
    }

    @Override
    public boolean isScreencast() {
        return true;
    }

    private void createVirtualDisplay() {
        HiCloudLog.d(TAG, "createVirtualDisplay:" + width + "x" + height);
        surfaceTextureHelper.setTextureSize(width, height);
        surface = new Surface(surfaceTextureHelper.getSurfaceTexture());
        virtualDisplay = mediaProjection.createVirtualDisplay("HiCloud_ScreenCapture", width, height,
                VIRTUAL_DISPLAY_DPI, DISPLAY_FLAGS, surface,
                null, null);
    }
}
