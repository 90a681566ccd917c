/*
 * Checks and requests permission to draw windows over other apps, and picks the mechanism by SDK
 * level. On Android 8.0 and later the check asks AppOpsManager without throwing, on 6.0 to 7.1 it
 * uses Settings.canDrawOverlays, and on older versions it reaches AppOpsManager.checkOp through
 * reflection. The request method only opens the system overlay settings screen; the outcome comes
 * back through the activity's result callback under the given request code.
 */
package com.zalmevik.tv.videoconference.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.provider.Settings;

import androidx.annotation.NonNull;

import com.zalmevik.conference.engine.utils.LogUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public final class OverlayPermissionHelper {

    public static boolean isOverlayPermissionEnable(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
                // A missing service is treated as no permission.
                if (appOpsManager == null) {
                    return false;
                }
                int result = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW, android.os.Process.myUid(), context.getPackageName());
                LogUtil.i("Overlay", "checkOpNoThrow:", result);
                // Ignored and default modes also count as granted, so only other modes, such as
                // errored, give false.
                return result == AppOpsManager.MODE_ALLOWED
                        || result == AppOpsManager.MODE_IGNORED
                        || result == AppOpsManager.MODE_DEFAULT;
            } else {
                return Settings.canDrawOverlays(context);
            }
        } else {
            try {
                Class appOpsCls = Class.forName("android.content.Context");
                // APP_OPS_SERVICE is static, so the object passed to get is ignored; a value that
                // is not a string ends the check with false.
                @SuppressLint("DiscouragedPrivateApi") Field opsValue = appOpsCls.getDeclaredField("APP_OPS_SERVICE");
                opsValue.setAccessible(true);
                Object value = opsValue.get(appOpsCls);
                if (!(value instanceof String)) {
                    return false;
                }
                String opStrName = (String) value;

                Object appOps = appOpsCls.getMethod("getSystemService", String.class).invoke(context, opStrName);
                Class appOpsClass = Class.forName("android.app.AppOpsManager");

                @SuppressLint("DiscouragedPrivateApi") Field modeAllowValue = appOpsClass.getDeclaredField("MODE_ALLOWED");
                modeAllowValue.setAccessible(true);

                Method checkOpMethod = appOpsClass.getMethod("checkOp", int.class, int.class, String.class);
                // The operation number is a fixed argument; Binder.getCallingUid returns this
                // process's own uid when no binder call is being handled.
                @SuppressLint("PrivateApi") int result = (Integer) checkOpMethod.invoke(appOps, 24, Binder.getCallingUid(), context.getPackageName());

                // Unlike the newer branch, only MODE_ALLOWED counts as granted here, and any
                // reflection failure returns false.
                return result == modeAllowValue.getInt(appOpsClass);
            } catch (Exception e) {
                LogUtil.e("Overlay", "OverlayPermission err:", e);
                return false;
            }
        }
    }

    public static void requestSettingCanDrawOverlays(@NonNull Activity activity, int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
            // On 8.0 and later the intent carries no package URI, so the general overlay settings
            // screen opens; below 6.0 nothing is started.
            activity.startActivityForResult(intent, requestCode);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
            intent.setData(Uri.parse("package:" + activity.getPackageName()));
            activity.startActivityForResult(intent, requestCode);
        }
    }

}
