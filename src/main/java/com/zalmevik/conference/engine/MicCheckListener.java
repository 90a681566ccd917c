/*
 * Timer tick handler that polls for a microphone recording conflict. Once the microphone is free,
 * it restores local audio state on RtcManager's handler thread and stops the timer. While a
 * conflict persists, each tick only logs.
 */
package com.zalmevik.conference.engine;

import com.zalmevik.conference.engine.model.ConferenceUser;
import com.zalmevik.conference.engine.model.DeviceStatus;
import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.conference.task.CustomTimer;
import com.zalmevik.conference.util.DeviceStatusUtil;

class MicCheckListener implements CustomTimer.CountDownListener {
    final ConferenceUser localUser;
    final RtcManager rtcManager;

    MicCheckListener(RtcManager outer, ConferenceUser user) {
        this.rtcManager = outer;
        this.localUser = user;
    }

    @Override
    public void onTimeTick() {
        LogUtil.d(RtcManager.TAG, "checkMicFail scheduleAtFixedRate thread:", Thread.currentThread().getName());
        if (!DeviceStatusUtil.checkRecordingConflict()) {
            LogUtil.d(RtcManager.TAG, "checkMicFail audio available");
            rtcManager.mHandler.post(() -> {
                rtcManager.getDeviceStatus().setMicStatus(DeviceStatus.UseStatus.IDLE);
                localUser.setAudioValid(true);
                localUser.setAudioInsert(true);
                rtcManager.mHiCloudRTCEngine.enableLocalAudioDetect(true);
                // Audio capture restarts only if the user is not muted; otherwise only the
                // availability flags and audio detection are restored.
                if (!localUser.isAudioMute()) {
                    rtcManager.startLocalAudio();
                }
            });
            if (rtcManager.mCustomTimer != null) {
                rtcManager.mCustomTimer.stopTimer();
            }
        }
    }
}
