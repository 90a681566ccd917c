// Stand-in for WebRTC's Java API (org.webrtc): renderer events, drawers and scaling.
package org.webrtc;

/**
 * Only release is kept here, while WebRTC's GlDrawer also declares drawOes, drawRgb and drawYuv.
 */
public class RendererCommon {
    public interface RendererEvents {
        void onFirstFrameRendered();

        void onFrameResolutionChanged(int videoWidth, int videoHeight, int rotation);
    }

    public interface GlDrawer {
        void release();
    }

    public enum ScalingType { SCALE_ASPECT_FIT, SCALE_ASPECT_FILL, SCALE_ASPECT_BALANCED }

    public static class VideoLayoutMeasure {
        private ScalingType scalingType = ScalingType.SCALE_ASPECT_BALANCED;

        public void setScalingType(ScalingType scalingType) {
            this.scalingType = scalingType;
        }
    }
}
