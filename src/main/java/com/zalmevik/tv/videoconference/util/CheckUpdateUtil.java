/*
 * Checks for app updates, shares the result, and installs a downloaded APK. A check can go through
 * the SDK path in LoginModule or through AppUpdateApiImpl, depending on TvUtil flags. Either path
 * ends up filling the static INFO, which the getters, the install code and the UpdateEvent
 * listeners read. AppUpdateReceiver handles the library's reply and finish broadcasts and the
 * result of a session install. On Android P and above, silentInstall leaves a callback in
 * sInstallCallback, which that receiver later calls or replaces with a restart. Older releases
 * install by running pm directly.
 */
package com.zalmevik.tv.videoconference.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.zalmevik.conference.engine.utils.FileUtil;
import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.conference.rtc.RtcWrapper;
import com.zalmevik.conference.rtc.SPUtil;
import com.zalmevik.conference.task.Callback;
import com.zalmevik.conference.task.TaskService;
import com.zalmevik.conference.util.AppExitManager;
import com.zalmevik.conference.util.BaseUtil;
import com.zalmevik.conference.util.NumberUtil;
import com.zalmevik.tv.videoconference.R;
import com.zalmevik.tv.videoconference.api.MeetFactory;
import com.zalmevik.tv.videoconference.api.strategy.StrategyFactory;
import com.zalmevik.tv.videoconference.dialog.UpdateConfirmDialog;
import com.zalmevik.tv.videoconference.entity.UpdateEvent;
import com.zalmevik.tv.videoconference.entity.UpdateInfo;
import com.zalmevik.tv.videoconference.service.LoginModule;
import com.zalmevik.tv.videoconference.widget.UpdateDownloadWindow;
import com.bradalor.cloud.sdk.bean.global.ErrorInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.Charset;

import org.greenrobot.eventbus.EventBus;

import tv.quaritix.android.appupdate.api.impl.AppUpdateApiImpl;
import tv.quaritix.android.appupdate.utils.AppUpdateUtil;
import tv.quaritix.android.appupdate.utils.Md5;

public class CheckUpdateUtil {

    private static final String TAG = "CheckUpdateUtil";
    public static final String SP_UPDATE = "updating_ver";
    public static final String VERSION_CODE = "version_code";
    public static final String FILE_MD5 = "file_md5";
    public static UpdateInfo INFO;

    public static boolean sSigningOut;

    /**
     * Retries checkUpdateAuto every 500 ms while sSigningOut is set, and gives up after the tenth
     * run. retry is a field of this one static instance, so the count carries over between posts.
     * For example, if sign-out lasts the whole time, runs 1 to 9 repost and run 10 (retry 10, not
     * below 10) resets the count and stops.
     */
    private static final Runnable mCheckOfflineUpdateR = new Runnable() {
        private int retry = 0;

        @Override
        public void run() {
            if (sSigningOut) {
                retry++;
                if (retry < 10) {
                    TaskService.getInstance().postTaskInMain(mCheckOfflineUpdateR, 500);
                }else {
                    retry = 0;
                }
            } else {
                retry = 0;
                checkUpdateAuto();
            }
        }
    };

    public static void checkUpdateByButtonClick(Activity activity) {
        // The token source follows the same account-app flag as getDomain, so the token and the
        // server domain always come from the same deployment type.
        String token = TvUtil.useAccountAppUpdate() ? SPUtil.getInstance().getAccountAppToken() : SPUtil.getInstance().getToken();
        LogUtil.i(TAG, "checkUpdateByButtonClick, has token:", !TextUtils.isEmpty(token));

        try{
            if(TvUtil.useSdkUpdate()){
                // The SDK check runs on a background task, and its second argument is true here
                // and false in checkUpdateAuto. That argument appears to reach onCheckSdkUpdate's
                // showNotice, which shows the "newest version" toast only for a manual click.
                TaskService.getInstance().doBackTask(() -> LoginModule.getInstance().sdkCheckUpdate(null, true));
            }else{
                new AppUpdateApiImpl(activity)
                        .setDomain(getDomain())
                        .updateByButton(token);
            }
        }catch (Throwable e){
            LogUtil.i(TAG, "checkUpdateByButtonClick error:", e);
        }
    }

    public static void checkUpdateAuto() {
        // Returns before reading any token or starting any request when this device variant is
        // detected.
        if (TvUtil.isXZTW()) {
            return;
        }

        String token = TvUtil.useAccountAppUpdate() ? SPUtil.getInstance().getAccountAppToken() : SPUtil.getInstance().getToken();
        LogUtil.i(TAG, "checkUpdateAuto, has token:", !TextUtils.isEmpty(token));

        try{
            if(TvUtil.useSdkUpdate()){
                TaskService.getInstance().doBackTask(() -> LoginModule.getInstance().sdkCheckUpdate(null, false));
            }else{
                // The application context is used because an automatic check has no Activity. The
                // button path passes an Activity instead.
                new AppUpdateApiImpl(MeetFactory.api().getApp())
                        .setDomain(getDomain())
                        .update(token);
            }
        }catch (Throwable e){
            LogUtil.i(TAG, "checkUpdateAuto error:", e);
        }
    }

