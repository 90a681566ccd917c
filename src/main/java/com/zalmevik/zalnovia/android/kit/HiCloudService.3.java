package com.zalmevik.zalnovia.android.kit;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.zalmevik.zalnovia.android.kit.engine.HiCloudRTCBase;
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

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Engine implementation that runs most requests on serviceThread. The room state
 * (meetingRequestInfo, tokenParams, streamInfos and the maps below) is meant to be read and
 * written only on that thread; isRoomIdle and isRoomEntered log a warning when called from any
 * other thread.
 */
public class HiCloudService extends IHiCloudRTCEngine implements HiCloudTokenClient.TokenCallback, SignalingEvents, BaseStreamEvents, HiCloudNetworkMonitor.NetworkCallBack,
        HiCloudStatistics.StatisticsHook, AudioRecordErrorCallback, AudioTrackErrorCallback, AudioRecordStateCallback, HiCloudUsbDevice.UsbChangedCallback,
        CameraVideoCapturer.CameraEventsHandler, PeerConnectionManager.IHiCloudRTCAudioVolumeCallback, Runnable {

    private static final String TAG = "HiCloudService";

    private final HiCloudTokenClient tokenServiceClient;
    @NonNull
    private final HiCloudSignalingClient signalingClient;
    @NonNull
    private final PeerConnectionManager peerConnectionManager;
    @NonNull
    private final HiCloudStatistics hiCloudStatistics;
    HiCloudRTCEventHandler eventHandler;
    @NonNull
    private final HiCloudAudioManager audioManager;
    @NonNull
    private final HiCloudUsbDevice mUsbDevice;
    @NonNull
    private final HiCloudCameraManager cameraManager;
    private final HiCloudMediaProjectionManager projectionManager;

    private HiCloudTokenParams tokenParams = null;
    @NonNull
    private final Context mContext;

    @NonNull
    private final List<HiCloudStreamInfo> streamInfos = new ArrayList<>();

    private final HashMap<String, Long> tsRemoteVideoMap = new HashMap<>();
    private final HashMap<String, Long> tsSubscribeAudioMap = new HashMap<>();
    private final HashMap<String, Long> tsSubscribeVideoMap = new HashMap<>();
    private ConcurrentHashMap<String, HiCloudRTCBase.VideoFillMode> remoteScalingType = new ConcurrentHashMap<>();

    private long tsRoomEnter;
    private MeetingRequestInfo meetingRequestInfo = null;
    private boolean efbCheckStarted = false;
    private boolean bDynamicSubscribe = false;
    private int roomVideoMode = 2;
    private HashMap<String, HiCloudRTCBase.AudioInspireInfo> audioInspireInfoMap = new HashMap<>();
    @NonNull
    private final HiCloudThreadHelper serviceThread;
    @NonNull
    private final HiCloudNetworkMonitor networkMonitor;


    @Override
    public void setPortraitFaceCallback(HiCloudRTCEventHandler.IHiCloudRTCPortraitFaceCallback callback, int interval) {
        // An interval of zero or less is only logged and does not change any callback already set.
        if (interval > 0) {
            peerConnectionManager.setPortraitFaceCallback(callback, interval);
        } else {
            HiCloudLog.w(TAG, "interval is invalid, face info will not be called back");
        }
    }

    @Override
    public void setVirtualBackground(Bitmap bmp) {
        peerConnectionManager.setVirtualBackground(bmp);
    }

    @Override
    public void enableCustomVideoCapture(boolean enable) {
        HiCloudLog.d(TAG, "enableCustomVideoEncoder:" + enable);
        serviceThread.postRunnable(() -> {
            if (enable) {
                cameraManager.enableCustomizedMainStream();
            } else {
                cameraManager.releaseMainStream();
            }
        });
    }

    @Override
    public void enableFileVideoCapture(String filePath, boolean semiMimic) {
        serviceThread.postRunnable(() -> {
            if (new File(filePath).exists()) {
                cameraManager.enableFileMainStream(filePath, semiMimic);
            } else {
                HiCloudRTCEventHandler eventHandler = this.eventHandler;
            }
        });
    }


    @Override
    public void enableExternalCapture(@Nullable HiCloudRTCBase.ExternalCameraHandler cameraHandler,
                                      HiCloudRTCBase.ExternalEncoderHandler[] encoderHandler,
                                      HiCloudRTCBase.VideoStreamType streamType,
                                      boolean enable) {
        HiCloudLog.d(TAG, "enableExternalCapture:" + cameraHandler + ",encoderHandler:" + Arrays.toString(encoderHandler) + ",type:" + streamType);
        serviceThread.postRunnable(() -> {
            if (enable) {
                cameraManager.enableExternalCapture(streamType == HiCloudRTCBase.VideoStreamType.Main, cameraHandler);
                // The custom encoder is enabled only for 1 to 3 handlers. Any other count leaves
                // the capture enabled with the default encoder.
                if (encoderHandler != null && encoderHandler.length > 0 && encoderHandler.length <= 3) {
                    // The second flag is true when no external camera handler was given.
                    peerConnectionManager.enableCustomVideoEncoder(streamType == HiCloudRTCBase.VideoStreamType.Main, cameraHandler == null, encoderHandler);
                }
            } else {
                if (streamType == HiCloudRTCBase.VideoStreamType.Main) {
                    cameraManager.releaseMainStream();
                } else {
                    cameraManager.releaseSubStream();
                }
                peerConnectionManager.disableCustomVideoEncoder(streamType == HiCloudRTCBase.VideoStreamType.Main);
            }
        });
    }

    @Override
    public void sendCustomVideoData(HiCloudRTCBase.VideoFrame videoFrame) {
        dispatchCustomVideoData(videoFrame, true);
    }

    @Override
    public void enableSubCustomVideoCapture(boolean enable) {
        serviceThread.postRunnable(() -> {
            if (enable) {
                cameraManager.enableCustomizedSubStream();
            } else {
                cameraManager.releaseSubStream();
            }
        });
    }

    @Override
    public void sendSubCustomVideoData(HiCloudRTCBase.VideoFrame videoFrame) {
        dispatchCustomVideoData(videoFrame, false);
    }

    private void dispatchCustomVideoData(@NonNull HiCloudRTCBase.VideoFrame videoFrame, boolean isMainStream) {
        serviceThread.postRunnable(() -> cameraManager.sendCustomVideoData(videoFrame, isMainStream));
    }

    @Override
    public void enableCustomAudioCapture(boolean enable) {
        serviceThread.postRunnable(() -> {
            HiCloudLog.d(TAG, "enableCustomAudioCapture:" + enable);
            peerConnectionManager.enableCustomAudioCapture(enable, false);
        });
    }

    @Override
    public void sendCustomAudioData(HiCloudRTCBase.AudioFrame audioFrame) {
        serviceThread.postRunnable(() -> peerConnectionManager.sendCustomAudioData(audioFrame, false));
    }

    @Override
    public void enableCustomSubAudioCapture(boolean enable) {
        HiCloudLog.d(TAG, "enableCustomSubAudioCapture:" + enable);
        peerConnectionManager.enableCustomAudioCapture(enable, true);
    }

    @Override
    public void enableMediaProjectionCapture(@Nullable Intent intent) {
        // Below Lollipop the call returns before posting any work.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            HiCloudLog.w(TAG, "enableMediaProjectionCapture, unsupported");
            return;
        }

        serviceThread.postRunnable(() -> {
            HiCloudLog.d(TAG, "enableMediaProjectionCapture:" + intent);
            if (intent != null) {
                // A capture that is already running only triggers a warning. The projection is
                // initialised again anyway.
                if (projectionManager.enabled()) {
                    HiCloudStreamParameters parameters = findLocalStreamParameters(false);
                    if (parameters != null && !parameters.getLocalVideoMuteStatus()) {
                        HiCloudLog.w(TAG, "enableMediaProjectionCapture after sub-stream starting");
                    }
                }

                projectionManager.initProjection(intent);
                // Playback audio capture needs Android Q or newer. On older versions null is
                // passed.
                final boolean playbackCapture = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
                peerConnectionManager.enablePlaybackAudioCapture(playbackCapture ? projectionManager.getMediaProjection() : null);
            } else {
                projectionManager.release();
                HiCloudLog.w(TAG, "enableMediaProjectionCapture: todo reset intent:" + intent);
            }
        });
    }

    @Override
    public void sendCustomSubAudioData(HiCloudRTCBase.AudioFrame audioFrame) {
        peerConnectionManager.sendCustomAudioData(audioFrame, true);
    }

    @Override
    public void enableCustomAudioNative(boolean input, boolean output) {
        // Native handler types are mapped to property names for the app. The callback is dropped
        // when no event handler is set.
        serviceThread.postRunnable(() -> peerConnectionManager.enableCustomAudioNative(input, output, (handlerType, handler) -> {
            if (eventHandler != null) {
                String property;
                switch (handlerType) {
                    case HANDLER_TYPE_AUDIO_INPUT:
                        property = "AudioInput";
                        break;
                    case HANDLER_TYPE_AUDIO_OUTPUT:
                        property = "AudioOutput";
                        break;
                    default:
                        HiCloudLog.e(TAG, "feedback wrong native handler!" + handlerType);
                        property = "Unknown";
                        break;
                }
                eventHandler.onNativeHandler(property, handler);
            }
        }, false));
    }

    @Override
    public void setAudioFrameCallback(HiCloudRTCEventHandler.IHiCloudRTCAudioFrameCallback audioFrameCallback) {
        peerConnectionManager.setAudioFrameCallback(audioFrameCallback);
    }

    @Override
    public void setLogLevel(HiCloudRTCBase.LogLevel level) {
        HiCloudLog.sharedInstance().setLogLevel(level);
    }

    @Override
    public void setConsoleEnabled(boolean enable) {
        HiCloudLog.sharedInstance().setConsoleEnabled(enable);
    }

    @Override
    public void setLogCompressEnabled(boolean enable) {
        HiCloudLog.sharedInstance().setLogCompressEnabled(enable);
    }


    @Override
    public void setLogDirPath(String logPath) {
        HiCloudLog.sharedInstance().setLogDirPath(logPath);
        HiCloudLog.i(TAG, "setLogDirPath: " + logPath);
    }

    @Override
    public void setLogCallback(HiCloudRTCEventHandler.IHiCloudRTCLogCallback callback) {
        HiCloudLog.sharedInstance().setLogCallback(callback);
    }

    @Override
    public void enableQosReport(@NonNull String deviceId, int deviceType, boolean isPrivatization, boolean enable, boolean isPersistReport) {
        HiCloudLog.d(TAG, "enableQosReport, deviceId:" + deviceId + ", deviceType:" + deviceType + ", privatization:" + isPrivatization + ", enable:" + enable + ", db:" + isPersistReport);
        serviceThread.postRunnable(() -> {
            LogReport.Get().LogOnOff(enable);
            if (enable) {
                LogReport.Get().UpdateDeviceId(deviceId);
                LogReport.Get().UpdateDeviceType(deviceType);
                LogReport.Get().Privatization(isPrivatization);
                // A non-persistent report uses the ":memory:" name. A persistent one uses the
                // external files dir, or the internal one when external storage is unavailable,
                // and the path ends with a separator.
                if (!isPersistReport) {
                    LogReport.Get().Initialize(":memory:");
                } else {
                    File filesDir = mContext.getExternalFilesDir(null);
                    if (null == filesDir) {
                        filesDir = mContext.getFilesDir();
                    }
                    String path = filesDir.getAbsolutePath();
                    LogReport.Get().Initialize(path + File.separator);
                }
            }
        });
    }

    @Override
    public void updateQosReportInfo(String roomId, String userId, String userName) {
        HiCloudLog.d(TAG, "updateQosReportInfo, roomId:" + roomId + ",userId:" + userId + ",nickName:" + userName);
        // Re-posts itself so the room state below is read on the service thread.
        if (!serviceThread.isCurrent()) {
            serviceThread.postRunnable(() -> updateQosReportInfo(roomId, userId, userName));
            return;
        }
        // A mismatch with the current room or user is only logged. The given values are still
        // pushed to the report.
        if (!isRoomIdle()) {
            if (!TextUtils.equals(roomId, getRoomId())) {
                HiCloudLog.w(TAG, "updateQosReportInfo, roomId changed:" + getRoomId() + "->" + roomId);
            }
            if (!TextUtils.equals(userId, getLocalUserId())) {
                HiCloudLog.w(TAG, "updateQosReportInfo, userId changed:" + getLocalUserId() + "->" + userId);
            }
        }
        LogReport.Get().UpdateRoomId(roomId);
        LogReport.Get().UpdateUserId(userId);
        LogReport.Get().UpdateUserName(userName);
    }

    /**
     * Teardown runs as one task on the service thread. eventHandler is cleared first so no
     * callbacks reach the app while components shut down. quitRunnableThread comes after every
     * dispose. HiCloudLog is destroyed last so the earlier steps can still log.
     */
    public void dispose() {
        HiCloudLog.d(TAG, "dispose");
        serviceThread.postRunnable(() -> {
            eventHandler = null;

            audioManager.stop();
            HiCloudAudioManager.destroyInstance();

            networkMonitor.dispose();

            peerConnectionManager.dispose();

            mUsbDevice.dispose();

            signalingClient.dispose();
            tokenServiceClient.dispose();

            hiCloudStatistics.dispose();
            serviceThread.quitRunnableThread();

            HiCloudLog.destroyInstance();
        });
    }

    /**
     * The view is stored on the stream parameters before the dynamic-subscribe check. It is kept
     * even when subscription is skipped here.
     */
    private void startRemoteViewInternal(String userId, boolean isMainStream, HiCloudVideoView videoView, int videoLayer) {
        HiCloudStreamParameters streamParameters = findUserStreamParameters(userId, isMainStream);
        if (streamParameters == null) {
            return;
        }

        streamParameters.setRender(videoView);

        // Clears the local video mute flag only when the remote side is not muted itself.
        if (!streamParameters.isVideoMute()) {
            streamParameters.setLocalVideoMuteStatus(false);
        }

        if (bDynamicSubscribe && !streamParameters.needSubscribe()) {
            HiCloudLog.d(TAG, "startRemoteViewInternal: not needed!");
            return;
        }

        tsRemoteVideoMap.put(streamParameters.getLabel(), System.currentTimeMillis());
        tsSubscribeVideoMap.put(streamParameters.getLabel(), System.currentTimeMillis());
        peerConnectionManager.startRemotePreview(isMainStream, streamParameters.getLabel(), videoView);

        // The key joins the user id and the stream flag as text, so user "u1" main stream gives
        // "u1true". The mode may have been saved by setRemoteViewFillModeInternal before this
        // stream existed; it is applied here once the preview starts.
        HiCloudRTCBase.VideoFillMode preViewOption = remoteScalingType.get(userId + isMainStream);
        HiCloudLog.d(TAG, "startRemoteViewInternal userId =" + userId + ",label:" + streamParameters.getLabel() + ",type=" + preViewOption);

        if (null != preViewOption) {
            peerConnectionManager.setViewMode(streamParameters.getLabel(), preViewOption);
        }

        // A new subscription starts only when there is no subscribe id and no request is already
        // pending with the server. Otherwise the existing subscription only gets its layer and
        // attributes updated.
        if (TextUtils.isEmpty(streamParameters.getSubscribeId()) && !streamParameters.isRequestServer()) {
            startSubscribe(streamParameters, videoLayer);
        } else {
            final int layers = streamParameters.getVideoLayers().size();
            HiCloudLog.d(TAG, "startRemoteViewInternal: remoteLayers:" + layers + ",subscribe index:" + videoLayer);
            // Layer indices run from 0 to size - 1. With 3 layers, index 3 or higher is ignored
            // here.
            if (layers > videoLayer) {
                updateRemoteLayerInternal(userId, isMainStream, videoLayer);
            }

            updateRemoteStreamVideoAttributes(streamParameters, false);
        }
    }

    private void updateRemoteLayerInternal(String userId, boolean isMainStream, int layerIndex) {
        HiCloudStreamParameters streamParameters = findUserStreamParameters(userId, isMainStream);
        if (null != streamParameters) {
            updateLayerInternal(streamParameters, layerIndex);
        }
    }

    /**
     * Local streams and out-of-range indices are rejected. Signaling is sent only when the layer
     * actually changes and a subscription id exists. The layer is recorded either way, so a later
     * subscription can use it.
     */
    private void updateLayerInternal(HiCloudStreamParameters streamParameters, int layerIndex) {
        if (null == streamParameters || streamParameters.isLocal()) {
            HiCloudLog.w(TAG, "updateLayer return ");
            return;
        }

        HiCloudLog.d(TAG, "updateLayer, layerIndex:" + layerIndex + " for stream:" + streamParameters.getLabel() + ",subscribedLayer:" + streamParameters.getSubscribedLayer());
        final int videoLayerSize = streamParameters.getVideoLayers().size();
        if (videoLayerSize <= layerIndex || layerIndex < 0) {
            HiCloudLog.w(TAG, "updateLayer: wrong layerIndex:" + layerIndex + ",total layer:" + videoLayerSize);
            return;
        }

        if (streamParameters.getSubscribedLayer() != layerIndex) {
            if (!TextUtils.isEmpty(streamParameters.getSubscribeId())) {
                signalingClient.sendUpdateSubscribedLayer(this.getLocalUserId(), streamParameters.getSubscribeId(), layerIndex);
            }
        }
        streamParameters.setSubscribedLayer(layerIndex);
    }

    private void stopRemoteViewInternal(String userId, boolean isMainStream) {
        HiCloudLog.d(TAG, "stopRemoteViewInternal " + userId + " " + isMainStream);
        final HiCloudStreamParameters streamParameters = findUserStreamParameters(userId, isMainStream);
        if (null != streamParameters) {
            peerConnectionManager.stopRemotePreview(streamParameters.getLabel());
            updateRemoteStreamVideoAttributes(streamParameters, true);
        }
    }

    private void setRemoteViewFillModeInternal(String userId, boolean isMainStream, HiCloudRTCBase.VideoFillMode mode) {
        // Saved before the stream lookup so the mode still applies if the stream appears later.
        remoteScalingType.put(userId + isMainStream, mode);
        final HiCloudStreamParameters streamParameters = findUserStreamParameters(userId, isMainStream);
        if (null != streamParameters) {
            peerConnectionManager.setViewMode(streamParameters.getLabel(), mode);
        }
    }

    private void switchCameraInternal(int index, boolean extCapture) {
        // The camera is set up lazily, using the main-stream capture size and fps, the first time
        // it is switched.
        if (!cameraManager.cameraIsInitiated()) {
            VideoSpatialParameter parameter = peerConnectionManager.getVideoCaptureParameter(true);
            cameraManager.initCamera(parameter.width, parameter.height, parameter.fps);
        }
        cameraManager.switchCamera(index, extCapture);
        setCameraSwitching(true);
    }

    private void startGetRoomToken(String meetingId, String sdkappId, String userId, String userName) {
        // A random UUID with its hyphens removed, which gives 32 hex characters.
        String token = UUID.randomUUID().toString().replaceAll("-", "");
        if (!tokenServiceClient.isInitialized()) {
            tokenServiceClient.init(1, "", "", "", "", "", networkMonitor.getDns(), true, true);
        }
        tokenServiceClient.startGetRoomToken(token, meetingId, userName, userId, "presenter", sdkappId);
    }

    /**
     * The room is idle only when both fields are null and entered only when both are set. A
     * request that is waiting for its token has meetingRequestInfo set but tokenParams still null,
     * so it is neither idle nor entered.
     */
    private boolean isRoomIdle() {
        if (!serviceThread.isCurrent()) {
            HiCloudLog.w(TAG, "isRoomIdle WARNING:inconsistent, room data visited by another thread");
        }
        return meetingRequestInfo == null && tokenParams == null;
    }

    private boolean isRoomEntered() {
        if (!serviceThread.isCurrent()) {
            HiCloudLog.w(TAG, "isRoomEntered WARNING:inconsistent, room data visited by another thread");
        }
        return meetingRequestInfo != null && tokenParams != null;
    }

    /**
     * Token params take precedence over the request info. Before the token arrives, the ids come
     * from the request.
     */
    private String getLocalUserId() {
        String userId = null;
        if (tokenParams != null) {
            userId = tokenParams.userId;
        } else if (meetingRequestInfo != null) {
            userId = meetingRequestInfo.userId;
        }
        return userId;
    }


    private String getRoomId() {
        String roomId = null;
        if (tokenParams != null) {
            roomId = tokenParams.meetingId;
        } else if (meetingRequestInfo != null) {
            roomId = meetingRequestInfo.roomId;
        }
        return roomId;
    }

    private boolean hasPublishRight() {
        // Only role 0 has the right to publish.
        return meetingRequestInfo != null && meetingRequestInfo.role == 0;
    }

    /**
     * Returns false and changes nothing while another room is requested or entered. On success the
     * request is stored before the token fetch starts, so the room no longer counts as idle.
     */
    private boolean enterRoomInternal(String meetingId, String sdkappId, String userId, String userName, int role) {
        boolean entered = false;
        if (isRoomIdle()) {
            meetingRequestInfo = new MeetingRequestInfo(meetingId, sdkappId, userId, userName, role);
            tsRoomEnter = SystemClock.uptimeMillis();
            startGetRoomToken(meetingId, sdkappId, userId, userName);
            entered = true;
        }
        return entered;
    }

    /**
     * roomIdle is captured before any state is cleared, because tokenParams and meetingRequestInfo
     * are nulled near the end. getRoomId and getLocalUserId also need them to still be set when
     * leaveRoom is called.
     */
    private void exitRoomInternal(boolean stillJoined) {
        final boolean roomIdle = isRoomIdle();
        HiCloudLog.d(TAG, "exitRoomInternal, room idle:" + roomIdle);

        hiCloudStatistics.stopSimpleAudioStatsReport();
        hiCloudStatistics.stopStatistics();
        tokenServiceClient.stopGetRoomToken();
        peerConnectionManager.closeMicrophone(false);
        peerConnectionManager.close();
        peerConnectionManager.setPortraitMattingEnable(false);
        peerConnectionManager.setFaceDetectEnable(false);
        peerConnectionManager.setPortraitFaceCallback(null, 1);
        peerConnectionManager.disableCustomVideoEncoder();
        projectionManager.release();

        // A room that was never requested has no ids to send, so signaling is force-closed
        // instead.
        if (!roomIdle) {
            signalingClient.leaveRoom(getRoomId(), getLocalUserId(), stillJoined);
        } else {
            signalingClient.forceLeaveRoom(true);
        }
        if (efbCheckStarted) {
            stopCheckEfbControl();
        }

        // Renders are detached before streamInfos is cleared, so no parameters object keeps a view
        // after exit.
        for (HiCloudStreamInfo streamInfo : streamInfos) {
            for (HiCloudStreamParameters streamParameters : streamInfo.getParameters()) {
                HiCloudLog.d(TAG, "exitRoomInternal:" + streamParameters.getRender() + " for " + streamInfo.getUserId());
                streamParameters.setRender(null);
            }
        }
        clearRetry();

        LogReport.Get().clear();
        streamInfos.clear();
        tsSubscribeAudioMap.clear();
        tsRemoteVideoMap.clear();
        tsSubscribeVideoMap.clear();
        remoteScalingType.clear();
        audioInspireInfoMap.clear();
        tokenParams = null;
        meetingRequestInfo = null;

        // Restores the same value the field starts with, so the next room begins from the initial
        // mode.
        roomVideoMode = 2;

        HiCloudLog.flush();
    }

    private void sendMessageTo(List<String> to, String message) {
        // Null recipients become an empty list. The message is sent only once the room is entered
        // and dropped otherwise.
        if (to == null) {
            to = new ArrayList<>();
        }

        if (isRoomEntered()) {
            signalingClient.sendMessageTo(this.getLocalUserId(), to, message);
        }
    }

}
