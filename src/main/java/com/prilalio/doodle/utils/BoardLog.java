/*
 * Static logging that writes to logcat and, except for v, hands each line to the singleton. The
 * singleton buffers timestamped lines only while a log directory is set. The buffer is appended to
 * board.log in that directory once it reaches FLUSH_SIZE, or when flushSaveBuffer(true) forces it.
 * Lines logged while no directory is set are not kept.
 */
package com.prilalio.doodle.utils;

import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 白板日志: 打印到logcat, 设置了日志目录时同时缓存并写入 board.log
 */
public class BoardLog {
    private static final String FILE_NAME = "board.log";
    /**
     * 16 * 1024 = 16384 buffered characters before a non-forced write.
     */
    private static final int FLUSH_SIZE = 16 * 1024;
    private static final BoardLog sInstance = new BoardLog();

    private final StringBuilder mBuffer = new StringBuilder();
    /**
     * SimpleDateFormat is not thread-safe, so it is only used inside the mBuffer lock.
     */
    private final SimpleDateFormat mFormat = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.CHINA);
    private String mLogDir;

    public static BoardLog sharedInstance() {
        return sInstance;
    }

    public void setLogDirPath(String path) {
        // Uses the same lock as save and flush, so a directory change never lands in the middle of
        // buffering.
        synchronized (mBuffer) {
            mLogDir = path;
        }
    }

    public static void v(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
        sInstance.save("D", tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
        sInstance.save("I", tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
        sInstance.save("W", tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
        sInstance.save("E", tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
        sInstance.save("E", tag, msg + " " + Log.getStackTraceString(tr));
    }

    /**
     * 写入缓存的日志; force 为 false 时只在缓存够大时写入
     */
    public static void flushSaveBuffer(boolean force) {
        // With force true, any non-empty buffer is written, whatever its size.
        sInstance.flush(force);
    }

    private void save(String level, String tag, String msg) {
        synchronized (mBuffer) {
            // Without a directory the line is dropped, not kept for later.
            if (TextUtils.isEmpty(mLogDir)) {
                return;
            }
            mBuffer.append(mFormat.format(new Date())).append(' ').append(level).append('/')
                    .append(tag).append(": ").append(msg).append('\n');
        }
        // Runs after the lock is released; flush takes the lock again itself.
        flush(false);
    }

    private void flush(boolean force) {
        String text;
        String dir;
        synchronized (mBuffer) {
            // For example, 10,000 buffered characters and force false means return; force true
            // writes them.
            if (mBuffer.length() == 0 || (!force && mBuffer.length() < FLUSH_SIZE)) {
                return;
            }
            text = mBuffer.toString();
            // The buffer is cleared under the lock and the file is written outside it, so other
            // threads can keep logging during disk I/O. Text whose write fails is lost.
            mBuffer.setLength(0);
            dir = mLogDir;
        }
        // The directory can be cleared between buffering and this point; the taken text is then
        // discarded.
        if (TextUtils.isEmpty(dir)) {
            return;
        }
        File folder = new File(dir);
        if (!folder.exists() && !folder.mkdirs()) {
            return;
        }
        // Opened in append mode, so each flush adds to board.log instead of overwriting it.
        try (FileWriter writer = new FileWriter(new File(folder, FILE_NAME), true)) {
            writer.write(text);
        } catch (IOException e) {
            Log.e("BoardLog", "flush:" + e.getMessage());
        }
    }
}
