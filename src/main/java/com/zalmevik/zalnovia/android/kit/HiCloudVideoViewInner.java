/*
 * Extends WebRTC's VideoSink with HiCloudVideoView to define the render views the kit drives: EGL
 * initialization, scaling and release. It also supplies default methods for render-stuck
 * statistics and for mapping the kit's fill mode to a WebRTC scaling type.
 */
package com.zalmevik.zalnovia.android.kit;

import com.zalmevik.zalnovia.android.kit.engine.HiCloudRTCBase;
import com.zalmevik.zalnovia.android.kit.engine.HiCloudVideoView;
import com.zalmevik.logreport.VideoRenderStuckStat;

import java.util.HashMap;

import org.webrtc.EglBase;
import org.webrtc.RendererCommon;
import org.webrtc.VideoSink;

public interface HiCloudVideoViewInner extends VideoSink, HiCloudVideoView {

    /**
     * As an interface field this is implicitly static and final, so one statistics object is
     * shared by every implementation. clearStuckInfo on any view resets the counts for all of
     * them.
     */
    VideoRenderStuckStat stuckStat = new VideoRenderStuckStat();

    default HashMap<String, Long> getVideoStuck() {
        return stuckStat.getVideoStuck();
    }

    default void clearStuckInfo() {
        stuckStat.reset();
    }

    void init(EglBase.Context eglBase, RendererCommon.RendererEvents rendererEvents);

    void setScalingType(RendererCommon.ScalingType scalingType);

    /**
     * Only Fill maps to SCALE_ASPECT_FILL; every other mode falls back to SCALE_ASPECT_FIT.
     */
    @Override
    default void setScalingMode(HiCloudRTCBase.VideoFillMode mode){
        RendererCommon.ScalingType scalingType = RendererCommon.ScalingType.SCALE_ASPECT_FIT;
        switch (mode){
            case Fill:
                scalingType = RendererCommon.ScalingType.SCALE_ASPECT_FILL;
                break;
            default:
                break;
        }
        setScalingType(scalingType);
    }

    void release();
}
