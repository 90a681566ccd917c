package com.zalmevik.zalnovia.android.kit;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.zalmevik.zalnovia.android.kit.dns.HiCloudDnsResolver;
import com.zalmevik.zalnovia.android.kit.engine.HiCloudRTCBase;
import com.zalmevik.zalnovia.android.kit.engine.HiCloudRTCCode;
import com.zalmevik.zalnovia.android.kit.engine.HiCloudRTCEventHandler;
import com.zalmevik.zalnovia.android.kit.engine.HiCloudRTCParameters;
import com.zalmevik.zalnovia.android.kit.engine.IHiCloudRTCEngine;
import com.zalmevik.zalnovia.android.kit.engine.audio.AudioRecordErrorCallback;
import com.zalmevik.zalnovia.android.kit.engine.audio.AudioRecordStateCallback;
import com.zalmevik.zalnovia.android.kit.engine.audio.AudioTrackErrorCallback;
import com.zalmevik.zalnovia.android.kit.engine.camera.CameraVideoCapturer;
import com.zalmevik.zalnovia.android.kit.engine.device.HiCloudCameraManager;
import com.zalmevik.zalnovia.android.kit.engine.device.HiCloudNetworkMonitor;
import com.zalmevik.zalnovia.android.kit.engine.device.HiCloudUsbDevice;
import com.zalmevik.logreport.LogReport;
import java.util.HashMap;
import java.util.Map;

/**
 * Callbacks from signaling, peer connections, devices and statistics are posted to serviceThread.
 * The maps, mute flags and stream parameters below are read and written on that thread.
 */
