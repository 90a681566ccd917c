/*
 * Wraps the shared real-time audio/video engine as a lazily created singleton that both takes
 * commands from the app and receives the engine's events, because the constructor registers it as
 * a callback. Public commands and most engine callbacks are posted to the conference handler's
 * thread. There they read and update the shared state: mRtcStatus, the mRtcUsers list of
 * engine-reported stream flags, and the ConferenceUser objects that ConferenceManager owns. A
 * session runs setRtcParameters and initRoom (Entering), then onEnterRoom (Meeting).
 * onConnectionLost and onConnectionRecovery move it through Reconnecting and ReMeeting, and
 * quitRtcInternal with onExitRoom bring it back to Idle; most media operations do nothing unless
 * isRtcWorkingInternal reports an in-room state. A meeting-wide mic lock and a just-preview mode
 * each defer some requests in flags and replay them later. Local media changes are announced
 * through ConferenceManager.applyChangeUserInfo codes.
 */
package com.zalmevik.conference.engine;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;
import androidx.collection.ArraySet;
import androidx.core.content.ContextCompat;

import com.zalmevik.conference.engine.callback.OnInspireCallback;
import com.zalmevik.conference.engine.event.RtcRoomEvent;
import com.zalmevik.conference.engine.model.ConferenceChatMessage;
import com.zalmevik.conference.engine.model.ConferenceUser;
import com.zalmevik.conference.engine.model.ConferenceUsers;
import com.zalmevik.conference.engine.model.DeviceStatus;
import com.zalmevik.conference.engine.model.MeetingInformation;
import com.zalmevik.conference.engine.model.MeetingRightInfo;
import com.zalmevik.conference.engine.model.OpenOrCloseVideoEvent;
import com.zalmevik.conference.engine.model.RtcUser;
import com.zalmevik.conference.engine.utils.FileUtil;
import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.conference.engine.utils.SpeechManager;
import com.zalmevik.conference.engine.utils.StoreUtil;
import com.zalmevik.conference.engine.utils.StringUtils;
import com.zalmevik.conference.engine.utils.UserUtil;
import com.zalmevik.conference.report.ReportExecutor;
import com.zalmevik.conference.rtc.QosShowHelper;
import com.zalmevik.conference.speechrecognize.CapturedAudioFrame;
import com.zalmevik.conference.task.CustomTimer;
import com.zalmevik.conference.task.TaskService;
import com.zalmevik.conference.util.BaseUtil;
import com.zalmevik.conference.util.CommonUtils;
import com.zalmevik.conference.util.DeviceStatusUtil;
import com.zalmevik.conference.util.EncodeRes;
import com.zalmevik.conference.util.TimeUtil;
import com.zalmevik.conferencebase.R;
import com.zalmevik.zalnovia.android.kit.HiCloudStreamInfo;
import com.zalmevik.zalnovia.android.kit.HiCloudStreamParameters;
import com.zalmevik.zalnovia.android.kit.engine.HiCloudRTCBase;
import com.zalmevik.zalnovia.android.kit.engine.HiCloudRTCCode;
import com.zalmevik.zalnovia.android.kit.engine.HiCloudRTCEventHandler;
import com.zalmevik.zalnovia.android.kit.engine.HiCloudRTCParameters;
import com.zalmevik.zalnovia.android.kit.engine.HiCloudRTCStats;
import com.zalmevik.zalnovia.android.kit.engine.HiCloudRole;
import com.zalmevik.zalnovia.android.kit.engine.HiCloudSurfaceView;
import com.zalmevik.zalnovia.android.kit.engine.HiCloudTextureView;
import com.zalmevik.zalnovia.android.kit.engine.HiCloudVideoView;
import com.zalmevik.zalnovia.android.kit.engine.IHiCloudRTCEngine;
import com.zalmevik.zalnovia.android.kit.engine.MultiVideoViewProxy;
import com.zalnovia.account.Constants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

/**
 * Implements the engine's event handler interface; each override below is called by the engine,
 * usually off the handler thread, which is why most of them post their work to mHandler before
 * touching shared state.
 */
public class RtcManager implements HiCloudRTCEventHandler {
    static final String TAG = "RtcManager";

    /**
     * Singleton slot, written by get, destroyInstance and dispose, each only while holding the
     * RtcManager class lock.
     */
    private static RtcManager sRtcManager;
    /**
     * Static address that overrides the room server and area code in setRtcParameters when
     * non-empty; it takes effect only the next time setRtcParameters runs, not on an engine
     * already configured.
     */
    private static String sPrivateBRS;

    static {
        // Loads the native library named effect once, when the class is initialized, before any
        // instance or engine exists.
        System.loadLibrary("effect");
    }

    /**
     * Engine handle obtained through sharedInstance; it stays null if construction threw, and
     * dispose sets it to null on the handler thread, so only the methods that check for null skip
     * their work in those cases.
     */
    IHiCloudRTCEngine mHiCloudRTCEngine;
    /**
     * Audio-frame sink attached only when BaseUtil.isNotPad() is true; otherwise it stays null and
     * getCapturedAudioFrame returns null.
     */
    private HiCloudRTCEventHandler.IHiCloudRTCAudioFrameCallback mCapturedAudioFrame;
    /**
     * Handler borrowed from ConferenceManager; posting to it serializes app commands and engine
     * callbacks on one thread, and every field below that is not volatile is meant to be touched
     * only there.
     */
    final Handler mHandler;
    /**
     * Camera, microphone and audio-device status, built on the handler's looper; onDeviceChange,
     * onError, checkMicFail and the audio-device callbacks write it, and startLocalVideo and
     * selectAudioDevice read it.
     */
    private final DeviceStatus mDeviceStatus;

    private final Context mContext = BaseUtil.sApp;
    private final StoreUtil mStoreUtil = StoreUtil.getInstance();

    /**
     * Room state: initRoom sets Entering, onEnterRoom Meeting, onConnectionLost Reconnecting,
     * onConnectionRecovery ReMeeting, quitRtcInternal Exiting, onExitRoom Idle, and onError sets
     * Error when a token error comes after the reconnect timeout.
     */
    private RtcStatus mRtcStatus = RtcStatus.Idle;
    /**
     * Meeting-wide mic lock flipped by closeAllAudio; while it is true, a local audio start on
     * focus regain and an unmute of all remote audio are parked in the two flags below instead of
     * being applied.
     */
    private volatile boolean mCloseAllAduio = false;
    /**
     * Set by muteLocalAudioFocusChanged when focus returns during the lock; closeAllAudio clears
     * it and calls startLocalAudio when the lock is lifted.
     */
    private volatile boolean mStartAudioForbidden = false;
    /**
     * Set by muteAllRemoteAudio when an unmute arrives during the lock; closeAllAudio clears it
     * and repeats the unmute when the lock is lifted.
     */
    private volatile boolean mUnmuteRemoteForbidden = false;

    //0:unkown,1:open,2:close
    private volatile int mOpeCamera = 0;

    /**
     * Timer that checkMicFail creates lazily to re-check the microphone; stopTimer stops it and
     * drops the reference so the next failure builds a new one.
     */
    CustomTimer mCustomTimer;
    /**
     * Uptime in milliseconds of the last connection loss; Long.MAX_VALUE means none is pending,
     * which keeps the elapsed time in onError negative so a token error outside a reconnect never
     * forces a leave.
     */
    private long mRtcReconnectTime = Long.MAX_VALUE;
    /**
     * Engine-side stream flags for each user, replaced wholesale by onRemoteUsers, appended by
     * onUserJoin and pruned by onUserOffline; updateRtcInfo and updateMediaStatusForRightsChanged
     * copy these flags onto ConferenceUser objects.
     */
    private final List<RtcUser> mRtcUsers = new ArrayList<>();
    /**
     * Notified after onRemoteUsers has applied a snapshot, but only when the status is Meeting at
     * that moment.
     */
    private ConferenceManager.RtcAllUsersReportCallback mRtcAllUsersReportCallback;
    /**
     * True after a stats report showed no video bitrate on a remote screen-share substream; the
     * first later report with a positive bitrate clears it and signals recovery once.
     */
    private volatile boolean mShareReceiveNone = false;
    /**
     * Volatile because onUserAudioVolume reads it on the engine thread and again on the main
     * thread, while quitRtcInternal clears it on the handler thread.
     */
    private volatile OnInspireCallback mInspiredCallback;
    /**
     * Receives connection and share-reception changes; quitRtcInternal sets it to null, so events
     * after a quit reach no one.
     */
    private ConferenceManager.RtcConnectionCallback mConnectionCallback;
    /**
     * Last id passed as the third argument of onUserAudioVolume; reportInspirePeriodic compares it
     * with the local user and resets it to null after each report it sends.
     */
    private String mLastInspire;
    /**
     * Written from onEffectResourceReady on the engine's thread and read through isEffectResReady.
     */
    private volatile boolean mEffectResReady = false;
    //是否仅仅只是预览中
    private boolean mJustPreview;
    /**
     * Set when a camera start or stop arrives during a just-preview; stopLocalPreview called with
     * justPreview consumes it and turns mOpeCamera into an OpenOrCloseVideoEvent.
     */
    private volatile boolean mDelayDoCamera;

    /**
     * Creates the instance on first use under the class lock; after destroyInstance the next call
     * builds a fresh instance, which registers its own callback on the engine.
     */
    public static RtcManager get() {
        synchronized (RtcManager.class) {
            if (sRtcManager == null) {
                sRtcManager = new RtcManager();
            }
            return sRtcManager;
        }
    }

    public static void setPrivateBrs(String privateBrs) {
        sPrivateBRS = privateBrs;
    }

