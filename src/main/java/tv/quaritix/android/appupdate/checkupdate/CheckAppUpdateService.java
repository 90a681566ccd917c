/*
 * Runs one app-update check per started intent on the IntentService worker thread. It first
 * settles the outcome of the previous update using markers kept in the "upgrade" preferences, then
 * asks the update service for a full package and, if one exists, for a matching diff package. The
 * results fill an AppUpdateInfo, which is summarised in a broadcast and then handed either to the
 * update screen or to DownloadService. NewCheckAppUpdateTask is the entry point that packs the
 * token, domain and install method into the intent, and Global fields carry the log level, report
 * type and upgrading flag shared with the rest of the module.
 */
package tv.quaritix.android.appupdate.checkupdate;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.bradalor.cloud.sdk.bean.global.ErrorInfo;
import com.bradalor.cloud.sdk.bean.upgrade.AppDiffUpgradeReply;
import com.bradalor.cloud.sdk.bean.upgrade.AppUpgradeReply;
import com.bradalor.cloud.sdk.factory.HiCloudServiceFactory;
import com.bradalor.cloud.sdk.service.UpgradeService;

import java.io.File;
import java.util.HashMap;

import tv.quaritix.android.appupdate.api.impl.AppUpdateApiImpl;
import tv.quaritix.android.appupdate.bean.AppUpdateInfo;
import tv.quaritix.android.appupdate.download.DownloadService;
import tv.quaritix.android.appupdate.global.Global;
import tv.quaritix.android.appupdate.report.EventReporter;
import tv.quaritix.android.appupdate.updateui.UpdataUiActivity;
import tv.quaritix.android.appupdate.utils.AppUpdateUtil;
import tv.quaritix.android.appupdate.utils.SUSLog;

/**
 * 检查升级信息服务类
 */
public class CheckAppUpdateService extends IntentService {

    private static final String TAG = "CheckAppUpdateService";

    /**
     * Domain from the current intent; getDomain falls back to the API default when it is empty, so
     * it must be set before either check method runs.
     */
    private String domainName;
    /**
     * Rebuilt for every handled intent and later passed whole to the UI activity or the download
     * service.
     */
    private AppUpdateInfo mAppUpdateInfo;

    public CheckAppUpdateService() {
        super("CheckAppUpdateService");
    }

