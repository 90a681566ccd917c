/*
 * Wraps android.util.Log so callers pass any number of objects that are joined into one message,
 * with debug and verbose output switchable globally.
 */
package com.ju.widget.sdk.util;

public class Log {

    /**
     * Starts true, so d and v output stays on until setDebug(false) is called.
     */
    private static boolean isDebug = true;

    public static final void setDebug(boolean b) {
        isDebug = b;
    }

    public static final void e(String tag, Object... msg) {
        android.util.Log.e(tag, generateMessage(msg));
    }

    public static final void w(String tag, Object... msg) {
        android.util.Log.w(tag, generateMessage(msg));
    }

    public static final void i(String tag, Object... msg) {
        android.util.Log.i(tag, generateMessage(msg));
    }

    public static final void d(String tag, Object... msg) {
        if (isDebug) {
            android.util.Log.i(tag, generateMessage(msg));
        }
    }

    public static final void v(String tag, Object... msg) {
        if (isDebug) {
            android.util.Log.v(tag, generateMessage(msg));
        }
    }


    /**
     * Appends each object followed by a space, so ("id", 3) gives "id 3 " and a null element
     * prints as null.
     */
    private static final String generateMessage(Object... msg) {
        StringBuilder sb = new StringBuilder();
        for (Object msgObj : msg) {
            sb.append(msgObj).append(" ");
        }
        return sb.toString();
    }

}
