/*
 * Render whose drawn overlay image can be set and read back.
 */
package com.zalmezo.media.video.egl;

public interface IOverlayRender extends IGLRender {
    void setOverlay(IOverlay mOverlay);

    IOverlay getOverlay();
}
