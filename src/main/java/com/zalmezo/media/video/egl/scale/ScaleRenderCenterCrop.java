/*
 * Applies a center-crop fit: the quad keeps ±1 on the axis whose frame-to-surface ratio is smaller
 * and extends past ±1 on the other, so the frame covers the whole surface and the overflow falls
 * outside it. The extent equals the frame aspect divided by the surface aspect, since mWidth /
 * (mHeight / surfaceH) / surfaceW reduces to that. After rewriting vertexData it refills
 * vertexBuffer and then calls releaseVBO and createVBO, in that order.
 */
package com.zalmezo.media.video.egl.scale;

import com.zalmezo.base.util.LogUtil;
import com.zalmezo.media.video.egl.IGLSurface;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ScaleRenderCenterCrop extends AbsScaleRender {
    @Override
    protected void onScaleChange(IGLSurface iglSurface, float newScaleW, float newScaleH, int frameW, int frameH, int surfaceW, int surfaceH) {
        LogUtil.d(TAG,"onScaleChange() called with: iglSurface = [" + iglSurface + "], newScaleW = [" + newScaleW + "], newScaleH = [" + newScaleH + "], frameW = [" + frameW + "], frameH = [" + frameH + "], surfaceW = [" + surfaceW + "], surfaceH = [" + surfaceH + "]");
        // 在比例较大的方向上把顶点扩出画布之外，裁掉两边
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
            // The width ratio is larger, so x is pushed past ±1. For example, a 1920x1080 frame on
            // a 1080x1080 surface with scaleH 1 gives an extent of 1920 / 1 / 1080 ≈ 1.78, so
            // x spans ±1.78.
            vertexData[0] = -(mWidth / newScaleH) / surfaceW;
            vertexData[3] = (mWidth / newScaleH) / surfaceW;
            vertexData[6] = -(mWidth / newScaleH) / surfaceW;
            vertexData[9] = (mWidth / newScaleH) / surfaceW;
            vertexData[1] = 1;
            vertexData[4] = 1;
            vertexData[7] = -1;
            vertexData[10] = -1;
        } else {
            vertexData[0] = -1;
            vertexData[3] = 1;
            vertexData[6] = -1;
            vertexData[9] = 1;
            // Height ratio is larger, so y goes past ±1: a 1080x1920 frame on a 1080x1080 surface
            // has scaleW 1, and y spans 1920 / 1 / 1080 ≈ ±1.78.
            vertexData[1] = (mHeight / newScaleW) / surfaceH;
            vertexData[4] = (mHeight / newScaleW) / surfaceH;
            vertexData[7] = -(mHeight / newScaleW) / surfaceH;
            vertexData[10] = -(mHeight / newScaleW) / surfaceH;
        }

        // Four bytes per float in native byte order, as OpenGL reads direct buffers.
        vertexBuffer = ByteBuffer.allocateDirect(getVertextData().length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer()
                .put(getVertextData());
        // put advanced the position to the end; resetting it lets the buffer be read from the
        // first float.
        vertexBuffer.position(0);

        releaseVBO();
        createVBO();
    }

}
