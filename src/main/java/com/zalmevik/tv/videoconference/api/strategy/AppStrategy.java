/*
 * Holds the app's quit, exit-confirmation and update-check behaviour behind IStrategy. quit tears
 * down the board library and ends the process unless a meeting screen is still tracked. quitTip
 * implements a press-twice-to-exit check using the time of the last hint.
 */
package com.zalmevik.tv.videoconference.api.strategy;

import android.app.Activity;

import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.conference.util.AppExitManager;
import com.zalmevik.conference.util.BaseUtil;
import com.zalmevik.meetingboard.JniLib;
import com.zalmevik.tv.videoconference.R;
import com.zalmevik.tv.videoconference.activity.MeetingActivity;
import com.zalmevik.tv.videoconference.util.CheckUpdateUtil;
import com.zalmevik.tv.videoconference.util.ToastUtil;

public class AppStrategy implements IStrategy {
    private static final String TAG = "AppStrategy";
    private long preTime = 0;

    @Override
    public void quit(Activity activity) {
        LogUtil.i(TAG, "****** isQuiting Param_Print————>" + " quit app by user");
        // Any failure of checkDestroy is caught and logged, so the process-kill step below still
        // runs.
        try {
            JniLib.checkDestroy();
        } catch (Throwable e) {
            LogUtil.e(TAG, "quit error:", e.getMessage());
        }
        try {
            // The process is killed only when AppExitManager tracks no MeetingActivity; with a
            // meeting open, quit only tears down the library.
            if( AppExitManager.getInstance().find(MeetingActivity.class) == null ) {
                BaseUtil.killSelf();
            }
        } catch (Throwable e) {
            LogUtil.e(TAG, "kill self error:", e.getMessage());
        }
    }

    @Override
    public void checkUpdate() {
        LogUtil.i(TAG, "checkUpdate", BaseUtil.getCallStack());
        CheckUpdateUtil.checkUpdateAuto();
    }

    @Override
    public boolean quitTip() {
        long curTime = System.currentTimeMillis();
        // preTime starts at 0, so the first call always shows the hint. Example: a call at 10000
        // ms shows the hint, returns false and stores 10000; a call at 12000 ms (2000 ms later)
        // returns true. preTime is not updated on true, so a call at 14500 ms shows the hint
        // again.
        if(curTime - preTime > 3000) {
            ToastUtil.showTV(R.string.exit_hint);
            preTime = curTime;
            return false;
        }
        return true;
    }
}
