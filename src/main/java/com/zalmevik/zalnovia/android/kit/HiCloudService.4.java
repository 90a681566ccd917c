package com.zalmevik.zalnovia.android.kit;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.NonNull;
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import org.webrtc.PeerConnection;

public class HiCloudService extends IHiCloudRTCEngine implements HiCloudTokenClient.TokenCallback, SignalingEvents,
        BaseStreamEvents, HiCloudNetworkMonitor.NetworkCallBack, HiCloudStatistics.StatisticsHook, Runnable,
        AudioRecordErrorCallback, AudioTrackErrorCallback, AudioRecordStateCallback,
        HiCloudUsbDevice.UsbChangedCallback, CameraVideoCapturer.CameraEventsHandler,
        PeerConnectionManager.IHiCloudRTCAudioVolumeCallback {

    @NonNull
    private final HiCloudThreadHelper serviceThread;
    @NonNull
    private final PeerConnectionManager peerConnectionManager;
    @NonNull
    private final HiCloudStatistics hiCloudStatistics;
    @NonNull
    private final HiCloudSignalingClient signalingClient;
    HiCloudRTCEventHandler eventHandler;
    private HiCloudTokenParams tokenParams = null;
    @NonNull
    private final List<HiCloudStreamInfo> streamInfos = new ArrayList<>();
    @NonNull
    private final Map<String, Runnable> retryRunnable = new HashMap<>();
    private long tsPublish = 0;
    private long tsPublishRtc = 0;
    private long tsSecondPublish = 0;
    private long tsSecondPublishRtc = 0;
    private MeetingRequestInfo meetingRequestInfo = null;
    private boolean micMute = true;
    private boolean cameraMute = true;
    private boolean muteAllRemote = false;
    private boolean statisticsEnable = true;
    private int localVideoMode = 2;

    /**
     * Bitrate bounds come from the sum over all layers. The max is raised to the token's
     * maxVideoBW when that is higher, and the min is floored at 300. Example: layers max
     * 500+1500=2000 and min 100+300=400, with maxVideoBW 3000, send max 3000 and min 400. With no
     * layers and no token, max is 0 and min is 300, so the final min/max swap sends min 0 and max
     * 300.
     */
    private void sendPublish(HiCloudStreamParameters streamParameters, boolean setVideoState, boolean videoEnable, boolean audioEnable,
                             List<VideoEncodingParameter> layerParams) {
        int tempMaxBitrate = 0;
        int tempMinBitrate = 0;
        for (VideoEncodingParameter layerParam : layerParams) {
            tempMaxBitrate += layerParam.maxBitrate;
            tempMinBitrate += layerParam.minBitrate;
        }
        int maxVideoLimit = tokenParams == null ? 0 : tokenParams.maxVideoBW;

        if (maxVideoLimit > tempMaxBitrate) {
            tempMaxBitrate = maxVideoLimit;
        }

        final int PUBLISH_BITRATE_MIN_LIMIT = 300;
        if (tempMinBitrate < PUBLISH_BITRATE_MIN_LIMIT) {
            tempMinBitrate = PUBLISH_BITRATE_MIN_LIMIT;
        }
        // The min/max pair keeps the sent values ordered even when the 300 floor exceeds the
        // summed maximum.
        int minBitrate = Math.min(tempMaxBitrate, tempMinBitrate);
        int maxBitrate = Math.max(tempMaxBitrate, tempMinBitrate);

        List<VideoLayerInfo> videoLayers = getLayerInfoAccordingEncodeParam(layerParams);
        streamParameters.setVideoLayers(videoLayers);
        // setVideoLayers runs before sending so the stored parameters match the layers announced
        // to the server.
        signalingClient.sendPublish(getLocalUserId(), streamParameters.getLabel(), streamParameters.getVideoInfo(),
                streamParameters.getScreenEvent(), setVideoState, videoEnable, audioEnable, maxBitrate, minBitrate, videoLayers);
    }

    private void sendUnPublish(String userId, String streamId) {
        signalingClient.sendUnPublish(userId, streamId);
    }

    /**
     * Maps a server stream id to the local label. Local streams match on publish id and remote
     * streams on subscribe id. streamId must be non-null because equals is called on it.
     */
    private String findPcStreamIdByStreamId(String streamId) {
        if (!isRoomEntered()) {
            return null;
        }
        String stream = null;
        for (HiCloudStreamInfo userInfo : streamInfos) {
            for (HiCloudStreamParameters info : userInfo.getParameters()) {
                String streamId2 = TextUtils.equals(userInfo.getUserId(), getLocalUserId()) ? info.getPublishId() : info.getSubscribeId();
                if (streamId.equals(streamId2)) {
                    stream = info.getLabel();
                    break;
                }
            }
            if (stream != null) {
                break;
            }
        }
        return stream;
    }

    private HiCloudStreamParameters findStreamParametersByStreamId(String streamId) {
        return findStreamParametersByStreamId(streamId, false);
    }

    /**
     * useForUnPublish makes remote streams match on publish id too. Called off the service thread,
     * this only logs and still reads streamInfos.
     */
    private HiCloudStreamParameters findStreamParametersByStreamId(String streamId, boolean useForUnPublish) {
        if (!serviceThread.isCurrent()) {
            HiCloudLog.w("HiCloudService", "findStreamParametersByStreamId:" + streamId + ",forceUsePublishId:" + useForUnPublish);
        }
        for (HiCloudStreamInfo userInfo : streamInfos) {
            HiCloudStreamParameters targetStream = null;
            for (HiCloudStreamParameters info : userInfo.getParameters()) {
                String streamId2 = info.isLocal() || useForUnPublish ? info.getPublishId() : info.getSubscribeId();
                if (TextUtils.equals(streamId, streamId2)) {
                    targetStream = info;
                    break;
                }
            }
            if (targetStream != null) {
                return targetStream;
            }
        }
        return null;
    }

    /**
     * Local streams match on their label and remote streams on their publish id, so a remote
     * publish id can be passed here.
     */
    private String findUserByPcStreamId(String streamLabel) {
        if (!serviceThread.isCurrent()) {
            HiCloudLog.w("HiCloudService", "findUserByPcStreamId:" + streamLabel);
        }
        for (HiCloudStreamInfo userInfo : streamInfos) {
            for (HiCloudStreamParameters info : userInfo.getParameters()) {
                String streamId2 = info.isLocal() ? info.getLabel() : info.getPublishId();
                if (TextUtils.equals(streamLabel, streamId2)) {
                    return userInfo.getUserId();
                }
            }
        }
        return null;
    }

    private String findUserByStreamId(String streamId) {
        if (!serviceThread.isCurrent()) {
            HiCloudLog.w("HiCloudService", "findUserByStreamId:" + streamId);
        }
        if (null == streamId) {
            return null;
        }
        for (HiCloudStreamInfo userInfo : streamInfos) {
            for (HiCloudStreamParameters info : userInfo.getParameters()) {
                String streamId2 = info.getPublishId();
                if (TextUtils.equals(streamId2, streamId)) {
                    return userInfo.getUserId();
                }
            }
        }
        return null;
    }

    private HiCloudStreamParameters findStreamParametersByPcStreamId(String pcStreamId) {
        if (!serviceThread.isCurrent()) {
            HiCloudLog.w("HiCloudService", "findStreamParametersByPcStreamId:" + pcStreamId);
        }
        for (HiCloudStreamInfo userInfo : streamInfos) {
            HiCloudStreamParameters targetStream = null;
            for (HiCloudStreamParameters info : userInfo.getParameters()) {
                String streamId2 = info.getLabel();
                if (TextUtils.equals(pcStreamId, streamId2)) {
                    targetStream = info;
                    break;
                }
            }
            if (targetStream != null) {
                return targetStream;
            }
        }
        return null;
    }

    /**
     * Only the first entry for userId is searched. The loop breaks after it even when no stream of
     * the requested kind is found.
     */
    private HiCloudStreamParameters findUserStreamParameters(String userId, boolean isMainStream) {
        if (!serviceThread.isCurrent()) {
            HiCloudLog.w("HiCloudService", "findUserStreamParameters:" + userId + ",isMain:" + isMainStream);
        }
        for (HiCloudStreamInfo userInfo : streamInfos) {
            if (!TextUtils.equals(userId, userInfo.getUserId())) {
                continue;
            }
            for (HiCloudStreamParameters info : userInfo.getParameters()) {
                if (isMainStream != info.isMainStream()) {
                    continue;
                }
                return info;
            }
            break;
        }
        return null;
    }

    private HiCloudStreamParameters findLocalStreamParameters(boolean isMainStream) {
        if (!serviceThread.isCurrent()) {
            HiCloudLog.w("HiCloudService", "findLocalStreamParameters: isMain:" + isMainStream);
        }
        // only the first stream info is checked for the local user
        Iterator<HiCloudStreamInfo> iterator = streamInfos.iterator();
        if (iterator.hasNext()) {
            HiCloudStreamInfo userInfo = iterator.next();
            // Returns null when the first entry is not the local user, even if a local entry sits
            // further down the list.
            if (userInfo.isLocal()) {
                for (HiCloudStreamParameters info : userInfo.getParameters()) {
                    if (isMainStream != info.isMainStream()) {
                        continue;
                    }
                    return info;
                }
            }
        }
        return null;
    }

    /**
     * The old publish id is released first. force=true then bypasses the "already published or
     * pending" guard in startPublish.
     */
    private void rePublish(String pcStreamId) {
        HiCloudLog.d("HiCloudService", "rePublish: " + pcStreamId);
        HiCloudStreamParameters streamParameters = findStreamParametersByPcStreamId(pcStreamId);
        if (streamParameters == null || !isRoomEntered()) {
            return;
        }
        if (!TextUtils.isEmpty(streamParameters.getPublishId())) {
            sendUnPublish(getLocalUserId(), streamParameters.getPublishId());
        }
        startPublish(streamParameters, true);
    }

    /**
     * A connected peer connection only needs attributes refreshed, or a first publish/subscribe if
     * no id exists yet. Any other state rebuilds the stream. Returns early without a token or
     * without a peer connection for the label.
     */
    private void checkAndTryReconnect(HiCloudStreamParameters streamParameters, String userId) {
        if (null == streamParameters) {
            return;
        }
        if (null == tokenParams) {
            return;
        }
        if (!peerConnectionManager.streamExist(streamParameters.getLabel())) {
            HiCloudLog.d("HiCloudService", "checkAndTryReconnect, stream not exit:" + streamParameters.getLabel());
            return;
        }
        PeerConnection.PeerConnectionState connectionState = peerConnectionManager.PeerConnectionState(streamParameters.getLabel());
        if (connectionState == PeerConnection.PeerConnectionState.CONNECTED) {
            HiCloudLog.d("HiCloudService", "checkAndTryReconnect, pc normal:" + streamParameters.getLabel());
            // Remote audio counts as muted when either the stream or the global remote mute is
            // set.
            boolean mute = streamParameters.getLocalAudioMuteStatus() || muteAllRemote;
            boolean videoMute = streamParameters.getLocalVideoMuteStatus();
            if (!TextUtils.equals(userId, getLocalUserId())) {
                if (!TextUtils.isEmpty(streamParameters.getSubscribeId())) {
                    updateStreamAttributes(streamParameters.getSubscribeId(), mute, videoMute);
                } else {
                    startSubscribe(streamParameters, streamParameters.getSubscribedLayer());
                }
            } else {
                // Only the main local stream follows the global mic and camera mute.
                if (streamParameters.isMainStream()) {
                    mute = mute || micMute;
                    videoMute = videoMute || cameraMute;
                }
                if (streamParameters.getPublishId() != null) {
                    updateStreamAttributes(streamParameters.getPublishId(), mute, videoMute);
                } else if (!mute || !videoMute) {
                    startPublish(streamParameters);
                }
            }
        } else if (TextUtils.equals(userId, tokenParams.userId)) {
            rePublish(streamParameters.getLabel());
        } else {
            reSubScribe(streamParameters.getLabel());
        }
    }

    private void startPublish(HiCloudStreamParameters streamParameters) {
        startPublish(streamParameters, false);
    }
    /**
     * 获取编码参数对应的视频重组参数
     * @param params 编码参数
     * @return 视频重组参数
     */
    private List<VideoLayerInfo> getLayerInfoAccordingEncodeParam(List<VideoEncodingParameter> params){
        List<VideoLayerInfo> infos = new ArrayList<>();
        if(params != null){
            for (int i = 0; i < params.size();i++){
                VideoEncodingParameter parameter =  params.get(i);
                if(parameter == null){
                    continue;
                }
                VideoLayerInfo videoLayerInfo = VideoLayerInfo.builder();
                // layerIndex keeps the position in params. Skipped null entries leave gaps, e.g.
                // [a, null, b] gives indices 0 and 2.
                videoLayerInfo.layerIndex = i;
                videoLayerInfo.videoParameter.width = parameter.videoParameter.width;
                videoLayerInfo.videoParameter.height = parameter.videoParameter.height;
                videoLayerInfo.videoParameter.fps = parameter.videoParameter.fps;
                // The target is the midpoint of the layer's range, e.g. min 300 and max 900 give
                // 600.
                videoLayerInfo.targetBitrate = (parameter.minBitrate + parameter.maxBitrate) /2;
                infos.add(videoLayerInfo);
            }
        }
        return infos;
    }
    private void startPublish(HiCloudStreamParameters streamParameters, boolean force) {
        // All publish state is changed on the service thread. Calls from other threads are
        // re-posted there.
        if (!serviceThread.isCurrent()) {
            serviceThread.postRunnable(() -> startPublish(streamParameters, force));
            return;
        }
        if (streamParameters == null) {
            HiCloudLog.w("HiCloudService", "startPublish: bad parameters");
            return;
        }

        if (!hasPublishRight()) {
            reportError(HiCloudRTCCode.HiCloudRTCErrorCode.ERR_ROLE_UNAUTHORIZED, "no right to publish stream, please change role first");
            return;
        }
        HiCloudLog.d("HiCloudService", "startPublish: force:" + force + ",label:" + streamParameters.getLabel());

        boolean isMain = streamParameters.isMainStream();
        boolean videoEnable = !streamParameters.getLocalVideoMuteStatus();
        boolean audioEnable = !streamParameters.getLocalAudioMuteStatus();

        if (isMain) {
            videoEnable = videoEnable && !cameraMute;
        }

        HiCloudLog.d("HiCloudService", "startPublish isRoomEntered:" + isRoomEntered() + ",audio:" + audioEnable + ",video:" + videoEnable + ", micMute:" + micMute);
        // Proceeds only inside a room, and only when forced or when there is no publish id and no
        // pending request. This prevents a duplicate publish.
        if (!isRoomEntered() || !(force || TextUtils.isEmpty(streamParameters.getPublishId()) && !streamParameters.isRequestServer())) {
            return;
        }
        // A publish with both audio and video disabled is never sent.
        if (!audioEnable && !videoEnable) {
            return;
        }
        // Wall-clock and uptime stamps are kept separately for the main and secondary streams.
        if (isMain) {
            tsPublish = System.currentTimeMillis();
            tsPublishRtc = SystemClock.uptimeMillis();
        } else {
            tsSecondPublish = System.currentTimeMillis();
            tsSecondPublishRtc = SystemClock.uptimeMillis();
        }

        List<VideoEncodingParameter> layerParams = peerConnectionManager.getVideoEncodingLayerParameter(isMain);
        // The isMain flag is passed as setVideoState.
        sendPublish(streamParameters, isMain, videoEnable, audioEnable, layerParams);

        // The pending flag is set after sending, so repeated calls are dropped by the guard above
        // until unpublish clears it.
        streamParameters.setRequestServer(true);
        streamParameters.setPublishLayers(layerParams.size());
        streamParameters.setRemoteRequestLayers(layerParams.size());
    }

    private void unPublish(String pcStreamId) {
        if (!serviceThread.isCurrent()) {
            serviceThread.postRunnable(() -> unPublish(pcStreamId));
            return;
        }
        HiCloudLog.d("HiCloudService", "unPublish:" + pcStreamId);
        HiCloudStreamParameters streamParameters = findStreamParametersByPcStreamId(pcStreamId);
        // Only local streams in an entered room are unpublished.
        if (!isRoomEntered() || streamParameters == null || !streamParameters.isLocal()) {
            return;
        }
        if (!TextUtils.isEmpty(streamParameters.getPublishId())) {
            HiCloudLog.d("HiCloudService", "will unpublish stream: publishId:" + streamParameters.getPublishId());
            sendUnPublish(getLocalUserId(), streamParameters.getPublishId());
            // Clearing the flag lets a later startPublish send again.
            streamParameters.setRequestServer(false);
        } else {
            // With no publish id yet, only a scheduled retry for this label can be pending, so it
            // is cancelled instead.
            stopRetry(pcStreamId);
        }
    }

    /**
     * Both the queued callback and the map entry are removed, so the retry can neither fire nor be
     * found again.
     */
    private void stopRetry(@NonNull String streamId) {
        if (retryRunnable.containsKey(streamId)) {
            HiCloudLog.d("HiCloudService", "stopRetry:" + streamId);
            serviceThread.removeCallback(retryRunnable.get(streamId));
            retryRunnable.remove(streamId);
        }
    }

    private void clearRetry() {
        HiCloudLog.d("HiCloudService", "clearRetry:" + retryRunnable.size());
        for (Runnable runnable : retryRunnable.values()) {
            serviceThread.removeCallback(runnable);
        }
        retryRunnable.clear();
    }

    private void startSubscribe(HiCloudStreamParameters streamParameters, int subscribeLayer) {
        if (eventHandler == null) {
            return;
        }
        // Subscribes only when there is no subscribe id and no request pending. Otherwise the call
        // is logged as a duplicate.
        if (TextUtils.isEmpty(streamParameters.getSubscribeId()) && !streamParameters.isRequestServer()) {
            String uid = findUserByPcStreamId(streamParameters.getPublishId());
            if (!eventHandler.canSubscribe(uid)) {
                HiCloudLog.d("HiCloudService", "can not subscribe " + streamParameters.getPublishId() + " uid:" + uid);
                return;
            }
            int layers = streamParameters.getVideoLayers().size();
            HiCloudLog.d("HiCloudService", "startSubscribe for " + streamParameters.getPublishId() + ",layerIndex:" + subscribeLayer + ",totalLayers:" + layers);
            // Clamps the layer to the available range, e.g. 3 layers with request 5 gives 2, and
            // -1 gives 0. With no layers, any non-negative request becomes -1.
            if (subscribeLayer >= layers) {
                subscribeLayer = layers - 1;
            } else if (subscribeLayer < 0) {
                subscribeLayer = 0;
            }
            streamParameters.setSubscribedLayer(subscribeLayer);

            // Local audio is unmuted only when the remote stream is not audio-muted.
            if (!streamParameters.isAudioMute()) {
                streamParameters.setLocalAudioMuteStatus(false);
            }
            int maxBW;
            // A token bandwidth of 0 or a missing token falls back to 3000.
            if (tokenParams != null && tokenParams.maxVideoBW != 0) {
                maxBW = tokenParams.maxVideoBW;
            } else {
                maxBW = 3000;
            }
            signalingClient.sendSubscribe(getLocalUserId(), maxBW, streamParameters, subscribeLayer);
            streamParameters.setRequestServer(true);
        } else {
            HiCloudLog.d("HiCloudService", "duplicated startSubscribe for " + streamParameters.getPublishId());
        }
    }

    private void unSubscribe(String userId, HiCloudStreamParameters streamParameters, String reason) {
        HiCloudLog.d("HiCloudService", "unSubscribe:" + streamParameters);
        if (streamParameters == null) {
            return;
        }
        // The pending flag is cleared even when no subscribe id exists, so a later startSubscribe
        // can send again.
        streamParameters.setRequestServer(false);
        if (TextUtils.isEmpty(streamParameters.getSubscribeId())) {
            return;
        }
        // A null reason skips the event report.
        if (reason != null) {
            LogReport.Get().ReportUserEvent(streamParameters.getPublishId(), reason, "6", -1L, streamParameters.isMainStream(), streamParameters.getVideoLayers().size(), streamParameters.getSubscribedLayer());
        }
        String streamId = streamParameters.getSubscribeId();
        HiCloudLog.d("HiCloudService", "unSubscribe id:" + streamId);
        signalingClient.sendUnSubscribe(userId, streamId);
        // Clearing the subscribe id makes the stream eligible for startSubscribe again.
        streamParameters.setSubscribeId(null);
    }


    private void reSubScribe(String pcStreamId) {
        if (!serviceThread.isCurrent()) {
            serviceThread.postRunnable(() -> reSubScribe(pcStreamId));
            return;
        }
        HiCloudLog.d("HiCloudService", "reSubScribe: " + pcStreamId);
        HiCloudStreamParameters streamParameters = findStreamParametersByPcStreamId(pcStreamId);
        if (streamParameters == null || !isRoomEntered()) {
            return;
        }
        unSubscribe(getLocalUserId(), streamParameters, null);
        // No resubscribe is sent when both local audio and video are muted for this stream.
        if (streamParameters.getLocalAudioMuteStatus() && streamParameters.getLocalVideoMuteStatus()) {
            return;
        }
        startSubscribe(streamParameters, streamParameters.getSubscribedLayer());
    }


    /**
     * 停止码率统计
     * @param pcStreamId 流号
     */
    private void stopStreamStatistics(String pcStreamId) {
        // The lookup runs later on the service thread. A stream removed in the meantime is
        // ignored.
        serviceThread.postRunnable(() -> {
            HiCloudStreamParameters streamParameters = findStreamParametersByPcStreamId(pcStreamId);
            if (streamParameters == null) {
                return;
            }
            // With statistics disabled, nothing is removed.
            if (!statisticsEnable) {
                return;
            }
            String userId = findUserByPcStreamId(pcStreamId);
            boolean isMainStream = streamParameters.isMainStream();
            hiCloudStatistics.removeLastStatistics(userId, isMainStream);
            HiCloudLog.d("HiCloudService", "stopStreamStatistics:" + pcStreamId + ",isMainStream:" + isMainStream);

        });
    }

    @Override
    public void onToken(String token, String appId, int expire_second, boolean join_room_priv, String channel_id, boolean is_trial, String media_server_url, String media_server_url_trial, String media_server_token) {
        serviceThread.postRunnable(() -> {
            // Role defaults to 0 without meeting info, and privateID to 0 without token
            // parameters.
            int channelCaps = meetingRequestInfo != null ? meetingRequestInfo.role : 0;
            signalingClient.connectToRoom(token, appId, expire_second, join_room_priv, channel_id, is_trial, media_server_url, media_server_url_trial, media_server_token,
                    tokenParams == null ? 0 : tokenParams.privateID, localVideoMode, LogReport.Get().getDeviceType(), channelCaps);
        });
    }

    @Override
    public void onTokenError(Exception e) {
        serviceThread.postRunnable(() -> {
            reportError(HiCloudRTCCode.HiCloudRTCErrorCode.ERR_ROOM_REQUEST_TOKEN_ERROR, e.getMessage());
            onLocalRtcErrorUpload(true, "3", "1", e.getMessage());
            if (!isRoomIdle()) {
                // Any earlier queued retry of this Runnable is removed first, so at most one retry
                // is pending, 5000 ms later.
                serviceThread.removeCallback(HiCloudService.this);
                serviceThread.postRunnableDelayed(HiCloudService.this, 5 * 1000);
            } else {
                HiCloudLog.e("HiCloudService", "get token error, do not retry");
            }
        });
    }

    /**
     * Order-sensitive comparison by toString of each server. A null list on either side compares
     * unequal, but null entries at the same index count as equal.
     */
    private boolean iceServerEqual(List<PeerConnection.IceServer> iceServersList, List<PeerConnection.IceServer> oldServersList) {
        if (iceServersList == null || oldServersList == null)
            return false;

        if (iceServersList.size() != oldServersList.size())
            return false;

        for (int i = 0; i < iceServersList.size(); i++) {
            PeerConnection.IceServer iceServer, oldIceServer;
            iceServer = iceServersList.get(i);
            oldIceServer = oldServersList.get(i);
            if (iceServer != null || oldIceServer != null) {
                if (iceServer == null || oldIceServer == null) {
                    return false;
                }

                if (!iceServer.toString().equals(oldIceServer.toString())) {
                    return false;
                }
            }
        }
        return true;

    }

    @Override
    public void onSignalingServer(String sigServer) {
        LogReport.Get().updateBMCS(sigServer);
    }

    @Override
    public void onMeetingSessionOpened(String session_id) {
        LogReport.Get().UpdateSessionId(session_id);
    }

}
