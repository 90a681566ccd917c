/*
 * Renders video frames through EGL onto a TextureView's SurfaceTexture, creating the EGL surface
 * when the texture appears and blocking until it is released when the texture is destroyed. With
 * old-frame refresh enabled, onFrame keeps a retained reference to the latest non-texture frame.
 * After the surface appears or changes size, that frame is submitted again, immediately and 5 ms
 * later, with its timestamp advanced by the time since it was saved, so the new surface shows the
 * last image without waiting for fresh input. The saved frame, the frame handler and its thread
 * are guarded by the refreshRunnable monitor, and release frees all three.
 */
package com.zalmevik.zalnovia.android.kit.engine;

import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;
import android.view.TextureView;

import java.util.concurrent.CountDownLatch;

import org.webrtc.EglBase;
import org.webrtc.EglRenderer;
import org.webrtc.Logging;
import org.webrtc.RendererCommon;
import org.webrtc.ThreadUtils;
import org.webrtc.VideoFrame;

public class TextureEglRender extends EglRenderer implements TextureView.SurfaceTextureListener {
    private static final String TAG = "TextureEglRender";

    /**
     * Also serves as the lock for the refresh state; one instance is kept so removeCallbacks can
     * cancel the posts it matches.
     */
    private final Runnable refreshRunnable = this::refresh;
    private Handler frameHandler;
    private HandlerThread handlerThread;
    /**
     * While false, onFrame saves nothing and refresh renders nothing.
     */
    private boolean enableOldFrameRefresh;
    private VideoFrame savedFrame;
    /**
     * elapsedRealtime in milliseconds when savedFrame was stored.
     */
    private long saveTime;

    public TextureEglRender(String name) {
        super(name);
    }

    /**
     * Initializes the renderer and disables FPS reduction; an IllegalStateException is only logged.
     */
    @Override
    public void init(EglBase.Context sharedContext, int[] configAttributes,
        RendererCommon.GlDrawer drawer) {

        try {
            super.init(sharedContext, configAttributes, drawer);
            // Skipped when super.init throws, since control jumps to the catch.
            super.disableFpsReduction();
        } catch (IllegalStateException ignore) {
            logD("init exception:" + ignore);
        }

    }

    @Override
    public void release() {
        super.release();
        synchronized (refreshRunnable) {
            // Cleanup runs only if refresh was enabled or left a handler or a frame behind.
            if (enableOldFrameRefresh || null != frameHandler || null != savedFrame) {
                if (null != frameHandler) {
                    frameHandler.removeCallbacks(refreshRunnable);
                }

                if (null != handlerThread && null != handlerThread.getLooper()) {
                    // quitSafely needs API 18; older devices fall back to quit.
                    if (Build.VERSION.SDK_INT >= 18) {
                        handlerThread.getLooper().quitSafely();
                    } else {
                        handlerThread.getLooper().quit();
                    }
                }
                frameHandler = null;
                handlerThread = null;
                releaseOldFrame();
            }
        }

    }

    @Override
    public void onFrame(VideoFrame frame) {
        synchronized (refreshRunnable) {
            if (enableOldFrameRefresh) {
                // The handler is created lazily on the first frame, using the delivering thread's
                // Looper if it has one, otherwise a dedicated thread.
                if (null == frameHandler) {
                    if (null != Looper.myLooper()) {
                        frameHandler = new Handler(Looper.myLooper());
                    } else {
                        handlerThread = new HandlerThread("refreshThread");
                        handlerThread.start();
                        frameHandler = new Handler(handlerThread.getLooper());
                    }
                }
                // Pending refreshes are cancelled so the previous saved frame is not drawn after a
                // newer one.
                frameHandler.removeCallbacks(refreshRunnable);
                releaseOldFrame();
                // Texture-backed frames are not kept, so after one of them savedFrame stays null
                // and refresh does nothing; retain is balanced by releaseOldFrame.
                if (!(frame.getBuffer() instanceof VideoFrame.TextureBuffer)) {
                    savedFrame = frame;
                    savedFrame.retain();
                    saveTime = SystemClock.elapsedRealtime();
                }
            }
        }
        super.onFrame(frame);
    }

    private void refresh() {
        synchronized (refreshRunnable) {
            if (enableOldFrameRefresh) {
                logD("refresh old frame: " + savedFrame);
                if (savedFrame == null) {
                    return;
                }
                // Example: saved at 1000 ms and refreshed at 1250 ms gives 250 ms, which is
                // 250,000,000 ns added to the timestamp.
                long offsetNs = (SystemClock.elapsedRealtime() - saveTime) * 1000000L;
                VideoFrame.Buffer buffer = savedFrame.getBuffer();
                // Wraps the saved buffer without copying it; savedFrame keeps its retain until
                // releaseOldFrame.
                VideoFrame refreshedFrame =
                    new VideoFrame(buffer, savedFrame.getRotation(), savedFrame.getTimestampNs() + offsetNs);
                super.onFrame(refreshedFrame);
            }
        }
    }

    private void releaseOldFrame() {
        // Callers already hold the refreshRunnable lock.
        if (savedFrame != null) {
            savedFrame.release();
            savedFrame = null;
        }
    }

    public void enableOldFrameRefresh(boolean isEnable) {
        logD("enableOldFrameRefresh: " + isEnable);
        enableOldFrameRefresh = isEnable;
    }

    private void refreshFrame() {
        synchronized (refreshRunnable) {
            if (enableOldFrameRefresh && frameHandler != null) {
                frameHandler.post(refreshRunnable);
                // The frame is submitted twice, once now and once 5 ms later.
                frameHandler.postDelayed(refreshRunnable, 5);
            }
        }
    }

    @Override
    public void onSurfaceTextureAvailable(
        android.graphics.SurfaceTexture surface, int width, int height) {
        // checkIsOnMainThread throws if the callback arrives on any other thread.
        ThreadUtils.checkIsOnMainThread();
        createEglSurface(surface);
        logD("onSurfaceTextureAvailable: " + surface + width + "x" + height + ",savedFrame:" + savedFrame);
        refreshFrame();
    }

    @Override
    public void onSurfaceTextureSizeChanged(
        android.graphics.SurfaceTexture surface, int width, int height) {
        ThreadUtils.checkIsOnMainThread();
        logD("TextureSizeChanged: " + width + "x" + height);
        refreshFrame();
    }

    @Override
    public boolean onSurfaceTextureDestroyed(android.graphics.SurfaceTexture surface) {
        ThreadUtils.checkIsOnMainThread();
        logD("onSurfaceTextureDestroyed: " + surface + ",savedFrame:" + savedFrame);
        final CountDownLatch completionLatch = new CountDownLatch(1);
        // Blocks until the renderer has released its EGL surface, so it no longer draws to this
        // SurfaceTexture after the callback returns.
        releaseEglSurface(completionLatch::countDown);
        ThreadUtils.awaitUninterruptibly(completionLatch);
        // Returning false tells the TextureView not to release the SurfaceTexture itself.
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(android.graphics.SurfaceTexture surface) {
    }

    private void logD(String string) {
        // Prefixes each message with the renderer name given to the constructor.
        Logging.d(TAG, name + ": " + string);
    }
}
