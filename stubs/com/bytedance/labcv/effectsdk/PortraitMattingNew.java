// Stand-in for the ByteDance effect SDK's portrait matting. Its licence is refused on this host,
// so init always fails and no mask is ever made.
package com.bytedance.labcv.effectsdk;

import android.content.Context;

import java.nio.ByteBuffer;

public class PortraitMattingNew {
    public static class MattingMask {
        private final ByteBuffer buffer;
        private final int width;
        private final int height;

        public MattingMask(ByteBuffer buffer, int width, int height) {
            this.buffer = buffer;
            this.width = width;
            this.height = height;
        }

        public ByteBuffer getBuffer() {
            return buffer;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }

    public int init(Context context, String modelPath, BytedEffectConstants.PortraitMatting modelType, String licensePath) {
        return BytedEffectConstants.BEF_RESULT_INVALID_LICENSE;
    }

    /**
     * The frame buffer and every other argument are never read here.
     */
    public MattingMask detectMatting(ByteBuffer buffer, BytedEffectConstants.PixlFormat pixelFormat, int width,
            int height, int stride, BytedEffectConstants.Rotation rotation, boolean temporalSmooth) {
        return null;
    }

    public MattingMask processBorder(ByteBuffer mask, int maskWidth, int maskHeight, int width, int height,
            BytedEffectConstants.Rotation rotation, boolean temporalSmooth) {
        return null;
    }

    public void release() {
    }
}
