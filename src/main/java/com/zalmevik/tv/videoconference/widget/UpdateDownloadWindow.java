/*
 * Shows a full-screen overlay with update download progress, added straight to the WindowManager
 * through the application context. A single instance is kept in sWindow; showDownload() removes
 * any earlier one before adding a new one. While the overlay is attached, it receives download
 * events from EventBus. Status 1 shows a percentage, 2 shows completion, and 3 either postpones
 * installing during a meeting or opens the install dialog. Status 3 and any other value dismiss
 * the overlay.
 */
package com.zalmevik.tv.videoconference.widget;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Keep;

import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.conference.util.AppExitManager;
import com.zalmevik.conference.util.BaseUtil;
import com.zalmevik.tv.videoconference.R;
import com.zalmevik.tv.videoconference.activity.HdmiShowActivity;
import com.zalmevik.tv.videoconference.activity.MeetingActivity;
import com.zalmevik.tv.videoconference.dialog.UpdateConfirmDialog;
import com.zalmevik.tv.videoconference.util.CheckUpdateUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UpdateDownloadWindow extends RelativeLayout {

    private static final String TAG = "UpdateDownloadWindow";

    /**
     * The one overlay currently added, or null; only showDownload() sets it and dismiss() clears
     * it.
     */
    private static UpdateDownloadWindow sWindow;

    private final TextView mProgressTv;

    public UpdateDownloadWindow(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.window_update_download, this, true);

        mProgressTv = findViewById(R.id.tv_progress);

        TextView downloadVersionTv = findViewById(R.id.tv_download_version);
        // CheckUpdateUtil.INFO must already be set, because the constructor reads its latest
        // version name.
        downloadVersionTv.setText(getResources().getString(R.string.download_found_new_version, CheckUpdateUtil.INFO.latestVersionName));
    }

    public static void showDownload() {
        LogUtil.i(TAG, "showChatWindow");
        // Removing the previous overlay first keeps repeated calls from stacking windows or losing
        // a reference that can no longer be removed.
        dismiss();
        Context context = BaseUtil.sApp;
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.TOP | Gravity.RIGHT;
        params.format = PixelFormat.TRANSLUCENT;
        // Not focusable, so key input keeps going to the windows underneath.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_FULLSCREEN;

        // Android O replaced the system alert type with the application overlay type for windows
        // drawn over other apps.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        sWindow = new UpdateDownloadWindow(context);
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).addView(sWindow, params);
    }

    @Override
    protected void onAttachedToWindow() {
        LogUtil.i(TAG, "onAttachedToWindow");
        super.onAttachedToWindow();
        // Registering on attach and unregistering on detach limits progress events to the time the
        // overlay is on screen.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        LogUtil.i(TAG, "onDetachedFromWindow");
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @Keep
    public void onProgress(CheckUpdateUtil.DownloadEvent event) {
        if (event == null) {
            return;
        }

        post(() -> {
            LogUtil.i(TAG, "onProgress:", event.status, " ", event.downLoadedSize, "/", event.totalSize);
            if (mProgressTv != null) {
                if (event.status == 1) {
                    // The cast makes the division floating point, e.g. 512 of 2048 gives 25.0; a
                    // total of 0 yields Infinity or NaN rather than an exception.
                    mProgressTv.setText(
                            getResources().getString(R.string.download_progress_version, (double) event.downLoadedSize * 100 / event.totalSize));
                } else if (event.status == 2) {
                    mProgressTv.setText(R.string.download_complete);
                } else if (event.status == 3) {
                    // installing is postponed while a meeting or HDMI screen is showing
                    boolean inMeeting = AppExitManager.getInstance().find(MeetingActivity.class) != null || HdmiShowActivity.exist();
                    if (inMeeting) {
                        // Only records the flag; the install dialog is not shown here in this
                        // case.
                        CheckUpdateUtil.sUpdateAfterMeeting = true;
                        LogUtil.i(TAG, "update detect in meeting");
                    } else {
                        UpdateConfirmDialog.showUpdateDialog(CheckUpdateUtil.INFO, UpdateConfirmDialog.Stage.INSTALL);
                    }
                    dismiss();
                } else {
                    dismiss();
                }
            }
        });
    }

    /**
     * Static and a no-op when nothing is shown, so it can be called at any time, including from
     * showDownload().
     */
    public static void dismiss() {
        LogUtil.i(TAG, "dismiss:", sWindow);
        if (sWindow != null) {
            ((WindowManager) BaseUtil.sApp.getSystemService(Context.WINDOW_SERVICE)).removeView(sWindow);
            sWindow = null;
        }
    }
}