    private static String getDomain() {
        // Only private deployments that do not use the account-app update get the fixed update
        // server. Every other case returns an empty string.
        if (RtcWrapper.rtcEngine().isPrivate() && !TvUtil.useAccountAppUpdate()) {
            return "https://update-server.example";
        }

        return "";
    }

    /**
     * Both getters return an empty name or 0 until a check or broadcast has set INFO.
     */
    public static String getNewVersion() {
        return (INFO == null) ? "" : INFO.latestVersionName;
    }

    public static long getNewVersionCode() {
        return (INFO == null) ? 0 : INFO.latestVersion;
    }

    /**
     * Must run before any check that can fail, because the update library reads this handler
     * through its static sCustomHandler field.
     */
    public static void initHandler(){
        AppUpdateUtil.sCustomHandler = new AppUpdateUtil.CustomHandler(){
            @Override
            public boolean onCheckAppUpgradeError(ErrorInfo info) {
                LogUtil.e(TAG, "onCheckAppUpgradeError, isPrivate:", RtcWrapper.rtcEngine().isPrivate(), ", error:", info.getErrorCode(), ", ", info.getErrorName());

                // In a private deployment, every error returns true, whether or not the offline
                // retry was posted. In a public deployment, only the one error code below triggers
                // a token refresh. Any other error returns false.
                if (RtcWrapper.rtcEngine().isPrivate()) {
                    if (LoginModule.getInstance().checkForPrivateOffline()) {
                        LogUtil.e(TAG, "mCheckOfflineUpdateR");
                        TaskService.getInstance().postTaskInMain(mCheckOfflineUpdateR, 500);
                    }
                    return true;
                }else{
                    if ("100027".equals(info.getErrorCode())) {
                        LoginModule.getInstance().refreshToken();
                        return true;
                    }
                }

                return false;
            }

            @Override
            public boolean onShowToast(String msg) {
                ToastUtil.showTV(msg);
                return true;
            }

            @Override
            public boolean handleForceBackKey() {
                // The result of the forced-update back key follows isMeetingBox.
                return BaseUtil.isMeetingBox();
            }
        };
    }

    private static final String ACTION_UPGRADE_REPLY = "com.zalmevik.hicloud.update.appUpgradeReply";
    private static final String ACTION_FINISH_APP = "com.zalmevik.hicloud.update.finishapp";
    public static final String ACTION_PENDING = "videoconference.update.pending";
    public static final String INSTALL_FAILED = "INSTALL_FAILED";

    /**
     * Download progress snapshot: bytes downloaded so far and the total size, tagged with a status
     * code.
     */
    public static class DownloadEvent{

        public int status;
        public long downLoadedSize;
        public long totalSize;

        public DownloadEvent(int status, long downLoadedSize, long totalSize) {
            this.status = status;
            this.downLoadedSize = downLoadedSize;
            this.totalSize = totalSize;
        }
    }

    public static void onCheckSdkUpdate(UpdateInfo updateInfo, boolean showNotice){
        // INFO is replaced even when updateInfo is null, so the version getters fall back to empty
        // and 0. Example: latestVersion 205 against version code "204" counts as newer. A value of
        // 204 or lower only gives the toast, and only when showNotice is set.
        INFO = updateInfo;
        LogUtil.d(TAG, "onCheckSdkUpdate, new version:", updateInfo);
        if(updateInfo != null && updateInfo.latestVersion > NumberUtil.str2Long(BaseUtil.getVersionCode())){
            EventBus.getDefault().post(new UpdateEvent());

            if(TvUtil.useSdkUpdate()){
                // A forced update opens the dialog in its download stage and starts the download
                // at once. A voluntary update downloads silently only if auto-update is enabled,
                // and otherwise asks first.
                if(updateInfo.isForce()){
                    UpdateConfirmDialog.showUpdateDialog(updateInfo, UpdateConfirmDialog.Stage.DOWNLOAD);
                    LoginModule.getInstance().sdkDownloadUpdateApk();
                }else{
                    boolean autoUpdate = SPUtil.getInstance().autoUpdate();
                    if(autoUpdate){
                        TaskService.getInstance().postTaskInMain(UpdateDownloadWindow::showDownload);
                        LoginModule.getInstance().sdkDownloadUpdateApk();
                    }else{
                        UpdateConfirmDialog.showUpdateDialog(updateInfo, UpdateConfirmDialog.Stage.ASK);
                    }
                }
            }else{
                UpdateConfirmDialog.showUpdateDialog(updateInfo, UpdateConfirmDialog.Stage.ASK);
            }
        }else{
            if(showNotice){
                ToastUtil.showTV(R.string.version_newest);
            }
        }
    }

