/*
 * Static geometry helpers for Android rects and points: scaling about a pivot, growing by a
 * padding, and rotating a point about a center.
 */
package com.prilalio.doodle.utils;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * 绘制与几何工具
 */
public class DrawUtil {

    public static void drawCircle(Canvas canvas, float cx, float cy, float radius, Paint paint) {
        canvas.drawCircle(cx, cy, radius, paint);
    }

    /**
     * 以 (px, py) 为中心缩放矩形
     */
    public static void scaleRect(Rect rect, float scale, float px, float py) {
        // Each edge stays on its side of the pivot, with its distance multiplied by scale: left
        // 10, px 20 and scale 2 give 20 - 2 * 10 = 0. Results are rounded by adding 0.5 before the
        // int cast.
        rect.left = (int) (px - scale * (px - rect.left) + 0.5f);
        rect.right = (int) (px - scale * (px - rect.right) + 0.5f);
        rect.top = (int) (py - scale * (py - rect.top) + 0.5f);
        rect.bottom = (int) (py - scale * (py - rect.bottom) + 0.5f);
    }

    /**
     * Same arithmetic as the Rect version, without rounding.
     */
    public static void scaleRect(RectF rect, float scale, float px, float py) {
        rect.left = px - scale * (px - rect.left);
        rect.right = px - scale * (px - rect.right);
        rect.top = py - scale * (py - rect.top);
        rect.bottom = py - scale * (py - rect.bottom);
    }

    /**
     * 四周各向外扩 padding
     */
    public static void transformPadding(Rect rect, float padding) {
        // The padding is truncated toward zero, so 2.7 grows each side by 2 pixels. A negative
        // padding shrinks the rect.
        int p = (int) padding;
        rect.left -= p;
        rect.top -= p;
        rect.right += p;
        rect.bottom += p;
    }

    public static void transformPadding(RectF rect, float padding) {
        rect.left -= padding;
        rect.top -= padding;
        rect.right += padding;
        rect.bottom += padding;
    }

    /**
     * 点 (x, y) 绕 (px, py) 旋转 degree 度, 结果写入 out 并返回
     */
    public static PointF rotatePoint(PointF out, float degree, float x, float y, float px, float py) {
        // A null out gets a fresh PointF. Otherwise out is overwritten and returned, so callers
        // can reuse one object.
        if (out == null) {
            out = new PointF();
        }
        double r = Math.toRadians(degree);
        double cos = Math.cos(r);
        double sin = Math.sin(r);
        float dx = x - px;
        float dy = y - py;
        // Standard rotation of the offset from the pivot. In y-down view coordinates positive
        // degrees turn clockwise, so (1, 0) around (0, 0) by 90 lands at about (0, 1).
        out.x = (float) (dx * cos - dy * sin + px);
        out.y = (float) (dx * sin + dy * cos + py);
        return out;
    }
}
