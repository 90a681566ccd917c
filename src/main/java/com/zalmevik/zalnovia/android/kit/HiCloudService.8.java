package com.zalmevik.zalnovia.android.kit;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import com.zalmevik.zalnovia.android.kit.engine.HiCloudRTCBase;
import com.zalmevik.zalnovia.android.kit.engine.HiCloudRTCEventHandler;
import com.zalmevik.zalnovia.android.kit.engine.HiCloudRTCStats;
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

/**
 * Central engine service that receives token, signaling, stream, network, statistics, audio, USB
 * and camera callbacks. Methods that touch streamInfos or audioInspireInfoMap re-post themselves
 * onto serviceThread, so those collections are read and changed only on that thread.
 */
public class HiCloudService extends IHiCloudRTCEngine implements HiCloudTokenClient.TokenCallback,
        SignalingEvents,
        BaseStreamEvents,
        HiCloudNetworkMonitor.NetworkCallBack,
        Runnable,
        HiCloudStatistics.StatisticsHook,
        AudioRecordErrorCallback,
        AudioTrackErrorCallback,
        AudioRecordStateCallback,
        HiCloudUsbDevice.UsbChangedCallback,
        CameraVideoCapturer.CameraEventsHandler,
        PeerConnectionManager.IHiCloudRTCAudioVolumeCallback {

    private final static String TAG = "HiCloudService";

    HiCloudRTCEventHandler eventHandler;
    private HiCloudTokenParams tokenParams = null;

    private long tsPublishRtc = 0;
    private long tsSecondPublishRtc = 0;

    private boolean micMute = true;
    private boolean cameraMute = true;

    @NonNull
    private final HiCloudSignalingClient signalingClient;
    private final HiCloudTokenClient tokenServiceClient;
    @NonNull
    private final PeerConnectionManager peerConnectionManager;
    @NonNull
    private final HiCloudThreadHelper serviceThread;
    @NonNull
    private final HiCloudStatistics hiCloudStatistics;
    @NonNull
    private final List<HiCloudStreamInfo> streamInfos = new ArrayList<>();

    private void updateVideoAttributes(String streamId, boolean muteVideo) {
        if (!serviceThread.isCurrent()) {
            serviceThread.postRunnable(() -> updateVideoAttributes(streamId, muteVideo));
            return;
        }
        HiCloudStreamParameters parameters = findStreamParametersByPcStreamId(streamId);
        if (parameters != null) {
            updateVideoAttributeInternal(parameters, streamId, muteVideo);
        }
    }

    private void updateRemoteStreamAudioAttributes(HiCloudStreamParameters param, boolean muteAudio) {
        if (param != null) {
            boolean muteVideo = param.getLocalVideoMuteStatus();
            HiCloudLog.d(TAG, "updateRemoteStreamAudioAttributes, subscribeId:" + param.getSubscribeId() + ",muteAudio:" + muteAudio
                    + ",muteVideo:" + muteVideo);
            // With no subscribe id yet, subscribing takes the place of the attribute update. The
            // requested audio mute is stored either way.
            if (param.getSubscribeId() != null) {
                updateStreamAttributes(param.getSubscribeId(), muteAudio, muteVideo);
            } else {
                startSubscribe(param, 0);
            }
            param.setLocalAudioMuteStatus(muteAudio);
        } else {
            HiCloudLog.d(TAG, "updateRemoteStreamAudioAttributes, stream not found");
        }
    }

    private void updateRemoteStreamVideoAttributes(HiCloudStreamParameters stream, boolean muteVideo) {
        if (stream != null) {
            boolean muteAudio = stream.getLocalAudioMuteStatus();
            HiCloudLog.d(TAG, "updateRemoteStreamVideoAttributes, subscribeId:" + stream.getSubscribeId() + ",muteAudio:" + muteAudio
                    + ",muteVideo:" + muteVideo);
            // Unlike the audio path, video never triggers a subscribe; it only updates an existing
            // subscription. The local status is stored regardless.
            if (!TextUtils.isEmpty(stream.getSubscribeId()))
                updateStreamAttributes(stream.getSubscribeId(), muteAudio, muteVideo);
            stream.setLocalVideoMuteStatus(muteVideo);
        } else {
            HiCloudLog.d(TAG, "updateRemoteStreamVideoAttributes, stream not found");
        }
    }

    private void updateStreamAttributes(String streamId, boolean muteAudio, boolean muteVideo) {
        // Attribute updates are silently dropped while outside a room.
        if (isRoomEntered()) {
            signalingClient.updateStreamAttributes(getLocalUserId(), streamId, muteAudio, muteVideo);
        }
    }

    private void sendOfferSdp(String streamId, String offerSdp, boolean iceRestart) {
        HiCloudLog.d(TAG, "sendOfferSdp streamId:" + streamId);
        HiCloudStreamParameters stream = findStreamParametersByPcStreamId(streamId);
        if (stream == null || tokenParams == null) {
            return;
        }

        // Local streams are addressed by publish id and remote ones by subscribe id. The offer is
        // dropped if that id is still null.
        String videoId = null;
        if (stream.isLocal()) {
            videoId = stream.getPublishId();
        } else {
            videoId = stream.getSubscribeId();
        }
        if (videoId != null) {
            HiCloudLog.d(TAG, "sendOfferSdp real uid:" + tokenParams.userId + " streamId:" + videoId);
            signalingClient.sendOfferSdp(tokenParams.userId, videoId, offerSdp, iceRestart);
        }
    }

    private void sendLocalIceCandidate(String streamId, String id, String label, String candidate) {
        HiCloudLog.d(TAG, "sendLocalIceCandidate: " + streamId);
        HiCloudStreamParameters stream = findStreamParametersByPcStreamId(streamId);
        if (stream == null || tokenParams == null) {
            return;
        }

        // Candidates follow the same id rule as offers. They are dropped when no id is assigned
        // yet or no token params exist.
        String videoId = null;
        if (stream.isLocal()) {
            videoId = stream.getPublishId();
        } else {
            videoId = stream.getSubscribeId();
        }
        if (videoId != null) {
            signalingClient.sendLocalIceCandidate(tokenParams.userId, videoId, id, label, candidate);
        }
    }

    @Override
    public void onNetworkChanged(HiCloudRTCBase.NetworkType previous, boolean valid, HiCloudRTCBase.NetworkType current, boolean available) {
        HiCloudLog.d(TAG, "onNetworkChanged:" + previous + "@" + valid + " -> " + current + "@" + available);
        // The handler is read once, so the null check and the call see the same value.
        HiCloudRTCEventHandler handler = eventHandler;
        if (handler != null) {
            handler.onNetworkTypeChanged(current);
        }

        // The token client is told about every change. LogReport hears about it only when the new
        // network is available.
        tokenServiceClient.networkChange();
        if (available) {
            LogReport.Get().updateNetMode(updateNetMode(current));
        }
    }

    private int updateNetMode(HiCloudRTCBase.NetworkType network) {
        // The initial 5 is overwritten in every branch. Unlisted network types map to 0.
        int netMode = 5;
        switch (network) {
            case Cellular_5G:
                netMode = 5;
                break;
            case Cellular_4G:
                netMode = 4;
                break;
            case Cellular_3G:
                netMode = 3;
                break;
            case WIFI:
                netMode = 2;
                break;
            case ETHERNET:
                netMode = 1;
                break;
            default:
                netMode = 0;
        }
        return netMode;
    }

    @Override
    public void getStatistics() {

        if (!serviceThread.isCurrent()) {
            serviceThread.postRunnable(this::getStatistics);
            return;
        }

        for (HiCloudStreamInfo streamInfo : streamInfos) {
            String userId = streamInfo.getUserId();
            for (HiCloudStreamParameters parameters : streamInfo.getParameters()) {
                boolean isMain = parameters.isMainStream();
                String streamId = parameters.getLabel();
                // Streams without a label or without a peer connection produce no report.
                if (TextUtils.isEmpty(streamId) || !parameters.getPcConnection()) {
                    continue;
                }

                HiCloudRTCStatsReport statsReport = hiCloudStatistics.prepareStatistics(userId, isMain);
                statsReport.setPublishId(parameters.getPublishId());
                // Main and secondary streams each use their own publish timestamp.
                statsReport.setPublishTime(isMain ? tsPublishRtc : tsSecondPublishRtc);
                statsReport.setCaptureFps(peerConnectionManager.getCaptureFps());
                if (!streamInfo.isLocal()) {
                    // A remote stream counts as muted if either the remote side or the local user
                    // muted it.
                    boolean muteVideo = parameters.isVideoMute() || parameters.getLocalVideoMuteStatus();
                    boolean muteAudio = parameters.isAudioMute() || parameters.getLocalAudioMuteStatus();
                    statsReport.updateStreamStatus(muteVideo, muteAudio);
                    statsReport.setSubscribeId(parameters.getSubscribeId());
                    statsReport.setSubscribeLayer(parameters.getSubscribedLayer());
                } else {
                    boolean muteVideo = parameters.getLocalVideoMuteStatus();
                    boolean muteAudio = parameters.getLocalAudioMuteStatus();
                    // Only the local main stream also reflects the global camera and mic mute
                    // flags.
                    if (parameters.isMainStream()) {
                        muteVideo |= cameraMute;
                        muteAudio |= micMute;
                    }
                    statsReport.updateStreamStatus(muteVideo, muteAudio);
                }

                peerConnectionManager.getStats(streamId, statsReport);
            }
        }
    }

    @Override
    public void getSimpleAudioStats() {
        if (!serviceThread.isCurrent()) {
            serviceThread.postRunnable(this::getSimpleAudioStats);
            return;
        }

        for (HiCloudStreamInfo streamInfo : streamInfos) {
            for (HiCloudStreamParameters parameters : streamInfo.getParameters()) {
                String userId = streamInfo.getUserId();
                boolean isMain = parameters.isMainStream();
                String streamId = parameters.getLabel();
                boolean isLocal = parameters.isLocal();
                // Only main streams with a label are polled.
                if (TextUtils.isEmpty(streamId) || !isMain) {
                    continue;
                }

                // A local stream is polled only while the mic is unmuted, and a remote stream only
                // while it is not audio-muted.
                if ((isLocal && !micMute) || (!isLocal && !parameters.isAudioMute())) {
                    HiCloudRTCStatsReport statsReport = hiCloudStatistics.prepareStatistics(userId, isMain);
                    peerConnectionManager.getSimpleAudioStats(streamId, statsReport);
                }
            }
        }
    }

    @Override
    public void onStatistics(HiCloudRTCStats report) {
        // Always posts, even from the service thread, so the report is handled after work already
        // queued there. It is then dropped if the room has been left by that time.
        serviceThread.postRunnable(() -> {

            if (!isRoomEntered()) {
                return;
            }

            HiCloudRTCEventHandler handler = eventHandler;
            if (handler != null) {
                handler.onRTCStatistics(report);
            }

            LogReport.Get().updateCpu(report.appCpu);
            LogReport.Get().updateMemory(report.memory);

            for (HiCloudRTCStats.HiCloudRTCLocalStatistics loc : report.localStatistics) {
                boolean isMain = loc.streamType == HiCloudRTCBase.VideoStreamType.Main;
                HiCloudStreamParameters stream = findLocalStreamParameters(isMain);
                // Only published, video-unmuted local streams with at least one layer are judged.
                // Layer 0 supplies the target bitrate and fps.
                if ((stream == null) || (stream.getPublishLayers() <= 0) || stream.getLocalVideoMuteStatus())
                    continue;

                List<VideoLayerInfo> layers = stream.getVideoLayers();
                if (layers.size() <= 0) {
                    HiCloudLog.e(TAG, "onStatistics:local isMain:" + isMain + "wrong layer info, FIXME");
                    continue;
                }
                VideoLayerInfo layerInfo = layers.get(0);
                HiCloudLog.d(TAG, "onStatistics, video sent bitrate:" + loc.videoBitrate + ", min targetBitrate:" + layerInfo.targetBitrate);

                String userId = getLocalUserId();
                String publishId = stream.getPublishId();
                // Bad upload means sending below half of layer 0's target while quality ranks
                // below Poor, or at 2 fps or less. For example, with a 600000 target, 250000 is
                // under 300000. These checks compare enum ordinals, so reordering NetworkQuality
                // changes the result.
                if (((loc.videoBitrate < layerInfo.targetBitrate * 0.5f) && (loc.quality.ordinal() < HiCloudRTCBase.NetworkQuality.Poor.ordinal()))
                        || (loc.frameRate <= 2)) {
                    // bad case
                    if (stream.setNetWeakUp(true)) {
                        HiCloudLog.d(TAG, "onStatistics upload weak:" + isMain);
                        signalingClient.updateNetStatus(getLocalUserId(), stream.getPublishId(), true);
                        onStreamNetQuality(userId, publishId, isMain, true, HiCloudRTCBase.NetworkQuality.Vbad);
                    }
                } else if ((loc.videoBitrate < layerInfo.targetBitrate) && !(loc.frameRate > layerInfo.videoParameter.fps * 0.5f)) {
                    // okay status
                    stream.clearWeakUp(false);
                    onStreamNetQuality(userId, publishId, isMain, true, loc.quality);
                } else {
                    // normal status
                    if (stream.setNetWeakUp(false)) {
                        HiCloudLog.d(TAG, "onStatistics upload status:" + loc.quality + (isMain ? " main stream" : " sub stream"));
                        signalingClient.updateNetStatus(getLocalUserId(), stream.getPublishId(), false);
                        onStreamNetQuality(userId, publishId, isMain, true, loc.quality);
                    }
                }
            }

            for (HiCloudRTCStats.HiCloudRTCRemoteStatistics rem : report.remoteStatistics) {
                boolean isMainStream = rem.streamType == HiCloudRTCBase.VideoStreamType.Main;
                HiCloudStreamParameters stream = findUserStreamParameters(rem.userId, isMainStream);
                // Remote streams are skipped while the upload is weak, or when video is muted
                // remotely or locally.
                if ((stream == null) || stream.getNetWeakUp() || stream.isVideoMute() || stream.getLocalVideoMuteStatus())
                    continue;
                List<VideoLayerInfo> layers = stream.getVideoLayers();
                // The subscribed layer index must exist in the layer list, or the stream is
                // skipped.
                if (layers.size() <= stream.getSubscribedLayer()) {
                    HiCloudLog.e(TAG, "onStatistics:" + rem.userId + ",isMain:" + isMainStream + "wrong layer info, FIXME");
                    continue;
                }

                int targetBitrate = 60000;
                int frameRate = 15;
                if (layers.size() > 0) {
                    VideoLayerInfo layerInfo = layers.get(0);
                    targetBitrate = layerInfo.targetBitrate;
                    frameRate = layerInfo.videoParameter.fps;
                }

                String userId = rem.userId;
                String publishId = stream.getPublishId();
                // remote streams statistics
                if (((rem.videoBitrate < targetBitrate * 0.5f) && (rem.quality.ordinal() < HiCloudRTCBase.NetworkQuality.Poor.ordinal()))
                        || (rem.frameRate <= 2)) {
                    // bad case
                    if (stream.setNetWeakDown(true)) {
                        HiCloudLog.d(TAG, "onStatistics download weak:" + rem.userId + ",isMain:" + isMainStream +
                                ",remote.quality:" + rem.quality + ",res:" + rem.width + "x" + rem.height + "@fps " + rem.frameRate +
                                ",videoBitrate:" + rem.videoBitrate + ",targetBitrate:" + targetBitrate);
                        onStreamNetQuality(userId, publishId, isMainStream, false, HiCloudRTCBase.NetworkQuality.Vbad);
                    }
                } else if ((rem.videoBitrate >= targetBitrate) && (rem.quality.ordinal() >= HiCloudRTCBase.NetworkQuality.Poor.ordinal()) && (rem.frameRate > frameRate * 0.5f)) {
                    // normal case
                    if (stream.setNetWeakDown(false)) {
                        HiCloudLog.d(TAG, "onStatistics download normal:" + rem.userId + ",isMain:" + isMainStream + ",quality:" + rem.quality +
                                ",fps:" + rem.frameRate + ",videoBitrate:" + rem.videoBitrate + ",targetBitrate:" + targetBitrate);
                        onStreamNetQuality(userId, publishId, isMainStream, false, rem.quality);
                    }
                } else {
                    // okay status
                    stream.clearWeakDown(false);
                    onStreamNetQuality(userId, publishId, isMainStream, false, rem.quality);
                }
            }
        });
    }

    private HashMap<String, HiCloudRTCBase.AudioInspireInfo> audioInspireInfoMap = new HashMap<String, HiCloudRTCBase.AudioInspireInfo>();
    private int simpleAudioStatsInterval = 200;

    @Override
    public void onSimpleAudioStatsReport(String userId, boolean isMainStream, double audioVolume) {

        if (!serviceThread.isCurrent()) {
            serviceThread.postRunnable(() -> onSimpleAudioStatsReport(userId, isMainStream, audioVolume));
            return;
        }
        HiCloudLog.v(TAG, "onSimpleAudioStatsReport " + userId + ",isMain:" + isMainStream + ",volume:" + audioVolume);
        if (isRoomEntered()) {
            HiCloudRTCEventHandler handler = eventHandler;
            if (handler == null) {
                return;
            }

            List<HiCloudRTCBase.AudioVolumeInfo> infos = new ArrayList<>();

            // Marks every tracked user as absent. Only the user in this report is cleared back to
            // present further down, so every other user counts one more unreported call in the
            // sweep below.
            for (Map.Entry<String, HiCloudRTCBase.AudioInspireInfo> entry : audioInspireInfoMap.entrySet()) {
                String key = entry.getKey();
                if (audioInspireInfoMap.containsKey(key)) {
                    audioInspireInfoMap.get(key).isExit = true;
                }
            }

            int[] flag = {0, 1, 2, 3, 4, 4, 5, 5, 5, 5, 6, 6, 6, 6, 6, 7, 7, 7, 7, 8, 8, 8, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9};
            int volumeLocal = 0;
            // volume reported to the handler; only remote users contribute to it
            int volumeTotal = 0;
            boolean isInspired = false;
            String inspiredUserId = "";
            int inspiredVolume = 0;
            String tempUserId = "";

            if (TextUtils.equals(userId, getLocalUserId())) {

                HiCloudRTCBase.AudioVolumeInfo audioVolumeInfo = new HiCloudRTCBase.AudioVolumeInfo();
                audioVolumeInfo.userId = userId;
                // Maps the volume to a table index, clamped to 0..flag.length-1. Index 0 falls
                // back to floor(v*32767/100). For example, 0.02 gives 655.34, so index 0 and
                // volume 6. Any index of 1 or more yields at least 10.
                double volumeLocalDouble = audioVolume * 32767;
                volumeLocal = (int) Math.floor(volumeLocalDouble / 1000);

                if (volumeLocal >= flag.length) {
                    volumeLocal = flag.length - 1;
                } else if (volumeLocal < 0) {
                    volumeLocal = 0;
                }
                if (volumeLocal < 1) {
                    audioVolumeInfo.volume = (int) Math.floor(volumeLocalDouble / 100);
                } else {
                    audioVolumeInfo.volume = flag[volumeLocal] * 10;
                }

                infos.add(audioVolumeInfo);

                if (!audioInspireInfoMap.containsKey(audioVolumeInfo.userId)) {
                    audioInspireInfoMap.put(audioVolumeInfo.userId, new HiCloudRTCBase.AudioInspireInfo());
                }

                HiCloudRTCBase.AudioInspireInfo infoCur = audioInspireInfoMap.get(audioVolumeInfo.userId);
                if (infoCur != null) {
                    infoCur.isExit = false;
                    // Above 8 counts as sound. Each report adds simpleAudioStatsInterval (200 ms).
                    // Once a run has started, quiet reports keep extending audioContinueTime while
                    // audioMuteTime grows alongside.
                    if (audioVolumeInfo.volume > 8) {
                        infoCur.audioContinueTime += simpleAudioStatsInterval;
                        infoCur.audioMuteTime = 0;
                    } else {
                        infoCur.audioMuteTime += simpleAudioStatsInterval;
                        if (infoCur.audioContinueTime > 0) {
                            infoCur.audioContinueTime += simpleAudioStatsInterval;
                        }
                    }
                    if (infoCur.isInspired) {
                        // An inspired user stays inspired until more than 1500 ms of quiet, which
                        // is 8 quiet reports in a row (1600 ms). Their timers are then reset to
                        // zero.
                        if (infoCur.audioMuteTime <= 1500) {
                            isInspired = true;
                            inspiredUserId = audioVolumeInfo.userId;
                        } else {
                            infoCur.isInspired = false;
                            infoCur.audioMuteTime = 0;
                            infoCur.audioContinueTime = 0;
                            HiCloudLog.d(TAG, "uninspire user:" + audioVolumeInfo.userId);
                        }
                    } else {
                        // A run that has not reached inspiration is dropped after the same 1500 ms
                        // of quiet.
                        if (infoCur.audioMuteTime > 1500) {
                            infoCur.audioContinueTime = 0;
                        }
                    }
                    if (infoCur.audioContinueTime > 0) {
                        // Despite its name, inspiredVolume holds milliseconds of continued sound,
                        // not a volume.
                        inspiredVolume = infoCur.audioContinueTime;
                        tempUserId = audioVolumeInfo.userId;
                    }
                }
            } else {
                HiCloudRTCBase.AudioVolumeInfo audioVolumeInfo = new HiCloudRTCBase.AudioVolumeInfo();
                audioVolumeInfo.userId = userId;
                double volumeLocalDouble = audioVolume * 32767;
                volumeLocal = (int) Math.floor(volumeLocalDouble / 1000);

                if (volumeLocal >= flag.length) {
                    volumeLocal = flag.length - 1;
                } else if (volumeLocal < 0) {
                    volumeLocal = 0;
                }
                if (volumeLocal < 1) {
                    audioVolumeInfo.volume = (int) Math.floor(volumeLocalDouble / 100);
                } else {
                    audioVolumeInfo.volume = flag[volumeLocal] * 10;
                }

                volumeTotal += audioVolumeInfo.volume;
                infos.add(audioVolumeInfo);

                if (!audioInspireInfoMap.containsKey(audioVolumeInfo.userId)) {
                    audioInspireInfoMap.put(audioVolumeInfo.userId, new HiCloudRTCBase.AudioInspireInfo());
                }

                HiCloudRTCBase.AudioInspireInfo infoCur = audioInspireInfoMap.get(audioVolumeInfo.userId);
                if (infoCur != null) {
                    infoCur.isExit = false;
                    if (audioVolumeInfo.volume > 8) {
                        infoCur.audioContinueTime += simpleAudioStatsInterval;
                        infoCur.audioMuteTime = 0;
                    } else {
                        infoCur.audioMuteTime += simpleAudioStatsInterval;
                        if (infoCur.audioContinueTime > 0) {
                            infoCur.audioContinueTime += simpleAudioStatsInterval;
                        }
                    }
                    if (infoCur.isInspired) {
                        if (infoCur.audioMuteTime <= 1500) {
                            isInspired = true;
                            inspiredUserId = audioVolumeInfo.userId;
                        } else {
                            infoCur.isInspired = false;
                            infoCur.audioMuteTime = 0;
                            infoCur.audioContinueTime = 0;
                            HiCloudLog.d(TAG, "uninspire user:" + audioVolumeInfo.userId);
                        }
                    } else {
                        if (infoCur.audioMuteTime > 1500) {
                            infoCur.audioContinueTime = 0;
                        }
                    }
                    if (infoCur.audioContinueTime > 0) {
                        inspiredVolume = infoCur.audioContinueTime;
                        tempUserId = audioVolumeInfo.userId;
                    }
                }
            }

            Iterator<Map.Entry<String, HiCloudRTCBase.AudioInspireInfo>> iter = audioInspireInfoMap.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, HiCloudRTCBase.AudioInspireInfo> entry = iter.next();
                if (entry.getValue().isExit) {
                    entry.getValue().unReportTimes++;
                } else {
                    entry.getValue().unReportTimes = 0;
                }
                // A user is removed once 200 * unReportTimes exceeds 1500, which is the 8th call
                // in a row that did not report them. Removed users can no longer be chosen as
                // inspired.
                if (simpleAudioStatsInterval * entry.getValue().unReportTimes > 1500) {
                    HiCloudLog.d(TAG, "delete exit user:" + entry.getKey());
                    iter.remove();
                } else {
                    // When this report did not already pick an inspired user, any remaining user
                    // that is still inspired is carried over. Only one user is reported per call,
                    // so this keeps the current speaker.
                    if (!isInspired && entry.getValue().isInspired) {
                        isInspired = true;
                        inspiredUserId = entry.getKey();
                    }
                }
            }

            // A new user is inspired only if nobody else is and their run exceeds 2000 ms, which
            // takes 11 reports at 200 ms. Their timers restart from zero so the uninspire rule
            // counts fresh.
            if (!isInspired && inspiredVolume > 2000) {
                if (audioInspireInfoMap.containsKey(tempUserId)) {
                    audioInspireInfoMap.get(tempUserId).audioContinueTime = 0;
                    audioInspireInfoMap.get(tempUserId).audioMuteTime = 0;
                    audioInspireInfoMap.get(tempUserId).isInspired = true;
                }
                inspiredUserId = tempUserId;
                HiCloudLog.d(TAG, "inspire user:" + inspiredUserId);
            }

            // inspiredUserId stays "" when nobody is inspired.
            handler.onUserAudioVolume(infos, volumeTotal, inspiredUserId);
        }
    }
}
