package com.zalmevik.zalnovia.android.kit;
import android.graphics.Bitmap;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import com.zalmevik.zalnovia.android.kit.engine.HiCloudRTCBase;
import com.zalmevik.zalnovia.android.kit.engine.HiCloudRTCCode;
import com.zalmevik.zalnovia.android.kit.engine.HiCloudRTCEventHandler;
import com.zalmevik.zalnovia.android.kit.engine.HiCloudVideoView;
import com.zalmevik.zalnovia.android.kit.engine.IHiCloudRTCEngine;
import com.zalmevik.zalnovia.android.kit.engine.audio.AudioRecordErrorCallback;
import com.zalmevik.zalnovia.android.kit.engine.audio.AudioRecordStateCallback;
import com.zalmevik.zalnovia.android.kit.engine.audio.AudioTrackErrorCallback;
import com.zalmevik.zalnovia.android.kit.engine.camera.CameraVideoCapturer;
import com.zalmevik.zalnovia.android.kit.engine.device.HiCloudAudioManager;
import com.zalmevik.zalnovia.android.kit.engine.device.HiCloudCameraManager;
import com.zalmevik.zalnovia.android.kit.engine.device.HiCloudMediaProjectionManager;
import com.zalmevik.zalnovia.android.kit.engine.device.HiCloudNetworkMonitor;
import com.zalmevik.zalnovia.android.kit.engine.device.HiCloudUsbDevice;
import com.zalmevik.logreport.LogReport;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Facade over the RTC engine. Most public calls post their work onto serviceThread, so the stream
 * list and mute flags are changed in posted order on that thread. The getters, the effect setters,
 * the upload hooks, setVideoOption and stopLocalAudio run on the caller's thread instead.
 */
