/*
 * Packs the app's log folder into a zip and tracks where the zip lives locally and on the log
 * server, using one shared instance. Each entry point marks the instance as saving and builds a
 * runnable that gathers extra files into the log folder. It then calls create to fix the zip name
 * and paths, and hands the folder, target path, runnable and callback to ZipUtils.zipFolder. The
 * phone path adds a system-property dump. The TV path, only on meeting boxes, refreshes ANR and
 * tombstone copies, device logs, properties and top output. Trace logs reuse the TV path, and the
 * result is then uploaded and deleted.
 */
package com.zalmevik.conference.entity;

import android.os.Build;

import com.zalmevik.conference.engine.ConferenceManager;
import com.zalmevik.conference.engine.utils.FileUtil;
import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.conference.engine.utils.StoreUtil;
import com.zalmevik.conference.http.HttpApi;
import com.zalmevik.conference.rtc.RtcWrapper;
import com.zalmevik.conference.rtc.SPUtil;
import com.zalmevik.conference.task.Callback;
import com.zalmevik.conference.util.BaseUtil;
import com.zalmevik.conference.util.LogUploadHelper;
import com.zalmevik.conference.util.RuntimeUtil;
import com.zalmevik.conference.util.ZipUtils;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日志 Zip Model Bean
 */
public class ZipModel {
    private static final String TAG = "ZipModel";
    /**
     * Created eagerly; every static entry point works on this one instance, so a new request
     * overwrites the name and paths of the previous one.
     */
    private static ZipModel sInstance = new ZipModel();

    /**
     * Day used as the folder segment of the server path.
     */
    private SimpleDateFormat mYMD = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

