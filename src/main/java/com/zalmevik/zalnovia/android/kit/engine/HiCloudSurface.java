/*
 * Draws WebRTC video frames onto a given Android Surface through an EglRenderer and reports the
 * first frame and each resolution change to the registered RendererEvents. The constructor fills
 * the surface with the background colour. init binds the renderer to an EGL context and then
 * creates the EGL surface. Each onFrame draws the frame and compares its rotated size and rotation
 * with the last reported values. resetRenderedInfo rearms the first-frame callback and zeroes the
 * stored size, so the next frame reports its resolution again.
 */
package com.zalmevik.zalnovia.android.kit.engine;

import android.graphics.Color;
import android.view.Surface;

import androidx.annotation.NonNull;

import com.zalmevik.zalnovia.android.kit.HiCloudLog;
import com.zalmevik.zalnovia.android.kit.HiCloudVideoViewInner;

import org.webrtc.EglBase;
import org.webrtc.EglRenderer;
import org.webrtc.GlRectDrawer;
import org.webrtc.RendererCommon;
import org.webrtc.VideoFrame;

public class HiCloudSurface implements HiCloudVideoViewInner {
    private static final String TAG = "HiCloudSurface";
    private final EglRenderer eglRenderer;
    private final Surface surface;
    private final RendererCommon.VideoLayoutMeasure videoLayoutMeasure = new RendererCommon.VideoLayoutMeasure();
    private boolean firstRendered = false;
    private RendererCommon.RendererEvents rendererEvents;
    private boolean bBlend;
    private int rotatedFrameWidth;
    private int rotatedFrameHeight;
    private int frameRotation;
    private int bkColor = 0x00000000;

    public HiCloudSurface(@NonNull Surface surface) {
        this.surface = surface;
        eglRenderer = new EglRenderer(surface.toString());
        // Each ARGB channel of bkColor is scaled from 0..255 to 0..1 for GL; with 0x00000000 all
        // four come out as 0.0f, a fully transparent black clear.
        clearImage(Color.red(bkColor) / 255.0f, Color.green(bkColor) / 255.0f, Color.blue(bkColor) / 255.0f, Color.alpha(bkColor) / 255.0f);
        HiCloudLog.d(TAG, "constructor:" + surface);
    }

    @Override
    public void init(EglBase.Context context, RendererCommon.RendererEvents events) {
        init(context, events, EglBase.CONFIG_RGBA, new GlRectDrawer());
    }

    public void init(EglBase.Context context, RendererCommon.RendererEvents events, int[] configAttributes, RendererCommon.GlDrawer glDrawerParam) {
        rendererEvents = events;
        eglRenderer.enableBlend(bBlend);
        eglRenderer.init(context, configAttributes, glDrawerParam);
        // Because of this reset, a second init on the same object fires onFirstFrameRendered and a
        // resolution callback again for its next frame.
        resetRenderedInfo();
        eglRenderer.createEglSurface(surface);
    }

    @Override
    public void setFpsReduction(float f) {
        eglRenderer.setFpsReduction(f);
    }

    @Override
    public void disableFpsReduction() {
        eglRenderer.disableFpsReduction();
    }

    @Override
    public void pauseVideo() {
        eglRenderer.pauseVideo();
    }

    /**
     * 首帧统计相关
     */
    public void resetRenderedInfo() {
        firstRendered = false;
        rotatedFrameWidth = 0;
        rotatedFrameHeight = 0;
        frameRotation = 0;
    }

    @Override
    public void onFrame(VideoFrame videoFrame) {
        // Blending follows each frame's buffer type, so the value set in init lasts only until the
        // first frame arrives.
        boolean enableBlend = videoFrame.getBuffer().isVrType();
        eglRenderer.enableBlend(enableBlend);
        eglRenderer.onFrame(videoFrame);
        stuckStat.updateRenderStat(true);
        if (!firstRendered) {
            onFirstFrameRendered();
            firstRendered = true;
            HiCloudLog.d(TAG, "firstRendered");
        }
        // Example: a 1280x720 frame with rotation 90 has rotated width 720 and height 1280. After
        // a reset the stored 0, 0, 0 differ, so the callback fires and stores 720, 1280, 90, and
        // later identical frames cause no callback.
        if (rotatedFrameHeight != videoFrame.getRotatedHeight() || rotatedFrameWidth != videoFrame.getRotatedWidth() || frameRotation != videoFrame.getRotation()) {
            onFrameResolutionChanged(videoFrame.getRotatedWidth(), videoFrame.getRotatedHeight(), videoFrame.getRotation());
        }
    }

    private void onFirstFrameRendered() {
        if (rendererEvents != null) {
            rendererEvents.onFirstFrameRendered();
        }
    }

    @Override
    public void setMirror(boolean bMirror) {
        eglRenderer.setMirror(bMirror);
    }

    @Override
    public void setScalingType(RendererCommon.ScalingType scalingType) {
        videoLayoutMeasure.setScalingType(scalingType);
        if (eglRenderer != null) {
            eglRenderer.setScalingType(scalingType);
        }
    }

    public void onFrameResolutionChanged(int videoWidth, int videoHeight, int rotation) {
        if (rendererEvents != null) {
            rendererEvents.onFrameResolutionChanged(videoWidth, videoHeight, rotation);
        }
        // The stored values are updated even with no listener, so the comparison in onFrame still
        // stops the same size being reported twice.
        rotatedFrameWidth = videoWidth;
        rotatedFrameHeight = videoHeight;
        frameRotation = rotation;
    }

    @Override
    public void clearImage() {
        eglRenderer.clearImage();
    }

    @Override
    public void clearImage(float red, float green, float blue, float alpha) {
        eglRenderer.clearImage(red, green, blue, alpha);
    }

    @Override
    public void release() {
        clearStuckInfo();
        // The renderer itself is released only in this callback, after the EGL surface has been
        // released.
        eglRenderer.releaseEglSurface(() -> {
            eglRenderer.release();
        });
    }
}
