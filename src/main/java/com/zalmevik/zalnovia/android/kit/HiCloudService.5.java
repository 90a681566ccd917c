package com.zalmevik.zalnovia.android.kit;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;
import com.zalmevik.zalnovia.android.kit.engine.HiCloudRTCBase;
import com.zalmevik.zalnovia.android.kit.engine.HiCloudRTCCode;
import com.zalmevik.zalnovia.android.kit.engine.HiCloudRTCEventHandler;
import com.zalmevik.zalnovia.android.kit.engine.IHiCloudRTCEngine;
import com.zalmevik.zalnovia.android.kit.engine.audio.AudioRecordErrorCallback;
import com.zalmevik.zalnovia.android.kit.engine.audio.AudioRecordStateCallback;
import com.zalmevik.zalnovia.android.kit.engine.audio.AudioTrackErrorCallback;
import com.zalmevik.zalnovia.android.kit.engine.camera.CameraVideoCapturer;
import com.zalmevik.zalnovia.android.kit.engine.device.HiCloudNetworkMonitor;
import com.zalmevik.zalnovia.android.kit.engine.device.HiCloudUsbDevice;
import com.zalmevik.logreport.LogReport;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Room and stream state is owned by serviceThread: callbacks either post their work there or
 * re-post themselves when called from another thread.
 */
