package com.zalmevik.effect.utils;

import android.app.ActivityManager;
import android.content.Context;

/**
 * How far a frame is scaled down before portrait matting and face detection run on it.
 */
public class InputSizeManager {
    /** The largest input the engine takes, on the long side. */
    private static final int MAX_INPUT_SIZE = 1280;
    /** The input size that keeps matting in real time, on the long side. */
    private static final int PREFER_INPUT_SIZE = 640;
    private static final int LOW_RAM_INPUT_SIZE = 320;

    public static float getMaxPossibleRatio(Context context, int width, int height) {
        return ratioFor(MAX_INPUT_SIZE, width, height);
    }

    /** Smaller on low-memory devices; never above the largest possible ratio. */
    public static float getPreferSampleSize(Context context, int width, int height) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        int size = am != null && am.isLowRamDevice() ? LOW_RAM_INPUT_SIZE : PREFER_INPUT_SIZE;
        return Math.min(ratioFor(size, width, height), getMaxPossibleRatio(context, width, height));
    }

    private static float ratioFor(int size, int width, int height) {
        int longSide = Math.max(width, height);
        return longSide <= 0 ? 1f : Math.min(1f, (float) size / longSide);
    }
}
