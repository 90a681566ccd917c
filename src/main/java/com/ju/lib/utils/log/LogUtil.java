package com.ju.lib.utils.log;

import android.util.Log;

/**
 * Library log helper: the arguments are joined into one message, so callers pass pieces instead of
 * building strings. A Throwable among the arguments prints its stack trace.
 */
public class LogUtil {

    public static void d(String tag, Object... args) {
        Log.d(tag, join(args));
    }

    public static void i(String tag, Object... args) {
        Log.i(tag, join(args));
    }

    public static void w(String tag, Object... args) {
        Log.w(tag, join(args));
    }

    public static void e(String tag, Object... args) {
        Log.e(tag, join(args));
    }

    public static void e(String tag, Object arg, Throwable throwable) {
        Log.e(tag, String.valueOf(arg), throwable);
    }

    private static String join(Object... args) {
        if (args == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder();
        for (Object arg : args) {
            if (arg instanceof Throwable) {
                sb.append(Log.getStackTraceString((Throwable) arg));
            } else {
                sb.append(arg);
            }
        }
        return sb.toString();
    }
}
