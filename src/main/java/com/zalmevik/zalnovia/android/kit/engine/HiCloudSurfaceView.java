package com.zalmevik.zalnovia.android.kit.engine;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.SurfaceView;

import com.zalmevik.zalnovia.android.kit.HiCloudLog;
import com.zalmevik.zalnovia.android.kit.HiCloudVideoViewInner;
import com.zalmevik.zalnovia.android.kit.R;
import com.zalmevik.zalnovia.android.kit.StringUtil;

import org.webrtc.EglBase;
import org.webrtc.EglRenderer;
import org.webrtc.GlRectDrawer;
import org.webrtc.RendererCommon;
import org.webrtc.SurfaceEglRenderer;
import org.webrtc.VideoFrame;

/**
 * Shows WebRTC video frames on a SurfaceView through a SurfaceEglRenderer. The renderer calls back
 * into this view with surface and frame-size changes, and the view turns frame-size changes into
 * RendererEvents.
 */
public class HiCloudSurfaceView extends SurfaceView implements HiCloudVideoViewInner, EglRenderer.SurfaceCallback {

    private final String TAG = "HiCloudSurfaceView";

    private RendererCommon.RendererEvents rendererEvents;


    /**
     * Created in the constructor and registered as the holder callback, so it follows the
     * surface's created, changed and destroyed lifecycle.
     */
    private final SurfaceEglRenderer eglRenderer;


    /**
     * The view's resource entry name, or an empty string when the id has no resource entry. It is
     * used as the renderer's name.
     */
    private final String resourceName;


    public HiCloudSurfaceView(Context context) {
        this(context, null);
    }

    public HiCloudSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Must run before the renderer is built, because the name is passed to the renderer's
        // constructor. super(context, attrs) has already read android:id from the attributes. A
        // view built in code has no id, which yields "".
        resourceName = getResourceName();
        eglRenderer = new SurfaceEglRenderer(resourceName);
        // Without this the renderer never learns when the surface appears or goes away, and
        // nothing is drawn.
        getHolder().addCallback(eglRenderer);

        // Transparent surface format
        getHolder().setFormat(PixelFormat.TRANSPARENT);
        // Routes the renderer's surface and frame-size notices to this view. onFrameSizeChanged
        // relies on this to report resolution and first frame.
        eglRenderer.setSurfaceCallback(this);


        // A missing clearColor attribute gives 0, so all four channels are zero and the view
        // clears to transparent black.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HiCloudSurfaceView);
        int bkColor = a.getColor(R.styleable.HiCloudSurfaceView_clearColor, 0);
        // The colour is already copied into bkColor, so the TypedArray can be returned to the pool
        // here.
        a.recycle();
        // Converts 0..255 channels to the 0..1 range the renderer takes. For example, 0xFF336699
        // gives red 0.2, green 0.4, blue 0.6 and alpha 1.0.
        clearImage(Color.red(bkColor) / 255.f, Color.green(bkColor) / 255.f, Color.blue(bkColor) / 255.f, Color.alpha(bkColor) / 255.f);

        HiCloudLog.d(TAG,  "bkColor:" +  bkColor);
    }
    /**
     * Initialize this class.
     */
    @Override
    public void init(
            EglBase.Context sharedContext, RendererCommon.RendererEvents rendererEvents) {
        // Default set-up: an RGBA EGL config and a plain GlRectDrawer.
        init(sharedContext, rendererEvents, EglBase.CONFIG_RGBA, new GlRectDrawer());
    }

    /**
     * Initialize this class.
     */
    public void init(EglBase.Context sharedContext, RendererCommon.RendererEvents rendererEvents,
            int[] configAttributes, RendererCommon.GlDrawer drawer) {
        // Stored before the renderer starts, so the first frame-size notice can already see it. It
        // may be null, and onFrameSizeChanged checks for that.
        this.rendererEvents = rendererEvents;
        // The renderer gets no events of its own. This view reports resolution and first frame
        // from onFrameSizeChanged instead.
        eglRenderer.init(sharedContext, null, configAttributes, drawer);
    }

    /**
     * Blending lets translucent pixels mix with what lies beneath. setZOrderOnTop puts the surface
     * above its window, and Android applies it only if set before the window is attached.
     */
    public void enableBlend(boolean enable) {
        HiCloudLog.d(TAG, "enableBlend:" + enable + ",isOpaque:" + isOpaque() + ",this:" + StringUtil.simplify(this));
        eglRenderer.enableBlend(enable);
        setZOrderOnTop(enable);
    }


    /**
     * Release all resources. All already posted frames will be rendered first.
     */
    @Override
    public void release() {
        // Stuck-detection state is cleared before the renderer is released.
        clearStuckInfo();
        eglRenderer.release();
    }

    /**
     * Register a callback to be invoked when a new video frame has been received.
     *
     * @param listener The callback to be invoked. The callback will be invoked on the render thread.
     *                 It should be lightweight and must not call removeFrameListener.
     * @param scale The scale of the Bitmap passed to the callback, or 0 if no Bitmap is
     *                 required.
     * @param drawerParam Custom drawer to use for this frame listener.
     */
    public void addFrameListener(
            EglRenderer.FrameListener listener, float scale, RendererCommon.GlDrawer drawerParam) {
        // The listener runs on the render thread, so slow work there delays every frame.
        eglRenderer.addFrameListener(listener, scale, drawerParam);
    }

    /**
     * Register a callback to be invoked when a new video frame has been received. This version uses
     * the drawer of the EglRenderer that was passed in init.
     *
     * @param listener The callback to be invoked. The callback will be invoked on the render thread.
     *                 It should be lightweight and must not call removeFrameListener.
     * @param scale The scale of the Bitmap passed to the callback, or 0 if no Bitmap is
     *                 required.
     */
    public void addFrameListener(EglRenderer.FrameListener listener, float scale) {
        eglRenderer.addFrameListener(listener, scale);
    }

    /**
     * Remove any listener previously registered.
     */
    public void removeFrameListener(EglRenderer.FrameListener listener) {
        eglRenderer.removeFrameListener(listener);
    }

    /**
     * Set if the video stream should be mirrored or not.
     */
    @Override
    public void setMirror(boolean mirror) {
        eglRenderer.setMirror(mirror);
    }

    /**
     * Set how the video will fill the allowed layout area.
     */
    @Override
    public void setScalingType(RendererCommon.ScalingType scalingType) {
        eglRenderer.setScalingType(scalingType);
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

    // VideoSink interface.
    @Override
    public void onFrame(VideoFrame frame) {
        // Recorded for every frame handed to the view, before the renderer sees it.
        stuckStat.updateRenderStat(true);
        eglRenderer.onFrame(frame);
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
     * Falls back to "" when the id is not a resource, rather than letting construction fail.
     */
    private String getResourceName() {
        try {
            return getResources().getResourceEntryName(getId());
        } catch (Resources.NotFoundException e) {
            return "";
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
        // Events are optional. Without init, or with null events, size changes are only logged.
        if (rendererEvents != null) {
            rendererEvents.onFrameResolutionChanged(newFrameWidth, newFrameHeight, newRotation);
            // An old size of 0x0 means no frame had been sized yet, so this is the first frame.
            // The resolution is always reported before the first-frame notice.
            if (oldFrameWidth == 0 && oldFrameHeight == 0) {
                rendererEvents.onFirstFrameRendered();
            }
        }
    }
}
