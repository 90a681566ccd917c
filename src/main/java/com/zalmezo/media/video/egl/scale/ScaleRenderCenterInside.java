/*
 * Applies a center-inside fit: the quad keeps ±1 on the axis whose frame-to-surface ratio is
 * larger and shrinks the other axis below ±1, so the whole frame is shown and part of the surface
 * stays uncovered. After rewriting vertexData it refills vertexBuffer, then calls releaseVBO and
 * createVBO.
 */
package com.zalmezo.media.video.egl.scale;

import com.zalmezo.media.video.egl.IGLSurface;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * 计算新的顶点坐标。
 */
public class ScaleRenderCenterInside extends AbsScaleRender {
    @Override
    protected void onScaleChange(IGLSurface iglSurface, float newScaleW, float newScaleH, int frameW, int frameH, int surfaceW, int surfaceH) {
        if (newScaleW == newScaleH) {
            vertexData[0] = -1;
            vertexData[3] = 1;
            vertexData[6] = -1;
            vertexData[9] = 1;
            vertexData[1] = 1;
            vertexData[4] = 1;
            vertexData[7] = -1;
            vertexData[10] = -1;
        } else if (newScaleW > newScaleH) {
            vertexData[0] = -1;
            vertexData[3] = 1;
            vertexData[6] = -1;
            vertexData[9] = 1;
            // The width ratio is larger, so y is pulled inside ±1. For example, a 1920x1080 frame
            // on a 1080x1080 surface with scaleW 1.78 gives a half height of 1080 / 1.78 / 1080 ≈
            // 0.5625, so y spans ±0.5625.
            vertexData[1] = (frameH / newScaleW) / surfaceH;
            vertexData[4] = (frameH / newScaleW) / surfaceH;
            vertexData[7] = -(frameH / newScaleW) / surfaceH;
            vertexData[10] = -(frameH / newScaleW) / surfaceH;
        } else {
            // Height ratio is larger, so x shrinks: a 1080x1920 frame on a 1080x1080 surface has
            // scaleH ≈ 1.78, and x spans 1080 / 1.78 / 1080 ≈ ±0.5625.
            vertexData[0] = -(frameW / newScaleH) / surfaceW;
            vertexData[3] = (frameW / newScaleH) / surfaceW;
            vertexData[6] = -(frameW / newScaleH) / surfaceW;
            vertexData[9] = (frameW / newScaleH) / surfaceW;
            vertexData[1] = 1;
            vertexData[4] = 1;
            vertexData[7] = -1;
            vertexData[10] = -1;
        }
        vertexBuffer = ByteBuffer.allocateDirect(getVertextData().length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer()
                .put(getVertextData());
        // Rewind after put so reads start from the first vertex.
        vertexBuffer.position(0);
        releaseVBO();
        createVBO();
    }
}