    /**
     * Takes the handler from ConferenceManager first, so ConferenceManager must already be usable.
     * The engine steps run in order: register this handler, check resources, set logging, attach
     * the audio sink. Any Throwable is printed and the remaining steps are skipped, so the engine
     * may be missing or only partly set up.
     */
    private RtcManager() {
        mHandler = ConferenceManager.get().getHandler();
        mDeviceStatus = new DeviceStatus(mHandler.getLooper());
        try {
            mHiCloudRTCEngine = IHiCloudRTCEngine.sharedInstance(mContext);
            mHiCloudRTCEngine.addCallback(this);
            mHiCloudRTCEngine.checkResourceReady();
            mHiCloudRTCEngine.setLogLevel(HiCloudRTCBase.LogLevel.Debug);
            String logDirPath = FileUtil.getRtcPath(mContext);
            mHiCloudRTCEngine.setLogDirPath(logDirPath);
            if (BaseUtil.isNotPad()) {
                mCapturedAudioFrame = new CapturedAudioFrame();
                mHiCloudRTCEngine.setAudioFrameCallback(mCapturedAudioFrame);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the complete parameter set from the meeting rights, stored settings and device facts
     * and applies it in a single setParameters call. setAudioEnhance calls this again, so every
     * value is re-sent, not only the changed one, and any change made since, such as sPrivateBRS
     * or the stored gains, is picked up as well.
     */
    public void setRtcParameters() {
        LogUtil.d(TAG, "setRtcParameters");
        HiCloudRTCParameters parameters = new HiCloudRTCParameters();
        MeetingRightInfo rightInfo = ConferenceManager.get().getMeetingRightsInfo();
        // Meeting rights that name a room server win; otherwise only the stored area code is
        // applied, and only when it is non-empty.
        if (rightInfo != null && !TextUtils.isEmpty(rightInfo.rtcRoomServer)) {
            LogUtil.i(TAG, "custom rtc server:", rightInfo.rtcAreaCode, "|", rightInfo.rtcRoomServer
                    , ", https:", rightInfo.rtcRoomUseHttps);
            // KEY_AREA_SETTING and KEY_ROOMSERVER_IP from the meeting rights are overwritten further
            // down when a private BRS address is set.
            parameters.setString(HiCloudRTCParameters.KEY_AREA_SETTING, rightInfo.rtcAreaCode);
            parameters.setString(HiCloudRTCParameters.KEY_ROOMSERVER_IP, rightInfo.rtcRoomServer);
            parameters.setBoolean(HiCloudRTCParameters.KEY_SECURE_ROOM, rightInfo.rtcRoomUseHttps);
        } else {
            String areaCode = StoreUtil.getInstance().getRtcAreaCode();
            if (!TextUtils.isEmpty(areaCode)) {
                parameters.setString(HiCloudRTCParameters.KEY_AREA_SETTING, areaCode);
            }
            //默认开启https
            parameters.setBoolean(HiCloudRTCParameters.KEY_SECURE_ROOM, true);
        }
        //指定了私有BRS地址时使用该地址
        if (!TextUtils.isEmpty(sPrivateBRS)) {
            // With a private BRS address KEY_AREA_SETTING is forced to "1" and KEY_ROOMSERVER_IP to
            // that address, whatever the meeting rights or the stored area code said.
            parameters.setString(HiCloudRTCParameters.KEY_AREA_SETTING, "1");
            parameters.setString(HiCloudRTCParameters.KEY_ROOMSERVER_IP, sPrivateBRS);
            // KEY_CONNECT_INTERNET is set as a boolean here but as the cloud type integer in the
            // other branch.
            parameters.setBoolean(HiCloudRTCParameters.KEY_CONNECT_INTERNET, true);
        } else {
            // Without sPrivateBRS, the cloud type from ConferenceManager goes in as an integer;
            // enableQosReport below receives the same value.
            parameters.setInteger(HiCloudRTCParameters.KEY_CONNECT_INTERNET, ConferenceManager.get().getCloudType());
        }
        // The flags from here to the frame rate are fixed for every call, independent of rights or
        // settings.
        parameters.setBoolean(HiCloudRTCParameters.KEY_SECURE_AREA, true);
        parameters.setBoolean(HiCloudRTCParameters.KEY_ENCODEC_X264_ENABLED, true);
        parameters.setBoolean(HiCloudRTCParameters.KEY_HW_ENCODEC_ENABLED, true);
        parameters.setBoolean(HiCloudRTCParameters.KEY_HW_DECODEC_ENABLED, false);
        parameters.setBoolean(HiCloudRTCParameters.KEY_EFB_CONTROL, false);
        //采集音量增益
        parameters.setBoolean(HiCloudRTCParameters.KEY_AUDIO_EFFECT_AUTOMATIC_GAIN_CONTROL, mStoreUtil.getVoiceGain());
        //回音消除
        parameters.setBoolean(HiCloudRTCParameters.KEY_AUDIO_EFFECT_ACOUSTIC_ECHO_CANCELER, mStoreUtil.getEchoCancel());
        parameters.setInteger(HiCloudRTCParameters.KEY_VIDEO_FRAME_RATE, 12);
        parameters.setInteger(HiCloudRTCParameters.KEY_STATS_REPORT_INTERVAL, 5);
        Point size = CommonUtils.getScreenSize();
        // The capture size follows the screen reported by CommonUtils: a 1080 by 2400 screen gives
        // "1080x2400@15fps".
        String resize = String.valueOf(size.x) + "x" + size.y + "@15fps";
        //设置采集分辨率
        parameters.setString(HiCloudRTCParameters.KEY_SCREEN_CAPTURE_RESOLUTION, resize);
        String setVideoShadowSize = "1280X720";
        parameters.setString(HiCloudRTCParameters.KEY_VIDEO_PREVIEW_RESOLUTION, setVideoShadowSize);

        /**
         *  逐层编码的各层分辨率
         */
        //小流
        int[] res = EncodeRes.addRes(null, EncodeRes.R180);
        //中流
        res = EncodeRes.addRes(res, EncodeRes.R360);
        //大流
        res = EncodeRes.addRes(res, EncodeRes.R720P);
        // The layered camera encoding array is logged below with Arrays.toString, so the exact
        // layers sent can be checked in the log.
        parameters.setArrayParameters(HiCloudRTCParameters.KEY_VIDEO_ENCODING_PARAMETER, res);
        //共享流
        int[] shareRes = EncodeRes.addRes(null, EncodeRes.R1080SHARE);
        parameters.setArrayParameters(HiCloudRTCParameters.KEY_SCREEN_ENCODING_PARAMETER, shareRes);
        //设置音频采集源信息
        int audioSource = MediaRecorder.AudioSource.MIC;
        // MIC is the default audio source; VOICE_COMMUNICATION replaces it when
        // BaseUtil.isUseMicAudioSource() returns false.
        if (!BaseUtil.isUseMicAudioSource()) {
            audioSource = MediaRecorder.AudioSource.VOICE_COMMUNICATION;
        }
        parameters.setInteger(HiCloudRTCParameters.KEY_AUDIO_SOURCE, audioSource);
        boolean useJuLianAudio3A = BaseUtil.isUseJuLianAudio3A();
        // KEY_AUDIO_ENHANCEMENT_LEVEL and KEY_AUDIO_EFFECT_AEC_LEVEL are set only in this 3A mode;
        // otherwise they are absent from these parameters.
        if (useJuLianAudio3A) {
            int audioPlaybackSource = 2;
            parameters.setInteger(HiCloudRTCParameters.KEY_AUDIO_ENHANCEMENT_LEVEL, audioPlaybackSource);
            parameters.setInteger(HiCloudRTCParameters.KEY_AUDIO_EFFECT_AEC_LEVEL, 0);
        }
        //音频增强
        boolean audioEnhance = isAudioEnhance();
        // The receive-stream gain flag comes from isAudioEnhance, so the meeting's value, when
        // meeting info exists, takes priority over the stored preference.
        parameters.setBoolean(HiCloudRTCParameters.KEY_AUDIO_EFFECT_RECV_STREAM_AGC, audioEnhance);

        LogUtil.d(TAG, "setRtcParameters c:", resize, ", ve:", Arrays.toString(res), ", vs:", Arrays.toString(shareRes)
                , ", as:", audioSource, ", 3a:", useJuLianAudio3A, ", ae:", audioEnhance);
        // Everything above reaches the engine only here; an engine left null by a failed
        // constructor makes this call throw.
        mHiCloudRTCEngine.setParameters(parameters);
        int cloudType = ConferenceManager.get().getCloudType();
        // QoS reporting is turned on only when BaseUtil.useRtc() is true and BaseUtil.isSign() is
        // false; it goes through the singleton accessor rather than this.
        if (BaseUtil.useRtc() && !BaseUtil.isSign()) {
            RtcManager.get().enableQosReport(cloudType);
        }
    }

    /**
     * Posts a local fill-mode change to the handler thread: true selects Fill, false Fit.
     */
    private void setLocalViewMode(boolean full) {
        mHandler.post(() -> setLocalViewModeInternal(full));
    }

    /**
     * Posts a remote fill-mode change for one RTC id to the handler thread, using the same
     * Fill/Fit mapping.
     */
    private void setRemoteViewMode(String rtcId, boolean full) {
        mHandler.post(() -> setRemoteViewModeInternal(rtcId, full));
    }

    /**
     * Starts or re-attaches local camera video on the handler thread. During a just-preview it
     * only publishes and defers the camera work. With video not yet started it sets mirror and
     * fill, previews, publishes and marks the user started and unmuted. With video already started
     * and the camera marked BUSY by onDeviceChange, it re-previews, re-publishes and marks the
     * camera IDLE. The try/catch covers only the post call, not the task.
     */
    public void startLocalVideo(HiCloudTextureView textureView) {
        try {
            mHandler.post(() -> {
                LogUtil.d(TAG, "startLocalVideo:", textureView);
                ConferenceUser localUser = ConferenceManager.get().getLocalUser();
                if (localUser == null) {
                    return;
                }
                // Recorded before the just-preview check, so a deferred request still remembers
                // that it was an open.
                mOpeCamera = 1;
                //仅预览时只发布视频，摄像头操作延后处理
                if (mJustPreview) {
                    // stopLocalPreview later turns this flag plus mOpeCamera into an
                    // OpenOrCloseVideoEvent.
                    mDelayDoCamera = true;
                    mHiCloudRTCEngine.publishLocalVideo();
                    ConferenceManager.get().applyChangeUserInfo("031201", "");
                    return;
                }
                // Clearing first leaves the proxy rendering only into the given view, dropping any
                // view attached earlier.
                MultiVideoViewProxy videoProxy = localUser.getVideoProxy();
                videoProxy.clearVideoView();
                videoProxy.addTextureView(textureView);
                if (!localUser.isVideoStart()) {
                    // Mirror and fill mode are applied before startLocalPreview, so the preview
                    // starts with the current camera's orientation.
                    setLocalPreview();
                    mHiCloudRTCEngine.startLocalPreview(videoProxy);
                    LogUtil.d(TAG, "startLocalVideo, upload");
                    mHiCloudRTCEngine.publishLocalVideo();
                    localUser.videoPushed = true;
                    localUser.setVideoStart(true);
                    localUser.setVideoMute(false);
                } else if (mDeviceStatus.getCameraStatus() == DeviceStatus.UseStatus.BUSY) {
                    mHiCloudRTCEngine.startLocalPreview(videoProxy);
                    mHiCloudRTCEngine.publishLocalVideo();
                    localUser.videoPushed = true;
                    mDeviceStatus.setCameraStatus(DeviceStatus.UseStatus.IDLE);
                }
                // Sent on every path that reaches this line, including the case where nothing
                // changed.
                ConferenceManager.get().applyChangeUserInfo("031201", "");
            });
        } catch (Exception e) {
            LogUtil.d(TAG, "startLocalVideo e:", e);
        }
    }

    public void startLocalPreview(@NonNull HiCloudVideoView videoView) {
        startLocalPreview(videoView, false);
    }

    /**
     * Outside a room (neither working nor Entering) this is a standalone camera preview: front
     * camera, Fill mode, mirrored. Inside or entering a room it records justPreview; a
     * just-preview before local video has started drives the engine preview directly, otherwise
     * the view is added to the local user's video proxy so it shows the same stream. With no local
     * user in a room nothing changes, not even mJustPreview.
     */
    public void startLocalPreview(@NonNull HiCloudVideoView videoView, boolean justPreview) {
        LogUtil.d(TAG, "startLocalPreview:", BaseUtil.getCallStack());
        if (mHiCloudRTCEngine == null) {
            return;
        }
        mHandler.post(() -> {
            // isRtcEntering is checked too, so a preview opened while the room is being entered
            // goes down the in-room path.
            if (!isRtcWorkingInternal() && !isRtcEntering()) {
                init2UseFrontCamera();
                setLocalViewModeInternal(true);
                mHiCloudRTCEngine.setLocalViewMirror(true);
                mHiCloudRTCEngine.startLocalPreview(videoView);
            } else {
                ConferenceUser localUser = ConferenceManager.get().getLocalUser();
                if (localUser != null) {
                    // Overwritten on each in-room call, so a later non-preview call ends
                    // just-preview mode before stopLocalPreview does.
                    mJustPreview = justPreview;
                    if (justPreview && !localUser.isVideoStart()) {
                        mHiCloudRTCEngine.startLocalPreview(videoView);
                    } else if (videoView instanceof HiCloudTextureView) {
                        localUser.getVideoProxy().addTextureView((HiCloudTextureView) videoView);
                    } else if (videoView instanceof HiCloudSurfaceView) {
                        localUser.getVideoProxy().addSurfaceView((HiCloudSurfaceView) videoView);
                    }
                }
            }
        });
    }

    /**
     * Mirrors only when the current camera id matches an entry reported as front-facing; an id
     * missing from the list leaves mirroring off.
     */
    private void setLocalPreview() {
        setLocalViewModeInternal(true);
        HiCloudRTCBase.IDeviceCollection cameraDevices = mHiCloudRTCEngine.getCameraDevicesList();
        String currentDeviceId = mHiCloudRTCEngine.getCurrentCameraDeviceId();
        LogUtil.d(TAG, "startLocalVideo:", currentDeviceId);
        int count = cameraDevices.getCount();
        //当前摄像头为前置时才镜像
        boolean mirror = false;
        for (int i = 0; i < count; i++) {
            if (TextUtils.equals(cameraDevices.getDeviceID(i), currentDeviceId)) {
                mirror = cameraDevices.isFront(i);
                break;
            }
        }
        mHiCloudRTCEngine.setLocalViewMirror(mirror);
    }

    public void stopLocalPreview(HiCloudVideoView videoView) {
        stopLocalPreview(videoView, false);
    }

    /**
     * Counterpart of startLocalPreview. Outside a room it just stops the engine preview. Inside,
     * it always ends just-preview mode and replays any deferred camera request, then either stops
     * the engine preview (a just-preview without started video) or detaches the view from the
     * proxy.
     */
    public void stopLocalPreview(HiCloudVideoView videoView, boolean justPreview) {
        LogUtil.d(TAG, "stopLocalPreview:", BaseUtil.getCallStack(), ",mDelayDoCamera:", mDelayDoCamera, ",mOpeCamera:",
                mOpeCamera);
        mHandler.post(() -> {
            if (!isRtcWorkingInternal() && !isRtcEntering()) {
                if (mHiCloudRTCEngine != null) {
                    mHiCloudRTCEngine.stopLocalPreview();
                }
            } else {
                ConferenceUser localUser = ConferenceManager.get().getLocalUser();
                if (localUser != null) {
                    mJustPreview = false;
                    //预览结束后，通知之前延后的摄像头操作
                    if (justPreview && mDelayDoCamera) {
                        // Example: startLocalVideo during a just-preview sets mOpeCamera to 1 and
                        // this flag; stopLocalPreview(view, true) then posts an event with open
                        // true. With mOpeCamera still 0 the flag is cleared and no event is
                        // posted.
                        mDelayDoCamera = false;
                        if (mOpeCamera != 0) {
                            OpenOrCloseVideoEvent event = new OpenOrCloseVideoEvent();
                            event.open = mOpeCamera == 1;
                            EventBus.getDefault().post(event);
                        }
                    }
                    // The same condition as in startLocalPreview decides whether the engine
                    // preview or only a proxy view is torn down, so a view added to the proxy is
                    // never stopped at engine level.
                    if (justPreview && !localUser.isVideoStart()) {
                        mHiCloudRTCEngine.stopLocalPreview();
                    } else if (videoView instanceof HiCloudTextureView) {
                        localUser.getVideoProxy().removeTextureView((HiCloudTextureView) videoView);
                    } else if (videoView instanceof HiCloudSurfaceView) {
                        localUser.getVideoProxy().removeSurfaceView((HiCloudSurfaceView) videoView);
                    }
                }
            }
        });
    }

    /**
     * Only detaches views while in a room; outside one the request is dropped.
     */
    public void clearLocalPreview() {
        LogUtil.d(TAG, "clearLocalPreview:", BaseUtil.getCallStack());
        mHandler.post(() -> {
            ConferenceUser localUser = ConferenceManager.get().getLocalUser();
            if (localUser != null && isRtcWorkingInternal()) {
                localUser.getVideoProxy().clearVideoView();
            }
        });
    }

    /**
     * The RECORD_AUDIO permission is checked on the calling thread before posting. In a room, and
     * only when the substream is not yet started, the task starts projection capture and the sub
     * view, adds sub audio on Android 10 (Q) and later when the permission is held, then marks the
     * substream started and unmuted; a second call while sharing does nothing.
     */
    public void startScreenShare(HiCloudTextureView textureView, Intent intent) {
        boolean grantAudio = ContextCompat.checkSelfPermission(mContext, "android.permission.RECORD_AUDIO")
                == PackageManager.PERMISSION_GRANTED;
        LogUtil.d(TAG, "startScreenShare grantAudio:", grantAudio);
        mHandler.post(() -> {
            if (isRtcWorkingInternal()) {
                ConferenceUser localUser = ConferenceManager.get().getLocalUser();
                if (!localUser.isSubStreamStart()) {
                    mHiCloudRTCEngine.enableMediaProjectionCapture(intent);
                    mHiCloudRTCEngine.startLocalSubview(textureView);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && grantAudio) {
                        mHiCloudRTCEngine.startLocalSubAudio();
                    }
                    localUser.setSubStreamStart(true);
                    localUser.setSubStreamMute(false);
                }
            }
        });
    }

    /**
     * Stops sub audio and sub view only when a local share is running, but calls clearShareScreen
     * whenever the room is working, even with no local share.
     */
    public void stopScreenCapture() {
        mHandler.post(() -> {
            if (isRtcWorkingInternal()) {
                ConferenceUser localUser = ConferenceManager.get().getLocalUser();
                if (localUser.isSubStreamStart()) {
                    mHiCloudRTCEngine.stopLocalSubAudio();
                    mHiCloudRTCEngine.stopLocalSubview();
                    localUser.setSubStreamStart(false);
                    localUser.setSubStreamMute(true);
                }
                ConferenceManager.get().clearShareScreen();
            }
        });
    }

    /**
     * Posted; startLocalAudioInternal does nothing when audio is already started or there is no
     * local user.
     */
    public void startLocalAudio() {
        mHandler.post(this::startLocalAudioInternal);
    }

    /**
     * Stops with mute true, so the local user ends up flagged muted; onError's mic-failure path
     * uses false instead.
     */
    public void stopLocalAudio() {
        mHandler.post(() -> stopLocalAudioInternal(true));
    }

    public void stopLocalVideo() {
        try {
            mHandler.post(() -> {
                LogUtil.d(TAG, "stopLocalVideo");
                stopLocalVideoInternal();
            });
        } catch (Exception e) {
            LogUtil.d(TAG, "stopLocalVideo e:", e);
        }
    }

    /**
     * Runs on the calling thread; stopLocalVideo posts it. It records a close request first.
     * During a just-preview it only unpublishes and defers; otherwise, when video is started, it
     * stops the preview, unpublishes and clears the started, muted and status flags. Video already
     * stopped means no engine call and no info code.
     */
    public void stopLocalVideoInternal() {
        ConferenceUser localUser = ConferenceManager.get().getLocalUser();
        if (localUser == null) {
            return;
        }
        mOpeCamera = 2;
        //仅预览时只取消发布视频，摄像头操作延后处理
        if (mJustPreview) {
            mDelayDoCamera = true;
            mHiCloudRTCEngine.unPublishLocalVideo();
            ConferenceManager.get().applyChangeUserInfo("031200", "");
            return;
        }
        // Unlike startLocalVideo, the info code is sent only inside this branch, so stopping
        // stopped video sends nothing.
        if (localUser.isVideoStart()) {
            mHiCloudRTCEngine.stopLocalPreview();
            mHiCloudRTCEngine.unPublishLocalVideo();
            localUser.videoPushed = false;
            ConferenceManager.get().applyChangeUserInfo("031200", "");
            LogUtil.d(TAG, "stopLocalVideoInternal success");
            localUser.setVideoStart(false);
            localUser.setVideoMute(true);
            localUser.setVideoStatus(false);
        }
    }

    public void muteLocalAudio(boolean mute) {
        try {
            mHandler.post(() -> {
                LogUtil.d(TAG, "muteLocalAudio:", mute);
                muteLocalAudioInternal(mute);
            });
        } catch (Exception e) {
            LogUtil.d(TAG, "muteLocalAudio e:", e);
        }
    }

    /**
     * Losing focus stops local audio with mute true and turns off local audio detection. Regaining
     * focus restarts audio unless the lock is on, and detection follows the lock state: a regain
     * during the lock leaves detection off and parks the start for closeAllAudio.
     */
    public void muteLocalAudioFocusChanged(boolean lost) {
        mHandler.post(() -> {
            LogUtil.d(TAG, "muteLocalAudioFocusChanged:", lost, ",mCloseAllAduio:", mCloseAllAduio);
            if (lost) {
                stopLocalAudioInternal(true);
                mHiCloudRTCEngine.enableLocalAudioDetect(false);
            } else {
                //全员禁麦时不开启本地音频，待解除后再开启
                if (!mCloseAllAduio) {
                    startLocalAudioInternal();
                } else {
                    mStartAudioForbidden = true;
                }
                mHiCloudRTCEngine.enableLocalAudioDetect(!mCloseAllAduio);
            }
        });
    }

    public void muteLocalVideo(boolean mute) {
        mHandler.post(() -> {
            LogUtil.d(TAG, "muteLocalVideo:", mute);
            muteLocalVideoInternal(mute);
        });
    }

    /**
     * Does nothing when BaseUtil.isSign() is true. Acts only for a known remote user whose audio
     * is available, and calls the engine only when the requested state differs from the recorded
     * mute flag, so repeated requests are logged and dropped.
     */
    public void muteRemoteAudio(String userId, boolean mute) {
        if (BaseUtil.isSign()) {
            return;
        }
        mHandler.post(() -> {
            LogUtil.d(TAG, "muteRemoteAudio:", mute, "@", userId);
            if (!isRtcWorkingInternal()) {
                return;
            }
            ConferenceUser user = ConferenceManager.get().getUser(userId);
            if (user == null || user.isLocal()) {
                LogUtil.w(TAG, "muteRemoteAudio: invalid user:", userId);
                return;
            }
            if (!user.getAudioStatus()) {
                LogUtil.w(TAG, "muteRemoteAudio: remote audio not prepared, can not be mute/unmute");
            } else if (user.isAudioMute() != mute) {
                // The engine call and the flag update happen together, keeping the flag equal to
                // the engine state that the next comparison reads.
                mHiCloudRTCEngine.muteRemoteAudio(userId, mute);
                user.setAudioMute(mute);
            } else {
                LogUtil.w(TAG, "muteRemoteAudio: in the same mute state:", mute);
            }
        });
    }

    /**
     * The lock flag is read when the task runs, not when it is posted, so a closeAllAudio in
     * between changes the outcome.
     */
    public void muteAllRemoteAudio(boolean mute) {
        mHandler.post(() -> {
            LogUtil.d(TAG, "muteAllRemoteAudio:", mute);
            if (isRtcWorkingInternal()) {
                //全员禁麦时不取消远端静音，待解除后再取消
                if (!mute && mCloseAllAduio) {
                    // The unmute is parked, not applied; closeAllAudio repeats it once the lock is
                    // lifted.
                    mUnmuteRemoteForbidden = true;
                } else {
                    mHiCloudRTCEngine.muteAllRemoteAudio(mute);
                }
            }
        });
    }

    /**
     * Requires a started view (isVideoStart), not just available video, so it cannot pre-mute a
     * stream before startRemoteVideo.
     */
    public void muteRemoteVideo(String userId, boolean mute) {
        mHandler.post(() -> {
            LogUtil.d(TAG, "muteRemoteVideo:", mute, "@", userId);
            if (!isRtcWorkingInternal()) {
                return;
            }
            ConferenceUser user = ConferenceManager.get().getUser(userId);
            if (user == null || user.isLocal()) {
                LogUtil.w(TAG, "muteRemoteVideo: invalid user:", userId);
                return;
            }
            if (!user.isVideoStart()) {
                LogUtil.w(TAG, "muteRemoteVideo: remote video not prepared, can not be mute/unmute");
            } else if (user.isVideoMute() != mute) {
                // As in the audio path, the user's mute flag is updated here together with the
                // engine call.
                mHiCloudRTCEngine.muteRemoteVideo(userId, mute);
                user.setVideoMute(mute);
            } else {
                LogUtil.w(TAG, "muteRemoteVideo: in the same mute state:", mute);
            }
        });
    }

    /**
     * Routes a mute by kind and side to one of the four public methods through the singleton; each
     * of them posts its own task, and remote calls use the user's RTC id rather than the
     * conference id.
     */
    private void muteLocalOrRemote(ConferenceUser user, boolean mute, boolean audio) {
        if (user == null) {
            return;
        }
        LogUtil.d(TAG, "muteLocalOrRemote b:", mute, "-->audio:", audio);
        if (audio) {
            if (user.isLocal()) {
                RtcManager.get().muteLocalAudio(mute);
            } else {
                RtcManager.get().muteRemoteAudio(user.getRtcUserId(), mute);
            }
        } else if (user.isLocal()) {
            RtcManager.get().muteLocalVideo(mute);
        } else {
            RtcManager.get().muteRemoteVideo(user.getRtcUserId(), mute);
        }
    }

    /**
     * With two cameras this toggles between them and sets mirroring from the target's front flag;
     * with one or none nothing changes. For example, with cameras [back, front] and front current,
     * it selects back with mirroring off.
     */
    public void switchCamera() {
        mHandler.post(() -> {
            LogUtil.d(TAG, "switchCamera");
            HiCloudRTCBase.IDeviceCollection cameraDevices = mHiCloudRTCEngine.getCameraDevicesList();
            int count = cameraDevices.getCount();
            String targetDeviceId = null;
            boolean front = false;
            //切换到第一个非当前使用的摄像头
            if (count > 1) {
                String currentDeviceId = mHiCloudRTCEngine.getCurrentCameraDeviceId();
                for (int i = 0; i < count; i++) {
                    String deviceId = cameraDevices.getDeviceID(i);
                    if (!TextUtils.equals(deviceId, currentDeviceId)) {
                        targetDeviceId = deviceId;
                        front = cameraDevices.isFront(i);
                        break;
                    }
                }
            }
            if (targetDeviceId != null) {
                mHiCloudRTCEngine.setCurrentCameraDeviceId(targetDeviceId, false);
                mHiCloudRTCEngine.setLocalViewMirror(front);
            }
        });
    }

    public void selectAudioDevice(@NonNull List<HiCloudRTCBase.AudioDevice> devices) {
        mHandler.post(() -> {
            LogUtil.d(TAG, "selectAudioDevice:", devices);
            //按列表顺序选择第一个可用的设备
            outer:
            for (HiCloudRTCBase.AudioDevice device : devices) {
                // The engine's device list is fetched again for each preferred type, and the first
                // preferred type that matches wins; no match means no change.
                for (HiCloudRTCBase.AudioDeviceEx deviceEx : mHiCloudRTCEngine.getAvailableAudioDevices()) {
                    if (deviceEx.deviceType == device) {
                        mHiCloudRTCEngine.setCurrentSpeakerDevice(deviceEx.getDeviceId());
                        LogUtil.d(TAG, "setCurrentSpeakerDevice:", device);
                        break outer;
                    }
                }
            }
        });
    }

    /**
     * Acts only after onAudioDeviceChanged has stored a selected device; before that the request
     * is dropped, and an unavailable type also changes nothing.
     */
    public void selectAudioDevice(@NonNull HiCloudRTCBase.AudioDevice device) {
        mHandler.post(() -> {
            LogUtil.d(TAG, "selectAudioDevice:", device);
            if (mDeviceStatus.getSelectAudioDevice() != null) {
                for (HiCloudRTCBase.AudioDeviceEx deviceEx : mHiCloudRTCEngine.getAvailableAudioDevices()) {
                    if (deviceEx.deviceType == device) {
                        mHiCloudRTCEngine.setCurrentSpeakerDevice(deviceEx.getDeviceId());
                        LogUtil.d(TAG, "setCurrentSpeakerDevice:", device);
                        return;
                    }
                }
            }
        });
    }

    /**
     * Runs on the calling thread; startLocalPreview calls it from the handler. When several
     * cameras are front-facing the last one listed wins. It switches to that camera when it is not
     * current; with no front camera it falls back to the first camera only when the current id is
     * missing from the list. Example: [back0, front1] with back0 current selects front1.
     */
    public void init2UseFrontCamera() {
        HiCloudRTCBase.IDeviceCollection cameraDevices = mHiCloudRTCEngine.getCameraDevicesList();
        String currentDeviceId = mHiCloudRTCEngine.getCurrentCameraDeviceId();
        LogUtil.d(TAG, "init2UseFrontCamera:", currentDeviceId);
        int count = cameraDevices.getCount();
        String frontDeviceId = null;
        boolean currentFound = false;
        for (int i = 0; i < count; i++) {
            String deviceId = cameraDevices.getDeviceID(i);
            if (cameraDevices.isFront(i)) {
                frontDeviceId = deviceId;
            }
            if (TextUtils.equals(currentDeviceId, deviceId)) {
                currentFound = true;
            }
        }
        if (frontDeviceId != null && !frontDeviceId.equals(currentDeviceId)) {
            mHiCloudRTCEngine.setCurrentCameraDeviceId(frontDeviceId, false);
        } else if (!currentFound && count > 0) {
            //当前设备不可用时，使用第一个摄像头
            mHiCloudRTCEngine.setCurrentCameraDeviceId(cameraDevices.getDeviceID(0), false);
        }
    }

    public void enableLocalAudioDetect() {
        mHandler.post(() -> mHiCloudRTCEngine.enableLocalAudioDetect(true));
    }

    /**
     * The meeting's value wins while meeting info exists; otherwise the stored preference is used.
     */
    public boolean isAudioEnhance() {
        MeetingInformation conferenceInfo = ConferenceManager.get().getConferenceInfo();
        return conferenceInfo != null ? conferenceInfo.mAudioEnhance : mStoreUtil.isAudioEnhance();
    }

    /**
     * With no meeting info the call changes nothing, neither the store nor the engine. With
     * meeting info the flag is updated and the whole parameter set is rebuilt and reapplied.
     */
    public void setAudioEnhance(boolean audioEnhance) {
        MeetingInformation conferenceInfo = ConferenceManager.get().getConferenceInfo();
        if (conferenceInfo != null) {
            conferenceInfo.mAudioEnhance = audioEnhance;
            setRtcParameters();
        }
    }

    @Override
    public void onWarning(HiCloudRTCCode.HiCloudRTCWarningCode warn, String msg) {
        mHandler.post(() -> {
        });
    }


    /**
     * 错误回调
     *
     * @param errorCode 错误代码。
     */
    @Override
    public void onError(HiCloudRTCCode.HiCloudRTCErrorCode errorCode, String msg) {
        // A token error after the reconnect window forces a full leave; the other listed codes
        // update device state or notify the connection callback, and any other code is only
        // logged.
        mHandler.post(() -> {
            LogUtil.d(TAG, "onError, code:", errorCode, ", message:", msg);
            // The timeout is multiplied by 1000 to compare with uptime milliseconds. Example: lost
            // at 100000 ms with a 30 timeout; a token error at 131000 ms forces the leave, while
            // one at 120000 ms falls through to the switch.
            if (rtcConnectedError(errorCode)
                    && SystemClock.uptimeMillis() - mRtcReconnectTime >= ConferenceManager.get().getReconnectTimeout() * 1000) {
                //告知界面层，已经强制退出
                ConferenceManager.get().setDepartureForDisconnected();
                quitRtcInternal();
                // Set after quitRtcInternal, replacing the Exiting it may have set; onExitRoom
                // later resets it to Idle.
                mRtcStatus = RtcStatus.Error;
                ConferenceManager.get().leaveMeetingInternal();
                return;
            }
            switch (errorCode) {
                case ERR_MIC_NOT_AUTHORIZED:
                case ERR_MIC_SET_PARAM_FAIL:
                    getDeviceStatus().setMicStatus(DeviceStatus.UseStatus.INVALID);
                    ConferenceUser localUser = ConferenceManager.get().getLocalUser();
                    localUser.setAudioValid(false);
                    localUser.setAudioInsert(false);
                    break;
                case ERR_MIC_OCCUPY:
                case ERR_MIC_START_FAIL:
                    // checkMicFail posts its own task, so the stop below runs before it; mute
                    // false clears the local mute flag instead of setting it.
                    checkMicFail();
                    stopLocalAudioInternal(false);
                    break;
                // The connection callback gets true, false for this code, the same pair
                // onRTCStatistics sends when share data resumes.
                case ERR_ROOM_REQUEST_REENTER_TOO_LATER_ERROR:
                    boolean justShow = true;
                    if (mConnectionCallback != null) {
                        mConnectionCallback.onConnection(justShow, false);
                    }
                    break;
                default:
                    break;
            }
        });
    }

    /**
     * Only ERR_ROOM_REQUEST_TOKEN_ERROR counts; every other code returns false.
     */
    private boolean rtcConnectedError(HiCloudRTCCode.HiCloudRTCErrorCode errorCode) {
        switch (errorCode) {
            case ERR_ROOM_REQUEST_TOKEN_ERROR:
                return true;
            default:
                return false;
        }
    }

    /**
     * The status change and room event are posted, but the periodic report is started from the
     * callback thread; it only uses Handler methods, so it needs no hop.
     */
    @Override
    public void onEnterRoom(long elapsed) {
        mHandler.post(() -> {
            LogUtil.d(TAG, "onEnterRoom elapsed:", elapsed, ",rtcStatus:", mRtcStatus);
            mRtcStatus = RtcStatus.Meeting;
            mRtcReconnectTime = Long.MAX_VALUE;
            EventBus.getDefault().post(new RtcRoomEvent(true));
            LogUtil.d(TAG, "onEnterRoom done");
        });
        reportInspirePeriodic();
    }

    /**
     * Returns to Idle whatever the previous state was, including Error, and tells subscribers the
     * room is gone.
     */
    @Override
    public void onExitRoom(int statusCode) {
        mHandler.post(() -> {

            LogUtil.d(TAG, "onExitRtc, status:", mRtcStatus, ", type:", statusCode);
            mRtcStatus = RtcStatus.Idle;
            EventBus.getDefault().post(new RtcRoomEvent(false));
        });
    }

    /**
     * Adds an RtcUser with default flags; a second join for the same id adds a second entry, and
     * findRtcUserById keeps returning the first.
     */
    @Override
    public void onUserJoin(String userId) {
        LogUtil.d(TAG, "onUserJoin userId:", userId);
        mHandler.post(() -> mRtcUsers.add(new RtcUser(userId)));
    }

    /**
     * Stops the main view only when both a conference user and an RtcUser exist, stops the
     * substream when the user was the screen or window sharer, then drops the RtcUser. An unknown
     * id leaves the list unchanged, since removing null finds no entry.
     */
    @Override
    public void onUserOffline(String userId, int reason) {
        LogUtil.d(TAG, "onUserOffline userId:", userId, ",reason:", reason);
        mHandler.post(() -> {
            ConferenceUser user = ConferenceManager.get().getUser(userId);
            RtcUser rtcUser = findRtcUserById(userId);
            if (user != null && rtcUser != null) {
                user.setVideoStatus(false, false);

                executeStopRemoteVideo(userId);
            }
            MeetingInformation conferenceInfo = ConferenceManager.get().getConferenceInfo();
            if (conferenceInfo != null
                    && (TextUtils.equals(userId, conferenceInfo.getScreenSharedRtcId())
                    || TextUtils.equals(userId, conferenceInfo.getWindowSharedRtcId()))) {
                execStopRemoteSubStream(userId);
            }
            mRtcUsers.remove(rtcUser);
        });
    }

    /**
     * 本地视频源变化。
     *
     * @param isVideoEnable 当前视频源是否可用：true表示可用，false表示不可用。
     */
    @Override
    public void onLocalVideoAvailable(boolean isVideoEnable) {
        // Fixed at 3 layers; setUserVideoStatusInternal updates any RtcUser for the local id and
        // then returns early for the local ConferenceUser.
        onUserVideoAvailable(ConferenceManager.get().getLocalRtcId(), isVideoEnable, 3);
    }

    /**
     * 本地音频源变化。
     *
     * @param isAudioEnable true:音频源有效；false:音频源失效
     */
    @Override
    public void onLocalAudioAvailable(boolean isAudioEnable) {
        // As with video, only an RtcUser for the local id is updated; the local ConferenceUser is
        // skipped.
        onUserAudioAvailable(ConferenceManager.get().getLocalRtcId(), isAudioEnable);
    }

    /**
     * 用户视频可用状态变化
     *
     * @param userId          用户ID。
     * @param isVideoEnable   当前用户视频源是否可用：true:可用；false:不可用。
     * @param totalLayerCount 用户视频的总层数
     */
    @Override
    public void onUserVideoAvailable(String userId, boolean isVideoEnable, int totalLayerCount) {
        // Logged on the engine thread, applied on the handler with sync false, so a started view
        // is not stopped first.
        LogUtil.i(TAG, "onUserVideoAvailable available:", isVideoEnable, ",userId:", userId);
        mHandler.post(() -> {
            setUserVideoStatusInternal(userId, isVideoEnable, totalLayerCount);
        });
    }

    @Override
    public void onUserSubStreamAudioAvailable(String userId, boolean available) {

    }

    /**
     * 远端用户辅流视频可用状态变化
     *
     * @param userId 用户ID。
     * @param available  当前视频源是否可用：true:可用；false:不可用
     */
    @Override
    public void onUserSubStreamVideoAvailable(String userId, boolean available) {
        // Applied on the handler; for attendees only the RtcUser flag changes.
        mHandler.post(() -> {
            setUserSubStreamStatusInternal(userId, available);
        });
    }

    /**
     * 用户音频可用状态变化。
     *
     * @param userId 用户ID。
     * @param isAudioEnable true:音频源有效；false:音频源失效。
     */
    @Override
    public void onUserAudioAvailable(String userId, boolean isAudioEnable) {
        // Applied on the handler; BaseUtil.isSign() makes the internal step do nothing.
        LogUtil.i(TAG, "onUserAudioAvailable userId:", userId, ",available:", isAudioEnable);
        mHandler.post(() -> {
            setUserAudioStatusInternal(userId, isAudioEnable);
        });
    }

    /**
     * 用户音量回调，更新各用户音量并通知当前激励人。
     *
     * @param speakers    用户音量列表
     * @param totalVolume 当前激励人的用户ID
     */
    @Override
    public void onUserAudioVolume(List<HiCloudRTCBase.AudioVolumeInfo> speakers, int volume, String totalVolume) {
        // The third argument is logged only when it changes and is stored for
        // reportInspirePeriodic. Volumes are copied to known users on the handler thread. The
        // callback then runs on the main thread with that id while ConferenceManager.isInspire()
        // is true, and with null otherwise.
        mHandler.post(() -> {
            if (mLastInspire == null || !mLastInspire.equals(totalVolume)) {
                LogUtil.i(TAG, "onUserAudioVolume:", totalVolume);
                mLastInspire = totalVolume;
            }
            if (speakers != null && !speakers.isEmpty()) {
                for (HiCloudRTCBase.AudioVolumeInfo speaker : speakers) {
                    if (speaker != null) {
                        ConferenceUser user = ConferenceManager.get().getUser(speaker.userId);
                        if (user != null) {
                            user.setVolume(speaker.volume);
                        }
                    }
                }
            }
        });
        if (mInspiredCallback != null) {
            TaskService.getInstance().postTaskInMain(() -> {
                // Read again on the main thread because quitRtcInternal may have set it to null
                // since the first check.
                if (mInspiredCallback != null) {
                    if (ConferenceManager.get().isInspire()) {
                        mInspiredCallback.inspireCallback(totalVolume);
                    } else {
                        mInspiredCallback.inspireCallback(null);
                    }
                }
            });
        }
    }

    /**
     * Runs on the callback thread without posting; the mute-status toast is shown only when a
     * local user exists.
     */
    @Override
    public void onLocalUserSpeaking() {
        ConferenceUser localUser = ConferenceManager.get().getLocalUser();
        LogUtil.d(TAG, "onLocalUserSpeaking localUser:", localUser);
        if (localUser == null) {
            return;
        }
        boolean taskTop = BaseUtil.isTaskTop();
        LogUtil.d(TAG, "onLocalUserSpeaking isTaskTop:", taskTop);
        //应用不在前台不提示
        if (!taskTop) {
            return;
        }
        ConferenceManager.get().showToast(mContext.getString(R.string.in_mute_status));
    }

    /**
     * 通知判断是否接收该流
     *
     * @param userId 用户id
     * @return true 订阅 false 不订阅
     */
    @Override
    public boolean canSubscribe(String userId) {
        // Returns false when BaseUtil.isSign() is true, for an empty id, when the user list is
        // missing, and for unknown users or attendees; only known non-attendees are subscribed.
        if (BaseUtil.isSign()) {
            return false;
        }
        if (!TextUtils.isEmpty(userId) && ConferenceManager.get().getUsersAll() != null) {
            ConferenceUser user = ConferenceManager.get().getUser(userId);
            return user != null && !user.isAttendee();
        }
        return false;
    }

    /**
     * 一批远端用户初始化
     *
     * @param stream 远端用户流信息
     */
    @Override
    public Map<String, Boolean> onRemoteUsers(List<HiCloudStreamInfo> stream) {
        // Builds the subscribe map on the engine's thread and returns it: a user maps to false
        // only when ConferenceManager knows them as an attendee, so unknown users map to true. A
        // null list gives an empty map. Replacing mRtcUsers and applying flags are posted, with
        // sync true so started remote views are stopped first.
        LogUtil.d(TAG, "onRemoteUsers size:", (stream != null ? stream.size() : 0)
                , ", mRtcAllUsersReportCallback:", mRtcAllUsersReportCallback);
        Map<String, Boolean> hashMap = new ArrayMap<>();
        if (stream != null) {
            List<RtcUser> rtcUserList = new ArrayList<>();
            for (HiCloudStreamInfo streamInfo : stream) {
                String userId = streamInfo.getUserId();
                RtcUser rtcUser = new RtcUser(userId);
                rtcUserList.add(rtcUser);
                List<HiCloudStreamParameters> parameters = streamInfo.getParameters();
                for (HiCloudStreamParameters parameter : parameters) {
                    // For each stream, main-stream entries set video, layers and audio, and any
                    // other entry sets the substream flag; a later entry of the same kind
                    // overwrites an earlier one. Example: video enabled but muted gives false.
                    if (parameter.isMainStream()) {
                        rtcUser.setVideoStatus(parameter.isVideoEnable() && !parameter.isVideoMute());
                        rtcUser.setVideoLayer(parameter.getVideoLayers().size());
                        rtcUser.setAudioStatus(parameter.isAudioEnable() && !parameter.isAudioMute());
                    } else {
                        rtcUser.setSubStreamStatus(parameter.isVideoEnable() && !parameter.isVideoMute());
                    }
                }
                ConferenceUser user = ConferenceManager.get().getUser(userId);
                boolean subscribe = user == null || !user.isAttendee();
                hashMap.put(userId, subscribe);
            }
            // Built off-thread, applied on the handler: the list is swapped in before the loop, so
            // findRtcUserById inside the internal setters sees the new entries.
            mHandler.post(() -> {
                mRtcUsers.clear();
                mRtcUsers.addAll(rtcUserList);
                for (RtcUser rtcUser : rtcUserList) {
                    setUserVideoStatusInternal(rtcUser.getRtcId(), rtcUser.getVideoStatus(), rtcUser.getVideoLayer(), true);
                    setUserAudioStatusInternal(rtcUser.getRtcId(), rtcUser.getAudioStatus());
                    setUserSubStreamStatusInternal(rtcUser.getRtcId(), rtcUser.getSubStreamStatus());
                }
                // Only Meeting triggers the report callback; a snapshot that arrives during
                // ReMeeting or Entering still updates state but does not notify.
                if (mRtcStatus == RtcStatus.Meeting
                        && mRtcAllUsersReportCallback != null) {
                    mRtcAllUsersReportCallback.onRtcAllUsersReport();
                }
            });
        }
        LogUtil.i(TAG, "onRemoteUsers end:", hashMap);
        return hashMap;
    }

    @Override
    public void onRoleChanged(@HiCloudRole int oldRole, @HiCloudRole int newRole) {
        LogUtil.i(TAG, "onRoleChanged:", oldRole, " -> ", newRole);
    }

    /**
     * Runs on the callback thread: shows the howling toast, then posts a local mute through
     * muteLocalAudio.
     */
    @Override
    public void onAudioHowling() {
        LogUtil.d(TAG, "onAudioHowling");
        ConferenceManager.get().showToast(mContext.getString(R.string.detect_scream_mute));
        muteLocalAudio(true);
    }

    /**
     * Needs a stored device id; with an empty id or no engine nothing is enabled. Only the
     * private-cloud case becomes true in the boolean passed to the engine.
     */
    public void enableQosReport(int cloudType) {
        String deviceId = mStoreUtil.getDeviceId();
        int deviceType = BaseUtil.getDeviceType();
        LogUtil.d(TAG, "enableQosReport cloudType:", cloudType, "deviceId:", deviceId, ", deviceType:", deviceType
                , ",mHiCloudRTCEngine:", mHiCloudRTCEngine);
        if (!TextUtils.isEmpty(deviceId) && mHiCloudRTCEngine != null) {
            mHiCloudRTCEngine.enableQosReport(deviceId, deviceType, cloudType == Constants.CloudType.PrivateCloud, true, false);
        }
    }

    /**
     * Null meeting rights or nickname are replaced by empty strings before the engine call.
     */
    public void updateQosReportInfo(MeetingRightInfo meetingRight, String desensitize, String nickName) {
        LogUtil.d(TAG, "updateQosReportInfo nickName:", nickName);
        mHiCloudRTCEngine.updateQosReportInfo(meetingRight != null ? meetingRight.getRoomName() : "", desensitize, nickName != null ? nickName : "");
    }

    /**
     * 网络质量统计回调
     *
     * @param rtcStats 网络质量的统计结果
     */
    @Override
    public void onRTCStatistics(HiCloudRTCStats rtcStats) {
        // Runs on the engine's thread. It stores the ordinal of netQuality as the net level and
        // passes netQuality to the QoS helper. Then, only when someone else shares the screen, it
        // checks the sharer's substream bitrate.
        MeetingInformation meetingStatusInfo = ConferenceManager.get().getConferenceInfo();
        if (meetingStatusInfo == null) {
            LogUtil.d(TAG, "onRTCStatistics meetingStatusInfo == null");
            return;
        }
        //保存网络等级
        ConferenceManager.get().setNetLevel(rtcStats.netQuality.ordinal());
        QosShowHelper.get().setDownNetQuality(rtcStats.netQuality);
        String screenShareRtcId = ConferenceManager.get().getConferenceInfo().getScreenSharedRtcId();
        String localRtcId = ConferenceManager.get().getLocalRtcId();
        //共享人不是本机时，检查共享流的接收情况
        if (screenShareRtcId != null && !screenShareRtcId.equals(localRtcId)) {
            // Example: reports with bitrates 0, 0, 800 call onConnection with (false, false) twice
            // and then (true, false) once; a further 800 calls nothing.
            List<HiCloudRTCStats.HiCloudRTCRemoteStatistics> remoteStatistics = rtcStats.remoteStatistics;
            for (HiCloudRTCStats.HiCloudRTCRemoteStatistics remoteStatistic : remoteStatistics) {
                // Only the first Sub-type entry from the sharer is inspected; the break below ends
                // the loop after it.
                if (TextUtils.equals(remoteStatistic.userId, screenShareRtcId)
                        && remoteStatistic.streamType == HiCloudRTCBase.VideoStreamType.Sub) {
                    LogUtil.d(TAG, "onRTCStatistics:", remoteStatistic.userId, ",videoBitrate:", remoteStatistic.videoBitrate);
                    if (remoteStatistic.videoBitrate <= 0) {
                        LogUtil.w(TAG, "onRTCStatistics can not receive ", localRtcId, " share data");
                        mShareReceiveNone = true;
                        boolean reconnecting = false;
                        if (mConnectionCallback != null) {
                            mConnectionCallback.onConnection(reconnecting, false);
                        }
                    } else if (remoteStatistic.videoBitrate > 0) {
                        LogUtil.w(TAG, "onRTCStatistics can receive ", localRtcId, " share data", ", mShareReceiveNone:", mShareReceiveNone);
                        if (mConnectionCallback != null && mShareReceiveNone) {
                            mShareReceiveNone = false;
                            mConnectionCallback.onConnection(true, false);
                        }
                    }
                    break;
                }
            }
        }
    }

    /**
     * 通知对应用户当前网络质量。
     *
     * @param userId     用户ID。
     * @param isVideo    是否为主流。
     * @param isUpStream 上下行。
     * @param quality    网络质量。
     */
    @Override
    public void onUserStreamStatus(String userId, boolean isVideo, boolean isUpStream, HiCloudRTCBase.NetworkQuality quality) {
        // Drops null quality. For a known user, the main stream stores the quality ordinal and the
        // direction; any other stream stores only the substream net status.
        mHandler.post(() -> {
            if (quality == null) {
                return;
            }
            ConferenceUser user = ConferenceManager.get().getUser(userId);
            String nickName = "";
            boolean local = false;
            if (user != null) {
                nickName = user.getMeetingNickName();
                local = user.isLocal();
                if (isVideo) {
                    user.setNetStatus(quality.ordinal());
                    user.setUpDown(isUpStream);
                } else {
                    user.setSubvideoNetStatus(quality.ordinal());
                }
            }

            LogUtil.i(TAG, "onUserStreamStatus:", userId, ", mainStream:", isVideo
                    , isUpStream ? ",upstream" : ",downstream", ",weak:", quality
                    , ",userName:", nickName, ",isLocal:", local, ",quality.original:", quality.ordinal());
        });
    }

    /**
     * 本地首帧画面绘制回调
     *
     * @param imageWidth   第一帧的宽度
     * @param imageHeight  第一帧的高度
     */
    @Override
    public void onFirstLocalVideoFrame(int imageWidth, int imageHeight, int elapsedProcess) {
        // Stores the first local frame size on the local user; with no local user the size is
        // dropped.
        mHandler.post(() -> {
            LogUtil.d(TAG, "onFirstLocalVideoFrame:", mRtcStatus, ", size:", imageWidth, "x", imageHeight);
            ConferenceUser localUser = ConferenceManager.get().getLocalUser();
            if (localUser != null) {
                localUser.setVideoResolution(imageWidth, imageHeight);
            }
        });
    }

    /**
     * 远端用户视频首帧画面绘制回调
     *
     * @param userId       用户ID。
     * @param imageWidth   第一帧的宽度
     * @param imageHeight  第一帧的高度
     */
    @Override
    public void onFirstRemoteVideoFrame(String userId, int imageWidth, int imageHeight, int elapsedProcess) {
        // The size stays until executeStopRemoteVideo resets it.
        mHandler.post(() -> {
            LogUtil.d(TAG, "onFirstRemoteVideoFrame:", mRtcStatus, ",userId:", userId, ", size:", imageWidth, "x", imageHeight);
            ConferenceUser user = ConferenceManager.get().getUser(userId);
            if (user != null) {
                user.setVideoResolution(imageWidth, imageHeight);
            }
        });
    }

    /**
     * 本地首帧音频回调
     */
    @Override
    public void onFirstLocalAudioFrame(int elapsedProcess) {
        mHandler.post(() -> LogUtil.d(TAG, "onFirstLocalAudioFrame:", mRtcStatus));
    }


    /**
     * 远端用户首帧音频回调
     *
     * @param userId         用户ID
     */
    @Override
    public void onFirstRemoteAudioFrame(String userId, int elapsedProcess) {
        mHandler.post(() -> LogUtil.d(TAG, "onFirstRemoteAudioFrame userId:", userId, ",rtcStatus:", mRtcStatus));
    }

    /**
     * 本地辅流首帧画面回调
     *
     * @param width   第一帧的宽度
     * @param height  第一帧的高度
     */
    @Override
    public void onFirstLocalSubVideoFrame(int width, int height, int elapsed) {

    }

    /**
     * 远端用户辅流首帧画面绘制回调
     *
     * @param userId 用户ID
     */
    @Override
    public void onFirstSubStreamVideoFrame(String userId, int width, int height, int elapsed) {
        // setUserSubStreamStatusInternal resets this size when the substream becomes unavailable.
        mHandler.post(() -> {
            LogUtil.d(TAG, "onFirstSubStreamVideoFrame:", mRtcStatus, ",userId:", userId, ", size:", width, "x", height);
            ConferenceUser user = ConferenceManager.get().getUser(userId);
            if(user!=null) {
                user.setSubVideoResolution(width, height);
            }
        });
    }

    @Override
    public void onTryToReconnect() {

    }

    /**
     * setReconnectStatus(1) is sent only when leaving Meeting or ReMeeting, so repeated losses
     * during Reconnecting do not resend it. Reconnecting still counts as working, so media
     * commands keep running. The timestamp opens the window that onError measures.
     */
    @Override
    public void onConnectionLost() {
        mHandler.post(() -> {
            LogUtil.d(TAG, "onConnectionLost:", mRtcStatus);
            if (mRtcStatus == RtcStatus.Meeting || mRtcStatus == RtcStatus.ReMeeting) {
                ConferenceManager.get().getConferenceEvent().setReconnectStatus(1);
            }
            mRtcStatus = RtcStatus.Reconnecting;
            mRtcReconnectTime = SystemClock.uptimeMillis();
            if (mConnectionCallback != null) {
                mConnectionCallback.onConnection(false, true);
            }
        });
    }

    /**
     * Recovery sets ReMeeting rather than Meeting; both keep the periodic report alive, but
     * onRemoteUsers notifies its callback only in Meeting.
     */
    @Override
    public void onConnectionRecovery() {
        mHandler.post(() -> {
            LogUtil.d(TAG, "onConnectionRecovery mCloseAllAduio", mCloseAllAduio);
            mRtcStatus = RtcStatus.ReMeeting;
            // Each call restarts the self-rescheduling report chain, replacing any chain still
            // pending.
            reportInspirePeriodic();
            ConferenceManager.get().getConferenceEvent().setReconnectStatus(0);
            if (mConnectionCallback != null) {
                mConnectionCallback.onConnection(true, true);
            }
        });
    }

    @Override
    public void onCameraReady() {
    }

    @Override
    public void onMicReady() {
    }

    @Override
    public void onNetworkTypeChanged(HiCloudRTCBase.NetworkType networkType) {
    }

    /**
     * 测试麦克风音量回调
     */
    @Override
    public void onTestMicVolume(int volume) {

    }

    /**
     * 测试扬声器音量回调
     */
    @Override
    public void onTestSpeakerVolume(int volume) {

    }

    /**
     * 设备状态改变回调
     *
     * @param deviceId                      设备ID
     * @param deviceType                    设备类型
     * @param deviceState                   设备状态
     */
    @Override
    public void onDeviceChange(String deviceId, HiCloudRTCBase.DeviceType deviceType, HiCloudRTCBase.DeviceState deviceState) {
        LogUtil.d(TAG, "onDeviceChange deviceId:", deviceId, ",hiCloudRTCDeviceType:", deviceType, ",hiCloudRTCDeviceState:", deviceState);
        mHandler.post(() -> {
            // Only camera changes inside a room are recorded: Remove becomes INVALID, Disconnect
            // BUSY, any other state IDLE; startLocalVideo acts on BUSY.
            if (isRtcWorkingInternal() && deviceType == HiCloudRTCBase.DeviceType.Camera) {
                int cameraStatus = DeviceStatus.UseStatus.IDLE;
                switch (deviceState) {
                    case Remove:
                        cameraStatus = DeviceStatus.UseStatus.INVALID;
                        break;
                    case Disconnect:
                        cameraStatus = DeviceStatus.UseStatus.BUSY;
                        break;
                    default:
                        break;
                }
                //camera status change
                mDeviceStatus.setCameraStatus(cameraStatus);
            }
        });
    }

    /**
     * 当前使用的音频设备变化
     *
     * @param selectDevice 当前使用的音频设备
     */
    @Override
    public void onAudioDeviceChanged(HiCloudRTCBase.AudioDeviceEx selectDevice) {
        // The available-device list is read on the callback thread just for the log; the selection
        // is stored on the handler, which enables selectAudioDevice with a single device.
        LogUtil.d(TAG, "onAudioDeviceChanged selectDevice:", selectDevice, ",availableDevices:", mHiCloudRTCEngine.getAvailableAudioDevices());
        mHandler.post(() -> {
            mDeviceStatus.setSelectAudioDevice(selectDevice);
        });
    }

    /**
     * 音频设备断开
     *
     * @param beforeDevice 之前使用的音频设备
     * @param nowDevice    当前使用的音频设备
     */
    @Override
    public void onAudioDeviceDisconnected(HiCloudRTCBase.AudioDevice beforeDevice, @Nullable HiCloudRTCBase.AudioDevice nowDevice) {
        // With a replacement device, a hint made of the old device, the switch text and the new
        // device is published; without one, the disconnect is recorded in DeviceStatus until
        // clearAudioDeviceDisconnectEvent resets it.
        mHandler.post(() -> {
            if (nowDevice != null) {
                String hint = StringUtils.jointString(StringUtils.getAudioDeviceDesc(beforeDevice), mContext.getString(R.string.audio_device_switch_to)
                        , StringUtils.getAudioDeviceDesc(nowDevice));
                LogUtil.d(TAG, "onAudioDeviceDisconnected notify event:", hint);
                ConferenceManager.get().getConferenceEvent().setAudioDeviceChangeHint(hint);
            } else {
                //remove disconnect device
                mDeviceStatus.setAudioDisconnect(beforeDevice);
            }

        });
    }


    /**
     * 某个用户发送消息回调
     *
     * @param userId   userId
     * @param msg      message 接受到的信息
     * @param targetId 是否只发给本人
     */
    @Override
    public void onUserMessage(String userId, String msg, boolean targetId) {
        // The body is logged masked. An unparseable message is dropped; a parsed one is stamped
        // with this device's current time before it is repackaged and stored.
        mHandler.post(() -> {
            LogUtil.d(TAG, "onUserMessage:", StringUtils.hideImportantText(msg), " from ", userId
                    , " to ", targetId ? "me" : "all");
            ConferenceChatMessage message = MessageParser.parseChatMessage(msg);
            LogUtil.d(TAG, "onUserMessage parsed:", message);
            if (message != null) {
                message.setTimestamp(TimeUtil.getTimeStamp());
                ChatMessageManager.get().rePackageChatMessage(message);
                ChatMessageManager.get().getChatMessage().addMessage(message);
            }
        });
    }

    /**
     * 云录制开启回调
     *
     * @param userId     用户ID
     * @param mainStream 是否为主流录制
     */
    @Override
    public void onRecorderStarted(String userId, boolean mainStream) {
        LogUtil.d(TAG, "onRecorderStarted userId:", userId, ",mainStream:", mainStream);
    }

    /**
     * 云录制停止回调
     *
     * @param userId     用户ID
     * @param mainStream 是否为主流录制
     */
    @Override
    public void onRecorderStopped(String userId, boolean mainStream) {
        LogUtil.d(TAG, "onRecorderStopped userId:", userId, ",mainStream:", mainStream);
    }


    /**
     * Runs on the engine thread; the volatile field makes the value visible to isEffectResReady on
     * any thread.
     */
    @Override
    public void onEffectResourceReady(boolean ready) {
        LogUtil.i(TAG, "onEffectResourceReady:", ready);
        mEffectResReady = ready;
    }

    public boolean isEffectResReady() {
        return mEffectResReady;
    }

    public void setRtcAllUsersReport(ConferenceManager.RtcAllUsersReportCallback rtcAllUsersReportCallback) {
        mRtcAllUsersReportCallback = rtcAllUsersReportCallback;
    }


    /**
     * Does nothing when audio is already started, so a repeat does not resend the info code or
     * restart speech recognition.
     */
    private void startLocalAudioInternal() {
        ConferenceUser localUser = ConferenceManager.get().getLocalUser();
        if (localUser == null) {
            return;
        }
        if (!localUser.isAudioStart()) {
            mHiCloudRTCEngine.startLocalAudio();
            localUser.setAudioStart(true);
            localUser.setAudioMute(false);
            ConferenceManager.get().applyChangeUserInfo("031101", "");
            SpeechManager.get().startSpeechRecognize();
            LogUtil.d(TAG, "startLocalAudioInternal");
        }
    }

    /**
     * The mute argument becomes the user's mute flag after stopping: true for user-driven stops,
     * false after a mic failure.
     */
    private void stopLocalAudioInternal(boolean mute) {
        ConferenceUser localUser = ConferenceManager.get().getLocalUser();
        if (localUser == null) {
            LogUtil.d(TAG, "stopLocalAudioInternal local user null");
            return;
        }
        if (localUser.isAudioStart()) {
            mHiCloudRTCEngine.stopLocalAudio();
            localUser.setAudioStart(false);
            localUser.setAudioMute(mute);
            ConferenceManager.get().applyChangeUserInfo("031100", "");
            LogUtil.d(TAG, "stopLocalAudioInternal");
        }
    }

    /**
     * Touches only the engine mute, leaving the user's mute flag and info codes alone. It is
     * skipped when audio is not started or the user already muted, so a user-muted mic is not
     * unmuted when the phone call ends.
     */
    public void muteLocalForPhoneCall(boolean mute) {
        LogUtil.d(TAG, "muteLocalForPhoneCall:", mute);
        mHandler.post(() -> {
            ConferenceUser localUser = ConferenceManager.get().getLocalUser();
            if (!isRtcWorkingInternal() || localUser == null || !localUser.isAudioStart() || localUser.isAudioMute()) {
                return;
            }
            // Speech recognition follows the engine mute.
            mHiCloudRTCEngine.muteLocalAudio(mute);
            if (mute) {
                SpeechManager.get().stopSpeechRecognize();
            } else {
                SpeechManager.get().startSpeechRecognize();
            }
        });
    }

    /**
     * Runs on the calling thread; muteLocalAudio posts it. With audio started and a different
     * state requested, it changes the engine, flag, info code and speech recognition together. Any
     * other unmute request falls back to starting audio, which does nothing when audio is already
     * started.
     */
    public void muteLocalAudioInternal(boolean mute) {
        LogUtil.d(TAG, "muteLocalAudioInternal:", mute);
        if (!isRtcWorkingInternal()) {
            return;
        }
        ConferenceUser localUser = ConferenceManager.get().getLocalUser();
        // Example: audio not started and mute false starts audio; audio started, unmuted and mute
        // false reaches startLocalAudioInternal, which returns at once.
        if (localUser.isAudioStart() && localUser.isAudioMute() != mute) {
            mHiCloudRTCEngine.muteLocalAudio(mute);
            localUser.setAudioMute(mute);
            ConferenceManager.get().applyChangeUserInfo(mute ? "031100" : "031101", "");
            if (mute) {
                SpeechManager.get().stopSpeechRecognize();
            } else {
                SpeechManager.get().startSpeechRecognize();
            }
        } else if (!mute) {
            startLocalAudioInternal();
        }
    }

    /**
     * A mute unpublishes before muting the stream, and an unmute unmutes before publishing. With
     * video not started only the mute flag changes, and startLocalVideo later sets it back to
     * unmuted.
     */
    private void muteLocalVideoInternal(boolean mute) {
        LogUtil.d(TAG, "muteLocalVideoInternal:", mute);
        ConferenceUser localUser = ConferenceManager.get().getLocalUser();
        LogUtil.d(TAG, "muteLocalVideoInternal localUser isVideoMute:", localUser.isVideoMute()
                , ",isVideoStart:", localUser.isVideoStart(), ",mute:", mute);
        if (localUser.isVideoMute() != mute) {
            if (localUser.isVideoStart()) {
                if (mute) {
                    mHiCloudRTCEngine.unPublishLocalVideo();
                    mHiCloudRTCEngine.muteLocalVideoStream(true);
                    ConferenceManager.get().applyChangeUserInfo("031200", "");
                } else {
                    mHiCloudRTCEngine.muteLocalVideoStream(false);
                    mHiCloudRTCEngine.publishLocalVideo();
                    ConferenceManager.get().applyChangeUserInfo("031201", "");
                }
                // videoPushed follows publication here, the same flag uploadLocalVideo checks
                // before unpublishing.
                localUser.videoPushed = !mute;
            }
            localUser.setVideoMute(mute);
        } else {
            LogUtil.d(TAG, "muteLocalVideoInternal already muted");
        }
    }

    /**
     * Posted; leaveRtc does exactly the same.
     */
    public void quitRtc() {
        mHandler.post(RtcManager.this::quitRtcInternal);
    }

    /**
     * Runs on the calling thread. It acts only in Entering or an in-room state, so a second call
     * does nothing. It asks the engine to exit and clears the last id and both callbacks, so late
     * volume or stats events reach no one; Idle arrives later through onExitRoom.
     */
    public void quitRtcInternal() {
        LogUtil.d(TAG, "quitRtcInternal:", mRtcStatus, ",isRtcEnterCalled:", isRtcEnterCalled());
        if (isRtcEnterCalled()) {
            mHiCloudRTCEngine.exitRoom();

            mRtcStatus = RtcStatus.Exiting;
            mLastInspire = null;
            mInspiredCallback = null;
            mConnectionCallback = null;
        }
    }

    /**
     * Entering is not included, so commands that check this wait until onEnterRoom sets Meeting.
     * Each call writes a debug log line.
     */
    public boolean isRtcWorkingInternal() {
        LogUtil.d(TAG, "isRtcWorkingInternal rtcStatus:", mRtcStatus);
        switch (mRtcStatus) {
            case Meeting:
            case ReMeeting:
            case Reconnecting: {
                return true;
            }
            default: {
                return false;
            }
        }
    }

    /**
     * Lets the preview methods treat a room being entered like a working room.
     */
    private boolean isRtcEntering() {
        return mRtcStatus == RtcStatus.Entering;
    }

    /**
     * Includes Entering, so a quit during entry still calls exitRoom.
     */
    private boolean isRtcEnterCalled() {
        switch (mRtcStatus) {
            case Meeting:
            case ReMeeting:
            case Reconnecting:
            case Entering:
                return true;
            default:
                return false;
        }
    }

    private void setLocalViewModeInternal(boolean full) {
        mHiCloudRTCEngine.setLocalViewFillMode(full ? HiCloudRTCBase.VideoFillMode.Fill : HiCloudRTCBase.VideoFillMode.Fit);
    }

    private void setRemoteViewModeInternal(String rtcId, boolean full) {
        LogUtil.d(TAG, "setRemoteViewModeInternal userId:", rtcId, " to ", full ? "full" : "fit");
        mHiCloudRTCEngine.setRemoteViewFillMode(rtcId, full ? HiCloudRTCBase.VideoFillMode.Fill : HiCloudRTCBase.VideoFillMode.Fit);
    }

    /**
     * Same effect as quitRtc.
     */
    public void leaveRtc() {
        mHandler.post(this::quitRtcInternal);
    }

    /**
     * Posts a layer change for an already started remote view; the first layer is chosen by
     * selectLayerIndexInternal in startRemoteVideo.
     */
    public void updateRemoteLayer(String userId, int layer) {
        mHandler.post(() -> updateRemoteLayerInternal(userId, layer));
    }

    public void updateRemoteLayerInternal(String userId, int layer) {
        LogUtil.d(TAG, "updateRemoteLayerInternal: ", userId, " to layer ", layer);
        mHiCloudRTCEngine.updateRemoteViewLayer(userId, layer);
    }

    /**
     * Linear scan returning the first match; with duplicate ids the later entries are never found.
     */
    private RtcUser findRtcUserById(String id) {
        for (RtcUser user : mRtcUsers) {
            if (TextUtils.equals(id, user.getRtcId())) {
                return user;
            }
        }
        return null;
    }

    /**
     * sync false: no existing remote view is stopped first.
     */
    private void setUserVideoStatusInternal(String userId, boolean available, int layerCount) {
        setUserVideoStatusInternal(userId, available, layerCount, false);
    }

    /**
     * The RtcUser is updated whenever it exists. For the ConferenceUser, the local user is
     * skipped, and attendees are forced to no video and layer 0. Others take the reported
     * availability, and the layer count changes only when video is available, so a lost stream
     * keeps its last count. An unknown ConferenceUser gets only the RtcUser update, which
     * updateRtcInfo copies later.
     */
    private void setUserVideoStatusInternal(String userId, boolean available, int layerCount, boolean sync) {
        LogUtil.d(TAG, "setUserVideoStatusInternal:", userId, ",available:", available
                , ",total layer:", layerCount, ",checkBefore:", sync, ",callStack:", BaseUtil.getCallStack());
        RtcUser rtcUser = findRtcUserById(userId);
        if (rtcUser != null) {
            rtcUser.setVideoStatus(available);
            rtcUser.setVideoLayer(layerCount);
        } else {
            LogUtil.w(TAG, "setUserVideoStatusInternal can not find RtcUser by ", userId);
        }
        ConferenceUser user = ConferenceManager.get().getUser(userId);
        LogUtil.d(TAG, "setUserVideoStatusInternal user:", user);
        //不需要操作本地用户
        if (user != null && user.isLocal()) {
            return;
        }
        if (user != null) {
            if (user.isAttendee()) {
                user.setVideoStatus(false);
                user.setStreamLayer(0);
            } else {
                //需要同步且视频可用时，先停止已有的远端视频
                if (sync && available) {
                    // With sync and available video, a view already started is stopped first, so
                    // it does not stay on the stream from before the snapshot.
                    LogUtil.i(TAG, "setUserVideoStatusInternal stop first");
                    user.setVideoStatus(false, false);
                    executeStopRemoteVideo(user.getRtcUserId());
                }
                user.setVideoStatus(available);
                if (available) {
                    user.setStreamLayer(layerCount);
                }
            }
        }
    }

    /**
     * Does nothing, not even to the RtcUser, when BaseUtil.isSign() is true. Attendees are forced
     * silent, and when the engine reports their audio available, every stream of theirs is closed
     * and unsubscribed. Others have status and start set to the reported availability and mute set
     * to its inverse.
     */
    private void setUserAudioStatusInternal(String userId, boolean available) {
        LogUtil.d(TAG, "setUserAudioStatusInternal:", userId, ",available:", available);
        if (BaseUtil.isSign()) {
            return;
        }
        RtcUser rtcUser = findRtcUserById(userId);
        if (rtcUser != null) {
            rtcUser.setAudioStatus(available);
        } else {
            LogUtil.w(TAG, "setUserAudioStatusInternal can not find RtcUser by ", userId);
        }
        ConferenceUser user = ConferenceManager.get().getUser(userId);
        LogUtil.d(TAG, "setUserAudioStatusInternal user:", user, ",mCloseAllAduio:", mCloseAllAduio);
        //不需要操作本地用户
        if (user != null) {
            LogUtil.d(TAG, "setUserAudioStatusInternal user:", user.getDesc());
            if (user.isLocal()) {
                return;
            }
        }
        if (user != null) {
            if (user.isAttendee()) {
                user.setAudioStatus(false);
                user.setAudioMute(true);
                user.setAudioStart(false);
                // Only available audio triggers the unsubscribe; closeSubscribe in turn acts only
                // while the room is working.
                if (available) {
                    closeSubscribe(userId);
                }
            } else {
                user.setAudioStatus(available);
                user.setAudioMute(!available);
                user.setAudioStart(available);
            }
            //全员禁麦时静音新的远端音频
            if (available && mCloseAllAduio) {
                // Posted through muteRemoteAudio; for an attendee it then does nothing, because
                // the audio status was just set false.
                muteRemoteAudio(user.getRtcUserId(), true);
            }
        }
    }


    /**
     * Runs on the calling thread and only in a working room. It skips unknown or local users,
     * unsubscribes every stream of the user and resets all six audio and video flags to off.
     */
    public void closeSubscribe(String userId) {
        LogUtil.d(TAG, "closeSubscribe userId:", userId);
        if (!isRtcWorkingInternal()) {
            return;
        }
        ConferenceUser user = ConferenceManager.get().getUser(userId);
        if (user == null || user.isLocal()) {
            LogUtil.d(TAG, "closeSubscribe: nothing to do for:", userId);
            return;
        }
        mHiCloudRTCEngine.closeAndUnSubscribeAllStreams(userId);

        LogUtil.d(TAG, "closeSubscribe user:", user.getDesc());

        user.setVideoStatus(false);
        user.setVideoStart(false);
        user.setVideoMute(true);
        user.setAudioStatus(false);
        user.setAudioStart(false);
        user.setAudioMute(true);
    }

    /**
     * The RtcUser is always updated. Unlike the video and audio paths, attendees are left
     * untouched here rather than forced off, and an unavailable substream also clears its
     * resolution.
     */
    private void setUserSubStreamStatusInternal(String userId, boolean available) {
        LogUtil.d(TAG, "setUserSubStreamStatusInternal:", userId, ",available:", available);
        RtcUser rtcUser = findRtcUserById(userId);
        if (rtcUser != null) {
            rtcUser.setSubStreamStatus(available);
        } else {
            LogUtil.w(TAG, "can not find RtcUser by ", userId);
        }
        ConferenceUser user = ConferenceManager.get().getUser(userId);
        if (user != null && !user.isAttendee()) {
            user.setSubStreamStatus(available);
            if (!available) {
                user.resetSubVideoResolution();
            }
        }
    }

    /**
     * Copies the engine's flags onto a ConferenceUser who is known to the engine, only in Meeting
     * or ReMeeting; attendees, the local user and null are skipped. Audio start and mute follow
     * audio status, while video start is not touched, so startRemoteVideo still has to open the
     * view.
     */
    public void updateRtcInfo(ConferenceUser user) {
        LogUtil.d(TAG, "updateRtcInfo user:", user, ",isLocal:", user != null && user.isLocal());
        if (user == null || user.isAttendee() || user.isLocal()) {
            return;
        }
        RtcUser rtcUser = findRtcUserById(user.getRtcUserId());
        LogUtil.d(TAG, "updateRtcInfo rtcUser:", rtcUser);
        if ((mRtcStatus == RtcStatus.Meeting || mRtcStatus == RtcStatus.ReMeeting) && rtcUser != null) {
            LogUtil.d(TAG, "updateRtcInfo:", user);
            //用RTC记录的音视频状态同步用户状态
            user.setAudioStatus(rtcUser.getAudioStatus());
            user.setAudioStart(rtcUser.getAudioStatus());
            user.setAudioMute(!rtcUser.getAudioStatus());
            user.setVideoStatus(rtcUser.getVideoStatus());
            //更新其视频层级
            user.setStreamLayer(rtcUser.getVideoLayer());
            //更新辅流状态
            user.setSubStreamStatus(rtcUser.getSubStreamStatus());
        }
    }

    /**
     * 开启远端主流订阅
     *
     * @param userId   远端用户
     * @param textView 主流渲染视图
     */
    public void startRemoteVideo(String userId, HiCloudTextureView textView) {
        // On the handler thread it has four outcomes: a refusal when the user is local or video is
        // unavailable, a first start with a chosen layer and Fill mode, an unmute of a started but
        // muted view, or a log that the view is already running.
        LogUtil.d(TAG, "startRemoteVideo:", userId, ", view:", textView, ", cs:", BaseUtil.getCallStack());
        //视频相关全部需要执行在同一线程
        mHandler.post(() -> {
            //需要先确认RTC在工作中才进行操作
            if (!isRtcWorkingInternal()) {
                return;
            }
            ConferenceUser user = ConferenceManager.get().getUser(userId);
            if (user == null || user.isAttendee()) {
                LogUtil.w(TAG, "startRemoteVideo: unknown user:", userId);
                return;
            }
            if (user.isLocal() || !user.getVideoStatus()) {
                LogUtil.w(TAG, "startRemoteVideo failed for: "
                        + (user.isLocal() ? "not remote user" : "remote video not prepared"));
            } else if (!user.isVideoStart()) {
                //选择订阅视频层级
                int layerIndex = selectLayerIndexInternal(user);
                // The layer is chosen only on first start; later changes go through
                // updateRemoteLayer.
                LogUtil.d(TAG, "startRemoteVideo really layerIndex:", layerIndex);
                mHiCloudRTCEngine.startRemoteView(userId, textView, layerIndex);
                user.setVideoMute(false);
                user.setVideoStart(true);
                //设置填充模式
                setRemoteViewModeInternal(userId, true);
            } else if (user.isVideoMute()) {
                // The given view is not used in this branch; the view from the first start keeps
                // rendering.
                mHiCloudRTCEngine.muteRemoteVideo(userId, false);
                user.setVideoMute(false);
                LogUtil.w(TAG, "startRemoteVideo: unmute the video");
            } else {
                LogUtil.w(TAG, "startRemoteVideo: ", userId, " already started");
            }
        });
    }

    /**
     * Picks a layer index from the user's layer count. Mode 1 takes the top layer. Gallery mode
     * (no single focused user) takes layer 1 of 3 when more than two users are present, and the
     * top layer otherwise; any other case stays at 0. Examples with three layers: mode 1 gives 2;
     * gallery with four users gives 1; gallery with two users gives 2. A count of 0 in mode 1
     * gives minus 1, clamped to 0.
     */
    public int selectLayerIndexInternal(ConferenceUser user) {
        //用户视频的总层数
        int layerCount = user.getStreamLayer();
        ConferenceUsers usersAll = ConferenceManager.get().getUsersAll();
        boolean isGallery = usersAll.getModeOneUser() == null;
        int layerSize = usersAll.getSize();
        int index = user.getUserMode() == 1 ? layerCount - 1 : 0;
        //小窗窗口画面拉较低层级编号
        if (user.mInPip && index == 0) {
            // A user in picture-in-picture at index 0 keeps the lowest layer and skips the gallery
            // upgrade.
            index = 0;
        } else {
            if (index == 0 && isGallery) {
                if (layerSize > 2) {
                    //超过2个用户，大图选择1
                    if (layerCount == 3) {
                        index++;
                    }
                } else {
                    index = layerCount - 1;
                }
            }
            // Only negative results are raised to 0; no upper bound is applied against the layer
            // count.
            index = index < 0 ? 0 : index;
        }
        LogUtil.d(TAG, "selectLayerIndexInternal:", user.getDesc(), ", layerSize:", layerCount, ", focus:", user.getFocusStatus()
                , ", select:", user.getSelectStatus(), ", mode:", user.getUserMode(), ", isGallery:", isGallery, ", layer:", index,
                ", size:", layerSize);
        return index;
    }


    /**
     * Posted wrapper; the work is in executeStopRemoteVideo.
     */
    public void stopRemoteVideo(String userId) {
        LogUtil.d(TAG, "stopRemoteVideo:", userId, ", cs", BaseUtil.getCallStack());
        mHandler.post(() -> {
            executeStopRemoteVideo(userId);
        });
    }

    /**
     * Runs on the calling thread, only in a working room and only for a user whose view is
     * started. It stops the view, marks the user stopped and muted and resets the resolution,
     * which the next first-frame callback fills in again.
     */
    public void executeStopRemoteVideo(String userId) {
        //需要先确认RTC在工作中才进行操作
        if (!isRtcWorkingInternal()) {
            return;
        }
        ConferenceUser user = ConferenceManager.get().getUser(userId);
        LogUtil.d(TAG, "executeStopRemoteVideo user:", user, ",isVideoStart:", user != null ? Boolean.valueOf(user.isVideoStart()) : "");
        if (user == null || !user.isVideoStart()) {
            return;
        }
        LogUtil.d(TAG, "really stop remoteVideo for user ", user.getDesc());
        mHiCloudRTCEngine.stopRemoteView(userId);
        user.setVideoStart(false);
        user.setVideoMute(true);
        user.resetVideoResolution();
    }

    /**
     * On the handler thread, only in a working room, for a known remote user whose substream is
     * available and not yet started; then it starts the view, sets Fill or Fit from full, and
     * marks it started and unmuted.
     */
    public void startRemoteSubStream(String userId, HiCloudTextureView textureView, boolean full) {
        mHandler.post(() -> {
            LogUtil.d(TAG, "startRemoteSubStream:", textureView, "@", userId);
            if (!isRtcWorkingInternal()) {
                return;
            }
            ConferenceUser user = ConferenceManager.get().getUser(userId);
            if (user == null || user.isLocal()) {
                LogUtil.w(TAG, "startRemoteSubStream: invalid user:", userId);
                return;
            }
            if (!user.getSubStreamStatus() || user.isSubStreamStart()) {
                if (!user.getSubStreamStatus()) {
                    LogUtil.w(TAG, "startRemoteSubStream: substream not prepared");
                } else {
                    LogUtil.w(TAG, "startRemoteSubStream: ", userId, " already started");
                }
                return;
            }
            mHiCloudRTCEngine.startRemoteSubStreamView(userId, textureView);
            mHiCloudRTCEngine.setRemoteSubStreamViewFillMode(userId, full ? HiCloudRTCBase.VideoFillMode.Fill : HiCloudRTCBase.VideoFillMode.Fit);


            user.setSubStreamStart(true);
            user.setSubStreamMute(false);
            LogUtil.d(TAG, "startRemoteSubStream:", textureView);
        });
    }

    public void stopRemoteSubStream(String userId) {
        mHandler.post(() -> {
            LogUtil.d(TAG, "stopRemoteSubStream:", userId);
            execStopRemoteSubStream(userId);
        });
    }


    /**
     * Runs on the calling thread; onUserOffline calls it directly from the handler. Only a started
     * substream is stopped, and the user's main view is not affected.
     */
    public void execStopRemoteSubStream(String userId) {
        //需要先确认RTC在工作中才进行操作
        if (!isRtcWorkingInternal()) {
            return;
        }
        ConferenceUser user = ConferenceManager.get().getUser(userId);
        if (user == null || user.isLocal()) {
            LogUtil.w(TAG, "stopRemoteSubStream: invalid user:", userId);
            return;
        }
        if (!user.isSubStreamStart()) {
            if (!user.getSubStreamStatus()) {
                LogUtil.w(TAG, "stopRemoteSubStream: substream not prepared");
            } else {
                LogUtil.w(TAG, "stopRemoteSubStream: ", userId, " already stoped");
            }
            return;
        }
        mHiCloudRTCEngine.stopRemoteSubStreamView(userId);
        user.setSubStreamStart(false);
        user.setSubStreamMute(true);
        LogUtil.d(TAG, "stopRemoteSubStream");
    }

    /**
     * Stops and drops the timer; release calls this, and checkMicFail creates a new one on the
     * next failure.
     */
    public void stopTimer() {
        if (mCustomTimer != null) {
            mCustomTimer.stopTimer();
            mCustomTimer = null;
        }
    }

    /**
     * Posted so device status, flags and the timer change on the handler thread. Below Android 7.0
     * (N) the mic is only marked failed, with no polling.
     */
    private void checkMicFail() {
        LogUtil.d(TAG, "checkMicFail thread:", Thread.currentThread().getName());
        mHandler.post(() -> {
            ConferenceUser localUser = ConferenceManager.get().getLocalUser();
            if (localUser == null) {
                return;
            }
            boolean recordingConflict = DeviceStatusUtil.checkRecordingConflict();
            // BUSY when a recording conflict is detected, INVALID otherwise; ERR_MIC_NOT_AUTHORIZED
            // in onError sets INVALID without any retry.
            getDeviceStatus().setMicStatus(recordingConflict ? DeviceStatus.UseStatus.BUSY : DeviceStatus.UseStatus.INVALID);
            localUser.setAudioValid(false);
            localUser.setAudioInsert(false);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                return;
            }
            if (mCustomTimer == null) {
                mCustomTimer = new CustomTimer();
            }
            // MicCheckListener polls for the recording conflict to clear, then restores local
            // audio and stops the timer.
            mCustomTimer.startTimer(2, 5, new MicCheckListener(RtcManager.this, localUser));
        });
    }

    /**
     * Runs on the calling thread. Entering is set right after enterRoom returns, so
     * quitRtcInternal can exit a room still being entered, while media commands wait for Meeting.
     * It then updates the QoS report info.
     */
    public void initRoom(MeetingRightInfo rtcInfo, String userId, String rtcRoom) {
        mHiCloudRTCEngine.enterRoom(rtcInfo.getServiceId(), rtcInfo.getRoomName(), userId, rtcInfo.getServiceKey());
        mRtcStatus = RtcStatus.Entering;
        updateQosReportInfo(rtcInfo, userId, rtcRoom);
    }

    /**
     * Mutes the engine microphone without touching the user's mute flag, passing the opposite of
     * the lock flag as the second argument.
     */
    private void fakeMuteLocalAudio(boolean mute) {
        LogUtil.d(TAG, "fakeMuteLocalAudio mute:", mute);
        mHiCloudRTCEngine.muteLocalAudio(mute, !mCloseAllAduio);
    }

    public boolean getCloseAllAudio() {
        return mCloseAllAduio;
    }

    /**
     * Toggles the lock on the calling thread (not posted). Order: flip the flag, set detection,
     * mute or unmute all remote audio (posted, reading the flag when it runs), mirror the lock on
     * the local mic only if the user has not muted it, send the lock signal, follow with speech
     * recognition, and on unlock replay the parked requests. Example: lock on, focus regained,
     * lock off, so startLocalAudio is posted.
     */
    public void closeAllAudio() {
        ConferenceUser localUser = ConferenceManager.get().getLocalUser();
        if (localUser == null) {
            return;
        }
        LogUtil.d(TAG, "closeAllAudio mCloseAllAduio:", mCloseAllAduio, ", localUser:"
                , localUser, ",isAudioMute:", localUser.isAudioMute(), ",mStartAudioForbidden", mStartAudioForbidden
                , ".mUnmuteRemoteForbidden:", mUnmuteRemoteForbidden);
        mCloseAllAduio = !mCloseAllAduio;
        //禁麦时不开启音频检测
        mHiCloudRTCEngine.enableLocalAudioDetect(!mCloseAllAduio);
        muteAllRemoteAudio(mCloseAllAduio);
        //本地麦克风未静音时同步静音状态
        if (!localUser.isAudioMute()) {
            // The user's own mute flag stays as it was, so lifting the lock restores the mic only
            // for users who had it open.
            fakeMuteLocalAudio(mCloseAllAduio);
        }
        sendCloseAllAudioSignal();
        if (mCloseAllAduio) {
            SpeechManager.get().stopSpeechRecognize();
        } else {
            SpeechManager.get().startSpeechRecognize();
        }
        //解除禁麦后，恢复禁麦期间被阻止的操作
        if (!mCloseAllAduio) {
            if (mStartAudioForbidden) {
                mStartAudioForbidden = false;
                startLocalAudio();
            }
            if (mUnmuteRemoteForbidden) {
                mUnmuteRemoteForbidden = false;
                muteAllRemoteAudio(false);
            }
        }
    }

    /**
     * The code sent depends only on the current lock flag.
     */
    private void sendCloseAllAudioSignal() {
        LogUtil.d(TAG, "sendCloseAllAudioSignal mCloseAllAduio:", mCloseAllAduio);
        ConferenceManager.get().applyChangeUserInfo(mCloseAllAduio ? "031300" :
                "031301", "");
    }

    /**
     * 发布或取消发布本地视频。
     * <p>
     * 发布之前，需要调用 {@link #startLocalVideo} 开启本地视频。
     */
    public void uploadLocalVideo(boolean enablePublish) {
        // On the handler thread, in a working room: publishing requires started video, and
        // unpublishing requires videoPushed; a mismatch is logged as an error and sends no info
        // code.
        mHandler.post(() -> {
            LogUtil.d(TAG, "uploadLocalVideo:", enablePublish);
            ConferenceUser localUser = ConferenceManager.get().getLocalUser();
            if (localUser == null || !isRtcWorkingInternal()) {
                return;
            }
            if (enablePublish) {
                if (localUser.isVideoStart()) {
                    mHiCloudRTCEngine.publishLocalVideo();
                    localUser.videoPushed = true;
                    ConferenceManager.get().applyChangeUserInfo("031201", "");
                } else {
                    LogUtil.e(TAG, "uploadLocalVideo without start");
                }
            } else {
                if (localUser.videoPushed) {
                    mHiCloudRTCEngine.unPublishLocalVideo();
                    localUser.videoPushed = false;
                    ConferenceManager.get().applyChangeUserInfo("031200", "");
                } else {
                    LogUtil.e(TAG, "uploadLocalVideo without upload");
                }
            }
        });
    }

    /**
     * Resends the lock signal only when the local audioInsert flag equals the lock flag, for
     * example audioInsert true while locked, or false while unlocked; otherwise nothing is sent.
     */
    public void syncCloseAllAudioState() {
        ConferenceUser localUser = ConferenceManager.get().getLocalUser();
        if (localUser == null) {
            return;
        }
        LogUtil.d(TAG, "onJoinedMeeting ", ",localUser audioInsert:"
                , localUser.isAudioInsert(), ",mCloseAllAduio:", mCloseAllAduio);
        if (localUser.isAudioInsert() == mCloseAllAduio) {
            sendCloseAllAudioSignal();
        }
    }

    /**
     * Token that tags the periodic report task, so removeCallbacksAndMessages drops only that task
     * and leaves other handler work queued.
     */
    private final Object mInspireReportToken = new Object();

    /**
     * Keeps a single pending report: any earlier one is removed first, and the next is scheduled
     * at now plus the service interval times 1000 ms (an interval of 10 gives 10000 ms). When the
     * task runs it reports only if the last id still matches the local user, then resets that id,
     * so a fresh volume callback must set it before the next report.
     */
    private void reportInspirePeriodic() {
        mHandler.removeCallbacksAndMessages(mInspireReportToken);
        mHandler.postAtTime(() -> {
            //是否还是激动人
            ConferenceUser localUser = ConferenceManager.get().getLocalUser();
            if (UserUtil.equals(mLastInspire, localUser)) {
                //当前还是激动人，继续上报
                ConferenceManager.get().sendCustomerInfoUpdateMessage("031500", null, null);
                mLastInspire = null;
            }
            //仅在会议中继续周期上报
            if (mRtcStatus == RtcStatus.Meeting
                    || mRtcStatus == RtcStatus.ReMeeting) {
                // Rescheduling stops in Reconnecting, Exiting or Idle; onConnectionRecovery or
                // onEnterRoom starts the chain again.
                reportInspirePeriodic();
            }
        }, mInspireReportToken, SystemClock.uptimeMillis() + ConferenceManager.get().getServiceReportInterval() * 1000);
    }

    /**
     * Posted: sends an end report only when the last recorded state was on, without changing
     * mOriginalInspire.
     */
    public void reportInspire() {
        mHandler.post(() -> {
            if (ConferenceManager.get().mOriginalInspire) {
                reportInspire(false);
            }
        });
    }

    /**
     * Updates the meeting flag on every call, but sends a report and records the new state only
     * when it differs from mOriginalInspire; without meeting info nothing happens.
     */
    public void setInspire(boolean inspire) {
        MeetingInformation info = ConferenceManager.get().getConferenceInfo();
        if (info != null) {
            info.mInspire = inspire;
            //上报激动人事件
            if (ConferenceManager.get().mOriginalInspire != inspire) {
                reportInspire(inspire);
                ConferenceManager.get().mOriginalInspire = inspire;
            }
        }
    }

    /**
     * Set by each start report and reused as the start time by the next end report; it stays 0
     * until the first start.
     */
    private long mInspireStartTime;

    /**
     * Builds the report map and hands it to ReportExecutor. A start stores the current timestamp
     * and leaves end time and duration empty. An end reports the stored start, the current
     * timestamp and their difference; for example, a start at 1000 and an end at 61000 give a
     * duration of 60000 in TimeUtil's units.
     */
    public void reportInspire(boolean start) {
        MeetingRightInfo rightInfo = ConferenceManager.get().getMeetingRightsInfo();
        //此处为开启或者结束激动人的时候进行上报数据
        Map<String, String> reportInspire = new ArrayMap<>();
        reportInspire.put("eventresult", "1");
        reportInspire.put("errorcode", "");
        reportInspire.put("errormessage", "");
        reportInspire.put("globalmeetingid", rightInfo != null ? rightInfo.getGlobalMeetingId() : "");
        reportInspire.put("meetingid", ConferenceManager.get().getMeetingId(true));
        if (!start) {
            //结束激动人
            reportInspire.put("excittype", "0");
            reportInspire.put("starttime", String.valueOf(mInspireStartTime));
            long timeStamp = TimeUtil.getTimeStamp();
            reportInspire.put("endtime", String.valueOf(timeStamp));
            reportInspire.put("duration", String.valueOf(timeStamp - mInspireStartTime));
        } else {
            //开启激动人
            mInspireStartTime = TimeUtil.getTimeStamp();
            reportInspire.put("excittype", "1");
            reportInspire.put("starttime", String.valueOf(mInspireStartTime));
            reportInspire.put("endtime", "");
            reportInspire.put("duration", "");
        }
        ReportExecutor.getInstance().reportInspire(reportInspire);
    }

    public RtcStatus getRtcStatus() {
        return mRtcStatus;
    }

    /**
     * Re-runs the video and audio status sync from the stored RtcUser for a user whose rights
     * changed; without an RtcUser nothing happens, and for the local user both steps only refresh
     * the RtcUser.
     */
    public void updateMediaStatusForRightsChanged(ConferenceUser user) {
        LogUtil.d(TAG, "updateMediaStatusForRightsChanged:", user.getDesc());
        RtcUser rtcUser = findRtcUserById(user.getRtcUserId());
        if (rtcUser == null) {
            return;
        }
        // Remote users with audio but no video get only a warning; the status sync below still
        // runs.
        if (!user.isLocal()) {
            if (rtcUser.getAudioStatus() && !rtcUser.getVideoStatus()) {
                LogUtil.w(TAG, "Oh, My God, how to subscribe remote audio!!!");
            }
        }
        setUserVideoStatusInternal(rtcUser.getRtcId(), rtcUser.getVideoStatus(), rtcUser.getVideoLayer());
        setUserAudioStatusInternal(rtcUser.getRtcId(), rtcUser.getAudioStatus());
    }

    /**
     * Clears the disconnect that onAudioDeviceDisconnected recorded when no replacement device
     * existed.
     */
    public void clearAudioDeviceDisconnectEvent() {
        mDeviceStatus.resetAudioDisconnect();
    }

    public DeviceStatus getDeviceStatus() {
        return mDeviceStatus;
    }


    /**
     * 获取当前可用音频设备类型.
     *
     */
    public Set<HiCloudRTCBase.AudioDevice> getAvailableAudioDeviceType() {
        // Collects device types in a set, so two devices of the same type appear once.
        Set<HiCloudRTCBase.AudioDevice> audioDeviceTypes = new ArraySet<>();
        List<HiCloudRTCBase.AudioDeviceEx> audioDevices = mHiCloudRTCEngine.getAvailableAudioDevices();
        for (HiCloudRTCBase.AudioDeviceEx device : audioDevices) {
            audioDeviceTypes.add(device.deviceType);
        }
        LogUtil.d(TAG, "getAvailableAudioDeviceType:", audioDeviceTypes);
        return audioDeviceTypes;
    }

    /**
     * Called on any thread; quitRtcInternal clears it, so it must be set again for each room.
     */
    public void setConnectionCallback(ConferenceManager.RtcConnectionCallback connectionCallback) {
        LogUtil.d(TAG, "setConnectionCallback");
        mConnectionCallback = connectionCallback;
    }

    /**
     * Stored in a volatile field; quitRtcInternal clears it, so it must be set again for each
     * room.
     */
    public void setInspiredCallback(OnInspireCallback callback) {
        LogUtil.d(TAG, "setInspiredCallback");
        mInspiredCallback = callback;
    }

    /**
     * Clears the singleton under the lock at once, while dispose tears the engine down later on
     * the handler. If get() runs in between, it builds a new instance, and dispose then only
     * removes this old instance's callback instead of destroying the shared engine.
     */
    public static void destroyInstance() {
        LogUtil.d(TAG, "destroyInstance");
        synchronized (RtcManager.class) {
            if (sRtcManager != null) {
                sRtcManager.dispose();
                sRtcManager = null;
            }
            LogUtil.d(TAG, "synchronized destroyInstance");
        }
    }

    /**
     * Posted, so engine tasks already queued on the handler run before teardown. The field is set
     * to null after the lock, so later calls on this old instance that check for null do nothing.
     */
    private void dispose() {
        LogUtil.d(TAG, "dispose");
        mHandler.post(() -> {
            synchronized (RtcManager.class) {
                if (sRtcManager == this) {
                    sRtcManager = null;
                }
                // The shared engine is kept when a newer instance already uses it.
                if (sRtcManager == null) {
                    IHiCloudRTCEngine.destroyInstance();
                } else if (mHiCloudRTCEngine != null) {
                    mHiCloudRTCEngine.removeCallback(this);
                }
            }
            mHiCloudRTCEngine = null;
            LogUtil.d(TAG, "post dispose");
        });
    }

    /**
     * Resets the preview, camera, lock, share-reception and last-id state and stops the mic timer
     * on the calling thread; room status, the RtcUser list, the callbacks and the engine are kept.
     */
    public void release() {
        LogUtil.i(TAG, "release");
        mJustPreview = false;
        mOpeCamera = 0;
        mDelayDoCamera = false;
        mCloseAllAduio = false;
        mStartAudioForbidden = false;
        mUnmuteRemoteForbidden = false;
        mShareReceiveNone = false;
        mLastInspire = null;
        stopTimer();
    }

    /**
     * Not posted: it calls the engine directly on the caller's thread.
     */
    public void sendMessage(List<String> sendToUser, String message) {
        mHiCloudRTCEngine.sendMessage(sendToUser, message);
    }

    /**
     * Only Meeting, ReMeeting and Reconnecting count as working; Entering counts only for the
     * enter-called check and the preview paths.
     */
    public enum RtcStatus {
        Idle,
        Entering,
        Meeting,
        Reconnecting,
        ReMeeting,
        Exiting,
        Error
    }

    /**
     * Returns null when the sink was never attached.
     */
    public CapturedAudioFrame getCapturedAudioFrame() {
        return (CapturedAudioFrame) mCapturedAudioFrame;
    }

    /**
     * The value is scaled by 100, so 50 reaches the engine as 0.5f; with no engine the call is
     * skipped.
     */
    public void applyBeautyOption(HiCloudRTCBase.VideoEffectType videoEffectType, HiCloudRTCBase.VideoEffectStatus videoEffectStatus, int value) {
        LogUtil.i(TAG, "applyBeautyOption engine:", mHiCloudRTCEngine, " type:", videoEffectType, " status:", videoEffectStatus, " value:", value);
        if (mHiCloudRTCEngine != null) {
            mHiCloudRTCEngine.setBeautyEffect(videoEffectType, videoEffectStatus, value / 100f);
        }
    }

    /**
     * Passes the bitmap straight to the engine; with no engine the call is skipped.
     */
    public void setVirtualBackground(Bitmap bitmap) {
        LogUtil.d(TAG, "setVirtualBackground bitmap:", bitmap);
        if (mHiCloudRTCEngine != null) {
            mHiCloudRTCEngine.setVirtualBackground(bitmap);
        }
    }
}
