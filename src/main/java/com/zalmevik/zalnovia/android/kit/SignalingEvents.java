/*
 * Callbacks the signaling layer raises: server and room connection state, remote users joining and
 * leaving, streams being added, updated, published, subscribed or removed, remote SDP, role and
 * clarity changes, network status, kicks and user messages. Streams are named by string ids and
 * users by userId; the interface fixes no thread or call order.
 */
package com.zalmevik.zalnovia.android.kit;

import com.zalmevik.zalnovia.android.kit.engine.HiCloudRTCBase;

import java.util.List;

public interface SignalingEvents {
    void onSignalingServer(String signalServer);

    void onConnectedToRoom(HiCloudTokenParams params, boolean reconnected);

    void onServerError(String streamId, int code, String desc);

    void onChannelError(String msg);

    void onChannelDisconnect(String msg);

    void onRemoteUsers(List<HiCloudStreamInfo> users);

    void onRemoteUser(HiCloudStreamInfo user);

    void onRemoteUserLeave(String userId);

    void onAddStream(String userId, HiCloudStreamParameters parameters);

    /**
     * The app-defined info and ScreenEvent arrive together for the identified stream.
     */
    void onUpdateStreamInfo(String streamId, String appDefinedInfo, ScreenEvent event);

    void onUpdateStreamAttributes(String streamId, boolean audioMute, boolean videoMute, boolean isResponse);

    void onMaxEncodedLayer(String streamId, int layerCount);

    void onRemoveStream(String streamId);

    void onRemoteDescription(String userId, String streamId, String sdp);

    void onMeetingSessionOpened(String sessionId);

    /**
     * leaveType takes one of the values allowed by HiCloudRTCBase.LeaveType.
     */
    void onUserLeave(@HiCloudRTCBase.LeaveType int leaveType);

    void onRoleSwitched(int newRole);

    void onStreamReady(String userId, String streamId);

    void onStreamFail(String userId, String streamId);

    void onPublish(String pcStreamId, String publishId);

    void onUnPublish(String streamId);

    void onSubscribe(String publishId, String subscribeId);

    void onUnSubscribe(String streamId);

    void onVideoClarityModeSet(int mode);

    void onStreamNetStatus(String streamId, boolean isNetWeak);

    void onKicked(int type, int errCode, String desc, String sponsorUid, String sponsorIp);

    /**
     * isUnicast is set for a unicast message and isMulticast for a multicast one; a broadcast
     * has neither.
     */
    void onUserMessage(String userId, boolean isUnicast, boolean isMulticast, String message);
}
