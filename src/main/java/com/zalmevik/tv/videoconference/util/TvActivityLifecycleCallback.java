/*
 * Registered activity lifecycle callbacks that record each created activity with AppExitManager
 * and hand each destroyed one to finishActivity. They mark the app active on resume and inactive
 * on pause. While a qualifying activity is in front, keys are blocked with ProhibitKey:
 * prohibitKeys on resume and restoreKey on pause. When ProhibitKey reports a blocked key through
 * onProhibitKey, a TV toast is shown. Blocking applies only on devices that are neither a meeting
 * box nor commercial, and only to activities that implement IProhibitKey and return true from
 * prohibit().
 */
package com.zalmevik.tv.videoconference.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.conference.util.AppExitManager;
import com.zalmevik.conference.util.BaseUtil;
import com.zalmevik.tv.videoconference.R;
import com.zalmevik.tv.videoconference.business.IProhibitKey;
import com.zalmevik.tv.videoconference.business.ProhibitKey;
import com.zalmevik.tv.videoconference.business.ProhibitKeyCallBack;

/**
 * 生命周期管理
 */
public class TvActivityLifecycleCallback implements Application.ActivityLifecycleCallbacks, ProhibitKeyCallBack {

    private static final String TAG = TvActivityLifecycleCallback.class.getSimpleName();

    /**
     * Passes this object as the callback, so blocked keys arrive in onProhibitKey.
     */
    private ProhibitKey mProhibitKey = new ProhibitKey(this);

    @Override
    public void onActivityCreated(@NonNull Activity activity, Bundle savedInstanceState) {
        // Errors from the activity registry are caught and printed, so they cannot interrupt
        // activity creation.
        try {
            LogUtil.d(TAG, "onActivityCreated -> ", activity.getComponentName());
            AppExitManager.getInstance().addActivity(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {

    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        // Android pauses the outgoing activity before resuming the incoming one, so the flag ends
        // up true after switching between the app's own activities.
        AppState.getInstance().setAppActive(true);
        if (isProhibitKeyPage(activity)) {
            mProhibitKey.prohibitKeys();
        }
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
        AppState.getInstance().setAppActive(false);
        if (isProhibitKeyPage(activity)) {
            mProhibitKey.restoreKey();
        }
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
        // The same catch-and-print guard as in onActivityCreated, applied to the finishActivity
        // call.
        try {
            LogUtil.d(TAG, "CEXX onActivityDestroyed -> ", activity.getComponentName());
            AppExitManager.getInstance().finishActivity(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onProhibitKey(int keyCode) {
        ToastUtil.showTV(R.string.prohibit_keys_tips);
    }

    /**
     * The device checks come first, so on a meeting box or commercial device no activity ever
     * blocks keys.
     */
    private boolean isProhibitKeyPage(@NonNull Activity activity) {
        if (BaseUtil.isMeetingBox()) {
            return false;
        }
        if (BaseUtil.isCommercial()) {
            return false;
        }
        return (activity instanceof IProhibitKey)
                && ((IProhibitKey) activity).prohibit();
    }

}
