package com.zalmevik.zalnovia.android.kit;

import android.content.Context;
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
import com.zalmevik.zalnovia.android.kit.utils.ResourceHelper;
import com.zalmevik.logreport.LogReport;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Public calls post their work to serviceThread, so the fields here are read and written on that
 * thread; the callbacks shown also post there before touching state.
 */
public class HiCloudService extends IHiCloudRTCEngine
    implements HiCloudTokenClient.TokenCallback,
    SignalingEvents, BaseStreamEvents, HiCloudNetworkMonitor.NetworkCallBack,
    HiCloudStatistics.StatisticsHook, AudioRecordErrorCallback, AudioTrackErrorCallback,
    AudioRecordStateCallback, HiCloudUsbDevice.UsbChangedCallback,
    CameraVideoCapturer.CameraEventsHandler,
    PeerConnectionManager.IHiCloudRTCAudioVolumeCallback,
    Runnable {
  private static final String TAG = "HiCloudService";
  private static final String TS_TAG = "HC_TIME";
  @NonNull private final Context mContext;
  @NonNull private final HiCloudThreadHelper serviceThread;
  @NonNull private final PeerConnectionManager peerConnectionManager;
  @NonNull private final HiCloudSignalingClient signalingClient;

  @NonNull private final HiCloudAudioManager audioManager;
  @NonNull private final HiCloudCameraManager cameraManager;
  private final HiCloudMediaProjectionManager projectionManager;
  @NonNull private final HiCloudNetworkMonitor networkMonitor;
  @NonNull private final HiCloudUsbDevice mUsbDevice;

  @NonNull private final ResourceHelper resourceHelper;
  @NonNull private final HiCloudStatistics hiCloudStatistics;
  private final HiCloudTokenClient tokenServiceClient;
  private HiCloudTokenParams tokenParams = null;
  @NonNull private final List<HiCloudStreamInfo> streamInfos = new ArrayList<>();
  @NonNull private final Map<String, Runnable> retryRunnable = new HashMap<>();
  private boolean connectionLostNotify = false;

  private static final String AREA_DEFAULT = "";
  private static final String AREA_SERVER_DEFAULT = "";
  private static final String ROOM_SERVER_DEFAULT = "";
  private static final String AREA_SERVER_HOST_DEFAULT = "";
  private static final String ROOM_SERVER_HOST_DEFAULT = "";
  private static final boolean AREA_SERVER_CRYPTO = true;
  private static final boolean ROOM_SERVER_CRYPTO = true;
  private static final int NET_TYPE_DEFAULT = 1;

  // video bandwidth and frame rate settings
  private static final float BIT_RATE_FACTOR = 0.5F;
  private static final float FRAME_RATE_LOW_FACTOR = 0.5F;
  private static final int DEFAULT_VIDEO_BANDWIDTH = 3000;
  private static final int MIN_VIDEO_BANDWIDTH = 300;

  // signaling infos
  HiCloudRTCEventHandler eventHandler;
  private long tsRoomEnter;
  private long tsPublish = 0;
  private long tsPublishRtc = 0;
  private long tsSecondPublish = 0;
  private long tsSecondPublishRtc = 0;
  private final HashMap<String, Long> tsRemoteVideoMap = new HashMap<>();
  private final HashMap<String, Long> tsSubscribeAudioMap = new HashMap<>();
  private final HashMap<String, Long> tsSubscribeVideoMap = new HashMap<>();

  private int currentCameraId = 0;

  // rtc infos
  private ConcurrentHashMap<String, HiCloudRTCBase.VideoFillMode> remoteScalingType = new ConcurrentHashMap<>();

  // meetings infos
  private MeetingRequestInfo meetingRequestInfo = null;
  private boolean micMute = true;
  private boolean cameraMute = true;
  private boolean muteAllRemote = false;

  // HiCloudStatistics parameters
  private boolean statisticsEnable = true;
  private int statisticInterval = 1000 * 5;
  private int simpleAudioStatsInterval = 200;
  private int getCheckEfbControlInterval = 100;
  private int checkEfbControlInterval;
  private boolean isMuteLocalAudioChecked = false;
  private boolean efbCheckStarted = false;
  private boolean efbNeedCheck = false;
  private static final int SECOND_TO_MILLISECOND_FACTOR = 1000;
  public static final int DEFAULT_STATISTICS_INTERVAL = 1000 * 5;
  private static final int DEFAULT_SIMPLE_AUDIO_STATS_INTERVAL = 200;
  private static final int DEFAULT_GET_EFB_CONTROL_RESULT_INTERVAL = 100;

  private int localVideoMode = 2;
  private int roomVideoMode = 2;

  // speaking detection
  private HashMap<String, HiCloudRTCBase.AudioInspireInfo> audioInspireInfoMap = new HashMap<>();
  HiCloudRTCBase.LocalAudioInfo localUserAudioInfo = new HiCloudRTCBase.LocalAudioInfo();
  boolean enableNotifyLocalUserSpeaking = true;

  private boolean effectResourceReady = false;
  private boolean viewMirror = false;
  private boolean cameraSwitching = false;

  /**
   * @param context Android环境上下文
   */
  public HiCloudService(@NonNull Context context) {
    // The logger is created before the components below.
    HiCloudLog.sharedInstance();
    // The application context is kept so the service does not hold the caller's Activity alive.
    mContext = context.getApplicationContext();
    serviceThread = new HiCloudThreadHelper("HiCloudService");
    audioManager = HiCloudAudioManager.sharedInstance(mContext, serviceThread);
    cameraManager = new HiCloudCameraManager(mContext);
    projectionManager = new HiCloudMediaProjectionManager(mContext);
    peerConnectionManager = new PeerConnectionManager(mContext, this, this, this, null);
    peerConnectionManager.setEffectModuleStatus(
        effectReady ->
            serviceThread.postRunnable(
                () -> {
                  // Only a failure is reported, and always from the service thread.
                  if (!effectReady) {
                    reportError(
                        HiCloudRTCCode.HiCloudRTCErrorCode.ERR_VIDEO_EFFECT_FAIL,
                        "failed to initialize effect module, please check effect authorization!!!");
                  }
                }));
    peerConnectionManager.setAudioVolumeCallback(this);

    hiCloudStatistics = new HiCloudStatistics(mContext, this);
    resourceHelper = new ResourceHelper(mContext, ready -> setEffectResourceReady(ready));

    mUsbDevice = new HiCloudUsbDevice(mContext, this);

    // initialize signaling object
    signalingClient = new HiCloudSignalingClient(this);
    // initialize token service object
    tokenServiceClient = new HiCloudTokenClient(this);

    networkMonitor = new HiCloudNetworkMonitor(mContext, serviceThread);
    networkMonitor.setNetworkStatusCallBack(this);
  }

  private static final int DEFAULT_RE_CONNECT_INTERNAL = 1000 * 5;

  @Override
  public void run() {
    // Retries the token request with the saved meeting info; does nothing before a meeting has
    // been requested.
    if (meetingRequestInfo != null) {
      startGetRoomToken(
          meetingRequestInfo.appId,
          meetingRequestInfo.roomId,
          meetingRequestInfo.userId,
          meetingRequestInfo.userToken);
      HiCloudLog.i(TAG, "signal client disconnected, delay and retry");
    }
  }

  @Override
  public void onNotifyAudioVolume(HiCloudRTCBase.AudioFrame audioFrame, boolean mute) {
    // Muted frames are dropped here, before any task is posted to the service thread.
    if (mute) return;

    serviceThread.postRunnable(
        () -> {
          // Checked on the service thread, so frames queued before an exit are discarded once the
          // room is left.
          if (!isRoomEntered()) return;
          // Frames per channel are the byte length divided by bitDepth times channel, e.g. 960 /
          // (2 * 1) = 480; a zero bitDepth or channel makes this integer division throw.
          notifyLocalUserSpeaking(
              audioFrame.data,
              audioFrame.data.length / (audioFrame.bitDepth * audioFrame.channel),
              audioFrame.bitDepth);
        });
  }

  @Override
  public void onUsbChanged(int deviceId, boolean plugIn, HiCloudRTCBase.DeviceType deviceType) {
    HiCloudLog.d(
        TAG,
        "Test onUsbChanged "
            + "plugIn="
            + plugIn
            + ",deviceType="
            + deviceType
            + ",deviceId:"
            + deviceId);
    serviceThread.postRunnable(
        () -> {
          switch (deviceType) {
            case CameraMic:
              if (!plugIn) {
                reportWarning(
                    HiCloudRTCCode.HiCloudRTCWarningCode.WARNING_LOCAL_MEDIA_STREAM_STOPPED,
                    "stop media streaming if it is started because system dose not recognize which device is unpluged:HiCloudRTCDeviceTypeCameraMic");
              } else if (deviceId == currentCameraId) {
              }
              break;

            case Camera:
              if (!plugIn) {
                reportWarning(
                    HiCloudRTCCode.HiCloudRTCWarningCode.WARNING_LOCAL_MEDIA_STREAM_STOPPED,
                    "stop media streaming if it is started because system dose not recognize which device is unpluged:HiCloudRTCDeviceTypeCamera");
              } else if (deviceId == currentCameraId) {
              }
              break;

            case Mic:
              if (!plugIn) {
                reportWarning(
                    HiCloudRTCCode.HiCloudRTCWarningCode.WARNING_LOCAL_MEDIA_STREAM_STOPPED,
                    "stop media streaming if it is started because system dose not recognize which device is unpluged");
              }
              break;

            default:
              break;
          }
          if (eventHandler != null) {
            eventHandler.onDeviceChange(String.valueOf(deviceId), deviceType, plugIn ? HiCloudRTCBase.DeviceState.Add : HiCloudRTCBase.DeviceState.Remove);
          }
        });
  }

  private void setEffectResourceReady(boolean ready) {
    HiCloudLog.d(TAG, "setEffectResourceReady:" + ready);
    effectResourceReady = ready;
    if (eventHandler != null) eventHandler.onEffectResourceReady(ready);
  }

  private boolean selectMainVideoCapture() {
    HiCloudLog.d(
            TAG,
            "selectMainVideoCapture currentCameraId="
                    + currentCameraId
                    + ",total="
                    + cameraManager.getCount()
                    + ",customized:"
                    + cameraManager.isCustomizedMainStream()
                    + ",file capture:"
                    + cameraManager.isFileCapturedMainStream()
                    + ",external capture:"
                    + cameraManager.isExternalMainStream());
    // A customized source takes precedence; file and external sources need no camera id or camera
    // permission.
    if (cameraManager.isCustomizedMainStream()) {
      cameraManager.enableCustomizedMainStream();
    } else if (cameraManager.isFileCapturedMainStream()
            || cameraManager.isExternalMainStream()) {
      // do nothing
    } else {
      // 检查并更新默认相机使能状态
      if (currentCameraId < 0 || currentCameraId >= cameraManager.getCount()) {
        currentCameraId = cameraManager.getCount() - 1;
      }
      if (currentCameraId < 0) {
        reportError(
                HiCloudRTCCode.HiCloudRTCErrorCode.ERR_CAMERA_NOT_EXIST,
                "no camera found, please check");
        onLocalRtcErrorUpload(true, "2", LogReport.ErrorCode.CAPTURER.key(), "not exist");
        return false;
      }
      if (!hasPermission("android.permission.CAMERA")) {
        reportError(
                HiCloudRTCCode.HiCloudRTCErrorCode.ERR_CAMERA_NOT_AUTHORIZED,
                "please apply camera recording right first!");
        onLocalRtcErrorUpload(true, "2",
                LogReport.ErrorCode.CAPTURER.key(), "unauthorized");
        return false;
      }
      // 使用默认采集源
      cameraManager.enableDefaultMainStream(currentCameraId, this);
    }
    return true;
  }

  private void startLocalPreviewInternal(HiCloudVideoView videoView, boolean sendStream) {
    // On failure the error has already been reported, and no preview or stream is started.
    if (!selectMainVideoCapture()) return;
    // update status
    HiCloudStreamParameters localStreamParameters = findOrCreateLocalStreamParameter(true);
    HiCloudCaptureProxy mainCaptureStream = cameraManager.getMainCapture();
    peerConnectionManager.startLocalPreview(mainCaptureStream, videoView, this, localStreamParameters.getLabel(), true);
    peerConnectionManager.setLocalViewMode(true, localStreamParameters.getDisplayMode());
    peerConnectionManager.setLocalViewMirror(true, viewMirror);
    // When sending, localMediaStart handles the state; preview only clears cameraMute and
    // announces local video here.
    if (sendStream) {
      localMediaStart(localStreamParameters);
    } else {
      cameraMute = false;
      if (eventHandler != null) {
        eventHandler.onLocalVideoAvailable(true);
      }
    }
  }

  private void startLocalSubviewInternal(HiCloudVideoView videoView, String videoInfo) {
    HiCloudLog.d(TAG, "startLocalSubviewInternal show at " + videoView);
    // 开启本地屏幕渲染
    HiCloudStreamParameters localStreamParameters = findOrCreateLocalStreamParameter(false);
    localStreamParameters.setLocalVideoMuteStatus(false);
    localStreamParameters.setVideoInfo(videoInfo);

    HiCloudCaptureProxy screenCaptureStream = cameraManager.createSubCapture(projectionManager);
    peerConnectionManager.startLocalPreview(screenCaptureStream, videoView, this, localStreamParameters.getLabel(), false);
    peerConnectionManager.setLocalViewMode(false, localStreamParameters.getDisplayMode());
    localMediaStart(localStreamParameters);
  }

  private void stopLocalPreviewInternal(boolean main, boolean clear) {
    HiCloudLog.d(TAG, "stopLocalPreviewInternal, isMain:" + main);
    HiCloudStreamParameters localStreamParameters = findLocalStreamParameters(main);
    // No parameters means this stream was never started, so there is nothing to stop.
    if (localStreamParameters == null) return;
    peerConnectionManager.stopLocalPreview(main, clear);
    // The main stream only flips cameraMute; the sub stream also releases screen projection, marks
    // itself muted and stops its media.
    if (main) {
      cameraMute = true;
      if (eventHandler != null) eventHandler.onLocalVideoAvailable(false);
    } else {
      projectionManager.release();
      localStreamParameters.setLocalVideoMuteStatus(true);
      localMediaStop(localStreamParameters, true);
    }
  }

  @Override
  public void addCallback(HiCloudRTCEventHandler eventHandler) {
    serviceThread.postRunnable(
        () -> {
          HiCloudLog.d(TAG, "add callback");
          this.eventHandler = eventHandler;
          // The effect-ready state may have been set before any handler existed, so it is replayed
          // to the new handler.
          if (effectResourceReady) setEffectResourceReady(true);
        });
  }

  @Override
  public void removeCallback(HiCloudRTCEventHandler eventHandler) {
    serviceThread.postRunnable(
        () -> {
          HiCloudLog.d(TAG, "remove callback");
          // The argument is not compared; whichever handler is registered is cleared.
          this.eventHandler = null;
        });
  }

  @Override
  public void checkResourceReady() {
    resourceHelper.checkResourcePrepared(mContext);
  }

  private boolean bDynamicSubscribe = false;//是否动态订阅
  @Override
  public void setDynamicSubscribe(boolean bDynamicSubscribe) {this.bDynamicSubscribe=bDynamicSubscribe;}

  @Override
  public void enterRoom(
      String appId, String token, String roomId, String userId, int userRole, String displayName) {
    serviceThread.postRunnable(
        () -> {
          // All four ids are required; on failure an error is reported and no state is touched.
          if (TextUtils.isEmpty(roomId)
              || TextUtils.isEmpty(userId)
              || TextUtils.isEmpty(appId)
              || TextUtils.isEmpty(token)) {
            HiCloudLog.w(
                TAG,
                "enterRoom bad parameters:" + roomId + ",userId:" + userId + ",appId:" + appId);
            reportError(
                HiCloudRTCCode.HiCloudRTCErrorCode.ERR_UNSUPPORTED_PARAM,
                "bad parameters for enterRoom");
            return;
          }
          HiCloudLog.startLogging();

          // A false result is treated as a duplicate enter, and per-room state is left as it is.
          if (!enterRoomInternal(appId, roomId, userId, token, userRole)) {
            HiCloudLog.w(
                TAG, "duplicated enterRoom:" + roomId + ",userId:" + userId);
            return;
          }
          HiCloudLog.w(TAG, "enterRoom: " + getVersionPrint());
          // Per-room state is reset only after a successful enter: remotes unmuted, speaking
          // detection restarted, mic and camera start muted.
          muteAllRemote = false;
          enableNotifyLocalUserSpeaking = true;
          localUserAudioInfo.audioUpdateTime = 0;
          localUserAudioInfo.audioMuteStartTime = 0;
          localUserAudioInfo.audioSpeakingTime = 0;
          localUserAudioInfo.audioSpeakStartTime = 0;
          signalingClient.forceLeaveRoom(false);
          micMute = true;
          cameraMute = true;
          connectionLostNotify = false;
          LogReport.Get().updateServiceId(appId);
          LogReport.Get().UpdateRoomId(roomId);
          LogReport.Get().UpdateUserId(userId);
          LogReport.Get().UpdateUserName(displayName);
          // start audio relative resources
          audioManager.start(
              new HiCloudAudioManager.PlaybackStateChangedCallback() {
                @Override
                public void onInitialized() {
                  HiCloudLog.i(TAG, "audio player initialized");
                  peerConnectionManager.initializePlayout();
                }

                @Override
                public void onTerminated() {
                  HiCloudLog.i(TAG, "audio player terminated");
                  peerConnectionManager.terminatePlayout();
                }
              });
          // enumerate connected usb devices
          mUsbDevice.getUsbMediaDevice();
        });
  }

  @Override
  public void exitRoom() {
    // Queued service-thread work, such as a pending enterRoom, publish or posted reconnect, is
    // dropped first so none of it runs after the teardown posted below.
    serviceThread.removeAllCallbacks();
    serviceThread.postRunnable(
        () -> {
          HiCloudLog.w(TAG, "exitRoom: " + getVersionPrint());
          // Local audio, preview and publish are stopped before the leave events are reported and
          // before exitRoomInternal, so the local stream info and publish ids read below still
          // hold this room's values.
          stopLocalAudio();
          stopLocalPreview();
          unPublishLocalVideo();
          HiCloudStreamInfo streamInfo = findOrCreateLocalStreamInfo();
          String userId = streamInfo.getUserId();
          HiCloudStreamParameters mainStreamParameters = findLocalStreamParameters(true);
          if (mainStreamParameters != null
              && !TextUtils.isEmpty(mainStreamParameters.getPublishId())) {
            LogReport.Get()
                .ReportUserEvent(
                    mainStreamParameters.getPublishId(),
                    userId,
                    "4",
                    -1L,
                    true,
                    mainStreamParameters.getVideoLayers().size(),
                    -1);
          }
          // More than one parameters entry means a sub stream was started; the subview is stopped
          // first, then entry 1 is reported with the main flag false.
          if (streamInfo.getParameters().size() > 1) {
            stopLocalSubview();
            HiCloudStreamParameters subStreamParameters = streamInfo.getParameters().get(1);
            LogReport.Get()
                .ReportUserEvent(
                    subStreamParameters.getPublishId(),
                    userId,
                    "4",
                    -1L,
                    false,
                    subStreamParameters.getVideoLayers().size(),
                    -1);
          }
          // The audio manager is stopped last, after the room has been left, which also ends the
          // playout started in enterRoom.
          exitRoomInternal(true);
          audioManager.stop();
        });
  }

  @Override
  public void switchRole(int role) {
    serviceThread.postRunnable(
        () -> {
          // supported roles are 0 and 1
          if ((role == 0) || (role == 1)) {
            if (isRoomEntered()) {
              if (role == meetingRequestInfo.role) {
                reportWarning(
                    HiCloudRTCCode.HiCloudRTCWarningCode.WARNING_DUPLICATED_SETTING,
                    "set the same role:" + role);
              } else {
                signalingClient.switchRole(role);
              }
            }
          } else {
            reportWarning(
                HiCloudRTCCode.HiCloudRTCWarningCode.WARNING_BAD_PARAMETERS, "unsupported role:" + role);
          }
        });
  }

  private void reportLocalAudioStatus(boolean isLocalAudioAvaliable) {
    if (eventHandler != null) {
      eventHandler.onLocalAudioAvailable(isLocalAudioAvaliable);
    }
  }

  /**
   * Errors are always logged, even when no handler is registered.
   */
  private void reportError(HiCloudRTCCode.HiCloudRTCErrorCode code, String message) {
    HiCloudLog.e(TAG, "code:" + code + ",hint:" + message);
    if (eventHandler != null) {
      eventHandler.onError(code, message);
    }
  }

  private void reportWarning(HiCloudRTCCode.HiCloudRTCWarningCode code, String message) {
    HiCloudLog.w(TAG, "code:" + code + ",hint:" + message);
    if (eventHandler != null) {
      eventHandler.onWarning(code, message);
    }
  }

  private HiCloudStreamInfo findOrCreateLocalStreamInfo() {
    HiCloudStreamInfo result = null;
    // At most one local entry is kept; it is created lazily with the current local user id.
    for (HiCloudStreamInfo streamInfo : streamInfos) {
      if (streamInfo.isLocal()) {
        result = streamInfo;
        break;
      }
    }
    if (result == null) {
      result = new HiCloudStreamInfo();
      result.setLocal(true);
      result.setUserId(getLocalUserId());
      streamInfos.add(result);
    }
    return result;
  }

  private HiCloudStreamParameters findOrCreateLocalStreamParameter(boolean main) {
    HiCloudStreamInfo localStreamInfo = findOrCreateLocalStreamInfo();
    HiCloudStreamParameters result = null;
    for (HiCloudStreamParameters parameters : localStreamInfo.getParameters()) {
      // Each local stream info holds at most one parameters entry per main/sub kind, created on
      // first use.
      if (parameters.isMainStream() == main) {
        result = parameters;
        break;
      }
    }
    if (result == null) {
      result = new HiCloudStreamParameters();
      result.setLocal(true);
      result.setMainStream(main);
      localStreamInfo.addParameters(result);
    }
    return result;
  }


  @Override
  public void publishLocalVideo(String videoInfo) {
    serviceThread.postRunnable(
        () -> {
          HiCloudLog.d(TAG, "publishLocalVideo:" + videoInfo);
          // 启动本地预览
          startLocalPreviewInternal(null, true);
          // This is the same main parameters entry the preview above just used or created.
          HiCloudStreamParameters streamParameters = findOrCreateLocalStreamParameter(true);
          streamParameters.setLocalVideoMuteStatus(false);
          // 更新参数
          Map<String, String> infoUpdated = new HashMap<>();
          updateVideoInfo(infoUpdated, streamParameters, videoInfo);
          // The user-defined info is pushed only when updateVideoInfo recorded a change.
          if(infoUpdated.size()>0) updateUserDefinedStreamInfo(infoUpdated);
          // 更新视频属性
          if(isRoomEntered() && !TextUtils.isEmpty(streamParameters.getLabel()))
            updateVideoAttributeInternal(streamParameters, streamParameters.getLabel(), false);
          else
            HiCloudLog.d(TAG, "publishLocalVideo return " + cameraMute);
    });
  }

}
