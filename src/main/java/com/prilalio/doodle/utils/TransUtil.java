/*
 * Each coordinate is scaled by mDefaultWBWidth or mDefaultWBHeight, then shifted by half of that
 * value's excess over getCenterWidth() or getCenterHeight(). Sizes are only scaled.
 */
package com.prilalio.doodle.utils;

import android.graphics.PointF;

import com.prilalio.doodle.view.DoodleView;

/**
 * 协议坐标(以白板中心为原点、y向上、按白板宽高归一)转为视图像素, 与 BoardManager.translateToWB* 互逆
 */
public class TransUtil {

    public static float x2px(DoodleView view, float x) {
        float width = view.mDefaultWBWidth;
        float off = (width - view.getCenterWidth()) / 2;
        // Example: width 1920 and center width 1600 give an offset of 160, so x 0 maps to 800 and
        // x -0.5 maps to -160.
        return (x + 0.5f) * width - off;
    }

    public static float y2px(DoodleView view, float y) {
        float height = view.mDefaultWBHeight;
        float off = (height - view.getCenterHeight()) / 2;
        // The sign flip turns y-up into y-down: y 0.5 maps to -off, the top.
        return (0.5f - y) * height - off;
    }

    public static float width2px(DoodleView view, float width) {
        return width * view.mDefaultWBWidth;
    }

    public static float height2px(DoodleView view, float height) {
        return height * view.mDefaultWBHeight;
    }

    public static PointF offset2px(DoodleView view, float offsetX, float offsetY) {
        // Offsets are scaled without the centering shift or the y flip.
        return new PointF(width2px(view, offsetX), height2px(view, offsetY));
    }
}
