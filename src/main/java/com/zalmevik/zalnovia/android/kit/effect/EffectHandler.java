package com.zalmevik.zalnovia.android.kit.effect;

import android.graphics.Bitmap;

/**
 * The effect engine behind EffectProcessor: beauty, reshape and filter settings, portrait matting
 * and face detection, applied to a GL texture per frame. Calls that touch GL run on the frame
 * thread.
 */
public interface EffectHandler {
    /** Loads the engine for frames of this size; false when it cannot be used. */
    boolean initEffectSDK(int width, int height);

    void destroyEffectSDK();

    /** The processed texture, or null when no effect produced one. */
    EffectResult processFrame(int width, int height, long timestamp, int inputTextureId, boolean isExternalOES);

    void onFrameChanged();

    boolean isEnabled();

    /** type is an effect name, mode 0 off, 1 on, 2 update, value in [0, 1]. */
    void setFaceBeauty(String type, int mode, float value);

    void setPortraitMattingOn(boolean isOn);

    void setFaceDetectEnable(boolean enable);

    void setPortraitFaceCallback(FaceCallback callback, int callbackInterval);

    void setVirtualBackground(Bitmap bitmap);

    void setLicensePath(String path);

    void dispose();
}
