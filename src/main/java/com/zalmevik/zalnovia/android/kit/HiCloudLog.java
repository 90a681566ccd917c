/*
 * Process-wide logger that takes messages from the shorthand helpers and from WebRTC (as a
 * Loggable) and filters them against one severity threshold. Messages that pass are echoed to
 * Android logcat, appended to a rotating set of files in a chosen directory, and handed to an
 * optional callback. File output starts only after setLogDirPath picks a file. Writes then go
 * through one buffered stream guarded by the instance lock, which is flushed every ten thousand
 * characters and reopened on a new file once the current file reaches the size limit. startLogging
 * and flush toggle whether the stream is closed after every write.
 */
package com.zalmevik.zalnovia.android.kit;

import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import com.zalmevik.zalnovia.android.kit.engine.HiCloudRTCBase;
import com.zalmevik.zalnovia.android.kit.engine.HiCloudRTCEventHandler;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.zip.GZIPOutputStream;

import org.webrtc.Loggable;
import org.webrtc.Logging;

public class HiCloudLog implements Loggable {
    private final static String TAG = "HiCloudLog";
    /**
     * Number of rotating files, named rtc0.log through rtc4.log.
     */
    private static final int LOG_FILE_MAX = 5;
    /**
     * Character count that outputSize must exceed before the buffered stream is flushed.
     */
    private final static int FLUSH_LOG_SIZE = 10000;
    /**
     * Per-file size limit: switchFile skips files at or above it, and onLogMessage rotates once
     * totalWriteSize reaches it.
     */
    private final static int MAX_LOG_SIZE = 20000000;
    /**
     * Volatile so the unlocked null check in sharedInstance sees a fully built instance.
     */
    private volatile static HiCloudLog hiCloudLog = null;
    private BufferedOutputStream out = null;
    /**
     * Characters written since the last flush or close; both reset it.
     */
    private int outputSize = 0;
    private Logging.Severity logSeverity = Logging.Severity.LS_VERBOSE;
    private HiCloudRTCBase.LogLevel logUserSeverity = HiCloudRTCBase.LogLevel.Error;
    private boolean consoleEnable = true;
    private boolean compressEnable = false;
    private HiCloudRTCEventHandler.IHiCloudRTCLogCallback callback = null;
    private String logPath = null;
    private String usedLogName = null;
    /**
     * Characters in the current file, seeded from the file length when out is opened, so a reused
     * file's old content counts toward the limit.
     */
    private long totalWriteSize = 0;
    /**
     * When true, every write closes out right after writing, so each message reaches the file at
     * once and the next write reopens it in append mode; flush and destroyInstance set it,
     * startLogging clears it.
     */
    private boolean logClose = false;

