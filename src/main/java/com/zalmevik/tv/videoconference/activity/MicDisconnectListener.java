/*
 * Handles the mic check result during a meeting. It records on MeetingActivity whether the mic is
 * missing, then either shows a mic-disconnected toast or opens the local mic.
 */
package com.zalmevik.tv.videoconference.activity;

import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.tv.videoconference.R;
import com.zalmevik.tv.videoconference.util.DeviceStatusManager;
import com.zalmevik.tv.videoconference.util.ToastUtil;

class MicDisconnectListener extends DeviceStatusManager.MicListener {
    final MeetingActivity activity;

    MicDisconnectListener(MeetingActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    protected void onStatus(boolean status) {
        LogUtil.i("MeetingActivity", "onCheckedPermission after checkMic");
        // Set before either branch, so the activity's flag matches this check whichever path
        // follows.
        activity.mMicDisconnect = !status;
        if (Boolean.TRUE.equals(activity.mMicDisconnect)) {
            ToastUtil.showTV(activity.getResources().getString(R.string.mic_disconnect));
        } else {
            activity.openOrCloseLocalMic(true);
        }
    }
}
