/*
 * Adapts a HiCloudVideoView to the HiCloudVideoViewInner rendering interface while also serving as
 * that view's context. Calls from the renderer side (init, onFrame, release) are forwarded to the
 * content view with this wrapper as argument. The view reaches back through onInit, onVideoFrame
 * and onRelease to get the stored EGL context and renderer events, the frame being delivered, or a
 * release. init has to come before any onInit callback, otherwise the forwarded context and events
 * are still null.
 */
package com.zalmevik.zalnovia.android.kit;

import androidx.annotation.NonNull;

import com.zalmevik.zalnovia.android.kit.engine.HiCloudRTCBase;
import com.zalmevik.zalnovia.android.kit.engine.HiCloudVideoView;
import com.zalmevik.zalnovia.android.kit.engine.IHiCloudVideoViewContext;
import com.zalmevik.zalnovia.android.kit.engine.MultiVideoViewProxy;

import org.webrtc.EglBase;
import org.webrtc.RendererCommon;
import org.webrtc.VideoFrame;

class HiCloudVideoViewWrapper implements HiCloudVideoViewInner, IHiCloudVideoViewContext {
    private final String TAG = this.getClass().getSimpleName();

    @NonNull
    private final HiCloudVideoView contentView;

    private EglBase.Context sharedContext;

    private RendererCommon.RendererEvents rendererEvents;

    /**
     * Set only while contentView.onFrame runs and null otherwise, so onVideoFrame outside that
     * call forwards nothing.
     */
    private VideoFrame videoFrame;

    HiCloudVideoViewWrapper(@NonNull HiCloudVideoView videoView) {
        contentView = videoView;
    }


    public void releaseAndClear() {
        // A MultiVideoViewProxy has its views cleared instead of being released through this
        // context.
        if(contentView instanceof MultiVideoViewProxy) {
            ((MultiVideoViewProxy)contentView).clearVideoView();
        } else {
            contentView.release(this);
        }

    }

    public boolean containContentView(HiCloudVideoView videoView) {
        // Identity comparison, so an equal but distinct view instance does not match.
        return contentView == videoView;
    }

    @Override
    public void setScalingType(RendererCommon.ScalingType scalingType) {

    }

    @Override
    public void setScalingMode(HiCloudRTCBase.VideoFillMode scalingMode) {
        HiCloudLog.d(TAG, "setScalingMode:" + scalingMode);
        contentView.setScalingMode(scalingMode);

    }

    @Override
    public void init(EglBase.Context sharedContext, RendererCommon.RendererEvents rendererEvents) {
        HiCloudLog.d(TAG, "init:" + sharedContext + ",rendererEvents:" + rendererEvents);
        this.sharedContext = sharedContext;
        this.rendererEvents = rendererEvents;
        contentView.init(this);

    }

    @Override
    public void setFpsReduction(float fpsUnitOfTime) {
        contentView.setFpsReduction(fpsUnitOfTime);
    }

    @Override
    public void disableFpsReduction() {
        contentView.disableFpsReduction();
    }

    @Override
    public void pauseVideo() {
        contentView.pauseVideo();
    }

    @Override
    public void setMirror(boolean mirror) {
        contentView.setMirror(mirror);
    }

    @Override
    public void clearImage() {
        contentView.clearImage();
    }

    @Override
    public void clearImage(float red, float green, float blue, float alpha) {
        contentView.clearImage(red, green, blue, alpha);
    }

    @Override
    public void release() {
        clearStuckInfo();
        contentView.release(this);
    }

    @Override
    public void onFrame(VideoFrame videoFrame) {
        this.videoFrame = videoFrame;
        contentView.onFrame(this);
        // Clearing after the synchronous dispatch keeps the frame from being forwarded by later
        // callbacks or held after the caller's delivery ends.
        this.videoFrame = null;
        stuckStat.updateRenderStat(true);
    }

    @Override
    public void onInit(@NonNull HiCloudVideoView hiCloudVideoView) {
        HiCloudLog.d(TAG, "onInit:" + hiCloudVideoView);
        // Views that implement the inner interface are initialised directly with the stored EGL
        // context and events; any other view gets this wrapper as its context, so nested views can
        // chain through these callbacks.
        if(hiCloudVideoView instanceof  HiCloudVideoViewInner) {
            ((HiCloudVideoViewInner) hiCloudVideoView).init(sharedContext, rendererEvents);
        }  else {
            hiCloudVideoView.init(this);
        }
    }

    @Override
    public void onVideoFrame(@NonNull HiCloudVideoView hiCloudVideoView) {
        VideoFrame videoFrame = this.videoFrame;
        if(videoFrame != null) {
            // Inner views receive the raw frame; other views get this wrapper and pull the frame
            // back through this same method while the field is still set.
            if(hiCloudVideoView instanceof HiCloudVideoViewInner) {
                ((HiCloudVideoViewInner) hiCloudVideoView).onFrame(videoFrame);
            } else {
                hiCloudVideoView.onFrame(this);
            }

        }
    }

    @Override
    public void onRelease(@NonNull HiCloudVideoView hiCloudVideoView) {
        HiCloudLog.d(TAG, "onRelease:" + hiCloudVideoView);
        // Mirrors onInit: inner views release themselves, others are released with this wrapper as
        // context.
        if(hiCloudVideoView instanceof HiCloudVideoViewInner) {
            ((HiCloudVideoViewInner) hiCloudVideoView).release();
        } else {
            hiCloudVideoView.release(this);
        }
    }
}
