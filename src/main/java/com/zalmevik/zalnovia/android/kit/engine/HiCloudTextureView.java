/*
 * Shows WebRTC video frames in a TextureView by routing them through a TextureEglRender, which
 * listens on this view's SurfaceTexture and reports back to this view through
 * EglRenderer.SurfaceCallback. Layout attributes set three things: the first clear color, whether
 * the SurfaceTexture buffer is resized to the view's aspect ratio, and whether the last frame is
 * redrawn when the layout changes. When the renderer reports a new frame size, the view may resize
 * that buffer, then passes the resolution and first-frame events to the RendererEvents given in
 * init. Most other methods hand their call straight to the renderer.
 */
package com.zalmevik.zalnovia.android.kit.engine;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.TextureView;
import android.view.View;

import com.zalmevik.zalnovia.android.kit.HiCloudLog;
import com.zalmevik.zalnovia.android.kit.HiCloudVideoViewInner;
import com.zalmevik.zalnovia.android.kit.R;
import com.zalmevik.zalnovia.android.kit.StringUtil;

import org.webrtc.EglBase;
import org.webrtc.EglRenderer;
import org.webrtc.GlRectDrawer;
import org.webrtc.RendererCommon;
import org.webrtc.VideoFrame;

public class HiCloudTextureView extends TextureView implements HiCloudVideoViewInner, EglRenderer.SurfaceCallback {

    private final static String TAG = "HiCloudTextureView";

    private RendererCommon.RendererEvents rendererEvents;

    /**
     * Created in the constructor before it is registered as listener and callback, so it exists
     * for every later method.
     */
    private final TextureEglRender eglRenderer;
    private final RendererCommon.VideoLayoutMeasure videoLayoutMeasure = new RendererCommon.VideoLayoutMeasure();

    private final String resourceName;
    /**
     * ARGB color read from the layout; the default 0 has every channel zero, so the view clears to
     * fully transparent.
     */
    private int bkColor;
    /**
     * When true, each frame size change may resize the SurfaceTexture default buffer through
     * updateFrameSize.
     */
    private boolean useLargeBuffer;


    public HiCloudTextureView(Context context) {
        this(context, null);
    }

