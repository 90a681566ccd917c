/*
 * Routes native crashes and ANRs through xCrash to a crash report, then uploads logs on the next
 * start. A single shared instance is both the configurator and the callback. `init` sets up xCrash
 * with this object as the callback, then calls `uploadLog`. `onCrash` queues an exception report
 * and sets a boolean stored under `TAG` through `SpTool`. A later `init` call sees that flag,
 * clears it, uploads logs and reports the uploaded path.
 */
package com.zalmevik.tv.videoconference.util;

import android.content.Context;
import android.content.pm.PackageManager;

import com.zalmevik.conference.engine.utils.FileUtil;
import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.conference.report.ReportExecutor;
import com.zalmevik.conference.util.LogUploadHelper;
import com.zalmevik.conference.util.SpTool;

import java.util.HashMap;

import xcrash.ICrashCallback;
import xcrash.XCrash;

public class XCrashHandler implements ICrashCallback {

    private static final String TAG = XCrashHandler.class.getSimpleName();
    /**
     * Created eagerly, so `get` never returns null.
     */
    private static XCrashHandler sInstance = new XCrashHandler();

    public static XCrashHandler get() {
        return sInstance;
    }

    public void init(Context context) {
        XCrash.init(context, new XCrash.InitParameters()
                .setAppVersion(getAppVersion(context))
                .setLogDir(FileUtil.getCrashPath(context))
                .disableJavaCrashHandler()
                .setNativeRethrow(true)
                .setNativeLogCountMax(10)
                .setNativeDumpAllThreadsWhiteList(new String[]{
                        "^Signal Catcher$",
                        "^Jit thread pool$",
                        ".*(R|r)ender.*",
                        ".*Chrome.*",
                }).setNativeDumpAllThreadsCountMax(10)
                .setNativeCallback(this)
                .setAnrRethrow(true)
                .setAnrLogCountMax(10)
                .setAnrCallback(this)
                .setPlaceholderCountMax(1)
                .setPlaceholderSizeKb(512)
                .setLogFileMaintainDelayMs(1000));
        // Runs on every `init` but acts only if a crash was flagged before.
        uploadLog();
    }

    @Override
    public void onCrash(String logPath, String emergency) throws Exception {
        LogUtil.i(TAG, "onCrash:", logPath, ", em:", emergency);
        HashMap<String, String> map = new HashMap<>();
        map.put("exceptionmessage", "xcrash");
        map.put("exceptionname", "xcrash");
        map.put("exceptioninfo", logPath);
        ReportExecutor.getInstance().prepareForExceptionReport(map);
        // This flag survives the process, which is how the next start knows to upload.
        SpTool.putBoolean(TAG, true);
    }

    private static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // A null version is passed on to xCrash unchanged.
            return null;
        }
    }

    private void uploadLog() {
        if (SpTool.getBoolean(TAG, false)) {
            // Cleared before the upload starts, so a failed upload is not retried on the next
            // start.
            SpTool.putBoolean(TAG, false);
            new LogUploadHelper().uploadLog(2, (ret, uploaded, path) -> {
                if (ret) {
                    // Reports "-2" when `ret` is true but nothing was uploaded, otherwise the
                    // path.
                    ReportExecutor.getInstance().exceptionReport(!uploaded ? "-2" : path);
                }
            });
        }
    }
}