    /**
     * Only queues work: startService returns at once and the check runs later in onHandleIntent;
     * installMethod must be 0, 1 or 2 or the check stops after the previous markers are cleared.
     */
    public static void NewCheckAppUpdateTask(Context context, String token,
            String domainName, int installMethod) {
        SUSLog.d(TAG, "NewTask, domain:" + domainName
                + ", method:" + installMethod);
        Intent intent = new Intent(context, CheckAppUpdateService.class);
        intent.putExtra("token", token);
        intent.putExtra("domainName", domainName);
        intent.putExtra("installMethod", installMethod);
        context.startService(intent);
        SUSLog.d(TAG, "startService end");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Without local package info nothing runs, not even the marker cleanup below.
        PackageInfo packageInfo = AppUpdateUtil.getAppLocalVersion(this);
        if (packageInfo == null)
            return;
        int localVersionCode = packageInfo.versionCode;

        SharedPreferences upgradePrefs = getSharedPreferences("upgrade", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = upgradePrefs.edit();
        // A nonzero newversionCode means a previous run recorded a target version; 0, the default,
        // means no pending update.
        int versionCode = upgradePrefs.getInt("newversionCode", 0);
        String downloadPath = upgradePrefs.getString("downloadPath", "");
        // Report type and log level are restored into Global before the outcome report and reset
        // right after it.
        Global.sReportType = upgradePrefs.getString("reportType", "1");
        Global.sLogLevel = upgradePrefs.getInt("loglevel", 0);
        SUSLog.d(TAG, "localVersionCode = " + localVersionCode + " upgradeVersionCode=" + versionCode
                    + " sLogLevel = " + Global.sLogLevel);
        // If the stored target equals the running version code, info is reported, otherwise an
        // error; e.g. stored 105 with local 105 reports info, stored 105 with local 104 reports an
        // error. The old package file is deleted in both cases.
        if (versionCode != 0)
        {
            // 删除安装包
            AppUpdateUtil.deleteFiles(downloadPath);
            if (localVersionCode == versionCode)
            {
                EventReporter.reportInfo("09", 30);
            }
            else
            {
                EventReporter.reportError("10", -199);
            }
        }
        else
        {
            SUSLog.d(TAG, "first update~");
        }
        // 清除标记
        Global.sReportType = "1";
        Global.sLogLevel = 0;
        editor.putInt("newversionCode", 0);
        editor.putInt("loglevel", 0);
        editor.putString("reportType", "");
        editor.putString("downloadPath", "");
        editor.commit();

        // check access token
        String token = intent.getStringExtra("token");
        // With no token the run ends after the cleanup without contacting the service.
        if (TextUtils.isEmpty(token)) {
            return;
        }

        if (!AppUpdateUtil.isNetworkConnected(this)) {
            SUSLog.d(TAG, "Network not Connected!!");
            // Clears the shared upgrading flag because no check will follow in this run.
            Global.sIsUpgrading = false;
            return;
        }

        // check if method correct
        int installMethod = intent.getIntExtra("installMethod", -1);
        // Values 0, 1 and 2 are accepted; the intent default of -1 and any other value end the
        // run.
        if (installMethod != 0
                && installMethod != 1
                && installMethod != 2) {
            SUSLog.d(TAG, "not NORMAL or SILENT");
            return;
        }

        // 初始化
        mAppUpdateInfo = new AppUpdateInfo();
        // Must be set before checkAppUpgrade, whose getDomain call reads this field rather than
        // its own domainName parameter.
        domainName = intent.getStringExtra("domainName");
        // 获取保存目录
        String filesPath = this.getFilesDir().getAbsolutePath();
        if (TextUtils.isEmpty(filesPath)) {
            SUSLog.d(TAG, "filesPath is empty");
            return;
        }
        filesPath += "/appupdate/";
        SUSLog.d(TAG, "upgradePath = " + filesPath);
        // When the download directory exceeds the fixed byte limit, everything in it is deleted
        // before a new download can add more.
        long folderSize = AppUpdateUtil.getDirSize(filesPath);
        if (folderSize > 157286400L) {
            SUSLog.d(TAG,"file overstock, report exception and clear them");
            AppUpdateUtil.deleteFiles(filesPath);
        }
        // 保存当前程序信息
        mAppUpdateInfo.setDownloadDirPath(filesPath);
        mAppUpdateInfo.setAppName(packageInfo.applicationInfo.loadLabel(getPackageManager()).toString());
        mAppUpdateInfo.setPackageName(packageInfo.packageName);
        mAppUpdateInfo.setLocalVersionCode(packageInfo.versionCode);
        mAppUpdateInfo.setLocalVersionName(packageInfo.versionName);
        mAppUpdateInfo.setAppIcon(packageInfo.applicationInfo.icon);
        mAppUpdateInfo.setInstallMethod(installMethod);

        // 检查APP升级
        AppUpgradeReply appUpgradeReply = checkAppUpgrade(token ,domainName , mAppUpdateInfo);
        // The action is chosen from the method as requested, before the customer hook below may
        // change it; method 1 uses the silent action, 0 and 2 the normal one.
        String action = null;
        if (1 == installMethod) {
            action = "com.zalmevik.hicloud.update.appUpgradeReply_silent";
        } else {
            action = "com.zalmevik.hicloud.update.appUpgradeReply";
        }
        // Appending the package name gives each app its own action, so only receivers registered
        // for this package's action get the reply.
        final Intent replyIntent = new Intent(action + mAppUpdateInfo.getPackageName());
        // change Update Method by customer
        if (AppUpdateUtil.mInterface != null)
        {
            // Changes only the method used for the UI-or-download choice below, not the broadcast
            // action already chosen.
            installMethod = AppUpdateUtil.mInterface.changeUpdateMethod(installMethod);
            mAppUpdateInfo.setInstallMethod(installMethod);
        }

        // Only on an update are version, name and description added to the broadcast; otherwise it
        // carries updateFlag 0.
        if (AppUpdateUtil.haveUpdate(appUpgradeReply)) {

            replyIntent.putExtra("updateFlag", appUpgradeReply.getUpdateFlag());
            replyIntent.putExtra("updateVersionCode", appUpgradeReply.getLatestVersion());
            replyIntent.putExtra("updateVersionName", appUpgradeReply.getLatestVersionName());
            replyIntent.putExtra("updateDesc", appUpgradeReply.getVersionDesc());

            // 提取应用升级所需信息
            mAppUpdateInfo.setUpdateFlag(appUpgradeReply.getUpdateFlag());
            // A non-numeric latest version is printed and the target version code setter is
            // skipped.
            try {
                mAppUpdateInfo.setTargetVersionCode(Integer.parseInt(appUpgradeReply.getLatestVersion()));
            } catch (Exception e) {
                e.printStackTrace();
            }
            mAppUpdateInfo.setTargetVersionName(appUpgradeReply.getLatestVersionName());
            mAppUpdateInfo.setUpdateDesc(appUpgradeReply.getVersionDesc());
            mAppUpdateInfo.setApkSize(appUpgradeReply.getFileSize());
            mAppUpdateInfo.setApkDownloadUrl(appUpgradeReply.getDownloadUrl());
            mAppUpdateInfo.setApkMD5(appUpgradeReply.getCheckSum());
            mAppUpdateInfo.setSwitches(appUpgradeReply.getSwitches());
            // Final and temporary package paths both derive from the download URL, target version
            // code and download directory, so they must be computed after those three are set.
            mAppUpdateInfo.setDownloadApkPath(AppUpdateUtil.getDownloadFilePath(
                            mAppUpdateInfo.getApkDownloadUrl(),
                            mAppUpdateInfo.getTargetVersionCode(),
                            mAppUpdateInfo.getDownloadDirPath()));
            mAppUpdateInfo.setDownloadApkTempPath(AppUpdateUtil
                    .getDownloadFileTmpPath(
                            mAppUpdateInfo.getApkDownloadUrl(),
                            mAppUpdateInfo.getTargetVersionCode(),
                            mAppUpdateInfo.getDownloadDirPath()));
            // downloadPath is the path saved by the previous run; its file is deleted only when
            // that run's target version is nonzero and lower than the new target, e.g. stored 104
            // with new target 105.
            if(AppUpdateUtil.isFileExists(downloadPath))
            {
            	//删除已下载过的应用包
            	SUSLog.d(TAG,"isFileExists(downloadPath)");
            	if(versionCode!=0&&versionCode < mAppUpdateInfo.getTargetVersionCode() )
            	{
            		File file = new File(downloadPath);
            		file.delete();
              
                    //清空版本号,log level以及上报类型
            		editor.clear();
                    editor.commit();
                }
            }

            // The server log level goes into both Global and preferences, so the next run can
            // restore it for its outcome report.
            Global.sLogLevel = appUpgradeReply.getLogLevel();
            editor.putInt("loglevel", Global.sLogLevel);
            editor.commit();

            // 检查差分信息
            AppDiffUpgradeReply appDiffUpgradeReply = checkAppDiffUpgrade(token, mAppUpdateInfo);

            if (AppUpdateUtil.haveUpdate(appDiffUpgradeReply)) {
            	long diff_version = 0;
            	long apk_version = 0;
            	try {
            		diff_version = Integer.parseInt(appDiffUpgradeReply.getLatestVersion());
            		apk_version = Integer.parseInt(appUpgradeReply.getLatestVersion());
            	} catch (Exception e) {
            		e.printStackTrace();
            	}
            	// Diff info is used only when both versions parse and match; e.g. diff 105 with
            	// full 105 stores the diff size, URL, checksum and temp path, while diff 104 with
            	// full 105, or a parse failure leaving diff_version at 0, turns diff upgrade off.
            	// If only the full version fails to parse, apk_version stays 0 and the values
            	// differ.
            	if(diff_version == 0 || diff_version != apk_version) {
            		Global.setIsDiffUpgrade(false);
            	} else {
            		mAppUpdateInfo.setDiffSize(appDiffUpgradeReply.getFileSize());
                	mAppUpdateInfo.setDiffDownwloadUrl(appDiffUpgradeReply.getDownloadUrl());
                	mAppUpdateInfo.setDiffMD5(appDiffUpgradeReply.getCheckSum());
                	mAppUpdateInfo.setDownloadDiffTempPath(AppUpdateUtil
                            .getDownloadDiffFileTmpPath(
                                    mAppUpdateInfo.getApkDownloadUrl(),
                                    mAppUpdateInfo.getTargetVersionCode(),
                                    mAppUpdateInfo.getDownloadDirPath()));
            	}
            }
        } else {
            SUSLog.d(TAG, "send no udpate Broadcast");
            replyIntent.putExtra("updateFlag", 0);
        }
        // Sent in both branches, so listeners learn whether an update exists before any UI or
        // download starts.
        sendBroadcast(replyIntent);

        SUSLog.d(TAG, "targetVersionCode = "
                + (appUpgradeReply == null ? null : appUpgradeReply.getLatestVersion()));
        // A null reply or non-numeric version leaves 0 here, which no nonnegative local version
        // code is below, so the update path is skipped.
        int targetVersionCode = 0;
        try {
            targetVersionCode = Integer.parseInt(appUpgradeReply.getLatestVersion());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Proceeds only when the reply reports an update strictly newer than the installed
        // version; e.g. target 105 against local 104 continues, while equal versions only clear
        // the upgrading flag.
        if (AppUpdateUtil.haveUpdate(appUpgradeReply)
                && mAppUpdateInfo.getLocalVersionCode() < targetVersionCode) {
            SUSLog.d(TAG, "haveUpdate and targetVersionCode > localVersionCode");
            // check flash capacity
            if (AppUpdateUtil
                    .isFlashEnoughForDownload(appUpgradeReply.getFileSize())) {
                // Method 0 shows UpdataUiActivity only while the app is in the foreground and
                // otherwise gives up; any other value, including one set by the customer hook,
                // starts the download directly.
                if (installMethod == 0) {
                	SUSLog.d(TAG, "installMethod=NORMAL");
                	if (AppUpdateUtil.isAppVisible(this)) {
                		// open UI
                		Intent updateIntent = new Intent(this, UpdataUiActivity.class);
                		// NEW_TASK is required because the activity is started from a service
                		// context rather than an activity.
                		updateIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                		updateIntent.putExtra("AppUpdateInfo", mAppUpdateInfo);
                		startActivity(updateIntent);
                	} else {
                		SUSLog.d(TAG,"current app is not visible in foreground");
                		Global.sIsUpgrading = false;
                	}
                } else {
                	// auto start download
                	DownloadService.NewDownloadTask(this, mAppUpdateInfo);
                }
            } else {
            	EventReporter.reportInfo("00", Integer.MIN_VALUE);
            }
        } else {
            Global.sIsUpgrading = false;
        }
    }

    /**
     * 返回传入的域名，为空时使用默认域名
     */
    private String getDomain() {
        // Reads the field set in onHandleIntent, so both check methods use the intent's domain or
        // the API default.
        if (TextUtils.isEmpty(domainName))
            return AppUpdateApiImpl.getDomain();
        else
            return domainName;
    }

    /**
     * 检查APP升级信息
     */
    private AppUpgradeReply checkAppUpgrade(String token, String domainName, AppUpdateInfo appUpdateInfo) {
        SUSLog.d(TAG, "checkAppUpgrade domainName = " + domainName + " appUpdateInfo = " + appUpdateInfo);
        UpgradeService service = HiCloudServiceFactory.getUpgradeService();
        HashMap<String, String> params = new HashMap<String,String>();
        params.put("packageName",appUpdateInfo.getPackageName());
        params.put("accessToken",token);
        params.put("currentVersion", String.valueOf(appUpdateInfo.getLocalVersionCode()));
        AppUpgradeReply appUpgradeReply = null;
        // Up to three attempts: a reply that is not a network error ends the loop at once, so only
        // network errors are retried; e.g. two network errors then a success make three calls.
        for(int i = 0; i < 3; ++i){
            appUpgradeReply = service.checkAppVersion(getDomain(), AppUpdateApiImpl.isHttps(), params);
            // A nonzero reply code counts as a failure; its error details are logged and, if the
            // custom handler is set and claims the error, returned at once without further
            // attempts.
            if (appUpgradeReply != null && appUpgradeReply.getReply() != 0) {
                SUSLog.d(TAG, "appUpgradeReply reply fail");
                ErrorInfo errorInfo = appUpgradeReply.getError();
                if(errorInfo != null) {
                    SUSLog.d(TAG, "ErrorCode = " + errorInfo.getErrorCode() + " ErrorName = " + errorInfo.getErrorName());
                }
                if (AppUpdateUtil.sCustomHandler != null && AppUpdateUtil.sCustomHandler.onCheckAppUpgradeError(errorInfo)) {
                    return appUpgradeReply;
                }
            }
            SUSLog.d(TAG,"checkAppUpgrade i=" + i);
            if(!AppUpdateUtil.isNetWorkError(appUpgradeReply)){
                break;
            }
        }
        // After three network errors the last reply received is returned unchanged.
        return appUpgradeReply;
    }

    /**
     * 检查差分APP升级信息
     */
    private AppDiffUpgradeReply checkAppDiffUpgrade(String token,
            AppUpdateInfo appUpdateInfo) {
        UpgradeService service = HiCloudServiceFactory.getUpgradeService();
        HashMap<String, String> params = new HashMap<String,String>();
        params.put("packageName",appUpdateInfo.getPackageName());
        params.put("accessToken",token);
        params.put("currentVersion", String.valueOf(appUpdateInfo.getLocalVersionCode()));

        AppDiffUpgradeReply appDiffUpgradeReply = null;
        // Same retry rule as checkAppUpgrade, but without any reply-code check or custom-handler
        // step.
        for(int i = 0; i < 3; ++i){
            appDiffUpgradeReply = service.checkAppDiffVersion(getDomain(), AppUpdateApiImpl.isHttps(), params);
            SUSLog.d(TAG,"checkAppDiffUpgrade i=" + i);
            if(!AppUpdateUtil.isNetWorkError(appDiffUpgradeReply)){
                break;
            }
        }
        return appDiffUpgradeReply;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SUSLog.d(TAG,"onDestroy");
    }
}
