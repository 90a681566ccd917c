/*
 * Hands a downloaded package to an install service in another app instead of using the system
 * install screen. Only below Android 7.0 is a handoff attempted. It first searches installed apps
 * that are system apps or share this app's signature for a service with a fixed class name, then
 * falls back to a default package that must pass the same check. When a service is found, one
 * explicit Intent is given the install action and extras built from the arguments and from Global
 * (token, log level, and whether the upgrade is a diff), then started with startService. The
 * boolean result tells the caller whether it must install another way.
 */
package tv.quaritix.android.appupdate.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.util.Log;

import java.util.List;

import tv.quaritix.android.appupdate.global.Global;

/**
 * <br/> ********************************************************
 * <br/> Description 安装代理工具类
 */
public class InstallProxyUtil {
    private static final String TAG = InstallProxyUtil.class.getSimpleName() + "Tag";

    //定义服务J中接收的参数
    public static interface IIPSIntentKey {
        /**
         * Extra keys put on the install intent, which the receiving service reads by these exact
         * names.
         */
        public static final String APK_PATH = "apkPath";
        public static final String APP_PACKAGE_NAME = "appPkgName";
        public static final String APP_TOKEN = "appToken";
        public static final String APP_LOG_LEVEL = "appLogLevel";
        public static final String APP_REPORT_TYPE = "appReportType";
    }

    //定义接收服务J中包名
    public static final String DEFAULT_PROXY_APP_PACKAGE = "com.zalmevik.service.ad";
    //定义接收服务J中类名
    public static final String INSTALL_PROXY_SERVICE = "com.zalmevik.service.cus.InstallProxyService";
    //通过代理模式触发服务时的action值
    public static final String ACTION_SILENT_INSTALL = "com.zalmevik.action.ACTION_SILENT_INSTALL";

    /**
     * 通过静默安装方式，安装apk
     * 后续安装流程，交给服务J进行处理
     *
     * @param context    上下文
     * @param apkPath    安装文件路径
     * @param appPkgName 安装应用包名
     * @return true:已交给代理服务安装，false:未能交给代理服务
     */
    public static boolean installByProxyService(Context context, String apkPath, String appPkgName) {
        SUSLog.d(TAG, "installByProxyService context = " + context + " apkPath = "
                + apkPath + " appPkgName = " + appPkgName);
        // From Android 7.0 no handoff is attempted and false is returned, so the caller must
        // install another way.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Android 7.0
            Log.i(TAG, "installApk: should not use installByProxyService");
            return false;
        } else {
            Intent intent;
            ResolveInfo resolveinfo;
            try {
                //获取PackageManager
                PackageManager manager = context.getPackageManager();
                //查找已安装的app
                List<ApplicationInfo> packages = manager.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
                intent = new Intent();
                resolveinfo = null;
                // Apps that are neither system apps nor signed like this app are skipped, so the
                // service is only looked up in apps that pass that check.
                for (ApplicationInfo info : packages) {
                    if (!isTrustedApp(context, info)) {
                        continue;
                    }
                    String packageName = info.packageName;
                    SUSLog.d(TAG, "search service of this app : " + packageName);
                    intent.setComponent(new ComponentName(packageName, INSTALL_PROXY_SERVICE));
                    resolveinfo = manager.resolveService(intent, PackageManager.GET_META_DATA);
                    if (resolveinfo != null) {
                        SUSLog.d(TAG, "found " + INSTALL_PROXY_SERVICE + " in this app : " + packageName);
                        // Breaking here keeps the intent's component pointing at the app just
                        // found, which is the component the later startService uses.
                        break;
                    }
                }
                //默认包名,如果未安装m,则需要定制开发com.hisense.service.ad(服务J)
                if (resolveinfo == null) {
                    SUSLog.d(TAG, "search default app");
                    intent.setComponent(new ComponentName(DEFAULT_PROXY_APP_PACKAGE, INSTALL_PROXY_SERVICE));
                    resolveinfo = manager.resolveService(intent, PackageManager.GET_META_DATA);
                    // The default package is only accepted when it is resolvable and passes the
                    // same system-or-same-signature check; otherwise the handoff fails.
                    if (resolveinfo != null && !isTrustedApp(context, resolveinfo.serviceInfo.applicationInfo)) {
                        resolveinfo = null;
                    }
                }
                if (resolveinfo == null) {
                    SUSLog.d(TAG, "fail to find " + INSTALL_PROXY_SERVICE);
                    return false;
                } else {
                    SUSLog.d(TAG, "load params");

                    //查询到应用，装载参数数据，并且通过代理服务触发安装
                    intent.setAction(ACTION_SILENT_INSTALL);
                    //安装包包路径
                    intent.putExtra(IIPSIntentKey.APK_PATH, apkPath);
                    //安装apk包名
                    intent.putExtra(IIPSIntentKey.APP_PACKAGE_NAME, appPkgName);
                    //服务器返回的token
                    intent.putExtra(IIPSIntentKey.APP_TOKEN, Global.token);
                    //日志结果反馈等级
                    intent.putExtra(IIPSIntentKey.APP_LOG_LEVEL, Global.sLogLevel);
                    //结果反馈服务器的方式
                    intent.putExtra(IIPSIntentKey.APP_REPORT_TYPE, Global.getIsDiffUpgrade() ? "2" : "1");

                    context.startService(intent);
                    return true;
                }
            } catch (Exception e) {
                SUSLog.d(TAG, "fail to start " + INSTALL_PROXY_SERVICE);
                e.printStackTrace();
                return false;
            }
        }
    }

    /**
     * True when the app has the system flag, or when PackageManager reports that its signature
     * matches this app's.
     */
    private static boolean isTrustedApp(Context context, ApplicationInfo info) {
        return (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0
                || context.getPackageManager().checkSignatures(context.getPackageName(), info.packageName)
                == PackageManager.SIGNATURE_MATCH;
    }
}
