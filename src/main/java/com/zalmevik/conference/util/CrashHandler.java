/*
 * Installs one instance as the process-wide default uncaught exception handler, keeping the
 * previous handler. On a crash it sets crash flags in StoreUtil on non-TV builds, flushes logs,
 * then handleException writes a stack-trace log file and passes a report to ReportExecutor: TV
 * builds report directly with an action string, other builds hand over a params map. A false
 * result with a saved handler delegates to it; otherwise the app exits and kills its own process.
 */
package com.zalmevik.conference.util;

import android.os.Build;
import android.text.TextUtils;

import com.zalmevik.conference.engine.utils.FileUtil;
import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.conference.engine.utils.StoreUtil;
import com.zalmevik.conference.entity.ZipModel;
import com.zalmevik.conference.report.ReportExecutor;
import com.zalmevik.conference.rtc.SPUtil;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.HashMap;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = CrashHandler.class.getSimpleName();
    private Thread.UncaughtExceptionHandler mDefaultHandler;// 系统默认UncaughtException处理类
    private static CrashHandler mCrashHandler;

    public static String sAnrCallstackInfo;
    public static String sFgServiceInfo;

    private CrashHandler() {
    }//保证只有一个CrashHandler实例

    // 获取CrashHandler实例
    public static CrashHandler getInstance() {
        // Creates the single instance on first call; the private constructor keeps other code from
        // making another.
        if (mCrashHandler == null)
            mCrashHandler = new CrashHandler();
        return mCrashHandler;
    }

    // 初始化
    public void init() {
        // The old default is saved before replacing it so uncaughtException can delegate; a second
        // init call would save this instance as the old default.
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);//设置该CrashHandler为程序的默认处理器
    }

    // 当UncaughtException发生时会转入该函数来处理
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // On non-TV builds the crash flags are set first, before log flushing and reporting run.
        if (!BaseUtil.sIsTv) {
            StoreUtil.getInstance().setCrashLeadToRecycle(true);
            StoreUtil.getInstance().setHasReportCrash(false);
        }
        // 强制将残余日志写入文件中
        LogUtil.flushLog();
        // The saved handler takes over only when handleException returns false and one was saved;
        // false with no saved handler still takes the exit branch.
        if (!handleException(ex) && mDefaultHandler != null) {
            LogUtil.e(TAG, "default handle");
            //如果用户没有处理则让系统默认的异常处理器来处理
            mDefaultHandler.uncaughtException(thread, ex);
        } else {
            LogUtil.e(TAG, "defined handle");
            // Exits through AppExitManager, waits 3000 ms, then kills the process.
            AppExitManager.getInstance().appExit();
            BaseUtil.sleep(3000L);
            BaseUtil.killSelf();
        }
    }

    public void writeExceptionLog(Throwable ex) {
        String type = ex.toString();

        Writer info = new StringWriter();
        PrintWriter printWriter = new PrintWriter(info);
        ex.printStackTrace(printWriter);
        Throwable cause = ex.getCause();
        // The cause walk stops after 1001 causes, so a cyclic cause chain cannot loop forever.
        int count = 0;
        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
            if (++count > 1000)
                break;
        }
        printWriter.close();
        String msg = info.toString();

        long time = System.currentTimeMillis();
        String versionname = BaseUtil.getVersionName();
        String versionCode = BaseUtil.getVersionCode();
        String deviceId = BaseUtil.getDeviceId();
        int sdk = android.os.Build.VERSION.SDK_INT;

        String memorymsg = BaseUtil.getMemUsageInfo();
        String hiChatInfo = "";

        // Only when BaseUtil.isHiChat() holds is a fixed build-time field appended after the stack
        // trace.
        if (BaseUtil.isHiChat()) {
            hiChatInfo = ",sdkBuildTime:2023-03-01 12:07:59";
        }
        //exception/crash/anr
        String exceptionLog = "type:" + type + ",\nmsg:" + msg + hiChatInfo + ", time:" + time + ", versionname:" + versionname + ", versioncode:" + versionCode
                + ", deviceid:" + deviceId + ", sdk:" + sdk + ",\nmemorymsg:" + memorymsg;

        LogUtil.e(TAG, "exceptionLog is " + exceptionLog);
        FileUtil.writeCrashLog(BaseConst.LOG_PATH, exceptionLog);
    }

    public void writeThreadsLog(Throwable ex) {
        String type = ex.toString();

        long time = System.currentTimeMillis();
        String versionname = BaseUtil.getVersionName();
        String versionCode = BaseUtil.getVersionCode();
        String deviceId = BaseUtil.getDeviceId();
        int sdk = android.os.Build.VERSION.SDK_INT;
        String memorymsg = BaseUtil.getMemUsageInfo();
        // Thread information from BaseUtil replaces the stack trace here; handleException calls
        // this only for OutOfMemoryError on TV builds, and it writes through the overload taking
        // true as first argument.
        String msg = BaseUtil.getThreadsInfo();

        //exception/crash/anr
        String exceptionLog = "type:" + type + ",\nmemorymsg:" + memorymsg
                + ",\nmsg:" + msg + ", time:" + time + ", versionname:" + versionname
                + ", versioncode:" + versionCode + ", deviceid:" + deviceId + ", sdk:" + sdk;

        FileUtil.writeCrashLog(true, BaseConst.LOG_PATH, exceptionLog);
    }


    /**
     * 自定义错误处理,收集错误信息 发送错误报告等操作均在此完成.
     *
     * @param ex 异常信息
     * @return true:如果处理了该异常信息;否则返回false.
     */
    private boolean handleException(Throwable ex) {
        if (ex == null) return false;
        // resetAction runs before the certificate check, so the TV onCrash hook fires even when
        // that check fails.
        resetAction();
        // With an invalid certificate nothing is written or reported, and false hands the crash to
        // the saved default handler.
        if (!SignCheckUtil.isCertValid()) {
            LogUtil.e(TAG, "handleException invalid cert ignore:", ex);
            return false;
        }
        try {
            LogUtil.e(TAG, "handleException sIsTv:", BaseUtil.sIsTv, ",ex: ", ex.getMessage());
            getInstance().writeExceptionLog(ex);
            if (BaseUtil.sIsTv) {
                // The action starts with the SDK level and "|", e.g. "30|", then adds the trace
                // zip's server path and " : " for OutOfMemoryError, or sFgServiceInfo ("null" when
                // unset) for messages containing "startForeground".
                String action = Build.VERSION.SDK_INT + "|";
                if (ex instanceof OutOfMemoryError) {
                    getInstance().writeThreadsLog(ex);
                    ZipModel tarModel = ZipModel.saveTraceLog();
                    // The trace zip's local path is stored through SPUtil before the report is
                    // sent.
                    SPUtil.getInstance().setTraceLog(tarModel.getLocalPath());
                    action += tarModel.getServerPath() + " : ";
                } else if (ex.getMessage() != null && ex.getMessage().contains("startForeground")) {
                    action += sFgServiceInfo == null ? "null" : sFgServiceInfo;
                }
                ReportExecutor.getInstance().exceptionReport(ex, action);
            } else {
                HashMap<String, String> params = new HashMap<>();
                // A null or empty message is reported as "-1"; exceptioninfo holds at most 500
                // chars.
                params.put("exceptionmessage", !TextUtils.isEmpty(ex.getMessage()) ? ex.getMessage() : "-1");
                params.put("exceptionname", ex.getClass().getSimpleName());
                params.put("exceptioninfo", getInstance().getExceptionInfo(ex, 500));

                ReportExecutor.getInstance().prepareForExceptionReport(params);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    private void resetAction() {
        if (BaseUtil.sIsTv) {
            // Calls a static no-argument onCrash method by reflection, only on TV builds.
            ReflectUtil.invokeStatic("com.zalmevik.tv.videoconference.util.TvUtil",
                    "onCrash", void.class);
        }
    }

    public String getExceptionInfo(Throwable ex, int maxLen) {
        String type = ex.toString();

        Writer info = new StringWriter();
        PrintWriter printWriter = new PrintWriter(info);
        ex.printStackTrace(printWriter);
        Throwable cause = ex.getCause();
        int count = 0;
        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
            if (++count > 1000)
                break;
        }
        printWriter.close();
        String msg = info.toString();

        String exceptionLog = "type:" + type + ",msg:" + msg;
        // Cuts to maxLen chars, e.g. a 2000-char trace with maxLen 500 returns its first 500; a
        // negative maxLen always cuts and Math.max makes it return "".
        if (exceptionLog.length() > maxLen) {
            return exceptionLog.substring(0, Math.max(maxLen, 0));
        }
        return exceptionLog;
    }
}
