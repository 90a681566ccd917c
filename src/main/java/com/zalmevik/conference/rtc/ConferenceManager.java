/*
 * Connects one device to a meeting by driving a signalling client (mSignal) and a real-time media
 * engine (mEngine), and it is the callback target for both and for speech recognition. A join runs
 * requestMeeting → joinMeetingInternal → signalRequestMeeting; then onRequestMeeting applies RTC
 * parameters, joins and enters the media room, and onJoinedMeeting fills the participant list and
 * moves to the Meeting state. mSignalStatus and mRtcStatus are guarded by mStateLock, participants
 * live in mModel's adder list, and per-user stream state lives in mRtcUsers, which createUser
 * copies into each Customer. Events that arrive before a listener is registered are held (await
 * maps, ahead broadcasts, mLeaveDetail) and replayed when setConferenceCallback or
 * addUserChangeCallback runs. Speech recognition results become subtitle messages that are sent
 * through the signal client and kept in a bounded list.
 */
package com.zalmevik.conference.rtc;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;
import androidx.collection.ArraySet;

import com.zalnovia.himtgsig.IMtgSignal;
import com.zalnovia.himtgsig.IMtgSignalCallback;
import com.zalnovia.account.Constants;
import com.zalnovia.himtgsig.Parameter;
import com.zalmevik.conference.board.WhiteBoardProxy;
import com.zalmevik.conference.engine.event.MeetingDataApiEvent;
import com.zalmevik.conference.engine.event.ConferenceEventId;
import com.zalmevik.conference.engine.model.AutoLogReport;
import com.zalmevik.conference.engine.model.Feedback;
import com.zalmevik.conference.engine.model.MeetingRequestParam;
import com.zalmevik.conference.engine.model.PrivateRoomRange;
import com.zalmevik.conference.engine.model.RtcUser;
import com.zalmevik.conference.engine.utils.FileUtil;
import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.conference.engine.utils.StringUtils;
import com.zalmevik.conference.entity.SubtitleModel;
import com.zalmevik.conference.pair.PairManager;
import com.zalmevik.conference.record.MeetingRecord;
import com.zalmevik.conference.record.MeetingRecorder;
import com.zalmevik.conference.report.ReportExecutor;
import com.zalmevik.conference.rtc.model.ConferenceChatMessage;
import com.zalmevik.conference.rtc.model.ConferenceModel;
import com.zalmevik.conference.rtc.model.Customer;
import com.zalmevik.conference.rtc.model.MessageParser;
import com.zalmevik.conference.rtc.model.SignInModel;
import com.zalmevik.conference.speechrecognize.CapturedAudioFrame;
import com.zalmevik.conference.speechrecognize.SpeechRecognition;
import com.zalmevik.conference.speechrecognize.SpeechRecognitionCallback;
import com.zalmevik.conference.speechrecognize.TranslRecognition;
import com.zalmevik.conference.speechrecognize.Translator;
import com.zalmevik.conference.task.Callback;
import com.zalmevik.conference.task.TaskService;
import com.zalmevik.conference.task.TwoParametersCallback;
import com.zalmevik.conference.util.BaseUtil;
import com.zalmevik.conference.util.EncodeRes;
import com.zalmevik.conference.util.JsonUtil;
import com.zalmevik.conference.util.LogUploadHelper;
import com.zalmevik.conference.util.NumberUtil;
import com.zalmevik.conference.util.ReflectUtil;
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
import com.zalmevik.tv.jni.TinyAlsaJni;
import com.microsoft.cognitiveservices.speech.CancellationErrorCode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every inbound signal, engine and recognition event passes through this class, which updates
 * shared state and then forwards the event to whichever listeners are registered at that moment.
 */
public class ConferenceManager extends IMtgSignalCallback implements HiCloudRTCEventHandler, SpeechRecognitionCallback {
    private static final String TAG = "ConferenceManager";

    /**
     * Main UI listener. Most engine events are dropped while it is null; video and audio
     * availability and join failures are instead stored and replayed by setConferenceCallback.
     */
    @Nullable
    private ConferenceCallback callback;
    @androidx.annotation.Nullable
    private ConferenceInvitationCallBack conferenceInvitationCallBack;
    /**
     * Indices of the languages subtitles are shown in. addTranslateLang and removeTranslateLang
     * use it to pick the recognizer's translation target; exitMeeting empties it.
     */
    private final ArraySet<Integer> mShowLangSet;
    private final IHiCloudRTCEngine mEngine;
    private final IMtgSignal mSignal;
    /**
     * One frame object is shared: setParameters registers it as the engine's audio frame callback,
     * and the constructor hands it to SpeechRecognition, so the recognizer reads the audio the
     * engine captures.
     */
    private final CapturedAudioFrame mCapturedAudioFrame = new CapturedAudioFrame();
    /**
     * Join failure detail that arrived while no listener was set. 0 means nothing is pending;
     * setConferenceCallback delivers it once and resets it to 0.
     */
    private int mLeaveDetail = 0;
    private static final String TAG_SDK = "TorvoDexSDK";

    /**
     * The signal client is initialised and given this callback before setPublicParameter sends
     * anything through it. The engine is then configured, and setParameters(true, false) sets
     * device, camera and video options without RTC room parameters, which need meetingInfo from a
     * successful meeting request.
     */
    public ConferenceManager(@NonNull Context context) {
        mSignal = BaseUtil.getSignal();
        String sign_path = FileUtil.getSignalPath(context);
        String rtc_path = FileUtil.getRtcPath(context);
        LogUtil.i(TAG, "init rtcPath:", rtc_path, ", signalPath:", sign_path);
        WhiteBoardProxy.setLogPath(FileUtil.getBoardPath(context));
        mSignal.init(sign_path);
        mSignal.setCallback(this);
        // Uses the stored private-account flag and no license, so getPublicParameter fills the
        // customer id and token from preferences.
        setPublicParameter(null, SPUtil.getInstance().getPrivateAccount());

        mEngine = IHiCloudRTCEngine.sharedInstance(context);
        mEngine.addCallback(this);
        mEngine.setLogLevel(HiCloudRTCBase.LogLevel.Debug);
        mEngine.setLogDirPath(rtc_path);
        if (BaseUtil.isVhd()) {
            // Face tracking is registered only on VHD devices. The lambda reads the callback field
            // each time it fires, so a listener set later still receives face events; 5 is passed
            // to the engine unchanged.
            mEngine.setPortraitFaceCallback((faceCount, rect) -> {
                if (callback != null) {
                    callback.onFaceTracing(faceCount, rect);
                }
            }, 5);
        }

        // The speaker device module is switched on only for the VHD-T and RK3588 device families;
        // on all others it is disabled.
        mEngine.getSpeakerDevicesList().enableModule(BaseUtil.isVhdT() || BaseUtil.isRk3588());
        // Here true selects high-resolution video and opening the camera on VHD-T, and false skips
        // setRtcParameters; onRequestMeeting later calls the reverse combination.
        setParameters(true, false);

        mShowLangSet = new ArraySet<>();
        // mSpeechRecognition is declared further down the class; it is built last so that it
        // receives the already-created frame object.
        mSpeechRecognition = new SpeechRecognition(mCapturedAudioFrame, this);
    }

    /**
     * Replaced by joinMeetingInternal on each join, so setJoinCallback only matters for results
     * that arrive before the next join.
     */
    private ConferenceJoinCallback mJoinCallback;

    public void setJoinCallback(ConferenceJoinCallback callback) {
        this.mJoinCallback = callback;
    }

    /**
     * Static, so it is shared by all instances. setRtcParameters reads it each time, so it must be
     * set before onRequestMeeting runs to take effect in that meeting.
     */
    private static String sPrivateBRS;

    public static void setPrivateBrs(String brs) {
        sPrivateBRS = brs;
    }

    /**
     * Builds the whole engine parameter set from preferences, the meeting's server info, the
     * private server override and the device family, and applies it with one setParameters call.
     * It runs from setParameters when a meeting request succeeds.
     */
    public void setRtcParameters() {
        SPUtil sp = SPUtil.getInstance();
        HiCloudRTCParameters parameters = new HiCloudRTCParameters();
        // meetingInfo carries the rtc server once requestMeeting succeeded
        if (meetingInfo == null || TextUtils.isEmpty(meetingInfo.rtcRoomServer)) {
            // With no server from the meeting request, the area code comes from preferences and is
            // left out when none is stored.
            String rtcAreaCode = SPUtil.getInstance().getRtcAreaCode();
            if (!TextUtils.isEmpty(rtcAreaCode)) {
                parameters.setString(HiCloudRTCParameters.KEY_AREA_SETTING, rtcAreaCode);
            }
            // Without a meeting-supplied server the secure-room flag is forced on; with one, the
            // server's rtcRoomHttps value decides.
            parameters.setBoolean(HiCloudRTCParameters.KEY_SECURE_ROOM, true);
        } else {
            LogUtil.i(TAG, "custom rtc server:", meetingInfo.rtcAreaCode, "|", meetingInfo.rtcRoomServer,
                ", https:", meetingInfo.rtcRoomHttps);
            parameters.setString(HiCloudRTCParameters.KEY_AREA_SETTING, meetingInfo.rtcAreaCode);
            parameters.setString(HiCloudRTCParameters.KEY_ROOMSERVER_IP, meetingInfo.rtcRoomServer);
            parameters.setBoolean(HiCloudRTCParameters.KEY_SECURE_ROOM, meetingInfo.rtcRoomHttps);
        }

        // A private BRS set through setPrivateBrs replaces KEY_AREA_SETTING and KEY_ROOMSERVER_IP
        // written above, so this block must stay after the room server block. KEY_CONNECT_INTERNET
        // is a boolean here and the cloud type otherwise.
        if (!TextUtils.isEmpty(sPrivateBRS)) {
            parameters.setString(HiCloudRTCParameters.KEY_AREA_SETTING, "1");
            parameters.setString(HiCloudRTCParameters.KEY_ROOMSERVER_IP, sPrivateBRS);
            parameters.setBoolean(HiCloudRTCParameters.KEY_CONNECT_INTERNET, true);
        } else {
            // getCloudType returns 2 for a meeting id inside a private room range, 3 when
            // HostReplaceUtil.isMango(), and 1 otherwise.
            parameters.setInteger(HiCloudRTCParameters.KEY_CONNECT_INTERNET, getCloudType());
        }
        // Secure area, x264 encoding and hardware encoding are on for every device; only hardware
        // decoding depends on the device family.
        parameters.setBoolean(HiCloudRTCParameters.KEY_SECURE_AREA, true);
        parameters.setBoolean(HiCloudRTCParameters.KEY_ENCODEC_X264_ENABLED, true);
        parameters.setBoolean(HiCloudRTCParameters.KEY_HW_ENCODEC_ENABLED, true);
        // Hardware decoding is enabled only on VHD-T, K3G and RK3588 devices.
        parameters.setBoolean(HiCloudRTCParameters.KEY_HW_DECODEC_ENABLED, BaseUtil.isVhdT() || BaseUtil.isK3G() || BaseUtil.isRk3588());
        parameters.setBoolean(HiCloudRTCParameters.KEY_EFB_CONTROL, false);

        // default values
        parameters.setBoolean(HiCloudRTCParameters.KEY_AUDIO_EFFECT_AUTOMATIC_GAIN_CONTROL, sp.isVoiceGain());
        parameters.setBoolean(HiCloudRTCParameters.KEY_AUDIO_EFFECT_ACOUSTIC_ECHO_CANCELER, sp.isEchoCancellation());
        parameters.setBoolean(HiCloudRTCParameters.KEY_AUDIO_EFFECT_NOISE_SUPPRESSOR, sp.isNoiseCancellation());
        // Fixed media settings: 15 fps camera video, screen capture at 1920x1080 and 15 fps, and
        // 16 kHz audio sampling.
        parameters.setInteger(HiCloudRTCParameters.KEY_VIDEO_FRAME_RATE, 15);
        parameters.setString(HiCloudRTCParameters.KEY_SCREEN_CAPTURE_RESOLUTION, "1920x1080@15fps");
        parameters.setInteger(HiCloudRTCParameters.KEY_AUDIO_SAMPLE_RATE, 16000);
        // The audio source comes from BaseUtil, so the capture input differs per device.
        parameters.setInteger(HiCloudRTCParameters.KEY_AUDIO_SOURCE, BaseUtil.getTvAudioSource());
        // Statistics stay on unless BaseUtil disables them; onRTCStatistics, which feeds mNetLevel
        // and the QoS display, depends on these reports.
        parameters.setBoolean(HiCloudRTCParameters.KEY_STATISTICS_ENABLE, !BaseUtil.disableRtcStats());
        // Per-device values for KEY_AUDIO_ENHANCEMENT_LEVEL and KEY_AUDIO_EFFECT_AEC_LEVEL. For
        // device type 12, KEY_AUDIO_ENHANCEMENT_LEVEL is overwritten below by the audio algorithm,
        // so that block must stay after this one.
        if (BaseUtil.isLinkTv()) {
            if (BaseUtil.matchDevice("mtk?965[23]")) {
                parameters.setInteger(HiCloudRTCParameters.KEY_AUDIO_ENHANCEMENT_LEVEL, 2);
                parameters.setInteger(HiCloudRTCParameters.KEY_AUDIO_EFFECT_AEC_LEVEL, 1);
            }
        } else if (BaseUtil.isCommercial()) {
            // Commercial devices whose model ends in "MR5B" get enhancement 1 and AEC 2; other
            // commercial models get the swapped pair.
            if (BaseUtil.getDeviceModel().endsWith("MR5B")) {
                parameters.setInteger(HiCloudRTCParameters.KEY_AUDIO_ENHANCEMENT_LEVEL, 1);
                parameters.setInteger(HiCloudRTCParameters.KEY_AUDIO_EFFECT_AEC_LEVEL, 2);
            } else {
                parameters.setInteger(HiCloudRTCParameters.KEY_AUDIO_ENHANCEMENT_LEVEL, 2);
                parameters.setInteger(HiCloudRTCParameters.KEY_AUDIO_EFFECT_AEC_LEVEL, 1);
            }
        } else if (BaseUtil.isK3G()) {
            parameters.setInteger(HiCloudRTCParameters.KEY_AUDIO_ENHANCEMENT_LEVEL, 1);
            parameters.setInteger(HiCloudRTCParameters.KEY_AUDIO_EFFECT_AEC_LEVEL, 1);
        }

        // Preview resolution: the high-resolution preference forces 1920X1080; otherwise K3G gets
        // 640X360, one other family gets 1920X1080, and every remaining device gets 1280X720.
        boolean is1080P = sp.isHighResolution();
        String res = is1080P ? "1920X1080"
            : BaseUtil.isK3G() ? "640X360"
            : BaseUtil.isDahua() ? "1920X1080"
            : "1280X720";
        parameters.setString(HiCloudRTCParameters.KEY_VIDEO_PREVIEW_RESOLUTION, res);

        // Each branch builds the camera encoding layers through nested EncodeRes.addRes calls
        // starting from null: the inner call gives the first layer, the outer call the second, and
        // one branch has a single R720 layer. Example: a non-matching device with the
        // high-resolution preference on gets R360 then R1080.
        int[] highRes = BaseUtil.isK3G() ? EncodeRes.addRes(EncodeRes.addRes(null, EncodeRes.R180),
            is1080P ? EncodeRes.R1080H : EncodeRes.R360)
            : BaseUtil.isUnicomBox() ? EncodeRes.addRes(null, EncodeRes.R720)
            : BaseUtil.isMeetingBox() ? EncodeRes.addRes(EncodeRes.addRes(null, is1080P ? EncodeRes.R540 : EncodeRes.R360),
            is1080P ? EncodeRes.R1080 : EncodeRes.R720)
            : EncodeRes.addRes(EncodeRes.addRes(null, is1080P && BaseUtil.matchDevice("mtk?965[23]") ?
            EncodeRes.R540 : EncodeRes.R360),
            is1080P ? EncodeRes.R1080 : EncodeRes.R720);
        parameters.setArrayParameters(HiCloudRTCParameters.KEY_VIDEO_ENCODING_PARAMETER, highRes);
        // The screen-share stream always uses a single R1080SHARE layer, whatever the device or
        // preference.
        int[] subStreamRes = EncodeRes.addRes(null, EncodeRes.R1080SHARE);
        parameters.setArrayParameters(HiCloudRTCParameters.KEY_SCREEN_ENCODING_PARAMETER, subStreamRes);
        if (BaseUtil.isRk3588()) {
            // Software-encoder preference mode 2 is set only on RK3588; other devices leave the
            // engine default.
            parameters.setInteger(HiCloudRTCParameters.KEY_PREFER_SW_ENCODER_MODE, 2);
        }

        // A negative stored selection means none was chosen, so the fallback algorithm applies. It
        // replaces the KEY_AUDIO_ENHANCEMENT_LEVEL value set above.
        if (getDeviceType() == 12) {
            // Device type 12 is the only type whose enhancement level comes from a stored
            // algorithm choice.
            int algSelect = sp.getAudioAlgSelect();
            if (algSelect < 0) {
                // The fallback comes from RtcUtil, which onGetSysConfig configures through
                // resolveAudioAlgo.
                algSelect = RtcUtil.getFallbackAlg();
            }
            LogUtil.i(TAG, "setRtcParameters, adapt alg:", algSelect);
            parameters.setInteger(HiCloudRTCParameters.KEY_AUDIO_ENHANCEMENT_LEVEL, algSelect);
        }

        // A music-mode value set on the current meeting model wins; when it is null, the stored
        // "music_mode" preference is used, defaulting to false. mModel is replaced on each join,
        // so an override does not carry over to a later meeting.
        boolean musicMode = mModel.musicMode == null ?
            (boolean)sp.get("music_mode", false) : mModel.musicMode;
        parameters.setBoolean(HiCloudRTCParameters.KEY_MUSIC_MODE_ENABLE, musicMode);

        LogUtil.i(TAG, "setRtcParameters, highRes:", is1080P,
            ", using:", Arrays.toString(highRes),
            ", cameraId:", mEngine.getCurrentCameraDeviceId(),
            ", music:", musicMode);
        // Everything set above reaches the engine only through this call.
        mEngine.setParameters(parameters);
    }

    /**
     * Pushes the stored mic and speaker types to TvUtil by class name through ReflectUtil, so this
     * class has no compile-time dependency on TvUtil. The values follow the MicType and
     * SpeakerType constants.
     */
    public void setDeviceConfig() {
        SPUtil sp = SPUtil.getInstance();
        int micType = sp.getMicType();
        int speakerType = sp.getSpeakerType();
        LogUtil.i(TAG, "setDeviceConfig, adapt mic:", micType, ", speaker:", speakerType);
        ReflectUtil.invokeStatic("com.zalmevik.tv.videoconference.util.TvUtil",
            "setMicType", null, micType);
        ReflectUtil.invokeStatic("com.zalmevik.tv.videoconference.util.TvUtil",
            "setSpeakerType", null, speakerType);
    }

    /**
     * Order matters: RTC parameters (when requested) come before the native custom-audio switch,
     * and the audio frame callback is registered on every call. The constructor passes (true,
     * false) and onRequestMeeting passes (false, true).
     */
    private void setParameters(boolean isHighResolution, boolean isRtcParameters) {
        LogUtil.i(TAG, "setParameters:", isHighResolution, ", setRtc:", isRtcParameters);

        // Only the onRequestMeeting path rebuilds the engine parameters, because they depend on
        // meetingInfo.
        if (isRtcParameters) {
            setRtcParameters();
        }
        // Device routing is re-applied on every call, so a preference change takes effect on the
        // next meeting request.
        setDeviceConfig();
        // Re-registering the shared frame object keeps speech recognition fed after the engine is
        // reconfigured.
        mEngine.setAudioFrameCallback(mCapturedAudioFrame);

        if (isHighResolution) {
            setVideoHighRes();
        }

        // True only for the constructor call on VHD-T, because onRequestMeeting passes false; that
        // later call re-selects the stored camera without opening it.
        boolean openCamera = BaseUtil.isVhdT() && isHighResolution;
        setCamera(openCamera);
        if (isRtcParameters) {
            // When useAlsa() holds, native custom audio input is enabled, and the engine then
            // reports the input handle through onNativeHandler.
            mEngine.enableCustomAudioNative(useAlsa(), false);
        }
    }

    /**
     * Only the "AudioInput" handle is used. It goes to TinyAlsaJni and is cached in nativeHandler,
     * which quitRtc resets to 0; handles with other tags are ignored.
     */
    @Override
    public void onNativeHandler(String tag, long handler) {
        if ("AudioInput".equals(tag)) {
            LogUtil.i(TAG, "onNativeHandler, Alsa setHandler");
            TinyAlsaJni.setHandler(handler);
            nativeHandler = handler;
        }
    }

    public IMtgSignal getSignal() {
        return mSignal;
    }

    /**
     * VR effects turn on only when the device supports VR, the joined meeting's rightVrSwitch (set
     * in saveCurrentMeetingInfo) is 1, and enable is true; any other case turns both face
     * detection and portrait matting off.
     */
    public void changeVrMode(boolean enable) {
        boolean isVr = BaseUtil.supportVR() && mModel.rightVrSwitch == 1 && enable;
        LogUtil.i(TAG, "changeVrMode:", enable, " openVr:", isVr);
        mEngine.setFaceDetectEnable(isVr);
        mEngine.setPortraitMattingEnable(isVr);
    }

    /**
     * Maps the "videoHighResFirst" preference to engine option 1 when true and 2 when false
     * (default false, so 2).
     */
    public void setVideoHighRes() {
        boolean isHighRes = (boolean) SPUtil.getInstance().get("videoHighResFirst", false);
        LogUtil.i(TAG, "setVideoHighRes:", isHighRes);
        mEngine.setVideoOption(isHighRes ? 1 : 2);
    }

    /**
     * Copies id, timestamp and the message array into a broadcast object. The array itself is
     * shared with the source message, not copied.
     */
    private Parameter.CustomerMessageBroadcast toCustomerMessageBroadcast(Parameter.CustomerMessage customerMessage) {
        Parameter.CustomerMessageBroadcast customerMessageBroadcast = new Parameter.CustomerMessageBroadcast();
        customerMessageBroadcast.messageId = customerMessage.messageId;
        customerMessageBroadcast.messageInfoArray = customerMessage.messageInfoArray;
        customerMessageBroadcast.messageTimestamp = customerMessage.messageTimestamp;
        return customerMessageBroadcast;
    }

    /**
     * Runs when recognition is cancelled: drops the first subtitle whose id matches the
     * in-progress mMessageId, then asks the listener to refresh. If no id is in progress, nothing
     * is removed but the refresh still happens.
     */
    private void removeASubtitle() {

        for (int i = 0; i < mSubtitleList.size(); i++) {
            if (!TextUtils.isEmpty(mMessageId) && mMessageId.equals(mSubtitleList.get(i).customerMessage.messageId)) {
                mSubtitleList.remove(i);
                break;
            }
        }

        // The refresh runs even when no subtitle was removed.
        if (callback != null) {
            callback.onSubtitleMessage(true);
        }

    }

    /**
     * Id of the subtitle being built. The first partial result of an utterance sets it to the
     * local rtc id plus the current millis, e.g. "R" and 5000 give "R5000". Later partial results
     * reuse it so one entry is updated, and a final result clears it.
     */
    private String mMessageId;

