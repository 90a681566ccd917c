package com.zalmevik.zalnovia.android.kit;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import com.zalmevik.zalnovia.android.kit.engine.HiCloudRTCBase;
import com.zalmevik.zalnovia.android.kit.engine.HiCloudRTCCode;
import com.zalmevik.zalnovia.android.kit.engine.HiCloudRTCEventHandler;
import com.zalmevik.zalnovia.android.kit.engine.IHiCloudRTCEngine;
import com.zalmevik.zalnovia.android.kit.engine.audio.AudioRecordErrorCallback;
import com.zalmevik.zalnovia.android.kit.engine.audio.AudioRecordStartErrorCode;
import com.zalmevik.zalnovia.android.kit.engine.audio.AudioRecordStateCallback;
import com.zalmevik.zalnovia.android.kit.engine.audio.AudioTrackErrorCallback;
import com.zalmevik.zalnovia.android.kit.engine.audio.AudioTrackStartErrorCode;
import com.zalmevik.zalnovia.android.kit.engine.camera.CameraVideoCapturer;
import com.zalmevik.zalnovia.android.kit.engine.device.HiCloudCameraManager;
import com.zalmevik.zalnovia.android.kit.engine.device.HiCloudNetworkMonitor;
import com.zalmevik.zalnovia.android.kit.engine.device.HiCloudUsbDevice;
import com.zalmevik.logreport.LogReport;

import org.webrtc.IceCandidate;

/**
 * Engine that also receives signaling, stream, network, audio recording and playout, USB and
 * camera callbacks. Audio recorder callbacks and the audio and recorder calls run on
 * serviceThread.
 */
