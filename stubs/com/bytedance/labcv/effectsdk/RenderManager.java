// Stand-in for the ByteDance effect SDK's render engine. Its licence is refused on this host, so
// init always fails and the app keeps its effects off; nothing else runs without a successful init.
package com.bytedance.labcv.effectsdk;

import android.content.Context;

public class RenderManager {
    public int init(Context context, String modelDir, String licensePath) {
        return BytedEffectConstants.BEF_RESULT_INVALID_LICENSE;
    }

    public String getSDKVersion() {
        return "stand-in";
    }

    public boolean process(int srcTextureId, int dstTextureId, int width, int height,
            BytedEffectConstants.Rotation rotation, long timestamp) {
        return false;
    }

    public boolean updateIntensity(int intensityType, float intensity) {
        return false;
    }

    public boolean updateReshape(float cheekIntensity, float eyeIntensity) {
        return false;
    }

    public boolean setBeauty(String resourcePath) {
        return false;
    }

    public boolean setReshape(String resourcePath) {
        return false;
    }

    public boolean setFilter(String resourcePath) {
        return false;
    }

    public void release() {
    }
}
