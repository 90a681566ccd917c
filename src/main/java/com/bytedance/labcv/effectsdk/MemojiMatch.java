/*
 * Wraps a native memoji-matching pipeline from the effect_proxy library. init must run first. It
 * creates face detect and face attribute handles, creates the match handle, checks the license and
 * then loads four models, stopping at the first nonzero status and returning it. memojiMatchDetect
 * passes a frame and an empty BefMemojiMatchInfo to nativeDetect and returns that object, or null
 * on failure. release hands cleanup to nativeRelease.
 */
package com.bytedance.labcv.effectsdk;

import android.content.Context;
import android.util.Log;

import java.nio.ByteBuffer;

public class MemojiMatch {
    static final String TAG = "MemojiMatch";
    private long mNativePtr = 0;
    private long mFaceDetectPtr = 0;
    private long mFaceAttrPtr = 0;
    private long mHairParserPtr = 0;

    static {
        System.loadLibrary("effect_proxy");
    }


    public int init(Context context,
                         String faceDetectModelPath,
                         String faceDetectConfigPath,
                         String attrModelPath,
                         String faceDetectExtraConfigPath,
                         String hairModelPath,
                         String glassesModelPath,
                         String facialFactorModel,
                         String featExeclPath,
                         String licensePath) {
        // Each native step returns 0 on success; any other value is returned to the caller
        // unchanged, so only the code and the log line tell which step failed.
        int result = nativeCreateFaceDetectHandle(context, faceDetectModelPath, faceDetectConfigPath, licensePath);
        if (result != 0) {
            Log.e(TAG, "init face detect handle failed");
            return result;
        }

        result = nativeCreateFaceAttrHandle((context), attrModelPath, licensePath);
        if (result != 0) {
            Log.e(TAG, "init face attr handle failed");
            return result;
        }

        result = nativeCreateHandle();
        if (result != 0) {
            Log.e(TAG, "create memoji match handle failed");
            return result;
        }

        // The license check runs after the match handle exists and before any model loads, so a
        // failure here skips all four model loads.
        result = nativeCheckLicense(context, licensePath);
        if (result != 0) {
            Log.e(TAG, "check memoji match license failed");
            return result;
        }

        // The integer picks the model slot: 2 takes facialFactorModel, 0 hairModelPath, 1
        // glassesModelPath and 3 featExeclPath, loaded in that order.
        result = nativeLoadModel(2, facialFactorModel);
        if (result != 0) {
            Log.e(TAG, "load memoji match model: facial failed");
            return result;
        }

        result = nativeLoadModel(0, hairModelPath);
        if (result != 0) {
            Log.e(TAG, "load memoji match model: hair failed");
            return result;
        }

        result = nativeLoadModel(1, glassesModelPath);
        if (result != 0) {
            Log.e(TAG, "load memoji match model: glasses failed");
            return result;
        }

        result = nativeLoadModel(3, featExeclPath);
        if (result != 0) {
            Log.e(TAG, "load memoji match model: feature source failed");
            return result;
        }

        return 0;
    }

    public BefMemojiMatchInfo memojiMatchDetect(ByteBuffer data,
                                                BytedEffectConstants.PixlFormat pixlFormat,
                                                int width,
                                                int height,
                                                int stride,
                                                BytedEffectConstants.Rotation orientation) {

        BefMemojiMatchInfo faceInfo = new BefMemojiMatchInfo();
        // The enums are flattened for the native call, pixlFormat through getValue() and
        // orientation through its id field; nativeDetect writes its results into faceInfo.
        int result = nativeDetect(data, pixlFormat.getValue(), width, height, stride, orientation.id, faceInfo);
        if (result != 0) {
            Log.e("bef_effect_ai", "nativeDetect result " + result);
            // The caller gets null rather than an object with unset fields, so check for null
            // before reading.
            faceInfo = null;
        }

        return faceInfo;
    }

    /**
     * Delegates entirely to nativeRelease; no Java-side state is reset here.
     */
    public void release() {
        nativeRelease();
    }

    private native void nativeRelease();

    private native int nativeCreateHandle();

    private native int nativeCreateFaceDetectHandle(Context context, String modelPath, String configPath, String licensePath);

    private native int nativeCreateFaceAttrHandle(Context context, String modelPath, String licensePath);

    private native int nativeCreateHairParserHandle(Context context, String modelPath, String licensePath);

    private native int nativeCheckLicense(Context context, String licensePath);

    private native int nativeLoadModel(int modelType, String modelPath);

    private native int nativeDetect(ByteBuffer image, int format, int image_width, int image_height,
                                    int image_stride, int orientation, BefMemojiMatchInfo memojiMatchInfo);
}
