package com.zalmevik.zalnovia.android.kit;
import android.text.TextUtils;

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

import org.webrtc.IceCandidate;
import org.webrtc.SessionDescription;

/**
 * Engine service that receives signaling, stream and device callbacks and applies them to the
 * shared stream state. Callbacks hop onto serviceThread before touching streamInfos, the retry map
 * or the timestamps, so that state is only changed from that one thread.
 */
public class HiCloudService extends IHiCloudRTCEngine
        implements HiCloudTokenClient.TokenCallback, SignalingEvents, BaseStreamEvents,
        HiCloudNetworkMonitor.NetworkCallBack, HiCloudStatistics.StatisticsHook, AudioRecordErrorCallback,
        AudioTrackErrorCallback, AudioRecordStateCallback, HiCloudUsbDevice.UsbChangedCallback,
        CameraVideoCapturer.CameraEventsHandler, PeerConnectionManager.IHiCloudRTCAudioVolumeCallback, Runnable {
    HiCloudRTCEventHandler eventHandler;
    @NonNull
    private final HiCloudThreadHelper serviceThread;
    @NonNull
    private final PeerConnectionManager peerConnectionManager;
    @NonNull
    private final HiCloudSignalingClient signalingClient;
    @NonNull
    private final List<HiCloudStreamInfo> streamInfos = new ArrayList<>();
    /**
     * Pending retry requests keyed by the pcStreamId the server error arrived with. At most one
     * retry is queued per id.
     */
    @NonNull
    private final Map<String, Runnable> retryRunnable = new HashMap<>();
    private boolean connectionLostNotify = false;
    private long tsPublish = 0;
    private long tsSecondPublish = 0;
    /**
     * Subscribe request times keyed by stream label. onSubscribe reads them to measure how long a
     * subscription took.
     */
    private final HashMap<String, Long> tsSubscribeAudioMap = new HashMap<>();
    private final HashMap<String, Long> tsSubscribeVideoMap = new HashMap<>();
    private MeetingRequestInfo meetingRequestInfo = null;
    private boolean muteAllRemote = false;
    private boolean bDynamicSubscribe = false;
    /**
     * A room mode of 1 raises the published layer count to at least the clarity layer (see
     * applyVideoPublishLayers). Other values leave the remote request as the only limit.
     */
    private int localVideoMode = 2;
    private int roomVideoMode = 2;
    private HashMap<String, HiCloudRTCBase.AudioInspireInfo> audioInspireInfoMap = new HashMap<>();

    @Override
    public void onServerError(String pcStreamId, int errCode, String errMsg) {
        // Server errors are reported at once. The failed publish or subscribe is then re-requested
        // once after 1000 ms.
        serviceThread.postRunnable(() -> {
            HiCloudLog.d("HiCloudService", "onServerError:" + pcStreamId + ",errorCode:" + errCode);
            reportError(HiCloudRTCCode.HiCloudRTCErrorCode.ERR_ROOM_REQUEST_RESPONSE_ERROR, errMsg);

            // The id may be a peer-connection id or a stream id, so both lookups are tried.
            HiCloudStreamParameters tmpParameters = findStreamParametersByPcStreamId(pcStreamId);
            if (tmpParameters == null) {
                tmpParameters = findStreamParametersByStreamId(pcStreamId, true);
            }

            if (tmpParameters != null) {
                // A second error for the same id while a retry is queued is ignored, so requests
                // do not pile up.
                if (retryRunnable.containsKey(pcStreamId)) {
                    HiCloudLog.w("HiCloudService", "onServerError:" + pcStreamId + " already waiting for a new request");
                    return;
                }

                // Clears the in-flight flag so the delayed startPublish/startSubscribe is allowed
                // to send a new request.
                tmpParameters.setRequestServer(false);
                HiCloudStreamParameters finalTmpParameters = tmpParameters;
                Runnable r = () -> {
                    // Removes the entry first, so a failure of this retry can schedule the next
                    // one.
                    retryRunnable.remove(pcStreamId);
                    if (finalTmpParameters.isLocal()) {
                        startPublish(finalTmpParameters, false);
                    } else {
                        startSubscribe(finalTmpParameters, finalTmpParameters.getSubscribedLayer());
                    }
                };

                serviceThread.postRunnableDelayed(r, 1000);
                retryRunnable.put(pcStreamId, r);
            }
        });
    }

    @Override
    public void onMaxEncodedLayer(String pcStreamId, int maxEncodeLayer) {
        serviceThread.postRunnable(() -> {
            HiCloudStreamParameters tmpParameters = findStreamParametersByStreamId(pcStreamId);
            if (tmpParameters == null || !tmpParameters.isLocal()) {
                return;
            }

            // A layer count above the number of configured layers cannot be encoded and is
            // ignored.
            if (maxEncodeLayer > tmpParameters.getVideoLayers().size()) {
                return;
            }

            tmpParameters.setRemoteRequestLayers(maxEncodeLayer);
            applyVideoPublishLayers(tmpParameters.isMainStream());
        });
    }

    @Override
    public void onVideoClarityModeSet(int videoMode) {
        // A mode set by the server is the room mode. It only changes publish layers and is not
        // sent back over signaling.
        setVideoClarityMode(videoMode, false);
    }

    @Override
    public void onRoleSwitched(int role) {
        serviceThread.postRunnable(() -> {
            if (isRoomEntered()) {
                if (eventHandler != null) {
                    // The handler receives the old role first, then the stored role is replaced.
                    eventHandler.onRoleChanged(meetingRequestInfo.role, role);
                }
                meetingRequestInfo.role = role;
            }
        });
    }

    @Override
    public void onKicked(int roomId, int kickedUid, String userId, String sourceUid, String sourceId) {
        serviceThread.postRunnable(
                () -> reportError(HiCloudRTCCode.HiCloudRTCErrorCode.ERR_KICKED_OUT, "kick out by " + sourceUid + "@" + sourceId + " for " + userId));
    }

    private void onStreamNetQuality(String userUid, String streamId, boolean isMainStream, boolean isTx, HiCloudRTCBase.NetworkQuality quality) {
        if (eventHandler != null) {
            eventHandler.onUserStreamStatus(userUid, isMainStream, isTx, quality);
        }
        boolean isLocalSend = TextUtils.equals(userUid, getLocalUserId());
        LogReport.Get().onStreamNetQuality(streamId, isLocalSend, isTx, quality);
    }

    /**
     * With local true, the caller's preferred mode is stored and sent to the server. With local
     * false, the room mode is stored and both main and sub publish layers are recomputed. Outside
     * a room the value is only stored.
     */
    private void setVideoClarityMode(int videoMode, boolean local) {
        if (!serviceThread.isCurrent()) {
            serviceThread.postRunnable(() -> setVideoClarityMode(videoMode, local));
            return;
        }

        HiCloudLog.d("HiCloudService", "setVideoClarityMode: " + videoMode + ",set:" + local);

        if (local) {
            localVideoMode = videoMode;
            if (isRoomEntered()) {
                signalingClient.setVideoOption(videoMode);
            }
        } else {
            roomVideoMode = videoMode;
            if (isRoomEntered()) {
                applyVideoPublishLayers(true);
                applyVideoPublishLayers(false);
            }
        }
    }

    /**
     * The publish layer count is the largest of: the remote request, the clarity layer when
     * roomVideoMode is 1, and 1 when the uplink is weak and the count would otherwise be 0.
     * Example: a remote request of 1 and clarity layer 2 in mode 1 gives 2.
     */
    private void applyVideoPublishLayers(boolean isMainStream) {
        HiCloudStreamParameters mainStreamParameters = findLocalStreamParameters(isMainStream);
        if (mainStreamParameters != null) {
            int maxLayer = mainStreamParameters.getRemoteRequestLayers();
            if (roomVideoMode == 1) {
                int clarityLayer = getClarityLayer(mainStreamParameters);
                if (clarityLayer > maxLayer) {
                    maxLayer = clarityLayer;
                }
            }

            if (mainStreamParameters.getNetWeakUp() && maxLayer == 0) {
                maxLayer += 1;
            }

            HiCloudLog.d("HiCloudService", "applyVideoPublishLayers maxLayer:" + maxLayer + (isMainStream ? " for main" : " for sub") + ",roomVideoMode:" + roomVideoMode);
            // Nothing is sent when the count is out of range or equals what is already published,
            // so repeated calls are cheap.
            if (maxLayer < 0 || maxLayer > mainStreamParameters.getVideoLayers().size() ||
                    maxLayer == mainStreamParameters.getPublishLayers()) {
                return;
            }

            mainStreamParameters.setPublishLayers(maxLayer);
            peerConnectionManager.setMaxEncodedLayer(mainStreamParameters.getLabel(), maxLayer);
        }
    }

    /**
     * Returns a count of layers, not an index. Example: with layers 320x180, 640x360 and 1280x720,
     * index 1 is the first match, so the result is 2. If no layer matches, the result is 0.
     */
    private int getClarityLayer(@NonNull HiCloudStreamParameters mainStreamParameters) {
        List<VideoLayerInfo> layers = mainStreamParameters.getVideoLayers();
        int clarityLayer = -1;
        // first layer with at least 230400 pixels (e.g. 640x360)
        for (int i = 0; i < layers.size(); ++i) {
            VideoLayerInfo layerInfo = layers.get(i);
            if (layerInfo.videoParameter.width * layerInfo.videoParameter.height >= 230400) {
                clarityLayer = i;
                break;
            }
        }

        clarityLayer += 1;
        HiCloudLog.d("HiCloudService", "getClarityLayer:" + clarityLayer);
        return clarityLayer;
    }

    @Override
    public void onChannelDisconnect(String errMsg) {
        serviceThread.postRunnable(() -> {
            // While in a room, a lost channel forces a local leave and schedules run() after 5 s.
            // Outside a room the loss is only uploaded as an error.
            if (!isRoomIdle()) {
                HiCloudLog.d("HiCloudService", "onChannelDisconnect:" + errMsg);
                signalingClient.forceLeaveRoom(false);
                if (eventHandler != null) {
                    eventHandler.onConnectionLost();
                    // Set only when a handler was told, so the flag records that the app saw
                    // onConnectionLost.
                    connectionLostNotify = true;
                }
                // Removes any pending run() first, so repeated disconnects keep a single scheduled
                // attempt.
                serviceThread.removeCallback(this);
                serviceThread.postRunnableDelayed(this, 5000);
            } else {
                HiCloudLog.d("HiCloudService", "onChannelDisconnect, exit room");
                onLocalRtcErrorUpload(true, "3", "2", errMsg);
            }
        });
    }

    @Override
    public void onPublish(String pcStreamId, String publishId) {
        if (TextUtils.isEmpty(pcStreamId) || TextUtils.isEmpty(publishId)) {
            return;
        }

        serviceThread.postRunnable(() -> {
            HiCloudStreamParameters tmpParameters = findStreamParametersByPcStreamId(pcStreamId);
            if (tmpParameters == null) {
                return;
            }

            tmpParameters.getLabel();
            HiCloudLog.d("HiCloudService", "onPublish publishing:" + tmpParameters.isRequestServer() + ",publishID:" + tmpParameters.getPublishId());

            boolean isMainStream = tmpParameters.isMainStream();
            // Main and sub streams keep separate request timestamps, so the elapsed time is
            // measured against the matching request.
            long usetime = System.currentTimeMillis() - (isMainStream ? tsPublish : tsSecondPublish);
            HiCloudLog.d("HC_TIME", "requestPublish_to_published " + " usetime:" + usetime + (tmpParameters.isMainStream() ? " for main stream" : " for sub stream"));
            // A different publish id from the server replaces the previous publication, and the
            // old one is unpublished so it does not linger.
            if (!TextUtils.isEmpty(tmpParameters.getPublishId()) && !TextUtils.equals(publishId, tmpParameters.getPublishId())) {
                HiCloudLog.d("HiCloudService", "onPublish discard old publication:" + tmpParameters.getPublishId());
                unPublish(tmpParameters.getPublishId());
            }
            tmpParameters.setPublishId(publishId);

            HiCloudLog.d("HiCloudService", "localVideoMuteStatus:" + tmpParameters.getLocalVideoMuteStatus() +
                    ",localAudioMuteStatus:" + tmpParameters.getLocalAudioMuteStatus());
            createPeerConnection(pcStreamId, tmpParameters.isMainStream(), true);

            LogReport.Get().ReportUserEvent(publishId, findOrCreateLocalStreamInfo().getUserId(),
                    "3", usetime, isMainStream, tmpParameters.getVideoLayers().size(), -1);
        });
    }

    @Override
    public void onSubscribe(String publishId, String subscribeId) {
        HiCloudLog.d("HiCloudService", "onSubscribe publishId:" + publishId + ",subscribeId:" + subscribeId);
        serviceThread.postRunnable(() -> {
            // If the publish id matches no stream, streamId stays null and no report or peer
            // connection is made.
            boolean isMainStream = true;
            String streamId = null;
            HiCloudStreamParameters tmpParameters = findStreamParametersByStreamId(publishId, true);
            if (tmpParameters != null) {
                if (!TextUtils.isEmpty(tmpParameters.getSubscribeId()) && !TextUtils.equals(tmpParameters.getSubscribeId(), subscribeId)) {
                    HiCloudLog.d("HiCloudService", "onSubscribe discard old subscription:" + tmpParameters.getSubscribeId());
                    // A new subscribe id for the same stream supersedes the old subscription,
                    // which is torn down first.
                    unSubscribe(getLocalUserId(), tmpParameters, null);
                }
                tmpParameters.setSubscribeId(subscribeId);
                streamId = tmpParameters.getLabel();
                isMainStream = tmpParameters.isMainStream();

                String subUserId = findUserByPcStreamId(tmpParameters.getLabel());
                if (isMainStream) {
                    HiCloudLog.d("HiCloudService", "onSubscribe:" + tmpParameters.getPublishId() + ",muteAllRemote:" + muteAllRemote);
                    // With all remote audio muted, newly subscribed main streams also start with
                    // local audio muted.
                    if (muteAllRemote) {
                        tmpParameters.setLocalAudioMuteStatus(true);
                    }

                    muteRemoteAudio(subUserId, tmpParameters.getLocalAudioMuteStatus() || tmpParameters.isAudioMute());
                }
            }

            if (streamId != null) {
                long usetime = 0;

                // Video request time takes precedence. An audio-only subscription falls back to
                // the audio map. With neither, 0 is reported.
                Long requestTS = tsSubscribeVideoMap.get(streamId);
                if (requestTS == null) {
                    requestTS = tsSubscribeAudioMap.get(streamId);
                }

                if (requestTS != null) {
                    usetime = System.currentTimeMillis() - requestTS;
                    HiCloudLog.d("HC_TIME", "requestSubscribe_to_Subscribed elapsed:" + usetime);
                }

                LogReport.Get().ReportUserEvent(tmpParameters.getSubscribeId(),
                        findUserByStreamId(publishId), "5", usetime, isMainStream, tmpParameters.getVideoLayers().size(), tmpParameters.getSubscribedLayer());

                createPeerConnection(streamId, isMainStream, false);
            }
        });
    }

    @Override
    public void onUnSubscribe(String subscribeId) {
        HiCloudLog.d("HiCloudService", "onUnSubscribe:" + subscribeId);
        serviceThread.postRunnable(() -> {
            for (HiCloudStreamInfo streamInfo : streamInfos) {
                for (HiCloudStreamParameters parameters : streamInfo.getParameters()) {
                    if (parameters.isLocal()) {
                        continue;
                    }

                    if (TextUtils.equals(subscribeId, parameters.getSubscribeId())) {
                        HiCloudLog.d("HiCloudService", "onUnSubscribe clear:" + subscribeId);
                        parameters.setSubscribeId(null);
                        parameters.setRequestServer(false);
                        parameters.clearWeakDown(true);
                        // Ends only the inner loop; later users are still scanned.
                        break;
                    }
                }
            }
        });
    }

    @Override
    public void onUnPublish(String publishId) {
        HiCloudLog.d("HiCloudService", "onUnPublish publishId = " + publishId);
        if (!serviceThread.isCurrent()) {
            serviceThread.postRunnable(() -> onUnPublish(publishId));
            return;
        }

        resetUnPublishStream(findStreamParametersByStreamId(publishId));
    }

    private void resetUnPublishStream(HiCloudStreamParameters parameters) {
        if (parameters != null) {
            boolean isMainStream = parameters.isMainStream();
            HiCloudLog.d("HiCloudService", "resetUnPublishStream isMainStream:" + isMainStream);
            // The publish id is read before it is cleared, so the report still carries it.
            String publishId = parameters.getPublishId();
            parameters.setPublishId(null);
            parameters.setAudioMute(true);
            parameters.setVideoMute(true);
            peerConnectionManager.closePeerConnection(parameters.getLabel());
            parameters.setRequestServer(false);
            parameters.clearWeakDown(true);
            parameters.clearWeakUp(true);

            LogReport.Get().ReportUserEvent(publishId, getLocalUserId(),
                    "4", -1L, isMainStream, parameters.getVideoLayers().size(), -1);
        }
    }

    private void removeStream(String publishId) {
        if (TextUtils.isEmpty(publishId)) {
            return;
        }
        HiCloudStreamParameters tmpParameter = findStreamParametersByStreamId(publishId, true);
        if (tmpParameter != null) {
            String userId = findUserByPcStreamId(tmpParameter.getLabel());
            HiCloudStreamInfo tmpInfo = findStreamInfoById(streamInfos, userId);
            // A removed local stream is published again. Only remote streams are dropped and
            // announced as unavailable.
            if (tmpParameter.isLocal()) {
                rePublish(tmpParameter.getLabel());
            } else {
                if (tmpInfo != null) {
                    tmpInfo.removeParameters(tmpParameter);
                }

                closeStream(tmpParameter, userId);
                if (eventHandler != null) {
                    if (!tmpParameter.isMainStream()) {
                        eventHandler.onUserSubStreamVideoAvailable(userId, false);
                        eventHandler.onUserSubStreamAudioAvailable(userId, false);
                    } else {
                        eventHandler.onUserAudioAvailable(userId, false);
                        eventHandler.onUserVideoAvailable(userId, false, tmpParameter.getVideoLayers().size());
                    }
                }
            }
        }
    }

    @Override
    public void onRemoveStream(String publishId) {
        serviceThread.postRunnable(() -> {
            HiCloudLog.d("HiCloudService", "onRemoveStream streamId=" + publishId);
            removeStream(publishId);
        });
    }

    @Override
    public void onUpdateStreamAttributes(String publishId, boolean audioMute, boolean videoMute, boolean isScreenSharing) {
        serviceThread.postRunnable(() -> {
            HiCloudStreamParameters tmpParameter = findStreamParametersByStreamId(publishId, true);
            if (tmpParameter == null || tmpParameter.isLocal()) {
                return;
            }

            String userId = findUserByPcStreamId(tmpParameter.getLabel());
            HiCloudLog.d("HiCloudService", "muteAudio:" + audioMute + ",isAudioEnable:" + tmpParameter.isAudioEnable() + ",isAudioMute:" + tmpParameter.isAudioMute());

            // If audio is not enabled, the server value is used as is and the stored mute state is
            // left alone.
            boolean muteAudioFinal = audioMute;
            if (tmpParameter.isAudioEnable()) {
                tmpParameter.setAudioMute(audioMute);

                // The effective mute also honours muteAllRemote, but availability events below use
                // the server value.
                muteAudioFinal = muteAllRemote || audioMute;
                tmpParameter.setLocalAudioMuteStatus(muteAudioFinal);
            } else if (audioMute != tmpParameter.isAudioMute()) {
                HiCloudLog.w("HiCloudService", "audio is not enabled, can not be muted/unmuted!!!");
            }

            boolean muteVideoFinal = videoMute;
            HiCloudLog.d("HiCloudService", "muteVideo:" + videoMute + ",isVideoEnable:" + tmpParameter.isVideoEnable() + ",isVideoMute:" + tmpParameter.isVideoMute());
            if (tmpParameter.isVideoEnable()) {
                tmpParameter.setVideoMute(videoMute);
            } else if (videoMute != tmpParameter.isVideoMute()) {
                HiCloudLog.w("HiCloudService", "video is not enabled, can not be muted/unmuted!!!");
            }

            if (eventHandler == null) {
                return;
            }

            if (tmpParameter.isMainStream()) {
                eventHandler.onUserVideoAvailable(userId, !muteVideoFinal, tmpParameter.getVideoLayers().size());
                eventHandler.onUserAudioAvailable(userId, !audioMute);

                // reset the user's audio inspire state
                HiCloudRTCBase.AudioInspireInfo audioInspireInfo = audioInspireInfoMap.get(userId);
                if (audioInspireInfo != null && audioInspireInfo.isInspired) {
                    audioInspireInfo.isInspired = false;
                    audioInspireInfo.audioMuteTime = 0;
                    audioInspireInfo.audioContinueTime = 0;
                    if (eventHandler != null) {
                        // An empty volume list at volume 0 tells the app that no one is speaking
                        // now.
                        eventHandler.onUserAudioVolume(new ArrayList<>(), 0, "");
                    }
                }

                // In dynamic subscribe mode, a main stream that no longer needs subscribing is
                // closed instead of updated.
                if (bDynamicSubscribe && !tmpParameter.needSubscribe()) {
                    HiCloudLog.d("HiCloudService", "onUpdateStreamAttributes, close stream ");
                    closeStream(tmpParameter, userId);
                    return;
                }

                // Subscribes again when audio is wanted but there is no peer connection or no
                // subscribe id. Otherwise only the audio mute is applied.
                if (!tmpParameter.getLocalAudioMuteStatus() &&
                        (!peerConnectionManager.streamExist(tmpParameter.getLabel()) ||
                                TextUtils.isEmpty(tmpParameter.getSubscribeId()))) {
                    HiCloudLog.d("HiCloudService", "onUpdateStreamAttributes, start subscribe ");
                    startSubscribe(tmpParameter, 0);
                } else {
                    muteRemoteAudio(userId, muteAudioFinal);
                }
            } else {
                eventHandler.onUserSubStreamVideoAvailable(userId, tmpParameter.isVideoEnable() && !muteVideoFinal);
                eventHandler.onUserSubStreamAudioAvailable(userId, tmpParameter.isAudioEnable() && !audioMute);
            }
        });
    }

    @Override
    public void onUpdateStreamInfo(String publishId, String info, ScreenEvent screenEvent) {
        serviceThread.postRunnable(() -> {
            HiCloudLog.d("HiCloudService", "onUpdateStreamInfo, appInfo:" + info + ",screenEvent:" + screenEvent);
            HiCloudStreamParameters tmpParameter = findStreamParametersByStreamId(publishId, true);
            if (tmpParameter != null) {
                tmpParameter.setScreenEvent(screenEvent);

                String oldInfo = tmpParameter.getVideoInfo();
                // The info is always stored. The app is notified only when it is non-empty and has
                // changed.
                tmpParameter.setVideoInfo(info);
                if (!TextUtils.isEmpty(info) && !TextUtils.equals(oldInfo, info)) {
                    String userId = findUserByPcStreamId(tmpParameter.getLabel());
                    if (eventHandler != null) {
                        eventHandler.onUserDefinedStreamInfo(userId, tmpParameter.isMainStream(), info);
                    }
                }
            }
        });
    }

    @Override
    public void onUserMessage(String userUid, boolean isForceEvictOut, boolean isOfflineMessage, String message) {
        HiCloudLog.d("HiCloudService", "receive message:" + message + " from " + userUid +
                ",unicast:" + isForceEvictOut + ",multicast:" + isOfflineMessage);
        serviceThread.postRunnable(() -> {
            if (eventHandler != null) {
                if (isForceEvictOut) {
                    eventHandler.onUserMessage(userUid, message, true);
                } else {
                    eventHandler.onUserMessage(userUid, message, false);
                }
            }
        });
    }

    @Override
    public void onStreamNetStatus(String pcStreamId, boolean isNetWeak) {
        HiCloudLog.d("HiCloudService", "onStreamNetStatus:" + pcStreamId + " is weak:" + isNetWeak);
        serviceThread.postRunnable(() -> {
            HiCloudStreamParameters tmpParameter = findStreamParametersByStreamId(pcStreamId);
            if (tmpParameter != null) {
                boolean isNetWeakWorthy = tmpParameter.getNetWeakUp();
                tmpParameter.setNetWeakUp(isNetWeak);

                // Only transitions are acted on, so repeated reports of the same state do not
                // resend weak flags or quality events.
                if (isNetWeakWorthy != isNetWeak) {
                    peerConnectionManager.setStreamWeak(tmpParameter.getLabel(), isNetWeak);
                    String userId = findUserByStreamId(pcStreamId);
                    onStreamNetQuality(userId, pcStreamId, tmpParameter.isMainStream(), true, isNetWeak ? HiCloudRTCBase.NetworkQuality.Vbad : HiCloudRTCBase.NetworkQuality.Good);

                    // A weak uplink is also uploaded as a local error, but only for the local
                    // user's stream.
                    if (isNetWeak && userId != null && userId.equals(getLocalUserId())) {
                        onLocalRtcErrorUpload(true, "3", "7", "local up net weak");
                    }
                }
            }
        });
    }

    @Override
    public void onLocalDescription(String pcStreamId, SessionDescription description, boolean isLocal) {
        serviceThread.postRunnable(() -> {
            // The SDP is sent for every stream. Only local streams then get encoder parameters and
            // publish layers applied.
            sendOfferSdp(pcStreamId, description.description, isLocal);

            HiCloudStreamParameters parameters = findStreamParametersByPcStreamId(pcStreamId);
            if (parameters == null || !parameters.isLocal()) {
                return;
            }
            peerConnectionManager.setVideoEncodeParameters(pcStreamId);
            applyVideoPublishLayers(parameters.isMainStream());
        });
    }

    @Override
    public void onIceCandidate(IceCandidate candidate, String pcStreamId) {
        serviceThread.postRunnable(() -> {
            // The "end" marker is sent unchanged. Real candidates get the "a=" prefix so they form
            // SDP attribute lines.
            String iceCandidate = "end".equals(candidate.sdp) ? candidate.sdp : "a=" + candidate.sdp;
            sendLocalIceCandidate(pcStreamId, candidate.sdpMid, String.valueOf(candidate.sdpMLineIndex), iceCandidate);
        });
    }

    @Override
    public void onIceConnected(String pcStreamId) {
        serviceThread.postRunnable(() -> {
            HiCloudStreamParameters parameters = findStreamParametersByPcStreamId(pcStreamId);
            if (parameters != null) {
                parameters.setPcConnection(true);
            }
        });
    }

}