    /**
     * One formatter per thread, because SimpleDateFormat keeps mutable state and onLogMessage is
     * called from many threads.
     */
    private static final ThreadLocal<SimpleDateFormat> SDF =
            new ThreadLocal<SimpleDateFormat>() {
                @Override
                protected SimpleDateFormat initialValue() {
                    return new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.ENGLISH);
                }
            };

    private HiCloudLog() {

    }

    /**
     * Double-checked locking: the first check skips the class lock once the instance exists, and
     * the second stops two racing threads from each building one.
     */
    public static HiCloudLog sharedInstance() {
        if (hiCloudLog == null) {
            synchronized (HiCloudLog.class) {
                if (hiCloudLog == null) {
                    hiCloudLog = new HiCloudLog();
                }
            }
        }
        return hiCloudLog;
    }

    /**
     * This sets close mode on the old instance and closes its file. A later sharedInstance() builds a fresh one
     * with no log directory, so its file output stays off until setLogDirPath is called again.
     */
    public static void destroyInstance() {
        synchronized (HiCloudLog.class) {
            if (hiCloudLog != null) {
                hiCloudLog.flushLogFile(true);
                hiCloudLog.closeLogFile();
                hiCloudLog = null;
            }
        }
    }

    /**
     * Clears close mode so later writes keep the stream open and buffered; does nothing if no
     * instance exists yet.
     */
    public static void startLogging() {
        synchronized (HiCloudLog.class) {
            if (hiCloudLog != null) {
                hiCloudLog.flushLogFile(false);
            }
        }
    }

    /**
     * Does not flush right away: it turns on close mode, so the next message and each one after it
     * are written and then closed until startLogging is called.
     */
    public static void flush() {
        synchronized (HiCloudLog.class) {
            if (hiCloudLog != null) {
                hiCloudLog.flushLogFile(true);
            }
        }
    }

    /**
     * Appends \r\n unless the text already ends with \n; for example "ready" becomes "ready\r\n"
     * while "ready\n" is kept, and null or empty text is returned as is.
     */
    private static String addNewLineAtRareIfNeeded(String msg) {
        if (!TextUtils.isEmpty(msg)) {
            if (msg.lastIndexOf("\n") != msg.length() - 1) {
                return msg + "\r\n";
            }
        }
        return msg;
    }
    // Shorthand logging helpers
    public static void v(String tag, String logInfo) {
        HiCloudLog.sharedInstance().onLogMessage(logInfo, Logging.Severity.LS_VERBOSE, tag);
    }

    /**
     * Debug messages use LS_INFO, the same as i, so they pass or fail the threshold together; f
     * likewise shares LS_ERROR with e.
     */
    public static void d(String tag, String logInfo) {
        HiCloudLog.sharedInstance().onLogMessage(logInfo, Logging.Severity.LS_INFO, tag);
    }

    public static void i(String tag, String logInfo) {
        HiCloudLog.sharedInstance().onLogMessage(logInfo, Logging.Severity.LS_INFO, tag);
    }

    public static void w(String tag, String logInfo) {
        HiCloudLog.sharedInstance().onLogMessage(logInfo, Logging.Severity.LS_WARNING, tag);
    }

    public static void e(String tag, String logInfo) {
        HiCloudLog.sharedInstance().onLogMessage(logInfo, Logging.Severity.LS_ERROR, tag);
    }

    public static void f(String tag, String logInfo) {
        HiCloudLog.sharedInstance().onLogMessage(logInfo, Logging.Severity.LS_ERROR, tag);
    }

    /**
     * Only records the close mode; the stream itself is closed by onLogMessage or closeLogFile.
     */
    private void flushLogFile(boolean close) {
        synchronized (this) {
            logClose = close;
        }
    }

    /**
     * Resetting both counters means the next open reads the file length back into totalWriteSize;
     * out is dropped even if close throws, so a later write opens a new stream.
     */
    private void closeLogFile() {
        synchronized (this) {
            outputSize = 0;
            totalWriteSize = 0;
            try {
                if (out != null) {
                    out.close();
                    out = null;
                }
            } catch (Exception e) {
                out = null;
            }
        }
    }

    /**
     * Maps the level through levelTransform before storing it as the threshold, so Debug behaves
     * as Info and Fatal as Error.
     */
    public void setLogLevel(HiCloudRTCBase.LogLevel severity) {
        logSeverity = levelTransform(severity);
    }

    public void setConsoleEnabled(boolean enabled) {
        consoleEnable = enabled;
    }
    public void setLogCompressEnabled(boolean enabled) {
        compressEnable = enabled;
    }
    /**
     * Returns false for a null or empty path or when the directory can't be created; otherwise
     * closes the current stream, picks a file with switchFile, and returns true even if switchFile
     * fails.
     */
    public boolean setLogDirPath(String path) {
        if (TextUtils.isEmpty(path))
            return false;
        File dir = new File(path);
        boolean exist = true;
        if (!dir.exists()) {
            exist = dir.mkdirs();
        }
        if (exist) {
            closeLogFile();
            switchFile(path);
        }
        return exist;
    }

    public void setLogCallback(HiCloudRTCEventHandler.IHiCloudRTCLogCallback callback) {
        this.callback = callback;
    }

    /**
     * Picks the file to write in path: the first of rtc0.log to rtc4.log that is missing (created
     * empty) or under MAX_LOG_SIZE bytes; if all five are full, the least recently modified one is
     * deleted and recreated. For example, with rtc0.log full and rtc1.log missing, rtc1.log is
     * created and used. On an IOException the previous name is restored and false returned.
     */
    private boolean switchFile(String path) {
        synchronized (this) {
            long oldestTime = Long.MAX_VALUE;
            String oldestLogName = null;
            String oldLogName = usedLogName;
            try {
                usedLogName = null;
                for (int i = 0; i < LOG_FILE_MAX; ++i) {
                    String name = "rtc" + i + ".log";
                    File file = new File(path, name);
                    if (!file.exists()) {
                        file.createNewFile();
                        usedLogName = name;
                        break;
                    } else if (file.length() < MAX_LOG_SIZE) {
                        usedLogName = name;
                        break;
                    } else {
                        if (file.lastModified() < oldestTime) {
                            oldestTime = file.lastModified();
                            oldestLogName = name;
                        }
                    }
                }
                if (usedLogName == null) {
                    if (oldestLogName != null) {
                        usedLogName = oldestLogName;
                    } else {
                        usedLogName = "rtc0.log";
                    }
                    File file = new File(path, usedLogName);
                    file.delete();
                    file.createNewFile();
                }
                // Set only after a file was chosen, so rotation in onLogMessage reuses this
                // directory.
                logPath = path;
                Log.d(TAG, "switchFile path:" + path + ",usedLogName:" + usedLogName);
            } catch (IOException e) {
                Log.e(TAG, "switchFile path:" + path + "error:" + e +
                        ", revert to backup file:" + oldLogName);
                usedLogName = oldLogName;
                return false;
            }
        }
        return true;
    }

    private Logging.Severity levelTransform(HiCloudRTCBase.LogLevel logLevel) {
        Logging.Severity severity = Logging.Severity.LS_ERROR;
        switch (logLevel) {
            case Info:
            case Debug:
                severity = Logging.Severity.LS_INFO;
                break;
            case Error:
            case Fatal:
                severity = Logging.Severity.LS_ERROR;
                break;
            case Warn:
                severity = Logging.Severity.LS_WARNING;
                break;
            case Verbose:
                severity = Logging.Severity.LS_VERBOSE;
                break;
            case None:
                severity = Logging.Severity.LS_NONE;
                break;
            default:
                severity = Logging.Severity.LS_ERROR;
                break;
        }
        return severity;
    }

    /**
     * Maps back for the callback; because d and i both log at LS_INFO, their messages reach the
     * callback as Info.
     */
    private HiCloudRTCBase.LogLevel severityTransform(Logging.Severity severity) {
        HiCloudRTCBase.LogLevel logLevel = HiCloudRTCBase.LogLevel.Error;
        switch (severity) {
            case LS_INFO:
                logLevel = HiCloudRTCBase.LogLevel.Info;
                break;
            case LS_ERROR:
                logLevel = HiCloudRTCBase.LogLevel.Error;
                break;
            case LS_WARNING:
                logLevel = HiCloudRTCBase.LogLevel.Warn;
                break;
            case LS_VERBOSE:
                logLevel = HiCloudRTCBase.LogLevel.Verbose;
                break;
            case LS_NONE:
                logLevel = HiCloudRTCBase.LogLevel.None;
                break;
            default:
                logLevel = HiCloudRTCBase.LogLevel.Error;
                break;
        }
        return logLevel;
    }

    @Override
    public void onLogMessage(String message, Logging.Severity severity, String module) {
        // Logging.Severity compares by declaration order (verbose, info, warning, error, none), so
        // a message passes at or above the threshold: with LS_WARNING set, LS_ERROR passes and
        // LS_INFO is dropped.
        if (logSeverity.compareTo(severity) <= 0) {
            if(consoleEnable){
                switch (severity) {
                    case LS_VERBOSE:
                        Log.v(module, message);
                        break;
                    case LS_INFO:
                        Log.i(module, message);
                        break;
                    case LS_WARNING:
                        Log.w(module, message);
                        break;
                    case LS_ERROR:
                        Log.e(module, message);
                        break;
                    // LS_NONE, or any other value, goes to Log.d.
                    default :
                        Log.d(module, message);
                        break;
                }
            }

            // Set only by switchFile, so file output stays off until setLogDirPath has run.
            if(usedLogName != null){
                try {
                    String dateTime;
                    String levelStr;
                    dateTime = SDF.get().format(new Date());
                    switch (severity) {
                        case LS_VERBOSE:
                            levelStr = "V";
                            break;
                        case LS_INFO:
                            levelStr = "I";
                            break;
                        case LS_WARNING:
                            levelStr = "W";
                            break;
                        case LS_ERROR:
                            levelStr = "E";
                            break;
                        default:
                            levelStr = "D";
                            break;
                    }
                    String threadIdStr = Process.myPid() + " " + Process.myTid();
                    // Each line holds date and time, a one-letter level, pid and tid, module and
                    // message, separated by | and ending in \r\n.
                    String logString = dateTime + " " + levelStr + "|" + threadIdStr + "|" + module + "|" + addNewLineAtRareIfNeeded(message);
                    synchronized (this) {
                        // Rotation is checked before writing, so the message that crosses the
                        // limit still lands in the old file and the next one starts the new file.
                        if (totalWriteSize >= MAX_LOG_SIZE) {
                            closeLogFile();
                            switchFile(logPath);
                        }
                        if (out == null){
                            File file = new File(logPath, usedLogName);
                            totalWriteSize = file.length();
                            out = new BufferedOutputStream(new FileOutputStream(file, true));
                        }
                        out.write(logString.getBytes());
                        // Sizes count characters rather than encoded bytes, so the limits are
                        // approximate for text that is not single-byte.
                        outputSize += logString.length();
                        totalWriteSize += logString.length();
                        // In close mode, closing the stream also writes out its buffer, so no
                        // separate flush is needed.
                        if(logClose) {
                            closeLogFile();
                        }
                        else if (outputSize > FLUSH_LOG_SIZE) {
                             out.flush();
                             outputSize = 0;
                        }
                    }
                } catch (Exception e) {
                    // A write failure is only reported to logcat; the callback below still runs.
                    Log.e(TAG, "onLogMessage error:" + e);
                }
            }
            // Read once into a local so a concurrent setLogCallback(null) can't clear it between
            // the check and the call.
            HiCloudRTCEventHandler.IHiCloudRTCLogCallback logCallback = callback;
            if (logCallback != null)
                logCallback.onLog(message, severityTransform(severity), module);
        }
    }

    /**
     * Writes a gzip copy of orgFile to the same path with .gz appended, copying 1024 bytes at a
     * time; the original file is left in place.
     */
    private static void doCompressFile(String orgFile) {
        try {
            GZIPOutputStream gzipOut = null;
            try {
                gzipOut = new GZIPOutputStream(new FileOutputStream(orgFile + ".gz"));
            } catch (FileNotFoundException e) {

            }
            int size = 0;
            byte[] buffer = new byte[1024];
            FileInputStream in = null;
            try {
                in = new FileInputStream(orgFile);
            } catch (FileNotFoundException e) {

            }
            while ((size = in.read(buffer)) > 0) {
                gzipOut.write(buffer, 0, size);
            }
            in.close();
            gzipOut.finish();
            gzipOut.close();
        } catch (IOException e) {

        }
    }
}