    /**
     * Synchronized on this, so consecutive recognition results cannot interleave their updates of
     * mMessageId and the subtitle list. Each result is sent to the meeting and then merged into
     * the local list.
     */
    private synchronized void addSubtitleList(String caption, Map<String, String> translation, boolean isFinal) {
        Customer customer = getLocalUser();
        // No subtitles are produced or sent while the local microphone is off.
        if (customer == null || !customer.micOn()) {
            LogUtil.d(TAG, "addSubtitleList in mute status");
            return;
        }
        long currentTimeMillis = System.currentTimeMillis();
        LogUtil.i(TAG, "addSubtitleList:", currentTimeMillis);
        // A new id is created only at the start of an utterance; see mMessageId.
        if (TextUtils.isEmpty(mMessageId)) {
            mMessageId = mRtcId + currentTimeMillis;
        }

        List<Parameter.MessageInfo> messageInfos = new ArrayList<>();

        // Every entry carries the speaker's configured speech language as its source language.
        int speechLanguage = mModel.getSpeakLanguage();
        int messageLanguage;

        if (translation != null){
            for (String key:translation.keySet()){
                // "en" is language 1, every other key is language 0
                messageLanguage = key.equals("en") ? 1 : 0;
                // Example: {"en":"hi","de":"hallo"} produces two entries, "hi" with language 1 and
                // "hallo" with language 0; map iteration order decides which comes first.
                messageInfos.add(new Parameter.MessageInfo(speechLanguage, messageLanguage,translation.get(key)));
            }
        }else {
            // Without translations, one entry holds the raw caption in the model's show language.
            messageLanguage = mModel.getShowLanguage();
            messageInfos.add(new Parameter.MessageInfo(speechLanguage, messageLanguage, caption));
        }

        // The entry count is sent together with the array, so both come from the same list.
        int size = messageInfos.size();
        Parameter.MessageInfo[] array = messageInfos.toArray(new Parameter.MessageInfo[size]);
        Parameter.CustomerMessage customerMessage = new Parameter.CustomerMessage(mMessageId, currentTimeMillis, size, array);
        // Other participants get the text before the local list changes.
        sendCustomerMessage(customerMessage);

        // A partial or final result for an utterance already in the list replaces that entry's
        // content instead of adding a new line.
        boolean change = false;
        for (SubtitleModel subtitleModel : mSubtitleList) {
            if (subtitleModel.messageId.equals(customerMessage.messageId)) {
                subtitleModel.customerMessage = toCustomerMessageBroadcast(customerMessage);
                change = true;
                break;
            }

        }
        // The local user's nickname, color and rtc id label a new subtitle line.
        final Customer localUser = findCustomer(mRtcId);
        if (!change) {
            mSubtitleList.add(new SubtitleModel(localUser.getMeetingNickName(),
                    customerMessage.messageId,
                    toCustomerMessageBroadcast(customerMessage),
                    localUser.color, localUser.getRtcUserId()));
            // This path trims the list to 20 entries, while onCustomerMessageBroadcast trims the
            // same list to 100; whichever path adds last decides how many entries remain.
            if (mSubtitleList.size() > 20) {
                mSubtitleList.remove(0);
            }
        }

        // A final result ends the utterance, so the next result starts a new id and a new line.
        if (isFinal) {
            mMessageId = null;
        }

        if (callback != null) {
            callback.onSubtitleMessage(true);
        }
    }

    /**
     * Sends no token or customer id, so getPublicParameter falls back to the stored ones.
     */
    public void setPublicParameter(String license, boolean isPrivate) {
        setPublicParameter(license, isPrivate, null, null);
    }
    /**
     * A missing license is sent as "0". The pairing manager is re-initialised after every public
     * parameter update.
     */
    public void setPublicParameter(String license, boolean isPrivate, String token, String customerId) {
        if (TextUtils.isEmpty(license)) {
            license = "0";
        }
        Parameter.MeetingPublicParameter param = getPublicParameter(license, isPrivate, customerId, token);
        // The assembled parameters replace any earlier set in the signal client.
        mSignal.setPublicParameter(param, true);
        PairManager.get().init(true);
    }

    /**
     * Empty customer id or token fall back to preferences; the ids are parsed to ints through
     * NumberUtil.str2Int.
     */
    private Parameter.MeetingPublicParameter getPublicParameter(String license,
        boolean isPrivate, String cId, String token) {
        // Called from joinMeetingInternal with the joining user's id, so the request identifies
        // that user and not the stored customer.
        if (TextUtils.isEmpty(cId)) {
            cId = SPUtil.getInstance().getCustomerId();
        }
        if (TextUtils.isEmpty(token)){
            token = SPUtil.getInstance().getToken();
        }
        Parameter.MeetingPublicParameter param = new Parameter.MeetingPublicParameter();
        // See getPrivatization for how the flag maps to the sent value.
        param.privatization = getPrivatization(isPrivate);
        param.env = BaseUtil.getHttpEnv();
        param.customerId = NumberUtil.str2Int(cId);
        // Private deployments always send subscriber id 0.
        param.subscriberId = isPrivate ? 0 : NumberUtil.str2Int(SPUtil.getInstance().getSubscriberId());
        param.deviceId = BaseUtil.getDeviceId();
        param.deviceType = getDeviceType();
        // Language id is 0 when BaseUtil reports Chinese and 1 otherwise.
        param.languageId = BaseUtil.isChinese() ? 0 : 1;
        param.appVersion = "t.54.01.000.001";
        param.appPackageName = BaseUtil.getPkgName();
        param.appVersionName = BaseUtil.getVersionName();
        param.appVersionCode = BaseUtil.getVersionCode();
        param.deviceExt = BaseUtil.getDeviceModel();
        param.license = license;
        param.token = token;
        param.deviceExt = BaseUtil.getDeviceModel();
        LogUtil.i(TAG, "getPublicParameter:", param);
        return param;
    }

    /**
     * Maps to 1 for private and 0 for public, but ZigongTV always gives 3 and
     * HostReplaceUtil.isMango() gives 2 regardless of the flag. Example: isPrivate true on a Mango
     * build gives 2.
     */
    private static int getPrivatization(boolean isPrivate) {
        int result = isPrivate ? 1 : 0;
        if (BaseUtil.isZigongTV()) {
            return 3;
        }
        if (HostReplaceUtil.isMango()) {
          result = 2;
        }
        return result;
    }

    /**
     * Setting a non-null listener replays held state in this order: a pending join failure, then
     * held video availability, then held audio availability. Only entries whose value is true are
     * forwarded, and every entry is removed. Example: {A: true, B: false} leads to onUserStream(A,
     * true, true) and both keys are dropped.
     */
    public void setConferenceCallback(@Nullable ConferenceCallback callback) {
        LogUtil.i(TAG, "setConferenceCallback, leaveDetail:", mLeaveDetail);
        this.callback = callback;
        if (callback != null) {
            // Delivered once and then reset, so a second listener does not see the same failure.
            if (mLeaveDetail != 0) {
                callback.onJoinedMeetingFailed(mLeaveDetail);
                mLeaveDetail = 0;
            }
            // Keys are copied first so entries can be removed while looping.
            if (!mVideoAvailableAwaitMap.isEmpty()) {
                for (String rtc : new ArrayList<>(mVideoAvailableAwaitMap.keySet())) {
                    Boolean status = mVideoAvailableAwaitMap.remove(rtc);
                    if (status != null && status) {
                        callback.onUserStream(rtc, true, true);
                    }
                }
            }
            if (!mAudioAvailableAwaitMap.isEmpty()) {
                for (String rtc : new ArrayList<>(mAudioAvailableAwaitMap.keySet())) {
                    Boolean status = mAudioAvailableAwaitMap.remove(rtc);
                    if (status != null && status) {
                        callback.onUserStream(rtc, false, true);
                    }
                }
            }
        }
    }

    /**
     * Keyed by hashCode, so registering the same listener twice keeps one entry, and two different
     * listeners with equal hash codes replace each other. Access is synchronized on the map here
     * and in onDeviceChange.
     */
    private final Map<Integer, DeviceChangeCallback> mDeviceChangeCallbacks = new HashMap<>();
    public interface DeviceChangeCallback {
        void onDeviceChange(String id, HiCloudRTCBase.DeviceType type, HiCloudRTCBase.DeviceState state);
    }
    /**
     * Null is ignored.
     */
    public void setDeviceChangeCallback(DeviceChangeCallback callback) {
        synchronized (mDeviceChangeCallbacks) {
            if (callback != null) {
                mDeviceChangeCallbacks.put(callback.hashCode(), callback);
                LogUtil.i(TAG, "devicesChangeListener:",
                        mDeviceChangeCallbacks.size());
            }
        }
    }

    /**
     * Removes by hash code; see mDeviceChangeCallbacks.
     */
    public void removeDeviceChangeCallback(DeviceChangeCallback callback) {
        synchronized (mDeviceChangeCallbacks) {
            if (callback != null) {
                mDeviceChangeCallbacks.remove(callback.hashCode());
                LogUtil.i(TAG, "devicesChangeListener:",
                        mDeviceChangeCallbacks.size());
            }
        }
    }


    private ConferenceDataCallback conferenceDataCallback;
    public void setConferenceDataCallback(ConferenceDataCallback conferenceDataCallback) {
        this.conferenceDataCallback = conferenceDataCallback;
    }

    public void setConferenceInvitationCallBack(ConferenceInvitationCallBack conferenceInvitationCallBack) {
        this.conferenceInvitationCallBack = conferenceInvitationCallBack;
    }

    /**
     * Copy-on-write, so onUserMessage can iterate while listeners are added or removed.
     */
    private final List<ConferenceChatCallback> mChatCallbacks = new CopyOnWriteArrayList<>();
    public void addChatCallback(ConferenceChatCallback callback) {
        mChatCallbacks.add(callback);
    }
    public void removeChatCallback(ConferenceChatCallback callback) {
        mChatCallbacks.remove(callback);
    }

    /**
     * Copy-on-write, so forwarding loops can run while listeners change.
     */
    private final List<UserChangeEvent> mUserCallbacks = new CopyOnWriteArrayList<>();
    public void addUserChangeCallback(UserChangeEvent callback) {
        mUserCallbacks.add(callback);
        // Held broadcasts go only to the listener being added and are removed as they are
        // delivered, so a listener added later does not receive them again.
        synchronized (mAheadBroadcasts) {
            if (mAheadBroadcasts.size() > 0) {
                for (Iterator<Parameter.MeetingPrivilegeBroadcast> iterator = mAheadBroadcasts.iterator();
                     iterator.hasNext(); ) {
                    callback.onMeetingPrivilegeManageBroadcast(iterator.next());
                    iterator.remove();
                }
            }
        }
        // Customer privilege broadcasts held by broadcastCustomerRightEvent are drained the same
        // way, each with the customer info it arrived with.
        synchronized (mAheadRightBroadcasts) {
            if (mAheadRightBroadcasts.size() > 0) {
                for (Iterator<Pair<Parameter.CustomerPrivilegeBroadcast, Parameter.ComCustomerInfo>> it =
                            mAheadRightBroadcasts.iterator(); it.hasNext();) {
                    Pair<Parameter.CustomerPrivilegeBroadcast, Parameter.ComCustomerInfo> next = it.next();
                        callback.onCustomerPrivilegeManageBroadcast(next.first, next.second);
                        it.remove();
                }
            }

        }
    }
    public void removeUserChangeCallback(UserChangeEvent callback) {
        mUserCallbacks.remove(callback);
    }


    /**
     * The getters below return these list objects directly, so callers see later changes.
     * Copy-on-write lets them iterate safely while events modify the lists.
     */
    private final List<ConferenceChatMessage> mMessageList = new CopyOnWriteArrayList<>();
    private final List<SubtitleModel> mSubtitleList = new CopyOnWriteArrayList<>();
    private final List<SignInModel> mSignList = new CopyOnWriteArrayList<>();

    /**
     * Chat messages appended by onUserMessage; cleared on exit.
     */
    public List<ConferenceChatMessage> getMessageList() {
        return mMessageList;
    }
    public List<SignInModel> getSignList() {
        return mSignList;
    }
    public List<SubtitleModel> getSubtitleList() {
        return mSubtitleList;
    }


    /**
     * Releases the process-wide signal and engine instances obtained in the constructor.
     */
    public void dispose() {
        IMtgSignal.releaseMtgSinalInstance();
        IHiCloudRTCEngine.destroyInstance();
    }

    /**
     * The model object is replaced on each join, so a reference held from an earlier meeting keeps
     * that meeting's state.
     */
    @NonNull
    public ConferenceModel getModel() {
        return mModel;
    }

    private int mUserId;
    /**
     * Set on each join from device id, device type and user id through RtcUserUtil.getRtcUserId;
     * the same formula identifies every participant.
     */
    @NonNull private String mRtcId;
    private String mMeetingId;
    private Parameter.MeetingInfoReqParams mMeetingInfoParams;
    private boolean mRtcUseCamera;
    /**
     * True after startLocalAudio until stopLocalAudio or the next successful meeting request.
     * muteLocalAudio(false) uses it to decide between starting capture and unmuting.
     */
    private boolean mOpenAudio = false;
    /**
     * Whether a voice-activation start report was sent; exitMeeting sends the matching end report.
     */
    private boolean mVoiceActivate;
    /**
     * Timestamp of the last stopLocalAudio call, from TimeUtil.getTimeStamp.
     */
    public long mStopAudioTime;
    /**
     * Meeting-minutes setting from the joined meeting's info.
     */
    public int mUseMeetingMinutes;
    private TranslRecognition mTranslRecognition;

    /**
     * Signal join progress: Idle before a request, Joining once the request is accepted,
     * Authenticated after the password join is sent, and Meeting after the joined response. Many
     * broadcasts are dropped unless the status is Meeting.
     */
    private enum SignalStatus {
        Idle,
        Joining,
        Authenticated,
        Meeting
    }

    /**
     * Media room state: Ready after onEnterRoom, Idle after onExitRoom, Error after errorLeave.
     * chatTo sends only in Ready, and onConnectionLost stays silent in Error.
     */
    private enum RtcStatus {
        Idle,
        Ready,
        Error
    }

    /**
     * Guards both status fields and serialises join, leave and room callbacks. It is taken again
     * inside calls that already hold it, which Java's reentrant monitors allow.
     */
    private final Object mStateLock = new Object();
    @NonNull private SignalStatus mSignalStatus = SignalStatus.Idle;
    @NonNull private RtcStatus mRtcStatus = RtcStatus.Idle;
    /**
     * Uptime in ms of the last media connection loss. Long.MAX_VALUE means no loss is pending, so
     * in onError the uptime minus this value is negative and never exceeds the timeout.
     */
    private long mRtcReconnectTime = Long.MAX_VALUE;
    /**
     * True only until the first getSysConfig(long) call; that call passes it and then clears it
     * for later calls.
     */
    private boolean isInvitationFirstRequest = true;
    private boolean isUserInfoFirstRequest = true;

    /**
     * Keyed by rtc id; only savePendingCustomers writes to it.
     */
    private final Map<String, Customer> mPendingCustomers = new ConcurrentHashMap<>();
    /**
     * Per-user stream state reported by the engine, keyed by rtc id. createUser copies it into new
     * participants, so streams announced before the signal lists a user are not lost. Cleared on
     * exit.
     */
    private final Map<String, RtcUser> mRtcUsers = new ConcurrentHashMap<>();
    /**
     * Main-thread handler, used by runOnUI and for the connection-lost timer.
     */
    private Handler mUIHandler = new Handler(Looper.getMainLooper());

    @NonNull private ConferenceModel mModel = new ConferenceModel();
    /**
     * Color index given to each participant built by createUser. It grows by one per build and is
     * not reset on exit.
     */
    private int mCustomerColor;
    private List<Feedback> mFeedbackIssues = new ArrayList<>();
    private boolean mAutoLogReport = false;
    private boolean mAutoReportUploaded = false;
    /**
     * Render proxies for main video, keyed by rtc id, letting several texture views show one
     * stream. Created on demand by getProxy and cleared in exitMeeting; mSubProxys does the same
     * for shared streams.
     */
    private final Map<String, MultiVideoViewProxy> mProxys = new HashMap<>();
    private final Map<String, MultiVideoViewProxy> mSubProxys = new HashMap<>();

    /**
     * Cloud type of the last system config. It is kept because the decoded speech keys arrive
     * later in onDecodeEncryptKey and must be stored in that same preference slot.
     */
    private int mGetSysConfigType = Constants.CloudType.PublicCloud;
    /**
     * Sent with every meeting request and replaced by positive values from onGetSysConfig.
     */
    private int heartbeatInterval = 5;
    /**
     * In seconds, as the later multiplications by 1000 show; default 30. It is computed once at
     * construction, so a later heartbeat change from system config does not change it.
     */
    private int reconnectTimeout = heartbeatInterval * 6;
    public int serviceReportInterval = 5;
    private boolean mNeedCheckUpdate = false;
    /**
     * Set by every onRequestMeeting call, even failed ones. setRtcParameters reads its server
     * fields and updateQosReportInfo its room name.
     */
    public Parameter.MeetingInfo meetingInfo;

    /**
     * Stored by queryVRScenes and passed back unchanged with the scenes in onQueryVRScenes.
     */
    private boolean showVrScene = false;

    /**
     * Volatile because the engine writes it from its callback while other threads read it.
     */
    private volatile boolean mEffectResReady = false;
    private static final boolean ENABLE_4K_VIDEO = false;

    /**
     * Count of automatic request retries after detail 100004 in onStatus; reset to 0 on each join,
     * at most 3 retries.
     */
    private int mRequestMeetingRetry = 0;

    /**
     * Posted reconnectTimeout seconds after a media connection loss and removed on recovery, on a
     * joined response, on a new join and on exit. If it runs, the connection did not return in
     * time and the meeting is left.
     */
    private final Runnable mConnectionLostChecker = () -> {
        LogUtil.e(TAG, "onConnectionLost timeout");
        errorLeave();
    };
    /**
     * Last availability value per rtc id that arrived while no listener was set; replayed by
     * setConferenceCallback and cleared after each successful meeting request.
     */
    private final Map<String, Boolean> mVideoAvailableAwaitMap = new ArrayMap<>();
    private final Map<String, Boolean> mAudioAvailableAwaitMap = new ArrayMap<>();
    private Callback<Parameter.MeetingSysConfig> mSysConfigCallback;
    /**
     * Reset to false by each successful meeting request and set true after every joined response,
     * so a second joined response for the same request is reported as a rejoin.
     */
    boolean mIsRejoin = false;
    /**
     * Inclusive numeric meeting id ranges from system config. isPrivate returns false while this
     * is null.
     */
    private List<PrivateRoomRange> mPrivateRoomRanges;

    public static final int MEETING_CREATE_NEW = 1;
    public static final int MEETING_CONNECT_LOST = 2;
    public static final int MEETING_DISCONNECT = 3;
    public static final int MEETING_ERROR = 0;
    public static final int MORE_THAN_MUTE = 6;
    private final boolean mUseTranslationInSDK = false;


    private static final String CLS_TVUTIL = "com.zalmevik.tv.videoconference.util.TvUtil";
    /**
     * Mic type values stored in preferences; useAlsa compares against BUILT_IN.
     */
    public @interface MicType {
        int BUILT_IN = 0;
        int USB = 1;
        int LINE = 2;
    }
    /**
     * Speaker type values forwarded by setDeviceConfig.
     */
    public @interface SpeakerType {
        int HDMI1 = 0;
        int HDMI2 = 1;
        int USB = 2;
        int LINE = 3;
    }

    /**
     * Fills preference-driven fields into param before joining: meeting minutes only for
     * non-private meetings, the watermark only when creating, and a fixed scope of 1 on XZTW or
     * ZigongTV.
     */
    public void requestMeeting(@NonNull ConferenceJoinCallback callback, MeetingRequestParam param) {
        SPUtil spUtil = SPUtil.getInstance();
        // isPrivate() reads the stored meeting id, which is the previous join's id until
        // joinMeetingInternal stores the new one.
        param.meetingMinutes = spUtil.getUseMeetingMinutes() && !isPrivate();
        param.shareWatermark = mModel.isCreate() && spUtil.openWaterMark(String.valueOf(mUserId));
        if (!BaseUtil.isXZTW() && !BaseUtil.isZigongTV()) {
            param.meetingScope = spUtil.getAllowRange(isPrivate());
        } else {
            param.meetingScope = 1;
        }
        param.allowAllShare = spUtil.isAllShareDesktop();
        param.joinVideoMute = spUtil.getCameraMuteEnter();
        joinMeetingInternal(callback, param, null, null);
    }

    /**
     * Leaves the preference-driven fields as the caller set them; token and subscriber id are
     * passed through to the request.
     */
    public void requestMeeting(@NonNull ConferenceJoinCallback callback, MeetingRequestParam param,
            String token, String subscriberId) {
        joinMeetingInternal(callback, param, token, subscriberId);
    }

    /**
     * Marks param as an appointment before the shared join path.
     */
    public void requestAppointmentMeeting(@NonNull ConferenceJoinCallback callback, MeetingRequestParam param,
            int appointmentId) {
        param.setAppointment(appointmentId);
        joinMeetingInternal(callback, param, null, null);
    }

