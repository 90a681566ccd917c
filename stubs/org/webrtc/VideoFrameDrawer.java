// Stand-in for WebRTC's Java API (org.webrtc): draws frames with a drawer (no GPU on this host).
package org.webrtc;

import android.graphics.Matrix;

public class VideoFrameDrawer {
    public void drawFrame(VideoFrame frame, RendererCommon.GlDrawer drawer, Matrix additionalRenderMatrix) {
    }

    public void release() {
    }
}
