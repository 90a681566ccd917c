package com.zalmevik.tv.videoconference.activity;

import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.tv.videoconference.util.DeviceStatusManager;

/**
 * Records the mic check result, refreshes the mic button when no mic is found, then replays
 * clickMic with the force flag captured at construction.
 */
class ForcedMicListener extends DeviceStatusManager.MicListener {
    final MeetingActivity activity;
    final boolean force;

    ForcedMicListener(MeetingActivity activity, boolean force) {
        super();
        this.activity = activity;
        this.force = force;
    }

    @Override
    protected void onStatus(boolean status) {
        LogUtil.i("MeetingActivity", "onCheckedPermission after checkMic");
        activity.mMicDisconnect = !status;
        if (!status) {
            activity.refreshMicBtn();
        }
        activity.clickMic(force);
    }
}