public class HiCloudService extends IHiCloudRTCEngine implements HiCloudTokenClient.TokenCallback,
    SignalingEvents, BaseStreamEvents,
    HiCloudNetworkMonitor.NetworkCallBack, HiCloudStatistics.StatisticsHook,
    AudioRecordErrorCallback,
    AudioTrackErrorCallback, AudioRecordStateCallback, HiCloudUsbDevice.UsbChangedCallback, CameraVideoCapturer.CameraEventsHandler,
    PeerConnectionManager.IHiCloudRTCAudioVolumeCallback, Runnable {

    @NonNull
    private final PeerConnectionManager peerConnectionManager;
    private final HiCloudTokenClient tokenServiceClient;
    @NonNull
    private final HiCloudNetworkMonitor networkMonitor;

    @NonNull
    private final HiCloudThreadHelper serviceThread;

    @NonNull
    private final HiCloudCameraManager cameraManager;

    @NonNull
    private final HiCloudStatistics hiCloudStatistics;
    HiCloudRTCEventHandler eventHandler;
    /**
     * Keyed by stream id; values are wall-clock milliseconds used to time the first remote video
     * packet and frame.
     */
    private final HashMap<String, Long> tsRemoteVideoMap = new HashMap<>();
    /**
     * Keyed by stream id; holds the wall-clock start time for timing the first remote audio
     * packet.
     */
    private final HashMap<String, Long> tsSubscribeAudioMap = new HashMap<>();

    /**
     * Mic and camera start muted, and the main stream sends these as muted until they are changed.
     */
    private boolean micMute = true;

    private boolean cameraMute = true;
    private boolean statisticsEnable = true;
    /**
     * Milliseconds; setParameters replaces it with a value given in seconds times 1000.
     */
    private int statisticInterval = 5000;
    private int simpleAudioStatsInterval = 200;
    @NonNull
    private final HiCloudSignalingClient signalingClient;

    @Override
    public void onIceDisconnected(String streamId) {
        // Only reports the disconnect. Reconnection is triggered by onIceTimeout and
        // onPeerConnectionError.
        serviceThread.postRunnable(() -> {

            HiCloudStreamParameters parameters = findStreamParametersByPcStreamId(streamId);
            if (parameters == null) {
                return;
            }
            String userId = findUserByPcStreamId(streamId);
            boolean isLocal = parameters.isLocal();
            boolean isMainStream = parameters.isMainStream();

            HiCloudRTCStatsReport statsReport = null;
            if (statisticsEnable) {
                statsReport = hiCloudStatistics.prepareStatistics(userId, isMainStream);
            }
            LogReport.Get().ReportError(parameters.getPublishId(), userId, "3", isLocal ? "5" : "6",
                "ice disconnect", (null != statsReport ? statsReport.getmfsIp() : null),
                isMainStream);
        });
    }

    @Override
    public void onIceTimeout(String streamId) {
        reConnectForIceFailed(streamId);
    }

    private void reConnectForIceFailed(String streamId) {
        // Re-posts itself so the close, state changes and restart always run on the service
        // thread, whoever reports the failure.
        if (!serviceThread.isCurrent()) {
            serviceThread.postRunnable(() -> {
                reConnectForIceFailed(streamId);
            });
            return;
        }
        HiCloudLog.d("HiCloudService", "reConnectForIceFailed:" + streamId);
        HiCloudStreamParameters parameters = findStreamParametersByPcStreamId(streamId);
        if (null == parameters) {
            HiCloudLog.d("HiCloudService", "reConnectForIceFailed:" + streamId + " has been removed");
            return;
        }
        // The old connection is closed and marked down before any restart, so a restart never
        // reuses it.
        peerConnectionManager.closePeerConnection(streamId);
        String userId = findUserByPcStreamId(streamId);

        parameters.setPcConnection(false);

        //clean statistics
        if (statisticsEnable) {
            hiCloudStatistics.removeLastStatistics(userId, parameters.isMainStream());
        }
        // Disconnect quality is reported even when no restart follows.
        onStreamNetQuality(
            userId, streamId, parameters.isMainStream(), parameters.isLocal(),
            HiCloudRTCBase.NetworkQuality.Disconnect);

        // Without signaling no restart is possible, so the stream stays down until something else
        // restarts it.
        if (!signalingClient.isConnected()) {
            HiCloudLog.d("HiCloudService",
                "onPeerConnectionError:" + streamId + ", signaling disconnected");
            return;
        }
        HiCloudLog.d("HiCloudService", "onPeerConnectionError:" + streamId + ", try to restart");
        // Local streams are published again; remote streams are subscribed again.
        if (parameters.isLocal()) {
            rePublish(streamId);
        } else {
            reSubScribe(streamId);
        }
    }

    @Override
    public void onConnected(String streamId) {
        serviceThread.postRunnable(() -> {
            HiCloudStreamParameters parameters = findStreamParametersByPcStreamId(streamId);
            if (parameters != null) {
                parameters.setPcConnection(true);
            }
        });
    }

    @Override
    public void onDisconnected(String streamId) {
        HiCloudLog.d("HiCloudService", "onDisconnected:" + streamId);
    }

    @Override
    public void onPeerConnectionClosed(String streamId) {
        HiCloudLog.d("HiCloudService", "onPeerConnectionClosed:" + streamId);
        stopStreamStatistics(streamId);
    }

    @Override
    public void onPeerConnectionError(String streamId) {
        reConnectForIceFailed(streamId);
    }

    @Override
    public void onReceiveFirstAudioPacket(String streamId, long elapsed) {
        HiCloudLog.d("HiCloudService", "onReceiveFirstAudioPacket streamId:" + streamId + ", elapsed:" + elapsed);
        serviceThread.postRunnable(() -> {
            if (eventHandler != null) {
                String pcStreamId = findPcStreamIdByStreamId(streamId);
                // The handler gets the id from findPcStreamIdByStreamId rather than the raw stream
                // id.
                eventHandler.onFirstRemoteAudioFrame(pcStreamId, (int) elapsed);
            }
            HiCloudStreamParameters parameters = findStreamParametersByPcStreamId(streamId);
            Long ts = tsSubscribeAudioMap.get(streamId);
            if (parameters == null) {
                return;
            }
            // Audio time is reported under event "8" only while video is off or muted. Otherwise
            // onReceiveFirstVideoPacket reports the same event for this stream.
            if (parameters.isVideoEnable() && !parameters.isVideoMute()) {
                return;
            }
            if (ts == null) {
                return;
            }
            long now = System.currentTimeMillis();
            long used = now - ts;
            HiCloudLog.d("HC_TIME", "onReceiveFirstAudioPacket, used:" + used);
            LogReport.Get().ReportUserEvent(streamId, findUserByStreamId(streamId), "8", used, true);
        });
    }

    @Override

    public void onReceiveFirstVideoPacket(String streamId, long elapsed) {
        serviceThread.postRunnable(() -> {
            HiCloudLog.d("HiCloudService", "onReceiveFirstVideoPacket streamId:" + streamId + ", elapsed:" + elapsed);
            // 复用用户侧已有的音视频订阅耗时统计网络接口，上报视频的第一帧耗时
            Long ts = tsRemoteVideoMap.get(streamId);
            if (ts == null) {
                return;
            }
            long now = System.currentTimeMillis();
            long used = now - ts;
            HiCloudLog.d("HC_TIME", "startRemoteView_to_firstVideoPacket, used:" + used);
            HiCloudStreamParameters parameters = findStreamParametersByPcStreamId(streamId);
            if (parameters != null) {
                boolean mainStream = parameters.isMainStream();
                LogReport.Get().ReportUserEvent(streamId, findUserByStreamId(streamId), "8", used,
                    mainStream, parameters.getVideoLayers().size(), parameters.getSubscribedLayer());
            }

            // Resetting the start time to now makes the later first-render log measure packet to
            // render only. Example: a start of 1000 and a packet at 1300 report used 300; a render
            // at 1450 then logs 150.
            tsRemoteVideoMap.put(streamId, System.currentTimeMillis());
        });
    }

    @Override
    public void onFirstRenderedVideoFrame(String userInfo, boolean isLocalStream, boolean isMainStream, int resolution) {
        serviceThread.postRunnable(() -> {
            if (null == eventHandler) {
                return;
            }
            HiCloudLog.d("HiCloudService",
                " onFirstRenderedVideoFrame streamId:" + userInfo + ",isLocal:" + isLocalStream + ",elapsed:"
                    + resolution);

            HiCloudStreamParameters parameters = findStreamParametersByPcStreamId(userInfo);
            if (parameters == null) {
                return;
            }
            String userId = findUserByPcStreamId(parameters.getLabel());
            HiCloudLog.d("HiCloudService", " onFirstRenderedVideoFrame userInfo:" + userId
                + ",isMain:" + parameters.isMainStream());
            StreamInfo streamInfo = parameters.getStreamInfo();
            if (streamInfo != null) {
                if (isLocalStream) {
                    // A local main stream with the camera muted falls through to the sub-stream
                    // callback, as does any local sub stream.
                    if (isMainStream && !cameraMute) {
                        eventHandler.onFirstLocalVideoFrame(streamInfo.videoWidth, streamInfo.videoHeigt, resolution);
                    } else {
                        eventHandler.onFirstLocalSubVideoFrame(streamInfo.videoWidth, streamInfo.videoHeigt, resolution);
                    }
                } else {
                    // A remote stream reports the size stored in its StreamInfo and passes
                    // resolution through unchanged.
                    reportResolutionChangedInternal(userId, streamInfo.videoWidth, streamInfo.videoHeigt, streamInfo.videoRotation, resolution,
                        isLocalStream, isMainStream);
                }
            }
            Long ts = tsRemoteVideoMap.get(userInfo);
            if (ts == null) {
                return;
            }
            long now = System.currentTimeMillis();
            HiCloudLog.d("HC_TIME", "firstVideoPacket_to_onFirstRemoteVideoFrameRendered  usetime:" + (now - ts));
        });
    }

    @Override
    public void onFrameResolutionChanged(String userInfo, boolean isLocalStream, boolean isMainStream, int videoWidth, int videoHeight, int rotation) {
        serviceThread.postRunnable(() -> {
            HiCloudLog.d("HiCloudService",
                " onFrameResolutionChanged streamId:" + userInfo + ",width:" + videoWidth + ",height:"
                    + videoHeight + ",rotation:" + rotation);
            if (eventHandler == null) {
                return;
            }
            if (isLocalStream) {
                int width = videoWidth;
                int height = videoHeight;
                int resolution = 0;
                // swap width and height for portrait rotations
                if (rotation == 90 || rotation == 270) {
                    width = videoHeight;
                    height = videoWidth;
                }
                if (isMainStream && !cameraMute) {
                    // The local path always reports 0 as the last argument.
                    eventHandler.onFirstLocalVideoFrame(width, height, resolution);
                } else {
                    eventHandler.onFirstLocalSubVideoFrame(width, height, resolution);
                }
            } else {
                String userId = findUserByPcStreamId(userInfo);
                HiCloudStreamParameters parameters = findStreamParametersByPcStreamId(userInfo);
                HiCloudLog.d("HiCloudService", " onFrameResolutionChanged userId:" + userId + " " + userInfo + ",parameter:" + parameters);
                if (userId != null && parameters != null) {
                    HiCloudLog.d("HiCloudService", " onFrameResolutionChanged info:" + parameters.getStreamInfo());
                    // Width and height go in unswapped because reportResolutionChangedInternal
                    // applies the rotation itself.
                    reportResolutionChangedInternal(userId, videoWidth, videoHeight, rotation,
                        0, isLocalStream, isMainStream);
                    // The latest size is stored so that a later first-render callback reports this
                    // size, not an older one.
                    parameters.setStreamInfo(new StreamInfo(videoWidth, videoHeight, rotation));
                }

            }
        });
    }

    @Override
    public void onRecorderStarted(String streamId, boolean isStart) {
        serviceThread.postRunnable(() -> {
            HiCloudStreamParameters param = findStreamParametersByPcStreamId(streamId);
            if (param == null) {
                HiCloudLog.w("HiCloudService", " onRecorderStarted stream already removed");
                return;
            }
            String userId = findUserByPcStreamId(streamId);
            HiCloudLog.d("HiCloudService",
                " onRecorderStarted streamId:" + streamId + ",userId:" + userId + ",success:" + isStart);
            if (eventHandler != null) {
                if (isStart) {
                    eventHandler.onRecorderStarted(userId, param.isMainStream());
                } else {
                    reportError(HiCloudRTCCode.HiCloudRTCErrorCode.ERR_STREAM_RECORDING_START_FAILED,
                        "internal error to record user " + userId);
                }
            }
        });
    }

    @Override
    public void onRecorderStopped(String streamId, boolean isStop) {
        serviceThread.postRunnable(() -> {
            HiCloudStreamParameters param = findStreamParametersByPcStreamId(streamId);
            if (param == null) {
                HiCloudLog.w("HiCloudService", " onRecorderStopped stream already removed");
                return;
            }
            String userId = findUserByPcStreamId(streamId);
            HiCloudLog.d("HiCloudService", " onRecorderStopped streamId:" + streamId + ",userId:" + userId
                + ",success:" + isStop);
            if (eventHandler != null) {
                if (isStop) {
                    eventHandler.onRecorderStopped(userId, param.isMainStream());
                } else {
                    reportError(HiCloudRTCCode.HiCloudRTCErrorCode.ERR_STREAM_RECORDING_STOP_FAILED,
                        "internal error to record user " + userId);
                }
            }
        });
    }

    @Override
    public boolean setParameters(HiCloudRTCParameters parameters) {
        // The settings are applied later on the service thread, so the true returned here does not
        // mean they are in effect yet.
        serviceThread.postRunnable(() -> {
            String dnsServer;
            if (parameters != null) {
                Integer statisticInterval = (Integer) parameters.getIntegerParamters().get(109);
                if (statisticInterval != null) {
                    // The value is read in seconds and stored in milliseconds. Example: 3 becomes
                    // 3000.
                    this.statisticInterval = statisticInterval * 1000;
                }

                Integer audioStatsInterval = (Integer) parameters.getIntegerParamters().get(111);
                if (audioStatsInterval != null) {
                    this.simpleAudioStatsInterval = audioStatsInterval;
                }

                String preferredArea = (String) parameters.getStringParamters().get(110);
                String area = "";
                if (null != preferredArea) {
                    area = preferredArea;
                }
                Integer netType = (Integer) parameters.getIntegerParamters().get(8);
                if (null == netType) {
                    netType = 1;
                }
                String roomServer = (String) parameters.getStringParamters().get(206);
                if (null == roomServer) {
                    roomServer = "";
                }

                String roomServerIpv6 = (String) parameters.getStringParamters().get(211);
                if (null == roomServerIpv6) {
                    roomServerIpv6 = "";
                }

                String region = (String) parameters.getStringParamters().get(207);
                if (null == region) {
                    region = "";
                }
                String regionIpv6 = (String) parameters.getStringParamters().get(212);
                if (null == regionIpv6) {
                    regionIpv6 = "";
                }

                Boolean ipLink = (Boolean) parameters.getBoolParamters().get(208);
                if (null == ipLink ) {
                    ipLink = true;
                }
                Boolean ipLinkV6 = (Boolean) parameters.getBoolParamters().get(209);
                if (null == ipLinkV6) {
                    ipLinkV6 = true;
                }

                String extraIpInfo = (String) parameters.getStringParamters().get(213);

                if (extraIpInfo != null) {
                    LogReport.Get().setExtraIpInfo(extraIpInfo);
                } else {
                    LogReport.Get().setExtraIpInfo("");
                }
                dnsServer = (String) parameters.getStringParamters().get(210);
                // With no configured DNS server, the network monitor's DNS is used and any server
                // added earlier is cleared from the resolver.
                if (dnsServer == null) {
                    dnsServer = networkMonitor.getDns();
                    HiCloudDnsResolver.INSTANCE.clearDnsServer();
                    LogReport.Get().setDnsIp("");
                }else {
                    HiCloudDnsResolver.INSTANCE.addDnsServer(dnsServer);
                    LogReport.Get().setDnsIp(dnsServer);
                }

                // Checked after reading key 8, so when this holds it overrides any configured
                // netType.
                if (HostReplaceUtil.isMango()){
                    netType = 3;
                }

                // When the key is absent, the previous setting is kept rather than reset.
                Boolean statisticsEnable = (Boolean) parameters.getBoolParamters().get(16);
                if (statisticsEnable != null) {
                    this.statisticsEnable = statisticsEnable;
                    HiCloudLog.d("HiCloudService", "statisticsEnable:" + statisticsEnable);
                }
                HiCloudLog.d("HiCloudService",
                    "server setting:netType:" + netType + ",area:" + area + ",areaServerIp:" + region
                        + ",roomServerIp:" + roomServer
                        + ", dns:" + dnsServer);
                tokenServiceClient.init(netType, area, region, regionIpv6, roomServer, roomServerIpv6, dnsServer, ipLink, ipLinkV6);
            }
            // These run even when parameters is null, so both managers must accept null.
            peerConnectionManager.setParameters(parameters, (audioLevel) -> {
            });
            cameraManager.setParameters(parameters);
        });
        return true;
    }

    private void reportResolutionChangedInternal(String userId, int videoWidth, int videoHeight, int rotation, int resolution,
                                                 boolean isLocalStream, boolean isMainStream) {
        HiCloudLog.d("HiCloudService", "reportResolutionChangedInternal:" + userId + ",resolution:" + videoWidth + "x" + videoHeight + ",elapsed:" + resolution
            + ",isLocal:" + isLocalStream + ",isMain:" + isMainStream);
        // Taking the rotation modulo 180 swaps the sides for 90 and 270 and keeps them for 0 and
        // 180. Example: 640x480 at 90 is reported as 480x640.
        int rotationAngle = rotation % 180;
        int width = (rotationAngle == 0) ? videoWidth : videoHeight;
        int height = (rotationAngle == 0) ? videoHeight : videoWidth;
        // eventHandler is dereferenced without a check, so callers must check it first.
        if (isMainStream) {
            eventHandler.onFirstRemoteVideoFrame(userId, width, height, resolution);
        } else {
            eventHandler.onFirstSubStreamVideoFrame(userId, width, height, resolution);
        }
    }

    private void createPeerConnection(String streamId, boolean bSend, boolean bMain) {
        peerConnectionManager.createPeerConnection(streamId, bSend, bMain, this);

    }

    private void closeStream(HiCloudStreamParameters parameters, String localUserId) {
        HiCloudLog.d("HiCloudService", "closeStream:" + parameters);
        if (parameters != null) {
            String streamId = parameters.getLabel();
            HiCloudLog.d("HiCloudService", "closeStream streamId:" + streamId);
            // The render is detached before the stream is closed.
            parameters.setRender(null);
            peerConnectionManager.closeStream(streamId);
            LogReport.Get().cleanUp(parameters.getPublishId());
            // An empty subscribe id marks a publish stream, which only has its retries stopped.
            // Subscribed streams are unsubscribed.
            if (TextUtils.isEmpty(parameters.getSubscribeId())) {//publish
                stopRetry(parameters.getPublishId());
            } else {
                unSubscribe(getLocalUserId(), parameters, localUserId);
            }
        }
    }

    private void setPublishStreamingInternal(String streamId) {
        HiCloudStreamParameters parameters = findStreamParametersByStreamId(streamId);
        if (parameters != null && !TextUtils.isEmpty(parameters.getPublishId()) && parameters.isLocal()) {
            HiCloudLog.d("HiCloudService", "setPublishStreamingInternal for streamId:" + parameters.getPublishId());
            boolean videoMute = parameters.getLocalVideoMuteStatus();
            boolean audioMute = parameters.getLocalAudioMuteStatus();
            if (parameters.isMainStream()) {
                // For the main stream the global camera and mic mutes win over the stream's own
                // state; a sub stream sends only its own state.
                videoMute = videoMute || cameraMute;
                audioMute = audioMute || micMute;
            }
            updateStreamAttributes(parameters.getPublishId(), audioMute, videoMute);
        }
    }

    private void setSubscribeStreamingInternal(String streamId) {
        HiCloudStreamParameters parameters = findStreamParametersByStreamId(streamId);
        // Applies to remote streams that already have a subscribe id. The local mute choices go
        // both to the remote tracks and to the server, and the current layer is requested again.
        if (parameters != null && !TextUtils.isEmpty(parameters.getSubscribeId())) {
            if (!parameters.isLocal()) {
                HiCloudLog.d("HiCloudService", "setSubscribeStreamingInternal done: for stream pcId:" + parameters.getSubscribeId());
                peerConnectionManager.muteRemoteAudio(parameters.getLabel(), parameters.getLocalAudioMuteStatus());
                peerConnectionManager.muteRemoteVideo(parameters.getLabel(), parameters.getLocalVideoMuteStatus());
                updateStreamAttributes(parameters.getSubscribeId(), parameters.getLocalAudioMuteStatus(), parameters.getLocalVideoMuteStatus());
                updateLayerInternal(parameters, parameters.getSubscribedLayer());
            }
        }
    }

    private void updateAudioAttributeInternal(HiCloudStreamParameters parameters, String streamId, boolean mute) {
        HiCloudLog.d("HiCloudService", "updateAudioAttributeInternal for streamId:" + streamId + ",parameters:" + parameters + ",muteAudio:" + mute);
        // The new audio state is stored before anything is sent, so the publish that completes
        // later can pick it up.
        parameters.setLocalAudioMuteStatus(mute);
        boolean muteVideo = parameters.getLocalVideoMuteStatus();
        HiCloudLog.d("HiCloudService", "updateAudioAttributeInternal for streamId:" + streamId + ",getLocalVideoMuteStatus:" + muteVideo + ",cameraMute:" + cameraMute);
        if (parameters.isLocal() && parameters.isMainStream()) {
            // The global camera mute is merged in only for the local main stream. Sub streams keep
            // their own video state.
            muteVideo = muteVideo || cameraMute;
        }
        if (!TextUtils.isEmpty(parameters.getPublishId())) {
            updateStreamAttributes(parameters.getPublishId(), mute, muteVideo);
        } else if (mute && muteVideo || parameters.isRequestServer()) {
            //waiting for publish done
        } else {
            startPublish(parameters);
        }
    }

    private void updateVideoAttributeInternal(HiCloudStreamParameters parameters, String streamId, boolean mute) {
        HiCloudLog.d("HiCloudService", "updateVideoAttributeInternal for streamId:" + streamId + ",parameters:" + parameters + ",muteVideo:" + mute + ",publishId:" + parameters.getPublishId());
        boolean muteAudio = parameters.getLocalAudioMuteStatus();
        if (parameters.isLocal() && parameters.isMainStream()) {
            muteAudio = muteAudio || micMute;
        }
        if (!TextUtils.isEmpty(parameters.getPublishId())) {
            updateStreamAttributes(parameters.getPublishId(), muteAudio, mute);
        } else if (mute && muteAudio || parameters.isRequestServer()) {
            //waiting for publish done
        } else {
            startPublish(parameters);
        }
    }

    private void updateVideoInfo(@NonNull Map<String, String> attributeMap, @NonNull HiCloudStreamParameters parameters, String videoInfo) {
        HiCloudLog.d("HiCloudService", "updateVideoInfo:" + videoInfo);
        String oldInfo = parameters.getVideoInfo();
        parameters.setVideoInfo(videoInfo);
        // The new info is stored even when nothing is sent. It goes into the map only when it is
        // non-empty, differs from the old value and the stream is published.
        if (!TextUtils.isEmpty(videoInfo) && !TextUtils.equals(videoInfo,
            oldInfo) && !TextUtils.isEmpty(parameters.getPublishId())) {
            String videoStr = signalingClient.makeStreamInfo(parameters.getScreenEvent(),
                videoInfo, StreamUpdateAction.APP);
            attributeMap.put(parameters.getPublishId(), videoStr);
        }
    }

    private void updateScreenEvent(@NonNull Map<String, String> attributeMap, @NonNull HiCloudStreamParameters parameters, ScreenEvent screenEvent) {
        HiCloudLog.d("HiCloudService", "updateScreenEvent:" + screenEvent);
        ScreenEvent oldEvent = parameters.getScreenEvent();
        parameters.setScreenEvent(screenEvent);
        // Compared by reference, so only a different event object counts as a change.
        if (screenEvent != null && screenEvent != oldEvent && !TextUtils.isEmpty(parameters.getPublishId())) {
            String videoStr = signalingClient.makeStreamInfo(screenEvent,
                parameters.getVideoInfo(), StreamUpdateAction.RTC);
            attributeMap.put(parameters.getPublishId(), videoStr);
        }
    }

    private void updateUserDefinedStreamInfo(Map<String, String> attributeMap) {
        // Updates made outside a room are dropped, not queued.
        if (isRoomEntered()) {
            signalingClient.updateUserDefinedStreamInfo(attributeMap);
        }
    }

    private void updateAudioAttributes(String streamId, boolean mute) {
        // Runs on the service thread; an unknown stream id is ignored.
        if (!serviceThread.isCurrent()) {
            serviceThread.postRunnable(() -> {
                updateAudioAttributes(streamId, mute);
            });
            return;
        }
        HiCloudStreamParameters parameters = findStreamParametersByPcStreamId(streamId);
        if (parameters != null) {
            updateAudioAttributeInternal(parameters, streamId, mute);
        }
    }

}