public class HiCloudService extends IHiCloudRTCEngine
        implements Runnable,
            HiCloudTokenClient.TokenCallback,
            SignalingEvents,
            BaseStreamEvents,
            HiCloudNetworkMonitor.NetworkCallBack,
            HiCloudStatistics.StatisticsHook,
            AudioRecordErrorCallback,
            AudioTrackErrorCallback,
            AudioRecordStateCallback,
            HiCloudUsbDevice.UsbChangedCallback,
            CameraVideoCapturer.CameraEventsHandler,
            PeerConnectionManager.IHiCloudRTCAudioVolumeCallback {
    @NonNull private final HiCloudStatistics hiCloudStatistics;

    private HiCloudTokenParams tokenParams = null;

    @NonNull private final HiCloudSignalingClient signalingClient;

    @NonNull private final HiCloudThreadHelper serviceThread;

    @NonNull private final PeerConnectionManager peerConnectionManager;

    /**
     * Uptime timestamp of the enter request; onConnectedToRoom subtracts it from
     * SystemClock.uptimeMillis() to report the enter duration.
     */
    private long tsRoomEnter;

    /**
     * One entry per user, including the local one, each holding that user's main and sub stream
     * parameters.
     */
    @NonNull private final List<HiCloudStreamInfo> streamInfos = new ArrayList<>();

    HiCloudRTCEventHandler eventHandler = null;

    /**
     * When set, the next successful connection reports onConnectionRecovery and clears the flag.
     */
    private boolean connectionLostNotify = false;

    /**
     * Label to wall-clock time at which the audio subscribe started, kept for statistics.
     */
    private final HashMap<String, Long> tsSubscribeAudioMap = new HashMap<>();

    // key: userId + mainStream
    private ConcurrentHashMap<String, HiCloudRTCBase.VideoFillMode> remoteScalingType =
            new ConcurrentHashMap<>();

    /**
     * Initial local audio mute state given to newly added remote streams.
     */
    private boolean muteAllRemote = false;

    private boolean statisticsEnable = true;
    private int statisticInterval = 5000;
    private int simpleAudioStatsInterval = 200;
    private int getCheckEfbControlInterval = 100;

    /**
     * When true, remote audio is not subscribed automatically on onAddStream, and onRemoteUsers
     * subscribes only streams that need it.
     */
    private boolean bDynamicSubscribe = false;

    @Override
    public void onConnectedToRoom(HiCloudTokenParams params, boolean allowReconnect) {
        // A null token is ignored without touching room state or notifying the handler.
        if (params == null) {
            HiCloudLog.e("HiCloudService", "onConnectedToRoom param error");
            return;
        }
        serviceThread.postRunnable(
                () -> {
                    if (connectionLostNotify && eventHandler != null) {
                        eventHandler.onConnectionRecovery();
                        connectionLostNotify = false;
                    }

                    // An idle room means the user left before the connection completed, so the
                    // token is not applied.
                    if (isRoomIdle()) {
                        return;
                    }
                    if (isRoomEntered()) {
                        // reentering or switching room, dynamically update parameters
                        if (!iceServerEqual(tokenParams.iceServers, params.iceServers)) {
                            HiCloudLog.e("HiCloudService", "reEnter room error");
                            peerConnectionManager.setIceServers(params.iceServers);
                        } else {
                            HiCloudLog.d("HiCloudService", "reEnter room normal");
                        }

                        // update new token
                        tokenParams = params;
                        // The new token is kept even when reconnect is refused. The error is
                        // reported, but the rollback below still runs.
                        if (!allowReconnect) {
                            reportError(
                                    HiCloudRTCCode.HiCloudRTCErrorCode
                                            .ERR_ROOM_REQUEST_REENTER_TOO_LATER_ERROR,
                                    "you've been offline too long");
                            HiCloudLog.e(
                                    "HiCloudService", "reEnter room error:you've been offline too long");
                        }

                        // rollback publish/subscribe status
                        for (HiCloudStreamInfo streamInfo : streamInfos) {
                            for (HiCloudStreamParameters parameters :
                                    streamInfo.getParameters()) {
                                if (parameters.isRequestServer()) {
                                    parameters.setRequestServer(false);
                                    HiCloudLog.d(
                                            "HiCloudService",
                                            "reEnter and clear request state with on response:"
                                                    + parameters.getLabel());
                                }
                            }
                        }
                    } else {
                        // First entry: apply ICE servers, report the enter duration, and start
                        // periodic work that runs only while in the room.
                        tokenParams = params;
                        peerConnectionManager.setIceServers(tokenParams.iceServers);
                        long duration = SystemClock.uptimeMillis() - tsRoomEnter;
                        if (eventHandler != null) {
                            eventHandler.onEnterRoom(duration);
                        }
                        // Uploads the enter event, tagged "1", with the same duration given to the
                        // handler.
                        onLocalRtcEventUpload("1", duration);

                        // audio EFB
                        if (peerConnectionManager.isEnableAudioEFB()) {
                            this.startCheckEfbControl(getCheckEfbControlInterval);
                        }

                        // start stats
                        if (statisticsEnable) {
                            hiCloudStatistics.startStatistics(statisticInterval);
                            hiCloudStatistics.startGetSimpleAudioStats(simpleAudioStatsInterval);
                        }
                    }
                });
    }

    /**
     * Returns the first entry whose userId matches, or null for a null list or no match.
     * TextUtils.equals also matches null to null.
     */
    private HiCloudStreamInfo findStreamInfoById(
            List<HiCloudStreamInfo> streamInfos, String userId) {
        if (streamInfos == null) {
            return null;
        }
        for (HiCloudStreamInfo streamInfo : streamInfos) {
            if (TextUtils.equals(streamInfo.getUserId(), userId)) {
                return streamInfo;
            }
        }
        return null;
    }

    @Override
    public void onRemoteUsers(List<HiCloudStreamInfo> userStreams) {
        if (!serviceThread.isCurrent()) {
            serviceThread.postRunnable(() -> onRemoteUsers(userStreams));
            return;
        }
        // Updates arriving outside an entered room are dropped without merging.
        if (!isRoomEntered()) {
            HiCloudLog.w("HiCloudService", "onRemoteUsers on wrong room status");
            return;
        }

        HiCloudStreamInfo oldLocalParam = findOrCreateLocalStreamInfo();
        oldLocalParam.setUserId(getLocalUserId());
        HiCloudStreamInfo newLocalParam = findStreamInfoById(userStreams, getLocalUserId());
        // check and unpublish lost stream
        if (newLocalParam != null) {
            // Any publishId the server lists for the local user but that no local parameter holds
            // is unpublished. An empty publishId never counts as a match, so such entries are
            // always unpublished.
            for (HiCloudStreamParameters newParam : newLocalParam.getParameters()) {
                boolean exist = false;
                for (HiCloudStreamParameters param : oldLocalParam.getParameters()) {
                    // keep active stream
                    if (!TextUtils.isEmpty(newParam.getPublishId())
                            && TextUtils.equals(newParam.getPublishId(), param.getPublishId())) {
                        exist = true;
                    }
                }
                if (!exist) {
                    HiCloudLog.d(
                            "HiCloudService", "unpublish stream " + newParam.getPublishId());
                    sendUnPublish(getLocalUserId(), newParam.getPublishId());
                }
            }
        }

        // check and recover publish stream
        for (HiCloudStreamParameters oldParam : oldLocalParam.getParameters()) {
            boolean exist = false;
            if (newLocalParam != null) {
                for (HiCloudStreamParameters newParam : newLocalParam.getParameters()) {
                    // keep active stream
                    if (!TextUtils.isEmpty(oldParam.getPublishId())
                            && TextUtils.equals(oldParam.getPublishId(), newParam.getPublishId())) {
                        exist = true;
                    }
                }
            }

            if (exist) {
                checkAndTryReconnect(oldParam, getLocalUserId());
            } else {
                HiCloudLog.d(
                        "HiCloudService", "remove lost publishId:" + oldParam.getPublishId() + " to republish");
                oldParam.setPublishId(null);
                startPublish(oldParam);
            }
        }

        List<HiCloudStreamInfo> userNeedClose = new ArrayList<>();
        for (HiCloudStreamInfo currentInfo : streamInfos) {
            if (!currentInfo.isLocal()) {
                if (findStreamInfoById(userStreams, currentInfo.getUserId()) == null) {
                    // user leave
                    userNeedClose.add(currentInfo);
                }
            }
        }

        // Leaving users are collected first and closed afterwards because closeUserStreams removes
        // entries from streamInfos, which would throw ConcurrentModificationException inside the
        // loop above.
        for (HiCloudStreamInfo currentInfo : userNeedClose) {
            remoteUserLeaveOnThread(currentInfo.getUserId());
        }

        for (HiCloudStreamInfo newInfo : userStreams) {
            String userId = newInfo.getUserId();
            // The local flag is derived here from the current local userId, overriding whatever
            // the incoming info carried.
            newInfo.setLocal(TextUtils.equals(getLocalUserId(), userId));
            if (newInfo.isLocal()) {
                continue;
            }

            HiCloudStreamInfo currentInfo = findStreamInfoById(streamInfos, userId);

            List<HiCloudStreamParameters> newParams = newInfo.getParameters();
            // A user listed without parameters is skipped entirely, including not being added to
            // streamInfos.
            if (newParams == null) {
                continue;
            }

            if (currentInfo == null) {
                HiCloudLog.d("HiCloudService", "add new user " + userId);
                // The incoming object itself is stored, so its parameters become the tracked
                // state.
                streamInfos.add(newInfo);

                for (HiCloudStreamParameters p : newParams) {
                    p.setLocalAudioMuteStatus(muteAllRemote);
                    p.setLocalVideoMuteStatus(true); // subscribeStream if necessary
                    p.setLocal(false);
                }
            } else {
                List<HiCloudStreamParameters> currentParams = currentInfo.getParameters();
                // check and remove disappeared stream
                List<HiCloudStreamParameters> streamNeedClear = new ArrayList<>();
                for (HiCloudStreamParameters currParam : currentParams) {
                    boolean exist = false;
                    for (HiCloudStreamParameters newParam : newParams) {
                        if (TextUtils.equals(currParam.getPublishId(), newParam.getPublishId())) {
                            // update latest status
                            currParam.setVideoMute(newParam.isVideoMute());
                            currParam.setAudioMute(newParam.isAudioMute());

                            if (newLocalParam != null) {
                                // For a stream still present, any server-side subscription to its
                                // publishId whose id differs from this client's subscribeId is
                                // unsubscribed, leaving at most the current one.
                                for (Pair<String, String> pair : newLocalParam.getSubscriptions()) {
                                    if (TextUtils.equals(currParam.getPublishId(), pair.first)) {
                                        if (!TextUtils.equals(
                                                currParam.getSubscribeId(), pair.second)) {
                                            signalingClient.sendUnSubscribe(getLocalUserId(), pair.second);
                                            HiCloudLog.d(
                                                    "HiCloudService",
                                                    "unsubscribe stream "
                                                            + pair.first
                                                            + " with subscriptionId "
                                                            + pair.second);
                                        } else {
                                            HiCloudLog.d(
                                                    "HiCloudService",
                                                    "keep the subscription "
                                                            + pair.second
                                                            + " for "
                                                            + pair.first);
                                        }
                                    }
                                }
                            }

                            // check and try recover disconnected stream
                            checkAndTryReconnect(currParam, newInfo.getUserId());
                            exist = true;
                        }
                    }
                    if (!exist) {
                        HiCloudLog.d(
                                "HiCloudService", "clear old streams for " + userId + " " + currParam.getLabel());
                        streamNeedClear.add(currParam);
                    }
                }

                // clear needless streams
                for (HiCloudStreamParameters param : streamNeedClear) {
                    removeStream(param.getPublishId());
                }

                // check and add new stream
                List<HiCloudStreamParameters> streamNeedAdd = new ArrayList<>();
                for (HiCloudStreamParameters newParam : newParams) {
                    // Despite its name, exist stays true only when no current parameter shares
                    // this publishId, so true here means the stream is new and must be added.
                    boolean exist = true;
                    for (HiCloudStreamParameters currParam : currentParams) {
                        if (TextUtils.equals(newParam.getPublishId(), currParam.getPublishId())) {
                            exist = false;
                        }
                    }
                    if (exist) {
                        HiCloudLog.d(
                                "HiCloudService",
                                "add new streams for "
                                        + userId
                                        + " "
                                        + newParam.getPublishId());
                        newParam.setLocalAudioMuteStatus(muteAllRemote);
                        newParam.setLocalVideoMuteStatus(true); // subscribeStream if necessary
                        newParam.setLocal(false);
                        streamNeedAdd.add(newParam);
                    }
                }

                for (HiCloudStreamParameters param : streamNeedAdd) {
                    currentInfo.getParameters().add(param);
                }

                // A mismatch after merging means the local list and the server list disagree, for
                // example through duplicate or missing publishIds. It is only logged.
                if (currentInfo.getParameters().size() != newParams.size()) {
                    HiCloudLog.d(
                            "HiCloudService", "fatal error for " + userId + ", may lost stream");
                }
            }
        }

        // add device type map for report log
        for (HiCloudStreamInfo streamInfo : streamInfos) {
            LogReport.Get()
                    .addPeerDeviceTypeMap(streamInfo.getUserId(), streamInfo.getDeviceType());
            // reset subscribe scale map
            for (HiCloudStreamParameters param : streamInfo.getParameters()) {
                boolean mainStream = param.isMainStream();
                // The key is userId concatenated with the boolean, e.g. "u1true" for the main
                // stream and "u1false" for the sub stream. An existing fill mode is never
                // overwritten, so only new entries get Fit.
                if (!remoteScalingType.containsKey(streamInfo.getUserId() + mainStream)) {
                    remoteScalingType.put(
                            streamInfo.getUserId() + mainStream,
                            HiCloudRTCBase.VideoFillMode.Fit);
                }

                HiCloudLog.d(
                        "HiCloudService",
                        "callback " + streamInfo.getUserId() + " " + param.isMainStream() + " " + param.isVideoEnable());
            }
        }

        if (eventHandler == null) {
            HiCloudLog.d("HiCloudService", "callback error, return");
            return;
        }

        // The handler's map is keyed by userId. A stream is subscribed only when its user's value
        // is present and true; absent, null or false all mean skip.
        Map<String, Boolean> subscribeInfos = eventHandler.onRemoteUsers(streamInfos);
        if (subscribeInfos != null) {
            for (HiCloudStreamInfo streamInfo : streamInfos) {
                if (streamInfo.isLocal()) {
                    continue;
                }
                for (HiCloudStreamParameters param : streamInfo.getParameters()) {
                    if (!subscribeInfos.containsKey(streamInfo.getUserId())) {
                        continue;
                    }
                    Boolean subscribeValue = subscribeInfos.get(streamInfo.getUserId());
                    if (subscribeValue == null || !subscribeValue) {
                        continue;
                    }

                    // With dynamic subscription on, only streams reporting needSubscribe are
                    // subscribed here.
                    if (bDynamicSubscribe && (!param.needSubscribe())) {
                        continue;
                    }

                    // A subscribe is started only once: never while a request is pending or after
                    // a subscribeId has been assigned.
                    if (!param.isAudioMute()
                            && !param.isRequestServer()
                            && TextUtils.isEmpty(param.getSubscribeId())) {
                        // if subscribe video, mute audio firstly
                        param.setLocalVideoMuteStatus(true);
                        startSubscribe(param, 0);
                        // Keyed by label; a later subscribe to the same label overwrites the
                        // timestamp.
                        tsSubscribeAudioMap.put(param.getLabel(), System.currentTimeMillis());
                    }

                    HiCloudLog.d(
                            "HiCloudService",
                            "add user stream "
                                    + streamInfo.getUserId()
                                    + " "
                                    + param.isMainStream()
                                    + " "
                                    + param.isVideoEnable());
                }
            }
        }
    }

    @Override
    public void onRemoteUser(@NonNull HiCloudStreamInfo streamInfo) {
        if (!serviceThread.isCurrent()) {
            serviceThread.postRunnable(() -> onRemoteUser(streamInfo));
            return;
        }
        // The local user is never added as a remote user.
        if (TextUtils.equals(streamInfo.getUserId(), getLocalUserId())) {
            HiCloudLog.w("HiCloudService", "onRemoteUser already joined:" + streamInfo.getUserId());
            return;
        }
        String userId = streamInfo.getUserId();

        int deviceType = streamInfo.getDeviceType();
        HiCloudLog.i("HiCloudService", "onRemoteUser:" + userId + ",deviceType:" + deviceType);
        LogReport.Get().addPeerDeviceTypeMap(userId, deviceType);

        // Appended without checking for an existing entry with the same userId.
        streamInfos.add(streamInfo);
        if (eventHandler != null) {
            eventHandler.onUserJoin(userId);
        }
    }

    @Override
    public void onRemoteUserLeave(String userId) {
        HiCloudLog.i("HiCloudService", "onRemoteUserLeave:" + userId);
        serviceThread.postRunnable(
                () -> {
                    // A leave for the local user resets both the main (true) and sub (false) local
                    // streams and stops the preview, instead of the remote cleanup.
                    if (TextUtils.equals(userId, getLocalUserId())) {
                        resetUnPublishStream(findLocalStreamParameters(true));
                        resetUnPublishStream(findLocalStreamParameters(false));
                        stopLocalPreviewInternal(false, true);
                    } else {
                        remoteUserLeaveOnThread(userId);
                    }
                });
    }

    private void closeUserStreams(String userId) {
        if (userId == null) {
            return;
        }
        HiCloudLog.d("HiCloudService", "closeUserStreams:" + userId);
        LogReport.Get().subPeerDeviceTypeMap(userId);

        HiCloudStreamInfo streamInfo = null;
        for (HiCloudStreamInfo streamInfo1 : streamInfos) {
            if (!TextUtils.isEmpty(userId) && userId.equals(streamInfo1.getUserId())) {
                streamInfo = streamInfo1;
                // Removing from streamInfos inside the for-each is only tolerated because the loop
                // breaks immediately; continuing to iterate would throw
                // ConcurrentModificationException.
                streamInfos.remove(streamInfo1);
                break;
            }
        }
        if (streamInfo != null) {
            for (HiCloudStreamParameters param : streamInfo.getParameters()) {
                closeStream(param, userId);
            }
        }
    }

    private void remoteUserLeaveOnThread(String userId) {
        // Without a token or an event handler nothing happens, including closing the user's
        // streams.
        if (tokenParams != null && eventHandler != null) {
            HiCloudLog.d("HiCloudService", "callback onUserLeave:" + userId);
            eventHandler.onUserOffline(userId, 0);

            closeUserStreams(userId);
        }
    }

    @Override
    public void onUserLeave(@HiCloudRTCBase.LeaveType int type) {
        HiCloudLog.d("HiCloudService", "onUserLeave:" + type);
        serviceThread.postRunnable(
                () -> {
                    // Type 0 exits the room internally if it is still active, then uploads the
                    // exit event "2" with no duration (-1).
                    if (type == 0) {
                        if (!isRoomIdle()) {
                            HiCloudLog.w("HiCloudService", "ws closed without exit room");
                            exitRoomInternal(false);
                        }
                        onLocalRtcEventUpload("2", -1L);
                    }
                    if (eventHandler != null) {
                        eventHandler.onExitRoom(type);
                    }
                });
    }

    @Override
    public void onAddStream(String userId, HiCloudStreamParameters streamParameters) {
        serviceThread.postRunnable(
                () -> {
                    // Streams announced outside an entered room, or null parameters, are ignored.
                    if (!isRoomEntered() || streamParameters == null) return;
                    HiCloudLog.d(
                            "HiCloudService",
                            "onAddStream userId:"
                                    + userId
                                    + ": label:"
                                    + streamParameters.getLabel()
                                    + ",publishId:"
                                    + streamParameters.getPublishId()
                                    + " main:"
                                    + streamParameters.isMainStream());
                    streamParameters.setLocal(TextUtils.equals(userId, getLocalUserId()));
                    // add stream to streamInfos
                    HiCloudStreamInfo streamInfo = findStreamInfoById(streamInfos, userId);
                    // A user holds at most one main and one sub stream, so a new stream replaces
                    // the old one of the same kind.
                    HiCloudStreamParameters oldStream =
                            findUserStreamParameters(userId, streamParameters.isMainStream());

                    if (streamInfo != null) {
                        // remove old stream,store new stream
                        if (oldStream != null) {
                            streamInfo.removeParameters(oldStream);
                            // The peer connection still registered under the old publishId is
                            // reset to the new one instead of being left under a stale id.
                            if (peerConnectionManager.streamExist(oldStream.getPublishId())) {
                                HiCloudLog.d("HiCloudService", "reset old stream to new publishId");
                                peerConnectionManager.resetStreamId(
                                        oldStream.getPublishId(), streamParameters.getPublishId());
                            }
                        }
                        streamInfo.addParameters(streamParameters);
                    } else {
                        streamInfo = new HiCloudStreamInfo();
                        streamInfo.setUserId(userId);
                        streamInfo.addParameters(streamParameters);
                        streamInfos.add(streamInfo);
                        HiCloudLog.d(
                                "HiCloudService",
                                "onAddStream:label:"
                                        + streamParameters.getLabel()
                                        + ",publishId:"
                                        + streamParameters.getPublishId());
                    }

                    // subscribe audio defaultly if not bDynamicSubscribe
                    if (!bDynamicSubscribe && !muteAllRemote && !streamParameters.isAudioMute()) {
                        startSubscribe(streamParameters, 0);
                        // cache subscribe audio timestamp for statistics
                        tsSubscribeAudioMap.put(
                                streamParameters.getLabel(), System.currentTimeMillis());
                    }

                    if (eventHandler != null) {
                        if (streamParameters.isMainStream()) {
                            eventHandler.onUserVideoAvailable(
                                    userId,
                                    streamParameters.isVideoEnable()
                                            && !streamParameters.isVideoMute(),
                                    streamParameters.getVideoLayers().size());
                            eventHandler.onUserAudioAvailable(
                                    userId,
                                    streamParameters.isAudioEnable()
                                        && !streamParameters.isAudioMute());
                        } else {
                            eventHandler.onUserSubStreamVideoAvailable(
                                    userId,
                                    streamParameters.isVideoEnable()
                                            && !streamParameters.isVideoMute());
                            eventHandler.onUserSubStreamAudioAvailable(
                                    userId,
                                    streamParameters.isAudioEnable()
                                            && !streamParameters.isAudioMute());
                        }

                        // A weak-uplink flag maps straight to Vbad; every other stream starts as
                        // Good.
                        HiCloudRTCBase.NetworkQuality quality = streamParameters.getNetWeakUp() ? HiCloudRTCBase.NetworkQuality.Vbad : HiCloudRTCBase.NetworkQuality.Good;
                        onStreamNetQuality(userId, streamParameters.getPublishId(), streamParameters.isMainStream(), true, quality);

                        // callback user stream info
                        if (streamParameters.getVideoInfo() != null) {
                            eventHandler.onUserDefinedStreamInfo(
                                    userId,
                                    streamParameters.isMainStream(),
                                    streamParameters.getVideoInfo());
                        }
                    }
                });
    }

    @Override
    public void onRemoteDescription(String userId, String publishId, String sdp) {
        serviceThread.postRunnable(
                () -> {
                    // The signaling publishId is translated to the peer connection's stream id. A
                    // description with no matching connection is dropped.
                    String streamId = findPcStreamIdByStreamId(publishId);
                    HiCloudLog.d("HiCloudService", "onRemoteDescription pcStreamId:" + streamId + " for streamId " + publishId);
                    if (streamId != null) {
                        peerConnectionManager.setRemoteDescription(streamId, sdp);
                    }
                });
    }

    @Override
    public void onStreamReady(String userId, String streamId) {
        serviceThread.postRunnable(
                () -> {
                    HiCloudLog.d("HiCloudService", "onStreamReady: streamId " + streamId);
                    // The id may belong to either a published or a subscribed stream, so both are
                    // tried.
                    setPublishStreamingInternal(streamId);
                    setSubscribeStreamingInternal(streamId);
                });
    }

    @Override
    public void onStreamFail(String userId, String streamId) {
        if (!serviceThread.isCurrent()) {
            serviceThread.postRunnable(() -> onStreamFail(userId, streamId));
            return;
        }
        HiCloudLog.d("HiCloudService", "onStreamFail: userId:" + userId + " streamId:" + streamId);
        HiCloudStreamParameters param = findStreamParametersByStreamId(streamId);
        if (param != null) {
            // Reconnection is started before the failure is reported.
            reConnectForIceFailed(param.getLabel());
            // start upload the failed error statistics
            boolean isLocal = param.isLocal();
            boolean isMainStream = param.isMainStream();
            HiCloudRTCStatsReport report = null;
            // With statistics disabled the report stays null and the server IP is sent as null.
            if (statisticsEnable) {
                report = hiCloudStatistics.prepareStatistics(userId, isMainStream);
            }
            LogReport.Get()
                    .ReportError(
                            param.getPublishId(),
                            userId,
                            "3",
                            isLocal ? "3" : "4",
                            "stream fail",
                            (report == null ? null : report.getmfsIp()),
                            isMainStream);
        }
    }

    @Override
    public void onChannelError(String error) {
        serviceThread.postRunnable(
                () -> {
                    HiCloudLog.d("HiCloudService", "onChannelError:" + error);
                    reportError(
                            HiCloudRTCCode.HiCloudRTCErrorCode.ERR_ROOM_REQUEST_RESPONSE_ERROR,
                            error);
                });
    }
}
