/*
 * Routes whiteboard logging to the log of com.prilalio.doodle.utils.BoardLog. The shared instance
 * forwards directory and flush calls, and the static v/d/i/w/e methods forward each message with
 * its tag unchanged, so both classes write one log.
 */
package com.solnevia.doodleview.utils;

/**
 * 白板日志(v1): 与 com.prilalio.doodle.utils.BoardLog 写同一个日志
 */
public class BoardLog {
    /**
     * Created eagerly when the class loads; it holds no state of its own.
     */
    private static final BoardLog sInstance = new BoardLog();

    public static BoardLog sharedInstance() {
        return sInstance;
    }

    public void setLogDirPath(String path) {
        // Sets the directory on the library's singleton, not on this object.
        com.prilalio.doodle.utils.BoardLog.sharedInstance().setLogDirPath(path);
    }

    public void flushSaveBuffer(boolean force) {
        // Instance method here, but it calls a static method of the library class.
        com.prilalio.doodle.utils.BoardLog.flushSaveBuffer(force);
    }

    public static void v(String tag, String msg) {
        com.prilalio.doodle.utils.BoardLog.v(tag, msg);
    }

    public static void d(String tag, String msg) {
        com.prilalio.doodle.utils.BoardLog.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        com.prilalio.doodle.utils.BoardLog.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        com.prilalio.doodle.utils.BoardLog.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        com.prilalio.doodle.utils.BoardLog.e(tag, msg);
    }

    /**
     * Passes the throwable through so the library can log it with the message.
     */
    public static void e(String tag, String msg, Throwable tr) {
        com.prilalio.doodle.utils.BoardLog.e(tag, msg, tr);
    }
}
