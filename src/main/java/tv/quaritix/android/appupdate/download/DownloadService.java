/*
 * Downloads an app update in a background IntentService, either as a binary diff patched against
 * the installed APK or as a full APK, then checks it by MD5 and hands it to an installer.
 * onHandleIntent picks the path, calls downloadFile up to three times per attempt, falls back from
 * a failed diff to a full download, and starts installation only when the shared stage ends at 4.
 * downloadFile resumes from a partial temp file through an HTTP Range header and stops reading
 * once the static stage leaves 0 or 1. Progress goes out as ProcessEvent posts on the default
 * EventBus, and a good result is recorded in the "upgrade" SharedPreferences.
 */
package tv.quaritix.android.appupdate.download;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.zalmevik.smartupdate.bspatch.PatchHelper;
import com.bradalor.cloud.sdk.utils.HostReplaceUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.greenrobot.eventbus.EventBus;

import tv.quaritix.android.appupdate.R;
import tv.quaritix.android.appupdate.bean.AppUpdateInfo;
import tv.quaritix.android.appupdate.global.Global;
import tv.quaritix.android.appupdate.install.SilenceInstallService;
import tv.quaritix.android.appupdate.report.EventReporter;
import tv.quaritix.android.appupdate.utils.AppUpdateUtil;
import tv.quaritix.android.appupdate.utils.SUSLog;

public class DownloadService extends IntentService {
    private static final String TAG = "DownloadService";

    /**
     * Timeouts are in milliseconds; a stalled read fails after 8 s with an IOException, which
     * downloadFile turns into result 7.
     */
    private static final int SOCKET_CONNECT_TIMEOUT = 6000;
    private static final int SOCKET_READ_TIMEOUT = 8000;
    /**
     * Used both as the read chunk size and as the number of bytes re-fetched before a resume
     * point, so the tail of a partial file is always rewritten.
     */
    private static final int MAX_BUFFER_SIZE = 8 * 1024;

    /**
     * Copied from the update info in onHandleIntent before any download, so storeSp always saves
     * the target version of the current request.
     */
    private int newversionCode = 0;
    private AppUpdateInfo mAppUpdateInfo;

    /**
     * Shared, process-wide state: 0 and 1 mean a diff or full download is running, 4 means a
     * verified APK is ready, 6 a network or HTTP failure, 7 low storage, 8 an MD5 mismatch. Values
     * 2, 3 and 5 are never set in this class and can only come in through the public setter; the
     * loops and downloadFile treat them as a stop request. The value survives between intents, so
     * every path sets it before relying on it.
     */
    private static int downloadStage = 0;
    /**
     * Static and never reset here, so it keeps the last diff failure; the initial 0 falls to the
     * patch-failure message in downloadFile.
     */
    private static int diffFailReason;

    /**
     * Why a diff attempt failed, used only to pick the progress text shown during the fallback
     * full download.
     */
    private interface IDiffFailReason {
        int DIFF_DOWNLOAD_FAIL = 1;
        int DIFF_CHECK_FAIL = 2;
        int DIFF_PATCH_FAIL = 3;
    }

    public DownloadService() {
        super("DownloadService");
    }

