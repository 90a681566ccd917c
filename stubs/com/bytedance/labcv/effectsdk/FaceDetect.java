// Stand-in for the ByteDance effect SDK's face detection. Its licence is refused on this host, so
// init always fails and no face is ever reported.
package com.bytedance.labcv.effectsdk;

import android.content.Context;

import java.nio.ByteBuffer;

public class FaceDetect {
    public int init(Context context, String modelPath, int config, String licensePath) {
        return BytedEffectConstants.BEF_RESULT_INVALID_LICENSE;
    }

    public void setFaceDetectConfig(int config) {
    }

    public BefFaceInfo detectFace(ByteBuffer buffer, BytedEffectConstants.PixlFormat pixelFormat, int width,
            int height, int stride, BytedEffectConstants.Rotation rotation) {
        return null;
    }

    public void release() {
    }
}