    /**
     * Second-resolution timestamp in zip names, so zips made in different seconds get different
     * names.
     */
    private SimpleDateFormat mYMDHMS = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.getDefault());

    private String mLogPath;
    private String mLocalPath;
    private String mName;
    private String mServerPath;

    /**
     * Each entry point sets this to true, and create sets it back to false before zipFolder is
     * called.
     */
    private boolean mSaving;

    @LogUploadHelper.Type
    public int mType = 0;

    private ZipModel() {
    }

    public static ZipModel getInstance() {
        return sInstance;
    }

    private ZipModel create(@LogUploadHelper.Type int type, String logPath, String customId) {
        mType = type;
        // GET_LOGS gets a short name of app name plus timestamp; every other type uses the
        // detailed device name, which carries a meeting id for any type except DEFAULT.
        boolean directUpload = type == LogUploadHelper.Type.GET_LOGS;
        if (directUpload) {
            mName = BaseUtil.getAppName() + "_" + mYMDHMS.format(new Date()) + ".zip";
        } else {
            mName = getZipName(type != LogUploadHelper.Type.DEFAULT, customId);
        }
        // The zip sits beside the log folder: for a log path a/b/logs, the substring keeps a/b,
        // and the local path becomes a/b/ plus the zip name. The path must contain a separator for
        // the substring to work.
        int index = logPath.lastIndexOf(File.separator);
        mLogPath = logPath;
        mLocalPath = logPath.substring(0, index) + File.separator + mName;
        // Non-TV builds store the local path so it can be read back later.
        if (!BaseUtil.sIsTv) {
            StoreUtil.getInstance().setUploadLogPath(mLocalPath);
        }
        // The server path combines the day folder with the same file name as the local zip.
        mServerPath = String.format("http://logs.example/exportfiles/%s/%s", mYMD.format(new Date()), mName);
        mSaving = false;
        LogUtil.i(TAG, "created");
        return sInstance;
    }

    /**
     * 获取zip文件名
     * 格式: deviceId_[会议ID_]deviceType_deviceModel_SDK_customerId_versionName_versionCode_time.zip
     *
     * @param hasConfereceId 是否需要会议ID
     */
    private String getZipName(boolean hasConfereceId, String aid) {
        // Phones and pads take the device id and meeting id from the app store and
        // ConferenceManager, and use the phone model with its spaces turned into dashes. Other
        // devices use BaseUtil and the RTC engine model instead.
        boolean phone = BaseUtil.isPhone() || !BaseUtil.isNotPad();
        String deviceId = (phone ? StoreUtil.getInstance().getDeviceId() : BaseUtil.getDeviceId());
        // A meeting id already carries a trailing underscore, so "%s_%s%d" gives dev_M_5 with an
        // id and dev_5 without one.
        String id = hasConfereceId ? (phone ? ConferenceManager.get().getMeetingId(true) : RtcWrapper.rtcEngine().getModel().getConferenceId()) + "_" : "";
        String model = phone ? BaseUtil.getPhoneModel().replace(" ", "-") : BaseUtil.getDeviceModel();
        int type = BaseUtil.getDeviceType();
        String name = String.format(Locale.getDefault(), "%s_%s%d_%s_%d_%s_%s_%s_%s.zip",
                deviceId, id, type, model, Build.VERSION.SDK_INT, aid,
                BaseUtil.getVersionName(), BaseUtil.getVersionCode(), mYMDHMS.format(new Date()));
        LogUtil.i(TAG, "getZipName:", name);
        return name;
    }

    public boolean savingAndUploading() {
        // Reports busy while an entry point is preparing, while ZipUtils reports zipping, or when
        // the log path is a regular file.
        return mSaving || ZipUtils.sZipping || new File(mLogPath).isFile();
    }

    public String getLogPath() {
        return mLogPath;
    }

    public String getLocalPath() {
        return mLocalPath;
    }

    public String getServerPath() {
        return mServerPath;
    }

    /**
     * 保存手机log
     */
    public static ZipModel handlePhoneZipLog() {
        ZipModel zipModel = getInstance();
        // An AUTO zip still in progress is reused rather than started again. Its type resets to
        // DEFAULT.
        if (zipModel.mType == LogUploadHelper.Type.AUTO && zipModel.savingAndUploading()) {
            LogUtil.i(TAG, "handlePhoneZipLog has auto");
            zipModel.mType = LogUploadHelper.Type.DEFAULT;
            return zipModel;
        }
        // Any other case starts a fresh DEFAULT zip without a callback.
        return handlePhoneZipLog(LogUploadHelper.Type.DEFAULT, null);
    }

    public static ZipModel handlePhoneZipLog(@LogUploadHelper.Type int type, Callback<Boolean> callback) {
        ZipModel zipModel = getInstance();
        // Marked before any work so savingAndUploading reports busy; create clears the flag again.
        zipModel.mSaving = true;
        String logPath = FileUtil.getAllLogPath(BaseUtil.sApp);
        LogUtil.d(TAG, "handlePhoneZipLog:", type, " -> ", logPath);
        // Writes getprop output to prop.txt in the log folder only when that file is missing, so
        // an existing dump is kept. A write error is logged and does not stop the zip.
        Runnable runnable = () -> {
            String p = logPath + File.separator + "prop.txt";
            if (!new File(p).exists()) {
                LogUtil.d(TAG, "handlePhoneZipLog, getprop");
                try (FileWriter fileWriter = new FileWriter(p)) {
                    fileWriter.write(RuntimeUtil.runSh("getprop"));
                    fileWriter.flush();
                } catch (Throwable t) {
                    LogUtil.e(TAG, "handlePhoneZipLog, write prop error:", t);
                }
            }
        };
        // Must run before zipFolder, because getLocalPath comes from create.
        zipModel.create(type, logPath, StoreUtil.getInstance().getCustomerId());
        ZipUtils.zipFolder(logPath, zipModel.getLocalPath(), runnable, callback);
        return zipModel;
    }

    public static ZipModel handleTvZipLog(@LogUploadHelper.Type int type, String aid, Callback<Boolean> callback) {
        ZipModel zipModel = getInstance();
        zipModel.mSaving = true;
        zipModel.mType = type;
        // Blanked until create recomputes it a few lines below.
        zipModel.mLocalPath = "";
        String logPath = FileUtil.getAllLogPath(BaseUtil.sApp);
        LogUtil.i(TAG, "handleTvZipLog:", type, ", cid:", aid, " -> ", logPath);
        Runnable runnable = () -> {
            // All collection happens only on meeting boxes; on other TVs the runnable does nothing
            // and just the existing folder is zipped.
            if (BaseUtil.isMeetingBox()) {
                // Old anr and tombstones copies are removed first, so the copies from /data do not
                // merge with stale files.
                String anrPath = logPath + "/anr";
                RuntimeUtil.runResult(new String[]{"rm", "-rf", anrPath});
                String tombstonesPath = logPath + "/tombstones";
                RuntimeUtil.runResult(new String[]{"rm", "-rf", tombstonesPath});
                RuntimeUtil.runResult(new String[]{"cp", "-rf", "/data/anr", logPath});
                RuntimeUtil.runResult(new String[]{"cp", "-rf", "/data/tombstones", logPath});
                // TRACE, used by saveTraceLog, skips copying device system logs.
                if (type != LogUploadHelper.Type.TRACE) {
                    if (BaseUtil.isVhdT()) {
                        // Opens permissions under /data/log through su so the three rotated
                        // other.log files can be copied into a freshly made log subfolder.
                        RuntimeUtil.runSu("chmod 777 " + "/data/log/" + "*");
                        String LOG_PATH2 = logPath + "/log";
                        RuntimeUtil.runResult(new String[]{"rm", "-rf", LOG_PATH2});
                        RuntimeUtil.runResult(new String[]{"mkdir", LOG_PATH2});
                        RuntimeUtil.runSu("cp -r " + "/data/log/" + "/other.log " + LOG_PATH2);
                        RuntimeUtil.runSu("cp -r " + "/data/log/" + "/other.log.01 " + LOG_PATH2);
                        RuntimeUtil.runSu("cp -r " + "/data/log/" + "/other.log.02 " + LOG_PATH2);
                    } else if (BaseUtil.isVhd()) {
                        // VHD devices replace log.txt with a fresh copy from the mtklog folder.
                        RuntimeUtil.runResult(new String[]{"rm", "-f", logPath + "/log.txt"});
                        RuntimeUtil.runResult(new String[]{"cp", "/sdcard/mtklog/log.txt", logPath});
                    }
                }
                // The property dump and both top snapshots are rewritten on every run; the top
                // files are deleted before the shell redirection writes them.
                RuntimeUtil.runSh("getprop" + " > " + logPath + "/prop.txt");
                String topPath = logPath + "/top.txt";
                RuntimeUtil.runResult(new String[]{"rm", "-rf", topPath});
                RuntimeUtil.runSh("busybox top -n 1" + " > " + topPath);
                String topThreadsPath = logPath + "/toph.txt";
                RuntimeUtil.runResult(new String[]{"rm", "-rf", topThreadsPath});
                RuntimeUtil.runSh('H', "busybox top -n 1" + " > " + topThreadsPath);
                // Flushes written files to storage before the folder is zipped.
                RuntimeUtil.runResult(new String[]{"sync"});
            }
        };
        zipModel.create(type, logPath, aid);
        ZipUtils.zipFolder(zipModel.getLogPath(), zipModel.getLocalPath(), runnable, callback);
        LogUtil.i(TAG, "handleZipLog, zipped:", zipModel.getLocalPath());
        return zipModel;
    }

    public static ZipModel saveTraceLog() {
        LogUtil.i(TAG, "saveTraceLog");
        // TRACE makes the runnable skip device system logs; the customer id comes from SPUtil, and
        // no callback is given.
        return handleTvZipLog(LogUploadHelper.Type.TRACE, SPUtil.getInstance().getCustomerId(), null);
    }

    public static void uploadTraceLog(String logPath) {
        LogUtil.i(TAG, "uploadTraceLog:", logPath);
        // The local zip is deleted whether the upload succeeds or fails, so a failed upload cannot
        // be retried from this file.
        HttpApi.getInstance().uploadFile(logPath, new HttpApi.Callback<Boolean>() {
            @Override
            public void success(Boolean result) {
                LogUtil.i(TAG, "uploadFile:", result);
                FileUtil.deleteFile(logPath);
            }

            @Override
            public void fail(int code, String msg) {
                LogUtil.i(TAG, "uploadFile fail:", code, ", ", msg);
                FileUtil.deleteFile(logPath);
            }
        });
    }

    public static String saveAndUploadTraceLog() {
        // Starts the trace zip, uploads its local path right away, and returns the server path
        // that create derived from the same file name.
        ZipModel zipModel = saveTraceLog();
        uploadTraceLog(zipModel .getLocalPath());
        return zipModel.getServerPath();
    }
}