    /**
     * The extra key must match the one read in onHandleIntent; the IntentService queues each
     * intent and handles them one at a time on its worker thread.
     */
    public static void NewDownloadTask(Context context, AppUpdateInfo appUpdateInfo) {
        SUSLog.d(TAG, "NewDownloadTask context = " + context + " appUpdateInfo = " + appUpdateInfo);
        Intent downloadIntent = new Intent(context, DownloadService.class);
        downloadIntent.putExtra("AppUpdateInfo", appUpdateInfo);
        context.startService(downloadIntent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        SUSLog.d(TAG,"in DownloadService");
        if (intent == null) {
            return;
        }

        // AppUpdateInfo travels as a Serializable extra, so this is a deserialized copy, not the
        // caller's object.
        mAppUpdateInfo = (AppUpdateInfo) intent.getSerializableExtra("AppUpdateInfo");

        if (mAppUpdateInfo == null) {
            SUSLog.d(TAG, "Warning! mAppUpdateInfo is null");
            return;
        }

        // With no diff URL the global diff flag is cleared up front, so later code sees a plain
        // full-APK upgrade.
        if (TextUtils.isEmpty(mAppUpdateInfo.getDiffDownwloadUrl())) {
            Global.setIsDiffUpgrade(false);
        }

        newversionCode = mAppUpdateInfo.getTargetVersionCode();

        final AppUpdateInfo appUpdateInfo = mAppUpdateInfo;

        // check upgrade info
        if (appUpdateInfo == null) {
            return;
        }
        // 处理下载路径
        AppUpdateUtil.initDownloadPath(this, appUpdateInfo);
        // 判断下载的文件是否存在，如果存在则跳过下载，否则重新下载
        if (!AppUpdateUtil.isFileExists(appUpdateInfo.getDownloadApkPath())) {
            // delete local exist the same file
            new File(appUpdateInfo.getDownloadApkPath()).delete();

            //download apk file, if diff upgrade, first download the diff file
            if (!TextUtils.isEmpty(appUpdateInfo.getDiffDownwloadUrl()) && appUpdateInfo.getDiffSize() > 0) {
                // Stage 0 marks the diff download; it is set again before each retry because a
                // failed try leaves 6 behind.
                setDownloadStage(0);
                int downloadResult = -1;
                EventReporter.reportInfo("11",Integer.MIN_VALUE);
                for (int count = 0; count < 3; count ++) {
                    setDownloadStage(0);
                    // diffFlag 1 makes downloadFile show the diff-download progress text.
                    downloadResult = downloadFile(appUpdateInfo.getDownloadDiffTempPath(),appUpdateInfo.getDiffDownwloadUrl(),
                            appUpdateInfo.getDiffSize(), 1);
                    int errorCode = -1;
                    // Stage still 0 means downloadFile set no other stage, which covers return
                    // values 0, 2, 5 and 8; each of these goes on to the MD5 check, and the loop
                    // breaks after this block whatever the outcome.
                    if (getDownloadStage() == 0) {
                        EventReporter.reportInfo("12",Integer.MIN_VALUE);
                        if (AppUpdateUtil.checkMd5(appUpdateInfo.getDownloadDiffTempPath(), appUpdateInfo.getDiffMD5())) {
                            if (appUpdateInfo.getDiffMD5() != null) {
                                EventReporter.reportInfo("14",Integer.MIN_VALUE);
                            }

                            // Builds the new APK at the final download path from the installed
                            // package's APK and the downloaded diff; a non-zero code is only
                            // reported, as the MD5 check below decides success.
                            errorCode = PatchHelper.getInstance(this).patchFile(
                                    PatchHelper.getInstance(this).getApkFilePath(appUpdateInfo.getPackageName()),
                                    appUpdateInfo.getDownloadApkPath(),
                                    appUpdateInfo.getDownloadDiffTempPath());

                            if (errorCode != 0) {
                                EventReporter.reportInfo("131", errorCode);
                            }

                            // Success is judged on the patched APK against the full-APK MD5, not
                            // on the patch result code.
                            if (AppUpdateUtil.checkMd5(appUpdateInfo.getDownloadApkPath(),
                                    appUpdateInfo.getApkMD5())) {
                                if (appUpdateInfo.getApkMD5() != null) {
                                    EventReporter.reportInfo("06",Integer.MIN_VALUE);
                                }
                                // Stage 4 is what makes the check below skip the full download and
                                // what later triggers installation.
                                setDownloadStage(4);
                                AppUpdateUtil.chmodFile(appUpdateInfo.getDownloadApkPath());

                                // "2" records that the APK came from a diff, unlike the "1" stored
                                // after a full download.
                                storeSp("2");
                            } else {
                                EventReporter.reportError("07",Integer.MIN_VALUE);
                                // Stage stays 0 here, so the check after the loop falls through to
                                // the full download.
                                diffFailReason = IDiffFailReason.DIFF_PATCH_FAIL;

                                //Reset upgrading flag
                                Global.sIsUpgrading = false;
                                //delete download file exist the same file
                                new File(appUpdateInfo.getDownloadApkPath()).delete();
                            }
                        } else {
                            EventReporter.reportError("15",Integer.MIN_VALUE);
                            diffFailReason = IDiffFailReason.DIFF_CHECK_FAIL;
                        }
                        SUSLog.d(TAG, "delete diff file:" + appUpdateInfo.getDownloadDiffTempPath());
                        // The diff file is removed whether patching worked or not, so the next
                        // diff attempt starts from zero.
                        new File(appUpdateInfo.getDownloadDiffTempPath()).delete();
                        break;
                    } else if (getDownloadStage() == 5 || getDownloadStage() == 2 || (getDownloadStage() == 7)) {
                        SUSLog.d(TAG, "getDownloadStage() = " + getDownloadStage());
                        break;
                    }
                }
                // Any non-zero last result marks the diff as a download failure, even if a check
                // step above set another reason first.
                if (downloadResult != 0) {
                    EventReporter.reportError("13",downloadResult);
                    diffFailReason = IDiffFailReason.DIFF_DOWNLOAD_FAIL;
                }

                // Stage 4 is success and 5, 2 and 7 are stops, so only a final event is sent; any
                // other stage, such as 0 after a failed check or 6 after three failed tries, leads
                // to a full download.
                if (getDownloadStage() == 4 || getDownloadStage() == 5 || getDownloadStage() == 2
                        || (getDownloadStage() == 7)) {
                    progressEvent(0,0,null);

                } else {
                    Global.setIsDiffUpgrade(false);
                    EventReporter.reportInfo("03",Integer.MIN_VALUE);
                    // Full-APK fallback after a diff failure; diffFlag 3 picks a progress text
                    // that names the diff failure reason.
                    for (int count = 0; count < 3; count ++) {
                        //download new apk
                        setDownloadStage(1);
                        downloadResult = downloadFile(appUpdateInfo.getDownloadApkTempPath(),appUpdateInfo.getApkDownloadUrl(),
                                appUpdateInfo.getApkSize(),3);
                        // Stage still 1 means the stream was read without a stop; the temp file is
                        // renamed to the final path before checking, so a bad file is deleted
                        // there rather than resumed.
                        if (getDownloadStage() == 1) {
                            EventReporter.reportInfo("04",Integer.MIN_VALUE);
                            // 重命名
                            new File(appUpdateInfo.getDownloadApkTempPath())
                                    .renameTo(new File(appUpdateInfo.getDownloadApkPath()));

                            if (AppUpdateUtil.checkMd5(appUpdateInfo.getDownloadApkPath(),
                                    appUpdateInfo.getApkMD5())) {
                                if (appUpdateInfo.getApkMD5() != null) {
                                    EventReporter.reportInfo("06",Integer.MIN_VALUE);
                                }

                                // 存储新版本信息
                                storeSp("1");

                                AppUpdateUtil.chmodFile(appUpdateInfo.getDownloadApkPath());
                                setDownloadStage(4);
                            } else {
                                setDownloadStage(8);//download file md5 check fail
                                EventReporter.reportError("07",Integer.MIN_VALUE);
                                //delete download file exist the same file
                                new File(appUpdateInfo.getDownloadApkPath()).delete();
                            }
                            break;
                        } else if (getDownloadStage() == 5 || getDownloadStage() == 3 || (getDownloadStage() == 7)) {
                            SUSLog.d(TAG, "getDownloadStage() = " + getDownloadStage());
                            break;
                        }
                    }
                    if (downloadResult != 0) {
                        EventReporter.reportError("05",downloadResult);
                    }
                    // Final event with the stage as it now stands, which tells listeners the
                    // outcome.
                    progressEvent(0,0,null);
                }
            } else {
                // Plain full download when there is no usable diff; diffFlag 2 shows the ordinary
                // downloading text.
                EventReporter.reportInfo("03",Integer.MIN_VALUE);
                int downloadResult = -1;
                for (int count = 0; count < 3; count ++) {
                    //download new apk
                    setDownloadStage(1);
                    downloadResult = downloadFile(appUpdateInfo.getDownloadApkTempPath(),appUpdateInfo.getApkDownloadUrl(),
                            appUpdateInfo.getApkSize(),2);
                    if (getDownloadStage() == 1) {
                        EventReporter.reportInfo("04",Integer.MIN_VALUE);
                        // 重命名
                        new File(appUpdateInfo.getDownloadApkTempPath())
                                .renameTo(new File(appUpdateInfo.getDownloadApkPath()));

                        if (AppUpdateUtil.checkMd5(appUpdateInfo.getDownloadApkPath(),
                                appUpdateInfo.getApkMD5())) {
                            if (appUpdateInfo.getApkMD5() != null) {
                                EventReporter.reportInfo("06",Integer.MIN_VALUE);
                            }

                            // 存储新版本信息
                            storeSp("1");

                            AppUpdateUtil.chmodFile(appUpdateInfo.getDownloadApkPath());
                            setDownloadStage(4);
                        } else {
                            setDownloadStage(8);//download file md5 check fail

                            //Reset upgrading flag
                            Global.sIsUpgrading = false;

                            EventReporter.reportError("07",Integer.MIN_VALUE);
                            //delete download file exist the same file
                            new File(appUpdateInfo.getDownloadApkPath()).delete();
                        }
                        break;
                    } else if (getDownloadStage() == 5 || getDownloadStage() == 3 || (getDownloadStage() == 7)) {
                        SUSLog.d(TAG, "getDownloadStage() = " + getDownloadStage());
                        break;
                    }
                }
                if (downloadResult != 0) {
                    EventReporter.reportError("05",downloadResult);
                }
                progressEvent(0,0,null);
            }

        } else {
            // A stored APK with no expected MD5 is accepted as is; with one, a mismatch deletes it
            // so the next run downloads again.
            boolean md5Matched = true;
            if (appUpdateInfo.getApkMD5() != null) {
                if (AppUpdateUtil.checkMd5(appUpdateInfo.getDownloadApkPath(), appUpdateInfo.getApkMD5())) {
                    EventReporter.reportInfo("06",Integer.MIN_VALUE);
                } else {
                    EventReporter.reportError("07",Integer.MIN_VALUE);
                    md5Matched = false;
                }
            }
            if (md5Matched) {
                setDownloadStage(4);
            } else {
                setDownloadStage(8);//local file md5 check fail

                //Reset upgrading flag
                Global.sIsUpgrading = false;

                //delete local file so that it is downloaded again next time
                new File(appUpdateInfo.getDownloadApkPath()).delete();
            }
            progressEvent(0,0,null);
        }

        // Installation runs only when some path reached stage 4; method 1 starts the silent
        // install service, 2 uses AppUpdateUtil.installApk, and any other value leaves the APK in
        // place.
        int stage = getDownloadStage();
        int installMethod = mAppUpdateInfo.getInstallMethod();
        SUSLog.d(TAG,"after download:"+stage+", method:"+installMethod);
        if (stage == 4) {
            if (installMethod == 1) {
                SilenceInstallService.NewSilenceInstallTask(this, mAppUpdateInfo.getDownloadApkPath());
            } else if (installMethod == 2) {
                AppUpdateUtil.installApk(this, mAppUpdateInfo.getDownloadApkPath());
            }
        }
    }

    /**
     * Returns 0 when reading ended without a stop request, 20 when stopped by stage 5, 3 or 2, and
     * other non-zero codes for failures: 1 bad URL, 2 no connection, 3 unexpected HTTP status, 5
     * no stream, 7 I/O error, 8 any other exception. apkSize is the expected total size and sets
     * the end of the byte range.
     */
    private int downloadFile(final String downloadTempFilePath, final String downloadUrl, final long apkSize, final int diffFlag) {
        SUSLog.d(TAG, "downloadFile downloadTempFilePath = " + downloadTempFilePath + " downloadUrl = " + downloadUrl
                + " apkSize = " + apkSize + " diffFlag = " + diffFlag);
        File file = new File(downloadTempFilePath);
        RandomAccessFile randomFile = null;
        InputStream is = null;
        HttpURLConnection connection = null;
        URL url=null;
        try {
            // The URL string passes through HostReplaceUtil.hostReplace before it is parsed and
            // opened.
            url = new URL(HostReplaceUtil.hostReplace(downloadUrl));
            connection = (HttpURLConnection) url.openConnection();
            if (connection == null) {
                SUSLog.d(TAG, "connection is null");
                return 2;
            }
            connection.setConnectTimeout(SOCKET_CONNECT_TIMEOUT);// 设置超时时间
            connection.setReadTimeout(SOCKET_READ_TIMEOUT);
            connection.setRequestMethod("GET");// 设置请求方法为GET
            connection.setRequestProperty("Accept-Language", "zh-CN");// 设置运行接收的语言
            connection.setRequestProperty("Referer", url.toString());// 设置Referer
            connection.setRequestProperty("Charset", "UTF-8");// 设置接收的字符集

            // 判断文件是否已经部分下载，若已有部分已下载，设置头Range
            long start;
            if (file.exists()) {
                // Resume point, for example a 20000-byte temp file gives 20000 - 8192 = 11808, so
                // the Range is "bytes=11808-" up to apkSize - 1; a file under 8192 bytes gives a
                // negative value and restarts at 0.
                long localFileSize = file.length() - MAX_BUFFER_SIZE;
                start = localFileSize > 0 ? localFileSize : 0;
            } else {
                start = 0;
            }
            connection.setRequestProperty("Range", "bytes=" + start + "-" + (apkSize -1));// 设置获取实体数据的范围

            // The first progress event goes out before connecting, so the UI shows the resume
            // position and the right text even if the connection then fails.
            if (diffFlag == 1) {
                progressEvent(start, apkSize,getResources().getString(R.string.upg_download_diff));
            } else if (diffFlag == 3){
                SUSLog.d(TAG, "diffFailReason = " + diffFailReason);
                switch (diffFailReason) {
                    case IDiffFailReason.DIFF_DOWNLOAD_FAIL:
                        progressEvent(start, apkSize, getResources().getString(R.string.upg_download_diff_download_fail_and_complete));
                        break;
                    case IDiffFailReason.DIFF_CHECK_FAIL:
                        progressEvent(start, apkSize, getResources().getString(R.string.upg_download_diff_check_fail_and_complete));
                        break;
                    default:
                        progressEvent(start, apkSize,getResources().getString(R.string.upg_download_diff_patch_fail_and_complete));
                        break;

                }
            } else {
                progressEvent(start, apkSize,getResources().getString(R.string.upg_downloading));
            }
            //获取连接
            connection.connect();
            SUSLog.d(TAG,"connection.connect()");
            int responseCode = connection.getResponseCode();
            SUSLog.d(TAG,"responseCode="+responseCode);
            if (responseCode == HttpURLConnection.HTTP_OK
                    || responseCode == HttpURLConnection.HTTP_PARTIAL) {
                randomFile = new RandomAccessFile(file, "rw");
                // A 200 reply sends the whole file, not the requested range, so the local file is
                // truncated and writing starts at 0; a 206 reply is written at the resume offset.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    start = 0;
                    randomFile.setLength(0);
                }
                randomFile.seek(start);
                is = connection.getInputStream();
                if (is == null) {
                    SUSLog.d(TAG, "stream is null");
                    return 5;
                }
                byte[] buf = new byte[MAX_BUFFER_SIZE];
                int len;
                // Counts from the resume offset, so progress reports the whole file size done, not
                // just this session's bytes.
                long totalReadSize = start;

                long initTime = System.currentTimeMillis();
                // keep reading while a download stage is active and not cancelled
                while ((getDownloadStage() == 0 || getDownloadStage() == 1)
                        && (getDownloadStage() != 5)
                        && (getDownloadStage() != 3)
                        && (getDownloadStage() != 2)
                        && (len = is.read(buf)) != -1) {
                    randomFile.write(buf, 0, len);
                    totalReadSize = totalReadSize + len;
                    long currentTime = System.currentTimeMillis();
                    // Progress is throttled to at most one event per second however fast chunks
                    // arrive.
                    if (currentTime - initTime > 1000) {
                        // more than 1 second
                        SUSLog.d(TAG, "Update UI downloadedSize = " + totalReadSize);
                        initTime = currentTime;
                        if (diffFlag == 1) {
                            progressEvent(totalReadSize, apkSize,getResources().getString(R.string.upg_download_diff));
                        } else if (diffFlag == 3){
                            SUSLog.d(TAG, "diffFailReason = " + diffFailReason);
                            switch (diffFailReason) {
                                case IDiffFailReason.DIFF_DOWNLOAD_FAIL:
                                    progressEvent(totalReadSize, apkSize, getResources().getString(R.string.upg_download_diff_download_fail_and_complete));
                                    break;
                                case IDiffFailReason.DIFF_CHECK_FAIL:
                                    progressEvent(totalReadSize, apkSize, getResources().getString(R.string.upg_download_diff_check_fail_and_complete));
                                    break;
                                default:
                                    progressEvent(totalReadSize, apkSize,getResources().getString(R.string.upg_download_diff_patch_fail_and_complete));
                                    break;

                            }
                        } else {
                            progressEvent(totalReadSize, apkSize,getResources().getString(R.string.upg_downloading));
                        }
                    }

                    // Storage is checked after each chunk against the full expected size; stage 7
                    // ends the loop and the retry loops in onHandleIntent.
                    if (!AppUpdateUtil.isFlashEnoughForDownload(apkSize)) {
                        setDownloadStage(7);
                        break;
                    }
                }
                // A stop by stage 5, 3 or 2 gives 20; stage 7 still gives 0, but no completion
                // event is sent because only stage 0 or 1 posts one.
                if (getDownloadStage() != 5 && getDownloadStage() != 3 && getDownloadStage() != 2) {
                    if (getDownloadStage() == 1 || getDownloadStage() == 0) {
                        progressEvent(totalReadSize, apkSize,getResources().getString(R.string.upg_download_complete));
                    }
                    return 0;
                }
                return 20;
            } else {
                // Any other status, such as 416 for a bad range, marks stage 6 so the caller
                // retries.
                setDownloadStage(6);
                return 3;
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            // url is still null when the URL constructor itself threw, and the stage is left as it
            // was.
            if (url == null) {
                SUSLog.d(TAG, "MalformedURLException occurred");
            } else {
                setDownloadStage(6);
            }
            return 1;
        } catch (IOException e) {
            e.printStackTrace();
            setDownloadStage(6);
            return 7;
        } catch (Exception e) {
            SUSLog.d(TAG, "except IOException");
            e.printStackTrace();
            return 8;
        } finally {
            // Resources are released on every return path, including the early returns inside the
            // try.
            if (randomFile != null) {
                try {
                    randomFile.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void progressEvent(long downLoadedSize, long totalSize, String desc) {
        // Stage 5 suppresses all events, so a stopped download sends no further progress,
        // including the final event from onHandleIntent.
        if (getDownloadStage() != 5) {
            ProcessEvent processEvent = new ProcessEvent(DownloadService.this);
            // Listeners get the current stage as the status, so the final event after a download
            // also carries the outcome such as 4 or 8.
            processEvent.setStatus(getDownloadStage());
            processEvent.setDownLoadedSize(downLoadedSize);
            processEvent.setTotalSize(totalSize);
            processEvent.setDesc(desc);
            EventBus.getDefault().post(processEvent);
        }
    }


    private void storeSp(final String reportType) {
        SUSLog.d(TAG, "in storeSp");
        // commit() writes synchronously, so the values are saved before installation starts later
        // in onHandleIntent.
        SharedPreferences.Editor editor = getSharedPreferences("upgrade", Context.MODE_PRIVATE).edit();
        //保存新版本的VersionCode、上报类型和安装包路径
        editor.putInt("newversionCode", newversionCode);
        editor.putString("reportType", reportType);
        // Saves the final APK path, not the temp path, so it points at the verified file.
        editor.putString("downloadPath", mAppUpdateInfo.getDownloadApkPath());
        editor.commit();
    }

    /**
     * Static so that code outside the service can read the shared stage without an instance.
     */
    public static int getDownloadStage() {
        return downloadStage;
    }

    /**
     * Public and static, so any caller can change the stage a running download checks between
     * reads; this is the only way stages 2, 3 and 5 arrive.
     */
    public static void setDownloadStage(int downloadStage) {
        DownloadService.downloadStage = downloadStage;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SUSLog.d(TAG, "DownloadService.onDestroy");
    }
}
