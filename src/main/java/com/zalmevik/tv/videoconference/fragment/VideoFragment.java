/*
 * Hosts a VideoSettingPanel, the inflated root view, and opens or closes its camera as the
 * fragment is resumed, paused, shown or hidden. Panel setup runs through mCheckPermissionRunnable:
 * the first run calls init and later runs call checkPermission. It is delayed 2000 ms when
 * BaseTvActivity reports missing permissions, otherwise 0 ms. The panel calls forbidInitCamera to
 * refuse a camera start while the fragment is paused or hidden. EventBus delivers camera-switch,
 * mirror and hi-res events on the main thread from onCreateView until onDestroyView.
 */
package com.zalmevik.tv.videoconference.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.tv.videoconference.R;
import com.zalmevik.tv.videoconference.activity.base.BaseTvActivity;
import com.zalmevik.tv.videoconference.layout.VideoSettingPanel;
import com.zalmevik.tv.videoconference.util.DeviceStatusManager;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 视频设置
 */
public class VideoFragment extends BaseFragment implements VideoSettingPanel.InitForbidder {
    private static final String TAG = VideoFragment.class.getSimpleName();

    /**
     * The first resume opens the camera with no delay; later resumes wait 1000 ms.
     */
    private boolean mIsFirst = true;

    /**
     * True between onResume and onPause; read by forbidInitCamera.
     */
    private boolean mInFront;

    /**
     * Makes init() run only once; later runs of the runnable only call checkPermission().
     */
    private boolean mHaveInit = false;

    private VideoSettingPanel mPanel;

    private Runnable mCheckPermissionRunnable = () -> {
        if (mPanel != null) {
            if (mHaveInit) {
                mPanel.checkPermission();
            } else {
                mPanel.init();
                mHaveInit = true;
            }
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video, container, false);
        // The root of fragment_video must be a VideoSettingPanel, or this cast throws.
        mPanel = (VideoSettingPanel) view;
        mPanel.setInitForbider(this);
        ArrayList<String> noHavePermissions = BaseTvActivity.checkLackPermission(1);
        // A 0 ms delay still posts the runnable to the queue, so it runs after the current pass,
        // never inline.
        mPanel.postDelayed(mCheckPermissionRunnable, noHavePermissions.size() > 0 ? 2000 : 0);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return view;
    }

    @Override
    public void onResume() {
        LogUtil.i(TAG, "onResume");
        super.onResume();
        mInFront = true;
        // When hidden, the camera is not opened; onHiddenChanged opens it when the fragment is
        // shown again.
        if (!isHidden()) {
            mPanel.initCamera(mIsFirst ? 0 : 1000);
        }
        mIsFirst = false;
    }

    @Override
    public void onPause() {
        LogUtil.i(TAG, "onPause");
        super.onPause();
        mInFront = false;
        mPanel.closeCamera(null);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        LogUtil.i(TAG, "onHiddenChanged:", hidden);
        super.onHiddenChanged(hidden);
        if (hidden) {
            // Any pending runnable is removed first, so at most one stays queued.
            mPanel.removeCallbacks(mCheckPermissionRunnable);
            mPanel.closeCamera(null);
        } else {
            mPanel.removeCallbacks(mCheckPermissionRunnable);
            ArrayList<String> noHavePermissions = BaseTvActivity.checkLackPermission(1);
            if (noHavePermissions.size() > 0) {
                mPanel.postDelayed(mCheckPermissionRunnable, 2000);
            } else {
                // With permissions in place, the camera opens after 200 ms and the runnable is not
                // posted.
                mPanel.initCamera(200);
            }
        }
    }

    /**
     * Does not call super, so no fragment state is written to outState.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSwitchCamera(DeviceStatusManager.SwitchCameraEvent switchCameraEvent) {
        mPanel.switchCamera(switchCameraEvent.cameraId);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSetMirror(DeviceStatusManager.SetVideoMirrorEvent setVideoMirrorEvent) {
        mPanel.getController().setPreviewMirror();
        mPanel.refreshCameraAdapter();
    }

    /**
     * Shares its name with the mirror handler; EventBus tells them apart by parameter type, and
     * this one only refreshes the adapter.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSetMirror(DeviceStatusManager.SetVideoHiResEvent setVideoHiResEvent) {
        mPanel.refreshCameraAdapter();
    }

    /**
     * Example: paused (mInFront false) returns true; resumed and visible returns false.
     */
    @Override
    public boolean forbidInitCamera() {
        LogUtil.i(TAG, "forbidInitCamera inFront:", mInFront, ", hidden:", isHidden());
        return !mInFront || isHidden();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Any callback still queued is removed after release, so the permission runnable cannot
        // run after destruction.
        mPanel.release();
        mPanel.removeCallbacks(mCheckPermissionRunnable);
    }

    public void hideVideo() {
        mPanel.hideVideo();
    }

    public void refresh() {
        // This delayed refresh is not removed in onDestroy, unlike mCheckPermissionRunnable.
        mPanel.postDelayed(() -> mPanel.refreshCameraAdapter(), 1000);
    }

    public void switchCamera() {
        // Passes null, whereas onSwitchCamera passes the event's cameraId.
        mPanel.switchCamera(null);
    }
}
