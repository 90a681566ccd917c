/*
 * Drives one RTC room session on top of a token client, a signaling client and a
 * PeerConnectionManager. enterRoom stores a MeetingRequestInfo and asks for a room token. onToken
 * then opens the signaling connection, and onConnectedToRoom stores the HiCloudTokenParams; only
 * after that does isRoomEntered hold. Remote users and streams arrive through onRemoteUsers,
 * onRemoteUser and onAddStream into streamInfos. Publish and subscribe requests go out over
 * signaling, and onPublish and onSubscribe create peer connections whose SDP and ICE candidates
 * are relayed back. Each stream is tracked by three ids (peer-connection label, publishId and
 * subscribeId), and the find helpers search streamInfos by one of them.
 */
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
import android.graphics.Bitmap;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;
import androidx.annotation.Nullable;
import java.io.File;
import java.util.Arrays;
import java.util.UUID;
import java.util.Iterator;
import org.webrtc.PeerConnection;
import android.util.Pair;
import org.webrtc.IceCandidate;
import org.webrtc.SessionDescription;
import com.zalmevik.zalnovia.android.kit.dns.HiCloudDnsResolver;
import com.zalmevik.zalnovia.android.kit.engine.HiCloudRTCParameters;
import com.zalmevik.zalnovia.android.kit.engine.HiCloudRTCStats;
import android.Manifest;
import android.content.pm.PackageManager;
import com.zalmevik.zalnovia.android.kit.engine.audio.AudioRecordStartErrorCode;
import com.zalmevik.zalnovia.android.kit.engine.audio.AudioTrackStartErrorCode;


