/*
 * Density conversions, view and screen geometry, a 4K test, and a process-wide touch slop override
 * that TouchGestureDetector reads on every move.
 */
package com.prilalio.doodle.utils;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * 尺寸与视图工具
 */
public class ViewUtils {
    /**
     * -1 means no override. Any value of 0 or more replaces the system slop.
     */
    private static int sTouchSlop = -1;

    public static int dip2px(Context context, float dp) {
        // Rounds half up for positive values, so 1 dp at density 1.5 gives 2 px.
        return (int) (dp * getDensity(context) + 0.5f);
    }

    public static float px2dip(Context context, float px) {
        // Not rounded, so 3 px at density 2 gives 1.5.
        return px / getDensity(context);
    }

    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    public static Rect getGlobalRect(View view) {
        Rect rect = new Rect();
        view.getGlobalVisibleRect(rect);
        return rect;
    }

    public static int getScreenWidth(Context context) {
        return ScreenUtil.getScreenRealSize(context).x;
    }

    public static int getScreenHeight(Context context) {
        return ScreenUtil.getScreenRealSize(context).y;
    }

    /**
     * 长边不小于3840视为4K屏
     */
    public static boolean is4K() {
        Point size = ScreenUtil.getScreenRealSize();
        // Uses the longest side, so a portrait 2160x3840 screen counts too.
        return Math.max(size.x, size.y) >= 3840;
    }

    /**
     * 白板显示时把触摸最小移动距离调为 slop, 关闭时恢复系统值
     */
    public static void adjustTouchSlop(boolean adjust, int slop) {
        sTouchSlop = adjust ? slop : -1;
    }

    public static int getTouchSlop(Context context) {
        return sTouchSlop >= 0 ? sTouchSlop : ViewConfiguration.get(context).getScaledTouchSlop();
    }
}
