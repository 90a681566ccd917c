/*
 * Checks a cloud upgrade service for a newer version of the host app, then for an incremental
 * (diff) package, and opens UpdataUiActivity when an update applies. onCreate reads and resets the
 * "upgrade" preferences, validates the intent extras, fills mAppUpdateInfo and starts
 * CheckAppUpgradeTask. That task's result reaches mHandler as STATUS_CHECKAPPUPDATE_RESULT, held
 * back so the loading dialog stays up at least two seconds. The handler fills in the target
 * details and, if there is an update, starts CheckAppDiffUpgradeTask, whose result comes back as
 * STATUS_CHECKAPPDIFFUPDATE_RESULT. That second handler step reconciles both replies, shows the
 * update UI or a toast, and finishes. The fields token, editor, mAppUpdateInfo and the two reply
 * fields carry state between these steps.
 */
package tv.quaritix.android.appupdate.checkupdate;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bradalor.cloud.sdk.bean.global.ErrorInfo;
import com.bradalor.cloud.sdk.bean.upgrade.AppDiffUpgradeReply;
import com.bradalor.cloud.sdk.bean.upgrade.AppUpgradeReply;
import com.bradalor.cloud.sdk.factory.HiCloudServiceFactory;
import com.bradalor.cloud.sdk.service.UpgradeService;

import java.io.File;
import java.util.HashMap;

import tv.quaritix.android.appupdate.R;
import tv.quaritix.android.appupdate.api.impl.AppUpdateApiImpl;
import tv.quaritix.android.appupdate.bean.AppUpdateInfo;
import tv.quaritix.android.appupdate.global.Global;
import tv.quaritix.android.appupdate.report.EventReporter;
import tv.quaritix.android.appupdate.updateui.UpdataUiActivity;
import tv.quaritix.android.appupdate.utils.AppUpdateUtil;
import tv.quaritix.android.appupdate.utils.SUSLog;

/**
 * 此类只是普通查询某个App升级版本的工具接口使用类(点击按钮后查询具备升级功能)<br>
 * <tt>使用此接口, 需要传入token, domain为空时使用默认domain</tt>
 */
public class CheckAppUpdateByButton extends Activity {
    private static final String TAG = "CheckAppUpdateByButton";
    /**
     * What codes for mHandler: the first carries the full-version check result, the second the
     * diff check result.
     */
    private static final int STATUS_CHECKAPPUPDATE_RESULT = 0x01;
    private static final int STATUS_CHECKAPPDIFFUPDATE_RESULT = 0x02;
    /**
     * Minimum time in milliseconds the loading dialog stays up before the full check result is
     * handled; a reply after 500 ms is handled 1500 ms later.
     */
    private static final long MIN_SHOW_TIME = 2 * 1000;

    /**
     * Both task references are kept so onDestroy can cancel whichever is still running.
     */
    private CheckAppUpgradeTask mCheckAppUpgradeTask;
    private CheckAppDiffUpgradeTask mCheckAppDiffUpgradeTask;
    private AlertDialog mLoading = null;
    private String token;
    private String domainName;
    /**
     * Version code the previous run stored under "newversionCode"; 0 means nothing was stored. The
     * handler uses it to decide whether an older saved package must be deleted.
     */
    private int upgradeVersionCode = 0;
    /**
     * Created in onCreate and used again in the handler, so the handler relies on onCreate having
     * passed the package check.
     */
    private SharedPreferences.Editor editor = null;
    private AppUpgradeReply mAppUpgradeReply;
    private AppUpdateInfo mAppUpdateInfo;
    private AppDiffUpgradeReply mAppDiffUpgradeReply;
    /**
     * Set by showLoading and read in CheckAppUpgradeTask.onPostExecute to work out how much longer
     * the dialog must stay.
     */
    private long mLastShownTime;

