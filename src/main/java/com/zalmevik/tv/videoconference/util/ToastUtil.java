package com.zalmevik.tv.videoconference.util;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.zalmevik.conference.util.BaseUtil;

/**
 * The TV's toasts: callable from any thread, shown on the main thread; a new toast replaces the
 * one still showing.
 */
public class ToastUtil {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static Toast sLast;

    public static void showTV(int resId) {
        showTV(BaseUtil.sApp.getString(resId));
    }

    public static void showTV(String msg) {
        if (TextUtils.isEmpty(msg)) return;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show(msg);
        } else {
            MAIN.post(() -> show(msg));
        }
    }

    private static void show(String msg) {
        if (sLast != null) {
            sLast.cancel();
        }
        sLast = Toast.makeText(BaseUtil.sApp, msg, msg.length() > 20 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        sLast.show();
    }
}
