/*
 * Converts protocol coordinates and sizes into DoodleView pixels. The conversions use the view's
 * default board size and its center size. x grows to the right and y grows upward in protocol
 * space.
 */
package com.solnevia.doodleview.utils;

import android.graphics.PointF;

import com.solnevia.doodleview.view.DoodleView;

/**
 * 协议坐标转为视图像素(v1), 与 BoardManagerControl 的 translateToWB* 互逆
 */
public class TransUtil {

    public static float x2px(DoodleView view, float x) {
        float width = view.mDefaultWBWidth;
        // Half the gap between the full board width and the center width; it shifts the result
        // into the center area. Example: width 1920 and center 1600 give off 160.
        float off = (width - view.getCenterWidth()) / 2;
        // With the numbers above, x = 0 gives 0.5*1920 - 160 = 800, which is half the center
        // width.
        return (x + 0.5f) * width - off;
    }

    public static float y2px(DoodleView view, float y) {
        float height = view.mDefaultWBHeight;
        float off = (height - view.getCenterHeight()) / 2;
        // 0.5f - y flips the axis, so a larger protocol y moves the point up the screen. y = 0.5
        // gives -off.
        return (0.5f - y) * height - off;
    }

    public static float width2px(DoodleView view, float width) {
        // Sizes scale only and take no offset, unlike x2px/y2px.
        return width * view.mDefaultWBWidth;
    }

    public static float height2px(DoodleView view, float height) {
        return height * view.mDefaultWBHeight;
    }

    public static PointF offset2px(DoodleView view, float offsetX, float offsetY) {
        return new PointF(width2px(view, offsetX), height2px(view, offsetY));
    }
}