public class HiCloudService extends IHiCloudRTCEngine implements HiCloudTokenClient.TokenCallback, SignalingEvents,
        BaseStreamEvents, HiCloudNetworkMonitor.NetworkCallBack, HiCloudStatistics.StatisticsHook, AudioRecordErrorCallback,
        AudioTrackErrorCallback, AudioRecordStateCallback, HiCloudUsbDevice.UsbChangedCallback, CameraVideoCapturer.CameraEventsHandler,
        PeerConnectionManager.IHiCloudRTCAudioVolumeCallback, Runnable {
    HiCloudRTCEventHandler eventHandler;
    private HiCloudTokenParams tokenParams = null;
    private final @NonNull
    List<HiCloudStreamInfo> streamInfos = new ArrayList<>();
    @NonNull
    private final PeerConnectionManager peerConnectionManager;

    private final @NonNull
    HiCloudThreadHelper serviceThread;
    private final @NonNull
    HiCloudAudioManager audioManager;
    private final @NonNull
    HiCloudCameraManager cameraManager;
    private final HiCloudMediaProjectionManager projectionManager;
    private int currentCameraId = 0;
    /**
     * Mic and camera both start muted. unPublishLocalVideo reads these flags to decide between a
     * full unpublish and a video-only attribute update.
     */
    private boolean micMute = true;
    private boolean cameraMute = true;
    private boolean muteAllRemote = false;
    private boolean bDynamicSubscribe = false;
    private boolean isMuteLocalAudioChecked = false;
    private boolean efbNeedCheck = false;
    /**
     * Keyed by user id. muteLocalAudio reads the local user's entry to clear a stale speaking
     * indicator.
     */
    private HashMap<String, HiCloudRTCBase.AudioInspireInfo> audioInspireInfoMap = new HashMap<>();

    /**
     * Marks local video as muted first, so the flag holds even when nothing is published yet. The
     * preview is torn down only if the camera is also muted.
     */
    @Override
    public void unPublishLocalVideo() {
        serviceThread.postRunnable(() -> {
            HiCloudLog.d("HiCloudService", "unPublishLocalVideo");
            HiCloudStreamParameters parameters = findOrCreateLocalStreamParameter(true);
            parameters.setLocalVideoMuteStatus(true);
            if(cameraMute)
                stopLocalPreviewInternal(true, true);

            // With no room or no publish id there is nothing to signal, and the stored mute flag
            // is all that changes.
            if (isRoomEntered() && !TextUtils.isEmpty(parameters.getPublishId())) {
                // The stream carries both tracks. It is unpublished only when audio is also muted;
                // otherwise only its video attribute is flipped, and audio keeps flowing.
                if (micMute) {
                    sendUnPublish(getLocalUserId(), parameters.getPublishId());
                    HiCloudLog.d("HiCloudService", "unPublishLocalVideo unPublish " + parameters.getPublishId());
                } else {
                    updateVideoAttributeInternal(parameters, parameters.getLabel(), true);
                }

            } else {
                HiCloudLog.d("HiCloudService", "unPublishLocalVideo return ");
                return;
            }
        });
    }

    /**
     * A null argument leaves that stream untouched. Both entries are collected into one map and
     * sent in a single update, and nothing is sent if neither added an entry.
     */
    @Override
    public void updateStreamInfo(String mainStreamInfo, String  subStreamInfo) {

        serviceThread.postRunnable(() -> {
            Map<String, String> streamExt = new HashMap<>();

            if(mainStreamInfo != null)
                updateVideoInfo(streamExt, findOrCreateLocalStreamParameter(true), mainStreamInfo);

            if(subStreamInfo != null)
                updateVideoInfo(streamExt, findOrCreateLocalStreamParameter(false),  subStreamInfo);

            if(streamExt.size()>0){
                updateUserDefinedStreamInfo(streamExt);
            }
        });
    }

    /**
     * Runs on the caller's thread. The trace id falls back to "" when the local user has no
     * parameter of the requested kind.
     */
    public void onLocalRtcErrorUpload(boolean mainStream, String errorCode, String errorMsg, String scene) {
        HiCloudStreamInfo streamInfo = findOrCreateLocalStreamInfo();
        HiCloudStreamParameters streamParameters = null;
        for (HiCloudStreamParameters streamParameter : streamInfo.getParameters()) {
            if(streamParameter.isMainStream() == mainStream){
                streamParameters = streamParameter;
                break;
            }
        }
        String traceId = streamParameters == null?"":streamParameters.getPublishId();
        LogReport.Get().ReportError(traceId, streamInfo.getUserId(), errorCode, errorMsg, scene, null, mainStream);
    }

    /**
     * Events are always traced against the main stream's publish id.
     */
    public void onLocalRtcEventUpload(@LogReport.UserEvent String eventName, long elapsed) {
        HiCloudStreamInfo streamInfo = findOrCreateLocalStreamInfo();
        HiCloudStreamParameters streamParameters = null;
        for (HiCloudStreamParameters streamParameter : streamInfo.getParameters()) {
            if(streamParameter.isMainStream()){
                streamParameters = streamParameter;
                break;
            }
        }
        String traceId = streamParameters == null?"":streamParameters.getPublishId();
        LogReport.Get().ReportUserEvent(traceId,  streamInfo.getUserId(), eventName, elapsed, true);
    }

    /**
     * 发送文字消息给对端
     */
    @Override
    public void sendMessage(List<String> userIds, String message) {
        serviceThread.postRunnable(() -> sendMessageTo(userIds, message));
    }


    @Override
    public void startLocalPreview(HiCloudVideoView view) {
        serviceThread.postRunnable(() -> {
            // Logging is started before the preview, so preview setup is logged.
            HiCloudLog.startLogging();
            startLocalPreviewInternal(view, false);
        });
    }

    @Override
    public void startLocalSubview(HiCloudVideoView view, String callId) {
        serviceThread.postRunnable(() -> {
            // A sub view needs a customized or external sub stream, or screen projection.
            // Otherwise the request is dropped without a warning.
            if (cameraManager.isCustomizedSubStream() || cameraManager.isExternalSubStream() || projectionManager.enabled()) {
                startLocalSubviewInternal(view, callId);
            }
        });
    }

    @Override
    public void stopLocalPreview() {
        serviceThread.postRunnable(() -> {
            HiCloudStreamParameters streamParameter = findLocalStreamParameters(true);
            if (streamParameter != null) {
                // Passes the current local video mute status through. If no main local parameter
                // exists, nothing happens.
                stopLocalPreviewInternal(true, streamParameter.getLocalVideoMuteStatus());
            }
        });
    }

    @Override
    public void stopLocalSubview() {
        serviceThread.postRunnable(() -> stopLocalPreviewInternal(false, true));
    }

    @Override
    public void startRemoteView(String userId, HiCloudVideoView view, int maxKeepTime) {
        serviceThread.postRunnable(() -> startRemoteViewInternal(userId, true, view, maxKeepTime));
    }

    @Override
    public void updateRemoteViewLayer(String userId, int layer) {
        serviceThread.postRunnable(() -> updateRemoteLayerInternal(userId, true, layer));
    }

    @Override
    public void stopRemoteView(String userId) {
        serviceThread.postRunnable(() -> stopRemoteViewInternal(userId, true));
    }

    @Override
    public void stopAllRemoteView() {
        serviceThread.postRunnable(() -> {
            for (HiCloudStreamInfo streamInfo :
                    streamInfos) {
                for (HiCloudStreamParameters streamParameter : streamInfo.getParameters()) {
                    peerConnectionManager.stopRemotePreview(streamParameter.getLabel());
                    closeStream(streamParameter, streamInfo.getUserId());
                }
            }
        });
    }

    /**
     * Re-posts itself when called off serviceThread, so the stream list is only walked on that
     * thread.
     */
    @Override
    public void closeAndUnSubscribeAllStreams (String userId) {
        if(!serviceThread.isCurrent()){
            serviceThread.postRunnable(() -> closeAndUnSubscribeAllStreams(userId));
            return;
        }
        HiCloudLog.d("HiCloudService", "closeAndUnSubscribeAllStreams " + userId);
        HiCloudStreamInfo streamInfo = findStreamInfoById(streamInfos, userId);
        if (streamInfo == null)
            return;
        for (HiCloudStreamParameters streamParameter : streamInfo.getParameters()) {
            // Local and never-labelled parameters have no remote stream to close.
            if (streamParameter.isLocal() || TextUtils.isEmpty(streamParameter.getLabel()))
                continue;

            closeStream(streamParameter, streamInfo.getUserId());
        }
    }

    /**
     * Acts on the remote main stream only. A request for the current state is ignored.
     */
    @Override
    public void muteRemoteVideo(String userId, boolean mute) {
        serviceThread.postRunnable(() -> {
            HiCloudStreamParameters streamParameter = findUserStreamParameters(userId, true);
            if (streamParameter != null && !streamParameter.isLocal()) {
                HiCloudLog.d("HiCloudService", "muteRemoteVideo " + userId + " " + mute);
                if (streamParameter.getLocalVideoMuteStatus() == mute) {
                    HiCloudLog.w("HiCloudService", "muteRemoteVideo repeatedly");
                    return;
                }
                // Unmuting is refused while the remote sender has its own video muted.
                if (!mute && streamParameter.isVideoMute()) {
                    HiCloudLog.w("HiCloudService", "muteRemoteVideo: ignore unmute because remote is mute");
                    return;
                }

                streamParameter.setLocalVideoMuteStatus(mute);
                // Under dynamic subscription, a stream that no longer needs subscribing is closed
                // outright instead of muted.
                if (bDynamicSubscribe && !streamParameter.needSubscribe()) {
                    HiCloudLog.d("HiCloudService", "muteRemoteVideo, close stream ");
                    closeStream(streamParameter, userId);
                    return;
                }

                // An existing, subscribed stream is muted in place. Otherwise unmuting triggers a
                // fresh subscribe, through the stored render when one is set.
                if (peerConnectionManager.streamExist(streamParameter.getLabel()) && !TextUtils.isEmpty(streamParameter.getSubscribeId())) {
                    peerConnectionManager.muteRemoteVideo(streamParameter.getLabel(), mute);
                    updateRemoteStreamVideoAttributes(streamParameter, mute);
                } else  {
                    HiCloudLog.d("HiCloudService", "muteRemoteVideo, start subscribe " + streamParameter.getRender());
                    if (streamParameter.getRender() != null) {
                        startRemoteViewInternal(userId, true, streamParameter.getRender(), 0);
                    } else {
                        startSubscribe(streamParameter, 0);
                    }
                }
            }
        });
    }

    @Override
    public void muteLocalVideoStream(boolean mute) {
        serviceThread.postRunnable(() -> {
            // without any camera the local video always stays muted
            boolean videoMute = cameraManager.getCount() == 0 || mute;
            HiCloudStreamParameters streamParameter = findLocalStreamParameters(true);
            if (streamParameter != null && !TextUtils.isEmpty(streamParameter.getLabel())) {
                streamParameter.setLocalVideoMuteStatus(videoMute);
                String streamId = streamParameter.getLabel();
                HiCloudLog.d("HiCloudService", "mute Local video, streamId:" + streamId + ",mute:" + videoMute);
                peerConnectionManager.muteLocalVideo(streamId, videoMute);
                cameraMute = videoMute;
                if (eventHandler != null) {
                    eventHandler.onLocalVideoAvailable(!videoMute);
                }

                // Attributes are signalled only once the stream has a publish id.
                if (!TextUtils.isEmpty(streamParameter.getPublishId())) {
                    updateVideoAttributeInternal(streamParameter, streamId, streamParameter.getLocalVideoMuteStatus());
                }
            } else {
                HiCloudLog.d("HiCloudService", "invalid muteLocalVideoStream");
                reportWarning(HiCloudRTCCode.HiCloudRTCWarningCode.WARNING_INVALID_OPERATION_NO_LOCAL_STREAM, "please call startLocalPreview first");
            }
        });
    }

    @Override
    public void setLocalViewFillMode(HiCloudRTCBase.VideoFillMode fillMode) {
        serviceThread.postRunnable(() -> {
            HiCloudStreamParameters streamParameter = findOrCreateLocalStreamParameter(true);
            streamParameter.setDisplayMode(fillMode);
            peerConnectionManager.setLocalViewMode(true, fillMode);
        });
    }

    @Override
    public void setLocalSubViewFillMode(HiCloudRTCBase.VideoFillMode fillMode) {
        serviceThread.postRunnable(() -> {
            HiCloudStreamParameters streamParameter = findOrCreateLocalStreamParameter(false);
            streamParameter.setDisplayMode(fillMode);
            peerConnectionManager.setLocalViewMode(false, fillMode);
        });
    }

    @Override
    public void setRemoteViewFillMode(String userId, HiCloudRTCBase.VideoFillMode fillMode) {
        serviceThread.postRunnable(() -> setRemoteViewFillModeInternal(userId, true, fillMode));
    }

    @Override
    public void setVideoOption(int clarityType) {
        // Not posted: runs on the caller's thread.
        setVideoClarityMode(clarityType, true);
    }

    @Override
    public void setLocalViewMirror(boolean mirror) {
        serviceThread.postRunnable(() -> {
            // For customized, file-captured or external main sources, mirroring is applied to the
            // local view. Camera sources go through setViewMirror.
            if (cameraManager.isCustomizedMainStream() || cameraManager.isFileCapturedMainStream() || cameraManager.isExternalMainStream()) {
                peerConnectionManager.setLocalViewMirror(true, mirror);
            } else {
                setViewMirror(mirror);
            }
        });
    }

    @Override
    public void setEnableAudioAGC(boolean enable) {
        serviceThread.postRunnable(() -> peerConnectionManager.setEnableAudioAGC(enable));
    }

    @Override
    public void setEnableAudioAEC(boolean enable) {
        serviceThread.postRunnable(() -> peerConnectionManager.setEnableAudioAEC(enable));
    }

    @Override
    public void setEnableAudioNS(boolean enable) {
        serviceThread.postRunnable(() -> peerConnectionManager.setEnableAudioNS(enable));
    }

    @Override
    public void setEnableAudioEFB(boolean enable) {
        serviceThread.postRunnable(() -> peerConnectionManager.setEnableAudioEFB(enable));
    }

    @Override
    public void startLocalAudio() {
        serviceThread.postRunnable(() -> startLocalAudioInternal(true));
    }

    @Override
    public void stopLocalAudio() {
        // Not posted: runs on the caller's thread.
        stopLocalAudioInternal(true);
    }

    /**
     * isManualOperation separates user requests from internal ones. Only a manual mute is stored
     * on the stream, reported and signalled to the room; micMute and the engine mute change in
     * both cases.
     */
    @Override
    public void muteLocalAudio(boolean mute, boolean isManualOperation) {
        if(!serviceThread.isCurrent()){
            serviceThread.postRunnable(() -> muteLocalAudio(mute, isManualOperation));
            return;
        }
        HiCloudStreamParameters streamParameters = findOrCreateLocalStreamParameter(true);
        if (streamParameters != null) {
            micMute = mute;
            if (isManualOperation) {
                streamParameters.setLocalAudioMuteStatus(mute);
                reportLocalAudioStatus(!mute);
            }

            String streamId = streamParameters.getLabel();
            HiCloudLog.d("HiCloudService", "mute Local audio, streamId:" + streamId + ",mute:" + mute + ",notify:" + isManualOperation);
            if (streamId != null) {
                peerConnectionManager.muteLocalAudio(streamId, mute);
                HiCloudRTCBase.AudioInspireInfo localInspireInfo = audioInspireInfoMap.get(getLocalUserId());
                // If the local user is currently flagged as speaking, the flag and timers are
                // cleared. An empty volume list is then emitted so the speaking indicator drops.
                if(localInspireInfo != null && localInspireInfo.isInspired){
                    localInspireInfo.isInspired = false;
                    localInspireInfo.audioMuteTime = 0;
                    localInspireInfo.audioContinueTime = 0;
                    if (null != eventHandler) {
                        eventHandler.onUserAudioVolume(new ArrayList<>(), 0, "");
                    }
                }

                if (isManualOperation) {
                    updateAudioAttributeInternal(streamParameters, streamId, mute);
                }
                // Muting stops the EFB check. Unmuting resets the control state now and re-arms
                // the check 100 ms later, on serviceThread.
                if(mute && peerConnectionManager.isEnableAudioEFB()){
                    HiCloudLog.d("HiCloudService", "reset efb control state");
                    efbNeedCheck = false;
                    peerConnectionManager.resetEfbControlState();
                    isMuteLocalAudioChecked = false;
                } else if(!mute && peerConnectionManager.isEnableAudioEFB()){
                    HiCloudLog.d("HiCloudService", "resume efb check");
                    peerConnectionManager.resetEfbControlState();
                    serviceThread.postRunnableDelayed(()->{
                        isMuteLocalAudioChecked = false;
                        efbNeedCheck = true;
                    }, 100);
                }
            }
        }
    }

    @Override
    public void muteRemoteAudio(String userId, boolean mute) {
        muteRemoteAudio(userId, mute, true);
    }

    @Override
    public void muteRemoteSubAudio(String userId, boolean mute) {
        muteRemoteAudio(userId, mute, false);
    }

    /**
     * Shared by the main and sub variants. It re-posts itself to serviceThread when called from
     * elsewhere.
     */
    private void muteRemoteAudio(String userId, boolean mute, boolean mainStream) {
        if(!serviceThread.isCurrent()){
            serviceThread.postRunnable(() -> muteRemoteAudio(userId, mute, mainStream));
            return;
        }
        HiCloudLog.d("HiCloudService", "muteRemoteAudio userId:" + userId + ",mute:" + mute + ",isMain:" + mainStream);
        HiCloudStreamParameters streamParameter = findUserStreamParameters(userId, mainStream);
        if (streamParameter != null) {
            // A global remote mute overrides a per-user unmute.
            boolean muteAudio = muteAllRemote || mute;
            // Muting is always applied. Unmuting is applied only while the remote sender's audio
            // is on.
            if (muteAudio || !streamParameter.isAudioMute()) {
                peerConnectionManager.muteRemoteAudio(streamParameter.getLabel(), muteAudio);
                updateRemoteStreamAudioAttributes(streamParameter, muteAudio);
            }
        }
    }

    @Override
    public void muteAllRemoteAudio(boolean mute) {
        serviceThread.postRunnable(() -> {
            HiCloudLog.d("HiCloudService", "muteAllRemoteAudio:" + mute);
            // Before a token is set there is no local user to exclude. The call then returns
            // without recording the global flag.
            if (tokenParams == null)
                return;

            muteAllRemote = mute;
            for (HiCloudStreamInfo streamInfo :
                    streamInfos) {
                // The local user's own streams are skipped.
                if (TextUtils.equals(streamInfo.getUserId(), tokenParams.userId)) {
                    continue;
                }
                for (HiCloudStreamParameters streamParameter : streamInfo.getParameters()) {
                    // Streams whose sender muted audio keep their state. All others take the
                    // global value, which overwrites any per-user setting.
                    if (streamParameter.isAudioMute()) {
                        continue;
                    }
                    streamParameter.setLocalAudioMuteStatus(mute);
                    boolean videoMute = streamParameter.getLocalVideoMuteStatus();
                    // The room is told only about subscribed streams, and the engine only about
                    // labelled ones.
                    if (!TextUtils.isEmpty(streamParameter.getSubscribeId())) {
                        updateStreamAttributes(streamParameter.getSubscribeId(), mute, videoMute);
                    }
                    if (!TextUtils.isEmpty(streamParameter.getLabel())) {
                        peerConnectionManager.muteRemoteAudio(streamParameter.getLabel(), mute);
                    }
                }
            }
        });
    }

    @Override
    public void enableLocalAudioDetect(boolean enable) {
        serviceThread.postRunnable(() -> {
            HiCloudLog.d("HiCloudService", "enableLocalAudioDetect:" + enable);
            // Detection toggles the microphone only inside a room. Outside, a warning is raised
            // and nothing changes.
            if (isRoomEntered()) {
                if (enable) {
                    peerConnectionManager.openMicrophone(false);
                } else {
                    peerConnectionManager.closeMicrophone(false);
                }

            } else {
                reportWarning(HiCloudRTCCode.HiCloudRTCWarningCode.WARNING_ROOM_DISCONNECT, "please enter room before start local audio detect!");
            }
        });
    }


    @Override
    public void startRemoteSubStreamView(String userId, HiCloudVideoView view) {
        serviceThread.postRunnable(() -> startRemoteViewInternal(userId, false, view, 0));
    }

    @Override
    public void stopRemoteSubStreamView(String userId) {
        serviceThread.postRunnable(() -> stopRemoteViewInternal(userId, false));
    }

    @Override
    public void setRemoteSubStreamViewFillMode(String userId, HiCloudRTCBase.VideoFillMode fillMode) {
        serviceThread.postRunnable(() -> setRemoteViewFillModeInternal(userId, false, fillMode));
    }

    @Override
    public HiCloudRTCBase.IDeviceCollection getCameraDevicesList() {
        return cameraManager;
    }

    @Override
    public void setCurrentCameraDeviceId(String deviceId, boolean needReopen) {
        serviceThread.postRunnable(() -> {
            // deviceId is a decimal index in [0, camera count). With two cameras, "1" is accepted,
            // "2" is rejected, and "front" fails parsing.
            if (!TextUtils.isEmpty(deviceId)) {
                try {
                    int cameraId = Integer.parseInt(deviceId);
                    if (cameraId < 0 || cameraId >= cameraManager.getCount()) {
                        reportError(HiCloudRTCCode.HiCloudRTCErrorCode.ERR_UNSUPPORTED_PARAM, "bad camera deviceId");
                        return;
                    }
                    // Re-selecting the current camera is ignored unless needReopen forces a
                    // reopen.
                    if (currentCameraId == cameraId && !needReopen) {
                        HiCloudLog.w("HiCloudService", "switch camera " + currentCameraId + " but this camera is already used");
                        return;
                    }
                    // Stored before switching, so getCurrentCameraDeviceId reports the new id even
                    // if the switch then fails.
                    currentCameraId = cameraId;
                    HiCloudLog.d("HiCloudService", "switch camera to " + currentCameraId + "--forceOpenThisOne:" + needReopen);
                    switchCameraInternal(currentCameraId, needReopen);
                } catch (NumberFormatException e) {
                    reportError(HiCloudRTCCode.HiCloudRTCErrorCode.ERR_UNSUPPORTED_PARAM, "please get camera deviceId from IHiCloudRTCDeviceCollection");
                }
            } else {
                reportError(HiCloudRTCCode.HiCloudRTCErrorCode.ERR_UNSUPPORTED_PARAM, "no camera id to switch");
            }
        });
    }

    @Override
    public String getCurrentCameraDeviceId() {
        // Read on the caller's thread, so it does not see a posted switch until that task has run.
        return String.valueOf(currentCameraId);
    }

    @Override
    public HiCloudRTCBase.IDeviceCollection getSpeakerDevicesList() {
        return audioManager;
    }

    @Override
    public void setCurrentSpeakerDevice(String deviceId) {
        serviceThread.postRunnable(() -> {
            HiCloudLog.d("HiCloudService", "setCurrentSpeakerDevice:" + deviceId);
            audioManager.selectAudioDevice(deviceId);
        });
    }

    @Override
    public String getCurrentSpeakerDevice() {
        HiCloudRTCBase.AudioDeviceEx audioDevice = audioManager.getSelectedAudioDevice();
        if (null != audioDevice) {
            return audioDevice.toString();
        } else {
            // Null when no audio device is selected.
            return null;
        }
    }

    @Override
    public List<HiCloudRTCBase.AudioDeviceEx> getAvailableAudioDevices() {
        return audioManager.getAvailableAudioDevice();
    }

    @Override
    public void setBeautyEffect(HiCloudRTCBase.VideoEffectType videoEffectType, HiCloudRTCBase.VideoEffectStatus videoEffectStatus, float level) {
        // Effect setters call the manager directly on the caller's thread.
        peerConnectionManager.setBeautyEffect(videoEffectType, videoEffectStatus, level);
    }

    @Override
    public void setWaterMark(HiCloudRTCBase.VideoStreamType type, Bitmap source, float location_x, float location_y, float width, float height) {
        // Main maps to 0 and every other stream type to 1.
        peerConnectionManager.setWaterMark(type==HiCloudRTCBase.VideoStreamType.Main?0:1, source, location_x, location_y, width, height);
    }

    @Override
    public void setEffectLicensePath(String licensePath) {
        // A null or empty path is ignored, and any previously set path stays.
        if (!TextUtils.isEmpty(licensePath)) {
            peerConnectionManager.setEffectLicensePath(licensePath);
        }
    }

    @Override
    public void setPortraitMattingEnable(boolean enable) {
        peerConnectionManager.setPortraitMattingEnable(enable);
    }

    @Override
    public void setFaceDetectEnable(boolean enable) {
        peerConnectionManager.setFaceDetectEnable(enable);
    }

    @Override
    public void setPortraitFaceCallback(HiCloudRTCEventHandler.IHiCloudRTCPortraitFaceCallback callback) {
        peerConnectionManager.setPortraitFaceCallback(callback, 1);
    }

}