/**
 * Public calls post their work to serviceThread, so the fields here are read and written on that
 * thread; the callbacks shown also post there before touching state.
 *
 * Facade over the RTC engine. Most public calls post their work onto serviceThread, so the stream
 * list and mute flags are changed in posted order on that thread. The getters, the effect setters,
 * the upload hooks, setVideoOption and stopLocalAudio run on the caller's thread instead.
 *
 * Engine implementation that runs most requests on serviceThread. The room state
 * (meetingRequestInfo, tokenParams, streamInfos and the maps below) is meant to be read and
 * written only on that thread; isRoomIdle and isRoomEntered log a warning when called from any
 * other thread.
 *
 * Room and stream state is owned by serviceThread: callbacks either post their work there or
 * re-post themselves when called from another thread.
 *
 * Engine service that receives signaling, stream and device callbacks and applies them to the
 * shared stream state. Callbacks hop onto serviceThread before touching streamInfos, the retry map
 * or the timestamps, so that state is only changed from that one thread.
 *
 * Callbacks from signaling, peer connections, devices and statistics are posted to serviceThread.
 * The maps, mute flags and stream parameters below are read and written on that thread.
 *
 * Central engine service that receives token, signaling, stream, network, statistics, audio, USB
 * and camera callbacks. Methods that touch streamInfos or audioInspireInfoMap re-post themselves
 * onto serviceThread, so those collections are read and changed only on that thread.
 *
 * Engine that also receives signaling, stream, network, audio recording and playout, USB and
 * camera callbacks. Audio recorder callbacks and the audio and recorder calls run on
 * serviceThread.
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
  /**
   * Worker for posted and delayed runnables. The service object itself is queued on it as the
   * reconnect Runnable, and every such post first removes any queued copy by identity. exitRoom
   * clears the whole queue before its teardown task.
   */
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
  /**
   * Initialised lazily with default servers in startGetRoomToken when setParameters has not
   * initialised it yet. Every setParameters call with non-null parameters initialises it again
   * with the supplied or default values.
   */
  private final HiCloudTokenClient tokenServiceClient;
  /**
   * Set only in onConnectedToRoom and cleared in exitRoomInternal. Its userId and meetingId take
   * precedence over the request values in getLocalUserId and getRoomId. Its maxVideoBW caps
   * subscribe bandwidth and raises the publish maximum.
   */
  private HiCloudTokenParams tokenParams = null;
  /**
   * One HiCloudStreamInfo per user, each holding that user's main and sub HiCloudStreamParameters.
   * The local entry is appended on demand by findOrCreateLocalStreamInfo, while
   * findLocalStreamParameters inspects only index 0, so local lookups there depend on the local
   * entry being first.
   */
  @NonNull private final List<HiCloudStreamInfo> streamInfos = new ArrayList<>();
  /**
   * Retry runnables queued by onServerError, keyed by the id named in the error. A present key
   * means a retry is still queued: the runnable removes its own key when it runs, and stopRetry
   * and clearRetry take the runnable off serviceThread together with the key.
   */
  @NonNull private final Map<String, Runnable> retryRunnable = new HashMap<>();
  /**
   * Set when onConnectionLost is delivered, so the next onConnectedToRoom sends
   * onConnectionRecovery once and clears it. enterRoom resets it for a fresh session.
   */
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
  /**
   * Uptime stamp taken in enterRoomInternal. onConnectedToRoom subtracts it to report the join
   * duration to onEnterRoom and to the event upload.
   */
  private long tsRoomEnter;
  /**
   * Main-stream publish request times written by startPublish. onPublish uses the wall-clock value
   * to compute request-to-published time, and getStatistics hands the uptime value to reports. The
   * two tsSecond fields below do the same for the sub stream.
   */
  private long tsPublish = 0;
  private long tsPublishRtc = 0;
  private long tsSecondPublish = 0;
  private long tsSecondPublishRtc = 0;
  /**
   * Keyed by stream label. startRemoteViewInternal stores the view start time here.
   * onReceiveFirstVideoPacket measures from it and then overwrites it with the packet time, so
   * onFirstRenderedVideoFrame logs packet-to-render time rather than view-to-render time.
   */
  private final HashMap<String, Long> tsRemoteVideoMap = new HashMap<>();
  /**
   * Label to wall-clock time at which the audio subscribe started, kept for statistics.
   *
   * Subscribe request times keyed by stream label. onSubscribe reads them to measure how long a
   * subscription took.
   *
   * Keyed by stream id; holds the wall-clock start time for timing the first remote audio
   * packet.
   */
  private final HashMap<String, Long> tsSubscribeAudioMap = new HashMap<>();
  /**
   * Label to the time startRemoteViewInternal began. onSubscribe prefers this value over the audio
   * map when timing a subscription, and exitRoomInternal clears both maps.
   */
  private final HashMap<String, Long> tsSubscribeVideoMap = new HashMap<>();

  /**
   * Index into cameraManager's cameras, exposed as a decimal string by getCurrentCameraDeviceId.
   * selectMainVideoCapture clamps an out-of-range value to the last camera: with 2 cameras an id
   * of 5 becomes 1. With no camera it becomes -1, and preview fails with ERR_CAMERA_NOT_EXIST.
   */
  private int currentCameraId = 0;

  // rtc infos
  // key: userId + mainStream
  private ConcurrentHashMap<String, HiCloudRTCBase.VideoFillMode> remoteScalingType = new ConcurrentHashMap<>();

  // meetings infos
  private MeetingRequestInfo meetingRequestInfo = null;
  /**
   * Mic and camera both start muted. unPublishLocalVideo reads these flags to decide between a
   * full unpublish and a video-only attribute update.
   *
   * Mic and camera start muted, and the main stream sends these as muted until they are changed.
   *
   * True while main local audio is not started; only startLocalAudioInternal and
   * stopLocalAudioInternal change it.
   */
  private boolean micMute = true;
  /**
   * Main camera state. Preview start clears it; stopping main preview or muting local video sets
   * it. startPublish, the attribute updates and getStatistics OR it into the main stream's video
   * mute.
   */
  private boolean cameraMute = true;
  /**
   * While true, every remote audio mute request in muteRemoteAudio resolves to muted, and streams
   * added by onRemoteUsers start with their local audio mute status equal to it.
   * muteAllRemoteAudio sets it and enterRoom resets it.
   */
  private boolean muteAllRemote = false;

  // HiCloudStatistics parameters
  private boolean statisticsEnable = true;
  /**
   * Full statistics period in milliseconds. setParameters receives seconds, so a value of 3
   * becomes 3000. It is read only when statistics start on the first onConnectedToRoom.
   */
  private int statisticInterval = 1000 * 5;
  /**
   * Simple audio report period in milliseconds. onSimpleAudioStatsReport also adds it as one time
   * step to the speaking counters, so each call is treated as one period. At 200, eight quiet
   * reports give 1600 ms and pass the 1500 ms silence limit.
   */
  private int simpleAudioStatsInterval = 200;
  /**
   * Period passed to startCheckEfbControl when the room is first joined with EFB enabled.
   */
  private int getCheckEfbControlInterval = 100;
  /**
   * Delay between checkEfbControl runs, copied from the requested interval when checking starts.
   */
  private int checkEfbControlInterval;
  /**
   * True once howling has been reported, so onAudioHowling fires only once per detection. It is
   * reset when checking starts, when muteLocalAudio mutes or unmutes with EFB on, and when a run
   * finds checking stopped.
   */
  private boolean isMuteLocalAudioChecked = false;
  /**
   * Keeps the checkEfbControl loop alive. Once cleared, the next queued run stops rescheduling
   * itself.
   */
  private boolean efbCheckStarted = false;
  /**
   * Pauses detection without ending the loop. Muting the mic clears it, and unmuting sets it again
   * from a task queued 100 ms later.
   */
  private boolean efbNeedCheck = false;
  private static final int SECOND_TO_MILLISECOND_FACTOR = 1000;
  public static final int DEFAULT_STATISTICS_INTERVAL = 1000 * 5;
  private static final int DEFAULT_SIMPLE_AUDIO_STATS_INTERVAL = 200;
  private static final int DEFAULT_GET_EFB_CONTROL_RESULT_INTERVAL = 100;

  /**
   * Clarity mode this client requested through setVideoOption. onToken sends it with the connect
   * request, and setVideoClarityMode forwards it over signaling when already in a room.
   */
  private int localVideoMode = HiCloudRTCBase.VideoMode.FluentFirst;
  /**
   * Mode announced by the room through onVideoClarityModeSet. With ClarityFirst,
   * applyVideoPublishLayers encodes at least enough layers to reach the first one of 230400 pixels
   * or more. Reset to FluentFirst on exit.
   */
  private int roomVideoMode = HiCloudRTCBase.VideoMode.FluentFirst;

  // speaking detection
  private HashMap<String, HiCloudRTCBase.AudioInspireInfo> audioInspireInfoMap = new HashMap<>();
  /**
   * Timestamps for notifyLocalUserSpeaking's speaking-while-muted detection. enterRoom zeroes all
   * four.
   */
  HiCloudRTCBase.LocalAudioInfo localUserAudioInfo = new HiCloudRTCBase.LocalAudioInfo();
  /**
   * Arms the one-shot onLocalUserSpeaking event. It is cleared when the event fires and set again
   * when the mic is found unmuted or a room is entered.
   */
  boolean enableNotifyLocalUserSpeaking = true;

  /**
   * Remembered so addCallback can replay readiness to a handler registered after the resource
   * check finished.
   */
  private boolean effectResourceReady = false;
  /**
   * Last mirror value requested for the camera. It is applied at once or, during a camera switch,
   * by onCameraOpening.
   */
  private boolean viewMirror = false;
  /**
   * True from switchCameraInternal until the next onCameraOpening. It is read and written only
   * inside synchronized(this) blocks, and while it is set setViewMirror records the value without
   * applying it.
   */
  private boolean cameraSwitching = false;

  /**
   * @param context Android环境上下文
   */
  public HiCloudService(@NonNull Context context) {
    // The logging singleton is created before any component below is built.
    HiCloudLog.sharedInstance();
    // Only the application context is kept, so the service does not hold on to a caller's
    // Activity.
    mContext = context.getApplicationContext();
    serviceThread = new HiCloudThreadHelper("HiCloudService");
    audioManager = HiCloudAudioManager.sharedInstance(mContext, serviceThread);
    cameraManager = new HiCloudCameraManager(mContext);
    projectionManager = new HiCloudMediaProjectionManager(mContext);
    peerConnectionManager = new PeerConnectionManager(mContext, this, this, this, null);
    // The effect-module result is posted to serviceThread. Only a failure is reported, as
    // ERR_VIDEO_EFFECT_FAIL through whatever handler is registered when the task runs.
    peerConnectionManager.setEffectModuleStatus(
        effectReady ->
            serviceThread.postRunnable(
                () -> {
                  if (!effectReady) {
                    reportError(
                        HiCloudRTCCode.HiCloudRTCErrorCode.ERR_VIDEO_EFFECT_FAIL,
                        "failed to initialize effect module, please check effect authorization!!!");
                  }
                }));
    peerConnectionManager.setAudioVolumeCallback(this);

    hiCloudStatistics = new HiCloudStatistics(mContext, this);
    // Resource readiness goes through setEffectResourceReady, which stores the flag for later
    // addCallback replays.
    resourceHelper = new ResourceHelper(mContext, ready -> setEffectResourceReady(ready));

    mUsbDevice = new HiCloudUsbDevice(mContext, this);

    // initialize signaling object
    signalingClient = new HiCloudSignalingClient(this);
    // initialize token service object
    tokenServiceClient = new HiCloudTokenClient(this);

    // The monitor is given serviceThread as well as this callback.
    networkMonitor = new HiCloudNetworkMonitor(mContext, serviceThread);
    networkMonitor.setNetworkStatusCallBack(this);
  }

  private static final int DEFAULT_RE_CONNECT_INTERNAL = 1000 * 5;

  /**
   * Reconnect task. onTokenError and onChannelDisconnect queue this object five seconds ahead
   * after removing any queued copy, so only one reconnect waits at a time. Each run restarts the
   * token request with the saved request values; if the room was exited meanwhile,
   * meetingRequestInfo is null and the run does nothing. A new token then goes through onToken,
   * and through onConnectedToRoom's re-enter branch when a token was already held.
   */
  @Override
  public void run() {
    if (meetingRequestInfo != null) {
      startGetRoomToken(
          meetingRequestInfo.appId,
          meetingRequestInfo.roomId,
          meetingRequestInfo.userId,
          meetingRequestInfo.userToken);
      HiCloudLog.i(TAG, "signal client disconnected, delay and retry");
    }
  }

  /**
   * Feeds local speaking detection. The sample count is bytes divided by bitDepth times channels,
   * so bitDepth acts as bytes per sample here: 1920 bytes at bitDepth 2 and one channel give 960
   * samples. Frames arriving outside a room are discarded once the task runs.
   */
  @Override
  public void onNotifyAudioVolume(HiCloudRTCBase.AudioFrame audioFrame, boolean isSub) {
    // Sub-stream frames are dropped here, before any task is posted to the service thread.
    if (isSub) return;

    serviceThread.postRunnable(
        () -> {
          if (!isRoomEntered()) return;
          notifyLocalUserSpeaking(
              audioFrame.data,
              audioFrame.data.length / (audioFrame.bitDepth * audioFrame.channel),
              audioFrame.bitDepth);
        });
  }

  /**
   * Each unplug reports WARNING_LOCAL_MEDIA_STREAM_STOPPED without stopping any stream. Every plug
   * or unplug, including unlisted device types, is forwarded as onDeviceChange with Add or Remove.
   */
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

  /**
   * Not posted, so it runs on the calling thread: the ResourceHelper callback's thread or
   * addCallback's task.
   */
  private void setEffectResourceReady(boolean ready) {
    HiCloudLog.d(TAG, "setEffectResourceReady:" + ready);
    effectResourceReady = ready;
    if (eventHandler != null) eventHandler.onEffectResourceReady(ready);
  }

  /**
   * Chooses the main capture source in priority order: a customized stream, then a configured file
   * or external capture left as is, then the default camera. It returns false only on the camera
   * path, when no camera exists or CAMERA permission is missing, after reporting and uploading the
   * error.
   */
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
    // enableCustomizedMainStream is called again on every selection.
    if (cameraManager.isCustomizedMainStream()) {
      cameraManager.enableCustomizedMainStream();
    } else if (cameraManager.isFileCapturedMainStream()
            || cameraManager.isExternalMainStream()) {
      // do nothing
    } else {
      // 检查并更新默认相机使能状态
      if (currentCameraId < 0 || currentCameraId >= cameraManager.getCount()) {
        // For example, currentCameraId 2 with 2 cameras becomes 1; with no cameras it becomes -1
        // and the next check fails.
        currentCameraId = cameraManager.getCount() - 1;
      }
      if (currentCameraId < 0) {
        reportError(
                HiCloudRTCCode.HiCloudRTCErrorCode.ERR_CAMERA_NOT_EXIST,
                "no camera found, please check");
        onLocalRtcErrorUpload(true, "2", LogReport.ErrorCode.CAPTURER.key(), "not exist");
        return false;
      }
      // Only the camera path needs this permission; customized, file and external sources skip it.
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

  /**
   * Starts the main capture and local render. videoView may be null, as it is from
   * publishLocalVideo. When selectMainVideoCapture fails, it returns before touching cameraMute or
   * any stream state.
   */
  private void startLocalPreviewInternal(HiCloudVideoView videoView, boolean sendStream) {
    if (!selectMainVideoCapture()) return;
    // update status
    HiCloudStreamParameters localStreamParameters = findOrCreateLocalStreamParameter(true);
    HiCloudCaptureProxy mainCaptureStream = cameraManager.getMainCapture();
    peerConnectionManager.startLocalPreview(mainCaptureStream, videoView, this, localStreamParameters.getLabel(), true);
    // The stored fill mode and mirror are reapplied, so settings made before preview take effect
    // on the new view.
    peerConnectionManager.setLocalViewMode(true, localStreamParameters.getDisplayMode());
    peerConnectionManager.setLocalViewMirror(true, viewMirror);
    // The camera runs in both cases, so cameraMute is cleared first. When sending,
    // localMediaStart handles the rest; preview only announces local video here.
    cameraMute = false;
    if (sendStream) {
      // localMediaStart publishes or updates attributes according to the stream's current video
      // mute status.
      localMediaStart(localStreamParameters);
    } else {
      if (eventHandler != null) {
        eventHandler.onLocalVideoAvailable(true);
      }
    }
  }

  /**
   * Reached only through startLocalSubview, after a custom, external or projection source was
   * confirmed. The sub stream's video mute is cleared before localMediaStart, so the publish or
   * attribute update announces video on. A new sub capture is created from projectionManager on
   * each start.
   */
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

  /**
   * Main and sub stop differently. The main path stops rendering, marks the camera muted and
   * notifies, leaving any publication to unPublishLocalVideo. The sub path releases the
   * projection, marks sub video muted and calls localMediaStop, which unpublishes when sub audio
   * is also muted and otherwise sends a video-muted update. Returns early when the stream was
   * never created.
   */
  private void stopLocalPreviewInternal(boolean main, boolean clear) {
    HiCloudLog.d(TAG, "stopLocalPreviewInternal, isMain:" + main);
    HiCloudStreamParameters localStreamParameters = findLocalStreamParameters(main);
    if (localStreamParameters == null) return;
    peerConnectionManager.stopLocalPreview(main, clear);
    if (main) {
      cameraMute = true;
      if (eventHandler != null) eventHandler.onLocalVideoAvailable(false);
    } else {
      projectionManager.release();
      localStreamParameters.setLocalVideoMuteStatus(true);
      localMediaStop(localStreamParameters, true);
    }
  }

  /**
   * Posting keeps the handler swap in order with queued work, so tasks queued earlier still see
   * the previous handler. A readiness result that arrived earlier is replayed to the new handler.
   */
  @Override
  public void addCallback(HiCloudRTCEventHandler eventHandler) {
    serviceThread.postRunnable(
        () -> {
          HiCloudLog.d(TAG, "add callback");
          this.eventHandler = eventHandler;
          if (effectResourceReady) setEffectResourceReady(true);
        });
  }

  @Override
  public void removeCallback(HiCloudRTCEventHandler eventHandler) {
    // The argument is not compared; whichever handler is registered is cleared.
    serviceThread.postRunnable(
        () -> {
          HiCloudLog.d(TAG, "remove callback");
          this.eventHandler = null;
        });
  }

  @Override
  public void checkResourceReady() {
    // The result arrives through the callback given to ResourceHelper in the constructor.
    resourceHelper.checkResourcePrepared(mContext);
  }

  /**
   * When true, remote streams are subscribed or rendered only while needSubscribe() holds, and
   * onAddStream skips automatic audio subscription. The setter writes it on the caller's thread.
   */
  private boolean bDynamicSubscribe = false;//是否动态订阅
  @Override
  public void setDynamicSubscribe(boolean bDynamicSubscribe) {this.bDynamicSubscribe=bDynamicSubscribe;}

  /**
   * Parameters are checked on serviceThread, and any empty id or token is reported as
   * ERR_UNSUPPORTED_PARAM. A call made while a room is entered or being entered is dropped with
   * only a log line. onToken also posts its work, so the state reset in this task completes before
   * the signaling connection is attempted.
   */
  @Override
  public void enterRoom(
      String appId, String token, String roomId, String userId, int userRole, String displayName) {
    serviceThread.postRunnable(
        () -> {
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

          // The request is recorded and the token fetch started before the flags below are reset.
          // All of it runs in this one task, so no callback observes the in-between state.
          if (!enterRoomInternal(appId, roomId, userId, token, userRole)) {
            HiCloudLog.w(
                TAG, "duplicated enterRoom:" + roomId + ",userId:" + userId);
            return;
          }
          HiCloudLog.w(TAG, "enterRoom: " + getVersionPrint());
          // Session flags return to their defaults, so nothing from a previous room carries into
          // this one.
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
          // start audio relative resources; device changes go to the event handler
          audioManager.start(new HiCloudAudioEvents(this));
          // enumerate connected usb devices
          mUsbDevice.getUsbMediaDevice();
        });
  }

  /**
   * Clearing the queue first drops every pending task: reconnects, publish retries and any
   * requests the app queued that have not run. The teardown task is then the next to run.
   */
  @Override
  public void exitRoom() {
    serviceThread.removeAllCallbacks();
    serviceThread.postRunnable(
        () -> {
          HiCloudLog.w(TAG, "exitRoom: " + getVersionPrint());
          // stopLocalAudio, stopLocalPreview and unPublishLocalVideo detect serviceThread and run
          // inline, so their signaling goes out while room data still exists.
          stopLocalAudio();
          stopLocalPreview();
          unPublishLocalVideo();
          // This may create a local entry if none exists; exitRoomInternal clears the list
          // afterwards.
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
          // A second parameters entry is taken as the sub stream, and its leave event is reported
          // separately.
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
          // exitRoomInternal clears all room data; audio resources are stopped only after that.
          exitRoomInternal(true);
          audioManager.stop();
        });
  }

  @Override
  public void switchRole(int role) {
    // Outside a room the request is ignored without a warning. Asking for the current role gives
    // WARNING_DUPLICATED_SETTING. The stored role changes only when onRoleSwitched confirms the
    // switch.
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
   * Always logs; the handler is notified only if one is registered.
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

  /**
   * Returns the first entry marked local, appending a new one if none exists. The new entry's user
   * id comes from getLocalUserId and is null before entering; onRemoteUsers sets it again.
   */
  private HiCloudStreamInfo findOrCreateLocalStreamInfo() {
    HiCloudStreamInfo result = null;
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

  /**
   * Keeps one parameters object per main flag in the local entry, created on first use with the
   * local and main flags already set.
   */
  private HiCloudStreamParameters findOrCreateLocalStreamParameter(boolean main) {
    HiCloudStreamInfo localStreamInfo = findOrCreateLocalStreamInfo();
    HiCloudStreamParameters result = null;
    for (HiCloudStreamParameters parameters : localStreamInfo.getParameters()) {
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
    // startLocalPreviewInternal may already publish through localMediaStart using the old video
    // mute flag. Clearing the flag afterwards and calling updateVideoAttributeInternal is what
    // announces unmuted video. Outside a room, or before the stream has a label, only local state
    // changes.
    serviceThread.postRunnable(
        () -> {
          HiCloudLog.d(TAG, "publishLocalVideo:" + videoInfo);
          // 启动本地预览
          startLocalPreviewInternal(null, true);
          HiCloudStreamParameters streamParameters = findOrCreateLocalStreamParameter(true);
          streamParameters.setLocalVideoMuteStatus(false);
          // 更新参数
          Map<String, String> infoUpdated = new HashMap<>();
          updateVideoInfo(infoUpdated, streamParameters, videoInfo);
          if(infoUpdated.size()>0) updateUserDefinedStreamInfo(infoUpdated);
          // 更新视频属性
          if(isRoomEntered() && !TextUtils.isEmpty(streamParameters.getLabel()))
            updateVideoAttributeInternal(streamParameters, streamParameters.getLabel(), false);
          else
            HiCloudLog.d(TAG, "publishLocalVideo return " + cameraMute);
    });
  }

    @Override
    public void unPublishLocalVideo() {
        // Runs inline when already on serviceThread, which exitRoom relies on. The preview is
        // stopped only when the camera is already muted. Outside a room, or before a publishId
        // exists, only the mute flag changes.
        Runnable task = () -> {
            HiCloudLog.d("HiCloudService", "unPublishLocalVideo");
            HiCloudStreamParameters parameters = findOrCreateLocalStreamParameter(true);
            parameters.setLocalVideoMuteStatus(true);
            if(cameraMute)
                stopLocalPreviewInternal(true, true);

            if (isRoomEntered() && !TextUtils.isEmpty(parameters.getPublishId())) {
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
        };
        if (serviceThread.isCurrent()) task.run(); else serviceThread.postRunnable(task);
    }

    @Override
    public void updateStreamInfo(String mainStreamInfo, String  subStreamInfo) {

        // A null argument leaves that stream's info untouched. Changes for both streams go out in
        // one updateUserDefinedStreamInfo call, and only streams already published contribute.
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
     * The trace id is the publishId of the matching local main or sub parameters, or an empty
     * string when there are none. Calling it may add an empty local entry through
     * findOrCreateLocalStreamInfo.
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
     * Same lookup as onLocalRtcErrorUpload, but always for the main stream.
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
        // Dropped unless the room is entered; a null recipient list becomes an empty list in
        // sendMessageTo.
        serviceThread.postRunnable(() -> sendMessageTo(userIds, message));
    }


    @Override
    public void startLocalPreview(HiCloudVideoView view) {
        // Local preview without publishing: sendStream false only announces local video
        // availability.
        serviceThread.postRunnable(() -> {
            HiCloudLog.startLogging();
            startLocalPreviewInternal(view, false);
        });
    }

    @Override
    public void startLocalSubview(HiCloudVideoView view, String videoInfo) {
        serviceThread.postRunnable(() -> {
            // Without a customized, external or screen projection source the request is ignored
            // silently.
            if (cameraManager.isCustomizedSubStream() || cameraManager.isExternalSubStream() || projectionManager.enabled()) {
                startLocalSubviewInternal(view, videoInfo);
            }
        });
    }

    @Override
    public void stopLocalPreview() {
        // The view is cleared only when main video is also marked muted. After unPublishLocalVideo
        // the stop clears it; otherwise clear is passed as false. Runs inline on serviceThread.
        Runnable task = () -> {
            HiCloudStreamParameters streamParameter = findLocalStreamParameters(true);
            if (streamParameter != null) {
                stopLocalPreviewInternal(true, streamParameter.getLocalVideoMuteStatus());
            }
        };
        if (serviceThread.isCurrent()) task.run(); else serviceThread.postRunnable(task);
    }

    @Override
    public void stopLocalSubview() {
        // The sub view is always cleared.
        serviceThread.postRunnable(() -> stopLocalPreviewInternal(false, true));
    }

    @Override
    public void startRemoteView(String userId, HiCloudVideoView view, int videoLayer) {
        serviceThread.postRunnable(() -> startRemoteViewInternal(userId, true, view, videoLayer));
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
        // Stops rendering and closes every remote stream, which unsubscribes those holding a
        // subscribeId. The users and their parameters stay in streamInfos.
        serviceThread.postRunnable(() -> {
            for (HiCloudStreamInfo streamInfo :
                    streamInfos) {
                for (HiCloudStreamParameters streamParameter : streamInfo.getParameters()) {
                    if (streamParameter.isLocal()) continue;
                    peerConnectionManager.stopRemotePreview(streamParameter.getLabel());
                    closeStream(streamParameter, streamInfo.getUserId());
                }
            }
        });
    }

    @Override
    public void closeAndUnSubscribeAllStreams (String userId) {
        // Re-posts itself when called off serviceThread. Remote streams without a label are
        // skipped, and the user's entry is kept; only subscriptions and peer connections end.
        if(!serviceThread.isCurrent()){
            serviceThread.postRunnable(() -> closeAndUnSubscribeAllStreams(userId));
            return;
        }
        HiCloudLog.d("HiCloudService", "closeAndUnSubscribeAllStreams " + userId);
        HiCloudStreamInfo streamInfo = findStreamInfoById(streamInfos, userId);
        if (streamInfo == null)
            return;
        for (HiCloudStreamParameters streamParameter : streamInfo.getParameters()) {
            if (streamParameter.isLocal() || TextUtils.isEmpty(streamParameter.getLabel()))
                continue;

            closeStream(streamParameter, streamInfo.getUserId());
        }
    }

    @Override
    public void muteRemoteVideo(String userId, boolean mute) {
        // Main stream only. A request matching the current local state is ignored, and unmuting is
        // refused while the publisher has video muted. Otherwise the stream is closed under
        // dynamic subscription, or an existing subscribed connection is muted or unmuted. If
        // neither applies, a subscription starts, through startRemoteViewInternal when a render
        // view is attached.
        serviceThread.postRunnable(() -> {
            HiCloudStreamParameters streamParameter = findUserStreamParameters(userId, true);
            if (streamParameter != null && !streamParameter.isLocal()) {
                HiCloudLog.d("HiCloudService", "muteRemoteVideo " + userId + " " + mute);
                if (streamParameter.getLocalVideoMuteStatus() == mute) {
                    HiCloudLog.w("HiCloudService", "muteRemoteVideo repeatedly");
                    return;
                }
                if (!mute && streamParameter.isVideoMute()) {
                    HiCloudLog.w("HiCloudService", "muteRemoteVideo: ignore unmute because remote is mute");
                    return;
                }

                streamParameter.setLocalVideoMuteStatus(mute);
                if (bDynamicSubscribe && !streamParameter.needSubscribe()) {
                    HiCloudLog.d("HiCloudService", "muteRemoteVideo, close stream ");
                    closeStream(streamParameter, userId);
                    return;
                }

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
            // Needs a labelled local main stream; otherwise
            // WARNING_INVALID_OPERATION_NO_LOCAL_STREAM is reported. cameraMute follows the
            // effective value, and the server is told only once the stream has a publishId.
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
            // The fill mode is stored on the parameters, so startLocalPreviewInternal reapplies it
            // to a later view.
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
        // Stored per user and stream type even before the stream exists; startRemoteViewInternal
        // applies it to later views.
        serviceThread.postRunnable(() -> setRemoteViewFillModeInternal(userId, true, fillMode));
    }

    @Override
    public void setVideoOption(int clarityType) {
        // setVideoClarityMode re-posts itself to serviceThread, so the mode is stored there.
        setVideoClarityMode(clarityType, true);
    }

    @Override
    public void setLocalViewMirror(boolean mirror) {
        // Customized, file and external sources mirror immediately. Camera mirroring goes through
        // setViewMirror, which defers the change while a camera switch is in progress.
        serviceThread.postRunnable(() -> {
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
        // The EFB flag is read on the first room entry to start the howling check, and by
        // muteLocalAudio. Toggling it here does not start or stop that loop.
        serviceThread.postRunnable(() -> peerConnectionManager.setEnableAudioEFB(enable));
    }

    @Override
    public void startLocalAudio() {
        // startLocalAudioInternal would re-post itself anyway.
        serviceThread.postRunnable(() -> startLocalAudioInternal(true));
    }

    @Override
    public void stopLocalAudio() {
        // Not posted here. stopLocalAudioInternal re-posts itself when needed and runs inline on
        // serviceThread, as exitRoom requires.
        stopLocalAudioInternal(true);
    }

    @Override
    public void muteLocalAudio(boolean mute, boolean isManualOperation) {
        // Re-posts itself off serviceThread. micMute and the transport mute always follow the
        // request. Only a manual operation also stores the stream's mute status, notifies the
        // handler and signals the new attributes.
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
                // The local user's speaking state is dropped, and an empty volume callback clears
                // the indicator.
                HiCloudRTCBase.AudioInspireInfo localInspireInfo = audioInspireInfoMap.get(getLocalUserId());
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
                // With EFB on, muting stops checks at once. Unmuting resets the control state now
                // but sets efbNeedCheck only from the task queued 100 ms later.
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
     * Re-posts itself off serviceThread. muteAllRemote forces mute, so a request to unmute still
     * mutes while it is set. Unmuting is also skipped while the publisher has audio muted, whereas
     * muting always goes through. updateRemoteStreamAudioAttributes subscribes when no
     * subscription exists yet.
     */
    private void muteRemoteAudio(String userId, boolean mute, boolean mainStream) {
        if(!serviceThread.isCurrent()){
            serviceThread.postRunnable(() -> muteRemoteAudio(userId, mute, mainStream));
            return;
        }
        HiCloudLog.d("HiCloudService", "muteRemoteAudio userId:" + userId + ",mute:" + mute + ",isMain:" + mainStream);
        HiCloudStreamParameters streamParameter = findUserStreamParameters(userId, mainStream);
        if (streamParameter != null) {
            boolean muteAudio = muteAllRemote || mute;
            if (muteAudio || !streamParameter.isAudioMute()) {
                peerConnectionManager.muteRemoteAudio(streamParameter.getLabel(), muteAudio);
                updateRemoteStreamAudioAttributes(streamParameter, muteAudio);
            }
        }
    }

    @Override
    public void muteAllRemoteAudio(boolean mute) {
        // Ignored, with the flag left unchanged, until a token is held. The local user's entry and
        // streams whose publisher muted audio are skipped. The flag is stored so streams added
        // later start with the same audio state.
        serviceThread.postRunnable(() -> {
            HiCloudLog.d("HiCloudService", "muteAllRemoteAudio:" + mute);
            if (tokenParams == null)
                return;

            muteAllRemote = mute;
            for (HiCloudStreamInfo streamInfo :
                    streamInfos) {
                if (TextUtils.equals(streamInfo.getUserId(), tokenParams.userId)) {
                    continue;
                }
                for (HiCloudStreamParameters streamParameter : streamInfo.getParameters()) {
                    if (streamParameter.isAudioMute()) {
                        continue;
                    }
                    streamParameter.setLocalAudioMuteStatus(mute);
                    boolean videoMute = streamParameter.getLocalVideoMuteStatus();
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
        // Only inside a room; outside it WARNING_ROOM_DISCONNECT is reported and nothing changes.
        serviceThread.postRunnable(() -> {
            HiCloudLog.d("HiCloudService", "enableLocalAudioDetect:" + enable);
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
        // The camera manager itself serves as the device collection.
        return cameraManager;
    }

    @Override
    public void setCurrentCameraDeviceId(String deviceId, boolean needReopen) {
        // The id is the decimal camera index, so "1" selects index 1. Non-numeric, empty or
        // out-of-range ids report ERR_UNSUPPORTED_PARAM. Choosing the current camera again is
        // ignored unless needReopen is true.
        serviceThread.postRunnable(() -> {
            if (!TextUtils.isEmpty(deviceId)) {
                try {
                    int cameraId = Integer.parseInt(deviceId);
                    if (cameraId < 0 || cameraId >= cameraManager.getCount()) {
                        reportError(HiCloudRTCCode.HiCloudRTCErrorCode.ERR_UNSUPPORTED_PARAM, "bad camera deviceId");
                        return;
                    }
                    if (currentCameraId == cameraId && !needReopen) {
                        HiCloudLog.w("HiCloudService", "switch camera " + currentCameraId + " but this camera is already used");
                        return;
                    }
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
        // Returns the selected device's toString form, or null when none is selected.
        HiCloudRTCBase.AudioDeviceEx audioDevice = audioManager.getSelectedAudioDevice();
        if (null != audioDevice) {
            return audioDevice.toString();
        } else {
            return null;
        }
    }

    @Override
    public List<HiCloudRTCBase.AudioDeviceEx> getAvailableAudioDevices() {
        return audioManager.getAvailableAudioDevice();
    }

    @Override
    public void setBeautyEffect(HiCloudRTCBase.VideoEffectType videoEffectType, HiCloudRTCBase.VideoEffectStatus videoEffectStatus, float level) {
        peerConnectionManager.setBeautyEffect(videoEffectType, videoEffectStatus, level);
    }

    @Override
    public void setWaterMark(HiCloudRTCBase.VideoStreamType type, Bitmap source, float location_x, float location_y, float width, float height) {
        // VideoStreamType.Main maps to index 0, and every other type maps to 1.
        peerConnectionManager.setWaterMark(type==HiCloudRTCBase.VideoStreamType.Main?0:1, source, location_x, location_y, width, height);
    }

    @Override
    public void setEffectLicensePath(String licensePath) {
        // An empty or null path is ignored.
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
        // The single-argument form uses an interval of 1.
        peerConnectionManager.setPortraitFaceCallback(callback, 1);
    }


    @Override
    public void setPortraitFaceCallback(HiCloudRTCEventHandler.IHiCloudRTCPortraitFaceCallback callback, int interval) {
        // An interval of 0 or less only logs a warning; no callback is set here.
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
        // The capture mode changes on serviceThread, where selectMainVideoCapture checks it at the
        // next preview or audio start.
        serviceThread.postRunnable(() -> {
            if (enable) {
                cameraManager.enableCustomizedMainStream();
            } else {
                cameraManager.releaseMainStream();
            }
        });
    }

    @Override
    public void enableFileVideoCapture(String filePath, boolean dump) {
        serviceThread.postRunnable(() -> {
            // Only an existing file enables file capture; a missing file changes nothing.
            if (new File(filePath).exists()) {
                cameraManager.enableFileMainStream(filePath, dump);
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
                // Custom encoders are installed only for 1 to 3 handlers, and whether a camera
                // handler is absent is passed along as a flag. Disabling releases that stream's
                // capture and its custom encoder.
                if (encoderHandler != null && encoderHandler.length > 0 && encoderHandler.length <= 3) {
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

    /**
     * Frames go through serviceThread, so they stay in order with the enable and release calls
     * queued before them.
     */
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
        // Unlike the main variant, this runs on the caller's thread.
        peerConnectionManager.enableCustomAudioCapture(enable, true);
    }

    @Override
    public void enableMediaProjectionCapture(@Nullable Intent intent) {
        // Below Lollipop the call only logs.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            HiCloudLog.w(TAG, "enableMediaProjectionCapture, unsupported");
            return;
        }

        serviceThread.postRunnable(() -> {
            HiCloudLog.d(TAG, "enableMediaProjectionCapture:" + intent);
            if (intent != null) {
                // Initialising again while the sub stream is live is allowed; it only logs a
                // warning.
                if (projectionManager.enabled()) {
                    HiCloudStreamParameters parameters = findLocalStreamParameters(false);
                    if (parameters != null && !parameters.getLocalVideoMuteStatus()) {
                        HiCloudLog.w(TAG, "enableMediaProjectionCapture after sub-stream starting");
                    }
                }

                projectionManager.initProjection(intent);
                // Playback audio capture gets the projection only on Android Q and later; earlier
                // versions pass null.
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
        // Native handler types reach the handler as "AudioInput", "AudioOutput" or "Unknown".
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
        // Settings apply in order on serviceThread. Disabling only switches reporting off and
        // leaves the stored ids in place.
        serviceThread.postRunnable(() -> {
            LogReport.Get().LogOnOff(enable);
            if (enable) {
                LogReport.Get().UpdateDeviceId(deviceId);
                LogReport.Get().UpdateDeviceType(deviceType);
                LogReport.Get().Privatization(isPrivatization);
                if (!isPersistReport) {
                    // In non-persistent mode ":memory:" is passed instead of a directory.
                    LogReport.Get().Initialize(":memory:");
                } else {
                    // Persistent reports go to the app's external files directory.
                    // getExternalFilesDir returns null when external storage is unavailable, and
                    // the internal files directory is used instead.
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
        // Re-posts itself off serviceThread. Inside a room, differing ids are only logged, and the
        // new values still overwrite the report identity.
        if (!serviceThread.isCurrent()) {
            serviceThread.postRunnable(() -> updateQosReportInfo(roomId, userId, userName));
            return;
        }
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

    public void dispose() {
        HiCloudLog.d(TAG, "dispose");
        // All teardown runs as one task after the work already queued. It stops audio, network,
        // peer connections, USB, signaling, token and statistics before the thread quits and
        // logging is destroyed.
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
     * Attaches the view, starts remote rendering, then either subscribes or adjusts an existing
     * subscription. Unknown users are ignored. Under dynamic subscription the view is stored, but
     * nothing is rendered or requested while needSubscribe() is false.
     */
    private void startRemoteViewInternal(String userId, boolean isMainStream, HiCloudVideoView videoView, int videoLayer) {
        HiCloudStreamParameters streamParameters = findUserStreamParameters(userId, isMainStream);
        if (streamParameters == null) {
            return;
        }

        streamParameters.setRender(videoView);

        // Local video is unmuted only when the publisher sends video; otherwise the view is
        // attached and video stays unrequested.
        if (!streamParameters.isVideoMute()) {
            streamParameters.setLocalVideoMuteStatus(false);
        }

        if (bDynamicSubscribe && !streamParameters.needSubscribe()) {
            HiCloudLog.d(TAG, "startRemoteViewInternal: not needed!");
            return;
        }

        // Both maps get the same start time: one feeds first-packet timing, the other subscribe
        // timing.
        tsRemoteVideoMap.put(streamParameters.getLabel(), System.currentTimeMillis());
        tsSubscribeVideoMap.put(streamParameters.getLabel(), System.currentTimeMillis());
        peerConnectionManager.startRemotePreview(isMainStream, streamParameters.getLabel(), videoView);

        // The key joins the user id and the boolean text, so "u1" with true gives "u1true".
        HiCloudRTCBase.VideoFillMode preViewOption = remoteScalingType.get(userId + isMainStream);
        HiCloudLog.d(TAG, "startRemoteViewInternal userId =" + userId + ",label:" + streamParameters.getLabel() + ",type=" + preViewOption);

        if (null != preViewOption) {
            peerConnectionManager.setViewMode(streamParameters.getLabel(), preViewOption);
        }

        // With no subscription and no request in flight, subscribe at the requested layer.
        // Otherwise switch layers when the index exists and ask for video on the current
        // subscription.
        if (TextUtils.isEmpty(streamParameters.getSubscribeId()) && !streamParameters.isRequestServer()) {
            startSubscribe(streamParameters, videoLayer);
        } else {
            final int layers = streamParameters.getVideoLayers().size();
            HiCloudLog.d(TAG, "startRemoteViewInternal: remoteLayers:" + layers + ",subscribe index:" + videoLayer);
            // With 2 layers, index 1 is applied and index 2 is skipped.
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
     * Accepts indexes 0 to size-1; with 3 layers those are 0, 1 and 2. Signaling is sent only when
     * the layer changes and a subscription exists. The index is stored either way, so reSubScribe
     * and retries reuse it. Local streams are refused.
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

    /**
     * Stops rendering and asks for video off, keeping the subscription and its audio.
     */
    private void stopRemoteViewInternal(String userId, boolean isMainStream) {
        HiCloudLog.d(TAG, "stopRemoteViewInternal " + userId + " " + isMainStream);
        final HiCloudStreamParameters streamParameters = findUserStreamParameters(userId, isMainStream);
        if (null != streamParameters) {
            peerConnectionManager.stopRemotePreview(streamParameters.getLabel());
            updateRemoteStreamVideoAttributes(streamParameters, true);
        }
    }

    private void setRemoteViewFillModeInternal(String userId, boolean isMainStream, HiCloudRTCBase.VideoFillMode mode) {
        // Stored first, so startRemoteViewInternal can reapply it to views created later.
        remoteScalingType.put(userId + isMainStream, mode);
        final HiCloudStreamParameters streamParameters = findUserStreamParameters(userId, isMainStream);
        if (null != streamParameters) {
            peerConnectionManager.setViewMode(streamParameters.getLabel(), mode);
        }
    }

    /**
     * The camera is initialised with the main stream's capture size and frame rate if needed.
     * Setting the switching flag defers mirror changes until onCameraOpening.
     */
    private void switchCameraInternal(int index, boolean reopen) {
        if (!cameraManager.cameraIsInitiated()) {
            VideoSpatialParameter parameter = peerConnectionManager.getVideoCaptureParameter(true);
            cameraManager.initCamera(parameter.width, parameter.height, parameter.fps);
        }
        cameraManager.switchCamera(index, reopen);
        setCameraSwitching(true);
    }

    private void startGetRoomToken(String appId, String roomId, String userId, String token) {
        // Each request gets a new 32-character id: a random UUID with its dashes removed. If
        // setParameters never initialised the token client, it gets default empty servers, the
        // monitor's DNS and both secure flags true. The result arrives in onToken or onTokenError.
        String requestId = UUID.randomUUID().toString().replaceAll("-", "");
        if (!tokenServiceClient.isInitialized()) {
            tokenServiceClient.init(1, "", "", "", "", "", networkMonitor.getDns(), true, true);
        }
        tokenServiceClient.startGetRoomToken(requestId, appId, token, userId, "presenter", roomId);
    }

    /**
     * Idle means neither a request nor a token. Between enterRoom and the first onConnectedToRoom
     * a request exists without a token, so the service is then neither idle nor entered.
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
     * Token values win over request values; the result is null when idle.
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
        // Role 0 may publish. Any other role, or no request at all, may not.
        return meetingRequestInfo != null && meetingRequestInfo.role == 0;
    }

    /**
     * Returns false unless idle, so only the first enterRoom after an exit starts a session.
     */
    private boolean enterRoomInternal(String appId, String roomId, String userId, String token, int role) {
        boolean entered = false;
        if (isRoomIdle()) {
            meetingRequestInfo = new MeetingRequestInfo(appId, roomId, userId, token, role);
            tsRoomEnter = SystemClock.uptimeMillis();
            startGetRoomToken(appId, roomId, userId, token);
            entered = true;
        }
        return entered;
    }

    /**
     * Leaves signaling while the room ids are still readable, then clears every room map and both
     * room objects, returning the service to idle. stillJoined goes to leaveRoom; when already
     * idle, a forced leave is sent instead. onUserLeave calls it with false when the socket
     * closed.
     */
    private void exitRoomInternal(boolean stillJoined) {
        final boolean roomIdle = isRoomIdle();
        HiCloudLog.d(TAG, "exitRoomInternal, room idle:" + roomIdle);

        hiCloudStatistics.stopSimpleAudioStatsReport();
        hiCloudStatistics.stopStatistics();
        tokenServiceClient.stopGetRoomToken();
        peerConnectionManager.closeMicrophone(false);
        // Peer connections and capture extras close before the leave message is sent.
        peerConnectionManager.close();
        peerConnectionManager.setPortraitMattingEnable(false);
        peerConnectionManager.setFaceDetectEnable(false);
        peerConnectionManager.setPortraitFaceCallback(null, 1);
        peerConnectionManager.disableCustomVideoEncoder();
        projectionManager.release();

        if (!roomIdle) {
            signalingClient.leaveRoom(getRoomId(), getLocalUserId(), stillJoined);
        } else {
            signalingClient.forceLeaveRoom(true);
        }
        if (efbCheckStarted) {
            stopCheckEfbControl();
        }

        // Renders are detached from every stream before the list is cleared.
        for (HiCloudStreamInfo streamInfo : streamInfos) {
            for (HiCloudStreamParameters streamParameters : streamInfo.getParameters()) {
                HiCloudLog.d(TAG, "exitRoomInternal:" + streamParameters.getRender() + " for " + streamInfo.getUserId());
                streamParameters.setRender(null);
            }
        }
        // Pending publish or subscribe retries are cancelled, so none fires into the next session.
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

        roomVideoMode = HiCloudRTCBase.VideoMode.FluentFirst;

        HiCloudLog.flush();
    }

    private void sendMessageTo(List<String> to, String message) {
        if (to == null) {
            to = new ArrayList<>();
        }

        if (isRoomEntered()) {
            signalingClient.sendMessageTo(this.getLocalUserId(), to, message);
        }
    }

    /**
     * Totals the layers' bitrates, raises the maximum to the token's maxVideoBW when that is
     * larger, and floors the minimum at 300. For example, layers with max 800 and 300 and min 200
     * and 50 total 1100 and 250; with maxVideoBW 2000 the request carries min 300 and max 2000.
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
        // The two values are put in order: one layer of max 200 and min 100 with no token gives
        // 200 and 300, so min 200 and max 300.
        int minBitrate = Math.min(tempMaxBitrate, tempMinBitrate);
        int maxBitrate = Math.max(tempMaxBitrate, tempMinBitrate);

        // The stored layers are what layer selection, statistics and the clarity check later read.
        List<VideoLayerInfo> videoLayers = getLayerInfoAccordingEncodeParam(layerParams);
        streamParameters.setVideoLayers(videoLayers);
        signalingClient.sendPublish(getLocalUserId(), streamParameters.getLabel(), streamParameters.getVideoInfo(),
                streamParameters.getScreenEvent(), setVideoState, videoEnable, audioEnable, maxBitrate, minBitrate, videoLayers);
    }

    private void sendUnPublish(String userId, String streamId) {
        signalingClient.sendUnPublish(userId, streamId);
    }

    /**
     * Maps a server id to a peer-connection label. The local user's streams match on publishId and
     * other users' streams on subscribeId. Returns null outside a room or with no match.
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
     * With useForUnPublish false, local streams match on publishId and remote ones on subscribeId.
     * With true, every stream matches on publishId, which is how remote publications are found.
     * Off-thread calls only log.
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
     * Local streams are matched on their label and remote streams on their publishId. Returns the
     * owning user id, or null.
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

    /**
     * Matches publishId only, for local and remote streams alike; a null id returns null at once.
     */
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

    /**
     * Matches the peer-connection label across every user.
     */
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
     * Only the first entry with this user id is searched. It returns that user's first parameters
     * with the wanted main flag, or null.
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
     * Drops the old publication, if any, and forces a new request. Force bypasses startPublish's
     * check for an existing publishId or a pending request.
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
     * Needs a token and an existing peer connection. A connected stream has its mute state resent,
     * or a new subscribe or publish if it lost its id. A stream in any other connection state is
     * republished when local and resubscribed when remote.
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
            boolean mute = streamParameters.getLocalAudioMuteStatus() || muteAllRemote;
            boolean videoMute = streamParameters.getLocalVideoMuteStatus();
            // With a token held, getLocalUserId returns tokenParams.userId, so this test and the
            // later one pick the same local streams.
            if (!TextUtils.equals(userId, getLocalUserId())) {
                if (!TextUtils.isEmpty(streamParameters.getSubscribeId())) {
                    updateStreamAttributes(streamParameters.getSubscribeId(), mute, videoMute);
                } else {
                    startSubscribe(streamParameters, streamParameters.getSubscribedLayer());
                }
            } else {
                // For the main stream the global mic and camera flags also count as muted.
                if (streamParameters.isMainStream()) {
                    mute = mute || micMute;
                    videoMute = videoMute || cameraMute;
                }
                if (streamParameters.getPublishId() != null) {
                    updateStreamAttributes(streamParameters.getPublishId(), mute, videoMute);
                } else if (!mute || !videoMute) {
                    // A local stream without a publishId is published only when at least one
                    // medium is unmuted.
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
        // Index i still advances over null entries, so layerIndex always matches the position in
        // params.
        List<VideoLayerInfo> infos = new ArrayList<>();
        if(params != null){
            for (int i = 0; i < params.size();i++){
                VideoEncodingParameter parameter =  params.get(i);
                if(parameter == null){
                    continue;
                }
                VideoLayerInfo videoLayerInfo = VideoLayerInfo.builder();
                videoLayerInfo.layerIndex = i;
                videoLayerInfo.videoParameter.width = parameter.videoParameter.width;
                videoLayerInfo.videoParameter.height = parameter.videoParameter.height;
                videoLayerInfo.videoParameter.fps = parameter.videoParameter.fps;
                // Integer midpoint of the range: min 200 and max 601 give 400.
                videoLayerInfo.targetBitrate = (parameter.minBitrate + parameter.maxBitrate) /2;
                infos.add(videoLayerInfo);
            }
        }
        return infos;
    }
    /**
     * Re-posts itself off serviceThread, and viewers get ERR_ROLE_UNAUTHORIZED. Without force it
     * publishes only when no publishId exists and no request is in flight, and a stream with both
     * media muted is never published. The request flag set at the end blocks duplicates until a
     * reply, a server error, a reconnect or an unpublish clears it.
     */
    private void startPublish(HiCloudStreamParameters streamParameters, boolean force) {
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

        // On the main stream cameraMute also disables video, so a stopped camera leads to an
        // audio-only publish.
        if (isMain) {
            videoEnable = videoEnable && !cameraMute;
        }

        HiCloudLog.d("HiCloudService", "startPublish isRoomEntered:" + isRoomEntered() + ",audio:" + audioEnable + ",video:" + videoEnable + ", micMute:" + micMute);
        // Inside a room, force skips the duplicate check: a stream already holding publishId "p1"
        // is sent again when force is true and skipped otherwise.
        if (!isRoomEntered() || !(force || TextUtils.isEmpty(streamParameters.getPublishId()) && !streamParameters.isRequestServer())) {
            return;
        }
        if (!audioEnable && !videoEnable) {
            return;
        }
        if (isMain) {
            tsPublish = System.currentTimeMillis();
            tsPublishRtc = SystemClock.uptimeMillis();
        } else {
            tsSecondPublish = System.currentTimeMillis();
            tsSecondPublishRtc = SystemClock.uptimeMillis();
        }

        List<VideoEncodingParameter> layerParams = peerConnectionManager.getVideoEncodingLayerParameter(isMain);
        // isMain is passed as sendPublish's setVideoState argument.
        sendPublish(streamParameters, isMain, videoEnable, audioEnable, layerParams);

        streamParameters.setRequestServer(true);
        // Publish and remote-request layer counts restart at the full count; onMaxEncodedLayer and
        // applyVideoPublishLayers lower them later.
        streamParameters.setPublishLayers(layerParams.size());
        streamParameters.setRemoteRequestLayers(layerParams.size());
    }

    /**
     * Only for local streams inside a room. A published stream is unpublished and its request flag
     * cleared; a stream never published only has its pending retry cancelled.
     */
    private void unPublish(String pcStreamId) {
        if (!serviceThread.isCurrent()) {
            serviceThread.postRunnable(() -> unPublish(pcStreamId));
            return;
        }
        HiCloudLog.d("HiCloudService", "unPublish:" + pcStreamId);
        HiCloudStreamParameters streamParameters = findStreamParametersByPcStreamId(pcStreamId);
        if (!isRoomEntered() || streamParameters == null || !streamParameters.isLocal()) {
            return;
        }
        if (!TextUtils.isEmpty(streamParameters.getPublishId())) {
            HiCloudLog.d("HiCloudService", "will unpublish stream: publishId:" + streamParameters.getPublishId());
            sendUnPublish(getLocalUserId(), streamParameters.getPublishId());
            streamParameters.setRequestServer(false);
        } else {
            stopRetry(pcStreamId);
        }
    }

    /**
     * Removes the queued runnable from serviceThread as well as from the map, so a cancelled retry
     * never runs.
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

    /**
     * Needs an event handler, because the app decides through canSubscribe. A stream with a
     * subscribeId, or with a request in flight, is not subscribed twice.
     */
    private void startSubscribe(HiCloudStreamParameters streamParameters, int subscribeLayer) {
        if (eventHandler == null) {
            return;
        }
        if (TextUtils.isEmpty(streamParameters.getSubscribeId()) && !streamParameters.isRequestServer()) {
            // The owner is found by the stream's publishId and handed to canSubscribe.
            String uid = findUserByPcStreamId(streamParameters.getPublishId());
            if (!eventHandler.canSubscribe(uid)) {
                HiCloudLog.d("HiCloudService", "can not subscribe " + streamParameters.getPublishId() + " uid:" + uid);
                return;
            }
            int layers = streamParameters.getVideoLayers().size();
            HiCloudLog.d("HiCloudService", "startSubscribe for " + streamParameters.getPublishId() + ",layerIndex:" + subscribeLayer + ",totalLayers:" + layers);
            // Clamp example: with 3 layers a request for 5 becomes 2 and -1 becomes 0; with no
            // layers, 0 becomes -1.
            if (subscribeLayer >= layers) {
                subscribeLayer = layers - 1;
            } else if (subscribeLayer < 0) {
                subscribeLayer = 0;
            }
            streamParameters.setSubscribedLayer(subscribeLayer);

            // Local audio is unmuted only when the publisher sends audio.
            if (!streamParameters.isAudioMute()) {
                streamParameters.setLocalAudioMuteStatus(false);
            }
            int maxBW;
            // Subscribe bandwidth is the token's maxVideoBW, or 3000 when there is no token or its
            // limit is zero.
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

    /**
     * Clears the request flag even when there is no subscription. A non-null reason goes in as
     * ReportUserEvent's second argument: closeStream passes the owner's user id there, while
     * reSubScribe and onSubscribe pass null to skip the report. The subscribeId is cleared after
     * sending.
     */
    private void unSubscribe(String userId, HiCloudStreamParameters streamParameters, String reason) {
        HiCloudLog.d("HiCloudService", "unSubscribe:" + streamParameters);
        if (streamParameters == null) {
            return;
        }
        streamParameters.setRequestServer(false);
        if (TextUtils.isEmpty(streamParameters.getSubscribeId())) {
            return;
        }
        if (reason != null) {
            LogReport.Get().ReportUserEvent(streamParameters.getPublishId(), reason, "6", -1L, streamParameters.isMainStream(), streamParameters.getVideoLayers().size(), streamParameters.getSubscribedLayer());
        }
        String streamId = streamParameters.getSubscribeId();
        HiCloudLog.d("HiCloudService", "unSubscribe id:" + streamId);
        signalingClient.sendUnSubscribe(userId, streamId);
        streamParameters.setSubscribeId(null);
    }


    /**
     * Re-posts itself off serviceThread. Drops the current subscription and subscribes again at
     * the last chosen layer, unless both audio and video are locally muted.
     */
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
        // Posted, so the lookup and the statistics removal run on serviceThread.
        serviceThread.postRunnable(() -> {
            HiCloudStreamParameters streamParameters = findStreamParametersByPcStreamId(pcStreamId);
            if (streamParameters == null) {
                return;
            }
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
    public void onToken(String requestId, String ip, int port, boolean secure, String path, boolean useHttpDns, String domain, String authToken, String authSign) {
        serviceThread.postRunnable(() -> {
            // The role is sent as channel capabilities, 0 without a request. The private id comes
            // from the previous token when reconnecting and is 0 on first join.
            int channelCaps = meetingRequestInfo != null ? meetingRequestInfo.role : 0;
            signalingClient.connectToRoom(requestId, ip, port, secure, path, useHttpDns, domain, authToken, authSign,
                    tokenParams == null ? 0 : tokenParams.privateID, localVideoMode, LogReport.Get().getDeviceType(), channelCaps);
        });
    }

    @Override
    public void onTokenError(Exception e) {
        // Reports the failure, then retries the whole token request through run() every five
        // seconds while a room request exists. After exitRoom the retry stops.
        serviceThread.postRunnable(() -> {
            reportError(HiCloudRTCCode.HiCloudRTCErrorCode.ERR_ROOM_REQUEST_TOKEN_ERROR, e.getMessage());
            onLocalRtcErrorUpload(true, "3", "1", e.getMessage());
            if (!isRoomIdle()) {
                serviceThread.removeCallback(HiCloudService.this);
                serviceThread.postRunnableDelayed(HiCloudService.this, 5 * 1000);
            } else {
                HiCloudLog.e("HiCloudService", "get token error, do not retry");
            }
        });
    }

    /**
     * Compares the lists position by position through toString, treating two nulls at one position
     * as equal. A null list on either side counts as different, so the caller then installs the
     * new servers.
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
    public void onMeetingSessionOpened(String sessionId) {
        LogReport.Get().UpdateSessionId(sessionId);
    }

    @Override
    public void onConnectedToRoom(HiCloudTokenParams params, boolean allowReconnect) {
        // Null parameters are rejected before posting.
        if (params == null) {
            HiCloudLog.e("HiCloudService", "onConnectedToRoom param error");
            return;
        }
        serviceThread.postRunnable(
                () -> {
                    // Recovery is reported before the room checks, so it is sent even if the room
                    // was exited meanwhile.
                    if (connectionLostNotify && eventHandler != null) {
                        eventHandler.onConnectionRecovery();
                        connectionLostNotify = false;
                    }

                    // Idle here means a late answer after exitRoom, which is ignored.
                    if (isRoomIdle()) {
                        return;
                    }
                    // Entered means a reconnect: ICE servers are replaced only when they differ,
                    // and the token is always replaced. The other branch is the first join, which
                    // installs ICE servers, reports the join time and starts EFB checks and
                    // statistics.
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
                        // A reconnect the server no longer allows is reported as an error; the
                        // remaining steps still run.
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
                                // Clearing the in-flight flags lets startPublish and
                                // startSubscribe send requests again after the reconnect.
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
                        tokenParams = params;
                        peerConnectionManager.setIceServers(tokenParams.iceServers);
                        // For example, entering at uptime 10000 and connecting at 10750 reports
                        // 750 ms.
                        long duration = SystemClock.uptimeMillis() - tsRoomEnter;
                        if (eventHandler != null) {
                            eventHandler.onEnterRoom(duration);
                        }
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
     * Tolerates a null list and returns the first entry with the user id.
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

    /**
     * Reconciles streamInfos with a full room snapshot from the server. It first aligns local
     * publications with the server's view, then removes users no longer present, then merges
     * remote users and streams, and finally asks the app which users to subscribe. Ignored outside
     * an entered room.
     */
    @Override
    public void onRemoteUsers(List<HiCloudStreamInfo> userStreams) {
        if (!serviceThread.isCurrent()) {
            serviceThread.postRunnable(() -> onRemoteUsers(userStreams));
            return;
        }
        if (!isRoomEntered()) {
            HiCloudLog.w("HiCloudService", "onRemoteUsers on wrong room status");
            return;
        }

        // The local entry is created if missing and stamped with the current user id, which may
        // have been null when it was created.
        HiCloudStreamInfo oldLocalParam = findOrCreateLocalStreamInfo();
        oldLocalParam.setUserId(getLocalUserId());
        HiCloudStreamInfo newLocalParam = findStreamInfoById(userStreams, getLocalUserId());
        // check and unpublish lost stream
        if (newLocalParam != null) {
            // Publications the server lists for this user that the service does not know are
            // unpublished on the server.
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
            // Known publications the server still lists are reconnected or resynced; ones it lost
            // forget their publishId and publish again.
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

        // Departed users are collected first, because remoteUserLeaveOnThread removes entries from
        // streamInfos and would break a loop over it.
        List<HiCloudStreamInfo> userNeedClose = new ArrayList<>();
        for (HiCloudStreamInfo currentInfo : streamInfos) {
            if (!currentInfo.isLocal()) {
                if (findStreamInfoById(userStreams, currentInfo.getUserId()) == null) {
                    // user leave
                    userNeedClose.add(currentInfo);
                }
            }
        }

        for (HiCloudStreamInfo currentInfo : userNeedClose) {
            remoteUserLeaveOnThread(currentInfo.getUserId());
        }

        // The snapshot's local entry is only used above and is never merged.
        for (HiCloudStreamInfo newInfo : userStreams) {
            String userId = newInfo.getUserId();
            newInfo.setLocal(TextUtils.equals(getLocalUserId(), userId));
            if (newInfo.isLocal()) {
                continue;
            }

            HiCloudStreamInfo currentInfo = findStreamInfoById(streamInfos, userId);

            List<HiCloudStreamParameters> newParams = newInfo.getParameters();
            if (newParams == null) {
                continue;
            }

            if (currentInfo == null) {
                HiCloudLog.d("HiCloudService", "add new user " + userId);
                // A new user is adopted with the snapshot's own objects. Each of its streams
                // starts locally video-muted, with audio following muteAllRemote, until
                // subscribed.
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
                // For a known user, each existing stream is matched by publishId. Matches take the
                // publisher's mute state and are resynced; the rest are removed.
                for (HiCloudStreamParameters currParam : currentParams) {
                    boolean exist = false;
                    for (HiCloudStreamParameters newParam : newParams) {
                        if (TextUtils.equals(currParam.getPublishId(), newParam.getPublishId())) {
                            // update latest status
                            currParam.setVideoMute(newParam.isVideoMute());
                            currParam.setAudioMute(newParam.isAudioMute());

                            if (newLocalParam != null) {
                                // Server-side subscriptions by this client to the stream that
                                // differ from the one held locally are unsubscribed, leaving a
                                // single subscription.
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
                    // removeStream finds the stream by publishId, closes it and tells the app the
                    // media is gone.
                    removeStream(param.getPublishId());
                }

                // check and add new stream
                List<HiCloudStreamParameters> streamNeedAdd = new ArrayList<>();
                // Here exist starts true and becomes false when the publishId is already known, so
                // true means the stream is new.
                for (HiCloudStreamParameters newParam : newParams) {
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

                // A size mismatch is only logged.
                if (currentInfo.getParameters().size() != newParams.size()) {
                    HiCloudLog.d(
                            "HiCloudService", "fatal error for " + userId + ", may lost stream");
                }
            }
        }

        // add device type map for report log
        for (HiCloudStreamInfo streamInfo : streamInfos) {
            // Every user's device type is refreshed for reporting, and each stream type without a
            // fill mode gets Fit.
            LogReport.Get()
                    .addPeerDeviceTypeMap(streamInfo.getUserId(), streamInfo.getDeviceType());
            // reset subscribe scale map
            for (HiCloudStreamParameters param : streamInfo.getParameters()) {
                boolean mainStream = param.isMainStream();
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

        // The app returns, per user id, whether to subscribe. For users marked true, streams that
        // send audio and have no subscription or request are subscribed with video muted, so only
        // audio flows until a view starts. Users left out or mapped to false stay unsubscribed.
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

                    if (bDynamicSubscribe && (!param.needSubscribe())) {
                        continue;
                    }

                    if (!param.isAudioMute()
                            && !param.isRequestServer()
                            && TextUtils.isEmpty(param.getSubscribeId())) {
                        // if subscribe video, mute audio firstly
                        param.setLocalVideoMuteStatus(true);
                        // The audio subscribe time feeds onSubscribe and the first-audio-packet
                        // timing.
                        startSubscribe(param, 0);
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
        // Re-posts itself off serviceThread. The entry is appended as received and the app is told
        // of the join; the local user is ignored. onAddStream attaches streams to an entry found
        // by user id, so this one is reused.
        if (!serviceThread.isCurrent()) {
            serviceThread.postRunnable(() -> onRemoteUser(streamInfo));
            return;
        }
        if (TextUtils.equals(streamInfo.getUserId(), getLocalUserId())) {
            HiCloudLog.w("HiCloudService", "onRemoteUser already joined:" + streamInfo.getUserId());
            return;
        }
        String userId = streamInfo.getUserId();

        int deviceType = streamInfo.getDeviceType();
        HiCloudLog.i("HiCloudService", "onRemoteUser:" + userId + ",deviceType:" + deviceType);
        LogReport.Get().addPeerDeviceTypeMap(userId, deviceType);

        streamInfos.add(streamInfo);
        if (eventHandler != null) {
            eventHandler.onUserJoin(userId);
        }
    }

    @Override
    public void onRemoteUserLeave(String userId) {
        HiCloudLog.i("HiCloudService", "onRemoteUserLeave:" + userId);
        // If the departing id is the local user, both local publications are reset and the sub
        // preview stopped. Otherwise the remote user's streams are closed.
        serviceThread.postRunnable(
                () -> {
                    if (TextUtils.equals(userId, getLocalUserId())) {
                        resetUnPublishStream(findLocalStreamParameters(true));
                        resetUnPublishStream(findLocalStreamParameters(false));
                        stopLocalPreviewInternal(false, true);
                    } else {
                        remoteUserLeaveOnThread(userId);
                    }
                });
    }

    /**
     * The entry is removed before its streams close. The loop breaks right after the removal, so
     * the list is never iterated after it changes.
     */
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
        // Both the offline callback and the stream cleanup need a token and a handler.
        if (tokenParams != null && eventHandler != null) {
            HiCloudLog.d("HiCloudService", "callback onUserLeave:" + userId);
            eventHandler.onUserOffline(userId, 0);

            closeUserStreams(userId);
        }
    }

    @Override
    public void onUserLeave(@HiCloudRTCBase.LeaveType int type) {
        HiCloudLog.d("HiCloudService", "onUserLeave:" + type);
        // On Close while not idle, the room is torn down with stillJoined false; any Close also
        // uploads a leave event. The app is told the leave type in every case.
        serviceThread.postRunnable(
                () -> {
                    if (type == HiCloudRTCBase.LeaveType.Close) {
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
        // Adds a user's stream, replacing one of the same type, and marks it local when it belongs
        // to this user. Without dynamic subscription or global mute, audio is subscribed at once.
        // The app then hears availability, network quality and any user-defined info.
        serviceThread.postRunnable(
                () -> {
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
                    HiCloudStreamParameters oldStream =
                            findUserStreamParameters(userId, streamParameters.isMainStream());

                    if (streamInfo != null) {
                        // remove old stream,store new stream
                        if (oldStream != null) {
                            streamInfo.removeParameters(oldStream);
                            // A peer connection still running under the old publishId is renamed
                            // to the new id, so the connection carries over.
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
                        // Layer 0 is requested; startSubscribe still consults canSubscribe.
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

                        // The publisher's weak uplink flag maps to Vbad, otherwise Good.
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
                    // The server id is translated to a label; answers for unknown streams are
                    // dropped.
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
                    // The id may be a local publishId or a remote subscribeId. The lookup returns
                    // a single stream, and each helper acts only on its own kind, so at most one
                    // of them does anything.
                    setPublishStreamingInternal(streamId);
                    setSubscribeStreamingInternal(streamId);
                });
    }

    @Override
    public void onStreamFail(String userId, String streamId) {
        // Re-posts itself off serviceThread. The stream's connection is closed and restarted
        // through reConnectForIceFailed before the error upload, which names the media server IP
        // when statistics have it.
        if (!serviceThread.isCurrent()) {
            serviceThread.postRunnable(() -> onStreamFail(userId, streamId));
            return;
        }
        HiCloudLog.d("HiCloudService", "onStreamFail: userId:" + userId + " streamId:" + streamId);
        HiCloudStreamParameters param = findStreamParametersByStreamId(streamId);
        if (param != null) {
            reConnectForIceFailed(param.getLabel());
            // start upload the failed error statistics
            boolean isLocal = param.isLocal();
            boolean isMainStream = param.isMainStream();
            HiCloudRTCStatsReport report = null;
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

    @Override
    public void onServerError(String pcStreamId, int errCode, String errMsg) {
        // The id is tried as a label first and then as a publishId. Only one retry per id is
        // queued; it runs a second later, publishing a local stream or resubscribing a remote one
        // at its last layer.
        serviceThread.postRunnable(() -> {
            HiCloudLog.d("HiCloudService", "onServerError:" + pcStreamId + ",errorCode:" + errCode);
            reportError(HiCloudRTCCode.HiCloudRTCErrorCode.ERR_ROOM_REQUEST_RESPONSE_ERROR, errMsg);

            HiCloudStreamParameters tmpParameters = findStreamParametersByPcStreamId(pcStreamId);
            if (tmpParameters == null) {
                tmpParameters = findStreamParametersByStreamId(pcStreamId, true);
            }

            if (tmpParameters != null) {
                if (retryRunnable.containsKey(pcStreamId)) {
                    HiCloudLog.w("HiCloudService", "onServerError:" + pcStreamId + " already waiting for a new request");
                    return;
                }

                // The request flag is cleared first, so the retry is not taken for a duplicate.
                tmpParameters.setRequestServer(false);
                HiCloudStreamParameters finalTmpParameters = tmpParameters;
                Runnable r = () -> {
                    retryRunnable.remove(pcStreamId);
                    if (finalTmpParameters.isLocal()) {
                        startPublish(finalTmpParameters, false);
                    } else {
                        startSubscribe(finalTmpParameters, finalTmpParameters.getSubscribedLayer());
                    }
                };

                // The map key is the id from the error, even when the stream was matched by
                // publishId.
                serviceThread.postRunnableDelayed(r, 1000);
                retryRunnable.put(pcStreamId, r);
            }
        });
    }

    @Override
    public void onMaxEncodedLayer(String pcStreamId, int maxEncodeLayer) {
        // The server caps a local publication's layer count; counts above the known layers are
        // ignored. With 3 layers, a cap of 2 is stored and applyVideoPublishLayers may then encode
        // two.
        serviceThread.postRunnable(() -> {
            HiCloudStreamParameters tmpParameters = findStreamParametersByStreamId(pcStreamId);
            if (tmpParameters == null || !tmpParameters.isLocal()) {
                return;
            }

            if (maxEncodeLayer > tmpParameters.getVideoLayers().size()) {
                return;
            }

            tmpParameters.setRemoteRequestLayers(maxEncodeLayer);
            applyVideoPublishLayers(tmpParameters.isMainStream());
        });
    }

    @Override
    public void onVideoClarityModeSet(int videoMode) {
        // Room mode from the server; setVideoClarityMode stores it on serviceThread.
        setVideoClarityMode(videoMode, false);
    }

    @Override
    public void onRoleSwitched(int role) {
        // The handler gets the old and new role before the new one is stored; outside a room
        // nothing changes.
        serviceThread.postRunnable(() -> {
            if (isRoomEntered()) {
                if (eventHandler != null) {
                    eventHandler.onRoleChanged(meetingRequestInfo.role, role);
                }
                meetingRequestInfo.role = role;
            }
        });
    }

    @Override
    public void onKicked(int type, int errCode, String desc, String sponsorUid, String sponsorIp) {
        // Only reports ERR_KICKED_OUT; room state is left as is here.
        serviceThread.postRunnable(
                () -> reportError(HiCloudRTCCode.HiCloudRTCErrorCode.ERR_KICKED_OUT, "kick out by " + sponsorUid + "@" + sponsorIp + " for " + desc));
    }

    private void onStreamNetQuality(String userUid, String streamId, boolean isMainStream, boolean isTx, HiCloudRTCBase.NetworkQuality quality) {
        if (eventHandler != null) {
            eventHandler.onUserStreamStatus(userUid, isMainStream, isTx, quality);
        }
        // True when the user id is this client's.
        boolean isLocalSend = TextUtils.equals(userUid, getLocalUserId());
        LogReport.Get().onStreamNetQuality(streamId, isLocalSend, isTx, quality);
    }

    private void setVideoClarityMode(int videoMode, boolean local) {
        // Re-posts itself off serviceThread. With local true it stores this client's request and
        // forwards it when in a room. With false it stores the room's mode and recomputes layers
        // for both local streams.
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
     * Starts from the server's requested layer count, raises it under ClarityFirst to reach the
     * clarity layer, and raises 0 to 1 when the uplink is weak. A request of 1 with a clarity
     * layer of 2 gives 2. Negative counts, counts above the known layers, and counts equal to the
     * current one are not applied.
     */
    private void applyVideoPublishLayers(boolean isMainStream) {
        HiCloudStreamParameters mainStreamParameters = findLocalStreamParameters(isMainStream);
        if (mainStreamParameters != null) {
            int maxLayer = mainStreamParameters.getRemoteRequestLayers();
            if (roomVideoMode == HiCloudRTCBase.VideoMode.ClarityFirst) {
                int clarityLayer = getClarityLayer(mainStreamParameters);
                if (clarityLayer > maxLayer) {
                    maxLayer = clarityLayer;
                }
            }

            if (mainStreamParameters.getNetWeakUp() && maxLayer == 0) {
                maxLayer += 1;
            }

            HiCloudLog.d("HiCloudService", "applyVideoPublishLayers maxLayer:" + maxLayer + (isMainStream ? " for main" : " for sub") + ",roomVideoMode:" + roomVideoMode);
            if (maxLayer < 0 || maxLayer > mainStreamParameters.getVideoLayers().size() ||
                    maxLayer == mainStreamParameters.getPublishLayers()) {
                return;
            }

            mainStreamParameters.setPublishLayers(maxLayer);
            peerConnectionManager.setMaxEncodedLayer(mainStreamParameters.getLabel(), maxLayer);
        }
    }

    /**
     * Returns how many layers are needed to include the first layer of at least 230400 pixels, or
     * 0 when none qualifies. Layers 320x180, 640x360 and 1280x720 find index 1 and return 2.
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
        // In a room, the signaling session is dropped, the app is told the connection is lost, and
        // the reconnect task is queued five seconds ahead, replacing any queued one. When idle,
        // the disconnect is only uploaded as an error.
        serviceThread.postRunnable(() -> {
            if (!isRoomIdle()) {
                HiCloudLog.d("HiCloudService", "onChannelDisconnect:" + errMsg);
                signalingClient.forceLeaveRoom(false);
                if (eventHandler != null) {
                    eventHandler.onConnectionLost();
                    connectionLostNotify = true;
                }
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
        // Empty ids are dropped before posting. If the stream already holds a different publishId,
        // that older publication is unpublished, so only the latest remains. The new id is stored,
        // a sending peer connection is created, and the request-to-publish time is reported.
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
            long usetime = System.currentTimeMillis() - (isMainStream ? tsPublish : tsSecondPublish);
            HiCloudLog.d("HC_TIME", "requestPublish_to_published " + " usetime:" + usetime + (tmpParameters.isMainStream() ? " for main stream" : " for sub stream"));
            if (!TextUtils.isEmpty(tmpParameters.getPublishId()) && !TextUtils.equals(publishId, tmpParameters.getPublishId())) {
                HiCloudLog.d("HiCloudService", "onPublish discard old publication:" + tmpParameters.getPublishId());
                sendUnPublish(getLocalUserId(), tmpParameters.getPublishId());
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
        // The publication is found by publishId among all streams. A different existing
        // subscription is dropped first. For the main stream, the current audio mute, forced by
        // muteAllRemote, is applied before a receiving peer connection is created and timing
        // reported.
        serviceThread.postRunnable(() -> {
            boolean isMainStream = true;
            String streamId = null;
            HiCloudStreamParameters tmpParameters = findStreamParametersByStreamId(publishId, true);
            if (tmpParameters != null) {
                if (!TextUtils.isEmpty(tmpParameters.getSubscribeId()) && !TextUtils.equals(tmpParameters.getSubscribeId(), subscribeId)) {
                    HiCloudLog.d("HiCloudService", "onSubscribe discard old subscription:" + tmpParameters.getSubscribeId());
                    unSubscribe(getLocalUserId(), tmpParameters, null);
                }
                tmpParameters.setSubscribeId(subscribeId);
                streamId = tmpParameters.getLabel();
                isMainStream = tmpParameters.isMainStream();

                String subUserId = findUserByPcStreamId(tmpParameters.getLabel());
                if (isMainStream) {
                    HiCloudLog.d("HiCloudService", "onSubscribe:" + tmpParameters.getPublishId() + ",muteAllRemote:" + muteAllRemote);
                    if (muteAllRemote) {
                        tmpParameters.setLocalAudioMuteStatus(true);
                    }

                    // muteRemoteAudio runs inline here, since this task is already on
                    // serviceThread.
                    muteRemoteAudio(subUserId, tmpParameters.getLocalAudioMuteStatus() || tmpParameters.isAudioMute());
                }
            }

            if (streamId != null) {
                long usetime = 0;

                // Video subscribe time takes precedence over audio; with neither, the elapsed time
                // stays 0.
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
        // Clears the matching remote subscription, its request flag and its weak downlink state.
        // The break ends only the current user's loop.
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

        // The default lookup matches local publishIds and remote subscribeIds.
        resetUnPublishStream(findStreamParametersByStreamId(publishId));
    }

    /**
     * Returns a stream to the unpublished state: id cleared, both media marked muted, peer
     * connection closed, request and weak flags cleared, and a leave event reported. The old
     * publishId is kept for the report before it is cleared.
     */
    private void resetUnPublishStream(HiCloudStreamParameters parameters) {
        if (parameters != null) {
            boolean isMainStream = parameters.isMainStream();
            HiCloudLog.d("HiCloudService", "resetUnPublishStream isMainStream:" + isMainStream);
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

    /**
     * A local stream the server dropped is published again. A remote one is removed from its user,
     * closed and reported unavailable.
     */
    private void removeStream(String publishId) {
        if (TextUtils.isEmpty(publishId)) {
            return;
        }
        HiCloudStreamParameters tmpParameter = findStreamParametersByStreamId(publishId, true);
        if (tmpParameter != null) {
            String userId = findUserByPcStreamId(tmpParameter.getLabel());
            HiCloudStreamInfo tmpInfo = findStreamInfoById(streamInfos, userId);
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
    public void onUpdateStreamAttributes(String publishId, boolean audioMute, boolean videoMute, boolean isResponse) {
        // Applies a remote publisher's mute change to its stream. A change for a disabled track is
        // ignored with a warning, and muteAllRemote still forces local audio mute. For the main
        // stream, the speaking indication is reset and audio is either subscribed or muted as
        // needed; sub stream changes only notify.
        serviceThread.postRunnable(() -> {
            HiCloudStreamParameters tmpParameter = findStreamParametersByStreamId(publishId, true);
            if (tmpParameter == null || tmpParameter.isLocal()) {
                return;
            }

            String userId = findUserByPcStreamId(tmpParameter.getLabel());
            HiCloudLog.d("HiCloudService", "muteAudio:" + audioMute + ",isAudioEnable:" + tmpParameter.isAudioEnable() + ",isAudioMute:" + tmpParameter.isAudioMute());

            boolean muteAudioFinal = audioMute;
            if (tmpParameter.isAudioEnable()) {
                tmpParameter.setAudioMute(audioMute);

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
                        eventHandler.onUserAudioVolume(new ArrayList<>(), 0, "");
                    }
                }

                if (bDynamicSubscribe && !tmpParameter.needSubscribe()) {
                    HiCloudLog.d("HiCloudService", "onUpdateStreamAttributes, close stream ");
                    closeStream(tmpParameter, userId);
                    return;
                }

                // If audio is wanted but there is no connection or no subscription, subscribe;
                // otherwise apply the audio mute.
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
        // Stores the screen event and info; the app hears only non-empty info that changed.
        serviceThread.postRunnable(() -> {
            HiCloudLog.d("HiCloudService", "onUpdateStreamInfo, appInfo:" + info + ",screenEvent:" + screenEvent);
            HiCloudStreamParameters tmpParameter = findStreamParametersByStreamId(publishId, true);
            if (tmpParameter != null) {
                tmpParameter.setScreenEvent(screenEvent);

                String oldInfo = tmpParameter.getVideoInfo();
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
    public void onUserMessage(String userUid, boolean isUnicast, boolean isMulticast, String message) {
        HiCloudLog.d("HiCloudService", "receive message:" + message + " from " + userUid +
                ",unicast:" + isUnicast + ",multicast:" + isMulticast);
        serviceThread.postRunnable(() -> {
            if (eventHandler != null) {
                // Unicast messages reach the handler with true, and all others with false.
                if (isUnicast) {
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
        // The id is matched as a local publishId or a remote subscribeId. Only a change of the
        // weak flag reaches the peer connection and the app, and a local uplink turning weak is
        // also uploaded.
        serviceThread.postRunnable(() -> {
            HiCloudStreamParameters tmpParameter = findStreamParametersByStreamId(pcStreamId);
            if (tmpParameter != null) {
                boolean wasNetWeak = tmpParameter.getNetWeakUp();
                tmpParameter.setNetWeakUp(isNetWeak);

                if (wasNetWeak != isNetWeak) {
                    peerConnectionManager.setStreamWeak(tmpParameter.getLabel(), isNetWeak);
                    String userId = findUserByStreamId(pcStreamId);
                    onStreamNetQuality(userId, pcStreamId, tmpParameter.isMainStream(), true, isNetWeak ? HiCloudRTCBase.NetworkQuality.Vbad : HiCloudRTCBase.NetworkQuality.Good);

                    if (isNetWeak && userId != null && userId.equals(getLocalUserId())) {
                        onLocalRtcErrorUpload(true, "3", "7", "local up net weak");
                    }
                }
            }
        });
    }

    @Override
    public void onLocalDescription(String pcStreamId, SessionDescription description, boolean isLocal) {
        // The SDP goes to signaling first, with isLocal forwarded as sendOfferSdp's iceRestart
        // argument. Local streams then get encoder parameters and their layer cap.
        serviceThread.postRunnable(() -> {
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
            // The "end" marker passes unchanged; other candidates get an "a=" prefix, so
            // "candidate:1 1 udp ..." becomes "a=candidate:1 1 udp ...".
            String iceCandidate = "end".equals(candidate.sdp) ? candidate.sdp : "a=" + candidate.sdp;
            sendLocalIceCandidate(pcStreamId, candidate.sdpMid, String.valueOf(candidate.sdpMLineIndex), iceCandidate);
        });
    }

    @Override
    public void onIceConnected(String pcStreamId) {
        serviceThread.postRunnable(() -> {
            HiCloudStreamParameters parameters = findStreamParametersByPcStreamId(pcStreamId);
            if (parameters != null) {
                // getStatistics samples a stream only after this connection flag is set.
                parameters.setPcConnection(true);
            }
        });
    }

    @Override
    public void onIceDisconnected(String streamId) {
        // Only uploads an error; recovery is left to onIceTimeout and onPeerConnectionError.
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

    /**
     * Re-posts itself off serviceThread. Closes the peer connection, clears its connection flag
     * and statistics, and reports Disconnect. If signaling is connected, local streams are
     * republished and remote ones resubscribed; otherwise it stops there.
     */
    private void reConnectForIceFailed(String streamId) {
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
        peerConnectionManager.closePeerConnection(streamId);
        String userId = findUserByPcStreamId(streamId);

        parameters.setPcConnection(false);

        //clean statistics
        if (statisticsEnable) {
            hiCloudStatistics.removeLastStatistics(userId, parameters.isMainStream());
        }
        onStreamNetQuality(
            userId, streamId, parameters.isMainStream(), parameters.isLocal(),
            HiCloudRTCBase.NetworkQuality.Disconnect);

        if (!signalingClient.isConnected()) {
            HiCloudLog.d("HiCloudService",
                "onPeerConnectionError:" + streamId + ", signaling disconnected");
            return;
        }
        HiCloudLog.d("HiCloudService", "onPeerConnectionError:" + streamId + ", try to restart");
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
        // Statistics for the closed connection are dropped on serviceThread.
        stopStreamStatistics(streamId);
    }

    @Override
    public void onPeerConnectionError(String streamId) {
        reConnectForIceFailed(streamId);
    }

    @Override
    public void onReceiveFirstAudioPacket(String streamId, long elapsed) {
        HiCloudLog.d("HiCloudService", "onReceiveFirstAudioPacket streamId:" + streamId + ", elapsed:" + elapsed);
        // The first-frame callback always fires. The audio timing event is uploaded only for a
        // stream without active video and with a stored subscribe time.
        serviceThread.postRunnable(() -> {
            if (eventHandler != null) {
                // streamId is the remote stream's label: the handler gets the user id behind it.
                eventHandler.onFirstRemoteAudioFrame(findUserByPcStreamId(streamId), (int) elapsed);
            }
            HiCloudStreamParameters parameters = findStreamParametersByPcStreamId(streamId);
            Long ts = tsSubscribeAudioMap.get(streamId);
            if (parameters == null) {
                return;
            }
            // Streams with live video are measured by the video path instead.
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

            // Overwriting with the packet time makes onFirstRenderedVideoFrame log
            // packet-to-render time.
            tsRemoteVideoMap.put(streamId, System.currentTimeMillis());
        });
    }

    @Override
    public void onFirstRenderedVideoFrame(String streamId, boolean isLocalStream, boolean isMainStream, int elapsed) {
        // Needs a handler, a known stream and a stored StreamInfo. A local main stream with the
        // camera on reports onFirstLocalVideoFrame, and any other local stream reports
        // onFirstLocalSubVideoFrame. Remote streams report through
        // reportResolutionChangedInternal.
        serviceThread.postRunnable(() -> {
            if (null == eventHandler) {
                return;
            }
            HiCloudLog.d("HiCloudService",
                " onFirstRenderedVideoFrame streamId:" + streamId + ",isLocal:" + isLocalStream + ",elapsed:"
                    + elapsed);

            HiCloudStreamParameters parameters = findStreamParametersByPcStreamId(streamId);
            if (parameters == null) {
                return;
            }
            String userId = findUserByPcStreamId(parameters.getLabel());
            HiCloudLog.d("HiCloudService", " onFirstRenderedVideoFrame userInfo:" + userId
                + ",isMain:" + parameters.isMainStream());
            // For remote streams this StreamInfo is stored by onFrameResolutionChanged.
            StreamInfo streamInfo = parameters.getStreamInfo();
            if (streamInfo != null) {
                if (isLocalStream) {
                    if (isMainStream && !cameraMute) {
                        eventHandler.onFirstLocalVideoFrame(streamInfo.videoWidth, streamInfo.videoHeigt, elapsed);
                    } else {
                        eventHandler.onFirstLocalSubVideoFrame(streamInfo.videoWidth, streamInfo.videoHeigt, elapsed);
                    }
                } else {
                    // A remote stream reports the size stored in its StreamInfo and passes
                    // the elapsed time through unchanged.
                    reportResolutionChangedInternal(userId, streamInfo.videoWidth, streamInfo.videoHeigt, streamInfo.videoRotation, elapsed,
                        isLocalStream, isMainStream);
                }
            }
            Long ts = tsRemoteVideoMap.get(streamId);
            if (ts == null) {
                return;
            }
            long now = System.currentTimeMillis();
            HiCloudLog.d("HC_TIME", "firstVideoPacket_to_onFirstRemoteVideoFrameRendered  usetime:" + (now - ts));
        });
    }

    @Override
    public void onFrameResolutionChanged(String streamId, boolean isLocalStream, boolean isMainStream, int videoWidth, int videoHeight, int rotation) {
        serviceThread.postRunnable(() -> {
            HiCloudLog.d("HiCloudService",
                " onFrameResolutionChanged streamId:" + streamId + ",width:" + videoWidth + ",height:"
                    + videoHeight + ",rotation:" + rotation);
            if (eventHandler == null) {
                return;
            }
            // Local frames swap sides at 90 and 270 degrees, so 1280x720 at 90 is reported as
            // 720x1280 with elapsed 0.
            if (isLocalStream) {
                int width = videoWidth;
                int height = videoHeight;
                int elapsed = 0;
                // swap width and height for portrait rotations
                if (rotation == 90 || rotation == 270) {
                    width = videoHeight;
                    height = videoWidth;
                }
                if (isMainStream && !cameraMute) {
                    eventHandler.onFirstLocalVideoFrame(width, height, elapsed);
                } else {
                    eventHandler.onFirstLocalSubVideoFrame(width, height, elapsed);
                }
            } else {
                String userId = findUserByPcStreamId(streamId);
                HiCloudStreamParameters parameters = findStreamParametersByPcStreamId(streamId);
                HiCloudLog.d("HiCloudService", " onFrameResolutionChanged userId:" + userId + " " + streamId + ",parameter:" + parameters);
                if (userId != null && parameters != null) {
                    HiCloudLog.d("HiCloudService", " onFrameResolutionChanged info:" + parameters.getStreamInfo());
                    reportResolutionChangedInternal(userId, videoWidth, videoHeight, rotation,
                        0, isLocalStream, isMainStream);
                    // Remote changes are reported for known streams and stored for later
                    // first-frame reports.
                    parameters.setStreamInfo(new StreamInfo(videoWidth, videoHeight, rotation));
                }

            }
        });
    }

    @Override
    public void onRecorderStarted(String streamId, boolean isStart) {
        // A failed start becomes ERR_STREAM_RECORDING_START_FAILED, but, like success, it is
        // reported only when a handler exists.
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
        // Always returns true at once; the values apply later on serviceThread. Missing entries
        // take defaults: netType 1, an empty area and servers, both secure flags true. Non-null
        // parameters initialise the token client again, and null parameters still reach the
        // peer-connection and camera managers.
        serviceThread.postRunnable(() -> {
            String dnsServer;
            if (parameters != null) {
                Integer statisticInterval = parameters.getIntegerParamters().get(HiCloudRTCParameters.KEY_STATS_REPORT_INTERVAL);
                if (statisticInterval != null) {
                    // Seconds to milliseconds: 5 becomes 5000.
                    this.statisticInterval = statisticInterval * 1000;
                }

                Integer audioStatsInterval = parameters.getIntegerParamters().get(HiCloudRTCParameters.KEY_STATS_SIMPLE_AUDIO_REPORT_INTERVAL);
                if (audioStatsInterval != null) {
                    // Used as milliseconds unchanged.
                    this.simpleAudioStatsInterval = audioStatsInterval;
                }

                String preferredArea = parameters.getStringParamters().get(HiCloudRTCParameters.KEY_AREA_SETTING);
                String area = "";
                if (null != preferredArea) {
                    area = preferredArea;
                }
                Integer netType = parameters.getIntegerParamters().get(HiCloudRTCParameters.KEY_CONNECT_INTERNET);
                if (null == netType) {
                    netType = 1;
                }
                String roomServer = parameters.getStringParamters().get(HiCloudRTCParameters.KEY_ROOMSERVER_IP);
                if (null == roomServer) {
                    roomServer = "";
                }

                String roomServerHost = parameters.getStringParamters().get(HiCloudRTCParameters.KEY_ROOMSERVER_HOST);
                if (null == roomServerHost) {
                    roomServerHost = "";
                }

                String areaServerIp = parameters.getStringParamters().get(HiCloudRTCParameters.KEY_AREASERVER_IP);
                if (null == areaServerIp) {
                    areaServerIp = "";
                }
                String areaServerHost = parameters.getStringParamters().get(HiCloudRTCParameters.KEY_AREASERVER_HOST);
                if (null == areaServerHost) {
                    areaServerHost = "";
                }

                Boolean secureArea = parameters.getBoolParamters().get(HiCloudRTCParameters.KEY_SECURE_AREA);
                if (null == secureArea ) {
                    secureArea = true;
                }
                Boolean secureRoom = parameters.getBoolParamters().get(HiCloudRTCParameters.KEY_SECURE_ROOM);
                if (null == secureRoom) {
                    secureRoom = true;
                }

                String extraIpInfo = parameters.getStringParamters().get(HiCloudRTCParameters.KEY_EXTRA_DOMAIN_IP_LIST);

                if (extraIpInfo != null) {
                    LogReport.Get().setExtraIpInfo(extraIpInfo);
                } else {
                    LogReport.Get().setExtraIpInfo("");
                }
                // A supplied DNS server is added to the resolver and reported. Without one, the
                // monitor's DNS is used and the resolver's extra servers are cleared.
                dnsServer = parameters.getStringParamters().get(HiCloudRTCParameters.KEY_BRS_DNS);
                if (dnsServer == null) {
                    dnsServer = networkMonitor.getDns();
                    HiCloudDnsResolver.INSTANCE.clearDnsServer();
                    LogReport.Get().setDnsIp("");
                }else {
                    HiCloudDnsResolver.INSTANCE.addDnsServer(dnsServer);
                    LogReport.Get().setDnsIp(dnsServer);
                }

                // When HostReplaceUtil.isMango() is true, netType is set to 3 whatever the
                // parameters say.
                if (HostReplaceUtil.isMango()){
                    netType = 3;
                }

                Boolean statisticsEnable = parameters.getBoolParamters().get(HiCloudRTCParameters.KEY_STATISTICS_ENABLE);
                if (statisticsEnable != null) {
                    this.statisticsEnable = statisticsEnable;
                    HiCloudLog.d("HiCloudService", "statisticsEnable:" + statisticsEnable);
                }
                HiCloudLog.d("HiCloudService",
                    "server setting:netType:" + netType + ",area:" + area + ",areaServerIp:" + areaServerIp
                        + ",roomServerIp:" + roomServer
                        + ", dns:" + dnsServer);
                // This replaces earlier settings, since startGetRoomToken initialises only an
                // uninitialised client.
                tokenServiceClient.init(netType, area, areaServerIp, areaServerHost, roomServer, roomServerHost, dnsServer, secureArea, secureRoom);
            }
            // The audio level callback is empty.
            peerConnectionManager.setParameters(parameters, (audioLevel) -> {
            });
            cameraManager.setParameters(parameters);
        });
        return true;
    }

    /**
     * rotation modulo 180 decides whether to swap sides: 270 gives 90 and swaps, 180 gives 0 and
     * keeps them. Callers check the handler for null; this method does not.
     */
    private void reportResolutionChangedInternal(String userId, int videoWidth, int videoHeight, int rotation, int elapsed,
                                                 boolean isLocalStream, boolean isMainStream) {
        HiCloudLog.d("HiCloudService", "reportResolutionChangedInternal:" + userId + ",resolution:" + videoWidth + "x" + videoHeight + ",elapsed:" + elapsed
            + ",isLocal:" + isLocalStream + ",isMain:" + isMainStream);
        int rotationAngle = rotation % 180;
        int width = (rotationAngle == 0) ? videoWidth : videoHeight;
        int height = (rotationAngle == 0) ? videoHeight : videoWidth;
        if (isMainStream) {
            eventHandler.onFirstRemoteVideoFrame(userId, width, height, elapsed);
        } else {
            eventHandler.onFirstSubStreamVideoFrame(userId, width, height, elapsed);
        }
    }

    private void createPeerConnection(String streamId, boolean bMain, boolean bSend) {
        // bSend is true for publications from onPublish and false for subscriptions from
        // onSubscribe.
        peerConnectionManager.createPeerConnection(streamId, bMain, bSend, this);

    }

    /**
     * Detaches the render, closes the stream's peer connection and cleans its report data. A
     * stream without a subscribeId is treated as a publication and only loses its pending retry. A
     * subscribed one is unsubscribed, with localUserId passed on as the report reason.
     */
    private void closeStream(HiCloudStreamParameters parameters, String localUserId) {
        HiCloudLog.d("HiCloudService", "closeStream:" + parameters);
        if (parameters != null) {
            String streamId = parameters.getLabel();
            HiCloudLog.d("HiCloudService", "closeStream streamId:" + streamId);
            parameters.setRender(null);
            peerConnectionManager.closeStream(streamId);
            LogReport.Get().cleanUp(parameters.getPublishId());
            if (TextUtils.isEmpty(parameters.getSubscribeId())) {//publish
                stopRetry(parameters.getPublishId());
            } else {
                unSubscribe(getLocalUserId(), parameters, localUserId);
            }
        }
    }

    /**
     * For a published local stream, resends the effective mute state once the server reports it
     * ready; the main stream also counts micMute and cameraMute.
     */
    private void setPublishStreamingInternal(String streamId) {
        HiCloudStreamParameters parameters = findStreamParametersByStreamId(streamId);
        if (parameters != null && !TextUtils.isEmpty(parameters.getPublishId()) && parameters.isLocal()) {
            HiCloudLog.d("HiCloudService", "setPublishStreamingInternal for streamId:" + parameters.getPublishId());
            boolean videoMute = parameters.getLocalVideoMuteStatus();
            boolean audioMute = parameters.getLocalAudioMuteStatus();
            if (parameters.isMainStream()) {
                videoMute = videoMute || cameraMute;
                audioMute = audioMute || micMute;
            }
            updateStreamAttributes(parameters.getPublishId(), audioMute, videoMute);
        }
    }

    /**
     * For a subscribed remote stream, applies the local mute state to the connection and to the
     * server, then resends the chosen layer.
     */
    private void setSubscribeStreamingInternal(String streamId) {
        HiCloudStreamParameters parameters = findStreamParametersByStreamId(streamId);
        if (parameters != null && !TextUtils.isEmpty(parameters.getSubscribeId())) {
            if (!parameters.isLocal()) {
                HiCloudLog.d("HiCloudService", "setSubscribeStreamingInternal done: for stream pcId:" + parameters.getSubscribeId());
                peerConnectionManager.muteRemoteAudio(parameters.getLabel(), parameters.getLocalAudioMuteStatus());
                peerConnectionManager.muteRemoteVideo(parameters.getLabel(), parameters.getLocalVideoMuteStatus());
                updateStreamAttributes(parameters.getSubscribeId(), parameters.getLocalAudioMuteStatus(), parameters.getLocalVideoMuteStatus());
                signalingClient.sendUpdateSubscribedLayer(getLocalUserId(), parameters.getSubscribeId(), parameters.getSubscribedLayer());
            }
        }
    }

    /**
     * Stores the audio mute and syncs the server. A published stream gets an attribute update; an
     * unpublished one waits if both media are muted or a request is in flight, and otherwise
     * publishes. Unmuting audio on an unpublished stream with video muted therefore starts an
     * audio publish.
     */
    private void updateAudioAttributeInternal(HiCloudStreamParameters parameters, String streamId, boolean mute) {
        HiCloudLog.d("HiCloudService", "updateAudioAttributeInternal for streamId:" + streamId + ",parameters:" + parameters + ",muteAudio:" + mute);
        parameters.setLocalAudioMuteStatus(mute);
        boolean muteVideo = parameters.getLocalVideoMuteStatus();
        HiCloudLog.d("HiCloudService", "updateAudioAttributeInternal for streamId:" + streamId + ",getLocalVideoMuteStatus:" + muteVideo + ",cameraMute:" + cameraMute);
        if (parameters.isLocal() && parameters.isMainStream()) {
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

    /**
     * Same decision with the given video mute. Unlike the audio variant it does not store the
     * flag, so callers set it first.
     */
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

    /**
     * The info is always stored. A map entry is added only when the info is non-empty, differs
     * from the old value and the stream is published, so repeating the same string adds nothing.
     */
    private void updateVideoInfo(@NonNull Map<String, String> attributeMap, @NonNull HiCloudStreamParameters parameters, String videoInfo) {
        HiCloudLog.d("HiCloudService", "updateVideoInfo:" + videoInfo);
        String oldInfo = parameters.getVideoInfo();
        parameters.setVideoInfo(videoInfo);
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
        if (screenEvent != null && screenEvent != oldEvent && !TextUtils.isEmpty(parameters.getPublishId())) {
            String videoStr = signalingClient.makeStreamInfo(screenEvent,
                parameters.getVideoInfo(), StreamUpdateAction.RTC);
            attributeMap.put(parameters.getPublishId(), videoStr);
        }
    }

    private void updateUserDefinedStreamInfo(Map<String, String> attributeMap) {
        // Sent only inside a room; otherwise the collected changes are dropped.
        if (isRoomEntered()) {
            signalingClient.updateUserDefinedStreamInfo(attributeMap);
        }
    }

    private void updateAudioAttributes(String streamId, boolean mute) {
        // Re-posts itself off serviceThread and acts only on a known label.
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

    /**
     * A null subscribeId starts a subscription instead of an update; either way the local audio
     * mute is stored afterwards.
     */
    private void updateRemoteStreamAudioAttributes(HiCloudStreamParameters param, boolean muteAudio) {
        if (param != null) {
            boolean muteVideo = param.getLocalVideoMuteStatus();
            HiCloudLog.d(TAG, "updateRemoteStreamAudioAttributes, subscribeId:" + param.getSubscribeId() + ",muteAudio:" + muteAudio
                    + ",muteVideo:" + muteVideo);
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

    /**
     * Without a subscription only the local flag changes; no subscription is started.
     */
    private void updateRemoteStreamVideoAttributes(HiCloudStreamParameters stream, boolean muteVideo) {
        if (stream != null) {
            boolean muteAudio = stream.getLocalAudioMuteStatus();
            HiCloudLog.d(TAG, "updateRemoteStreamVideoAttributes, subscribeId:" + stream.getSubscribeId() + ",muteAudio:" + muteAudio
                    + ",muteVideo:" + muteVideo);
            if (!TextUtils.isEmpty(stream.getSubscribeId()))
                updateStreamAttributes(stream.getSubscribeId(), muteAudio, muteVideo);
            stream.setLocalVideoMuteStatus(muteVideo);
        } else {
            HiCloudLog.d(TAG, "updateRemoteStreamVideoAttributes, stream not found");
        }
    }

    private void updateStreamAttributes(String streamId, boolean muteAudio, boolean muteVideo) {
        // streamId is a publishId for local streams and a subscribeId for remote ones; nothing is
        // sent outside a room.
        if (isRoomEntered()) {
            signalingClient.updateStreamAttributes(getLocalUserId(), streamId, muteAudio, muteVideo);
        }
    }

    /**
     * The server id is the publishId for local streams and the subscribeId for remote ones.
     * Without that id, or without a token, the SDP is not sent.
     */
    private void sendOfferSdp(String streamId, String offerSdp, boolean iceRestart) {
        HiCloudLog.d(TAG, "sendOfferSdp streamId:" + streamId);
        HiCloudStreamParameters stream = findStreamParametersByPcStreamId(streamId);
        if (stream == null || tokenParams == null) {
            return;
        }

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

    /**
     * Same id choice as sendOfferSdp; candidates for a stream with no id yet are not sent.
     */
    private void sendLocalIceCandidate(String streamId, String id, String label, String candidate) {
        HiCloudLog.d(TAG, "sendLocalIceCandidate: " + streamId);
        HiCloudStreamParameters stream = findStreamParametersByPcStreamId(streamId);
        if (stream == null || tokenParams == null) {
            return;
        }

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
        // Runs on the caller's thread; the handler is read once into a local. The token client is
        // told of every change, while the reported net mode changes only when the new network is
        // available.
        HiCloudLog.d(TAG, "onNetworkChanged:" + previous + "@" + valid + " -> " + current + "@" + available);
        HiCloudRTCEventHandler handler = eventHandler;
        if (handler != null) {
            handler.onNetworkTypeChanged(current);
        }

        tokenServiceClient.networkChange();
        if (available) {
            LogReport.Get().updateNetMode(getNetMode(current));
        }
    }

    private int getNetMode(HiCloudRTCBase.NetworkType network) {
        // Types not listed map to 0.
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

        // Re-posts itself off serviceThread. For each labelled, connected stream it fills a report
        // with ids, publish uptime, capture fps and mute state, then asks the peer connection to
        // complete it. Remote mute combines the publisher's and this client's flags, and local
        // main mute also counts micMute and cameraMute.
        if (!serviceThread.isCurrent()) {
            serviceThread.postRunnable(this::getStatistics);
            return;
        }

        for (HiCloudStreamInfo streamInfo : streamInfos) {
            String userId = streamInfo.getUserId();
            for (HiCloudStreamParameters parameters : streamInfo.getParameters()) {
                boolean isMain = parameters.isMainStream();
                String streamId = parameters.getLabel();
                if (TextUtils.isEmpty(streamId) || !parameters.getPcConnection()) {
                    continue;
                }

                HiCloudRTCStatsReport statsReport = hiCloudStatistics.prepareStatistics(userId, isMain);
                statsReport.setPublishId(parameters.getPublishId());
                statsReport.setPublishTime(isMain ? tsPublishRtc : tsSecondPublishRtc);
                statsReport.setCaptureFps(peerConnectionManager.getCaptureFps());
                if (!streamInfo.isLocal()) {
                    boolean muteVideo = parameters.isVideoMute() || parameters.getLocalVideoMuteStatus();
                    boolean muteAudio = parameters.isAudioMute() || parameters.getLocalAudioMuteStatus();
                    statsReport.updateStreamStatus(muteVideo, muteAudio);
                    statsReport.setSubscribeId(parameters.getSubscribeId());
                    statsReport.setSubscribeLayer(parameters.getSubscribedLayer());
                } else {
                    boolean muteVideo = parameters.getLocalVideoMuteStatus();
                    boolean muteAudio = parameters.getLocalAudioMuteStatus();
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
        // Re-posts itself off serviceThread. Only main streams with live audio are sampled: local
        // ones while the mic is on, remote ones while the publisher sends audio.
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
                if (TextUtils.isEmpty(streamId) || !isMain) {
                    continue;
                }

                if ((isLocal && !micMute) || (!isLocal && !parameters.isAudioMute())) {
                    HiCloudRTCStatsReport statsReport = hiCloudStatistics.prepareStatistics(userId, isMain);
                    peerConnectionManager.getSimpleAudioStats(streamId, statsReport);
                }
            }
        }
    }

    @Override
    public void onStatistics(HiCloudRTCStats report) {
        // Ignored outside a room. After passing the report on, it grades each published local
        // stream and each watched remote stream against its first layer, raising weak flags and
        // quality callbacks. The quality checks compare enum ordinals with Poor, so they depend on
        // the declared order of NetworkQuality.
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
                // Streams with no publish layers or with video muted are skipped.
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
                // Weak when bitrate is under half the first layer's target and quality ranks below
                // Poor, or when the frame rate is 2 or less; a target of 400 with 150 sent at such
                // quality qualifies. Weakness is signalled only when setNetWeakUp returns true.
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
                    // Middle band: under target with a frame rate of at most half the layer's
                    // rate. Quality is reported each time without signalling.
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
                // Remote streams already weak on the uplink, or with video muted on either side,
                // are not graded.
                if ((stream == null) || stream.getNetWeakUp() || stream.isVideoMute() || stream.getLocalVideoMuteStatus())
                    continue;
                List<VideoLayerInfo> layers = stream.getVideoLayers();
                // Streams whose subscribed layer lies outside the layer list are skipped; grading
                // always uses the first layer's target and frame rate.
                if (layers.size() <= stream.getSubscribedLayer()) {
                    HiCloudLog.e(TAG, "onStatistics:" + rem.userId + ",isMain:" + isMainStream + "wrong layer info, FIXME");
                    continue;
                }

                // Defaults used when the layer list is empty.
                int targetBitrate = 60000;
                int frameRate = 15;
                if (layers.size() > 0) {
                    VideoLayerInfo layerInfo = layers.get(0);
                    targetBitrate = layerInfo.targetBitrate;
                    frameRate = layerInfo.videoParameter.fps;
                }

                // The three bands mirror the local ones. Bad marks the downlink weak when
                // setNetWeakDown returns true. Normal needs at least the target bitrate, quality
                // Poor or better and more than half the frame rate. Anything else reports quality
                // without changing the flag.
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

    @Override
    public void onSimpleAudioStatsReport(String userId, boolean isMainStream, double audioVolume) {

        // Re-posts itself off serviceThread. Each call carries one user's volume. It scales the
        // volume, updates that user's speaking counters, ages out users that stopped reporting,
        // picks the current speaker and sends the handler one entry with that speaker's id; an
        // empty id means nobody.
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

            // Every known user is first marked as not reporting; only the reporting user is marked
            // back below.
            for (Map.Entry<String, HiCloudRTCBase.AudioInspireInfo> entry : audioInspireInfoMap.entrySet()) {
                String key = entry.getKey();
                if (audioInspireInfoMap.containsKey(key)) {
                    audioInspireInfoMap.get(key).isExit = true;
                }
            }

            // audioVolume times 32767, divided by 1000, indexes this table, and the entry times 10
            // becomes the volume: 0.5 gives index 16 and volume 70. At index 0 the scaled value
            // divided by 100 is used instead, so 0.02 gives 6.
            int[] flag = {0, 1, 2, 3, 4, 4, 5, 5, 5, 5, 6, 6, 6, 6, 6, 7, 7, 7, 7, 8, 8, 8, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9};
            int volumeLocal = 0;
            // volume reported to the handler; only remote users contribute to it
            int volumeTotal = 0;
            boolean isInspired = false;
            String inspiredUserId = "";
            int inspiredVolume = 0;
            String tempUserId = "";

            // The local and remote branches are the same except that only the remote one adds to
            // volumeTotal.
            if (TextUtils.equals(userId, getLocalUserId())) {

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

                infos.add(audioVolumeInfo);

                if (!audioInspireInfoMap.containsKey(audioVolumeInfo.userId)) {
                    audioInspireInfoMap.put(audioVolumeInfo.userId, new HiCloudRTCBase.AudioInspireInfo());
                }

                HiCloudRTCBase.AudioInspireInfo infoCur = audioInspireInfoMap.get(audioVolumeInfo.userId);
                if (infoCur != null) {
                    infoCur.isExit = false;
                    // A volume above 8 counts as speech. Speech adds one interval to the run and
                    // zeroes mute time; quiet adds to mute time and keeps extending a run already
                    // begun.
                    if (audioVolumeInfo.volume > 8) {
                        infoCur.audioContinueTime += simpleAudioStatsInterval;
                        infoCur.audioMuteTime = 0;
                    } else {
                        infoCur.audioMuteTime += simpleAudioStatsInterval;
                        if (infoCur.audioContinueTime > 0) {
                            infoCur.audioContinueTime += simpleAudioStatsInterval;
                        }
                    }
                    // A current speaker stays current until mute time passes 1500 ms, eight quiet
                    // reports at 200 ms. A non-speaker loses a partial run after the same silence.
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
                    // The run length is kept as the candidate for a new speaker.
                    if (infoCur.audioContinueTime > 0) {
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

            // A user missing from a report counts one more miss, and a reporting user resets to
            // zero. Entries are removed once misses times the interval exceed 1500 ms, eight
            // misses at 200 ms. A remaining current speaker wins if none was found above.
            Iterator<Map.Entry<String, HiCloudRTCBase.AudioInspireInfo>> iter = audioInspireInfoMap.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, HiCloudRTCBase.AudioInspireInfo> entry = iter.next();
                if (entry.getValue().isExit) {
                    entry.getValue().unReportTimes++;
                } else {
                    entry.getValue().unReportTimes = 0;
                }
                if (simpleAudioStatsInterval * entry.getValue().unReportTimes > 1500) {
                    HiCloudLog.d(TAG, "delete exit user:" + entry.getKey());
                    iter.remove();
                } else {
                    if (!isInspired && entry.getValue().isInspired) {
                        isInspired = true;
                        inspiredUserId = entry.getKey();
                    }
                }
            }

            // With no current speaker, a run over 2000 ms promotes the reporting user, for example
            // eleven speaking reports at 200 ms giving 2200; its counters restart.
            if (!isInspired && inspiredVolume > 2000) {
                if (audioInspireInfoMap.containsKey(tempUserId)) {
                    audioInspireInfoMap.get(tempUserId).audioContinueTime = 0;
                    audioInspireInfoMap.get(tempUserId).audioMuteTime = 0;
                    audioInspireInfoMap.get(tempUserId).isInspired = true;
                }
                inspiredUserId = tempUserId;
                HiCloudLog.d(TAG, "inspire user:" + inspiredUserId);
            }

            // infos holds only this call's user, and volumeTotal stays 0 when that user is local.
            handler.onUserAudioVolume(infos, volumeTotal, inspiredUserId);
        }
    }

    /**
     * Detects the user talking while the mic is muted and fires onLocalUserSpeaking once per muted
     * stretch. offset is the sample count, and bytesPerSample selects 16- or 32-bit peak scanning;
     * other widths return without updating anything.
     */
    private void notifyLocalUserSpeaking(byte[] audioSignal, int offset, int bytesPerSample) {
        int audioLevel = 0;
        final int audioLevelDegree[] = {0, 1, 2, 3, 4, 4, 5, 5, 5, 5, 6, 6, 6, 6, 6, 7, 7, 7, 7, 8, 8, 8, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9};
        long currentTime = System.currentTimeMillis();
        // reset when the mic is not muted
        if (micMute == false) {
            // Unmuting clears all timestamps and re-arms the event.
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
                return;
            }
            // The peak is scaled like the remote volume: a peak of 4500 gives index 4 and level
            // 40, counted as speech; a peak of 950 gives level 9, counted as quiet.
            int index = (int) java.lang.Math.floor(absValue / 1000);
            if (index >= audioLevelDegree.length) {
                index = audioLevelDegree.length - 1;
            } else if (index < 0) {
                index = 0;
            }
            if (index < 1) {
                index = (int) java.lang.Math.floor(absValue / 100);
                audioLevel = index; // 0 ~ 9 for quiet input.
            } else {
                audioLevel = audioLevelDegree[index] * 10; // 10 to 90, similar to audio volume.
            }
        }
        // Set on every frame that gets this far, muted or not.
        localUserAudioInfo.audioUpdateTime = currentTime;
        // send the event once while the mic is muted and the user keeps speaking.
        if (micMute && enableNotifyLocalUserSpeaking) {
            // Levels above 10 count as speech.
            if (audioLevel > 10) {
                if (localUserAudioInfo.audioSpeakStartTime == 0) {
                    // the first time of speaking.
                    localUserAudioInfo.audioSpeakStartTime = currentTime;
                }
                localUserAudioInfo.audioSpeakingTime = currentTime;
                localUserAudioInfo.audioMuteStartTime = 0;
            } else {
                // Quiet gaps of up to 1500 ms keep extending the speaking time of a run already
                // begun; a longer gap restarts detection.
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
            // Fires once the span from first speech to last speaking time passes 2000 ms, and only
            // with a handler. Speech from 0 to 600 ms followed by quiet still fires at about 2001
            // ms, because the gap is then under 1500 ms.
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

    /**
     * Publishes or updates the stream according to its current video mute status. With video muted
     * and audio on, updateVideoAttributeInternal still publishes audio only.
     */
    private void localMediaStart(@NonNull HiCloudStreamParameters localStream) {
        HiCloudLog.d("HiCloudService", "localMediaStart:" + "label:" + localStream.getLabel() + ",streamId:" + localStream.getPublishId() + ", isMain:" + localStream.isMainStream());
        boolean bVideoStopped = localStream.getLocalVideoMuteStatus();
        updateVideoAttributeInternal(localStream, localStream.getLabel(), bVideoStopped);
    }

    /**
     * With both media muted the stream is unpublished. Otherwise isPublished picks the track to
     * mark muted: false sends an audio mute and true a video mute, both through the re-posting
     * attribute helpers.
     */
    private void localMediaStop(@NonNull HiCloudStreamParameters localStream, boolean isPublished) {
        String label = localStream.getLabel();
        HiCloudLog.d("HiCloudService", "localMediaStop:" + "label:" + label + ",streamId:" + localStream.getPublishId() + ", isMain:" + localStream.isMainStream());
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
        this.viewMirror = viewMirror;
        // The field changes at once; the view changes now only when no camera switch is pending,
        // and otherwise onCameraOpening applies it.
        synchronized (this) {
            if (!cameraSwitching) {
                peerConnectionManager.setLocalViewMirror(true, viewMirror);
            }
        }
        HiCloudLog.d("HiCloudService", "setViewMirror " + viewMirror + " done.");
    }

    public void setCameraSwitching(boolean cameraSwitching) {
        HiCloudLog.d("HiCloudService", "setCameraSwitching " + cameraSwitching);
        // Uses the same lock as setViewMirror and onCameraOpening.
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
        // Runs on the caller's thread without posting.
        if (eventHandler != null) {
            eventHandler.onLocalFrameAvailable();
        }
    }

    @Override
    public void onCameraClosed() {
        HiCloudLog.i("HiCloudService", "onCameraClosed");
        // Not posted; the Close event carries no device id.
        if (eventHandler != null)
            eventHandler.onDeviceChange(null, HiCloudRTCBase.DeviceType.Camera, HiCloudRTCBase.DeviceState.Close);
    }

    @Override
    public void onWebRtcAudioRecordInitError(String errorMessage) {
        // Re-posts itself off serviceThread. With RECORD_AUDIO granted, the failure is treated as
        // the mic being busy, and otherwise as missing permission; both are reported and uploaded.
        if (!serviceThread.isCurrent()) {
            serviceThread.postRunnable(() -> onWebRtcAudioRecordInitError(errorMessage));
            return;
        }
        HiCloudLog.e("HiCloudService", "onWebRtcAudioRecordInitError: " + errorMessage);
        String error;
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
        // Re-posts itself off serviceThread. Reports ERR_MIC_START_FAIL and uploads it, without
        // changing audio state.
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
        // Read failures also stop main local audio, which runs inline and unpublishes or mutes the
        // stream.
        stopLocalAudioInternal(true);
        onLocalRtcErrorUpload(true, "1", LogReport.ErrorCode.CAPTURER.key(), "read fail");
    }

    // Audio playout callback.
    @Override
    public void onWebRtcAudioTrackInitError(String errorMessage) {
        // Playout errors are only logged.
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

    /**
     * Self-rescheduling loop. While started, each run checks the howling result and schedules the
     * next run checkEfbControlInterval later. Inside a room with checking enabled, a positive
     * result notifies once until isMuteLocalAudioChecked is reset. After stopCheckEfbControl, the
     * next run only clears that flag and ends.
     */
    private void checkEfbControl() {
        if (!efbCheckStarted) {
            isMuteLocalAudioChecked = false;
            return;
        }
        // do-while(false) gives a block that break can leave early.
        do {
            if (!isRoomEntered() || !efbNeedCheck) break;
            if (peerConnectionManager != null && peerConnectionManager.getEfbControlResult()
                    && !isMuteLocalAudioChecked) {
                HiCloudLog.e("HiCloudService", "mute localaudio for efb control");
                // the mic stays on; only notify the user about the howling.
                if (eventHandler != null) {
                    eventHandler.onAudioHowling();
                }
                isMuteLocalAudioChecked = true;
            }
        } while (false);
        serviceThread.postRunnableDelayed(() -> checkEfbControl(), checkEfbControlInterval);
    }

    private void startCheckEfbControl(int interval) {
        // Does nothing when already running or when the interval is not positive; the first check
        // is posted right away.
        if (!efbCheckStarted && interval > 0) {
            checkEfbControlInterval = interval;
            isMuteLocalAudioChecked = false;
            efbCheckStarted = true;
            efbNeedCheck = true;
            serviceThread.postRunnable(() -> checkEfbControl());
        }
    }

    private void stopCheckEfbControl() {
        // The queued run sees the cleared flag and ends the loop.
        efbCheckStarted = false;
        HiCloudLog.d("HiCloudService", "stopCheckEfbControl done");
    }

    // recorder
    @Override
    public void startRecorder(String userId, boolean bMainVideo, String recorderPath, int quality) {
        // Needs a path and a known stream; otherwise it reports ERR_STREAM_RECORDING_START_FAILED
        // and logs the reason. The outcome arrives through onRecorderStarted.
        serviceThread.postRunnable(() -> {
            HiCloudLog.d("HiCloudService", "startRecorder:" + userId + ",mainStream:" + bMainVideo +
                    ",recordPath:" + recorderPath + ",quality:" + quality);
            HiCloudStreamParameters stream = findUserStreamParameters(userId, bMainVideo);
            if (!TextUtils.isEmpty(recorderPath) && stream != null) {
                peerConnectionManager.startRecorder(stream.getLabel(), recorderPath, quality);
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
            // Unknown streams are ignored.
            HiCloudStreamParameters stream = findUserStreamParameters(userId, bMainVideo);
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
        stopLocalAudioInternal(false);
    }

    /**
     * Checks the permission for this process's own pid and uid.
     */
    protected boolean hasPermission(String permission) {
        return mContext.checkPermission(permission, android.os.Process.myPid(),
                android.os.Process.myUid())
                == PackageManager.PERMISSION_GRANTED;
    }

    private void startLocalAudioInternal(boolean isMain) {
        // Re-posts itself off serviceThread. Needs a room request, and entering is enough. The
        // main microphone needs RECORD_AUDIO unless a customized source is set. The stream's audio
        // mute is cleared and capture started; the main path also clears micMute and notifies, and
        // localMediaStart then publishes or updates.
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
        // Viewers get an error and an unavailable audio status.
        if (!hasPublishRight()) {
            reportError(HiCloudRTCCode.HiCloudRTCErrorCode.ERR_ROLE_UNAUTHORIZED,
                    "no right to start audio for viewer");
            reportLocalAudioStatus(false);
        } else {
            HiCloudStreamParameters stream = findOrCreateLocalStreamParameter(isMain);
            stream.setLocalAudioMuteStatus(false);
            HiCloudCaptureProxy captureProxy = null;
            if (isMain) {
                // Prepares the main capture proxy that audio is attached to; its return value does
                // not stop the audio start.
                selectMainVideoCapture();
                captureProxy = cameraManager.getMainCapture();
                peerConnectionManager.setMicMute(false, false);
                peerConnectionManager.startLocalAudio(true, captureProxy, isMain, stream.getLabel());
                micMute = false;
                reportLocalAudioStatus(true);
            } else {
                captureProxy = cameraManager.getSubCapture();
                peerConnectionManager.startLocalAudio(true, captureProxy, isMain, stream.getLabel());
            }
            localMediaStart(stream);
        }
    }

    // low level func
    public void stopLocalAudioInternal(boolean isMain) {
        // Re-posts itself off serviceThread. Does nothing until a local stream exists. Otherwise
        // it stops capture, marks audio muted (and micMute for the main stream) and lets
        // localMediaStop unpublish or send an audio mute.
        if (!serviceThread.isCurrent()) {
            serviceThread.postRunnable(() -> stopLocalAudioInternal(isMain));
            return;
        }
        HiCloudLog.d("HiCloudService", "stopLocalAudioInternal:" + (isMain ? "main" : "sub"));

        HiCloudStreamParameters stream = findLocalStreamParameters(isMain);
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
        // Re-posts itself; only the main recorder's sample rate is reported.
        if (!serviceThread.isCurrent()) {
            serviceThread.postRunnable(() -> onWebRtcAudioRecordStart(isMain, samplerate, channel));
            return;
        }
        HiCloudLog.d("HiCloudService", "onWebRtcAudioRecordStart, main:" + isMain
                + ", sampleRate:" + samplerate + ",channels:" + channel);
        if (isMain) {
            LogReport.Get().updateSampleRate(samplerate);
        }
    }

    @Override
    public void onWebRtcAudioRecordStop(boolean isMain) {
        HiCloudLog.d("HiCloudService", "onWebRtcAudioRecordStop, main:" + isMain);
        // Without publish rights, the stopped recorder's audio is stopped through the public
        // calls; with rights nothing happens.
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
        return "1.1.5.13";
    }

    /**
     * The deprecated volume and mic device methods below do nothing and return 0 or null.
     */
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

    /**
     * The encoder, render-callback and debug-view methods below are empty or return 0.
     */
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
        // Camera errors and disconnects share processCameraError.
        processCameraError(error);
    }

    @Override
    public void onCameraDisconnected() {
        HiCloudLog.e("HiCloudService", "onCameraDisconnected");
        processCameraError("disconnected");
    }

    private void processCameraError(String error) {
        // Posted: reports the camera as Disconnect and uploads the error.
        serviceThread.postRunnable(() -> {
            if (eventHandler != null) {
                eventHandler.onDeviceChange(null, HiCloudRTCBase.DeviceType.Camera, HiCloudRTCBase.DeviceState.Disconnect);
            }
            onLocalRtcErrorUpload(true, "2", LogReport.ErrorCode.CAPTURER.key(), error);
        });
    }

    @Override
    public void onCameraOpening(String cameraName) {
        HiCloudLog.d("HiCloudService", "onCameraOpening" + cameraName);
        // Ends a camera switch: the stored mirror value is applied to the new camera under the
        // same lock setViewMirror uses.
        synchronized (this) {
            if (cameraSwitching) {
                cameraSwitching = false;
                peerConnectionManager.setLocalViewMirror(true, viewMirror);
            }
        }
        HiCloudLog.d("HiCloudService", "onCameraOpening done");
    }

    @Override
    public void onIceCandidatesRemoved(String pcStreamId, IceCandidate[] candidates) {
    }

}
