/*
 * Wraps a native video classifier loaded from the effect and effect_proxy libraries. createHandle
 * makes the native handle and checks the license, and setModel loads a model of a given type.
 * videoClsDetect classifies one frame into a new BefVideoClsInfo, and release frees the native
 * side.
 */
package com.bytedance.labcv.effectsdk;

import android.content.Context;
import android.util.Log;

import java.nio.ByteBuffer;

public class VideoClassifier {
    static final String TAG = "VideoClassifier";

    private long mNativePtr = 0;

    static {
        // Load errors are caught and printed to stderr, so the class still loads; the first native
        // method call then throws UnsatisfiedLinkError.
        try {
            System.loadLibrary("effect");
            System.loadLibrary("effect_proxy");
        } catch (UnsatisfiedLinkError e) {
            System.err.println("WARNING: Could not load library!");
            System.err.print(e);
        }
    }


    public int createHandle(Context context, String licensePath) {
        int result = nativeCreateHandler();
        // Any nonzero creation status becomes -4, so the native code is lost; on success the
        // license check result is returned as is.
        if (result != 0) {
            return -4;
        }

        return nativeCheckLicense(context, licensePath);
    }

    public int setModel(BytedEffectConstants.VideoClsModelType modelType, String modelPath) {
        // The enum's getValue() is widened to long to match nativeSetModel.
        int result = nativeSetModel(modelType.getValue(), modelPath);
        return result;
    }

    public BefVideoClsInfo videoClsDetect(ByteBuffer data, BytedEffectConstants.PixlFormat pixlFormat, int width, int height, int stride,
                                          BytedEffectConstants.Rotation orientation, boolean hasAlpha) {
        BefVideoClsInfo clsInfo = new BefVideoClsInfo();
        int result = nativeDetect(data,
                pixlFormat.getValue(),
                width, height,
                stride,
                orientation.id,
                hasAlpha,
                clsInfo);
        // A nonzero status yields null instead of a partly filled clsInfo.
        if (result != 0) {
            Log.e("bef_effect_ai", "nativeDetect return " + result);
            return null;
        }
        return clsInfo;

    }

    public void release() {
        nativeRelease();
    }

    private native int nativeCreateHandler();

    private native int nativeSetModel(long modelType, String path);

    private native int nativeCheckLicense(Context context, String licensePath);

    private native int nativeDetect(ByteBuffer data, int format, int width, int height, int stride,
                                          int orientation, boolean hasAlpha, BefVideoClsInfo clsInfo);

    private native void nativeRelease();
}
