/*
 * Miscellaneous static helpers: access to the application, a short call-stack string for logs,
 * null-tolerant and tolerance-based comparisons, scaled resource bitmaps, and the environment tag
 * from ConfigUtils.
 */
package com.prilalio.doodle.utils;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.prilalio.doodle.api.PrilaLioKit;

/**
 * 通用工具
 */
public class Util {
    private static final float EPSILON = 0.0001f;

    public static Application getApp() {
        return PrilaLioKit.getApp();
    }

    /**
     * 调用栈(日志用), 去掉本方法与调用者自身
     */
    public static String getStack() {
        StackTraceElement[] elements = new Throwable().getStackTrace();
        StringBuilder sb = new StringBuilder();
        // Frames 2 through 7 are appended, so at most six frames are printed.
        for (int i = 2; i < elements.length && i < 8; i++) {
            sb.append("\n  at ").append(elements[i]);
        }
        return sb.toString();
    }

    public static boolean strEquals(String a, String b) {
        return TextUtils.equals(a, b);
    }

    public static boolean floatEquals(float a, float b) {
        // Absolute tolerance: 1.00005 equals 1, 1.0002 does not, and NaN never equals anything.
        return Math.abs(a - b) < EPSILON;
    }

    /**
     * 资源图片按比例缩放
     */
    public static Bitmap getFromDrawable(int resId, float scale) {
        Bitmap bm = BitmapFactory.decodeResource(getApp().getResources(), resId);
        // A failed decode returns null, and scale 1 returns the decoded bitmap as it is.
        if (bm == null || scale == 1) {
            return bm;
        }
        // Each side is truncated and kept at least 1 px, so width 100 at scale 0.333 becomes 33.
        int w = Math.max(1, (int) (bm.getWidth() * scale));
        int h = Math.max(1, (int) (bm.getHeight() * scale));
        return Bitmap.createScaledBitmap(bm, w, h, true);
    }

    /**
     * 服务环境标签: SIT、UT, 空为正式环境
     */
    public static String getHttpDnsTag() {
        // Reads board.env, so the tag is empty until ConfigUtils.init has loaded the config.
        return ConfigUtils.getInstance().get("board.env", "");
    }
}
