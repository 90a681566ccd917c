/*
 * A lazily created singleton answering three device-state questions: whether initial setup is
 * still pending, whether a given activity is at the top of the current task, and whether a
 * persistent test-mode system property is set.
 */
package com.fenmevik.tv;

import android.app.ActivityManager;
import android.content.Context;
import android.os.SystemProperties;
import android.provider.Settings;
import android.util.Log;

import java.util.List;

/**
 * <p>The WelcomeHelper class provides an interface for applications to get
 * whether IFP is in test mode and if welcome is running.
 * 
 * 
 */
public class WelcomeHelper {
	private static final String TAG = "WelcomeHelper";
	/**
	 * volatile makes the double-checked locking in getInstance publish a fully constructed
	 * instance to other threads.
	 */
	private static volatile WelcomeHelper m_instance = null;

	public static WelcomeHelper getInstance() {
        if (m_instance == null) {
            synchronized (WelcomeHelper.class) {
                if (m_instance == null) {
                    m_instance = new WelcomeHelper();
                }
            }
        }
        return m_instance;
    }

    private WelcomeHelper() {

    }

    public boolean isTvWelcome(final Context context) {
        Log.i(TAG, "isTvWelcome, check whether welcome is running");
        try {
            int result = Settings.Global.getInt(context.getContentResolver(),
                    Settings.Global.DEVICE_PROVISIONED, 0);
            // DEVICE_PROVISIONED reads as 0 when unset, so an unprovisioned device counts as still
            // showing the welcome flow; a read failure returns false instead.
            if (result == 1) {
                return false;
            } else {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "isTvWelcome, show Exception: " + e);
            return false;
        }
    }

    public boolean isTopActivity(Context mContext, String activityName) {
        ActivityManager activityManager = (ActivityManager) mContext
                .getSystemService(Context.ACTIVITY_SERVICE);
        // Only the most recent task is requested, and activityName must equal its top activity's
        // fully qualified class name exactly.
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager
                .getRunningTasks(1);
        if ((runningTaskInfos != null) && (runningTaskInfos.size() > 0)) {
            if (activityName.equals(runningTaskInfos.get(0).topActivity
                    .getClassName())) {
                return true;
            }
        }
        return false;
    }

    public boolean isTvInTestMode() {
        return SystemProperties.getBoolean("persist.sys.test.mode", false);
    }
}
