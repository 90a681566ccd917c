/*
 * Shows short or long toasts, optionally placed with a gravity and offsets, and toasts for RTC
 * error codes. The public static methods first check, unless isTop is false, that the app's
 * package is the top activity, and show nothing otherwise; they then hand the display to
 * TaskService.postTaskInMain. The shared instance's showPhoneToast cancels the previously shown
 * toast, found through a static soft reference, before showing the new one, so a new message
 * replaces an old one instead of queuing behind it.
 */
package com.zalmevik.conference.engine.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.zalmevik.conference.rtc.RtcErrorHandler;
import com.zalmevik.conference.task.TaskService;
import com.zalmevik.conference.util.AppExitManager;
import com.zalmevik.conference.util.BaseUtil;
import com.zalmevik.conference.util.NetworkUtil;

import java.lang.ref.SoftReference;

public class ToastUtil {

    private static final String TAG = ToastUtil.class.getSimpleName();
    private volatile static ToastUtil instance;

    /**
     * Sentinel for keeping the toast's default position; any other gravity value is applied
     * together with the offsets.
     */
    private static final int NO_GRAVITY = -1;
    /**
     * Holds the last shown toast softly, so the next call can cancel it without keeping it in
     * memory; once it has been collected, the old toast is simply not cancelled.
     */
    private static SoftReference<Toast> softReference;

    public ToastUtil() {
    }

    public static ToastUtil getInstance() {
        if (instance == null) {
            synchronized (ToastUtil.class) {
                instance = new ToastUtil();
            }
        }
        return instance;
    }

    public static void toast(Context context, String msg, boolean showLong) {
        toast(true, context, msg, showLong);
    }

    public static void toast(boolean isTop, final Context context, final String msg, final boolean showLong) {
        if (isTop && !AppExitManager.getInstance().isTopActivity(context, BaseUtil.getPkgName())) {
            return;
        }
        TaskService.getInstance().postTaskInMain(new Runnable() {
            @Override
            public void run() {
                getInstance().showPhoneToast(context, msg, showLong);
            }
        });
    }

    public static void toastOnGravityWithXYOffset(Context context, String msg, boolean showLong, final int gravity, final int xOffset, final int yOffset) {
        toastOnGravityWithXYOffset(true, context, msg, showLong, gravity, xOffset, yOffset);
    }

    public static void toastOnGravityWithXYOffset(boolean isTop, final Context context, final String msg, final boolean showLong, final int gravity, final int xOffset, final int yOffset) {
        if (isTop && !AppExitManager.getInstance().isTopActivity(context, BaseUtil.getPkgName())) {
            return;
        }
        TaskService.getInstance().postTaskInMain(new Runnable() {
            @Override
            public void run() {
                getInstance().showPhoneToast(context, msg, showLong, gravity, xOffset, yOffset);
            }
        });
    }

    private void showPhoneToast(Context context, String msg, boolean showLong) {
        showPhoneToast(context, msg, showLong, NO_GRAVITY, 0, 0);
    }

    private void showPhoneToast(Context context, final String msg, boolean showLong, final int gravity, final int xOffset, final int yOffset) {
        if (context == null || TextUtils.isEmpty(msg)) {
            return;
        }
        // The toast is built on the application context, not on the caller's context.
        Context applicationContext = context.getApplicationContext();
        LogUtil.i(TAG, "show:", msg, ",softReference:", softReference);
        if (softReference != null && softReference.get() != null) {
            softReference.get().cancel();
            LogUtil.i(TAG, "softReference.get():", softReference.get());
        }
        // Created with empty text and the short duration, then both are set, so showLong picks
        // LENGTH_LONG and msg becomes the text.
        Toast toast = Toast.makeText(applicationContext, "", Toast.LENGTH_SHORT);
        toast.setDuration(showLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        toast.setText(msg);
        if (gravity != NO_GRAVITY) {
            toast.setGravity(gravity, xOffset, yOffset);
        }
        toast.show();
        // Recorded after show so the next call cancels this toast.
        softReference = new SoftReference<Toast>(toast);
    }

    public static void errorToast(Context context, int errorCode) {
        // Unlike toast there is no isTop switch, so error toasts only appear while the app's
        // package is the top activity.
        if (!AppExitManager.getInstance().isTopActivity(context, BaseUtil.getPkgName())) {
            return;
        }
        // error 115 is not shown while the network is down
        if (errorCode == 115 && !NetworkUtil.isNetWorkAvailable()) {
            return;
        }
        // error2String yields a string resource id; zero or less means the code has no message and
        // nothing is shown. The text is resolved on the calling thread before posting.
        int stringId = RtcErrorHandler.error2String(errorCode);
        if (stringId > 0) {
            final String errorText = context.getString(stringId);
            TaskService.getInstance().postTaskInMain(new Runnable() {
                @Override
                public void run() {
                    getInstance().showPhoneToast(context, errorText, false);
                }
            });
        }
    }
}
