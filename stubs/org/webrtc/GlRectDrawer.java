// Stand-in for WebRTC's Java API (org.webrtc): the default frame drawer (no GPU on this host).
package org.webrtc;

public class GlRectDrawer implements RendererCommon.GlDrawer {
    @Override
    public void release() {
    }
}
