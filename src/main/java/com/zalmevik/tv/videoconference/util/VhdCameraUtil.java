/*
 * Follows a single detected face: each report either nudges the camera toward a target framing or,
 * after more than three seconds without exactly one face, returns the camera to its home preset.
 */
package com.zalmevik.tv.videoconference.util;

import android.graphics.RectF;

import com.zalmevik.conference.engine.utils.LogUtil;

public class VhdCameraUtil {

    private static final String TAG = VhdCameraUtil.class.getSimpleName();

    private static long lostFaceStartTime;
    private static final long MAX_LOSE_FACE_LIMIT = 3000L;

    public static void resetCamera() {
        LogUtil.li(TAG, "resetCamera");
        VhdCamera.resetCamera();
    }

    /**
     * The loss timer restarts after each reset, so while no single face is seen, a reset repeats
     * about every 3 s.
     */
    public static void onPortraitFace(int srcFaceNum, RectF boundingBox) {
        LogUtil.lv(TAG, "onFaceTracing, number:", srcFaceNum, ", rect:", boundingBox);
        if (boundingBox == null || srcFaceNum != 1) {
            long now = System.currentTimeMillis();
            // Both 0 (the initial value) and -1 (set after a seen face) start a new loss period.
            if (lostFaceStartTime <= 0) {
                lostFaceStartTime = now;
            } else if (now - lostFaceStartTime > MAX_LOSE_FACE_LIMIT) {
                resetCamera();
                lostFaceStartTime = now;
            }
        } else {
            tinyAdjust(boundingBox);
            // -1 marks the loss timer as stopped, so the next loss starts a fresh period.
            lostFaceStartTime = -1;
        }
    }

    /**
     * Box coordinates are compared with fractions of the frame. For example, left 0.625, right
     * 0.875, bottom 0.5 and width 0.25 give h=25 and v=8. s=13 because zoom is only held back for
     * faces narrower than 0.2.
     */
    private static void tinyAdjust(RectF rect) {
        // 人脸靠近画面边缘
        boolean isNeedWide = false;
        // center
        float midX = (rect.left + rect.right) / 2f;
        int hStrength = Math.abs(midX - 0.5) <= 0.02 ? 0 : (int) ((midX - 0.5d) * 100);

        // left边和上边   right和下面太靠边
        if (rect.left < 0.2 || rect.top < 0.1 || rect.right > 0.8 || rect.bottom > 0.80) {
            isNeedWide = true;
        }

        int vStrength = 0;
        // The dead zone is centred on 0.43, but strength is measured from 0.42. A bottom of 0.5
        // gives 8, which tilts down.
        if (Math.abs(rect.bottom - 0.43) > 0.02) {
            vStrength = (int) ((rect.bottom - 0.42d) * 100);
        }
        int sStrength = 0;
        if (Math.abs(rect.width() - 0.12) > 0.02) {
            sStrength = (int) ((rect.width() - 0.12d) * 100);
        }
        // 人脸靠边且较小时不缩放
        VhdCamera.startCameraAdjust(vStrength, hStrength, isNeedWide && rect.width() < 0.2 ? 0 : sStrength);
    }

}
