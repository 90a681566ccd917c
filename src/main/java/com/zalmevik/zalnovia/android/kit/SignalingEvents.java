package com.zalmevik.zalnovia.android.kit;

import com.zalmevik.zalnovia.android.kit.engine.HiCloudRTCBase;

import java.util.List;

/**
 * Callbacks raised by the signaling channel for room, user and stream events.
 */
public interface SignalingEvents {
    void onSignalingServer(String signalServer);

    void onConnectedToRoom(HiCloudTokenParams params, boolean reconnected);

    void onServerError(String errTag, int code, String desc);

    void onChannelError(String msg);

    void onChannelDisconnect(String msg);

    void onRemoteUsers(List<HiCloudStreamInfo> users);

    void onRemoteUser(HiCloudStreamInfo user);

    void onRemoteUserLeave(String userId);

    void onAddStream(String userId, HiCloudStreamParameters parameters);

    /**
     * The token and ScreenEvent arrive together for the identified stream.
     */
    void onUpdateStreamInfo(String streamId, String token, ScreenEvent event);

    void onUpdateStreamAttributes(String streamId, boolean audio, boolean video, boolean screen);

    void onMaxEncodedLayer(String streamId, int layerCount);

    void onRemoveStream(String streamId);

    void onRemoteDescription(String streamId, String desc, String type);

    void onMeetingSessionOpened(String sessionId);

    /**
     * leaveType must be one of the HiCloudRTCBase.LeaveType values.
     */
    void onUserLeave(@HiCloudRTCBase.LeaveType int leaveType);

    void onRoleSwitched(int newRole);

    void onStreamReady(String streamId, String iceCandidate);

    void onStreamFail(String streamId, String token);

    void onPublish(String streamId, String token);

    void onUnPublish(String streamId);

    void onSubscribe(String streamId, String token);

    void onUnSubscribe(String streamId);

    void onVideoClarityModeSet(int mode);

    void onStreamNetStatus(String streamId, boolean good);

    void onKicked(int type, int errCode, String desc, String userId, String startTime);

    /**
     * send distinguishes echoed own messages from received ones.
     */
    void onUserMessage(String userId, boolean send, boolean ordered, String message);
}
