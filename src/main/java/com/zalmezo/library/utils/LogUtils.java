/*
 * Static logging helpers that forward to android.util.Log under one tag, and only while the status
 * flag is set.
 */
package com.zalmezo.library.utils;

import android.util.Log;

/**
 * 描述:     log基础工具类
 */
public class LogUtils {

    static String TAG = "LogUtils";

    private static boolean status;

    public static void i(String logs) {
        if (status)
            Log.i(TAG, logs);
    }

    public static void e(String logs) {
        if (status)
            Log.e(TAG, logs);
    }
}
