/*
 * Keeps the default full ±1 quad, so every frame is stretched to fill the whole surface.
 */
package com.zalmezo.media.video.egl.scale;

import com.zalmezo.media.video.egl.IGLSurface;

public class ScaleRenderFitXY extends AbsScaleRender {
    @Override
    protected void onScaleChange(IGLSurface iglSurface, float newScaleW, float newScaleH, int frameW, int frameH, int surfaceW, int surfaceH) {
        //do nothing
    }
}
