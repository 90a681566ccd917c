/*
 * Rebuilds an APK from an installed APK and a binary patch through the native applyPatch in the
 * Patcher library, then sets mode 775 on the output and can hand that output to the system
 * installer. getInstance keeps one shared instance and a static Context that getPackageInfo reads.
 * getApkFilePath returns an installed package's source path, the kind of path patchFile takes as
 * oldApkPath.
 */
package com.zalmevik.smartupdate.bspatch;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.FileUtils;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;

public class PatchHelper {
    private static final String TAG = PatchHelper.class.getSimpleName() + "Tag";
    public static final int PATCH_SUCCESS = 0;
    private static PatchHelper patchHelper = null;
    private static Context sContext;

    private PatchHelper(Context context) {
        sContext = context;
        System.loadLibrary("Patcher");
    }

    /**
     * Returns null for a null context. The first call builds the instance and loads the native
     * library once. Every later call still replaces the static context, so package lookups use the
     * newest context passed in.
     */
    public static PatchHelper getInstance(Context context) {
        if (context == null) {
            return null;
        }

        if (patchHelper == null) {
            patchHelper = new PatchHelper(context);
        }
        sContext = context;

        return patchHelper;
    }

    /**
     * Returns null when the name is empty or the package is not installed, because
     * NameNotFoundException is printed and swallowed. Otherwise it returns the sourceDir of the
     * installed application.
     */
    public String getApkFilePath(String packageName) {
        String apkFilePath = null;
        if (TextUtils.isEmpty(packageName)) {
            return apkFilePath;
        }
        try {
            PackageInfo packageInfo = getPackageInfo(packageName);
            apkFilePath = packageInfo.applicationInfo.sourceDir;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();

        }
        return apkFilePath;
    }

    /**
     * 根据包名 返回包的信息
     *
     * @param packageName 需要查询的包的包名
     * @return 包的信息
     * @throws PackageManager.NameNotFoundException
     */
    private PackageInfo getPackageInfo(String packageName) throws PackageManager.NameNotFoundException {
        return sContext.getPackageManager().getPackageInfo(packageName, 0);
    }

    /**
     * 根据已安装的apk和补丁文件合成一个新的Apk文件
     *
     * @param oldApkPath 已安装的apk
     * @param newApkPath 新合成的apk存放位置
     * @param patchPath  补丁文件
     * @return 区分补丁是否计算成功
     */
    public int patchFile(String oldApkPath, String newApkPath, String patchPath) {
        // Result codes: -101 when any path is empty, -102 when the old APK or the patch file does
        // not exist, and otherwise whatever applyPatch returns, where PATCH_SUCCESS (0) is the
        // success value.
        int result = PATCH_SUCCESS;
        Log.d(TAG, "patchFile(String oldApkPath = " + oldApkPath + ", String newApkPath = " + newApkPath + ", String patchFile = " + patchPath + ")");
        if (TextUtils.isEmpty(oldApkPath) || TextUtils.isEmpty(newApkPath) || TextUtils.isEmpty(patchPath)) {
            result = -101;
            return result;
        }
        File oldFile = new File(oldApkPath);
        File patchFile = new File(patchPath);
        if (!oldFile.exists() || !patchFile.exists()) {
            result = -102;
            return result;
        }
        result = applyPatch(oldApkPath, newApkPath, patchPath);
        Log.d(TAG, "applyPatch result = " + result);
        // chmod runs on the output path whether or not the native result was PATCH_SUCCESS.
        chmodFile(new File(newApkPath));
        return result;
    }

    public native int applyPatch(String oldApkPath, String newApkPath, String patchPath);

    public void installApk(Context context, String path) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri uri = Uri.parse("file://" + path);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // A Context that is not an Activity needs FLAG_ACTIVITY_NEW_TASK to start an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Returns false only for a null file. Otherwise it returns true after either the chmod process
     * or the setPermissions fallback, so a true result does not show which route was used.
     */
    public static boolean chmodFile(File file) {
        boolean result = false;
        if (file == null) {
            return result;
        }
        Process p = null;
        try {
            String[] cmd = {"chmod", "775", file.getAbsolutePath()};
            p = Runtime.getRuntime().exec(cmd);
            // waitFor blocks until chmod exits. A nonzero exit code leads to the same
            // setPermissions call that the exception path uses.
            if (p.waitFor() == 0) {
                result = true;
                Log.d(TAG, "chmod success");
            } else {
                Log.d(TAG, "chmod fail & begin to use setPermissions");
                FileUtils.setPermissions(file.getAbsolutePath(), 509/*0775*/, -1, -1);
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            FileUtils.setPermissions(file.getAbsolutePath(), 509/*0775*/, -1, -1);
            result = true;
        } finally {
            if (null != p) {
                try {
                    p.destroy();
                } catch (Exception e) {
                    Log.d(TAG, "Unexpected error - " + e.getMessage());
                }
            }
        }
        return result;
    }
}
