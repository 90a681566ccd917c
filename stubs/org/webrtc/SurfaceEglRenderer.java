// Stand-in for WebRTC's Java API (org.webrtc): an EglRenderer that follows a SurfaceHolder.
package org.webrtc;

import android.view.SurfaceHolder;

public class SurfaceEglRenderer extends EglRenderer implements SurfaceHolder.Callback {
    private RendererCommon.RendererEvents rendererEvents;

    public SurfaceEglRenderer(String name) {
        super(name);
    }

    public void init(EglBase.Context sharedContext, RendererCommon.RendererEvents rendererEvents,
            int[] configAttributes, RendererCommon.GlDrawer drawer) {
        this.rendererEvents = rendererEvents;
        super.init(sharedContext, configAttributes, drawer);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        createEglSurface(holder.getSurface());
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // This returns without waiting, whereas WebRTC's surfaceDestroyed blocks on a latch until
        // the EGL surface is released.
        releaseEglSurface(() -> { });
    }
}