    public static class AppUpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogUtil.d(TAG, "onReceive:", action);
            // The reply and finish actions are matched with this app's package name appended, so
            // broadcasts meant for another package are ignored. ACTION_PENDING is matched as is.
            if ((ACTION_UPGRADE_REPLY + context.getPackageName()).equals(action)) {
                INFO = new UpdateInfo();
                String versionName = intent.getStringExtra("updateVersionName");
                // updateFlag defaults to -1 when the extra is missing. The name and description
                // are only filled in when a version name is present.
                INFO.updateFlag = intent.getIntExtra("updateFlag", -1);
                String desc = intent.getStringExtra("updateDesc");

                if (!TextUtils.isEmpty(versionName)) {
                    INFO.latestVersionName = versionName;
                    INFO.versionDesc = desc;
                }

                EventBus.getDefault().post(new UpdateEvent());

            } else if ((ACTION_FINISH_APP + context.getPackageName()).equals(action)) {
                // Outside a meeting box the app exits. A meeting box instead starts another check
                // through the current strategy.
                if (!BaseUtil.isMeetingBox()) {
                    AppExitManager.getInstance().appExit();
                } else {
                    StrategyFactory.getStrategy().checkUpdate();
                }
            } else if (ACTION_PENDING.equals(action)) {
                long version = intent.getLongExtra(VERSION_CODE, 0);
                LogUtil.i(TAG, "VERSION_CODE :", version, "code",BaseUtil.getVersionCode());
                // The broadcast carries the version that was being installed. If it equals the
                // running version code, or is missing (0), the app restarts. Otherwise the
                // installed version did not take effect (for example 205 expected while 204 is
                // running), so the saved callback is called once and cleared.
                if (version == 0 || NumberUtil.str2Long(BaseUtil.getVersionCode()) == version) {
                    TvUtil.restartApp(1000,true);
                } else {
                    if (sInstallCallback != null) {
                        sInstallCallback.callback(null);
                        sInstallCallback = null;
                    }
                }
            }
        }
    }

    public static boolean sUpdateAfterMeeting;
    private static  Callback sInstallCallback;

    /**
     * Returns true once the install has been handed off, and false after calling callback on any
     * failure. On Android P and above, the final outcome arrives later through AppUpdateReceiver.
     */
    public static boolean silentInstall(Context context, String apkPath, Callback callback) {
        LogUtil.i(TAG, "silentInstall, exist:", new File(apkPath).isFile());
        File apkFile = new File(apkPath);
        String currentMd5 = Md5.md5sum(apkPath);
        String lastMd5 = (String) SPUtil.getInstance().get(FILE_MD5, "");
        // FILE_MD5 is written only when pm reports INSTALL_FAILED. An APK whose pm install already
        // failed is therefore refused here before any work is done.
        if (!TextUtils.isEmpty(lastMd5) && TextUtils.equals(lastMd5, currentMd5)) {
            //同一个文件不再重复安装
            LogUtil.i(TAG, "silentInstall, fail same md5");
            callback.callback(null);
            return false;
        }

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
            // Stored before the session starts so the ACTION_PENDING receiver can report a version
            // mismatch after commit.
            sInstallCallback = callback;
            // A missing file gives a size of 0. The FileInputStream below then throws, which lands
            // in the catch.
            long estimatedSize = apkFile.isFile() ? apkFile.length() : 0;
            PackageInstaller.Session session = null;
            OutputStream out = null;
            try (InputStream in = new FileInputStream(apkPath)) {
                PackageInstaller pi = BaseUtil.sApp.getPackageManager().getPackageInstaller();
                int sessionId = pi.createSession(new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL));
                session = pi.openSession(sessionId);
                out = session.openWrite(context.getPackageName(), 0, estimatedSize);
                byte[] buf = new byte[4096];
                int n, size = 0;
                while ((n = in.read(buf)) != -1) {
                    size += n;
                    out.write(buf, 0, n);
                }

                // The written data is synced and the stream closed before commit. Setting out to
                // null keeps the finally block from closing it twice.
                session.fsync(out);
                out.close();
                out = null;

                // INFO must already hold the update info. If it is null, the exception is caught
                // below, the session is abandoned, the callback runs, and false is returned.
                LogUtil.i(TAG, "silentInstall28, install:", apkPath, ", size:", size, ", lastversion", INFO.latestVersion);
                Intent intent = new Intent(ACTION_PENDING);
                intent.putExtra(VERSION_CODE, INFO.latestVersion);
                // The session id is used as the request code, so each session gets its own
                // PendingIntent. The broadcast carries the expected version for the receiver to
                // compare.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(BaseUtil.sApp, sessionId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                // Commit the session (this actually installs it.)
                session.commit(pendingIntent.getIntentSender());
                session.close();
                // Nulling the session after close means the finally block only abandons sessions
                // that failed before commit. This discards the partly written data.
                session = null;
                LogUtil.i(TAG, "silentInstall28, finish");
            } catch (Exception e) {
                LogUtil.e(TAG, "silentInstall28 failed:", e);
                callback.callback(null);
                return false;
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (Exception e) {
                        LogUtil.e(TAG, "silentInstall28 out stream close failed:", e);
                    }
                }
                if (session != null) {
                    session.abandon();
                }
            }

            return true;
        } else {
            String[] installCmd = {"pm", "install", "-r", "-i", context.getPackageName(), "--user", "0", apkPath};
            LogUtil.i(TAG, "silentInstall installCmd:", TextUtils.join(" ", installCmd));

            BufferedReader successResult = null;
            BufferedReader errorResult = null;
            StringBuilder result = new StringBuilder();
            Process process = null;
            try {
                // Mode 644 makes the APK readable by the separate pm process. If interrupted, the
                // wait re-sets the interrupt flag and the chmod process is still destroyed.
                Process chmod = Runtime.getRuntime().exec(new String[]{"chmod", "644", apkPath});
                try {
                    chmod.waitFor();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                } finally {
                    chmod.destroy();
                }
                // The restart is requested before pm runs, with a 20000 ms argument.
                TvUtil.restartApp(20000, false);

                process = Runtime.getRuntime().exec(installCmd);
                successResult = new BufferedReader(new InputStreamReader(process.getInputStream(), Charset.defaultCharset()));
                errorResult = new BufferedReader(new InputStreamReader(process.getErrorStream(), Charset.defaultCharset()));
                String s;
                // Standard output is read to the end before standard error, and both go into one
                // string. Failure is detected only by INSTALL_FAILED appearing anywhere in that
                // combined text.
                while ((s = successResult.readLine()) != null) {
                    result.append(s);
                }
                while ((s = errorResult.readLine()) != null) {
                    result.append(s);
                }
                String installMethod = result.toString();
                LogUtil.i(TAG, "silentInstall installMethod :", installMethod);
                boolean installFailed = installMethod.contains(INSTALL_FAILED);
                if (installFailed) {
                    // On a reported failure, the updating version is reset and the file's MD5 is
                    // kept so the same APK is not retried. On an IOException, the APK is deleted
                    // instead.
                    SPUtil.getInstance().put(CheckUpdateUtil.SP_UPDATE, 0L);
                    //不重复安装不删除文件，进行md5校验
                    SPUtil.getInstance().put(FILE_MD5, currentMd5);
                    LoginModule.reportUpdateEvent("10");
                    callback.callback(null);
                    return false;
                }

            } catch (IOException e) {
                e.printStackTrace();
                LogUtil.i(TAG, "silentInstall installMethod failed", e);
                SPUtil.getInstance().put(CheckUpdateUtil.SP_UPDATE, 0L);
                LoginModule.reportUpdateEvent("10");
                FileUtil.deleteFile(apkPath);
                callback.callback(null);
                return false;
            } finally {
                try {
                    if (successResult != null) {
                        successResult.close();
                    }
                    if (errorResult != null) {
                        errorResult.close();
                    }
                    if (process != null) {
                        process.destroy();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Reached when pm output lacks INSTALL_FAILED, which is treated as success.
            return true;
        }
    }

    public static void normalInstall(Context context, String installFilePath) {
        File apkFile = new File(installFilePath);
        Intent installIntent = new Intent(Intent.ACTION_VIEW);
        installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        // From Android N, file URIs cannot be shared with another app, so a FileProvider content
        // URI is used with read permission granted. The authority must match the provider this app
        // declares.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Log.i(TAG, "normalInstall: getFile:" + apkFile);
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".update.fileprovider", apkFile);
            installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(apkFile);
        }
        Log.i(TAG, "normalInstall: getUri:" + uri);
        installIntent.setDataAndType(uri, "application/vnd.android.package-archive");
        // Started for a result with request code 100 when an Activity is available. Otherwise the
        // intent relies on FLAG_ACTIVITY_NEW_TASK, which was added above.
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(installIntent, 100);
        } else {
            context.startActivity(installIntent);
        }
    }

}
