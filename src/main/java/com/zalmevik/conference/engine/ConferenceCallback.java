/*
 * Listener contract through which the conference engine reports meeting join failures and exits,
 * RTC disconnection and reconnection, and remote stream and sub-stream availability. It also
 * reports audio volume, network quality, first rendered frames, subtitles, privilege and howling
 * requests, and rejoining. Engine errors and warnings arrive as typed RTC code values paired with
 * a message string.
 */
package com.zalmevik.conference.engine;

import com.zalnovia.himtgsig.Parameter;
import com.zalmevik.zalnovia.android.kit.engine.HiCloudRTCBase;
import com.zalmevik.zalnovia.android.kit.engine.HiCloudRTCCode;

import java.util.List;

public interface ConferenceCallback {
    void onJoinedMeetingFailed(int reason);

    void onExitRoom(int result);

    void onRtcDisconnect(int errCode);

    void onRtcReconnect(boolean success);

    void onUserStream(String uid, boolean videoAvailable, boolean audioAvailable);

    void onUserSubStream(String uid, boolean videoAvailable);

    void onRemoteUsersFinish();

    void onRtcError(HiCloudRTCCode.HiCloudRTCErrorCode errCode, String msg);

    void onRtcWarning(HiCloudRTCCode.HiCloudRTCWarningCode warningCode, String msg);

    void onUserAudioVolume(List<HiCloudRTCBase.AudioVolumeInfo> speakers,
                           int totalVolume, String currSpeakerRtcId);

    void onUserNetworkQuality(String rtcId, int quality);

    void onFirstFrameAvailable(String rtcId, boolean subStream);

    void onSubtitleMessage(boolean isCaption);

    void onPrivilegeApply(Parameter.CustPrivilegeApply privilegeApply);

    void onHowlingApply();

    void onReJoinedMeeting();
}
