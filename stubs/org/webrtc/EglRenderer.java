// Stand-in for WebRTC's Java API (org.webrtc, with the vendor fork's surface callback): a video
// renderer. There is no GPU on this host, so nothing is drawn; it keeps the renderer's state
// (surface, mirror, scaling, pause and fps limit), follows the size of the frames it is given and
// reports a new size through SurfaceCallback.onFrameSizeChanged, the first one from 0x0.
package org.webrtc;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.view.Surface;

import java.util.ArrayList;
import java.util.List;

public class EglRenderer implements VideoSink {
    public interface FrameListener {
        void onFrame(Bitmap frame);
    }

    /** The vendor fork's notices about the output surface and the rendered frame size. */
    public interface SurfaceCallback {
        void onSurfaceCreated(int surfaceWidth, int surfaceHeight);

        void onSurfaceSizeChanged(int oldSurfaceWidth, int oldSurfaceHeight, int newSurfaceWidth, int newSurfaceHeight);

        void onSurfaceDestroyed();

        void onFrameSizeChanged(int oldFrameWidth, int oldFrameHeight, int oldFrameRotation,
                int newFrameWidth, int newFrameHeight, int newRotation);
    }

    private static class FrameListenerAndParams {
        final FrameListener listener;
        final float scale;

        FrameListenerAndParams(FrameListener listener, float scale) {
            this.listener = listener;
            this.scale = scale;
        }
    }

    protected final String name;
    private final Object lock = new Object();
    private final List<FrameListenerAndParams> frameListeners = new ArrayList<>();
    private SurfaceCallback surfaceCallback;
    private boolean initialized;
    private Object surface;
    private long minRenderPeriodNs;
    private long nextFrameTimeNs;
    private boolean mirror;
    private boolean blend;
    private RendererCommon.ScalingType scalingType = RendererCommon.ScalingType.SCALE_ASPECT_FIT;
    private int frameWidth;
    private int frameHeight;
    private int frameRotation;
    private long framesRendered;
    private float[] clearColor = {0, 0, 0, 0};

    public EglRenderer(String name) {
        this.name = name;
    }

    /**
     * Ignores the shared context, config attributes and drawer and starts no render thread or EGL
     * context, unlike WebRTC, which creates both here; it only resets the frame size and fps
     * timer.
     */
    public void init(EglBase.Context sharedContext, int[] configAttributes, RendererCommon.GlDrawer drawer) {
        synchronized (lock) {
            if (initialized) {
                throw new IllegalStateException(name + "Already initialized");
            }
            initialized = true;
            frameWidth = 0;
            frameHeight = 0;
            frameRotation = 0;
            nextFrameTimeNs = 0;
        }
    }

    public void createEglSurface(Surface surface) {
        createSurface(surface);
    }

    public void createEglSurface(SurfaceTexture surfaceTexture) {
        createSurface(surfaceTexture);
    }

    private void createSurface(Object newSurface) {
        SurfaceCallback callback;
        synchronized (lock) {
            surface = newSurface;
            callback = surfaceCallback;
        }
        if (callback != null) {
            callback.onSurfaceCreated(0, 0);
        }
    }

    public void releaseEglSurface(Runnable completionCallback) {
        SurfaceCallback callback;
        synchronized (lock) {
            surface = null;
            callback = surfaceCallback;
        }
        if (callback != null) {
            callback.onSurfaceDestroyed();
        }
        // The completion callback runs at once on the caller's thread, whereas WebRTC, once its
        // render thread is running, runs it on that thread after releasing the EGL surface.
        completionCallback.run();
    }

    public void release() {
        synchronized (lock) {
            initialized = false;
            surface = null;
            frameListeners.clear();
        }
    }

    public void setSurfaceCallback(SurfaceCallback callback) {
        synchronized (lock) {
            surfaceCallback = callback;
        }
    }

    public void enableBlend(boolean enable) {
        synchronized (lock) {
            blend = enable;
        }
    }

    public void setScalingType(RendererCommon.ScalingType scalingType) {
        synchronized (lock) {
            this.scalingType = scalingType;
        }
    }

    public void setMirror(boolean mirror) {
        synchronized (lock) {
            this.mirror = mirror;
        }
    }

    /** Frames closer together than 1/fps are dropped; 0 pauses rendering. */
    public void setFpsReduction(float fps) {
        synchronized (lock) {
            if (fps <= 0) {
                minRenderPeriodNs = Long.MAX_VALUE;
            } else {
                minRenderPeriodNs = (long) (1e9f / fps);
            }
            nextFrameTimeNs = 0;
        }
    }

    public void disableFpsReduction() {
        setFpsReduction(Float.POSITIVE_INFINITY);
    }

    public void pauseVideo() {
        setFpsReduction(0);
    }

    public void addFrameListener(FrameListener listener, float scale) {
        addFrameListener(listener, scale, null);
    }

    public void addFrameListener(FrameListener listener, float scale, RendererCommon.GlDrawer drawer) {
        synchronized (lock) {
            frameListeners.add(new FrameListenerAndParams(listener, scale));
        }
    }

    public void removeFrameListener(FrameListener listener) {
        synchronized (lock) {
            frameListeners.removeIf(item -> item.listener == listener);
        }
    }

    public void clearImage() {
        clearImage(0, 0, 0, 0);
    }

    /**
     * Only stores the colour; WebRTC also clears the output surface with it.
     */
    public void clearImage(float r, float g, float b, float a) {
        synchronized (lock) {
            clearColor = new float[] {r, g, b, a};
        }
    }

    @Override
    public void onFrame(VideoFrame frame) {
        int oldWidth, oldHeight, oldRotation;
        int newWidth = frame.getRotatedWidth();
        int newHeight = frame.getRotatedHeight();
        int newRotation = frame.getRotation();
        SurfaceCallback callback;
        List<FrameListenerAndParams> listeners;
        synchronized (lock) {
            if (!initialized) {
                return;
            }
            if (minRenderPeriodNs == Long.MAX_VALUE) {
                return;
            }
            if (minRenderPeriodNs > 0) {
                long now = System.nanoTime();
                if (now < nextFrameTimeNs) {
                    return;
                }
                nextFrameTimeNs = now + minRenderPeriodNs;
            }
            oldWidth = frameWidth;
            oldHeight = frameHeight;
            oldRotation = frameRotation;
            frameWidth = newWidth;
            frameHeight = newHeight;
            frameRotation = newRotation;
            framesRendered++;
            callback = surfaceCallback;
            listeners = new ArrayList<>(frameListeners);
            frameListeners.clear();
        }
        if (callback != null && (oldWidth != newWidth || oldHeight != newHeight || oldRotation != newRotation)) {
            callback.onFrameSizeChanged(oldWidth, oldHeight, oldRotation, newWidth, newHeight, newRotation);
        }
        for (FrameListenerAndParams item : listeners) {
            // Each listener gets a blank bitmap of at least 1x1, while WebRTC copies the rendered
            // frame and passes null when the scaled width or height is 0.
            int width = Math.max(1, (int) (item.scale * newWidth));
            int height = Math.max(1, (int) (item.scale * newHeight));
            item.listener.onFrame(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
        }
    }
}
