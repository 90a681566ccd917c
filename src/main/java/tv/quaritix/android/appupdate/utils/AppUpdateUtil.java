/*
 * Static helpers for the update flow: checking network and app state, deciding from a server reply
 * whether an upgrade exists, building download paths, checking free space and MD5, preparing and
 * clearing the download folder, and installing the package. Two public static hooks,
 * sCustomHandler and mInterface, let the host override toasts and installation; when they are null
 * or decline, the built-in behaviour runs. The temporary-path helpers add a suffix to
 * getDownloadFilePath, so all three name files the same way for a given url and versionCode.
 * Several methods read or write shared state in Global, such as the diff-upgrade flag, the install
 * flag and the context used for preferences.
 */
package tv.quaritix.android.appupdate.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.bradalor.cloud.sdk.bean.global.ErrorInfo;
import com.bradalor.cloud.sdk.bean.global.ReplyInfo;
import com.bradalor.cloud.sdk.bean.upgrade.AppDiffUpgradeReply;
import com.bradalor.cloud.sdk.bean.upgrade.AppUpgradeReply;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.List;

import tv.quaritix.android.appupdate.R;
import tv.quaritix.android.appupdate.bean.AppUpdateInfo;
import tv.quaritix.android.appupdate.global.Global;
import tv.quaritix.android.appupdate.inface.InstallMethodInterface;
import tv.quaritix.android.appupdate.report.EventReporter;

/**
 * Description : 公共方法类
 */
public class AppUpdateUtil {
    private static final String TAG = AppUpdateUtil.class.getSimpleName() + "Tag";
    /**
     * One Toast shared by every showToast call; it is built on the first call with that call's
     * context, and later calls only swap its text.
     */
    private static Toast toast = null;

    /**
     * Optional host hook; when null, showToast always shows the built-in toast.
     */
    public static CustomHandler sCustomHandler;
    /**
     * Optional host installer; when null or when its installApk returns false, installApk falls
     * back to the system install screen.
     */
    public static InstallMethodInterface mInterface;

    /**
     * Callbacks the host can register through sCustomHandler to take over parts of the SDK's
     * behaviour; in this class only onShowToast is consulted.
     */
    public interface CustomHandler {

        /**
         * 自定义对错误码处理
         */
        boolean onCheckAppUpgradeError(ErrorInfo errorInfo);

        /**
         * 返回值表示是否由外部显示提示
         * @return true外部自行处理提示框，false使用SDK提供提示
         */
        boolean onShowToast(String info);
        /**
         * 返回值表示是否使用已有Dialog
         * @return true外部自行处理按Back键，false使用SDK提供Dialog
         */
        public boolean handleForceBackKey();
    }

