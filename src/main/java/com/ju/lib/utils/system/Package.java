/*
 * Reads the version code, version name and PackageInfo from PackageManager, either for the app's
 * own package or for any named package. The one-argument methods serve the calling app and cache
 * their results in static fields. The two-argument methods accept any name and cache only when it
 * equals context.getPackageName(). Every path ends in getPackageInfo(Context, String), which
 * returns null for null or empty input or an unknown package. Each caller maps that null to its
 * own default. Logging is gated by the logcat level or by setDebug().
 */
package com.ju.lib.utils.system;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.ju.lib.utils.log.LogUtil;

public class Package {
    private static final String TAG = "Package";
    private static final boolean DEBUG = Log.isLoggable(TAG, Log.DEBUG);
    private static boolean isDebug;

    /**
     * Shared by both getPackageInfo overloads. It is filled the first time the app's own package
     * is found and returned for that package from then on.
     */
    private static PackageInfo sPackageInfo;
    private static int sVersionCode;
    private static String sVersionName;

    private static final int DEFAULT_VERSION_CODE = 0;
    private static final String DEFAULT_VERSION_NAME = "";

    /**
     * A null context returns 0 before the cache is read. A cached code is trusted only when it is
     * non-zero, so an app whose version code is 0 is looked up again on every call.
     */
    public static int getVersionCode(Context context) {
        logUtili(TAG,"getVersionCode,context=",context,",sVersionCode=",sVersionCode);
        if (context == null ){
            logUtili(TAG,"getVersionCode,context==null,return=",DEFAULT_VERSION_CODE);
            return DEFAULT_VERSION_CODE;
        }
        if (sVersionCode != DEFAULT_VERSION_CODE){
            logUtili(TAG,"getVersionCode,sVersionCode != 0,return=",sVersionCode);
            return sVersionCode;
        }
        PackageInfo packageInfo = getPackageInfo(context);
        if (packageInfo != null) {
            sVersionCode = packageInfo.versionCode;
            logUtili(TAG,"getVersionCode,from getPackageInfo(context),return=",sVersionCode);
            return sVersionCode;
        }
        logUtili(TAG,"getVersionCode,,return=",DEFAULT_VERSION_CODE);
        return DEFAULT_VERSION_CODE;
    }

    /**
     * Nothing is cached here, so each call asks PackageManager. A missing package or a null or
     * empty name gives -1, unlike the 0 returned by the one-argument overload.
     */
    public static int getVersionCode(Context context, String packageName) {
        logUtili(TAG,"getVersionCode,context=",context,",packageName=",packageName);
        PackageInfo packageInfo = getPackageInfo(context, packageName);
        int versionCode;
        if (packageInfo == null) {
            versionCode = -1;
        } else {
            versionCode = packageInfo.versionCode;
        }
        return versionCode;
    }

    /**
     * The cache test is for null, so once a name is stored it sticks, even an empty one. If
     * PackageInfo carries a null versionName, the field stays null and the lookup repeats on the
     * next call.
     */
    public static String getVersionName(Context context) {
        logUtili(TAG,"getVersionName,context=",context,",sVersionName=",sVersionName);
       if (context == null ){
            logUtili(TAG,"getVersionName,context==null,return=",DEFAULT_VERSION_NAME);
            return DEFAULT_VERSION_NAME;
        }
        if (sVersionName != null){
            logUtili(TAG,"getVersionName,sVersionName != null,return=",sVersionName);
            return sVersionName;
        }
        PackageInfo packageInfo = getPackageInfo(context);
        if (packageInfo != null) {
            sVersionName = packageInfo.versionName;
            logUtili(TAG,"getVersionName,from getPackageInfo(context),return=",sVersionName);
            return sVersionName;
        }
        logUtili(TAG,"getVersionName,return=",DEFAULT_VERSION_NAME);
        return DEFAULT_VERSION_NAME;
    }

    /**
     * Returns null, not the empty default, when the package cannot be found.
     */
    public static String getVersionName(Context context, String packageName) {
        logUtili(TAG,"getVersionName,context=",context,",packageName=",packageName);
        PackageInfo packageInfo = getPackageInfo(context, packageName);
        String versionName;
        if (packageInfo == null) {
            versionName = null;
        } else {
            versionName = packageInfo.versionName;
        }
        return versionName;
    }

    public static PackageInfo getPackageInfo(Context context) {
        logUtili(TAG,"getPackageInfo,context=",context,",sPackageInfo=",sPackageInfo);
        if (context == null){
            logUtili(TAG,"getPackageInfo,context is null,return null");
            return null;
        }
        if (sPackageInfo != null){
            logUtili(TAG,"getPackageInfo,sPackageInfo != null,return=",sPackageInfo);
            return  sPackageInfo;
        }
        // The two-argument call already stores the result into sPackageInfo, because the name
        // matches the app's own package. This line writes that same value, or null if the lookup
        // failed.
        sPackageInfo = getPackageInfo(context,context.getPackageName());
        logUtili(TAG,"getPackageInfo,getPackageInfo(context, context.getPackageName()),return=",sPackageInfo);
        return sPackageInfo;
    }

    public static PackageInfo getPackageInfo(Context context, String packageName) {
        logUtili(TAG,"getPackageInfo,context=",context,",packageName=",packageName);
        if (context == null || packageName == null || packageName.equals("")) {
            logUtili(TAG,"getPackageInfo,parms is null,return null ");
            return null;
        }
        boolean isCurrentPackage;
        // A null own package name makes isCurrentPackage false, so nothing is cached for that
        // lookup.
        if (context.getPackageName() != null && packageName.equals(context.getPackageName())) {
            isCurrentPackage = true;
        } else {
            isCurrentPackage = false;
        }
        logUtili(TAG,"getPackageInfo,isCurrentPackage=",isCurrentPackage,",context.getPackageName()=",context.getPackageName());
        if (isCurrentPackage && sPackageInfo != null){
            logUtili(TAG,"getPackageInfo,sPackageInfo=",sPackageInfo);
            return sPackageInfo;
        }
        PackageInfo packageInfo = null;
        try {
            // Flags 0 requests only the basic fields, which include versionCode and versionName.
            // An unknown package throws NameNotFoundException, which is caught below and leaves
            // packageInfo null.
            packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            if (isCurrentPackage){
                sPackageInfo = packageInfo;
            }
            logUtili(TAG,"getPackageInfo,packageInfo=",packageInfo,",versionCode=",packageInfo.versionCode,",versionName=",packageInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packageInfo;
    }

    /**
     * True only when getPackageInfo returns non-null, so null names, empty names and unknown
     * packages all count as not installed.
     */
    public static boolean isInstalled(Context context, String packageName) {
        PackageInfo packageInfo = getPackageInfo(context, packageName);
        return packageInfo != null;
    }

    private static void logUtili(String tag, Object... message) {
        if (isDebug || DEBUG) {
            LogUtil.i(tag, message);
        }
    }

    public static void setDebug(boolean debug) {
        isDebug = debug;
    }
}
