/*
 * Routes log calls two ways. The e, w, i and d methods pass their arguments to LibLog at the
 * matching level and also to LibLog.f_d with a process and thread id prefix. The li, ld and lv
 * methods join their arguments into one string and write it through android.util.Log, split into
 * pieces of at most 4000 characters.
 */
package com.zalmevik.conference.engine.utils;

import android.util.Log;

import com.zalmevik.conference.board.WhiteBoardProxy;

import java.lang.reflect.Method;

/**
 * 此工具类封装了LibLog中的log方法.
 */
public class LogUtil {
    private static final String TAG = "LogUtil";

    public static void e(String tag, Object arg, Throwable throwable) {
        // LibLog takes the throwable before the message here, unlike the varargs overloads.
        LibLog.e(tag, throwable, arg);
        // Only this f_d copy gets the pid and tid prefix; the level call above receives the bare
        // argument.
        LibLog.f_d(tag, throwable, wrapWithPid(arg));
    }

    public static void e(String tag, Object... args) {
        LibLog.e(tag, args);
        LibLog.f_d(tag, wrapWithPid(args));
    }

    public static void w(String tag, Object... args) {
        LibLog.w(tag, args);
        LibLog.f_d(tag, wrapWithPid(args));
    }

    public static void i(String tag, Object... args) {
        LibLog.i(tag, args);
        LibLog.f_d(tag, wrapWithPid(args));
    }

    public static void d(String tag, Object... args) {
        LibLog.d(tag, args);
        LibLog.f_d(tag, wrapWithPid(args));
    }

    public static void li(String tag, Object... infomation) {
        log("i", tag, infomation);
    }

    public static void ld(String tag, Object... infomation) {
        log("d", tag, infomation);
    }

    public static void lv(String tag, Object... infomation) {
        log("v", tag, infomation);
    }

    /**
     * Nothing is written when no arguments are given, because buildMessage then returns null.
     */
    private static void log(String level, String tag, Object... infomation) {
        String msg = buildMessage(infomation, "|");
        if (msg == null) {
            return;
        }
        if (msg.length() <= 4000) {
            realLog(level, tag, msg);
            return;
        }

        // Emits 4000-character slices until at most 4000 remain. For example, 9000 characters go
        // out as 4000, 4000 and then 1000.
        while (true) {
            String sub = msg.substring(0, 4000);
            realLog(level, tag, sub);
            msg = msg.substring(4000);
            int len = msg.length();
            if (len <= 4000) {
                if (len > 0) {
                    realLog(level, tag, msg);
                }
                break;
            }
        }
    }

    // 通过反射按级别名调用android.util.Log的对应方法
    private static void realLog(String level, String tag, String msg) {
        try {
            Method logMethod = Log.class
                    .getMethod(level, String.class, String.class);
            logMethod.invoke(null, tag, msg);
        } catch (Throwable e) {
        }
    }

    /**
     * Each prefix is appended first, then every argument through append, so a null argument
     * appears as "null".
     */
    private static String buildMessage(Object[] infomation, String... prefix) {
        if (infomation == null || infomation.length == 0) {
            return null;
        }
        StringBuilder msg = new StringBuilder();
        if (prefix != null) {
            for (String p : prefix) {
                msg.append(p);
            }
        }
        for (Object o : infomation) {
            msg.append(o);
        }
        return msg.toString();
    }

    public static String getPidAndTidMsg() {
        return StringUtils.jointString(String.valueOf(android.os.Process.myPid()), " ", String.valueOf(android.os.Process.myTid()),
                "|");
    }

    private static Object[] wrapWithPid(Object... args) {
        String msg = getPidAndTidMsg();
        return wrapMsg(msg, args);
    }

    /**
     * Builds a new array with newMsg first. For example, ("x", "a", "b") becomes {"x", "a", "b"}.
     */
    private static Object[] wrapMsg(String newMsg, Object... msgs) {
        Object[] ms = new Object[1 + msgs.length];
        ms[0] = newMsg;
        for (int i = 0; i < msgs.length; i++) {
            ms[i + 1] = msgs[i];
        }
        return ms;
    }

    private static String doWithMsg(Object... args) {
        StringBuffer sb = new StringBuffer();
        for (Object arg : args) {
            if (arg != null) {
                sb.append(arg.toString());
            }
        }
        String pidAndTid = getPidAndTidMsg();
        return StringUtils.jointString(pidAndTid, sb.toString());
    }

    /**
     * Writes a "flushLog" entry, then flushes LibLog, then WhiteBoardProxy.
     */
    public static void flushLog() {
        LogUtil.e(TAG, "flushLog");
        LibLog.flushLog();
        WhiteBoardProxy.flushLog();
    }
}