    private String downloadPath = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 全屏显示
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.appupg_common_fragment);

        // Without local package info no check starts; the activity returns without finishing.
        PackageInfo pkg = AppUpdateUtil.getAppLocalVersion(this);
        if (pkg == null) {
            return;
        }
        int localVersionCode = pkg.versionCode;
        SharedPreferences perferences = getSharedPreferences("upgrade", Activity.MODE_PRIVATE);
        editor = perferences.edit();

        // Values left by the previous run are read here, before the reset below overwrites them.
        upgradeVersionCode = perferences.getInt("newversionCode", 0);
        downloadPath = perferences.getString("downloadPath", "");
        Global.sReportType = perferences.getString("reportType", "1");
        Global.sLogLevel = perferences.getInt("loglevel", 0);
        SUSLog.d(TAG, "localVersionCode=" + localVersionCode + "upgradeVersionCode=" + upgradeVersionCode);
        // A nonzero stored version means a previous run recorded a target. The saved package is
        // deleted either way, and event "09" is reported only when the installed version now
        // equals that target.
        if (upgradeVersionCode != 0) {
            // 升级版本删除安装包
            AppUpdateUtil.deleteFiles(downloadPath);
            if (localVersionCode == upgradeVersionCode) {
                EventReporter.reportInfo("09", 30);
                SUSLog.d(TAG, "mAppUpdateInfo.getDownloadApkPath()=" + downloadPath);
            } else {
                SUSLog.d(TAG, "update failed ~");
            }
        } else {
            SUSLog.d(TAG, "first update~");
            // 第一次升级，不上报

        }
        // The globals and the stored preference values are reset on every launch, so each check
        // starts from defaults; commit() writes them synchronously before the network work begins.
        Global.sReportType = "1"; // 每次开启时重置上报类型
        Global.sLogLevel = 0; // 每次开启时设置为默认级别
        editor.putInt("newversionCode", 0);
        editor.putInt("loglevel", 0);
        editor.putString("reportType", "");
        editor.putString("downloadPath", "");
        editor.commit();

        // 开始检测升级
        token = this.getIntent().getStringExtra("token");
        SUSLog.d(TAG, "token=" + (TextUtils.isEmpty(token) ? "empty" : "***"));
        // 1 没有token直接返回
        if (TextUtils.isEmpty(token)) {
            finish();
            return;
        }
        // 2 没有网络直接返回
        if (!AppUpdateUtil.isNetworkConnected(this)) {
            // The upgrading flag is cleared before finishing, so a later launch is not treated as
            // still running.
            Global.sIsUpgrading = false;
            finish();
            return;
        }
        // 3 安装类型不对直接返回
        int installMethod = this.getIntent().getIntExtra("installMethod", -1);
        SUSLog.d(TAG, "installMethod=" + installMethod);
        // Only install methods 0, 1 and 2 are accepted; any other value, including the default -1
        // when the extra is absent, returns without starting a check.
        if ((installMethod != 0) && (installMethod != 1) && (installMethod != 2)) {
            return;
        }

        mAppUpdateInfo = new AppUpdateInfo();
        // May be null or empty, in which case getDomain falls back to
        // AppUpdateApiImpl.getDomain().
        domainName = this.getIntent().getStringExtra("domainName");
        String filesPath = this.getFilesDir().getAbsolutePath();
        if (TextUtils.isEmpty(filesPath)) {
            SUSLog.d(TAG, "filesPath is empty");
            return;
        }
        String upgradePath = filesPath + File.separator + "appupdate" + File.separator;
        SUSLog.d(TAG, "upgradePath = " + upgradePath);
        // 157286400 bytes is 150 × 1024 × 1024. Past that size the whole download directory is
        // deleted before new paths are derived from it.
        if (AppUpdateUtil.getDirSize(upgradePath) > 157286400L) {
            SUSLog.d(TAG, "file overstock, report exception and clear them");
            AppUpdateUtil.deleteFiles(upgradePath);
        }
        mAppUpdateInfo.setDownloadDirPath(upgradePath);
        // 设置基本信息
        mAppUpdateInfo.setAppName(pkg.applicationInfo.loadLabel(getPackageManager()).toString());
        mAppUpdateInfo.setPackageName(pkg.packageName);
        mAppUpdateInfo.setLocalVersionCode(pkg.versionCode);
        mAppUpdateInfo.setLocalVersionName(pkg.versionName);
        mAppUpdateInfo.setAppIcon(pkg.applicationInfo.icon);
        mAppUpdateInfo.setInstallMethod(installMethod);

        // The parameters are token, domain, package and version, but doInBackground reads only
        // params[2] and params[3]; the token and domain come from fields.
        mCheckAppUpgradeTask = new CheckAppUpgradeTask();
        mCheckAppUpgradeTask.execute(token, domainName, mAppUpdateInfo.getPackageName(),
                String.valueOf(mAppUpdateInfo.getLocalVersionCode()));
        // The dialog is shown after execute(), yet mLastShownTime is still set first, because
        // onPostExecute runs on the main thread only after onCreate returns.
        showLoading(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Any save of instance state dismisses the dialog and finishes the activity, so a check in
        // progress is dropped rather than restored.
        if (!isFinishing() && mLoading != null && mLoading.isShowing()) {
            mLoading.dismiss();
        }
        finish();
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case STATUS_CHECKAPPUPDATE_RESULT:
                    // The action is a fixed prefix plus the package name, so only receivers
                    // registered for this app's package get the result.
                    Intent intent = new Intent("com.zalmevik.hicloud.update.appUpgradeReply"
                            + mAppUpdateInfo.getPackageName());
                    if (AppUpdateUtil.haveUpdate(mAppUpgradeReply)) {
                        intent.putExtra("updateFlag", mAppUpgradeReply.getUpdateFlag());
                        intent.putExtra("updateVersionCode", mAppUpgradeReply.getLatestVersion());
                        intent.putExtra("updateVersionName", mAppUpgradeReply.getLatestVersionName());
                        intent.putExtra("updateDesc", mAppUpgradeReply.getVersionDesc());

                        mAppUpdateInfo.setUpdateFlag(mAppUpgradeReply.getUpdateFlag());
                        // If the latest version does not parse as an int, the target version is
                        // not set by this call, and the download paths below use whatever value it
                        // already holds.
                        try {
                            mAppUpdateInfo.setTargetVersionCode(Integer.parseInt(mAppUpgradeReply.getLatestVersion()));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        mAppUpdateInfo.setTargetVersionName(mAppUpgradeReply.getLatestVersionName());
                        mAppUpdateInfo.setUpdateDesc(mAppUpgradeReply.getVersionDesc());
                        mAppUpdateInfo.setApkSize(mAppUpgradeReply.getFileSize());
                        mAppUpdateInfo.setApkDownloadUrl(mAppUpgradeReply.getDownloadUrl());
                        mAppUpdateInfo.setApkMD5(mAppUpgradeReply.getCheckSum());
                        mAppUpdateInfo.setSwitches(mAppUpgradeReply.getSwitches());
                        // The final APK path and the temporary path are both derived from the
                        // download URL, the target version and the download directory.
                        mAppUpdateInfo.setDownloadApkPath(AppUpdateUtil.getDownloadFilePath(
                                mAppUpdateInfo.getApkDownloadUrl(), mAppUpdateInfo.getTargetVersionCode(),
                                mAppUpdateInfo.getDownloadDirPath()));
                        mAppUpdateInfo.setDownloadApkTempPath(AppUpdateUtil.getDownloadFileTmpPath(
                                mAppUpdateInfo.getApkDownloadUrl(), mAppUpdateInfo.getTargetVersionCode(),
                                mAppUpdateInfo.getDownloadDirPath()));
                        // An older saved package is deleted only when a stored version exists and
                        // is below the new target. editor.clear() wipes every key in "upgrade",
                        // but loglevel is written again right after.
                        if (AppUpdateUtil.isFileExists(downloadPath)) {
                            SUSLog.d(TAG, "isFileExists(downloadPath)");
                            if (upgradeVersionCode != 0 && upgradeVersionCode < mAppUpdateInfo.getTargetVersionCode()) {
                                new File(downloadPath).delete();
                                // 删除本地保存的版本号信息
                                editor.clear();
                                editor.commit();
                            }
                        }

                        Global.sLogLevel = mAppUpgradeReply.getLogLevel();
                        editor.putInt("loglevel", Global.sLogLevel);
                        editor.commit();

                        // 检查增量升级信息
                        mCheckAppDiffUpgradeTask = new CheckAppDiffUpgradeTask();
                        mCheckAppDiffUpgradeTask.execute(token, domainName, mAppUpdateInfo.getPackageName(),
                                String.valueOf(mAppUpdateInfo.getLocalVersionCode()));
                    } else {
                        dismissLoading(CheckAppUpdateByButton.this);
                        AppUpdateUtil.showToast(CheckAppUpdateByButton.this,
                                CheckAppUpdateByButton.this.getResources().getString(R.string.upg_noneedupdate));
                        finish();
                        Global.sIsUpgrading = false;
                        // The no-update broadcast carries updateFlag 0. finish() above only
                        // schedules the activity's end, so the broadcast is still sent.
                        intent.putExtra("updateFlag", 0);
                    }
                    // 广播检测结果
                    CheckAppUpdateByButton.this.sendBroadcast(intent);
                    break;
                case STATUS_CHECKAPPDIFFUPDATE_RESULT:
                    dismissLoading(CheckAppUpdateByButton.this);
                    // Diff data is kept only when both versions parse and match. With diff 105 and
                    // full 105 the diff fields are filled; with diff 104 and full 105, or any
                    // parse failure leaving 0, the diff reply is dropped and the diff flag turns
                    // off.
                    if (AppUpdateUtil.haveUpdate(mAppDiffUpgradeReply)) {// 请求CLOUD接口成功并且有version时，校验一次version
                        long diffLatestVersion = 0;
                        long fullLatestVersion = 0;
                        try {
                            diffLatestVersion = Integer.parseInt(mAppDiffUpgradeReply.getLatestVersion());
                            fullLatestVersion = Integer.parseInt(mAppUpgradeReply.getLatestVersion());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // 当两个接口返回的versionCode不一致时，增量信息置空，走全量升级
                        if (diffLatestVersion == 0 || diffLatestVersion != fullLatestVersion) {
                            mAppDiffUpgradeReply = null;
                            Global.setIsDiffUpgrade(false);
                        } else {
                            mAppUpdateInfo.setDiffSize(mAppDiffUpgradeReply.getFileSize());
                            mAppUpdateInfo.setDiffDownwloadUrl(mAppDiffUpgradeReply.getDownloadUrl());
                            mAppUpdateInfo.setDiffMD5(mAppDiffUpgradeReply.getCheckSum());
                            // The diff temporary path is derived from the full APK URL, not the
                            // diff URL.
                            mAppUpdateInfo.setDownloadDiffTempPath(AppUpdateUtil.getDownloadDiffFileTmpPath(
                                    mAppUpdateInfo.getApkDownloadUrl(), mAppUpdateInfo.getTargetVersionCode(),
                                    mAppUpdateInfo.getDownloadDirPath()));
                        }
                    }
                    // The full reply's version is parsed again here; a parse failure leaves 0, so
                    // the no-update toast is shown.
                    int version = 0;
                    try {
                        version = Integer.parseInt(mAppUpgradeReply.getLatestVersion());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (mAppUpdateInfo.getLocalVersionCode() < version) {
                        SUSLog.d(TAG, "LocalVersionCode<VersionCode");
                        // The update screen opens only when the app is visible; otherwise the
                        // activity finishes without showing anything. The space check uses the
                        // full APK size even when diff data is present.
                        if (AppUpdateUtil.isAppVisible(CheckAppUpdateByButton.this)) {
                            if (AppUpdateUtil.isFlashEnoughForDownload(mAppUpdateInfo.getApkSize())) {
                                Intent updateIntent = new Intent(CheckAppUpdateByButton.this, UpdataUiActivity.class);
                                updateIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                updateIntent.putExtra("AppUpdateInfo", mAppUpdateInfo);
                                startActivity(updateIntent);
                            } else {
                                // 上报flash空间不足
                                EventReporter.reportInfo("00", Integer.MIN_VALUE);
                            }
                        }
                    } else {
                        AppUpdateUtil.showToast(CheckAppUpdateByButton.this,
                                CheckAppUpdateByButton.this.getResources().getString(R.string.upg_noneedupdate));
                    }
                    // Every path through the diff result ends the activity, so a successful check
                    // leaves only UpdataUiActivity running.
                    finish();
                    break;
            }
        }
    };

    /**
     * 发起升级任务
     */
    public static void NewCheckAppUpdateTask(Context context, String accessToken, String domainName, int installMethod) {
        // Starts this activity with the three extras onCreate expects. The intent sets no
        // FLAG_ACTIVITY_NEW_TASK, so callers pass an Activity context.
        Intent intent = new Intent(context, CheckAppUpdateByButton.class);
        intent.putExtra("token", accessToken);
        intent.putExtra("domainName", domainName);
        intent.putExtra("installMethod", installMethod);
        context.startActivity(intent);
    }

    /**
     * 获取domain
     */
    private String getDomain() {
        // Both tasks call this on their background thread for each attempt.
        return TextUtils.isEmpty(domainName) ? AppUpdateApiImpl.getDomain() : domainName;
    }

    /**
     * 在后端调用检测升级接口时显示。
     */
    private void showLoading(Context context) {
        // The timestamp is recorded even when the dialog is not shown because the activity is
        // finishing.
        mLastShownTime = System.currentTimeMillis();
        SUSLog.d(TAG, "showLoading mLastShownTime = " + mLastShownTime);
        if (mLoading == null) {
            mLoading = new AlertDialog.Builder(context).create();
        }
        if (!isFinishing()) {
            mLoading.show();
        }

        // 加载动画，设置具体参数
        mLoading.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        mLoading.getWindow().setContentView(R.layout.appupg_loading_one);
        TextView text = (TextView) mLoading.getWindow().findViewById(R.id.textView1);
        text.setText(R.string.upg_waiting_checkversion);
        ProgressBar progress = (ProgressBar) mLoading.getWindow().findViewById(R.id.progress_img);
    }

    /**
     * 隐藏异步查询动画。
     */
    private void dismissLoading(Context context) {
        // Dismissing is skipped while finishing, matching the guard used when showing.
        if (mLoading != null && !isFinishing() && mLoading.isShowing()) {
            mLoading.dismiss();
        }
    }

    /**
     * An inner class, so it can read token and call getDomain on the enclosing activity.
     */
    class CheckAppUpgradeTask extends AsyncTask<String, Object, AppUpgradeReply> {
        @Override
        protected AppUpgradeReply doInBackground(String... params) {
            SUSLog.d(TAG, "CheckAppUpgradeTask doInBackground");
            UpgradeService service = HiCloudServiceFactory.getUpgradeService();
            AppUpgradeReply reply = null;
            HashMap<String, String> map = new HashMap<>();
            map.put("packageName", params[2]);
            map.put("accessToken", token);
            map.put("currentVersion", String.valueOf(params[3]));
            // 重复访问次数
            int times = 3;
            // At most three attempts: the loop stops at the first reply that is not a network
            // error, or earlier on a failed reply when a custom handler returns true. The reply is
            // expected to be non-null.
            for (int i = 0; i < times; i++) {
                reply = service.checkAppVersion(getDomain(), AppUpdateApiImpl.isHttps(), map);
                SUSLog.d(TAG, "checkAppUpgrade i=" + i);
                // 返回失败时，交给自定义处理器决定是否停止重试
                if (reply.getReply() != 0) {
                    SUSLog.d(TAG, "appUpgradeReply reply fail");
                    ErrorInfo errorInfo = reply.getError();
                    if (errorInfo != null) {
                        SUSLog.d(TAG, "ErrorCode = " + errorInfo.getErrorCode() + " ErrorName = " + errorInfo.getErrorName());
                    }
                    if (null != AppUpdateUtil.sCustomHandler && AppUpdateUtil.sCustomHandler.onCheckAppUpgradeError(errorInfo)) {
                        break;
                    }
                }
                if (!AppUpdateUtil.isNetWorkError(reply)) {
                    break;
                }
            }
            SUSLog.d(TAG, "appUpgradeReply=" + reply);
            return reply;
        }

        @Override
        protected void onPostExecute(AppUpgradeReply result) {
            mAppUpgradeReply = result;
            long dialogShownTime = System.currentTimeMillis() - mLastShownTime;
            SUSLog.d(TAG, "dialogShownTime = " + dialogShownTime);
            // A negative or zero elapsed time, or two seconds or more, sends the message at once;
            // otherwise only the remainder is waited.
            if ((dialogShownTime > 0) && (dialogShownTime < MIN_SHOW_TIME)) {
                SUSLog.d(TAG, "dismiss delayed " + (MIN_SHOW_TIME - dialogShownTime));
                mHandler.sendEmptyMessageDelayed(STATUS_CHECKAPPUPDATE_RESULT, MIN_SHOW_TIME - dialogShownTime);
            } else {
                mHandler.sendEmptyMessage(STATUS_CHECKAPPUPDATE_RESULT);
            }
        }
    }

    class CheckAppDiffUpgradeTask extends AsyncTask<String, Object, AppDiffUpgradeReply> {

        @Override
        protected AppDiffUpgradeReply doInBackground(String... params) {
            UpgradeService service = HiCloudServiceFactory.getUpgradeService();
            AppDiffUpgradeReply reply = null;
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("packageName", params[2]);
            map.put("accessToken", token);
            map.put("currentVersion", String.valueOf(params[3]));

            int times = 3;
            // Unlike the full check, this retries only on network errors and does not consult a
            // custom handler.
            for (int i = 0; i < times; i++) {
                reply = service.checkAppDiffVersion(getDomain(), AppUpdateApiImpl.isHttps(), map);
                SUSLog.d(TAG, "checkAppDiffUpgrade i=" + i);
                if (!AppUpdateUtil.isNetWorkError(reply)) {
                    break;
                }
            }
            SUSLog.d(TAG, "appDiffUpgradeReply=" + reply);
            return reply;
        }

        @Override
        protected void onPostExecute(AppDiffUpgradeReply result) {
            mAppDiffUpgradeReply = result;
            // Sent at once: the minimum dialog time was already enforced before this task started.
            mHandler.sendEmptyMessage(STATUS_CHECKAPPDIFFUPDATE_RESULT);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 取消异步任务,防止Activity对象被异步任务所引用，从而导致内存泄漏问题
        if (null != mCheckAppUpgradeTask && mCheckAppUpgradeTask.getStatus() == AsyncTask.Status.RUNNING) {
            mCheckAppUpgradeTask.cancel(true);
        }
        mCheckAppUpgradeTask = null;
        if (null != mCheckAppDiffUpgradeTask && mCheckAppDiffUpgradeTask.getStatus() == AsyncTask.Status.RUNNING) {
            mCheckAppDiffUpgradeTask.cancel(true);
        }
        mCheckAppDiffUpgradeTask = null;
        mHandler.removeMessages(STATUS_CHECKAPPDIFFUPDATE_RESULT);
        mHandler.removeMessages(STATUS_CHECKAPPUPDATE_RESULT);
    }

}
