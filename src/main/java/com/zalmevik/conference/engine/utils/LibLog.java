/*
 * Sends d, i, w and e messages straight to logcat, while f_d lines get a timestamp and go into one
 * shared static buffer, which is written to app.log in the directory set by path. Nothing reaches
 * the file until path has been called, and the buffer goes to disk once it outgrows its limit or
 * when flushLog is called; the methods that touch the buffer are synchronized on the class.
 */
package com.zalmevik.conference.engine.utils;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日志: d/i/w/e 输出到 logcat, f_d 写入 path() 设定目录下的日志文件 (缓冲, flushLog 时落盘).
 */
public class LibLog {
    /**
     * Limit in characters, 16384; any write that leaves the buffer longer than this flushes it at
     * once.
     */
    private static final int BUFFER_SIZE = 16 * 1024;
    private static final StringBuilder sBuffer = new StringBuilder();
    private static final SimpleDateFormat sTime = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US);
    private static String sLogFile;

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

    public static void e(String tag, Throwable throwable, Object arg) {
        Log.e(tag, String.valueOf(arg), throwable);
    }

    public static void f_d(String tag, Object... args) {
        write(tag, join(args));
    }

    /**
     * With a null throwable the message still gets a trailing newline, because the trace is then
     * empty.
     */
    public static void f_d(String tag, Throwable throwable, Object... args) {
        StringWriter trace = new StringWriter();
        if (throwable != null) {
            throwable.printStackTrace(new PrintWriter(trace));
        }
        write(tag, join(args) + "\n" + trace);
    }

    /**
     * 设置日志目录; dir 与 separator 拼出日志文件.
     */
    public static synchronized void path(String dir, String separator) {
        // Flushes first, so lines gathered for the previous file are not written into the new one.
        flushLog();
        new File(dir).mkdirs();
        sLogFile = dir + separator + "app.log";
    }

    public static synchronized void flushLog() {
        if (sLogFile == null || sBuffer.length() == 0) {
            return;
        }
        try (FileWriter writer = new FileWriter(sLogFile, true)) {
            writer.write(sBuffer.toString());
        } catch (IOException e) {
            Log.e("LibLog", "flushLog", e);
        }
        // The buffer is emptied after every write attempt, whether or not the file write
        // succeeded.
        sBuffer.setLength(0);
    }

    private static synchronized void write(String tag, String msg) {
        // Until path sets a file, f_d lines are dropped rather than buffered.
        if (sLogFile == null) {
            return;
        }
        sBuffer.append(sTime.format(new Date())).append(' ').append(tag).append(": ").append(msg).append('\n');
        if (sBuffer.length() > BUFFER_SIZE) {
            flushLog();
        }
    }

    /**
     * Concatenates with no separator, so join("id=", 5) gives "id=5"; a null element prints as
     * "null" and a null array gives an empty string.
     */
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