public class HiCloudService extends IHiCloudRTCEngine implements HiCloudTokenClient.TokenCallback,
        SignalingEvents,
        BaseStreamEvents,
        HiCloudNetworkMonitor.NetworkCallBack,
        HiCloudStatistics.StatisticsHook,
        AudioRecordErrorCallback,
        AudioTrackErrorCallback,
        AudioRecordStateCallback,
        HiCloudUsbDevice.UsbChangedCallback,
        CameraVideoCapturer.CameraEventsHandler,
        PeerConnectionManager.IHiCloudRTCAudioVolumeCallback,
        Runnable {
    /*package*/ HiCloudRTCEventHandler eventHandler;
    @NonNull
    private final PeerConnectionManager peerConnectionManager;
    @NonNull
    private final Context mContext;
    @NonNull
    private final HiCloudThreadHelper serviceThread;
    @NonNull
    private final HiCloudCameraManager cameraManager;
    /**
     * True while main local audio is not started; only startLocalAudioInternal and
     * stopLocalAudioInternal change it.
     */
    private boolean micMute = true;
    private boolean isMuteLocalAudioChecked = false;
    private int checkEfbControlInterval;
    private boolean efbCheckStarted = false;
    private boolean efbNeedCheck = false;

    HiCloudRTCBase.LocalAudioInfo localUserAudioInfo = new HiCloudRTCBase.LocalAudioInfo();
    boolean enableNotifyLocalUserSpeaking = true;
    private boolean viewMirror = false;
    /**
     * Guarded by this; while set, mirror changes wait for onCameraOpening.
     */
    private boolean cameraSwitching = false;

    /**
     * Detects that the user talks while main local audio is stopped and raises onLocalUserSpeaking
     * once per muted period. bytesPerSample picks whether samples are read from offset as 16-bit
     * or 32-bit values.
     */
    private void notifyLocalUserSpeaking(byte[] audioSignal, int offset, int bytesPerSample) {
        int audioLevel = 0;
        final int audioLevelDegree[] = {0, 1, 2, 3, 4, 4, 5, 5, 5, 5, 6, 6, 6, 6, 6, 7, 7, 7, 7, 8, 8, 8, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9};
        long currentTime = System.currentTimeMillis();
        // reset when the mic is not muted
        if (micMute == false) {
            // Level is only measured while the mic is muted; a call with the mic open clears the
            // speaking timers and re-enables the notification.
            localUserAudioInfo.audioMuteStartTime = 0;
            localUserAudioInfo.audioUpdateTime = 0;
            localUserAudioInfo.audioSpeakStartTime = 0;
            localUserAudioInfo.audioSpeakingTime = 0;
            enableNotifyLocalUserSpeaking = true;
        } else {
            int absValue = 0;
            if (bytesPerSample == 2) { // 16 bits
                absValue = Utils.maxAbsValueW16(audioSignal, offset);
            } else if (bytesPerSample == 4) { // 32 bits
                absValue = Utils.maxAbsValueW32(audioSignal, offset);
            } else {
                // Unsupported sample widths leave every timestamp untouched, including
                // audioUpdateTime.
                return;
            }
            // absValue / 1000 is integer division, so floor changes nothing; the index is the peak
            // in steps of 1000, clamped to 0..32 below. For example a peak of 5000 gives index 5,
            // degree 4 and level 40, and a peak of 40000 clamps to index 32 and level 90.
            int index = (int) java.lang.Math.floor(absValue / 1000);
            if (index >= audioLevelDegree.length) {
                index = audioLevelDegree.length - 1;
            } else if (index < 0) {
                index = 0;
            }
            if (index < 1) {
                // Peaks under 1000 use a finer scale of 0 to 9; for example 750 gives 7.
                index = (int) java.lang.Math.floor(absValue / 100);
                audioLevel = index; // 0 ~ 9 for quiet input.
            } else {
                audioLevel = audioLevelDegree[index] * 10; // 10 to 90, similar to audio volume.
            }
        }
        localUserAudioInfo.audioUpdateTime = currentTime;
        // send the event once while the mic is muted and the user keeps speaking.
        if (micMute && enableNotifyLocalUserSpeaking) {
            // Level 10 comes only from index 1, so speaking here means a peak of at least 2000.
            if (audioLevel > 10) {
                if (localUserAudioInfo.audioSpeakStartTime == 0) {
                    // the first time of speaking.
                    localUserAudioInfo.audioSpeakStartTime = currentTime;
                }
                localUserAudioInfo.audioSpeakingTime = currentTime;
                localUserAudioInfo.audioMuteStartTime = 0;
            } else {
                if (localUserAudioInfo.audioMuteStartTime == 0) {
                    localUserAudioInfo.audioMuteStartTime = currentTime;
                }
                if (currentTime - localUserAudioInfo.audioMuteStartTime > 1500) {
                    // reset speaking time if the mute duration is bigger than 1.5s.
                    localUserAudioInfo.audioMuteStartTime = 0;
                    localUserAudioInfo.audioSpeakStartTime = 0;
                    localUserAudioInfo.audioSpeakingTime = 0;
                } else if (localUserAudioInfo.audioSpeakStartTime > 0) {
                    // refresh the last speaking time when the mute duration
                    // is less than or equal to 1.5s.
                    localUserAudioInfo.audioSpeakingTime = currentTime;
                }
            }
            // Silences of up to 1.5s count toward the 2s because they refresh audioSpeakingTime.
            // The event fires once and is re-armed only by a call made while the mic is open.
            // Without an eventHandler nothing is disabled, and the check repeats on each call.
            if ((localUserAudioInfo.audioSpeakingTime - localUserAudioInfo.audioSpeakStartTime) > 2000
                    && eventHandler != null) {
                // speaking duration is bigger than 2s.
                // disable subsequent notifications.
                enableNotifyLocalUserSpeaking = false;
                HiCloudLog.d("HiCloudService", "local user is speaking when the mic muted");
                eventHandler.onLocalUserSpeaking();
            }
        }
    }

    private void localMediaStart(@NonNull HiCloudStreamParameters localStream) {
        HiCloudLog.d("HiCloudService", "localMediaStart:" + "label:" + localStream.getLabel() + ",streamId:" + localStream.getPublishId() + ", isMain:" + localStream.isMainStream());
        boolean bVideoStopped = localStream.getLocalVideoMuteStatus();
        // The stream's current video mute state is passed on with the update.
        updateVideoAttributeInternal(localStream, localStream.getLabel(), bVideoStopped);
    }

    private void localMediaStop(@NonNull HiCloudStreamParameters localStream, boolean isPublished) {
        String label = localStream.getLabel();
        HiCloudLog.d("HiCloudService", "localMediaStop:" + "label:" + label + ",streamId:" + localStream.getPublishId() + ", isMain:" + localStream.isMainStream());
        // With audio and video both stopped the stream is unpublished; otherwise one attribute
        // update runs, chosen by isPublished. The audio stop path passes false.
        if (localStream.getLocalAudioMuteStatus() && localStream.getLocalVideoMuteStatus()) {
            unPublish(label);
        } else if (!isPublished) {
            updateAudioAttributes(label, true);
        } else {
            updateVideoAttributes(label, true);
        }
    }

    private void setViewMirror(boolean viewMirror) {
        HiCloudLog.d("HiCloudService", "setViewMirror " + viewMirror);
        // Stored before the lock so a later onCameraOpening uses the newest value even when it is
        // not applied now.
        this.viewMirror = viewMirror;
        synchronized (this) {
            // While the camera is switching the mirror is only stored; onCameraOpening applies it
            // once the new camera opens.
            if (!cameraSwitching) {
                peerConnectionManager.setLocalViewMirror(true, viewMirror);
            }
        }
        HiCloudLog.d("HiCloudService", "setViewMirror " + viewMirror + " done.");
    }

    public void setCameraSwitching(boolean cameraSwitching) {
        HiCloudLog.d("HiCloudService", "setCameraSwitching " + cameraSwitching);
        synchronized (this) {
            this.cameraSwitching = cameraSwitching;
        }
    }

    @Override
    public void onFirstFrameAvailable() {
        HiCloudLog.i("HiCloudService", "onFirstFrameAvailable");
    }

    @Override
    public void onFrame() {
        if (eventHandler != null) {
            eventHandler.onLocalFrameAvailable();
        }
    }

    @Override
    public void onCameraClosed() {
        HiCloudLog.i("HiCloudService", "onCameraClosed");
        if (eventHandler != null)
            eventHandler.onDeviceChange(null, HiCloudRTCBase.DeviceType.Camera, HiCloudRTCBase.DeviceState.Close);
    }

    @Override
    public void onWebRtcAudioRecordInitError(String errorMessage) {
        // Recorder callbacks can arrive on other threads, so the call is reposted to run on
        // serviceThread.
        if (!serviceThread.isCurrent()) {
            serviceThread.postRunnable(() -> onWebRtcAudioRecordInitError(errorMessage));
            return;
        }
        HiCloudLog.e("HiCloudService", "onWebRtcAudioRecordInitError: " + errorMessage);
        String error;
        // With the permission granted, an init failure is reported as the mic being occupied.
        if (hasPermission(Manifest.permission.RECORD_AUDIO)) {
            reportError(HiCloudRTCCode.HiCloudRTCErrorCode.ERR_MIC_OCCUPY, errorMessage);
            error = "occupy";
        } else {
            reportError(HiCloudRTCCode.HiCloudRTCErrorCode.ERR_MIC_NOT_AUTHORIZED, errorMessage);
            error = "unauthorized";
        }
        onLocalRtcErrorUpload(true, "1", LogReport.ErrorCode.CAPTURER.key(), error);
    }

    @Override
    public void onWebRtcAudioRecordStartError(
            AudioRecordStartErrorCode errorCode, String errorMessage) {
        if (!serviceThread.isCurrent()) {
            serviceThread.postRunnable(() -> onWebRtcAudioRecordStartError(errorCode, errorMessage));
            return;
        }
        HiCloudLog.e("HiCloudService", "onWebRtcAudioRecordStartError: " + errorCode + ". " + errorMessage);
        reportError(HiCloudRTCCode.HiCloudRTCErrorCode.ERR_MIC_START_FAIL, errorMessage);
        onLocalRtcErrorUpload(true, "1", LogReport.ErrorCode.CAPTURER.key(), "start fail");
    }

    @Override
    public void onWebRtcAudioRecordError(String errorMessage) {
        if (!serviceThread.isCurrent()) {
            serviceThread.postRunnable(() -> onWebRtcAudioRecordError(errorMessage));
            return;
        }
        HiCloudLog.e("HiCloudService", "onWebRtcAudioRecordError: " + errorMessage);
        reportError(HiCloudRTCCode.HiCloudRTCErrorCode.ERR_MIC_READ_FAIL, errorMessage);
        // A read failure also stops main local audio, which sets micMute and reports the audio
        // status.
        stopLocalAudioInternal(true);
        onLocalRtcErrorUpload(true, "1", LogReport.ErrorCode.CAPTURER.key(), "read fail");
    }

    // Audio playout callback.
    @Override
    public void onWebRtcAudioTrackInitError(String errorMessage) {
        HiCloudLog.e("HiCloudService", "onWebRtcAudioTrackInitError: " + errorMessage);
    }

    @Override
    public void onWebRtcAudioTrackStartError(
            AudioTrackStartErrorCode errorCode, String errorMessage) {
        HiCloudLog.e("HiCloudService", "onWebRtcAudioTrackStartError: " + errorCode + ". " + errorMessage);
    }

    @Override
    public void onWebRtcAudioTrackError(String errorMessage) {
        HiCloudLog.e("HiCloudService", "onWebRtcAudioTrackError: " + errorMessage);
    }

    private void checkEfbControl() {
        if (!efbCheckStarted) {
            // Clearing this lets the next start report howling again.
            isMuteLocalAudioChecked = false;
            return;
        }
        // do/while(false) is a breakable block, so a skipped check still falls through to the
        // repost below.
        do {
            if (!isRoomEntered() || !efbNeedCheck) break;
            if (peerConnectionManager != null && peerConnectionManager.getEfbControlResult()
                    && !isMuteLocalAudioChecked) {
                HiCloudLog.e("HiCloudService", "mute localaudio for efb control");
                // the mic stays on; only notify the user about the howling.
                if (eventHandler != null) {
                    eventHandler.onAudioHowling();
                }
                // Howling is reported at most once per start of the check.
                isMuteLocalAudioChecked = true;
            }
        } while (false);
        // The check reposts itself every checkEfbControlInterval while efbCheckStarted is set.
        // stopCheckEfbControl only clears the flag, and the next run then returns without
        // reposting.
        serviceThread.postRunnableDelayed(() -> checkEfbControl(), checkEfbControlInterval);
    }

    private void startCheckEfbControl(int interval) {
        // A non-positive interval or an already running check is ignored.
        if (!efbCheckStarted && interval > 0) {
            checkEfbControlInterval = interval;
            isMuteLocalAudioChecked = false;
            efbCheckStarted = true;
            efbNeedCheck = true;
            serviceThread.postRunnable(() -> checkEfbControl());
        }
    }

    private void stopCheckEfbControl() {
        efbCheckStarted = false;
        HiCloudLog.d("HiCloudService", "stopCheckEfbControl done");
    }

    // recorder
    @Override
    public void startRecorder(String userId, boolean bMainVideo, String recorderPath, int time) {
        serviceThread.postRunnable(() -> {
            HiCloudLog.d("HiCloudService", "startRecorder:" + userId + ",mainStream:" + bMainVideo +
                    ",recordPath:" + recorderPath + ",quality:" + time);
            HiCloudStreamParameters stream = findUserStreamParameters(userId, bMainVideo);
            // An empty path or a user without the requested stream reports a start failure and
            // records nothing.
            if (!TextUtils.isEmpty(recorderPath) && stream != null) {
                peerConnectionManager.startRecorder(stream.getLabel(), recorderPath, time);
            } else {
                reportError(HiCloudRTCCode.HiCloudRTCErrorCode.ERR_STREAM_RECORDING_START_FAILED, "bad parameters");
                if (stream == null) {
                    HiCloudLog.w("HiCloudService", "no" + (bMainVideo ? " main " : " sub ") + "stream for "
                            + userId + " to record");
                } else {
                    HiCloudLog.w("HiCloudService", "no available path to record stream");
                }
            }
        });
    }

    @Override
    public void stopRecorder(String userId, boolean bMainVideo) {
        serviceThread.postRunnable(() -> {
            HiCloudLog.d("HiCloudService", "stopRecorder:" + userId + ",mainStream:" + bMainVideo);
            HiCloudStreamParameters stream = findUserStreamParameters(userId, bMainVideo);
            // A missing stream is ignored without an error.
            if (stream != null) {
                peerConnectionManager.stopRecorder(stream.getLabel());
            }
        });
    }

    // audio
    @Override
    public void startLocalSubAudio() {
        HiCloudLog.d("HiCloudService", "startLocalSubAudio");
        serviceThread.postRunnable(() -> startLocalAudioInternal(false));
    }

    @Override
    public void stopLocalSubAudio() {
        // stopLocalAudioInternal reposts itself when off serviceThread, so no post is needed here.
        stopLocalAudioInternal(false);
    }

    protected boolean hasPermission(String permission) {
        // Checks the grant for this process's own pid and uid.
        return mContext.checkPermission(permission, android.os.Process.myPid(),
                android.os.Process.myUid())
                == PackageManager.PERMISSION_GRANTED;
    }

    private void startLocalAudioInternal(boolean isMain) {
        if (!serviceThread.isCurrent()) {
            serviceThread.postRunnable(() -> startLocalAudioInternal(isMain));
            return;
        }
        HiCloudLog.d("HiCloudService", "startLocalAudioInternal:" + (isMain ? "main" : "sub"));
        if (isRoomIdle()) {
            reportWarning(HiCloudRTCCode.HiCloudRTCWarningCode.WARNING_ROOM_DISCONNECT,
                    "please enter room before start local audio!");
            return;
        }
        // a customized audio source needs no recording permission.
        if (isMain && !peerConnectionManager.isCustomizedAudioSource(isMain)) {
            if (!hasPermission(Manifest.permission.RECORD_AUDIO)) {
                reportError(HiCloudRTCCode.HiCloudRTCErrorCode.ERR_MIC_NOT_AUTHORIZED,
                        "please apply audio recording right first!");
                return;
            }
        }
        // Without publish right an error and a stopped audio status are reported, and no stream is
        // created.
        if (!hasPublishRight()) {
            reportError(HiCloudRTCCode.HiCloudRTCErrorCode.ERR_ROLE_UNAUTHORIZED,
                    "no right to start audio for viewer");
            reportLocalAudioStatus(false);
        } else {
            HiCloudStreamParameters stream = findOrCreateLocalStreamParameter(isMain);
            stream.setLocalAudioMuteStatus(false);
            HiCloudCaptureProxy captureProxy = null;
            if (isMain) {
                // The main capture is selected before it is read from cameraManager. The mic is
                // unmuted before audio starts, and micMute false also resets speaking detection.
                selectMainVideoCapture();
                captureProxy = cameraManager.getMainCapture();
                peerConnectionManager.setMicMute(false, false);
                peerConnectionManager.startLocalAudio(true, captureProxy, isMain, stream.getLabel());
                micMute = false;
                reportLocalAudioStatus(true);
            } else {
                // Sub audio leaves micMute and the reported audio status unchanged.
                captureProxy = cameraManager.getSubCapture();
                peerConnectionManager.startLocalAudio(true, captureProxy, isMain, stream.getLabel());
            }
            localMediaStart(stream);
        }
    }

    // low level func
    public void stopLocalAudioInternal(boolean isMain) {
        if (!serviceThread.isCurrent()) {
            serviceThread.postRunnable(() -> stopLocalAudioInternal(isMain));
            return;
        }
        HiCloudLog.d("HiCloudService", "stopLocalAudioInternal:" + (isMain ? "main" : "sub"));

        HiCloudStreamParameters stream = findLocalStreamParameters(isMain);
        // Without a local stream nothing is stopped or reported.
        if (stream != null) {
            peerConnectionManager.startLocalAudio(false, null, isMain, stream.getLabel());
            stream.setLocalAudioMuteStatus(true);
            if (isMain) {
                micMute = true;
                reportLocalAudioStatus(false);
            }
            localMediaStop(stream, false);
        }
    }

    @Override
    public void onWebRtcAudioRecordStart(boolean isMain, int samplerate, int channel) {
        if (!serviceThread.isCurrent()) {
            serviceThread.postRunnable(() -> onWebRtcAudioRecordStart(isMain, samplerate, channel));
            return;
        }
        HiCloudLog.d("HiCloudService", "onWebRtcAudioRecordStart, main:" + isMain
                + ", sampleRate:" + samplerate + ",channels:" + channel);
        if (isMain) {
            // Only the main recorder's sample rate goes to LogReport.
            LogReport.Get().updateSampleRate(samplerate);
        }
    }

    @Override
    public void onWebRtcAudioRecordStop(boolean isMain) {
        HiCloudLog.d("HiCloudService", "onWebRtcAudioRecordStop, main:" + isMain);
        // A recorder stop stops the matching local audio only when publish right is missing.
        if (!hasPublishRight()) {
            if (isMain)
                stopLocalAudio();
            else
                stopLocalSubAudio();
        }
    }

    private static String getVersionPrint() {
        return "version:1.1.5.13 buildTime:2023-02-20 09:33:26 commit:503c1a3 ReportVersion:1.1.5.2023022014";
    }

    @Override
    public String getSDKVersion() {
        // Must match the version number in getVersionPrint; both are literals and change together.
        return "1.1.5.13";
    }

    @Deprecated
    @Override
    public void setCurrentSpeakerVolume(int volume) {
    }

    @Deprecated
    @Override
    public int getCurrentSpeakerVolume() {
        return 0;
    }

    @Deprecated
    @Override
    public void setCurrentMicDeviceVolume(int volume) {
    }

    @Deprecated
    @Override
    public int getCurrentMicDeviceVolume() {
        return 0;
    }

    @Deprecated
    @Override
    public void setCurrentMicDeviceID(String deviceId) {
    }

    @Deprecated
    @Override
    public String getCurrentMicDeviceID() {
        return null;
    }

    @Override
    public HiCloudRTCBase.IDeviceCollection getMicDevicesList() {
        return null;
    }

    @Override
    public void setVideoEncoderParam(HiCloudRTCBase.VideoEncodeParam param) {
    }

    @Override
    public void setVideoEncoderMirror(boolean isMirror) {
    }

    @Override
    public void setVideoPostProcessCallback(HiCloudRTCBase.VideoPixelFormat frameType, HiCloudRTCEventHandler.IHiCloudRTCVideoPostProcessCallback callback) {
    }

    @Override
    public int setLocalVideoRenderCallback(HiCloudRTCBase.VideoPixelFormat frameType, HiCloudRTCEventHandler.IHiCloudRTCVideoRenderCallback callback) {
        return 0;
    }

    @Override
    public int setRemoteVideoRenderCallback(String remoteUserId, HiCloudRTCBase.VideoPixelFormat frameType, HiCloudRTCEventHandler.IHiCloudRTCVideoRenderCallback callback) {
        return 0;
    }

    @Override
    public void showDebugView(int level) {
    }

    @Override
    public void onCameraFreezed(String errorMessage) {
    }

    @Override
    public void onCameraError(String error) {
        HiCloudLog.e("HiCloudService", "onCameraError:" + error);
        processCameraError(error);
    }

    @Override
    public void onCameraDisconnected() {
        HiCloudLog.e("HiCloudService", "onCameraDisconnected");
        processCameraError("disconnected");
    }

    /**
     * Camera errors and disconnects are reported as Disconnect on serviceThread, while
     * onCameraClosed reports Close on the calling thread.
     */
    private void processCameraError(String error) {
        serviceThread.postRunnable(() -> {
            if (eventHandler != null) {
                eventHandler.onDeviceChange(null, HiCloudRTCBase.DeviceType.Camera, HiCloudRTCBase.DeviceState.Disconnect);
            }
            onLocalRtcErrorUpload(true, "2", LogReport.ErrorCode.CAPTURER.key(), error);
        });
    }

    @Override
    public void onCameraOpening(String new_camera_id) {
        HiCloudLog.d("HiCloudService", "onCameraOpening" + new_camera_id);
        synchronized (this) {
            // Applies the mirror held back by setViewMirror and ends the switch, so later
            // setViewMirror calls take effect at once.
            if (cameraSwitching) {
                cameraSwitching = false;
                peerConnectionManager.setLocalViewMirror(true, viewMirror);
            }
        }
        HiCloudLog.d("HiCloudService", "onCameraOpening done");
    }

    @Override
    public void onIceCandidatesRemoved(String userId, IceCandidate[] candidates) {
    }
}