    /**
     * Acts only in Idle. In Joining, Authenticated or Meeting the call returns without invoking
     * the join callback. In Idle it resets the model, sends public parameters, builds
     * mMeetingInfoParams and sends the request, all under mStateLock.
     */
    private void joinMeetingInternal(@NonNull ConferenceJoinCallback callback, MeetingRequestParam param,
            String token, String subscriberId) {
        LogUtil.i(TAG, "joinMeeting:", param);
        synchronized (mStateLock) {
            LogUtil.d(TAG, "joinMeeting, signalStatus:",
                    mSignalStatus, ", rtcStatus:", mRtcStatus);
            // Joining and Authenticated fall to the default branch, which is the same no-op as
            // Meeting.
            switch (mSignalStatus) {
                case Idle: {
                    String deviceId = BaseUtil.getDeviceId();
                    int deviceType = getDeviceType();
                    // The rtc id and meeting id are stored in preferences so later isPrivate() and
                    // local rtc id lookups use this meeting.
                    mRtcId = RtcUserUtil.getRtcUserId(deviceId, deviceType, param.userId);

                    SPUtil spUtil = SPUtil.getInstance();
                    spUtil.setLocalUserRtcId(mRtcId);
                    spUtil.setRoomId(param.meetingId);
                    mUserId = param.userId;
                    mMeetingId = param.meetingId;
                    mJoinCallback = callback;

                    // A fresh model clears every setting from the previous meeting, including any
                    // music-mode override.
                    mModel = new ConferenceModel();
                    mModel.setCreate(param.isCreate());
                    mModel.setConferenceName(param.nickName);
                    mModel.setConferenceId(param.meetingId);
                    mModel.setConferencePassword(param.password);
                    mModel.setMeetingTheme(param.theme);
                    mModel.appointmentId = param.appointmentId;
                    // Stops a connection-lost timer left over from an earlier meeting.
                    mUIHandler.removeCallbacks(mConnectionLostChecker);
                    // The local user is added first so findCustomer(mRtcId) works before the
                    // joined response replaces the list.
                    mModel.getAdderList().clear();
                    addLocalUser(param.userId, param.nickName);
                    // Until new statistics arrive, OnGetCustomerNetLevel reports 0.
                    mNetLevel = 0;
                    mAutoReportUploaded = false;
                    // The stored forced-mute setting applies unless param carries a value other
                    // than -1.
                    int joinAudioMute = spUtil.forceMuteEnter();
                    if (param.joinAudioMute != -1) {
                        joinAudioMute = param.joinAudioMute;
                    }
                    boolean muteAudio = spUtil.allowOpenMic();
                    int setRemindReceiver = spUtil.getHintEnterExit();
                    int noMeetingRemind = spUtil.getNoMeetingRemind();
                    spUtil.getMeetingId();
                    int companyId = spUtil.getCompanyId();
                    int customerRightType = spUtil.getRightType();
                    int customerRightId = spUtil.getRightId();

                    if (TextUtils.isEmpty(token)) {
                        token = spUtil.getToken();
                    }
                    // Public parameters are sent again with this join's token and user id; the
                    // private flag comes from the new meeting id.
                    setPublicParameter(null, isPrivate(param.meetingId), token, String.valueOf(param.userId));

                    // An explicit subscriber id also triggers a fresh system config fetch;
                    // otherwise the stored subscriber id is used.
                    if (TextUtils.isEmpty(subscriberId)) {
                        subscriberId = spUtil.getSubscriberId();
                    } else {
                        getSysConfig();
                    }

                    // Static, so the translator uses the cloud type of the most recent join.
                    Translator.CLOUD_TYPE = getCloudType();

                    Parameter.ComCustomerInfo customerInfo = new Parameter.ComCustomerInfo(mUserId, deviceId, deviceType);
                    Parameter.MInfoReqParamsExpand expand = new Parameter.MInfoReqParamsExpand();
                    expand.meetingType = param.meetingType;
                    expand.launchType = param.launchType;
                    expand.callType = param.callType;
                    expand.appointId = param.appointmentId;
                    expand.useMeetingMinutes = param.meetingMinutes;
                    expand.subscriberId = NumberUtil.str2Int(subscriberId);
                    expand.appVersionCode = BaseUtil.getVersionCode();
                    expand.appVersionName = BaseUtil.getVersionName();
                    expand.deviceMsg = BaseUtil.getDeviceModel();
                    expand.token = token;
                    expand.joinAudioMute = joinAudioMute;
                    expand.joinAndLeaveRemind = 0;
                    expand.allCanShare = param.allowAllShare;
                    expand.removeAudioMute = muteAudio;
                    expand.localLanguage = mModel.getSpeakLanguage();
                    // Creating sends 2. Joining sends 0 when video should open and 1 otherwise;
                    // audio sends 2 when open and 1 otherwise. Example: joining with openVideo
                    // false and openAudio true gives video 1 and audio 2.
                    expand.videoStatus = param.isCreate() ? 2 : param.openVideo ? 0 : 1;
                    expand.audioStatus = param.openAudio ? 2 : 1;
                    expand.setRemindReceiver = setRemindReceiver;
                    expand.noMeetingRemind = noMeetingRemind;
                    expand.maxWindow = BaseUtil.maxWindow();
                    expand.spDevice = SPUtil.getInstance().getDigitalDevice();

                    // The video mute setting and the meeting scope are sent only when creating,
                    // and the scope only when a company name is stored.
                    if (mModel.isCreate()) {
                        expand.joinVideoMute = param.joinVideoMute;
                        if (!TextUtils.isEmpty(spUtil.getCompanyName())) {
                            expand.meetingScope = param.meetingScope;
                        }
                    }
                    expand.prilaLioAbility = 2;
                    expand.shareAddWatermark = param.shareWatermark ? 1 : 0;
                    expand.vrAbility = BaseUtil.supportVR() ? 1 : 0;

                    // A paired device adds its pair code with role "terminal".
                    Parameter.PairCodeInfo pairInfo = PairManager.getPairInfo();
                    if (pairInfo != null) {
                        expand.pairCode = pairInfo.pairCode;
                        expand.pairRole = "terminal";
                    }

                    mMeetingInfoParams = new Parameter.MeetingInfoReqParams();
                    mMeetingInfoParams.customerInfo = customerInfo;
                    // ZigongTV with chat info gets a default theme of nickname plus the "launch
                    // meeting" string when none is given, and product code "meeting".
                    if (BaseUtil.isZigongTV() && param.hiChatInfo != null) {
                        mMeetingInfoParams.setHiChatInfo(param.hiChatInfo);
                        if (TextUtils.isEmpty(param.theme)) {
                            param.theme = StringUtils.jointString(
                                param.nickName, BaseUtil.sApp.getString(R.string.launch_meeting));
                        }
                        mMeetingInfoParams.theme = param.theme;
                        mMeetingInfoParams.productCode = "meeting";
                    }
                    mMeetingInfoParams.meetingId = param.meetingId;
                    mMeetingInfoParams.meetingPswd = param.password;
                    mMeetingInfoParams.companyId = companyId;
                    mMeetingInfoParams.joinType = param.joinType;
                    mMeetingInfoParams.customerRightId = customerRightId;
                    mMeetingInfoParams.customerRightType = customerRightType;

                    // meeting param
                    mMeetingInfoParams.meetingNickName = param.nickName;
                    mMeetingInfoParams.expand = expand;

                    // The params are kept in mMeetingInfoParams so onStatus can resend them on
                    // retry; onJoinedMeeting or exhausted retries clear them.
                    mRequestMeetingRetry = 0;
                    signalRequestMeeting();
                    break;
                }
                // Joining and Authenticated also reach the default case; no join in any non-Idle
                // state starts a new request.
                case Meeting:
                    break;
                default:
                    break;
            }
        }
    }
    /**
     * Sends the stored request with the current heartbeat and timeout. A refused send drops to
     * Idle and reports failure code 65537 to the join callback; an accepted one moves to Joining.
     * Returns false only when no params are stored.
     */
    private boolean signalRequestMeeting() {
        // Null after a completed join or after retries are used up, so a late retry does nothing.
        if (mMeetingInfoParams == null) {
            LogUtil.i(TAG, "signalRequestMeeting, mMeetingInfoParams is empty");
            return false;
        }
        boolean result = mSignal.requestMeeting(mMeetingInfoParams, heartbeatInterval, reconnectTimeout);
        LogUtil.i(TAG, "signalRequestMeeting, result:", result, " ,mRequestMeetingRetry:",mRequestMeetingRetry);
        // Callers hold mStateLock, so the status change cannot race with other status handlers.
        if (!result) {
            mSignalStatus = SignalStatus.Idle;
            mJoinCallback.onMeetingFailed(ConferenceError.Signal, 65537);
        } else {
            mSignalStatus = SignalStatus.Joining;
        }
        return true;
    }

    /**
     * Builds the local participant with the same rtc id formula used everywhere else; the joined
     * response later replaces the list with server data.
     */
    private void addLocalUser(int customerId, String nickName) {
        Customer customer = new Customer();
        customer.setCustomerId(customerId);
        customer.setDeviceId(BaseUtil.getDeviceId());
        customer.setDeviceType(getDeviceType());
        customer.setRtcUserId(RtcUserUtil.getRtcUserId(customer.deviceId, customer.deviceType, customer.customerId));
        customer.setMeetingNickName(nickName);
        customer.setLocalUser(true);
        customer.addTs = TimeUtil.getTimeStamp();
        mModel.getAdderList().add(customer);
        LogUtil.d(TAG, "addUser, addLocalUser:", customer);
    }

    /**
     * Event codes that Parameter.isCustomerApplyValid rejects are dropped without a request.
     */
    public void requestApply(String eventCode, String eventParam) {
        LogUtil.d(TAG, "requestApply, event:", eventCode, ", param:", eventParam);
        if (Parameter.isCustomerApplyValid(eventCode)) {
            Parameter.RequestParameter param = new Parameter.RequestParameter(eventCode, eventParam);
            mSignal.customerPrivilegeApply(param);
        }
    }

    /**
     * Granted sends result 1 "granted", rejected sends 2 "rejected"; invalid event codes are only
     * logged.
     */
    public void responseApply(String event, String requestId, boolean granted) {
        LogUtil.i(TAG, "responseApply, event:", event, ", requestId:", requestId, granted ? " granted" : " rejected");
        if (Parameter.isCustomerApplyValid(event)) {
            Parameter.ResponseParameter param;
            if (granted) {
                param = new Parameter.ResponseParameter(1, "granted");
            } else {
                param = new Parameter.ResponseParameter(2, "rejected");
            }
            mSignal.custPrivilegeReply(param, requestId);
        } else {
            LogUtil.d(TAG, "responseApply wrong event:", event);
        }
    }

    /**
     * Sends a leave request in every non-Idle status, then clears local state at once without
     * waiting. onLeaveMTGResponse runs exitMeeting again when the server answers.
     */
    public void leaveMeeting() {
        synchronized (mStateLock) {
            LogUtil.i(TAG, "leaveMeeting, signalStatus:", mSignalStatus, ", rtcStatus:", mRtcStatus);
            // In Idle no request is sent, but exitMeeting below still runs.
            switch (mSignalStatus) {
                case Authenticated:
                case Joining:
                case Meeting: {
                    boolean result = mSignal.leaveMeetingReq();
                    LogUtil.i(TAG, "leaveMeeting, result:", result);
                    break;
                }
                default:
                    break;
            }
        }
        // Runs outside the lock; exitMeeting takes it itself for the status change.
        exitMeeting();
    }



    /**
     * Clears meeting-scoped local state: message, subtitle and language lists, render proxies,
     * held meeting broadcasts, the timer, translator credentials, voice-activation reporting,
     * status, media room and participants.
     */
    private void exitMeeting() {
        mMessageList.clear();
        mSubtitleList.clear();
        mProxys.clear();
        mSubProxys.clear();
        mShowLangSet.clear();
        mRtcUseCamera = false;

        synchronized (mAheadBroadcasts) {
            mAheadBroadcasts.clear();
        }

        // Cancels the pending connection-lost check so it cannot call errorLeave after leaving.
        mUIHandler.removeCallbacks(mConnectionLostChecker);
        // Translator credentials are static; clearing them means the next meeting waits for fresh
        // keys from onGetSysConfig and onDecodeEncryptKey.
        Translator.TRANS_KEY = null;
        Translator.TRANS_REGION = null;
        // Sends the end report matching the start sent by onJoinedMeeting.
        if (mVoiceActivate) {
            reportInspire(false);
        }
        // Status goes to Idle before quitRtc so a new join is accepted as soon as the lock is
        // released.
        synchronized (mStateLock) {
            LogUtil.i(TAG, "exitMeeting, signalStatus:", mSignalStatus, ", rtcStatus:", mRtcStatus);
            mSignalStatus = SignalStatus.Idle;
            quitRtc();
        }
        // Participants and engine stream state are cleared last, after the room exit was
        // requested.
        clearUsers();
        mRtcUsers.clear();
    }

    /**
     * Fill when full screen, Fit otherwise; the same mapping applies to the three view-mode
     * setters below.
     */
    public  void setLocalViewMode(boolean fullScreen) {
        LogUtil.i(TAG, "setLocalViewMode full:", fullScreen);
        mEngine.setLocalViewFillMode(fullScreen ? HiCloudRTCBase.VideoFillMode.Fill : HiCloudRTCBase.VideoFillMode.Fit);
    }

    public void setRemoteViewMode(String rtcId, boolean fullScreen) {
        LogUtil.i(TAG, "setRemoteViewMode userId:", rtcId, ", full:", fullScreen);
        mEngine.setRemoteViewFillMode(rtcId, fullScreen ? HiCloudRTCBase.VideoFillMode.Fill : HiCloudRTCBase.VideoFillMode.Fit);
    }

    public void setLocalSubStreamViewFillMode(boolean fullScreen) {
        LogUtil.i(TAG, "setLocalSubStreamViewFillMode full:", fullScreen);
        mEngine.setLocalSubViewFillMode(fullScreen ? HiCloudRTCBase.VideoFillMode.Fill : HiCloudRTCBase.VideoFillMode.Fit);
    }

    public void setRemoteSubStreamViewFillMode(String rtcId, boolean fullScreen) {
        LogUtil.i(TAG, "setRemoteSubStreamViewFillMode userId:", rtcId, "  full:", fullScreen);
        mEngine.setRemoteSubStreamViewFillMode(rtcId, fullScreen ? HiCloudRTCBase.VideoFillMode.Fill : HiCloudRTCBase.VideoFillMode.Fit);
    }


    /**
     * Passes the first-request flag once and then clears it; the no-argument overload does not
     * touch the flag.
     */
    public void getSysConfig(long lastVersion) {
        LogUtil.i(TAG, "getMeetingInvitation lastVersion:", lastVersion);
        mSignal.getSysConfig(lastVersion, isInvitationFirstRequest);
        isInvitationFirstRequest = false;
    }

    /**
     * Always requests from version 0 as a first request, e.g. when joinMeetingInternal receives an
     * explicit subscriber id.
     */
    public void getSysConfig() {
        mSignal.getSysConfig(0L, true);
    }

    public void setSysConfigCallback(Callback<Parameter.MeetingSysConfig> callback) {
        mSysConfigCallback = callback;
    }

    /**
     * Like getSysConfig(long): true on the first call, then false.
     */
    public boolean getUserInfo(int micType) {
        LogUtil.d(TAG, "getUserInfo:", micType);
        boolean result = mSignal.getUserInfo(micType, isUserInfoFirstRequest);
        isUserInfoFirstRequest = false;
        return result;
    }

    /**
     * The flag is stored and returned with the answer in onQueryVRScenes.
     */
    public void queryVRScenes(boolean showVrScene) {
        this.showVrScene = showVrScene;
        boolean result = mSignal.queryVRScenes();
        LogUtil.i(TAG, "queryVRScenes, result:", result);
    }

    public void modifyNickname(int customerId, String newNickname) {
        LogUtil.d(TAG, "modifyNickname, id:", customerId, " name to ", newNickname);
        mSignal.modifyNickname(customerId, newNickname);
    }

    /**
     * Codes that Parameter.isMeetingPrivValid rejects are logged and not sent.
     */
    public void manageMeetingRight(String event, String param) {
        LogUtil.i(TAG, "manageMeetingRight, event:", event, ", param:", param);
        if (Parameter.isMeetingPrivValid(event)) {
            mSignal.meetingPrivilegeManage(new Parameter.RequestParameter(event, param), null);
        } else {
            LogUtil.e(TAG, "manageMeetingRight, unsupported event:", event);
        }
    }

    /**
     * Targets one customer identified by id, device id and device type, with a new UUID as request
     * id.
     */
    public void setFocusMeetingRight(String event, String param, int focusCustomerId, int focusDeviceType, String deviceId) {
        LogUtil.i(TAG, "setFocusMeetingRight, event:", event, ", param:", param);
        if(Parameter.isCustomerPrivValid(event)) {
            Parameter.ComCustomerInfo[] focusCustomers = { new Parameter.ComCustomerInfo(focusCustomerId, deviceId, focusDeviceType)};
            mSignal.customerPrivilegeManage(new Parameter.CustomerPrivilegeRequest(BaseUtil.createUUID(), event, param), focusCustomers);
        } else {
            LogUtil.e(TAG, "setFocusMeetingRight, unsupported event:", event);
        }
    }

