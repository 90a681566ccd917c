package com.ju.lib.datacommunication.network.http.utils;

import android.util.Log;

/**
 * Log helper of the HTTP library: the arguments are joined into one message. setEnable(false), as
 * HttpConfig.setEnableLog asks, turns the d and i levels off.
 */
public class HttpLog {
    private static volatile boolean sEnable = true;

    public static void setEnable(boolean enable) {
        sEnable = enable;
    }

    public static void d(String tag, Object... args) {
        if (sEnable) {
            Log.d(tag, join(args));
        }
    }

    public static void i(String tag, Object... args) {
        if (sEnable) {
            Log.i(tag, join(args));
        }
    }

    public static void w(String tag, Object... args) {
        Log.w(tag, join(args));
    }

    public static void w(String tag, Throwable throwable, Object... args) {
        Log.w(tag, join(args), throwable);
    }

    public static void e(String tag, Object... args) {
        Log.e(tag, join(args));
    }

    private static String join(Object... args) {
        StringBuilder sb = new StringBuilder();
        if (args != null) {
            for (Object arg : args) {
                sb.append(arg);
            }
        }
        return sb.toString();
    }
}