    public HiCloudTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);

        resourceName = getResourceName();
        eglRenderer = new TextureEglRender(resourceName);
        // As SurfaceTextureListener the renderer learns when the surface is created, resized or
        // destroyed; the SurfaceCallback set next is how those events reach this view.
        setSurfaceTextureListener(eglRenderer);
        eglRenderer.setSurfaceCallback(this);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HiCloudTextureView);
        bkColor = a.getColor(R.styleable.HiCloudTextureView_bkColor, 0);
        useLargeBuffer = a.getBoolean(R.styleable.HiCloudTextureView_dynamicLargeBuffer, false);
        boolean enableRefreshLastFrame = a.getBoolean(R.styleable.HiCloudTextureView_refreshWhenLayoutChanged, false);
        a.recycle();
        // Color channels run 0 to 255 and are divided by 255 into the 0 to 1 floats the renderer
        // takes; opaque black 0xFF000000 gives (0, 0, 0, 1).
        clearImage(Color.red(bkColor) / 255.f, Color.green(bkColor) / 255.f, Color.blue(bkColor) / 255.f, Color.alpha(bkColor) / 255.f);
        eglRenderer.enableOldFrameRefresh(enableRefreshLastFrame);

        HiCloudLog.d(TAG,  "bkColor:" + bkColor + ",useLargeBuffer:" + useLargeBuffer + ",enableRefreshLastFrame:" + enableRefreshLastFrame + " " + StringUtil.simplify(eglRenderer) + " for " + StringUtil.simplify(this));
    }

    public void enableBlend(boolean enable) {
        HiCloudLog.d(TAG, "enableBlend:" + enable + ",isOpaque:" + isOpaque() + ",this:" + StringUtil.simplify(this));
        eglRenderer.enableBlend(enable);
        // Turning opacity off while blending lets pixels with alpha below 1 show what lies behind
        // the view.
        setOpaque(!enable);
    }

    /**
     * Initialize this class.
     */
    @Override
    public void init(
            EglBase.Context sharedContext, RendererCommon.RendererEvents rendererEvents) {
        // RGBA EGL config and a plain GlRectDrawer are used when the caller gives neither.
        init(sharedContext, rendererEvents, EglBase.CONFIG_RGBA, new GlRectDrawer());
    }

    public void init(EglBase.Context sharedContext, RendererCommon.RendererEvents rendererEvents,
            int[] configAttributes, RendererCommon.GlDrawer drawer) {
        // Stored before the renderer starts; until init runs it is null and onFrameSizeChanged
        // sends no events.
        this.rendererEvents = rendererEvents;
        eglRenderer.init(sharedContext, configAttributes, drawer);
    }


    /**
     * Limit render framerate.
     *
     * @param fps Limit render framerate to this value, or use Float.POSITIVE_INFINITY to disable fps
     *            reduction.
     */
    @Override
    public void setFpsReduction(float fps) {
        eglRenderer.setFpsReduction(fps);
    }

    @Override
    public void disableFpsReduction() {
        eglRenderer.disableFpsReduction();
    }

    @Override
    public void pauseVideo() {
        eglRenderer.pauseVideo();
    }

    private String getResourceName() {
        try {
            // With no id set, getId() returns NO_ID, the lookup throws, and the name becomes
            // empty.
            return getResources().getResourceEntryName(getId());
        } catch (Resources.NotFoundException e) {
            return "";
        }
    }

    // VideoSink interface.
    @Override
    public void onFrame(VideoFrame frame) {
        // The render stat is marked before the frame goes to the renderer.
        stuckStat.updateRenderStat(true);
        eglRenderer.onFrame(frame);
    }

    /** Set if the video stream should be mirrored or not. */
    @Override
    public void setMirror(final boolean mirror) {
        eglRenderer.setMirror(mirror);
    }

    /** Set how the video will fill the allowed layout area. */
    @Override
    public void setScalingType(RendererCommon.ScalingType scalingType) {
        videoLayoutMeasure.setScalingType(scalingType);
        if (eglRenderer != null) {
            eglRenderer.setScalingType(scalingType);
        }
    }

    @Override
    public void clearImage() {
        eglRenderer.clearImage();
    }

    @Override
    public void clearImage(float red, float green, float blue, float alpha) {
        eglRenderer.clearImage(red, green, blue, alpha);
    }

    /**
     * Release all resources. All already posted frames will be rendered first.
     */
    @Override
    public void release() {
        clearStuckInfo();
        eglRenderer.release();
    }

    private void updateFrameSize(int frameWidth, int frameHeight){
        HiCloudLog.d(TAG, "updateFrameSize:" + frameWidth + "x" + frameHeight);
        // TextureView returns no SurfaceTexture until it is available, so an early size change
        // only logs and the buffer stays as it is.
        if (useLargeBuffer) {
            HiCloudLog.d(TAG,  "updateFrameSize available:" + isAvailable());
            if (isAvailable()) {
                updateLargeBuffer(frameWidth,frameHeight);
            }
        }
    }

    private void updateLargeBuffer(int frameWidth, int frameHeight){
        int surfaceWidth = getWidth();
        int surfaceHeight = getHeight();
        HiCloudLog.d(TAG, "updateLargeBuffer surface:" + surfaceWidth + "x" + surfaceHeight + ",frame:" + frameWidth + "x" + frameHeight + " for " + StringUtil.simplify(this));

        // Any zero view or frame size skips the resize; a zero surfaceHeight would otherwise be a
        // divisor.
        if (surfaceWidth != 0 && surfaceHeight != 0
                && frameWidth != 0 && frameHeight != 0) {
            float scale = ((float) surfaceWidth) / ((float) surfaceHeight);
            int bufferWidth, bufferHeight;
            // For a 1080x1920 view, scale is 0.5625. A 1280x720 frame keeps width 1280 and gets
            // height 1280 / 0.5625 = 2275. A 720x1280 frame keeps height 1280 and gets width 1280
            // * 0.5625 = 720. Square frames take the second branch, and the casts truncate.
            if (frameWidth > frameHeight) {
                bufferWidth = frameWidth;
                bufferHeight = (int)((float)frameWidth / scale);
            } else {
                bufferWidth = (int)((float)frameHeight * scale);
                bufferHeight = frameHeight;
            }
            HiCloudLog.d(TAG,  "updateLargeBuffer:" + bufferWidth + "x" + bufferHeight);
            // The buffer now has the view's aspect ratio and keeps the frame's width (landscape)
            // or height (otherwise) at full size.
            getSurfaceTexture().setDefaultBufferSize(bufferWidth, bufferHeight);
        }
    }

    @Override
    public void onSurfaceCreated(int surfaceWidth, int surfaceHeight) {
        HiCloudLog.d(TAG, "onSurfaceCreated:"+ surfaceWidth + "x" + surfaceHeight +" <- " + getWidth() + "x" + getHeight() + " " + StringUtil.simplify(this));
    }

    @Override
    public void onSurfaceSizeChanged(int oldSurfaceWidth, int oldSurfaceHeight, int newSurfaceWidth, int newSurfaceHeight) {
        HiCloudLog.d(TAG, "onSurfaceSizeChanged:"+ oldSurfaceWidth + "x" + oldSurfaceHeight + " -> " + newSurfaceWidth + "x" + newSurfaceHeight + " " + StringUtil.simplify(this));
    }

    @Override
    public void onSurfaceDestroyed() {
        HiCloudLog.d(TAG, "onSurfaceDestroyed " + StringUtil.simplify(this));
    }

    @Override
    public void onFrameSizeChanged(int oldFrameWidth, int oldFrameHeight, int oldFrameRotation, int newFrameWidth, int newFrameHeight, int newRotation) {
        HiCloudLog.d(TAG, "onFrameSizeChanged:" +oldFrameWidth + "x" + oldFrameHeight + "@Rotation:" + oldFrameRotation + " -> " + newFrameWidth + "x" + newFrameHeight + "@Rotation:" + newRotation + " " + StringUtil.simplify(this));
        // The buffer is resized before any listener hears of the new resolution.
        updateFrameSize(newFrameWidth, newFrameHeight);
        if (rendererEvents != null) {
            rendererEvents.onFrameResolutionChanged(newFrameWidth, newFrameHeight, newRotation);
            // An old size of 0x0 means no frame had been sized before, so this change is also
            // reported as the first rendered frame.
            if (oldFrameWidth == 0 && oldFrameHeight == 0) {
                rendererEvents.onFirstFrameRendered();
            }
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        HiCloudLog.d(TAG, "onVisibilityChanged:" + StringUtil.simplify(changedView) + ",visibility:" + visibility + " " + StringUtil.simplify(this));
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        HiCloudLog.d(TAG, "setVisibility, visibility:" + visibility + " " + StringUtil.simplify(this));
    }
}