    /**
     * The choice selects event code "031001" or "031000". An empty request id sends nothing. A
     * JSON put failure is only printed, and the partly filled JSON is still sent.
     */
    public void responsePrivilegeRequest(String requestId, long customerId, String deviceId, int deviceType, boolean schedule) {
        LogUtil.d(TAG, "responseCustomerPrivilegeRequest, request:", requestId, ", allow:", schedule);
        String event;
        if (schedule) {
            event = "031001";
        } else {
            event = "031000";
        }

        // Fields go in as request_id, customer_id, device_id and device_type.
        if (!TextUtils.isEmpty(requestId)) {
            JSONObject json = new JSONObject();
            try {
                json.put("request_id", requestId);
                json.put("customer_id", customerId);
                json.put("device_id", deviceId);
                json.put("device_type", deviceType);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            applyChangeUserInfo(event, json.toString());
        }
    }

    /**
     * 更新用户信息
     * @param eventcode
     * @param eventparam json
     */
    public void applyChangeUserInfo(String eventcode, String eventparam) {
        applyChangeUserInfo(eventcode,eventparam,null);
    }
    /**
     * The board count is the array length, 0 when the array is null; invalid event codes are only
     * logged.
     */
    public void applyChangeUserInfo(String eventcode, String eventparam, Parameter.BoardUserInfo[] boardUserInfos) {
        LogUtil.i(TAG, "applyChangeUserInfo, event:", eventcode, ", param:", eventparam,",boardUserInfos:",boardUserInfos);
        int boardLength = 0;
        if (boardUserInfos != null) {
            boardLength = boardUserInfos.length;
        }

        if (Parameter.isCustomerInfoValid(eventcode)) {
            Parameter.CustomerInfoUpdateRequest param = new Parameter.CustomerInfoUpdateRequest(BaseUtil.createUUID(), eventcode, eventparam, boardLength,boardUserInfos);
            mSignal.customerInfoUpdate(param);
        } else {
            LogUtil.e(TAG, "applyChangeUserInfo, unsupported event:", eventcode);
        }
    }
    /**
     * Returns null for a null or empty list. Otherwise the model's mBoardUserInfos is first
     * replaced with the given customers, then one entry is built per customer with its rtc id and
     * identity.
     */
    private Parameter.BoardUserInfo[] getBoardUserInfos(List<Customer> customers ) {
        Parameter.BoardUserInfo[] boardUserInfos = null;
        if (customers != null && customers.size() > 0) {
            // Side effect: the model's board list now matches the given customers.
            syncBoardList(customers, mModel.mBoardUserInfos);
            boardUserInfos = new Parameter.BoardUserInfo[customers.size()];
            for (int i = 0; i < customers.size(); i++) {
                Customer customer = customers.get(i);
                Parameter.BoardUserInfo boardUserInfo = new Parameter.BoardUserInfo();
                boardUserInfo.userId = customer.getRtcUserId();
                boardUserInfo.customerInfo = new Parameter.ComCustomerInfo(customer.getCustomerId(), customer.getDeviceId(), customer.getDeviceType());
                boardUserInfos[i] = boardUserInfo;
            }
        }
        return boardUserInfos;
    }


    /**
     *  批注权限处理逻辑
     * @param permitType
     * @param customers  指定人员时候 需要
     */
    public void applyCommentPermit(int permitType, List<Customer> customers  ) {
        LogUtil.i(TAG, "onCommentPermitEvent, type:", permitType);
        // Types 2, 1 and 0 map to event codes "030704", "030703" and "030702"; only type 1 sends
        // the listed board users, and any other type sends nothing.
        if (permitType == 2) {
            applyChangeUserInfo("030704", "");
        } else if (permitType ==1) {
            applyChangeUserInfo("030703", "",  getBoardUserInfos(customers));
        } else if (permitType == 0) {
            applyChangeUserInfo("030702", "");
        }
    }

    /**
     *  会议权限管理
     * @param eventcode
     * @param eventparam json
     * @param toCustomerId
     * @param toDeviceType
     * @param toDeviceId
     */
    public void manageUserRight(String eventcode, String eventparam, int toCustomerId, int toDeviceType, String toDeviceId) {
        LogUtil.i(TAG, "manageUserRight, event:", eventcode, ", param:", eventparam, ", toUserId" ,toCustomerId);
        if (Parameter.isCustomerPrivValid(eventcode)) {
            Parameter.ComCustomerInfo[] toCustomer =new Parameter.ComCustomerInfo[1];
            toCustomer[0] = new Parameter.ComCustomerInfo(toCustomerId, toDeviceId, toDeviceType);
            Parameter.CustomerPrivilegeRequest param = new Parameter.CustomerPrivilegeRequest(BaseUtil.createUUID(), eventcode, eventparam);
            mSignal.customerPrivilegeManage(param, toCustomer);
        } else {
            LogUtil.e(TAG, "manageUserRight, unsupported event:", eventcode);
        }
    }

    /**
     * Unlike responseApply, no event code is checked; 1 "granted" or 2 "rejected" is sent for the
     * request id.
     */
    public void responseOthersRight(String requestId, boolean contain) {
        LogUtil.i(TAG, "responseOthersRight, requestId:", requestId, contain ? " granted" : "rejected");
        Parameter.ResponseParameter param;
        if (contain) {
            param = new Parameter.ResponseParameter(1, "granted");
        } else {
            param = new Parameter.ResponseParameter(2, "rejected");
        }
        mSignal.custPrivilegeReply(param, requestId);
    }

    /**
     * Only targets 0 to 22 reach the signal client; any other value returns false without a query.
     */
    public boolean checkUserRight(int target) {
        boolean result = false;
        if (target >=0 && target <=22) {
            result = mSignal.checkPrivilege(target);
        }
        LogUtil.i(TAG, "checkUserRight:", target, ", ", result);
        return result;
    }

    /**
     * One recipient makes a private message; publicChat sends an empty recipient list.
     */
    public void privateChat(String user, String chatMessage) {
        List<String> users = new ArrayList<>(1);
        users.add(user);
        chatTo(users, chatMessage);
    }

    public void publicChat(String chatMessage) {
        List<String> users = new ArrayList<>(0);
        chatTo(users, chatMessage);
    }

    /**
     * Sends only while the media room is Ready; otherwise the message is dropped without notice.
     * The send happens while holding mStateLock.
     */
    public void chatTo(List<String> users, String chatMessage) {

        synchronized (mStateLock) {
            switch (mRtcStatus) {
                case Ready:
                    LogUtil.d(TAG, "chatTo:", chatMessage, " -> ", users);
                    mEngine.sendMessage(users, chatMessage);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Custom capture must be enabled before frames are pushed with sendCustomVideo; the sub-stream
     * and sub-audio pairs below work the same way.
     */
    public void enableCustomCapture(boolean enable) {
        LogUtil.i(TAG, "enableCustomCap:", enable);
        mEngine.enableCustomVideoCapture(enable);
    }

    public void sendCustomVideo(@NonNull HiCloudRTCBase.VideoFrame frame) {
        mEngine.sendCustomVideoData(frame);
    }

    public void enableCustomShare(boolean enable) {
        LogUtil.i(TAG, "enableCustomSub:", enable);
        mEngine.enableSubCustomVideoCapture(enable);
    }

    public void sendCustomSubVideo(@NonNull HiCloudRTCBase.VideoFrame frame) {
        mEngine.sendSubCustomVideoData(frame);
    }

    public void enableCustomSubAudioCapture(boolean enable) {
        LogUtil.i(TAG, "enableCustomSubAudioCapture:", enable);
        mEngine.enableCustomSubAudioCapture(enable);
    }

    public void sendCustomSubAudio(@NonNull HiCloudRTCBase.AudioFrame frame) {
        mEngine.sendCustomSubAudioData(frame);
    }

    /**
     * Texture views are added to the user's proxy so several views can show the same preview;
     * other views are handed to the engine directly. The preview then starts, is published and
     * reported with event "031201", and the mirror and camera flags are updated.
     */
    public void startLocalVideo(RenderHolder render, Customer customer) {
        LogUtil.i(TAG, "startLocalVideo:", render);
        render.getRender().setScalingMode(HiCloudRTCBase.VideoFillMode.Fill);

        // customer is used only to choose the proxy key.
        if (render.getRender() instanceof HiCloudTextureView) {
            MultiVideoViewProxy renderProxy = getProxy(customer.getRtcUserId());
            renderProxy.addTextureView((HiCloudTextureView)render.getRender());
            mEngine.startLocalPreview(renderProxy);
            LogUtil.i(TAG, "startLocalVideo, proxy:", renderProxy, ", render:", render.getRender());
        } else {
            mEngine.startLocalPreview(render.getRender());
        }
        // The view itself was set to Fill above and the engine's local fill mode is set to Fill as
        // well.
        setLocalViewMode(true);
        mEngine.publishLocalVideo();
        applyChangeUserInfo("031201","");

        // Mirroring is applied after the preview starts, using current preferences.
        notifyLocalVideoMirror();
        mRtcUseCamera = true;
    }

    /**
     * On VHD-T the stored mirror preference is compared with whether the front camera is active:
     * mirroring is on when both agree. Example: preference false and no front camera gives true;
     * preference true and no front camera gives false.
     */
    public void notifyLocalVideoMirror() {
        boolean mirror = SPUtil.getInstance().getMirrorImage();
        if (BaseUtil.isVhdT()) {
            mirror = mirror == BaseUtil.isFrontCamera(null);
        }
        mEngine.setLocalViewMirror(mirror);
    }

    /**
     * Muting stays published and only reports "031200"; unmuting reports "031201".
     */
    public void muteLocalVideo(boolean muted) {
        LogUtil.d(TAG, "muteLocalVideo:", muted);
        if (muted) {
            mEngine.muteLocalVideoStream(true);
            applyChangeUserInfo("031200", "");
        } else {
            mEngine.muteLocalVideoStream(false);
            applyChangeUserInfo("031201", "");
        }
    }

    /**
     * Stops the preview before unpublishing, then reports "031200" and clears the camera-in-use
     * flag.
     */
    public void stopLocalVideo() {
        LogUtil.i(TAG, "stopLocalVideo");
        mEngine.stopLocalPreview();
        mEngine.unPublishLocalVideo();
        applyChangeUserInfo("031200", "");
        mRtcUseCamera = false;
    }

    /**
     * Toggles publishing only; preview and status reporting are not touched.
     */
    public void publishLocalVideo(boolean publish) {
        LogUtil.i(TAG, "publishLocalVideo:", publish);
        if (publish) {
            mEngine.publishLocalVideo();
        } else {
            mEngine.unPublishLocalVideo();
        }
    }

    public boolean rtcUseCamera() {
        return mRtcUseCamera;
    }

    /**
     * ALSA capture is used only with the built-in mic on K3G devices of the Rmrb or XZTW families.
     */
    public static boolean useAlsa() {
        return SPUtil.getInstance().getMicType() == MicType.BUILT_IN && BaseUtil.isK3G()
            && (BaseUtil.isRmrb() || BaseUtil.isXZTW());
    }

    /**
     * ALSA is closed before the engine stops audio, the reverse of the order in startLocalAudio.
     */
    public void stopLocalAudio() {
        LogUtil.i(TAG, "stopLocalAudio");
        if (useAlsa()) {
            LogUtil.i(TAG, "stopLocalAudio, close Alsa");
            TinyAlsaJni.close();
        }

        // Stored for outside readers through the public field.
        mStopAudioTime = TimeUtil.getTimeStamp();

        mEngine.stopLocalAudio();
        // Clearing the flag makes the next muteLocalAudio(false) restart capture through
        // startLocalAudio.
        mOpenAudio = false;
        applyChangeUserInfo("031100", "");
    }

    /**
     * Returns the video layer index to subscribe to, from the layer count recorded for the user in
     * mRtcUsers (0 when unknown); an empty rtc id returns 0.
     */
    public int getVideoLayers(boolean audioEnable, String rtc, boolean shared) {
        if (TextUtils.isEmpty(rtc)) {
            return 0;
        }
        RtcUser rtcUser = mRtcUsers.get(rtc);
        // A user with no recorded stream counts as 0 layers.
        int layers = rtcUser == null ? 0 : rtcUser.getVideoLayer();
        int layerCount = 0;
        // With audio enabled the choice depends on the participant count. Example: 5 participants
        // and 3 layers gives 1, or 2 (the top layer) when shared.
        if (audioEnable) {
            int userCount = mModel.getAdderList().size();
            // Two or fewer participants always get the top layer, layers minus 1.
            if (userCount <= HIGH_LAYER_USER_NUM) {
                layerCount = layers < 1 ? 0 : layers - 1;
            } else if (userCount <= LOW_LAYER_USER_NUM) {
                // For 3 to 9 participants, more than two layers gives the top layer when shared
                // and layer 1 otherwise; exactly two layers gives 1 only when shared; otherwise 0.
                if (layers > 2) {
                    layerCount = shared ? layers - 1 : 1;
                } else {
                    layerCount = layers == 2 && shared ? 1 : 0;
                }
            } else {
                // More than 9 participants get the top layer only when shared, else 0; without
                // audio enabled the same rule applies whatever the count.
                layerCount = shared && layers > 0 ? layers - 1 : 0;
            }
        } else if (shared && layers > 0) {
            layerCount = layers - 1;
        }
        return layerCount;
    }

    /**
     * Participant-count thresholds used by getVideoLayers.
     */
    private static final int LOW_LAYER_USER_NUM = 9;
    private static final int HIGH_LAYER_USER_NUM = 2;

    /**
     * Marks the participant as rendering, then attaches the view: texture views through the user's
     * proxy and others directly. If adding to the proxy throws, the view is passed to the engine
     * directly instead. The layer is not checked here.
     */
    public void startRemoteVideo(String rtcId, RenderHolder render, int layer) {
        LogUtil.i(TAG, "startRemoteVideo:", rtcId, " -> ", render,
            "-> layer:", layer, " ", BaseUtil.getCallStack());
        // findCustomer returns a detached object for a user not in the list, so the flag set next
        // is lost in that case.
        Customer remoteUser = findCustomer(rtcId);
        remoteUser.startRemoteVideo = true;
        if (render.getRender() instanceof HiCloudTextureView) {
            MultiVideoViewProxy renderProxy = getProxy(rtcId);
            try {
                renderProxy.addTextureView((HiCloudTextureView) render.getRender());
                LogUtil.i(TAG, "startRemoteVideo, proxy:", renderProxy, ", render:", render.getRender());
            } catch (Exception e) {
                // Fallback: the view renders directly without the proxy.
                mEngine.startRemoteView(rtcId, render.getRender(), layer);
                return;
            }
            mEngine.startRemoteView(rtcId, renderProxy, layer);
        } else {
            mEngine.startRemoteView(rtcId, render.getRender(), layer);
        }
    }

    /**
     * Clamps the layer to the user's recorded layers before switching.
     */
    public void updateRemoteVideo(String rtcId, int layer) {
        LogUtil.i(TAG, "updateRemoteVideo:", rtcId, " layer:", layer);
        // Example: 3 recorded layers and a request for 5 gives 2; a user with no record counts 0
        // layers, so any request becomes 0.
        RtcUser rtcUser = mRtcUsers.get(rtcId);
        Integer size = rtcUser == null ? null : rtcUser.getVideoLayer();
        if (size == null) size = 0;
        // a layer beyond the available ones falls back to the highest available
        if (layer >= size) {
            layer = size > 1 ? size - 1 : 0;
        }
        mEngine.updateRemoteViewLayer(rtcId, layer);
    }

    /**
     * Passes the layer unchecked, unlike updateRemoteVideo.
     */
    public void updateRemoteVideoWithoutLayerCheck(String rtcId, int layer) {
        LogUtil.i(TAG, "updateRemoteVideoLayer:", rtcId, " -> ", layer);
        mEngine.updateRemoteViewLayer(rtcId, layer);
    }

    public void muteRemoteVideo(String rtcId, boolean muted) {
        LogUtil.i(TAG, "muteRemoteVideo:", rtcId, " -> ", muted);
        mEngine.muteRemoteVideo(rtcId, muted);
    }

    /**
     * Clears the rendering flag, then stops the view; streams stay subscribed unlike
     * closeSubscribe.
     */
    public void stopRemoteVideo(String rtcId) {
        LogUtil.i(TAG, "stopRemoteVideo:", rtcId);
        Customer remoteUser = findCustomer(rtcId);
        remoteUser.startRemoteVideo = false;
        mEngine.stopRemoteView(rtcId);
    }

    /**
     * Unsubscribes every stream of the user, not only main video.
     */
    public void closeSubscribe(String rtcId) {
        LogUtil.d(TAG, "closeSubscribe:", rtcId);
        Customer remoteUser = findCustomer(rtcId);
        remoteUser.startRemoteVideo = false;
        mEngine.closeAndUnSubscribeAllStreams(rtcId);
    }

    /**
     * Creates and stores a proxy on first request, so it never returns null. The map is a plain
     * HashMap, and exitMeeting clears it.
     */
    public MultiVideoViewProxy getProxy(String rtcId){
        MultiVideoViewProxy proxy = mProxys.get(rtcId);
        if (proxy == null) {
            proxy = new MultiVideoViewProxy();
            mProxys.put(rtcId, proxy);
        }
        return proxy;
    }

    /**
     * getProxy creates a proxy if none exists, so removal always has a target. Exceptions from
     * removal are swallowed.
     */
    public void removeRender(String rtcId, HiCloudVideoView render) {
        try {
            LogUtil.i(TAG, "removeRender rtcId:", rtcId, " render:", render);
            // Texture and surface views are removed by their own methods; any other view type is
            // left alone.
            MultiVideoViewProxy proxy = getProxy(rtcId);
            if (proxy != null) {
                if (render instanceof HiCloudTextureView) {
                    proxy.removeTextureView((HiCloudTextureView)render);
                } else if (render instanceof HiCloudSurfaceView){
                    proxy.removeSurfaceView((HiCloudSurfaceView)render);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Same as getProxy, but for shared-screen streams.
     */
    public MultiVideoViewProxy getSubProxy(String rtcId){
        MultiVideoViewProxy proxy = mSubProxys.get(rtcId);
        if (proxy == null) {
            proxy = new MultiVideoViewProxy();
            mSubProxys.put(rtcId, proxy);
        }
        return proxy;
    }

    /**
     * Same proxy-with-fallback scheme as startRemoteVideo, applied to the user's shared stream.
     */
    public void startRemoteSubStream(String rtcId, RenderHolder render) {
        LogUtil.i(TAG, "startRemoteSubStream:", rtcId);
        if (render.getRender() instanceof HiCloudTextureView) {
            MultiVideoViewProxy renderProxy = getSubProxy(rtcId);
            try {
                renderProxy.addTextureView((HiCloudTextureView) render.getRender());
                LogUtil.i(TAG, "startRemoteSubStream proxy:", renderProxy, ", render:", render.getRender());
            } catch (Exception e) {
                mEngine.startRemoteSubStreamView(rtcId,  render.getRender());
                return;
            }
            mEngine.startRemoteSubStreamView(rtcId, renderProxy);
        } else {
            mEngine.startRemoteSubStreamView(rtcId,  render.getRender());
        }
    }

    /**
     * The media projection intent must be set before the sub view starts; no local render is
     * attached.
     */
    public void startShareLocalScreen(Intent deviceIntent) {
        LogUtil.i(TAG, "startShareLocalScreen intent");
        mEngine.enableMediaProjectionCapture(deviceIntent);
        mEngine.startLocalSubview(null);

    }

    public void stopShareLocalScreen() {
        LogUtil.i(TAG, "stopShareLocalScreen");
        mEngine.stopLocalSubview();
    }

    /**
     * Texture views get Fit scaling and go through the local user's share proxy. Sub-stream audio
     * starts only when requested.
     */
    public void startLocalSubStream(String rtcId, RenderHolder render, boolean audio) {
        LogUtil.i(TAG, "startLocalSubStream:", rtcId, ", audio:", audio);
        // rtcId picks the share proxy; removeLocalSubStreamRender later uses mRtcId, so the two
        // must match for removal to find the view.
        if (render.getRender() instanceof HiCloudTextureView) {
            render.getRender().setScalingMode(HiCloudRTCBase.VideoFillMode.Fit);
            MultiVideoViewProxy renderProxy = getSubProxy(rtcId);
            try {
                renderProxy.addTextureView((HiCloudTextureView) render.getRender());
                LogUtil.i(TAG, "startLocalSubStream proxy:", renderProxy, ", render:", render.getRender());
            } catch (Exception e) {
                mEngine.startLocalSubview(render.getRender());
                return;
            }
            mEngine.startLocalSubview(renderProxy);
        } else {
            mEngine.startLocalSubview(render.getRender());
        }

        // Reached only when the view was attached without an exception or was not a texture view.
        if (audio) {
            mEngine.startLocalSubAudio();
        }
    }
    /**
     * The engine view stops before the texture view is detached from the share proxy; detach
     * errors are swallowed.
     */
    public void stopRemoteSubStream(RenderHolder render, String rtcId) {
        LogUtil.i(TAG, "stopRemoteSubStream:", rtcId);
        // getSubProxy below creates an empty proxy if none existed.
        mEngine.stopRemoteSubStreamView(rtcId);
        MultiVideoViewProxy renderProxy = getSubProxy(rtcId);

        if (render.getRender() instanceof HiCloudTextureView) {
            try {
                renderProxy.removeTextureView((HiCloudTextureView)render.getRender());
                LogUtil.i(TAG, "stopRemoteSubStream proxy:", renderProxy, ", render:", render.getRender());
            } catch (Exception e) {
            }
        }
    }
    /**
     * Stops both share video and share audio, then detaches the local render.
     */
    public void stopLocalSubStream(RenderHolder render) {
        LogUtil.i(TAG, "stopLocalSubStream:", render);
        mEngine.stopLocalSubview();
        mEngine.stopLocalSubAudio();
        removeLocalSubStreamRender(render);
    }


    /**
     * Uses the local rtc id as key; errors while detaching are swallowed.
     */
    public void removeLocalSubStreamRender(RenderHolder render){
        LogUtil.i(TAG, "removeLocalSubStreamRender:", render);
        MultiVideoViewProxy renderProxy = getSubProxy(mRtcId);
        if (render.getRender() instanceof HiCloudTextureView) {
            try {
                renderProxy.removeTextureView((HiCloudTextureView)render.getRender());
                LogUtil.i(TAG, "stopLocalSubStream proxy:", renderProxy, ", render:", render.getRender());
            } catch (Exception e) {
            }
        }
    }

    /**
     * Engine audio starts before ALSA is opened; the flag and the "031101" report follow.
     */
    public void startLocalAudio() {
        LogUtil.i(TAG, "startLocalAudio");
        mEngine.startLocalAudio();
        // Same device condition as in stopLocalAudio and quitRtc.
        if (useAlsa()) {
            LogUtil.i(TAG, "startLocalAudio, open Alsa");
            BaseUtil.alsaOpen();
        }
        mOpenAudio = true;
        applyChangeUserInfo("031101", "");
    }

    /**
     * Unmuting before capture was ever started starts capture instead. Example: after
     * stopLocalAudio, muteLocalAudio(false) calls startLocalAudio; while capturing, it only clears
     * the engine mute and reports "031101".
     */
    public void muteLocalAudio(boolean muted) {
        LogUtil.i(TAG, "muteLocalAudio:", muted);
        if (!muted && !mOpenAudio) {
            startLocalAudio();
        } else {
            mEngine.muteLocalAudio(muted);
            applyChangeUserInfo( muted ? "031100" : "031101", "");
        }
    }

    public void muteRemoteAudio(String rtcId, boolean muted) {
        LogUtil.d(TAG, "muteRemoteAudio:", rtcId, " -> ", muted);
        mEngine.muteRemoteAudio(rtcId, muted);
    }

    public void muteAllRemoteAudio(boolean muted) {
        LogUtil.d(TAG, "muteAllRemoteAudio:", muted);
        mEngine.muteAllRemoteAudio(muted);
    }

    /**
     * Only on VHD-T-new devices. It needs more than two cameras on VHD-T and more than one
     * elsewhere, finds the current camera's index (0 if not found), and moves to the next index
     * modulo the count.
     */
    public void switchCamera() {
        if (!BaseUtil.isVhdTNew()) return;
        HiCloudRTCBase.IDeviceCollection devices = mEngine.getCameraDevicesList();
        int count = devices.getCount();
        // Example on VHD-T with 3 cameras and the current camera at 0: pos becomes 1, which
        // getCameraId turns into 2.
        if (count > (BaseUtil.isVhdT() ? 2 : 1)) {
            String deviceId = mEngine.getCurrentCameraDeviceId();
            int pos = 0;
            for (int i = 0; i < count; i++) {
                if (TextUtils.equals(devices.getDeviceID(i), deviceId)) {
                    pos = i;
                    break;
                }
            }
            if (count > 0) pos = (pos + 1) % count;
            LogUtil.d(TAG, "switchCamera:", deviceId, " -> ", pos);
            mEngine.setCurrentCameraDeviceId(getCameraId(pos), false);
        }
    }

    /**
     * Maps the stored camera index through getCameraId and applies it only when the camera count
     * is greater than that device id parsed as an int. Example: id "1" with 2 cameras is applied;
     * with 1 camera it is skipped.
     */
    public void setCamera(boolean open) {
        String deviceId = getCameraId(SPUtil.getInstance().getCameraId());
        int count = getCameraCount();
        LogUtil.d(TAG, "setCamera:", deviceId, " from ", count, ", open:", open);
        if (count > NumberUtil.str2Int(deviceId)) {
            mEngine.setCurrentCameraDeviceId(deviceId, open);
        }
    }

    public String getCurrentCameraId() {
        return mEngine.getCurrentCameraDeviceId();
    }

    /**
     * On VHD-T any position whose remainder by the count is 1 moves to the next one. Example with
     * 3 cameras: position 1 or 4 becomes 2.
     */
    private String getCameraId(int position) {
        HiCloudRTCBase.IDeviceCollection devices = mEngine.getCameraDevicesList();
        if (BaseUtil.isVhdT() && devices.getCount() > 0
            && position % devices.getCount() == 1) {
            position = (position + 1) % devices.getCount();
        }
        String id = devices.getDeviceID(position);
        LogUtil.d(TAG, "getCameraId pos:", position, " -> ", id);
        return id;
    }

    /**
     * Reads the engine's current camera list, so the value follows hot-plugged devices.
     */
    public int getCameraCount() {
        HiCloudRTCBase.IDeviceCollection devices = mEngine.getCameraDevicesList();
        LogUtil.i(TAG, "openCamera  getCount:", devices.getCount());
        return devices.getCount();
    }

    /**
     * Closes ALSA, forgets the native handle and leaves the media room. mRtcStatus changes only
     * when onExitRoom arrives.
     */
    private void quitRtc() {
        synchronized (mStateLock) {
            LogUtil.i(TAG, "quitRtc:", mRtcStatus);
            if (useAlsa()) {
                LogUtil.i(TAG, "quitRtc, close Alsa");
                TinyAlsaJni.close();
            }
            // Cleared because the handle belonged to the room's audio input; onNativeHandler sets
            // a new one.
            nativeHandler = 0;
            mEngine.exitRoom();
        }
    }


    /**
     * Runs on the calling signal thread, not through runOnUI.
     */
    private void broadcastUserJoinEvent(String deviceId, int deviceType, int customerId, String nickName) {
        for (UserChangeEvent event : mUserCallbacks) {
            event.onSignalUserJoin(customerId, deviceType, deviceId, nickName);
        }
    }

    private void broadcastUserLeaveEvent(String deviceId, int deviceType, int customerId, int leaveType) {
        for (UserChangeEvent event : mUserCallbacks) {
            event.onSignalUserLeave(customerId, deviceType, deviceId, leaveType);
        }
    }



    /**
     * Meeting privilege broadcasts received while no user listener existed; guarded by its own
     * monitor and drained by addUserChangeCallback.
     */
    private final List<Parameter.MeetingPrivilegeBroadcast> mAheadBroadcasts = new ArrayList<>();
    /**
     * Customer privilege broadcasts held together with their customer info in the same way.
     */
    private final List<Pair<Parameter.CustomerPrivilegeBroadcast, Parameter.ComCustomerInfo>>
        mAheadRightBroadcasts = new ArrayList<>();

    /**
     * Dropped unless in Meeting. The check and delivery run later on the main thread, and the
     * broadcast is held when no listener exists then.
     */
    private void broadcastCustomerRightEvent(Parameter.CustomerPrivilegeBroadcast broadcast,
        Parameter.ComCustomerInfo info) {
        // Read without mStateLock, so the status may change right after this check.
        if (mSignalStatus != SignalStatus.Meeting) {
            LogUtil.w(TAG, "broadcastCustomerRightEvent signalingStatus:", mSignalStatus);
            return;
        }
        runOnUI(() -> {
            if (Parameter.isCustomerPrivValid(broadcast.eventCode)) {
                if (mUserCallbacks.isEmpty()) {
                    mAheadRightBroadcasts.add(new Pair<>(broadcast, info));
                }
                for (UserChangeEvent event : mUserCallbacks) {
                    event.onCustomerPrivilegeManageBroadcast(broadcast, info);
                }
            }
        });
    }

    /**
     * Reuses the list entry for this rtc id when one exists, updating it in place; otherwise
     * findCustomer yields a new object. Stream status is copied from mRtcUsers when the engine has
     * already reported the user.
     */
    private Customer createUser(Parameter.FullCustomerInfo fullCustomerInfo, boolean focusUser) {
        Parameter.ComCustomerInfo customerInfo = fullCustomerInfo.customerInfo;
        String rtcId = RtcUserUtil.getRtcUserId(customerInfo.deviceId,
            customerInfo.deviceType, customerInfo.customerId);
        // In-place updates keep object identity for code that holds the participant.
        Customer customer = findCustomer(rtcId);
        customer.setCustomerId(customerInfo.customerId);
        customer.setDeviceId(customerInfo.deviceId);
        customer.setDeviceType(customerInfo.deviceType);
        customer.setRtcUserId(rtcId);
        customer.setMeetingNickName(fullCustomerInfo.meetingNickName);
        // Marks the local participant by comparing with this device's rtc id.
        customer.setLocalUser(customer.getRtcUserId().equals(mRtcId));
        customer.setRole(fullCustomerInfo.role);
        customer.setFocus(focusUser);
        customer.audioInsert = fullCustomerInfo.audioInsert;
        customer.videoInsert = fullCustomerInfo.videoInsert;
        customer.addTs = TimeUtil.getTimeStamp();
        // Each build takes the next color, including rebuilds of existing participants.
        customer.color = mCustomerColor;
        mCustomerColor++;
        customer.polling = fullCustomerInfo.polling;
        customer.pollingDuration = fullCustomerInfo.pollingDuration;
        // Any non-zero dialling value marks the user as on a phone.
        customer.isInPhone = fullCustomerInfo.dialling != 0;
        customer.spDevice = fullCustomerInfo.spDevice;
        RtcUser rtcUser = mRtcUsers.get(rtcId);
        if (rtcUser != null) {
            customer.setCameraStatus(rtcUser.getVideoStatus());
            customer.setVoiceStatus(rtcUser.getAudioStatus());
        }
        LogUtil.d(TAG, "createUser:", customer);
        return customer;
    }

    /**
     * The entry is updated in place by createUser and appended only when the rtc id is not already
     * listed, so duplicates are not added.
     */
    private void addUser(Parameter.FullCustomerInfo fullCustomerInfo, boolean focusUser) {
        Customer customer = createUser(fullCustomerInfo, focusUser);
        if (findCustomerInList(customer.getRtcUserId()) == null) {
            mModel.getAdderList().add(customer);
        }
    }

    /**
     * Snapshots participants into mPendingCustomers under the list's lock.
     */
    private void savePendingCustomers() {
        List<Customer> addUsers = mModel.getAdderList();
        synchronized (addUsers) {
            for (Customer customer : addUsers) {
                mPendingCustomers.put(customer.getRtcUserId(), customer);
            }
        }
    }

    /**
     * Empties the model's participant list; the local user is not kept.
     */
    private void clearUsers() {
        List<Customer> addUsers = mModel.getAdderList();
        addUsers.clear();
    }

    /**
     * Warnings are only forwarded; no state changes.
     */
    @Override
    public void onWarning(HiCloudRTCCode.HiCloudRTCWarningCode code, String msg) {
        LogUtil.w(TAG, "onRtcWarning, code:", code, ",message:", msg);
        if (callback != null) {
            callback.onRtcWarning(code, msg);
        }
    }

    /**
     * Forwards every error, then handles three cases: a missing camera clears the camera flag and
     * stops, re-entry-too-late ends the reconnect notice, and other errors leave the meeting when
     * a connection loss is older than the timeout.
     */
    @Override
    public void onError(HiCloudRTCCode.HiCloudRTCErrorCode code, String msg) {
        LogUtil.e(TAG, "onRtcError, code:", code, ", msg:", msg);
        if (callback != null) {
            callback.onRtcError(code, msg);
        }

        // Returning here means a missing camera never causes a leave.
        if (code == HiCloudRTCCode.HiCloudRTCErrorCode.ERR_CAMERA_NOT_EXIST) {
            mRtcUseCamera = false;
            return;
        } else if (code == HiCloudRTCCode.HiCloudRTCErrorCode.ERR_ROOM_REQUEST_REENTER_TOO_LATER_ERROR) {
            if (callback != null) {
                callback.onRtcReconnect(false);
            }
        }

        // Token errors never leave. Example: timeout 30 s, loss at uptime 100000 ms and an error
        // at 140000 ms give 40000 > 30000, so the meeting is left; with no loss pending the value
        // is Long.MAX_VALUE and the difference is negative.
        if (code != HiCloudRTCCode.HiCloudRTCErrorCode.ERR_ROOM_REQUEST_TOKEN_ERROR
            && SystemClock.uptimeMillis() - mRtcReconnectTime > reconnectTimeout * 1000) {
            errorLeave();
        }
    }
    /**
     * Tells the listener with reason 0, marks the room as Error so later loss events stop showing
     * a reconnect notice, then leaves the whole meeting.
     */
    private void errorLeave() {
        LogUtil.e(TAG, "errorLeave");
        if (callback != null) {
            callback.onRtcDisconnect(0);
        }
        synchronized (mStateLock) {
            // Set before leaveMeeting so onConnectionLost sees Error while leaving.
            mRtcStatus = RtcStatus.Error;
        }
        // Leaves signalling as well as media.
        leaveMeeting();
    }

    /**
     * Marks the room Ready, which enables chatTo, and clears the loss time so errors no longer
     * trigger a leave; the listener is called while holding the lock.
     */
    @Override
    public void onEnterRoom(long elapsed) {
        LogUtil.i(TAG, "onEnterRoom elapsed:", elapsed);
        synchronized (mStateLock) {
            LogUtil.i(TAG, "onEnterRoom:", mRtcStatus);
            mRtcStatus = RtcStatus.Ready;
            // Clearing to Long.MAX_VALUE means onError's timeout check cannot fire until the next
            // loss.
            mRtcReconnectTime = Long.MAX_VALUE;
            if (callback != null) {
                callback.onRtcEnter();
            }
        }
        LogUtil.d(TAG, "onEnterRoom done");
    }

    /**
     * Read without the lock; the value can change right after.
     */
    public boolean isRtcReady() {
        return mRtcStatus == RtcStatus.Ready;
    }

    public void enableDetectMic(boolean enable) {
        LogUtil.d(TAG, "enableDetectMic:", enable);
        mEngine.enableLocalAudioDetect(enable);
    }

    /**
     * Records the current meeting with caller details.
     */
    private void recordMeeting() {
        recordMeeting(mMeetingId, mUserId, true);
    }
    /**
     * The stored customer id is always the record owner. The customerId argument is only the
     * caller id when creating; when joining, the creator's id and name saved by
     * saveCurrentMeetingInfo are used. The record is written on a background task.
     */
    public void recordMeeting(String meetingId, int customerId, boolean isNetworkRefresh) {
        MeetingRecord record = new MeetingRecord();
        // Caller fields are filled only for a network refresh; otherwise the record has no caller.
        record.setCustomerId(SPUtil.getInstance().getCustomerId());
        record.setMeetingId(meetingId);
        record.setDate(new Date());
        if (isNetworkRefresh) {
            if (mModel.isCreate()) {
                record.setCallerId((long) customerId);
                record.setCallerNickname(mModel.getConferenceName());
            } else {
                record.setCallerId((long) SPUtil.getInstance().getConferenceStartorId());
                record.setCallerNickname(SPUtil.getInstance().getConferenceStartorName());
            }
        }
        // MeetingRecorder runs off the calling thread, so the record appears later.
        TaskService.getInstance().doBackTask(() -> MeetingRecorder.get().addMeetingRecord(record));
    }

    /**
     * Room exit, whatever its cause, sets the status to Idle, not Error.
     */
    @Override
    public void onExitRoom(int errCode) {
        synchronized (mStateLock) {
            LogUtil.d(TAG, "onExitRtc:", errCode, ", status:", mRtcStatus);
            mRtcStatus = RtcStatus.Idle;
            if (callback != null) {
                callback.onExitRoom(errCode);
            }
        }
    }

    /**
     * A join replaces any earlier record for the id, resetting its stream state until new
     * availability events arrive.
     */
    @Override
    public void onUserJoin(String chtId) {
        LogUtil.d(TAG, "onRtcUserJoin:", chtId);
        mRtcUsers.put(chtId, new RtcUser(chtId));
    }

    /**
     * Only the stream record is dropped; the signal participant list is not changed.
     */
    @Override
    public void onUserOffline(String userId, int reason) {
        LogUtil.d(TAG, "onRtcUserLeave:", userId);
        mRtcUsers.remove(userId);
    }

    /**
     * The local main stream is reported with layer 2 under the local rtc id.
     */
    @Override
    public void onLocalVideoAvailable(boolean available) {
        onUserVideoAvailable(mRtcId, available, 2);
    }

    /**
     * Routed through the same path as remote audio so the local participant's status and the
     * held-event logic match.
     */
    @Override
    public void onLocalAudioAvailable(boolean available) {
        onUserAudioAvailable(mRtcId, available);
    }

    /**
     * Updates the user's stream record, the participant's camera status and the listener (or the
     * held map). It also mutes a remote user's video while unavailable and unmutes it when
     * available; the local stream is not muted.
     */
    @Override
    public void onUserVideoAvailable(String rtcId, boolean available, int layer) {
        if (TextUtils.isEmpty(rtcId)) {
            return;
        }
        LogUtil.d(TAG, "onUserVideoAvailable, rtcId:", rtcId, " -> ", available, ", layer:", layer);
        // An unknown remote user gets no new record here; only the local user does.
        RtcUser rtcUser = mRtcUsers.get(rtcId);
        if (rtcUser != null) {
            rtcUser.setVideoStatus(available);
            rtcUser.setVideoLayer(layer);
        } else {
            LogUtil.w(TAG, "onUserVideoAvailable, can not find rtcUser:", rtcId);
            if (TextUtils.equals(mRtcId, rtcId)) {
                RtcUser user = new RtcUser(mRtcId);
                user.setVideoStatus(available);
                user.setVideoLayer(layer);
                mRtcUsers.put(mRtcId, user);
            }
        }
        // findCustomer returns a detached object for a user not in the list, so the status is lost
        // for such users.
        findCustomer(rtcId).setCameraStatus(available);
        // Without a listener the last value per user is held for setConferenceCallback.
        if (callback != null) {
            callback.onUserStream(rtcId, true, available);
        } else {
            LogUtil.w(TAG, "onUserVideoAvailable, no callback:", mVideoAvailableAwaitMap.size());
            mVideoAvailableAwaitMap.put(rtcId, available);
        }
        // Remote video is muted in the engine while unavailable and unmuted when it returns.
        if(!TextUtils.equals(mRtcId, rtcId)) {
            mEngine.muteRemoteVideo(rtcId, !available);
        }
    }

    /**
     * Share stream changes are not held when no listener is set, unlike main video and audio.
     */
    @Override
    public void onUserSubStreamVideoAvailable(String rtcId, boolean available) {
        if (TextUtils.isEmpty(rtcId)) {
            return;
        }
        LogUtil.i(TAG, "onUserSubStreamVideoAvailable:", rtcId, " -> ", available);
        RtcUser rtcUser = mRtcUsers.get(rtcId);
        if (rtcUser != null) {
            rtcUser.setSubStreamStatus(available);
        } else {
            LogUtil.w(TAG, "onUserSubStreamAvailable, can not find rtcUser:", rtcId);
        }


        // The model's share state is not changed here; the listener decides.
        if (callback != null) {
            callback.onUserSubStream(rtcId, available);
        }
    }

    /**
     * Same flow as video availability, without muting in the engine.
     */
    @Override
    public void onUserAudioAvailable(String rtcId, boolean available) {
        LogUtil.d(TAG, "onUserAudioAvailable:", rtcId, " -> ", available);
        RtcUser rtcUser = mRtcUsers.get(rtcId);
        if (rtcUser != null) {
            rtcUser.setAudioStatus(available);
        } else {
            LogUtil.w(TAG, "onUserAudioAvailable, can not find rtcUser:", rtcId);
            if (TextUtils.equals(mRtcId, rtcId)) {
                RtcUser user = new RtcUser(mRtcId);
                user.setAudioStatus(available);
                mRtcUsers.put(mRtcId, user);
            }
        }
        findCustomer(rtcId).setVoiceStatus(available);
        // Held when no listener is set, in mAudioAvailableAwaitMap.
        if (callback != null) {
            callback.onUserStream(rtcId, false, available);
        } else {
            LogUtil.w(TAG, "onUserAudioAvailable, no callback:", mAudioAvailableAwaitMap.size());
            mAudioAvailableAwaitMap.put(rtcId, available);
        }
    }


    /**
     * Share-stream audio changes are ignored.
     */
    @Override
    public void onUserSubStreamAudioAvailable(String rtcId, boolean available) {

    }

    /**
     * Forwarded on the engine's thread.
     */
    @Override
    public void onUserAudioVolume(List<HiCloudRTCBase.AudioVolumeInfo> volumeInfo, int totalVolume, String localRecodeJson) {
        if (callback != null) {
            callback.onUserAudioVolume(volumeInfo, totalVolume, localRecodeJson);
        }
    }

    @Override
    public void onLocalUserSpeaking() {
        LogUtil.i(TAG, "onLocalUserSpeaking");
        if (callback != null) {
            callback.onLocalUserSpeaking();
        }
    }

    /**
     * Decides whether the engine may subscribe a user's streams. Empty ids and users whose
     * looked-up rtc id is empty are refused; attendees need the listener's approval; all others
     * are allowed.
     */
    @Override
    public boolean canSubscribe(String rtcId) {
        if (TextUtils.isEmpty(rtcId)) {
            return false;
        }

        // A user not in the participant list gives a detached object, which is refused when its
        // rtc id is empty.
        Customer customer = findCustomer(rtcId);
        if (customer == null || TextUtils.isEmpty(customer.getRtcUserId())) {
            return false;
        }

        // With no listener, attendees are refused.
        if (customer.isAttendee()) {
            boolean can = callback != null && callback.canSubscribe(rtcId);
            LogUtil.i(TAG, "canSubscribe attendee:", rtcId, " ", can);
            return can;
        } else {
            return true;
        }
    }

    /**
     * Recorder events are only logged.
     */
    @Override
    public void onRecorderStarted(String userId, boolean mainStream) {
        LogUtil.d(TAG, "onRecorderStarted userId:", userId, ",mainStream:", mainStream);
    }

    @Override
    public void onRecorderStopped(String userId, boolean mainStream) {
        LogUtil.d(TAG, "onRecorderStopped userId:", userId, ",mainStream:", mainStream);
    }

    /**
     * Stored for isEffectResReady; no listener is told.
     */
    @Override
    public void onEffectResourceReady(boolean ready) {
        LogUtil.i(TAG, "onEffectResourceReady:", ready);
        mEffectResReady = ready;
    }

    public boolean isEffectResReady() {
        return mEffectResReady;
    }

    /**
     * Rebuilds stream state from the engine's full user list. Each user gets a record; main remote
     * streams set video, audio and layer count, and other streams set the share status.
     * Availability events then fire for each remote stream. Returns, per user, whether
     * subscription is allowed (false for attendees).
     */
    @Override
    public Map<String, Boolean> onRemoteUsers(List<HiCloudStreamInfo> userList) {
        LogUtil.i(TAG, "onRemoteUsers");
        Map<String, Boolean> allowMap = new ArrayMap<>();
        if (userList != null) {
            for (HiCloudStreamInfo info : userList) {
                String userId = info.getUserId();
                List<HiCloudStreamParameters> list = info.getParameters();
                // A record is created for any unknown user, including the local one.
                if (!mRtcUsers.containsKey(userId)) {
                    mRtcUsers.put(userId, new RtcUser(userId));
                }
                RtcUser rtcUser = mRtcUsers.get(userId);
                for (HiCloudStreamParameters parameters : list) {
                    // Example: a main remote stream with video enabled but muted sets video status
                    // false.
                    if (parameters.isMainStream()) {
                        if (!parameters.isLocal()) {
                            rtcUser.setVideoStatus(parameters.isVideoEnable()
                                    && !parameters.isVideoMute());
                            rtcUser.setAudioStatus(parameters.isAudioEnable()
                                    && !parameters.isAudioMute());
                            rtcUser.setVideoLayer(parameters.getVideoLayers().size());
                        }
                    } else {
                        // Share status is set even for local streams, but only remote streams fire
                        // events below.
                        rtcUser.setSubStreamStatus(parameters.isVideoEnable()
                            && !parameters.isVideoMute());
                    }
                    // Events fire once per stream entry, so a user with main and share streams
                    // gets both kinds.
                    if (!parameters.isLocal()) {
                        if (parameters.isMainStream()) {
                            onUserVideoAvailable(userId, rtcUser.getVideoStatus(), rtcUser.getVideoLayer());
                            onUserAudioAvailable(userId, rtcUser.getAudioStatus());
                        } else {
                            onUserSubStreamVideoAvailable(userId, rtcUser.getSubStreamStatus());
                        }
                    }
                }
                // findCustomer never returns null, so a user not in the list yields a detached
                // object and its attendee flag decides.
                Customer customer = findCustomer(userId);
                allowMap.put(userId, customer == null ? true : !customer.isAttendee());
            }
            // Called once after the whole list, not per user.
            if (callback != null) {
                callback.onRemoteUsersFinish();
            }
        }
        LogUtil.i(TAG, "onRemoteUsers end:", allowMap);
        return allowMap;
    }

    /**
     * Role changes are only logged.
     */
    @Override
    public void onRoleChanged(@HiCloudRole int oldRole, @HiCloudRole int newRole) {
        LogUtil.i(TAG, "onRoleChanged:", oldRole, " -> ", newRole);
    }

    /**
     * The local mic is muted before the listener is told.
     */
    @Override
    public void onAudioHowling() {
        muteLocalAudio(true);
        if (callback != null) {
            callback.onHowlingApply();
        }
    }

    /**
     * Net level is the quality enum's ordinal minus 1, so the first constant gives -1, which
     * OnGetCustomerNetLevel reports as 0. Example: ordinal 3 gives level 2.
     */
    @Override
    public void onRTCStatistics(HiCloudRTCStats stats) {
        if (stats == null || stats.netQuality == null) {
            return;
        }

        // Stored for the signal client's OnGetCustomerNetLevel query.
        mNetLevel = stats.netQuality.ordinal() - 1;

        if (callback != null) {
            callback.onUserNetworkQuality(null, stats.netQuality);
        }

        // The QoS display gets the same quality value after the listener.
        QosShowHelper.get().setDownNetQuality(stats.netQuality);
    }

    /**
     * Per-stream network quality is logged and forwarded with stream and direction flags.
     */
    @Override
    public void onUserStreamStatus(String rtcUserId, boolean isMainStream, boolean isUpLink, HiCloudRTCBase.NetworkQuality status) {
        Customer customer = findCustomer(rtcUserId);
        if (customer != null) {
            LogUtil.i(TAG, "onUserStreamStatus:", customer.getDesc(), isMainStream ? " main" : " sub",
                isUpLink ? " up " : " down ", status);
        }
        if (callback != null) {
            callback.onUserNetworkQuality(rtcUserId, isMainStream, isUpLink, status);
        }
    }

    /**
     * Stores the local video size on the local participant; a detached object is used when the
     * local user is not listed.
     */
    @Override
    public void onFirstLocalVideoFrame(int width, int height, int elapsed) {
        synchronized (mStateLock) {
            LogUtil.i(TAG, "onFirstLocalVideoFrame:", mRtcStatus);
            final Customer localUser = findCustomer(mRtcId);
            // The resolution stays with the participant until the next first-frame event.
            if (localUser != null) localUser.resolution = new Point(width, height);
            if (callback != null) {
                callback.onFirstFrameAvailable(mRtcId, true);
            }
        }
    }

    @Override
    public void onFirstLocalSubVideoFrame(int width, int height, int elapsed) {
        synchronized (mStateLock) {
            LogUtil.i(TAG, "onFirstLocalSubVideoFrame:", mRtcStatus, ",w:", width, ",h:", height);
            if (callback != null) {
                callback.onFirstSubVideoFrameAvailable(mRtcId);
            }
        }
    }

    /**
     * Stores the remote video size on that participant before telling the listener.
     */
    @Override
    public void onFirstRemoteVideoFrame(String uid, int width, int height, int elapsed) {
        synchronized (mStateLock) {
            LogUtil.i(TAG, "onFirstRemoteVideoFrame:", mRtcStatus, ",w:", width, ",h:", height, ",uid:", uid);
            final Customer customer = findCustomer(uid);
            if (customer != null) customer.resolution = new Point(width, height);
            if (callback != null) {
                callback.onFirstFrameAvailable(uid, false);
            }
        }
    }

    /**
     * First audio frames are only logged.
     */
    @Override
    public void onFirstLocalAudioFrame(int elapsed) {
        synchronized (mStateLock) {
            LogUtil.i(TAG, "onFirstLocalAudioFrame:", mRtcStatus);
        }
    }

    @Override
    public void onFirstRemoteAudioFrame(String userId, int elapsed) {
        synchronized (mStateLock) {
            LogUtil.i(TAG, "onFirstRemoteAudioFrame:", mRtcStatus);
        }
    }

    @Override
    public void onFirstSubStreamVideoFrame(String userId, int width, int height, int elapsed) {
        synchronized (mStateLock) {
            LogUtil.i(TAG, "onFirstSubStreamVideoFrame:", mRtcStatus, ",w:", width, ",h:", height, ",uid:", userId);
            if (callback != null) {
                callback.onFirstSubVideoFrameAvailable(userId);
            }
        }
    }

    /**
     * The reconnect notice is skipped when the room is already Error. The loss time is recorded
     * and the connection-lost timer restarted.
     */
    @Override
    public void onConnectionLost() {
        if (callback != null && mRtcStatus != RtcStatus.Error) {
            callback.onRtcReconnect(true);
        }
        synchronized (mStateLock) {
            // onError compares against this time to decide whether to leave.
            mRtcReconnectTime = SystemClock.uptimeMillis();
            LogUtil.i(TAG, "onConnectionLost:", mRtcStatus, ", upts:", mRtcReconnectTime);

            mUIHandler.removeCallbacks(mConnectionLostChecker);
            // Replaces any earlier timer; with the default 30 s the meeting is left after 30000 ms
            // without recovery.
            mUIHandler.postDelayed(mConnectionLostChecker, reconnectTimeout * 1000);
        }
    }

    /**
     * Ends the reconnect notice and cancels the leave timer.
     */
    @Override
    public void onConnectionRecovery() {
        LogUtil.i(TAG, "onConnectionRecovery");
        if (callback != null) {
            callback.onRtcReconnect(false);
        }
        synchronized (mStateLock) {
            LogUtil.i(TAG, "onConnectionRecovery:", mRtcStatus);

            // Only the timer is cancelled; mRtcReconnectTime keeps the last loss time.
            mUIHandler.removeCallbacks(mConnectionLostChecker);
        }
    }

    /**
     * A disconnected camera, or combined camera and mic, clears the camera flag; every registered
     * listener is then told while the map's lock is held.
     */
    @Override
    public void onDeviceChange(String deviceId, HiCloudRTCBase.DeviceType deviceType, HiCloudRTCBase.DeviceState deviceState) {
        LogUtil.i(TAG, "onDeviceChange:", deviceId, ", type:", deviceType, ", state:", deviceState);
        // Only Camera and CameraMic disconnects count; connects and other types leave the flag
        // unchanged.
        if ((deviceType == HiCloudRTCBase.DeviceType.Camera || deviceType == HiCloudRTCBase.DeviceType.CameraMic) &&
            deviceState == HiCloudRTCBase.DeviceState.Disconnect) {
            mRtcUseCamera = false;
        }
        synchronized (mDeviceChangeCallbacks) {
            for (DeviceChangeCallback callback : mDeviceChangeCallbacks.values()) {
                callback.onDeviceChange(deviceId, deviceType, deviceState);
            }
        }
    }

    /**
     * Parses the raw message into one or more chat messages, stamps them with local time, fills
     * nicknames and appends them to the shared list. Listeners get no message object and read
     * getMessageList; a message that fails to parse or yields no messages is dropped.
     */
    @Override
    public void onUserMessage(String fromUserId, String message, boolean toMe) {
        LogUtil.d(TAG, "onUserMessage:", message, ", from ", fromUserId, " to ", toMe ? "me" : "all");

        // One raw message can carry several chat messages.
        final List<ConferenceChatMessage> chatMessages = MessageParser.parseChatMessage(message);
        if (chatMessages == null || chatMessages.size() == 0) {
            return;
        }
        LogUtil.d(TAG, "onUserMessage parsed:", chatMessages.size());

        for (int i = 0; i < chatMessages.size(); i++) {
            final ConferenceChatMessage chatMessage = chatMessages.get(i);
            if (chatMessage != null) {
                // The local receive time replaces any sender time.
                chatMessage.setTimestamp(TimeUtil.getTimeStamp());
                rePackageChatMessage(chatMessage);
            }
        }
        // Null entries are skipped above but still appended here.
        mMessageList.addAll(chatMessages);
        // Null listeners are skipped; the message argument is always null.
        for (ConferenceChatCallback callback : mChatCallbacks) {
            if (callback == null) continue;
            callback.onUserMessage(fromUserId, null, toMe);
        }
    }

    /**
     * Looks up both sender and recipient nicknames in one pass over the participant list; names
     * stay unset for ids not in the list.
     */
    private void rePackageChatMessage(ConferenceChatMessage chatMessage) {
        List<Customer> addUsers = mModel.getAdderList();
        synchronized (addUsers) {
            for (Customer addUser : addUsers) {
                String rtcUserId = addUser.getRtcUserId();
                // Private messages match a listed recipient; public ones have no match.
                if (rtcUserId.equals(chatMessage.getToUserId())) {
                    chatMessage.setToCustomerNickName(addUser.getMeetingNickName());
                }
                if (rtcUserId.equals(chatMessage.getFromUserId())) {
                    chatMessage.setFromCustomerNickName(addUser.getMeetingNickName());
                }
            }
        }
    }

    /**
     * Stores meetingInfo first, then on result 0: applies the full RTC parameters, sends the
     * password join, enters the media room and reports the request as joined. A non-zero result
     * only stores meetingInfo.
     */
    @Override
    public void onRequestMeeting(int result, Parameter.MeetingInfo meetingInfo) {
        synchronized (mStateLock) {
            LogUtil.i(TAG, "OnRequestMeeting:", mSignalStatus, ", rtcStatus:", mRtcStatus, ",err:", result);
            // Stored before the result check so setRtcParameters inside sees the server's room
            // settings.
            this.meetingInfo = meetingInfo;
            if (result == 0) {
                // Must run after meetingInfo is stored, and before enterRoom, so the room uses the
                // meeting's server settings.
                setParameters(false, true);

                mModel.setGlobalMeetingId(meetingInfo.globalMeetingId);
                WhiteBoardProxy.setServiceParam(meetingInfo.boardServiceId,meetingInfo.boardServiceKey);
                // Reset so the upcoming joined response counts as a first join.
                mIsRejoin = false;
                // Sent with an empty password string.
                boolean resultRequest = mSignal.joinMeetingWithPassword("");
                // Held availability from an earlier meeting is discarded.
                mVideoAvailableAwaitMap.clear();
                mAudioAvailableAwaitMap.clear();
                if (resultRequest) {
                    mSignalStatus = SignalStatus.Authenticated;
                    // The media room is entered with the meeting's service id, room and key under
                    // the local rtc id.
                    mEngine.enterRoom(meetingInfo.serviceId, meetingInfo.roomName, mRtcId, meetingInfo.serviceKey);
                    updateQosReportInfo(mModel.getConferenceName());
                    // Capture is not started by entering the room, so the next unmute has to start
                    // it.
                    mOpenAudio = false;
                    if (mJoinCallback != null) {
                        mJoinCallback.onMeetingJoined();
                    }
                } else {
                    mSignalStatus = SignalStatus.Idle;
                    if (mJoinCallback != null) {
                        mJoinCallback.onMeetingFailed(ConferenceError.Signal, 65537);
                    }
                }
            }
        }
    }

    /**
     * Tells the join callback first, in any status. In Authenticated or Meeting it rebuilds
     * participants and meeting settings, moves to Meeting and tells the listener whether this is a
     * first join or a rejoin.
     */
    @Override
    public void onJoinedMeeting(Parameter.JoinedMeetingResponse response) {
        synchronized (mStateLock) {
            LogUtil.i(TAG, "onJoinedMeeting:", mSignalStatus, ", rtcStatus:", mRtcStatus);
            // Called even when the status below causes the response to be ignored.
            if (mJoinCallback != null) {
                mJoinCallback.onMeetingSuccess();
            }
            // In Idle or Joining the response only sets the rejoin flag.
            if (mSignalStatus == SignalStatus.Authenticated || mSignalStatus == SignalStatus.Meeting) {
                LogUtil.i(TAG, "onJoinedMeeting id:", mMeetingId);
                mVoiceActivate = SPUtil.getInstance().isVoiceActivate();
                // The start report is sent only on the first join of a meeting, not on rejoins.
                if (mSignalStatus == SignalStatus.Authenticated && mVoiceActivate) {
                    reportInspire(true);
                }
                // A rejoin cancels a pending connection-lost leave.
                mUIHandler.removeCallbacks(mConnectionLostChecker);

                addJoinedMeetingData(response);
                // Set after the participant list is rebuilt, so broadcasts gated on Meeting see
                // complete data.
                mSignalStatus = SignalStatus.Meeting;
                if (callback != null) {
                    // With no listener the join is only logged; the listener is not told later.
                    if (mIsRejoin) {
                        callback.onReJoinedMeeting();
                    } else {
                        LogUtil.i(TAG, "onJoinedMeeting, first join too late");
                        callback.onJoinedMeeting();
                    }
                } else {
                    LogUtil.i(TAG, "onJoinedMeeting, callback too early");
                }
                // Clears the stored request so retry logic in onStatus can no longer resend it.
                mMeetingInfoParams = null;
            }

            // Any later joined response in this meeting is treated as a rejoin.
            mIsRejoin = true;
        }
        // Runs outside the lock, once per joined response.
        recordMeeting();
    }

    /**
     * Rebuilds the participant list from the response, keeping only users with device status 1 and
     * marking the focus-screen user, then saves meeting-wide settings.
     */
    private void addJoinedMeetingData(Parameter.JoinedMeetingResponse response) {
        Parameter.CurMeetingInfo meetingInfo = response.curMeetingInfo;
        LogUtil.i(TAG, "onJoinedMeeting:", meetingInfo, "-", response.resultCode);
        Parameter.ComCustomerInfo focusScreenInfo = meetingInfo.focusScreenInfo;
        LogUtil.i(TAG, "onJoinedMeeting, focusScreenInfo check:", focusScreenInfo != null);
        mUseMeetingMinutes = meetingInfo.useMeetingMinutes;
        // Stays empty when no focus screen is set, so no participant is marked.
        String focusRtcId = "";
        if (focusScreenInfo != null) {
            focusRtcId = RtcUserUtil.getRtcUserId(focusScreenInfo.deviceId,
                focusScreenInfo.deviceType, focusScreenInfo.customerId);
            LogUtil.i(TAG, "onJoinedMeeting, focusRtcId: ", focusRtcId);
        }
        Parameter.ComCustomerInfo createCustomerInfo = meetingInfo.createCustomerInfo;
        // The creator's rtc id and customer id are kept on the model.
        mModel.mCreateRtcId = RtcUserUtil.getRtcUserId(createCustomerInfo.deviceId,
            createCustomerInfo.deviceType, createCustomerInfo.customerId);
        mModel.mCreateCustomerId = createCustomerInfo.customerId;

        // createUser reuses existing entries before the list is cleared, so participants already
        // present keep their object identity.
        synchronized (mModel.getAdderList()) {
            List<Customer> list = new ArrayList<>();
            for (Parameter.FullCustomerInfo fullCustomerInfo : response.customerInfoArray) {
                Parameter.ComCustomerInfo customer = fullCustomerInfo.customerInfo;
                // Users with any other device status are skipped for the list but still logged.
                if (fullCustomerInfo.deviceStatus == 1) {
                    Customer newCustomer = createUser(fullCustomerInfo,
                        focusRtcId.equals(RtcUserUtil.getRtcUserId(customer.deviceId,
                            customer.deviceType, customer.customerId)));
                    list.add(newCustomer);
                }
                LogUtil.d(TAG, "onJoinedMeeting, customerInfo:", customer.customerId,
                    ", role:", fullCustomerInfo.role, ", deviceStatus:", fullCustomerInfo.deviceStatus);
            }
            // The old list is replaced completely, so a user missing from the response disappears.
            clearUsers();
            mModel.getAdderList().addAll(list);
        }
        // customerInfoArray is passed in full, including skipped users, for the creator name
        // lookup.
        saveCurrentMeetingInfo(meetingInfo, response.customerInfoArray);
    }

    /**
     * Start time of the current voice-activation report period.
     */
    private long mInspireStartTime;
    /**
     * Sends a voice-activation report with excittype 1 on start, or 0 on end with start time, end
     * time and their difference. Example: start 1000 and end 4000 give duration 3000 in
     * TimeUtil.getTimeStamp units.
     */
    public void reportInspire(boolean isStart) {
        Map<String, String> param = new ArrayMap<>();
        param.put("eventresult", "1");
        param.put("errorcode", "");
        param.put("errormessage", "");
        param.put("globalmeetingid", mModel.getGlobalMeetingId());
        param.put("meetingid", mModel.getConferenceId());

        // The flag follows the report, so exitMeeting sends an end report only after a start.
        mVoiceActivate = isStart;
        // The end report uses the stored start time; if no start was sent, that stored value is 0
        // or stale.
        if (!mVoiceActivate) {
            param.put("excittype", "0");
            param.put("starttime", String.valueOf(mInspireStartTime));
            long now = TimeUtil.getTimeStamp();
            param.put("endtime", String.valueOf(now));
            param.put("duration", String.valueOf(now - mInspireStartTime));
        } else {
            param.put("excittype", "1");
            param.put("starttime", String.valueOf(mInspireStartTime = TimeUtil.getTimeStamp()));
            param.put("endtime", "");
            param.put("duration", "");
        }
        ReportExecutor.getInstance().reportInspire(param);
    }

    /**
     * Handles signal status changes under mStateLock. Error does most of the work: it records
     * failed joins, drops to Idle outside meetings, retries refused requests, routes per-method
     * results, then maps detail codes to join failures or events.
     */
    @Override
    public void onStatus(@Parameter.Status int status, int detail, int methodId) {
        LogUtil.i(TAG, "onStatus:", status, ", detail:", detail, ", methodId:", methodId, ", signalStatus:", mSignalStatus);
        synchronized (mStateLock) {
            switch (status) {
                case Parameter.Status.Leaving:
                    // Leaving empties the participant list at once.
                    clearUsers();
                    break;
                case Parameter.Status.Error:
                    LogUtil.i(TAG, "onStatus StatusError");
                    // Details other than 100047 for non-meeting methods record the attempt, but
                    // only before a meeting is joined.
                    if (detail != 100047
                        && !Parameter.isMeetingApi(methodId) && mSignalStatus != SignalStatus.Meeting) {
                        recordMeeting();
                    }
                    // Outside a meeting, a non-meeting method error returns to Idle so a new join
                    // is accepted.
                    if (mSignalStatus != SignalStatus.Meeting && !Parameter.isMeetingApi(methodId)) {
                        mSignalStatus = SignalStatus.Idle;
                    }
                    // A refused meeting request is retried up to 3 times (4 attempts in all). When
                    // the resend is accepted, the rest of the error handling is skipped.
                    if (methodId == Parameter.NativeMethodId.RequestMeetingID && detail == 100004) {
                        // The retry counter is increased before the resend.
                        if (mRequestMeetingRetry < 3) { mRequestMeetingRetry++;
                            if (signalRequestMeeting()) {
                                break;
                            }
                        } else {
                            // Once retries are used up the stored request is dropped, and the
                            // detail routing below reports the failure.
                            mMeetingInfoParams = null;
                        }
                    } else if (methodId == Parameter.NativeMethodId.GetShortUrlID) {
                        // The short-URL listener gets a null URL with the detail, and no further
                        // routing happens.
                        if (mShortUrlCallback != null) {
                            mShortUrlCallback.onGetShortUrl(null, detail);
                        }
                        break;
                    } else if (methodId == Parameter.NativeMethodId.OnJoinMeetingResponseID) {
                        // A join response error goes to the listener, or is held in mLeaveDetail
                        // until one is set.
                        LogUtil.i(TAG, "onStatus callback ", callback != null);
                        if (callback != null) {
                            callback.onJoinedMeetingFailed(detail);
                        } else {
                            mLeaveDetail = detail;
                        }
                    } else if (methodId == 56) {
                        // Method 56 errors give the appointments listener null.
                        if (mAppointmentsCallback != null) {
                            mAppointmentsCallback.callback(null);
                        }
                    } else if (methodId == Parameter.NativeMethodId.GetUserInfoID && conferenceDataCallback != null) {
                        conferenceDataCallback.onUserInfo(null, detail);
                    }
                    // The detail code decides the final report: 100024 or 100045 and 501 on
                    // meeting requests go to the join callback, 100006 or 100044 to the listener,
                    // 20000 and 20001 to EventBus events, 1001 to none, and other details for
                    // non-meeting methods to the join callback.
                    if (detail == 100024 || detail == 100045) {
                        if (mJoinCallback != null) {
                            mJoinCallback.onMeetingFailed(ConferenceError.Signal, detail);
                        }
                    } else if (detail == 100006 || detail == 100044) {
                        if (callback != null) {
                            callback.onJoinedMeetingFailed(detail);
                        }
                    } else if (detail == 20000) {
                        // Token detail codes are posted through EventBus for other components.
                        EventBus.getDefault().post(new MeetingDataApiEvent(ConferenceEventId.ErrInvalidToken, null));
                    } else if (detail == 20001) {
                        EventBus.getDefault().post(new MeetingDataApiEvent(ConferenceEventId.ErrTempInvalid, null));
                    } else if (detail == 1001) {
                        // no failure is reported for this detail
                    } else if (methodId == Parameter.NativeMethodId.RequestMeetingID && detail == 501) {
                        // Detail 501 is reported only for meeting requests.
                        if (mJoinCallback != null) {
                            mJoinCallback.onMeetingFailed(ConferenceError.Signal, detail);
                        }
                    } else if (!Parameter.isMeetingApi(methodId) && mJoinCallback != null) {
                        // Meeting API errors not matched above are not reported as join failures.
                        mJoinCallback.onMeetingFailed(ConferenceError.Signal, detail);
                    }
                    break;
                // Signal reconnect start and end are shown through the same listener method as
                // media reconnects.
                case Parameter.Status.Reconnecting:
                    if (callback != null) {
                        if (detail == Parameter.ReconnectStatus.ReconnectStart) {
                            callback.onRtcReconnect(true);
                        } else if (detail == Parameter.ReconnectStatus.ReconnectEnd) {
                            callback.onRtcReconnect(false);
                        }
                    }
                    break;
                // Disconnected without a listener leaves the meeting; with one, the reason is 1
                // for DoDisconnected and 3 otherwise, and the listener decides what to do.
                case Parameter.Status.Disconnected:
                    LogUtil.d(TAG, "onStatus StatusDisconnected detail:" + detail);
                    // leaveMeeting here reacquires mStateLock, which the reentrant monitor allows.
                    if (callback == null) {
                        LogUtil.e(TAG, "onStatus StatusDisconnected conferenceCallback is null");
                        leaveMeeting();
                        break;
                    }
                    // Reason 0 is used only by errorLeave.
                    if (detail == Parameter.DisconnectedType.DoDisconnected) {
                        callback.onRtcDisconnect(1);
                    } else {
                        callback.onRtcDisconnect(3);
                    }
                    break;
                default:
                    break;
            }
        }

    }


    /**
     * Handled only in Meeting, so broadcasts during joining are dropped. The participant is added
     * or updated, then every user listener is told on this thread.
     */
    @Override
    public void onJoinedMTGBroadcast(Parameter.JoinedMeetingBroadcast broadcast) {
        Parameter.ComCustomerInfo customerInfo = broadcast.addCustomerInfo.customerInfo;
        String nickName = broadcast.addCustomerInfo.meetingNickName;
        synchronized (mStateLock) {
            if (mSignalStatus == SignalStatus.Meeting) {
                String rtcId = RtcUserUtil.getRtcUserId(customerInfo.deviceId, customerInfo.deviceType, customerInfo.customerId);
                // The lookup is only logged; addUser repeats it.
                Customer customer = findCustomerInList(rtcId);
                LogUtil.d(TAG, "OnJoinedMTGBroadcast:", customerInfo.deviceId, "-", nickName, "-",
                    customerInfo.customerId, ", rtcId:", rtcId, ", customer:", customer, ", status:", mSignalStatus);
                // An existing participant is updated in place and gets a new color index.
                addUser(broadcast.addCustomerInfo, false);
                broadcastUserJoinEvent(customerInfo.deviceId, customerInfo.deviceType, customerInfo.customerId, nickName);
            }
        }
    }

    /**
     * Exits again after leaveMeeting already did, or exits for the first time when the server
     * ended the session.
     */
    @Override
    public void onLeaveMTGResponse(Parameter.ResponseParameter response) {
        LogUtil.i(TAG, "OnLeaveMTGResponse:", response.resultCode, "-", response.resultDetail);
        exitMeeting();
        LogUtil.i(TAG, "OnLeaveMTGResponse done");
    }

    /**
     * Only notifies listeners while in Meeting; the participant stays in the model's list.
     */
    @Override
    public void onLeftMTGBroadcast(Parameter.LeftMeetingBroadcast broadcast) {
        Parameter.ComCustomerInfo customerInfo = broadcast.customerInfo;
        LogUtil.d(TAG, "OnLeftMTGBroadcast:", customerInfo.deviceId, "-", customerInfo.customerId, "-", broadcast.leaveType);
        synchronized (mStateLock) {
            LogUtil.d(TAG, "OnLeftMTGBroadcast:", mSignalStatus);
            // Broadcasts outside Meeting are dropped without notice.
            if (mSignalStatus == SignalStatus.Meeting) {
                broadcastUserLeaveEvent(customerInfo.deviceId, customerInfo.deviceType, customerInfo.customerId, broadcast.leaveType);
            }
        }
    }

    /**
     * Invalid codes are dropped; valid ones go to every user listener on the calling thread.
     */
    @Override
    public void onMeetingPrivilegeManageResponse(Parameter.PrivilegeResponse response) {
        String param = response.eventCode;
        LogUtil.i(TAG, "onMeetingPrivilegeManageResponse, broadcast:", param, ", param:", response.eventParam);
        if (Parameter.isMeetingPrivValid(param) ) {
            for (UserChangeEvent event : mUserCallbacks) {
                event.onMeetingPrivilegeManageResponse(response);
            }
        }
    }
    /**
     * Invalid codes are dropped. Valid ones update the model on the main thread for the known
     * codes, then go to listeners, or are held when none exist.
     */
    @Override
    public void onMeetingPrivilegeManageBroadcast(Parameter.MeetingPrivilegeBroadcast broadcast) {
        String param = broadcast.eventCode;
        LogUtil.i(TAG, "onMeetingPrivilegeBroadcast, broadcast:", param, ", param:", broadcast.eventParam);
        if (!Parameter.isMeetingPrivValid(param)) {
            return;
        }
        // The model update and the forwarding run later on the main thread, in the same task.
        runOnUI(() -> {
            switch (param) {
                // This code drops the signal status to Idle.
                case "010301":
                    synchronized (mStateLock) {
                        mSignalStatus = SignalStatus.Idle;
                        LogUtil.w(TAG, "onMeetingPrivilegeBroadcast, owner create meeting on other device");
                    }
                    break;
                // "010400", "010401" and "010402" set mute-on-enter modes 0, 1 and 2.
                case "010400":
                    mModel.setMuteEnterMode(0);
                    break;
                case "010401":
                    mModel.setMuteEnterMode(1);
                    // A not_modify value of 1 also forces muting on entry.
                    int not_modify = RtcUserUtil.resolveParamInt(broadcast.eventParam, "not_modify");
                    if (not_modify == 1) {
                        LogUtil.i(TAG, "onMeetingPrivilegeManageBroadcast, OpenMute, force enter mute");
                        mModel.mForceEnterMute = true;
                    }
                    break;
                case "010402":
                    mModel.setMuteEnterMode(2);
                    break;
                case "010500":
                    // The receiver value is stored plus 1, the same offset saveCurrentMeetingInfo
                    // uses. Example: 0 is stored as 1.
                    int set_remind_receiver = RtcUserUtil.resolveParamInt(broadcast.eventParam, "set_remind_receiver");
                    mModel.noMeetingRemind = RtcUserUtil.resolveParamInt(broadcast.eventParam, "not_meeting_remind");
                    mModel.setHintEnterExit(set_remind_receiver + 1);
                    break;
                // "010910" disallows opening the camera and "010911" allows it.
                case "010910":
                    mModel.setAllowOpenCamera(false);
                    break;
                case "010911":
                    mModel.setAllowOpenCamera(true);
                    break;
                default:
                    break;
            }
            // The model is updated even when the broadcast is held.
            if (mUserCallbacks.size() == 0) {
                synchronized (mAheadBroadcasts) {
                    mAheadBroadcasts.add(broadcast);
                }
            } else {
                for (UserChangeEvent event : mUserCallbacks) {
                    event.onMeetingPrivilegeManageBroadcast(broadcast);
                }
            }
        });
    }

    /**
     * Dropped unless in Meeting, for valid codes delivered on the main thread.
     */
    @Override
    public void onCustomerPrivilegeManageResponse(Parameter.CustomerPrivilegeResponse response, Parameter.ComCustomerInfo customerInfo) {

        LogUtil.d(TAG, "OnCustomerPrivilegeManageResponse:", response.eventCode, ", resultCode:", response.resultCode,
                ",eventParam:", response.eventParam, ",resultDetail:", response.resultDetail);
        // Read without the lock.
        if (mSignalStatus != SignalStatus.Meeting) {
            LogUtil.w(TAG, "onCustomerPrivilegeManageResponse signalingStatus:", mSignalStatus);
            return;
        }
        // Invalid codes are dropped without notice.
        if (Parameter.isCustomerPrivValid(response.eventCode)) {
            runOnUI(() -> {
                for (UserChangeEvent event : mUserCallbacks) {
                    event.onCustomerPrivilegeManageResponse(response, customerInfo);
                }
            });
        }
    }

    /**
     * See broadcastCustomerRightEvent for gating and holding.
     */
    @Override
    public void onCustomerPrivilegeManageBroadcast(Parameter.CustomerPrivilegeBroadcast broadcast, Parameter.ComCustomerInfo customerInfo) {
        broadcastCustomerRightEvent(broadcast, customerInfo);
    }

    /**
     * Delivered on the calling thread with no status or code check.
     */
    @Override
    public void onCustomerInfoUpdateResponse(Parameter.CustomerInfoUpdateResponse response) {
        for (UserChangeEvent event : mUserCallbacks) {
            event.onCustomerInfoUpdateResponse(response);
        }
    }

    /**
     * Dropped unless in Meeting or when the code is invalid. Each listener gets its own
     * main-thread task. With no listeners, board edit state from "030730" is written to the model
     * directly so it is not lost.
     */
    @Override
    public void onCustomerInfoUpdateBroadcast(Parameter.CustomerInfoUpdateBroadcast customerInfoUpdate, Parameter.ComCustomerInfo customerInfo) {
        if (mSignalStatus != SignalStatus.Meeting) {
            LogUtil.w(TAG, "onCustomerInfoUpdateBroadcast signalingStatus:", mSignalStatus);
            return;
        }
        if (Parameter.isCustomerInfoValid(customerInfoUpdate.eventCode) ) {

            // With listeners present the model is not updated here; listeners are expected to
            // apply the change.
            if (mUserCallbacks.size() == 0) {
                // Example: en_board_edit 1 enables editing, and editor_name 1 shows editor names.
                if (TextUtils.equals(customerInfoUpdate.eventCode, "030730")) {
                    String json = customerInfoUpdate.eventParam;
                    boolean enBoardEdit = (RtcUserUtil.resolveParamInt(json, "en_board_edit") == 1);
                    int permit = RtcUserUtil.resolveParamInt(json, "current_edit_control");
                    getModel().enableBoardEdit = enBoardEdit;
                    getModel().setCommentPermit(permit);
                    int editName = RtcUserUtil.resolveParamInt(json, "editor_name");
                    getModel().showBoardEditName = editName == 1 ? true : false;
                }
            }
            // One task per listener, so their order follows the list order.
            for (UserChangeEvent event : mUserCallbacks) {
                runOnUI(() -> event.onCustomerInfoUpdateBroadcast(customerInfoUpdate));
            }
        }

    }

    /**
     * Dropped unless in Meeting; valid codes go to listeners on the main thread.
     */
    @Override
    public void onCustomerPrivilegeApplyResponse(Parameter.PrivilegeResponse response, Parameter.ComCustomerInfo customerInfo) {
        String param = response.eventCode;
        LogUtil.i(TAG, "onCustomerPrivilegeApplyResponse:", param, ", param:", response.eventParam,
                ", result:", response.resultCode, ", detail:", response.resultDetail);
        if (mSignalStatus != SignalStatus.Meeting) {
            LogUtil.w(TAG, "onCustomerPrivilegeApplyResponse signalingStatus:", mSignalStatus);
            return;
        }
        if (Parameter.isCustomerApplyValid(param)) {
            runOnUI(() -> {
                for (UserChangeEvent event : mUserCallbacks) {
                    event.onCustomerPrivilegeApplyResponse(response, customerInfo);
                }
            });
        }
    }

    /**
     * Same gating; each listener gets a separate main-thread task.
     */
    @Override
    public void onCustomerPrivilegeApplyBroadcast(Parameter.PrivilegeBroadcast broadcast, Parameter.ComCustomerInfo customerInfo) {
        LogUtil.d(TAG, "onCustomerPrivilegeApplyBroadcast:", broadcast.eventCode, ", result:", broadcast.resultCode,
                ", param:", broadcast.eventParam, ", detail:", broadcast.resultDetail,
                ", info:", broadcast.applyCustomerInfo.deviceId);

        if (mSignalStatus != SignalStatus.Meeting) {
            LogUtil.w(TAG, "onCustomerPrivilegeApplyBroadcast signalingStatus:", mSignalStatus);
            return;
        }

        // The apply-code check uses the broadcast's event code.
        if (Parameter.isCustomerApplyValid(broadcast.eventCode)) {
            for (UserChangeEvent event : mUserCallbacks) {
                runOnUI(() -> event.onCustomerPrivilegeApplyBroadcast(broadcast, customerInfo));
            }
        }
    }

    /**
     * Goes straight to the main listener on the calling thread; dropped when none is set.
     */
    @Override
    public void onCustomerPrivilegeApply(Parameter.CustPrivilegeApply privilegeApply) {
        LogUtil.i(TAG, "onPrivilegeApply:", privilegeApply.applyEvent, ", param:", privilegeApply.applyEventParam,
            ",requestId:", privilegeApply.requestId);
        if (callback != null) {
            callback.onPrivilegeApply(privilegeApply);
        }
    }

    /**
     * Fields are overwritten only by positive values. The cloud type is PrivateCloud when the
     * invitation URL contains "example", otherwise PublicCloud. It picks the preference slot and
     * turns on private QoS reporting.
     */
    @Override
    public void onGetSysConfig(Parameter.MeetingSysConfig meetingSysConfig) {
        LogUtil.i(TAG, "OnGetSysConfig:", JsonUtil.toJson(meetingSysConfig));
        // Zero or negative values keep the current setting.
        if (meetingSysConfig.heartbeatInterval > 0) {
            heartbeatInterval = meetingSysConfig.heartbeatInterval;
        }
        if (meetingSysConfig.reconnectTimeout > 0) {
            reconnectTimeout = meetingSysConfig.reconnectTimeout;
        }
        if (meetingSysConfig.serviceReportInterval > 0) {
            serviceReportInterval = meetingSysConfig.serviceReportInterval;
        }
        // The type chosen here selects the preference slot for every value stored below.
        int cloudType = Constants.CloudType.PublicCloud;
        if (!TextUtils.isEmpty(meetingSysConfig.invitationUrl) && meetingSysConfig.invitationUrl.contains("example")) {
            cloudType = Constants.CloudType.PrivateCloud;
        }
        // Replaces the feedback issue list offered by getFeedbackIssues.
        mFeedbackIssues = JsonUtil.fromJsonArray(meetingSysConfig.feedbackIssues, Feedback[].class);
        // Whether automatic log reporting applies to this device type and version.
        mAutoLogReport = AutoLogReport.parseAndCheckAutoLogReport(
                meetingSysConfig.autoLogReport, getDeviceType(), BaseUtil.getVersionCode());
        LogUtil.i(TAG, "onGetSysConfig autoLogReport:", mAutoLogReport);
        // Each setting is stored in the slot of this config's cloud type, so public and private
        // values are kept apart.
        SPUtil.getInstance().setInvitationUrl(meetingSysConfig.invitationUrl, cloudType);
        SPUtil.getInstance().setTipsAskService(meetingSysConfig.tipsAskService, cloudType);
        SPUtil.getInstance().setTipsAskCloudRecord(meetingSysConfig.tipsAskCloudRecord, cloudType);
        SPUtil.getInstance().setLastVersion(meetingSysConfig.lastVersion, cloudType);
        SPUtil.getInstance().setCapacityHint(meetingSysConfig.tipsUserRight, cloudType);
        SPUtil.getInstance().setRoomRangeTips(meetingSysConfig.selectRoomRangeTips, cloudType);
        SPUtil.getInstance().setPasswordType(NumberUtil.str2Int(meetingSysConfig.pwdLimit), cloudType);
        SPUtil.getInstance().setUseCloudRecord(TextUtils.equals(meetingSysConfig.useCloudRecord, "1"), cloudType);
        // Sets the algorithm used by setRtcParameters' fallback for device type 12.
        RtcUtil.resolveAudioAlgo(meetingSysConfig.audioAlg);
        // Listeners run before private room ranges are parsed below, so isPrivate during these
        // calls still uses the earlier ranges.
        if (conferenceInvitationCallBack != null) {
            conferenceInvitationCallBack.onInvitation(meetingSysConfig.invitationUrl,
                meetingSysConfig.tipsAskService, meetingSysConfig.lastVersion);
        }
        // The system config listener gets the whole object.
        if (mSysConfigCallback != null) {
            mSysConfigCallback.callback(meetingSysConfig);
        }
        // After this, isPrivate and getCloudType use the new ranges.
        parsePrivateRoomRange(meetingSysConfig.privateRoomRange);
        PairManager.get().setPrivateRange(meetingSysConfig.privateShareCodeRange);
        // Stored before the decode requests so onDecodeEncryptKey writes keys to this slot.
        mGetSysConfigType = cloudType;
        // Keys are decoded by the signal client; the results arrive in onDecodeEncryptKey.
        decodeTransSpeechKey(meetingSysConfig.microSoftSpeechKey, Parameter.EncryptKeyType.SpeechKey);
        decodeTransSpeechKey(meetingSysConfig.microSoftSTranslatorKey, Parameter.EncryptKeyType.TranslotorKey);
        SPUtil.getInstance().setMicroSoftSpeechRegion(meetingSysConfig.microSoftSpeechRegion, cloudType);
        SPUtil.getInstance().setMicroTransSoftSpeechRegion(meetingSysConfig.microSoftTranslatorRegion, cloudType);
        // The translator region is set directly, while its key waits for decoding.
        Translator.TRANS_REGION = meetingSysConfig.microSoftTranslatorRegion;
        SPUtil.getInstance().setMicroTransSoftURL(meetingSysConfig.microSoftTranslatorUrl, cloudType);
        // QoS reporting is in private mode exactly when this config is private.
        enableQosReport(cloudType == Constants.CloudType.PrivateCloud);
    }

    /**
     * Replaces the ranges used by isPrivate.
     */
    private void parsePrivateRoomRange(String range) {
        mPrivateRoomRanges = JsonUtil.fromJsonArray(range, PrivateRoomRange[].class);
        LogUtil.d(TAG, "parsePrivateRoomRange mPrivateRoomRanges:", mPrivateRoomRanges);
    }

    /**
     * Device id, type and the private flag go to the engine with two fixed switches.
     */
    private void enableQosReport(boolean isPrivate) {
        LogUtil.d(TAG, "enableQosReport isPrivate:", isPrivate);
        mEngine.enableQosReport(BaseUtil.getDeviceId(), getDeviceType(), isPrivate, true, false);
    }

    /**
     * Requires meetingInfo, which onRequestMeeting sets before calling this.
     */
    public void updateQosReportInfo(String nickName) {
        LogUtil.d(TAG, "updateQosReportInfo nickName:", nickName, " ,roomId:" , meetingInfo.roomName);
        mEngine.updateQosReportInfo(meetingInfo.roomName, mRtcId, nickName);
    }
    /**
     * Asks the signal client to decode; the result comes back in onDecodeEncryptKey.
     */
    public void decodeTransSpeechKey(String encodeKey, int type) {
        mSignal.decodeEncryptKey(type, encodeKey);
    }

    /**
     * A null user info sends no notice; errors reach the data listener through onStatus with a
     * null info.
     */
    @Override
    public void onGetUserInfo(Parameter.MeetingUserInfo userInfo) {
        if (userInfo != null) {
            LogUtil.d(TAG, "OnGetUserInfo:", userInfo.companyName, "-", userInfo.nickName, "-", userInfo.roomId, "-", userInfo.rightCapacity, userInfo.rightType, "-", userInfo.rightId);
            if (conferenceDataCallback != null) {
                conferenceDataCallback.onUserInfo(userInfo, 0);
            }
        }
    }

    /**
     * The result is forwarded only when a data listener is set.
     */
    @Override
    public void onModifyNickname(boolean success) {
        LogUtil.d(TAG, "OnModifyNickname:", success);
        if (conferenceDataCallback != null) {
            conferenceDataCallback.onNicknameModified(success);
        }
    }

    /**
     * Sent through the signal client; the answer arrives in onCustomerMessageResponse.
     */
    public void sendCustomerMessage(Parameter.CustomerMessage customerMessage) {
        LogUtil.i(TAG, "sendCustomerMessage:", customerMessage.messageId);
        mSignal.sendCustomerMessage(customerMessage);
    }

    /**
     * Responses are only logged.
     */
    @Override
    public void onCustomerMessageResponse(Parameter.CustomerMessageResponse response) {
        LogUtil.i(TAG, "onCustomerMessageResponse:", response.resultCode, ", detail:", response.resultDetail);
    }

    /**
     * Updates the subtitle with the same id, or adds a new line labelled with the sender's
     * nickname and color. The list is capped at 100 and the listener refreshed.
     */
    @Override
    public void onCustomerMessageBroadcast(Parameter.CustomerMessageBroadcast customerMessage) {
        LogUtil.i(TAG, "onCustomerMessageBroadcast customerMessage:", customerMessage.messageId);
        // A matching id replaces that line's content, so partial results from a remote speaker
        // update one line.
        for (SubtitleModel subtitle : mSubtitleList) {
            if (subtitle.messageId.equals(customerMessage.messageId)) {
                subtitle.customerMessage = customerMessage;
                if (callback != null) {
                    callback.onSubtitleMessage(true);
                }
                return;
            }
        }
        Parameter.ComCustomerInfo sendCustomer = customerMessage.sendCustomer;
        String rtcUserId = RtcUserUtil.getRtcUserId(sendCustomer.deviceId, sendCustomer.deviceType, sendCustomer.customerId);
        // An unknown sender gives a detached object, so the line's nickname and color come from
        // its defaults.
        final Customer customer = findCustomer(rtcUserId);
        String meetingNickName = customer.getMeetingNickName();
        LogUtil.i(TAG, "onCustomerMessageBroadcast rtcUserId:", rtcUserId, ", deviceId:", sendCustomer.deviceId,
            ", deviceType:", sendCustomer.deviceType, ", customerId:", sendCustomer.customerId,
            ", meetingNickName:", meetingNickName, ", length:", customerMessage.messageInfoArray.length);
        for (int index = 0; index < customerMessage.messageInfoArray.length; index++) {
            Parameter.MessageInfo info = customerMessage.messageInfoArray[index];
            LogUtil.i(TAG, " messageInfo, messageBody:", info.messageBody,
                ", speechLanguage:", info.speechLanguage, ", messageLanguage :", info.messageLanguage);
        }
        // The broadcast object itself is stored, not a copy.
        mSubtitleList.add(new SubtitleModel(meetingNickName, customerMessage.messageId, customerMessage, customer.color, customer.getRtcUserId()));
        // Drops the oldest line once the list exceeds 100.
        if (mSubtitleList.size() > 100) {
            mSubtitleList.remove(0);
        }
        if (callback != null) {
            callback.onSubtitleMessage(true);
        }
    }

    /**
     * Holds the latest contacts listener; each response goes to whichever listener was set last.
     */
    private Callback<Parameter.ContactsInfo> mContactsInfoCallback;
    public void getContactsInfo(int filterType, Callback<Parameter.ContactsInfo> callback) {
        boolean success = mSignal.getContactsInfo(filterType, 0L);
        LogUtil.d(TAG, "getContactsInfo:", success);
        // Stored even when the request fails.
        mContactsInfoCallback = callback;
    }

    @Override
    public void onGetContactsInfo(Parameter.ContactsInfo contactsInfo) {
        if (mContactsInfoCallback != null) {
            LogUtil.d(TAG, "onGetContactsInfo:", JsonUtil.toJson(contactsInfo));
            mContactsInfoCallback.callback(contactsInfo);
        }
    }

    /**
     * Only the most recent listener receives the result code from onAddMeetingAppointment.
     */
    private Callback<Integer> mAddAppointmentCallback;
    public void addAppointment(boolean isAdd, Parameter.MeetingAppointmentParam param, Callback<Integer> callback) {
        boolean success = isAdd ? mSignal.updateMeetingAppointment(param) : mSignal.addMeetingAppointment(param);
        LogUtil.d(TAG, "addAppointment:", printParam(param), ", success:", success);
        // Stored whether or not the request was accepted.
        mAddAppointmentCallback = callback;
    }

    /**
     * Only the most recent listener receives delete results.
     */
    private TwoParametersCallback<Integer, Boolean> mDeleteAppointmentCallback;
    public void deleteAppointment(int appointmentId, TwoParametersCallback<Integer, Boolean> callback) {
        boolean success = mSignal.deleteMeetingAppointment(appointmentId);
        LogUtil.d(TAG, "deleteAppointment:", appointmentId, ", success:", success);
        mDeleteAppointmentCallback = callback;
    }

    /**
     * Writes appointment fields in a JSON-like shape for logs. String fields are quoted without
     * escaping, so the output is not meant to be parsed.
     */
    public static String printParam(Parameter.MeetingAppointmentParam param) {
        StringBuilder builder = new StringBuilder();
        builder.append('{');
        builder.append("\"appointmentId\":").append(param.appointmentId);
        builder.append(",\"customerId\":").append(param.customerId);
        builder.append(",\"theme\":\"").append(param.theme).append('"');
        builder.append(",\"startTime\":").append(param.startTime);
        builder.append(",\"endTime\":").append(param.endTime);
        builder.append(",\"companyId\":").append(param.companyId);
        builder.append(",\"meetingId\":\"").append(param.meetingId).append('"');
        builder.append(",\"meetingType\":").append(param.meetingType);
        builder.append(",\"meetingPassword\":\"").append(param.meetingPassword).append('"');
        builder.append(",\"isSendSMS\":").append(param.isSendSMS);
        builder.append(",\"joinAudioMute\":").append(param.joinAudioMute);
        builder.append(",\"joinVideoMute\":").append(param.joinVideoMute);
        builder.append(",\"meetingScope\":").append(param.meetingScope);
        builder.append(",\"allCanShare\":").append(param.allCanShare);
        builder.append(",\"shareWatermark\":").append(param.shareWatermark);
        // Reports -1 when there is no member array.
        builder.append(",\"numMembers\":").append(param.members == null ? -1 : param.members.length);
        builder.append('}');
        return builder.toString();
    }

    /**
     * Forwards only the result code.
     */
    @Override
    public void onAddMeetingAppointment(Parameter.AppointmentsInfo appointmentsInfo, int code) {
        LogUtil.d(TAG, "onAddMeetingAppointment:", appointmentsInfo, ", ", code);
        if (mAddAppointmentCallback != null) {
            mAddAppointmentCallback.callback(code);
        }
    }

    /**
     * Kept only when a request is accepted, so a refused request leaves the previous listener in
     * place; method 56 errors in onStatus deliver null to it.
     */
    private Callback<Parameter.AppointmentsInfo> mAppointmentsCallback;
    public boolean getMeetingAppointments(Parameter.GetAppointmentParam param, Callback<Parameter.AppointmentsInfo> callback) {
        LogUtil.d(TAG, "getMeetingAppointments:", param);
        boolean success = mSignal.getMeetingAppointments(param);
        if (success) {
            mAppointmentsCallback = callback;
        }
        return success;
    }

    /**
     * Delivered to the listener kept from the last accepted request.
     */
    @Override
    public void onGetMeetingAppointment(Parameter.AppointmentsInfo appointmentsInfo) {
        LogUtil.d(TAG, "onGetMeetingAppointment, appointmentsInfo:", appointmentsInfo);
        if (mAppointmentsCallback != null) {
            mAppointmentsCallback.callback(appointmentsInfo);
        }
    }

    /**
     * Update results are ignored.
     */
    @Override
    public void onUpdateMeetingAppointment(int appointmentId, int errorCode) {

    }

    @Override
    public void onDeleteMeetingAppointment(int appointmentId, boolean success) {
        LogUtil.d(TAG, "onDeleteMeetingAppointment:", success);
        if (mDeleteAppointmentCallback != null) {
            mDeleteAppointmentCallback.callback(appointmentId, success);
        }
    }

    @Override
    public void onGetMeetingHistoryInfo(Parameter.MeetingHistoryInfo meetingHistoryInfo) {

    }

    /**
     * Success is reported with error code -1, and the code argument is not forwarded; failures
     * arrive through onStatus with a null URL and the detail.
     */
    @Override
    public void onGetShortUrl(String shortUrl, long code) {
        LogUtil.d(TAG, "onGetShortUrl, url:", shortUrl);
        if (mShortUrlCallback != null) {
            mShortUrlCallback.onGetShortUrl(shortUrl, -1);
        }
    }

    @Override
    public void onDownLoadHistoryInfo(boolean result) {

    }

    @Override
    public void onDeleteMeetingHistory(int[] meetingIds, boolean success) {

    }

    /**
     * The listener for the next short-URL result; replaced on each accepted request.
     */
    private ShortUrlCallback mShortUrlCallback;
    /**
     * A null listener clears the stored one and returns false without a request. Otherwise the
     * listener is kept only when the signal client accepts the request.
     */
    public boolean getShortUrl(String url, ShortUrlCallback callback) {
        if (callback == null) {
            mShortUrlCallback = null;
            return false;
        } else {
            boolean result = mSignal.getShortUrl(url, 1);
            if (result) {
                mShortUrlCallback = callback;
            }
            return result;
        }
    }

    public interface ShortUrlCallback {
        void onGetShortUrl(String shortUrl, int errorCode);
    }

    /**
     * Created in the constructor with the shared audio frame object.
     */
    private SpeechRecognition mSpeechRecognition;

    /**
     * Configures recognition from the key and region stored for the current cloud type, with the
     * model's speech language. Without both values nothing is configured. The show language is
     * then added as a translation target.
     */
    public void setSpeechRecognitionParam() {
        int cloudType = getCloudType();
        // The key is stored by onDecodeEncryptKey after system config.
        String speechKey = SPUtil.getInstance().getMicroSoftSpeechKey(cloudType);
        String region = SPUtil.getInstance().getMicroSoftSpeechRegion(cloudType);
        if (TextUtils.isEmpty(speechKey) || TextUtils.isEmpty(region)) {
            LogUtil.i(TAG, "setSpeechRecognitionParam, no param");
            return;
        }
        int language = mModel.getSpeakLanguage();
        int translateTo = mModel.getShowLanguage();
        LogUtil.i(TAG, "setSpeechRecognitionParam, region:", region, ", speechLang:",
                language, ", showLang:", translateTo);
        // The speech language index selects the recognizer language string from
        // SpeechRecognition.LANGUAGE.
        String microSoftVoice = SpeechRecognition.LANGUAGE[language];
        mSpeechRecognition.setParameters(speechKey, region, microSoftVoice, language);
        addTranslateLang(translateTo);
    }
    /**
     * Adds a show language and re-points the translation target. Every language in the set other
     * than the speech language is set in turn, so the last one iterated wins. Example: set {0, 1}
     * with speech language 0 targets TRANLANGUAGE[1].
     */
    public void addTranslateLang(int translateTo) {
        LogUtil.i(TAG, "addTranslateLang:", translateTo,", set:", mShowLangSet);
        mShowLangSet.add(translateTo);
        int speechLang = mModel.getSpeakLanguage();
        // toLang is unboxed for the comparison, so values are compared, not references.
        for (Integer toLang : mShowLangSet) {
            if (toLang != speechLang) {
                mSpeechRecognition.setTransLateTo(SpeechRecognition.TRANLANGUAGE[toLang]);
            }
        }
    }

    /**
     * A negative index clears the target. Otherwise the language is removed and the first
     * remaining one that differs from the speech language becomes the target, or the target is
     * cleared when none is left.
     */
    public void removeTranslateLang(int translateTo) {
        LogUtil.i(TAG, "removeTranslateLang:", translateTo,", set:", mShowLangSet);
        if (translateTo >= 0) {
            mShowLangSet.remove(translateTo);
            int speechLang = mModel.getSpeakLanguage();
            for (Integer toLang : mShowLangSet) {
                if (toLang != speechLang) {
                    mSpeechRecognition.setTransLateTo(SpeechRecognition.TRANLANGUAGE[toLang]);
                    return;
                }
            }
        }
        // An empty target string is the value used for "no translation".
        mSpeechRecognition.setTransLateTo("");
    }

    public void startSpeechRecognize() {
        mSpeechRecognition.start();
    }

    public void stopSpeechRecognize() {
        mSpeechRecognition.stop();
    }

    /**
     * SDK log levels 1, 2 and 3 map to debug, warning and error under TAG_SDK; any other level is
     * dropped.
     */
    @Override
    public void onWriteLog(int level, String content) {
        switch (level) {
            case 1:
                LogUtil.d(TAG_SDK, content);
                break;
            case 2:
                LogUtil.w(TAG_SDK, content);
                break;
            case 3:
                LogUtil.e(TAG_SDK, content);
                break;
            default:
                break;
        }
    }

    /**
     * Stores a decoded key in the cloud type slot of the last system config. The translator key
     * also goes to the static Translator field. Only the key's length is logged.
     */
    @Override
    public void onDecodeEncryptKey(int keyType, String keyContent) {
        LogUtil.d(TAG, "onDecodeEncryptKey:", keyType, ", decodedKey:", keyContent.length());
        if (keyType == Parameter.EncryptKeyType.SpeechKey/*语音识别*/) {
            SPUtil.getInstance().setMicroSoftSpeechKey(keyContent, mGetSysConfigType);
        } else if (keyType == Parameter.EncryptKeyType.TranslotorKey/*智能翻译*/) {
            SPUtil.getInstance().setMicroTransSoftSpeechKey(keyContent, mGetSysConfigType);
            Translator.TRANS_KEY = keyContent;
        }
    }

    /**
     * Derived from engine statistics; -1 is possible and is reported as 0.
     */
    private int mNetLevel;
    /**
     * Reports 0 outside Meeting or while the level is negative.
     */
    @Override
    public int OnGetCustomerNetLevel() {
        return mSignalStatus == SignalStatus.Meeting && mNetLevel >= 0 ? mNetLevel : 0;
    }

    /**
     * Returns the scenes with the display flag stored by queryVRScenes.
     */
    @Override
    public void onQueryVRScenes(Parameter.VRScenes vrScenes) {
        if (callback != null) {
            callback.onQueryVRScenes(vrScenes, showVrScene);
        }
    }
    /**
     * Native audio input handle from onNativeHandler; 0 once quitRtc has run.
     */
    private long nativeHandler;

    /**
     * Null until the first join sets it.
     */
    public String getLocalRtcUserId() {
        return mRtcId;
    }

    /**
     * Never null; a detached object is returned when the local user is not listed.
     */
    public Customer getLocalUser() {
        return findCustomer(mRtcId);
    }

    /**
     * Copies meeting-wide settings from the joined response into the model, adds meeting languages
     * as translation targets, works out board and share owners, and stores creator details for
     * recordMeeting.
     */
    private void saveCurrentMeetingInfo(Parameter.CurMeetingInfo curMeetingInfo, Parameter.FullCustomerInfo[] customers) {
        SPUtil instance = SPUtil.getInstance();
        int[] meetingLanguage = curMeetingInfo.meetingLanguageArray;
        LogUtil.d(TAG, "joinAndLeaveRemind:", curMeetingInfo.joinAndLeaveRemind, ",setRemindReceiver: ", curMeetingInfo.setRemindReceiver,
                ", removeAudioMute:", curMeetingInfo.removeAudioMute,
                " ,joinVideoMute:", curMeetingInfo.joinVideoMute,
                " ,removeVideoMute:", curMeetingInfo.removeVideoMute,
                ", joinMeetingMute:", curMeetingInfo.joinAudioMute,
                ", setShareScrnDirectly:", curMeetingInfo.allCanShare,
                ", useSpeechRecognition:", curMeetingInfo.useSpeechRecognition,
                " ,rightVrSwitch:", curMeetingInfo.rightVrSwitch,
                " ,shareAddWatermark:", curMeetingInfo.shareAddWatermark,
                ", array:", meetingLanguage == null ? "null" : Arrays.toString(meetingLanguage));
        // Stored plus 1, matching the "010500" broadcast handling.
        mModel.setHintEnterExit(curMeetingInfo.setRemindReceiver + 1);
        mModel.setAllowOpenMic(curMeetingInfo.removeAudioMute);
        mModel.setMuteEnterMode(curMeetingInfo.joinAudioMute);
        mModel.setJoinVideoMute(curMeetingInfo.joinVideoMute);
        mModel.setAllCanShare(curMeetingInfo.allCanShare);
        mModel.openRecognition = curMeetingInfo.useSpeechRecognition;
        mModel.setAllowOpenCamera(curMeetingInfo.removeVideoMute);
        mModel.rightVrSwitch = curMeetingInfo.rightVrSwitch;
        mModel.openWaterMark = curMeetingInfo.shareAddWatermark == 1;
        mModel.noMeetingRemind = curMeetingInfo.noMeetingRemind;
        mModel.maxGuest = curMeetingInfo.maxGuest;
        mModel.cloudRecordStatus = curMeetingInfo.cloudRecordStatus;
        mModel.cloudRecordDuration = curMeetingInfo.cloudRecordDuration;
        // Each meeting language becomes a translation target.
        if (meetingLanguage != null) {
            for (int language : meetingLanguage) {
                addTranslateLang(language);
            }
        }

        String boardUserId = null;
        Parameter.ComCustomerInfo screenId = curMeetingInfo.boardShareInfo;
        // A board owner is set only when its customer id is positive; otherwise it is null.
        if(screenId != null){
            int customerId = screenId.customerId;
            LogUtil.i(TAG, "****** saveCurrentMeetingInfo Param_Print——————>boardId:", customerId);
            if(customerId > 0 ){
                boardUserId = RtcUserUtil.getRtcUserId(screenId.deviceId, screenId.deviceType, customerId);
            }
        }
        mModel.setBoardShareUserId(boardUserId);
        // Board SDK and version flags come from string matches "jhk" and "v2".
        mModel.isMiaBoard = TextUtils.equals("jhk",curMeetingInfo.boardSdk);
        mModel.boardRoomCode = curMeetingInfo.boardRoomCode;
        mModel.enableBoardEdit = curMeetingInfo.enableBoardEdit;
        mModel.onlineSign = curMeetingInfo.onlineSign;
        mModel.windowShareStatus = curMeetingInfo.windowShareStatus;
        mModel.useV2Board = TextUtils.equals("v2",curMeetingInfo.boardVer);
        // A null password is stored as empty.
        String meetingPswd = curMeetingInfo.meetingPassword == null ? "" :curMeetingInfo.meetingPassword ;
        mModel.setConferencePassword(TextUtils.isEmpty(meetingPswd)?"":meetingPswd);

        String shareUserId = null;
        Parameter.ComCustomerInfo ownShare = curMeetingInfo.screenShareInfo;
        Parameter.ComCustomerInfo windowShareInfo  = curMeetingInfo.windowShareInfo;
        // When no screen share info is present, the sharing flags are left as they were, but the
        // share owner below is set to null.
        if (ownShare != null) {
            int screenCustomerId = ownShare.customerId;
            // Requires window share info whenever screen share info is present.
            int windowCustomerId = windowShareInfo.customerId;
            LogUtil.i(TAG, "****** saveCurrentMeetingInfo Param_Print——————>screenId:", screenCustomerId,
                    "  windowId:", windowCustomerId);
            // A screen share takes precedence over a window share; only a screen share records a
            // master share user.
            if (screenCustomerId > 0) {
                shareUserId = RtcUserUtil.getRtcUserId(ownShare.deviceId, ownShare.deviceType, screenCustomerId);
                mModel.isSharing = true;
                mModel.isShareScreen = true;

                // master share
                Parameter.ComCustomerInfo masterShareInfo = curMeetingInfo.masterCustomerInfo;
                // A master user is recorded only when its customer id is non-zero.
                if (masterShareInfo != null && masterShareInfo.customerId != 0) {
                    String masterUserId = RtcUserUtil.getRtcUserId(masterShareInfo.deviceId, masterShareInfo.deviceType, masterShareInfo.customerId);
                    mModel.masterShareUserId = masterUserId;
                } else {
                    mModel.masterShareUserId = null;
                }
            } else if (windowCustomerId > 0) {
                // A window share sets comment permit 3 and clears any master user.
                shareUserId = RtcUserUtil.getRtcUserId(windowShareInfo.deviceId, windowShareInfo.deviceType, windowCustomerId);
                mModel.isSharing = true;
                mModel.isShareScreen = false;
                // The 3 is passed to the model as is.
                mModel.setCommentPermit(3);
                mModel.masterShareUserId = null;
            } else {
                mModel.isSharing = false;
                mModel.masterShareUserId = null;

            }
        }

        // Null when nobody shares.
        mModel.setSubStreamUserId(shareUserId);

        // Creator id and time are kept for later recordMeeting calls.
        instance.setConferenceStartorId(curMeetingInfo.createCustomerInfo.customerId);
        instance.setConferenceStartorTime(curMeetingInfo.meetingCreateTime);
        // The creator's name comes from the first matching entry, even if that user was skipped
        // from the participant list.
        for (Parameter.FullCustomerInfo customer : customers) {
            if (customer.customerInfo.customerId == curMeetingInfo.createCustomerInfo.customerId) {
                instance.setConferenceStartorName(customer.meetingNickName);
                break;
            }
        }
    }
    /**
     * Replaces the contents of the model's board list with the given customers.
     */
    public void updateBoardUserInfos( List<Customer> boardUserInfos) {
          syncBoardList(boardUserInfos , mModel.mBoardUserInfos );
    }

    /**
     * Clears dest, then copies source into it.
     */
    private void syncBoardList(List<Customer> source,List<Customer> dest) {
        dest.clear();
        dest.addAll(source);
        LogUtil.d(TAG, "syncBoardList, mBoardUserInfos:", mModel.mBoardUserInfos,
                ", mBoardUserInfosServer:", mModel.mBoardUserInfosServer);
    }

    /**
     * true copies the server list into the local board list; false copies local into server.
     */
    public void syncBoardList(boolean isServer) {
        if (isServer) {
            syncBoardList(mModel.mBoardUserInfosServer,mModel.mBoardUserInfos);
        } else {
            syncBoardList(mModel.mBoardUserInfos ,mModel.mBoardUserInfosServer);
        }
    }

    /**
     * Empties the local board list only; the server copy stays.
     */
    public void clearBoardUserInfos() {
        LogUtil.d(TAG, "clearBoardUserInfos ");
        if (mModel.mBoardUserInfos != null && mModel.mBoardUserInfos.size() > 0) {
            mModel.mBoardUserInfos.clear();
        }
    }


    /**
     * Taken from BaseUtil, so the whole class uses the same value.
     */
    public int getDeviceType() {
        return BaseUtil.getDeviceType();
    }

    public List<Feedback> getFeedbackIssues() {
        return mFeedbackIssues;
    }
    /**
     * Never returns null. An empty id or one not in the list gives a new detached Customer, so
     * writes to it are lost. Use findCustomerInList to tell missing users apart.
     */
    public Customer findCustomer(String rtcUserId) {
        // An empty id returns a detached object without scanning.
        if (TextUtils.isEmpty(rtcUserId)) {
            return new Customer();
        }
        List<Customer> customers = mModel.getAdderList();
        synchronized (customers) {
            for (Customer customer : customers) {
                if (TextUtils.equals(rtcUserId, customer.getRtcUserId())) {
                    return customer;
                }
            }
        }
        // Not added to the list.
        return new Customer();
    }

    /**
     * Returns null when absent; the participant list is scanned under its own lock.
     */
    public Customer findCustomerInList(String rtcId) {
        List<Customer> customers = mModel.getAdderList();
        synchronized (customers) {
            for (Customer customer : customers) {
                if (TextUtils.equals(rtcId, customer.getRtcUserId())) {
                    return customer;
                }
            }
        }
        return null;
    }

    /**
     * Posts even when called on the main thread, so the task always runs on a later loop
     * iteration.
     */
    private void runOnUI(Runnable task) {
        mUIHandler.post(task);
    }

    /**
     * Partial recognition results update the in-progress subtitle line; null or empty text is
     * ignored.
     */
    @Override
    public void recognizing(String text, Map<String, String> translation) {
        if (text == null) {
            LogUtil.d(TAG, "recognizing, no match");
        } else {
            LogUtil.d(TAG, "recognizing, length:", text.length());
        }
        // Null and empty text are both skipped.
        if (!TextUtils.isEmpty(text)) {
            addSubtitleList(text, translation, false);
        }
    }

    /**
     * Final results finish the line and clear mMessageId.
     */
    @Override
    public void recognized(String text, Map<String, String> translate) {
        if (text == null) {
            LogUtil.d(TAG, "recognized, no match");
        } else {
            LogUtil.d(TAG, "recognized, length:", text.length());
        }
        if (!TextUtils.isEmpty(text)) {
            addSubtitleList(text, translate,  true);
        }
    }

    /**
     * Cancellation removes the in-progress subtitle line.
     */
    @Override
    public void canceled(int reason, CancellationErrorCode errorCode, String errorMessage) {
        LogUtil.d(TAG, "canceled, errorCode:" + errorCode);
        removeASubtitle();
    }

    /**
     * Set by onGetSysConfig from the auto-report config.
     */
    public boolean needAutoLogReport() {
        LogUtil.d(TAG, "needAutoLogReport:", mAutoLogReport);
        return mAutoLogReport;
    }

    /**
     * The upload flag changes only when the helper reports an upload attempt. The server path is
     * sent empty if nothing was uploaded.
     */
    public void autoReportLog() {
        // Each call uploads with a new helper; the result arrives through the lambda.
        final LogUploadHelper logHelper = new LogUploadHelper();
        logHelper.uploadLog(LogUploadHelper.Type.AUTO, (isAttempt, success, serverPath) -> {
            LogUtil.d(TAG, "uploadLogAndReport:", isAttempt, ", ", success, ", serverPath:", serverPath);
            if (isAttempt) {
                mAutoReportUploaded = success;
                ReportExecutor.getInstance().feedbackLogAutoReport(success ? serverPath : "");
            }
        });
    }

    /**
     * False until an attempted upload succeeds, and reset on each join.
     */
    public boolean autoReportUploaded() {
        return mAutoReportUploaded;
    }

    /**
     * Uses the current model's meeting id, so the result changes with each join.
     */
    public int getCloudType() {
        return getCloudType(mModel.getConferenceId());
    }

    /**
     * Example: with a range covering "1500", meeting "1500" gives 2; outside it, 3 when
     * HostReplaceUtil.isMango(), else 1.
     */
    public int getCloudType(String meetingId) {
        return isPrivate(meetingId) ? 2 : HostReplaceUtil.isMango() ? 3 : 1;
    }

    public boolean needCheckUpdate() {
        return mNeedCheckUpdate;
    }
    public void setNeedCheckUpdate(boolean checkUpdate) {
        mNeedCheckUpdate = checkUpdate;
    }


    /**
     * Uses the meeting id stored in preferences by joinMeetingInternal.
     */
    public boolean isPrivate() {
        return isPrivate(SPUtil.getInstance().getMeetingId());
    }

    /**
     * True when the meeting id parses as an int inside an inclusive range from system config.
     * Empty ids, ids before ranges are known, and ids that do not parse all give false. Example:
     * range 1000 to 1999 with "1500" gives true; "12a" gives false.
     */
    public boolean isPrivate(String meetingId) {
        LogUtil.d(TAG, "isPrivate meetingId:", meetingId);
        try {
            if (TextUtils.isEmpty(meetingId)) {
                return false;
            }
            // Non-numeric or too-large ids throw here and are caught below, giving false.
            int id = Integer.parseInt(meetingId);
            if (mPrivateRoomRanges == null) {
                return false;
            }
            // Both bounds are inclusive.
            for (PrivateRoomRange range : mPrivateRoomRanges) {
                if (id >= range.getF() && id <= range.getT()) {
                    return true;
                }
            }
        } catch (Exception e) {
            LogUtil.d(TAG, "invalid meetingId id");
        }
        return false;
    }


    /**
     * Names longer than 15 characters keep the first 7 and last 7, joined by space. Example: a
     * 20-character name "ABCDEFGHIJKLMNOPQRST" with "..." gives "ABCDEFG...NOPQRST". Without
     * meetingInfo or a name it returns "".
     */
    public String getCompanyName(String space) {
        if (meetingInfo != null) {
            if (TextUtils.isEmpty(meetingInfo.companyName)) {
                LogUtil.e(TAG, "internalJoinErrorRemind haven't companyName");
                return "";
            } else if (meetingInfo.companyName.length() > 15) {
                // A name of exactly 15 characters or fewer is returned unchanged.
                String name = meetingInfo.companyName;
                String head = name.substring(0, 7);
                String ending = name.substring(name.length() - 7);
                return head.concat(space).concat(ending);
            } else {
                return meetingInfo.companyName;
            }
        } else {
            LogUtil.e(TAG, "internalJoinErrorRemind haven't companyName");
            return "";
        }
    }

    /**
     * One-shot listener: cleared when a response arrives.
     */
    private Callback<List<Parameter.MeetingContactUser>> mGetDeptUsersCallback;
    /**
     * The listener is stored before sending, so a fast response still finds it.
     */
    public void getDepartmentUsers(String shareCode, int deptId, Callback<List<Parameter.MeetingContactUser>> getDeptUsersCallback) {
        LogUtil.i(TAG, "getDepartmentUsers page:", deptId, " ,id:", shareCode);
        mGetDeptUsersCallback = getDeptUsersCallback;
        mSignal.getDepartmentUsers(shareCode, deptId);
    }

    /**
     * The listener is cleared even when the response has no users, in which case it is never
     * called.
     */
    @Override
    public void onGetDepartmentUsers(Parameter.MeetingUsers meetingUsers) {
        if (mGetDeptUsersCallback != null) {
            Callback<List<Parameter.MeetingContactUser>> callback = mGetDeptUsersCallback;
            // Cleared before the call so a new request made from inside the listener is kept.
            mGetDeptUsersCallback = null;
            if (meetingUsers.users != null) {
                callback.callback(Arrays.asList(meetingUsers.users));
            }
        }
    }

    /**
     * The engine events from here to the interfaces are accepted and ignored.
     */
    @Override
    public void onClearDns(boolean success) {

    }

    @Override
    public void onAudioDeviceChanged(HiCloudRTCBase.AudioDeviceEx currentDevice) {

    }

    @Override
    public void onAudioDeviceDisconnected(HiCloudRTCBase.AudioDevice device, @Nullable HiCloudRTCBase.AudioDevice newDevice) {

    }

    @Override
    public void onMessageChannelOpened(boolean result) {

    }

    @Override
    public void onMessageChannelClosed(boolean forceClosure) {

    }

    @Override
    public void onNetworkTypeChanged(HiCloudRTCBase.NetworkType networkType) {

    }

    @Override
    public void onTryToReconnect() {

    }

    /**
     * Returns false for every reason.
     */
    @Override
    public boolean onUnlimitedTimeReconnect(int reason) {
        return false;
    }

    @Override
    public void onCameraReady() {

    }

    @Override
    public void onMicReady() {

    }

    @Override
    public void onTestSpeakerVolume(int volume) {

    }

    @Override
    public void onTestMicVolume(int volume) {

    }


    /**
     * Main UI listener. Every method is called on the thread that delivered the engine or signal
     * event; none is posted through runOnUI.
     */
    public interface ConferenceCallback {

        /**
         * isLocal is true for the local preview's first frame.
         */
        void onFirstFrameAvailable(String rtcId, boolean isLocal);

        /**
         * video true means the main video stream, false means audio. It may be a replay from
         * setConferenceCallback.
         */
        void onUserStream(String rtcId, boolean video, boolean available);

        void onUserSubStream(String rtcId, boolean available);

        void onLocalUserSpeaking();

        void onUserAudioVolume(List<HiCloudRTCBase.AudioVolumeInfo> volumeInfo, int totalVolume, String localRecodeJson);

        /**
         * Called with a null rtc id for the overall quality from statistics.
         */
        void onUserNetworkQuality(String rtcId, HiCloudRTCBase.NetworkQuality networkQuality);

        /**
         * Per-stream quality, with main-or-share and uplink-or-downlink flags.
         */
        void onUserNetworkQuality(String rtcId, boolean isMainStream, boolean isUpLink, HiCloudRTCBase.NetworkQuality status);
        /**
         * Every call in this class passes true.
         */
        void onSubtitleMessage(boolean enable);

        void onQueryVRScenes(Parameter.VRScenes vrScenes, boolean showVrScene);

        void onPrivilegeApply(Parameter.CustPrivilegeApply privilegeApply);

        /**
         * First join in a meeting; rejoins use onReJoinedMeeting.
         */
        void onJoinedMeeting();

        /**
         * May be delivered late from setConferenceCallback with a held detail.
         */
        void onJoinedMeetingFailed(int leaveDetail);

        void onReJoinedMeeting();//重连信令成功

        /**
         * The media room was entered.
         */
        void onRtcEnter();

        /**
         * Optional; reports the room exit code.
         */
        default void onExitRoom(int errCode) {}

        /**
         * Reason 0 after errorLeave, 1 for a requested disconnect and 3 for any other signal
         * disconnect.
         */
        void onRtcDisconnect(int reason);

        /**
         * Called once after onRemoteUsers has processed the whole list.
         */
        void onRemoteUsersFinish();

        void onRtcError(HiCloudRTCCode.HiCloudRTCErrorCode code, String msg);

        void onRtcWarning(HiCloudRTCCode.HiCloudRTCWarningCode code, String msg);

        void onFirstSubVideoFrameAvailable(String rtcId);

        /**
         * true while reconnecting, false when the attempt ends.
         */
        void onRtcReconnect(boolean isReconnecting);

        /**
         * Consulted only for attendees.
         */
        boolean canSubscribe(String rtcId);

        /**
         * Optional; fires only on VHD devices.
         */
        default void onFaceTracing(int faceCount, RectF face) {}

        /**
         * The local mic is already muted when this is called.
         */
        void onHowlingApply();
    }

    /**
     * Receives invitation data from each system config.
     */
    public interface ConferenceInvitationCallBack {
        void onInvitation(String invitationUrl, String tipsAskService, long lastVersion);
    }

    /**
     * Results of user info and nickname requests.
     */
    public interface ConferenceDataCallback {

        /**
         * errCode 0 with data on success; a null info with the status detail on failure.
         */
        void onUserInfo(Parameter.MeetingUserInfo userInfo, int errCode);

        void onNicknameModified(boolean success);
    }

    /**
     * The third argument carries whether the message was addressed to this user, and the message
     * argument is null; messages are read from getMessageList.
     */
    public interface ConferenceChatCallback {
        void onUserMessage(String uId, ConferenceChatMessage message, boolean broadcast);
    }

    /**
     * Meeting and customer privilege and info events. Join, leave, meeting privilege responses and
     * info update responses arrive on the calling thread. The other methods are posted to the main
     * thread, except replays from addUserChangeCallback, which run on the caller's thread.
     */
    public interface UserChangeEvent {
        void onCustomerPrivilegeManageResponse(Parameter.CustomerPrivilegeResponse response, Parameter.ComCustomerInfo customerInfo);

        /**
         * Replays of held broadcasts arrive in addUserChangeCallback on the caller's thread.
         */
        void onCustomerPrivilegeManageBroadcast(Parameter.CustomerPrivilegeBroadcast broadcast, Parameter.ComCustomerInfo customerInfo);

        void onCustomerPrivilegeApplyResponse(Parameter.PrivilegeResponse response, Parameter.ComCustomerInfo customerInfo);

        void onCustomerPrivilegeApplyBroadcast(Parameter.PrivilegeBroadcast broadcast, Parameter.ComCustomerInfo customerInfo);

        void onMeetingPrivilegeManageResponse(Parameter.PrivilegeResponse response);

        /**
         * May be a replay of a broadcast held before any listener existed.
         */
        void onMeetingPrivilegeManageBroadcast(Parameter.MeetingPrivilegeBroadcast broadcast);

        void onCustomerInfoUpdateResponse(Parameter.CustomerInfoUpdateResponse response);

        void onCustomerInfoUpdateBroadcast(Parameter.CustomerInfoUpdateBroadcast userInfoUpdate);

        /**
         * Called after the participant is added to the model.
         */
        void onSignalUserJoin(int customerId, int deviceType, String deviceId, String nickname);

        void onSignalUserLeave(int customerId, int deviceType, String deviceId, int leaveType);
    }

    /**
     * Join progress for one request: onMeetingJoined after the media room is entered, then
     * onMeetingSuccess when the joined response arrives.
     */
    public interface ConferenceJoinCallback {
        /**
         * Called for every joined response, including rejoins.
         */
        void onMeetingSuccess();

        /**
         * Called once the password join is sent and the room entry has started.
         */
        void onMeetingJoined();

        /**
         * code 65537 when a send is refused, otherwise the detail from onStatus.
         */
        void onMeetingFailed(ConferenceError error, int code);
    }

}
