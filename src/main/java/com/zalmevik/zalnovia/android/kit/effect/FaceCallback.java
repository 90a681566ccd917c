package com.zalmevik.zalnovia.android.kit.effect;

import android.graphics.RectF;

/**
 * Faces found in a frame: their number and the one nearest the centre, in fractions of the frame
 * (null when there is none).
 */
public interface FaceCallback {
    void onFaceDetect(int faceCount, RectF rect);
}