    /**
     * 判断网络是否连接
     */
    public static boolean isNetworkConnected(Context context) {
        // Returns false when there is no connectivity service or no active network; otherwise
        // reports whether the active network is available.
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null) {
                return networkInfo.isAvailable();
            }
        }
        return false;
    }

    /**
     * 获取本地apk信息
     */
    public static PackageInfo getAppLocalVersion(Context context) {
        PackageManager manager = context.getPackageManager();
        PackageInfo info = null;
        try {
            // Asks for this app's own package info; if the lookup throws, the stack trace is
            // printed and null is returned, so callers must check for null.
            info = manager.getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            SUSLog.d(TAG, "packageName = " + info.packageName + " versionCode = " + info.versionCode + " versionName = " + info.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return info;
    }

    /**
     * 判断网络请求是否出现问题
     */
    public static boolean isNetWorkError(ReplyInfo replyInfo) {
        // A null reply counts as a network error; a reply code of 1 counts only when its error
        // code is one of the three listed values, and every other reply is false.
        if (replyInfo == null) {
            return true;
        } else if (replyInfo.getReply() == 1) {
            if (replyInfo.getError() != null && ("000000".equals(replyInfo.getError().getErrorCode())
                    || "000001".equals(replyInfo.getError().getErrorCode())
                    || "900001".equals(replyInfo.getError().getErrorCode()))) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断当前应用程序处于前台还是后台
     */
    public static boolean isAppVisible(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcessInfos = am.getRunningAppProcesses();
        // Looks for the process whose name equals this app's package name; a visible or foreground
        // importance means true, any other importance or no matching process means false.
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcessInfos) {
            if (appProcess.processName.equals(context.getPackageName())) {
                System.out.println(appProcess.importance);
                if (appProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE
                        && appProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    SUSLog.d("后台", appProcess.processName);
                    return false;
                } else {
                    SUSLog.d("前台", appProcess.processName);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 显示提示toast
     */
    public static void showToast(Context context, String info) {
        // The host handler gets the first chance; a true return means it showed the message
        // itself, so nothing is shown here.
        if (sCustomHandler != null && sCustomHandler.onShowToast(info)) {
            return;
        }
        if (toast == null) {
            TextView promptView = new TextView(context);
            promptView.setBackgroundResource(R.drawable.upg_toast_frame);
            promptView.setTextColor(Color.WHITE);
            promptView.setTextSize(18);
            promptView.setPadding(20, 10, 20, 10);
            promptView.setText(info);
            toast = new Toast(context);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 30);
            toast.setView(promptView);
        } else {
            ((TextView) toast.getView()).setText(info);
        }
        toast.show();
    }

    /**
     * 下载下来的临时路径
     */
    public static String getDownloadFileTmpPath(String url, int versionCode, String dir) {
        // Same name as the final file plus ".tmp"; for example url ".../app.apk", versionCode 12
        // and dir "/d/" give "/d/app_12.apk.tmp".
        return getDownloadFilePath(url, versionCode, dir) + ".tmp";
    }

    public static String getDownloadDiffFileTmpPath(String url, int versionCode, String dir) {
        // Diff downloads get "_diff.tmp" instead, so with the same inputs the result is
        // "/d/app_12.apk_diff.tmp" and never clashes with the full-package temp file.
        return getDownloadFilePath(url, versionCode, dir) + "_diff.tmp";
    }

    /**
     * 下载完之后的路径
     */
    public static String getDownloadFilePath(String url, int versionCode, String dir) {
        SUSLog.d(TAG, "getDownloadFilePath url = " + url + " versionCode = " + versionCode + " dirPath = " + dir);
        String newFileName;
        // The file name is everything after the last "/" in the url, so query strings or a
        // trailing slash end up in (or empty) the name.
        String fileName = url.toString().substring(url.toString().lastIndexOf("/") + 1, url.toString().length());
        if (fileName.lastIndexOf(".") == -1) {
            newFileName = fileName + "_" + versionCode;
        } else {
            // The version code goes before the last dot: "app.v2.apk" with versionCode 12 becomes
            // "app.v2_12.apk"; a name with no dot, such as "app", becomes "app_12".
            newFileName = fileName.substring(0, fileName.lastIndexOf(".")) + "_" + versionCode + "." +
                    fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length());
        }
        SUSLog.d(TAG, "newFileName = " + newFileName);
        // dir is prepended as is, so it must end with a path separator for the result to land
        // inside it.
        return dir + newFileName;
    }

    /**
     * 更改文件访问权限
     */
    public static int modifyAccess(String filePath) {
        // -999 is returned when the command cannot be started or the wait is interrupted;
        // otherwise the result is chmod's exit code, 0 on success.
        int result = -999;
        Process proc = null;
        try {
            SUSLog.d(TAG, "filePath=" + filePath);
            String command = "chmod 777 " + filePath;
            Runtime runtime = Runtime.getRuntime();
            proc = runtime.exec(command);
            result = proc.waitFor();
            if (result == 0) {
                SUSLog.d(TAG, "chmod succeed");
            } else {
                SUSLog.d(TAG, "chmod failed");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            if (proc != null) {
                // Destroying the process after waitFor releases its resources whether or not chmod
                // succeeded.
                proc.destroy();
            }
        }
        return result;
    }
    /**
     * Set file permission
     */
    public static boolean chmodFile(String path) {
        // Returns false only for a null path; once the path is non-null it returns true whether or
        // not the shell chmod or the setPermissions fallback succeeded.
        SUSLog.d(TAG, "chmodFile filePath = " + path);
        if (path == null) {
            return false;
        }
        Process p = null;
        try {
            String command = "chmod 775 " + path;
            Runtime runtime = Runtime.getRuntime();
            p = runtime.exec(command);
            int ret = p.waitFor();
            if (0 == ret) {
                Log.d(TAG, "chmod success:" + path);
            } else {
                Log.d(TAG, "chmod fail & begin to use setPermissions");
                // When the shell command exits non-zero, the same 0775 mode is applied through
                // android.os.FileUtils.setPermissions instead.
                android.os.FileUtils.setPermissions(path, 0775, -1, -1);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The same fallback runs when starting or waiting for the shell command throws.
            android.os.FileUtils.setPermissions(path, 0775, -1, -1);
        } finally {
            if (null != p) {
                try {
                    p.destroy();
                } catch (Exception e2) {
                    SUSLog.d(TAG, "Unexpected error - " + e2.getMessage());
                }
            }
        }

        return true;
    }
    /**
     * 判断文件是否存在
     */
    public static boolean isFileExists(String filePath) {
        File file = new File(filePath);
        if (file.exists()) {
            return true;
        }
        return false;
    }

    /**
     * 删除dir目录下的所有文件
     */
    public static void deleteFiles(String dir) {
        SUSLog.d(TAG, "deleteFiles dir = " + dir);
        File file = new File(dir);
        // When dir is not a directory, such as a file path or a path that does not exist, the
        // files of its parent directory are listed and deleted instead.
        File[] files = file.isDirectory() ? file.listFiles() : file.getParentFile().listFiles();
        if (files == null) {
            SUSLog.d(TAG, "files is null");
        } else {
            for (File entry : files) {
                // Only direct entries are deleted; a subdirectory that still holds files cannot be
                // removed by File.delete, so it is just logged as a failure.
                boolean success = entry.delete();
                if (success) {
                    SUSLog.d(TAG, "success to delete this file:" + entry.getAbsolutePath());
                } else {
                    SUSLog.d(TAG, "fail to delete this file:" + entry.getAbsolutePath());
                }
            }
        }
    }

    /**
     * 安装apk，外部安装接口未处理时调用系统安装界面
     */
    public static void installApk(Context context, String filePath) {
            // A host installer that returns true has handled the install, so the system install
            // screen is not opened.
            if (mInterface != null && mInterface.installApk(context, filePath)) {
                //如果外部装安装成功了，就不进入下面代码安装
                return;
            }
            File apkfile = new File(filePath);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Needed so the install screen can start from a context that is not an Activity, such
            // as a service or the application context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri apkFileUri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                //如果需要Android 7.0适配，调用以下方法
                Log.i(TAG, "installApk: getFile:" + apkfile);
                // From Android 7.0 the file is shared as a content Uri; the authority is this
                // package name plus ".update.fileprovider", so a provider with that authority must
                // be declared for this call to succeed.
                apkFileUri = FileProvider.getUriForFile(
                        context, context.getPackageName() + ".update.fileprovider", apkfile);
                // Lets the installer read the content Uri, which it could not open otherwise.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                apkFileUri = Uri.fromFile(apkfile);
            }
            Log.i(TAG, "installApk: getUri:" + apkFileUri);

            intent.setDataAndType(apkFileUri, "application/vnd.android.package-archive");
            // From an Activity the installer is started for a result with request code 100; any
            // other context uses startActivity.
            if (context instanceof Activity) {
                ((Activity) context).startActivityForResult(intent, 100);
            } else {
                context.startActivity(intent);
            }
    }

    /**
     * 安装包开始安装
     */
    public static void reportInstallbegin() {
        // The install flag in Global is set before the event is reported, so other code can see
        // that an install has begun.
        Global.sIsInstall = true;
        EventReporter.reportInfo("08", Integer.MIN_VALUE);
    }

    /**
     * 通知app，安装完成后关闭
     */
    public static void finishApp(Context context) {
        SUSLog.d(TAG, "finishApp context = " + context);
        Intent intent = new Intent();
        // The action is a fixed prefix followed by this app's package name, so the broadcast goes
        // only to receivers registered for that per-app action; the package name is also sent as
        // an extra.
        String action = "com.zalmevik.hicloud.update.finishapp" + context.getPackageName();
        intent.setAction(action);
        intent.putExtra("packagename", context.getPackageName());
        context.sendBroadcast(intent);
    }

    /**
     * 校验md5码
     */
    public static boolean checkMd5(String filePath, String md5) {
        SUSLog.d(TAG, "checkMd5 filePath = " + filePath + " md5 = " + md5);
        // False when the path is empty or the file is missing; when the file exists but no
        // expected md5 is given, the check passes without hashing.
        if (!TextUtils.isEmpty(filePath) && isFileExists(filePath)) {
            if (TextUtils.isEmpty(md5)) {
                return true;
            } else {
                String fileMd5 = Md5.md5sum(filePath);
                SUSLog.d(TAG, "fileMd5 = " + fileMd5);
                // The comparison ignores case, so an uppercase expected value matches the
                // lowercase hash from Md5; a null hash after a read error never matches.
                if (md5.equalsIgnoreCase(fileMd5)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Applies mode 775 to the app's files directory and then to the download directory, creating
     * the download directory first when it is missing.
     */
    public static void initDownloadPath(Context context, AppUpdateInfo appUpdateInfo) {
        AppUpdateUtil.chmodFile(context.getFilesDir().getAbsolutePath());
        //如果文件夹不存在，就创建文件夹
        File jaJarDir = new File(appUpdateInfo.getDownloadDirPath());
        if (!AppUpdateUtil.isFileExists(appUpdateInfo.getDownloadDirPath())) {
            // mkdir creates only the last path level, so the parent of the download directory must
            // already exist.
            jaJarDir.mkdir();
        }
        AppUpdateUtil.chmodFile(appUpdateInfo.getDownloadDirPath());
    }

    /**
     * 判断剩余flash空间是否足够（文件大小的两倍再加50M）
     * @return true:flash空间足够，false:flash空间不够
     */
    public static boolean isFlashEnoughForDownload(long fileSize) {
        // Free space is measured on the data partition, counting only blocks available to the app.
        String path = Environment.getDataDirectory().getPath();
        StatFs statFs = new StatFs(path);
        long blockSize = statFs.getBlockSize();
        long blockCount = statFs.getBlockCount();
        long availableBlocks = statFs.getAvailableBlocks();

        long availableSpare = (availableBlocks * blockSize);
        // The space needed is twice the file size plus 50 MB; for a 100 MB file, at least 250 MB
        // must be free, otherwise the usage is logged and false is returned.
        if (availableSpare < (fileSize * 2 + 50 * 1024 * 1024)) {
            SUSLog.d(TAG, "FLASH使用情况  block大小:" + blockSize + ",block数目:" + blockCount + ",总大小:" + blockSize * blockCount / 1024 + "KB");
            SUSLog.d(TAG, "可用的block数目：:" + availableBlocks + ",可用大小:" + availableSpare / 1024 + "KB");
            return false;
        }
        return true;
    }

    public static String getDouble(double value) {
        // Always two decimal places: 3.14159 gives "3.14" and 1.5 gives "1.50".
        DecimalFormat df = new DecimalFormat("0.00");//格式化小数
        return df.format(value);//返回的是String类型的
    }

    /**
     * 获取目录下所有文件的总大小
     */
    public static long getDirSize(String path) {
        // Negative results are status codes, not sizes: -3 for a null path and -2 for an empty
        // one; other codes come from the File overload.
        if (path == null) {
            SUSLog.d(TAG, "path is null");
            return -3;
        }
        if (path.isEmpty()) {
            SUSLog.d(TAG, "path is empty");
            return -2;
        }
        return getDirSize(new File(path));
    }

    public static long getDirSize(File file) {
        // Returns -1 for a missing file, -2 when a directory cannot be listed and -3 for an empty
        // directory; so an empty top-level directory gives -3, not 0.
        if (!file.exists()) {
            SUSLog.d(TAG, "file not exist");
            return -1;
        }
        long result = 0;
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children == null) {
                SUSLog.d(TAG, "children is null");
                return -2;
            }
            if (children.length == 0) {
                SUSLog.d(TAG, "children is empty");
                return -3;
            }
            for (File child : children) {
                long childSize = getDirSize(child);
                // Only positive child results are added, so status codes from empty or unreadable
                // subdirectories and zero-length files leave the total unchanged.
                if (childSize > 0) {
                    result += childSize;
                }
            }
        } else {
            result += file.length();
        }
        return result;
    }

    /**
     * 清空SharedPreference
     */
    public static void clearSp() {
        SUSLog.d(TAG, "clearSp");
        // Needs Global.sContext to be set first; the four keys are overwritten with 0 or empty
        // strings rather than removed, and commit writes them synchronously.
        SharedPreferences.Editor editor = Global.sContext.getSharedPreferences("upgrade", Context.MODE_PRIVATE).edit();
        editor.putInt("newversionCode", 0);
        editor.putInt("loglevel", 0);
        editor.putString("reportType", "");
        editor.putString("downloadPath", "");
        editor.commit();
    }

    public static boolean haveUpdate(AppUpgradeReply reply) {
        SUSLog.d(TAG, "haveUpdate appUpgradeReply = " + reply);
        if (reply == null) {
            return false;
        }
        int replyCode = reply.getReply();
        // Any reply code other than 0 means no update.
        if (replyCode != 0) {
            SUSLog.d(TAG, "reply = " + replyCode);
            return false;
        }
        int updateFlag = reply.getUpdateFlag();
        SUSLog.d(TAG, "updateFlag = " + updateFlag);
        // Only update flags 1 and 2 count as an update; a diff reply also sets the diff-upgrade
        // flag in Global, which the proxy installer later reads, while a full reply leaves that
        // flag unchanged.
        if (1 == updateFlag || 2 == updateFlag) {
            if (reply instanceof AppDiffUpgradeReply) {
                SUSLog.d(TAG, "have diff upgrade");
                Global.setIsDiffUpgrade(true);
            } else {
                SUSLog.d(TAG, "have full upgrade");
            }
            return true;
        }
        return false;
    }

    /**
     * 文件下载前，要清理升级包保存的文件夹
     * 此方法是清除当前文件中所有文件，但不删除文件夹
     * 返回值为true，文件夹已经被清空
     * @param dir 要清理的文件夹目录
     */
    public static boolean clearDirAll(String dir) {
        Log.d(TAG, "clearDirAll dir = " + dir);
        // An empty path or a missing directory returns false; a directory that cannot be listed,
        // or one that is already empty, returns true.
        if (TextUtils.isEmpty(dir)) {
            return false;
        }
        File file = new File(dir);
        if (!file.exists()) {
            Log.d(TAG, dir + " does not exist");
            return false;
        }

        boolean result = true;
        File[] children = file.listFiles();
        if (children == null) {
            Log.d(TAG, "children is null");
            return true;
        }
        int fileCount = children.length;
        Log.d(TAG, "fileCount = " + fileCount);
        if (children.length == 0) {
            Log.d(TAG, dir + " contain nothing");
            return true;
        }

        for (File child : children) {
            String childPath = child.getAbsolutePath();
            if (child.isDirectory()) {
                // Subdirectories are emptied recursively but not deleted themselves, so the folder
                // tree remains; a failure at any depth makes the overall result false.
                boolean ret = clearDirAll(childPath);
                if (!ret) {
                    result = false;
                }
            } else {
                Log.d(TAG, "delete file : " + childPath);
                child.delete();
                // Whether a delete succeeded is judged by checking that the file no longer exists,
                // not by delete's return value.
                if (child.exists()) {
                    Log.d(TAG, "fail to delete this file : " + child.getAbsolutePath());
                    result = false;
                }
            }
        }

        if (!result) {
            Log.d(TAG, "fail to clear cache dir");
        }
        return result;
    }
}
