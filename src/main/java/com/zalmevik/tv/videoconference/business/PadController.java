/*
 * Relays commands and state between this TV conference app and a paired pad device, over
 * PairManager's messaging. The singleton registers a websocket callback when it is built. A
 * successful join adds the out-of-meeting listener and pushes account, meeting status and common
 * settings; a leave removes that listener. Incoming "get" requests are answered by packing current
 * state into maps that are sent back as "set" messages. Incoming "send" or "set" messages are
 * split into one Notify per JSON key and posted on the main thread to every registered listener.
 * padKey2Sp and sp2PadKey translate pad key names to and from stored preference keys.
 */
package com.zalmevik.tv.videoconference.business;

import android.app.Activity;
import android.hardware.Camera;
import android.media.AudioManager;
import android.text.TextUtils;
import android.util.Pair;

import androidx.collection.ArrayMap;

import com.zalnovia.im.IMSDK;
import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.conference.pair.PairManager;
import com.zalmevik.conference.rtc.RtcWrapper;
import com.zalmevik.conference.rtc.SPUtil;
import com.zalmevik.conference.task.Callback;
import com.zalmevik.conference.task.TaskService;
import com.zalmevik.conference.util.AppExitManager;
import com.zalmevik.conference.util.BaseUtil;
import com.zalmevik.conference.util.HdmiUtil;
import com.zalmevik.conference.util.JsonUtil;
import com.zalmevik.tv.videoconference.R;
import com.zalmevik.tv.videoconference.activity.EnterActivity;
import com.zalmevik.tv.videoconference.activity.HdmiShowActivity;
import com.zalmevik.tv.videoconference.activity.MeetingActivity;
import com.zalmevik.tv.videoconference.activity.SettingTvActivity;
import com.zalmevik.tv.videoconference.activity.base.BaseTvActivity;
import com.zalmevik.tv.videoconference.entity.ConferenceConfig;
import com.zalmevik.tv.videoconference.entity.CustomerInfo;
import com.zalmevik.tv.videoconference.layout.VideoSettingPanel;
import com.zalmevik.tv.videoconference.service.LoginModule;
import com.zalmevik.tv.videoconference.util.AudioSettingController;
import com.zalmevik.tv.videoconference.util.DeviceStatusManager;
import com.zalmevik.tv.videoconference.util.MeetingUtil;
import com.zalmevik.tv.videoconference.util.TvConst;
import com.zalmevik.tv.videoconference.util.TvUtil;
import com.zalmevik.tv.videoconference.util.VhdCamera;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class PadController {
  private static final String TAG = "PadPairController";

  /**
   * Eagerly created, so the constructor, and with it the websocket callback registration, runs
   * once when the class loads.
   */
  private static final PadController sInstance = new PadController();
  /**
   * Iterating a synchronized list needs the caller to lock the list itself, so both the add/remove
   * paths and the dispatch loop synchronize on this object.
   */
  private final List<Callback<Notify>> mActionCallbacks = Collections.synchronizedList(new ArrayList<>());
  /**
   * Holds only the most recent id per key; a later getActionId call for the same key replaces the
   * earlier entry.
   */
  private final ArrayMap<String, String> mActionIds = new ArrayMap<>();
  /**
   * Set true when a pad-started speaker or mic test begins (value 1) and false when a test is
   * stopped (value 0).
   */
  public boolean mSendVolume;
  /**
   * Created lazily by the audio test handlers and shared with stopAudioDetect and the
   * audioOut/audioIn handlers, so every use checks it for null.
   */
  private AudioSettingController mOutAudioSettingController;

  private PadController() {
    PairManager.get().setWsCallback(new PairManager.WsCallback() {
      @Override
      public void onJoin(int code, String name, String pairCode) {
        // Only code 0 counts as a successful join; only then is the listener attached and the
        // first state pushed, so the pad starts with account, meeting status and common settings.
        if (code == 0) {
          get().onPairStatus(true);
          packSendCustomerInfo(LoginModule.getInstance().isPrivateLogin());
          packSendMeetingStatus();
          packSendSetting();
        }
      }

      // The listener is removed whatever code the leave carries.
      @Override
      public void onLeave(int code, String name, String pairCode) {
        get().onPairStatus(false);
      }

      @Override
      public void onMessage(IMSDK.Msg msg) {
        onReceiveAction(msg.type, msg.api, msg.message);
      }
    });
  }

  public static PadController get() {
    return sInstance;
  }

  public AudioSettingController getOutAudioSettingController() {
    return mOutAudioSettingController;
  }

  public void setOutAudioSettingController(AudioSettingController controller) {
    mOutAudioSettingController = controller;
  }

  /**
   * Builds without a private version fix the environment flag to true, and the other named build
   * fixes it to false; both report 0 synchronously. Every other build lets PairManager decide and
   * call back later.
   */
  public static void getPairEnv(Callback<Integer> callback) {
    if (TvUtil.noPrivateVersion()) {
      PairManager.setEnv(true);
      callback.callback(0);
    } else if (TvUtil.isZigongPolice()) {
      PairManager.setEnv(false);
      callback.callback(0);
    } else {
      PairManager.getPairEnv(callback);
    }
  }

  /**
   * Stops both detections together; does nothing if no controller was ever created.
   */
  public void stopAudioDetect() {
    if (mOutAudioSettingController != null) {
      mOutAudioSettingController.stopMicDetect();
      mOutAudioSettingController.stopSpeakerDetect();
    }
  }

  /**
   * List.add keeps duplicates, so a second connect without a leave between them registers the
   * listener twice, and each Notify is then handled twice.
   */
  public void onPairStatus(boolean connected) {
    LogUtil.i(TAG, "onPairStatus:", connected);
    if (connected)
      addActionListener(OUT_MEETING_LISTENER);
    else
      removeActionListener(OUT_MEETING_LISTENER);
  }

  /**
   * 接收手机发送的指令
   */
  public void onReceiveAction(@PairManager.Type String type, @PairManager.Method String api, String message) {
    // "get" requests only trigger a push of current state and never change anything; unknown api
    // names are ignored. The two av apis differ only in the meeting flag passed to packSendAv.
    if ("get".equals(type)) {
      if ("setting.account".equals(api)) {
        packSendCustomerInfo(LoginModule.getInstance().isPrivateLogin());
      } else if ("meeting.status".equals(api)) {
        packSendMeetingStatus();
      } else if ("meeting.control".equals(api)) {
        packSendMeetingControl();
      } else if ("meeting.setting".equals(api)) {
        packSendMeetingSetting();
      } else if ("meeting.av".equals(api)) {
        packSendAv(true);
      } else if ("setting.common".equals(api)) {
        packSendSetting();
      } else if ("setting.av".equals(api)) {
        packSendAv(false);
      }
    } else if ("send".equals(type) || "set".equals(type)) {
      // Each top-level key becomes its own Notify. Booleans become 1 or 0 so that handlers can
      // always cast to int; e.g. {"mic":true} yields Notify(api,"mic",1). On a parse error the
      // message is logged and dropped, though keys already dispatched stay posted.
      try {
        JSONObject json = new JSONObject(message);
        Iterator<String> it = json.keys();
        while (it.hasNext()) {
          String key = it.next();
          Object value = json.get(key);
          LogUtil.i(TAG, "onReceiveAction:", type, " > ", api, ":", key, " > ", value);
          if (value instanceof Boolean)
            value = (Boolean) value ? 1 : 0;
          synchronized (mActionCallbacks) {
            for (Callback<Notify> callback : mActionCallbacks) {
              // A fresh effectively-final copy is needed because value is reassigned above and the
              // lambda captures it.
              Object finalValue = value;
              // Listeners run later on the main thread, but the list is read now, so a listener
              // removed before its task runs still receives the Notify.
              TaskService.getInstance().postTaskInMain(() -> callback.callback(new Notify(api, key, finalValue)));
            }
          }
        }
      } catch (Exception e) {
        LogUtil.e(TAG, "onReceiveAction err:", e);
      }
    } else if ("group.release".equals(api)) {
      Activity activity = AppExitManager.getInstance().currentActivity();
      TaskService.getInstance().postTaskInMain(() -> {
        if (activity != null && !(activity instanceof MeetingActivity))
          if (activity instanceof BaseTvActivity)
            ((BaseTvActivity) activity).showRemindDialog(activity.getString(R.string.meetting_control_remove_pair), false, true, null);
      });
    }
  }

  /**
   * The parameter chooses which CustomerInfo is read, but accType is computed from
   * isPrivateLogin() at call time, not from the parameter.
   */
  public void packSendCustomerInfo(boolean privateLogin) {
    CustomerInfo customerInfo = LoginModule.getInstance().getInfo(privateLogin);
    Map<String, Object> data = new ArrayMap<>();
    data.put("customerId", customerInfo.customerId);
    data.put("subscriberId", customerInfo.subscriberId);
    data.put("token", customerInfo.token);
    data.put("nickname", customerInfo.nickName);
    data.put("avatar", customerInfo.avatar);
    data.put("status", customerInfo.loginStatus);
    data.put("accType", LoginModule.getInstance().isPrivateLogin() ? 1 : 0);
    PairManager.get().send("set", "setting.account", data);
  }

  /**
   * A running meeting screen builds its own status reply; without one, status 0 is sent.
   */
  public void packSendMeetingStatus() {
    MeetingActivity meetingActivity = AppExitManager.getInstance().find(MeetingActivity.class);
    if (meetingActivity != null) {
      meetingActivity.packSendMeetingStatus();
    } else {
      PairManager.get().sendSet("meeting.status", "status", 0);
    }
  }

  /**
   * With no meeting screen open, an empty map is still sent. dualScreen is 0 without multiple
   * displays, 2 while extending and 1 otherwise.
   */
  public void packSendMeetingControl() {
    Map<String, Object> data = new ArrayMap<>();
    MeetingActivity meetingActivity = AppExitManager.getInstance().find(MeetingActivity.class);
    if (meetingActivity != null) {
      data.put("mic", meetingActivity.padStatusMic);
      data.put("camera", meetingActivity.padStatusCamera);
      data.put("switchLayout", meetingActivity.mLayoutFlag);
      data.put("shareVideo", meetingActivity.isSharing() ? 1 : 0);
      data.put("shareBoard", meetingActivity.isWBShareMode() ? 1 : 0);
      data.put("dualScreen", !HdmiUtil.hasMultiDisplay() ? 0 : (meetingActivity.isDualScreenExtending() ? 2 : 1));
    }
    PairManager.get().send("set", "meeting.control", data);
  }

  /**
   * No reply is sent when there is no meeting screen; the reply is built on that activity's UI
   * thread.
   */
  public void packSendMeetingSetting() {
    MeetingActivity meetingActivity = AppExitManager.getInstance().find(MeetingActivity.class);
    if (meetingActivity != null)
      meetingActivity.runOnUiThread(meetingActivity::packSendMeetingSetting);
  }

  /**
   * Switches go out as 1/0 with the given defaults. noticeInOut is -1 when getNoMeetingRemind() is
   * 1, otherwise the stored remind value. hdmiIn is -1 when the device cannot take HDMI input,
   * otherwise 1 if plugged and 0 if not.
   */
  public void packSendSetting() {
    Map<String, Object> data = new ArrayMap<>();
    addPadSettingSwitch(data, "inspire", true);
    addPadSettingSwitch(data, "videoHighRes", false);
    addPadSettingSwitch(data, "autoUpdate", true);
    addPadSettingSwitch(data, "randomPwd", false);
    SPUtil sp = SPUtil.getInstance();
    data.put("feedbackAfter", sp.showAskFeedback() ? 1 : 0);
    data.put("muteMode", SPUtil.getInstance().forceMuteEnter());
    data.put("shareRight", SPUtil.getInstance().isAllShareDesktop() ? 1 : 0);
    data.put("noticeInOut", sp.getNoMeetingRemind() == 1 ? -1 : sp.getMeetingRemind());
    data.put("meetingId", sp.getMeetingId());
    data.put("hdmiIn", TvUtil.canHdmiIn() ? (TvConst.HDMI_IN_PLUGGED ? 1 : 0) : -1);
    data.put("integAudioPlug", DeviceStatusManager.checkConnectingUsbIntegratedAudio() ? 1 : 0);
    data.put("hdmiShare", HdmiShowActivity.exist() ? 1 : 0);
    data.put("systemVolume", TvUtil.transSystemVolume(AudioManager.STREAM_MUSIC, DeviceStatusManager.getAudioManager().getStreamVolume(AudioManager.STREAM_MUSIC)));
    PairManager.get().send("set", "setting.common", data);
  }

  /**
   * Reads the stored flag under the translated key; e.g. "inspire" reads "voice_activate" with
   * default true and puts 1. The cast needs the stored value to be a Boolean.
   */
  private static void addPadSettingSwitch(Map<String, Object> data, @PairManager.Key String key, boolean defValue) {
    boolean on = (boolean) SPUtil.getInstance().get(padKey2Sp(key), defValue);
    data.put(key, on ? 1 : 0);
  }

  /**
   * Refreshes only when a settings screen is open, and posts to the main thread because callers
   * may run elsewhere.
   */
  public static void refreshSettingActivity() {
    SettingTvActivity activity = AppExitManager.getInstance().find(SettingTvActivity.class);
    if (activity != null)
      TaskService.getInstance().postTaskInMain(activity::refreshShowFragment);
  }

  /**
   * Three keys have dedicated setters: mute and remind keep the raw pos, and desktop sharing
   * stores pos == 1. Any other key is stored as the boolean pos == 1, e.g. ("voice_activate", 0)
   * stores false.
   */
  public static void setSettingValue(String key, final int pos) {
    LogUtil.i(TAG, "setSettingValue key:", key, "pos", pos);
    if ("muteEnteringMeeting".equals(key)) {
      SPUtil.getInstance().setMuteEnter(pos);
    } else if ("allShareDeskTop".equals(key)) {//共享桌面
      SPUtil.getInstance().setAllShareDesktop(pos == 1);
    } else if ("hintEnterExitMeeting".equals(key)) {
      SPUtil.getInstance().setMeetingRemind(pos);
    } else {
      boolean mode = pos == 1;
      SPUtil.getInstance().put(key, mode);
    }
  }

  /**
   * 音视频信息
   */
  public void packSendAv(boolean meeting) {
    // Bit flags: 1 for a built-in mic, 2 for external mic support, 4 for isVhd. E.g. built-in mic
    // plus external support on a non-VHD device gives 3.
    int audioInFlag = TvUtil.noBuiltInMic() ? 0 : 1;
    if (TvUtil.supportExtMic())
      audioInFlag += 2;
    if (TvUtil.isVhd())
      audioInFlag += 4;

    // On isVhd devices this is 13 for isVhdT and 15 otherwise. Elsewhere it is 2 on an rk3588 with
    // a USB speaker connected, else 1.
    int audioOutFlag = TvUtil.isVhd() ? (BaseUtil.isVhdT() ? 1 : 3) + 12 : (BaseUtil.isRk3588() && DeviceStatusManager.checkConnectingUsbSpeaker() ? 2 : 1);

    boolean hasBuiltInCamera = hasBuiltInCamera();
    // Bit 1 for a built-in camera, bit 2 for isVhdT or rk3588, and bit 4 for T632 or an rk3588
    // reporting more than two cameras.
    int videoFlag = hasBuiltInCamera ? 1 : 0;
    if (BaseUtil.isVhdT() || BaseUtil.isRk3588())
      videoFlag += 2;
    if (BaseUtil.isT632() || (BaseUtil.isRk3588() && Camera.getNumberOfCameras() > 2))
      videoFlag += 4;

    // Inside a meeting on non-T VHD devices the flag becomes a single bit for the chosen speaker;
    // e.g. speaker type 2 gives 2^2 = 4.
    if (meeting && BaseUtil.isVhd() && !BaseUtil.isVhdT())
      audioOutFlag = (int) Math.pow(2, SPUtil.getInstance().getSpeakerType());

    Map<String, Object> map = new ArrayMap<>();
    map.put("audioInFlag", audioInFlag);
    map.put("audioOutFlag", audioOutFlag);
    map.put("audioAlgoFlag", SPUtil.getInstance().getAudioAlg());
    map.put("audioAlgo", SPUtil.getInstance().getAudioAlgSelect());
    map.put("videoFlag", videoFlag);
    map.put("videoMirror", SPUtil.getInstance().getMirrorImage() ? 1 : 0);
    map.put("supportPTZ", TvUtil.hasPanTilt() ? 1 : 0);
    map.put("audioOut", SPUtil.getInstance().getSpeakerType());
    map.put("audioIn", SPUtil.getInstance().getMicType());
    map.put("videoSwitch", cameraId2PairId(SPUtil.getInstance().getCameraId()));
    map.put("builtCameraType", VideoSettingPanel.getPadBuiltCameraType());
    addPadSettingSwitch(map, "musicMode", false);
    addPadSettingSwitch(map, "videoClarityFirst", false);
    // The three audio-processing switches are reported only for the out-of-meeting settings api.
    if (!meeting) {
      addPadSettingSwitch(map, "noiseCancel", true);
      addPadSettingSwitch(map, "echoCancel", true);
      addPadSettingSwitch(map, "micAutoGain", true);
    }

    PairManager.get().send("set", meeting ? "meeting.av" : "setting.av", map);
  }

  /**
   * VHD devices have a built-in camera unless they are T632 or C8ZS; other devices have one when
   * commercial or when they have a social camera.
   */
  public static boolean hasBuiltInCamera() {
    if (BaseUtil.isVhd())
      return !(BaseUtil.isT632() || BaseUtil.isC8ZS());
    else
      return TvUtil.isCommercial() || TvUtil.hasSocialCamera();
  }

  /**
   * Changes ids only on isVhdT. Ids above 1 drop by one, then T632 adds one back; e.g. plain
   * isVhdT camera 2 gives pair id 1, and T632 camera 3 gives 2 and then 3.
   */
  public static int cameraId2PairId(final int cameraId) {
    int ret = cameraId;
    if (BaseUtil.isVhdT()) {
      if (cameraId > 1)
        ret--;
      if (BaseUtil.isT632())
        ret++;
    }
    LogUtil.i(TAG, "cameraId2PairId:", cameraId, " -> ", ret);
    return ret;
  }

  /**
   * Reverses cameraId2PairId: T632 subtracts one first, then any result of 1 or more rises by one.
   * E.g. plain isVhdT pair id 1 gives camera 2, and pair id 0 stays 0.
   */
  public static int pairId2CameraId(final int pairId) {
    int ret = pairId;
    if (BaseUtil.isVhdT()) {
      if (BaseUtil.isT632())
        ret--;
      if (ret >= 1)
        ret++;
    }
    LogUtil.i(TAG, "pairId2CameraId:", pairId, " -> ", ret);
    return ret;
  }

  /**
   * The id is the key followed by the current millisecond time, so two calls within the same
   * millisecond return the same id.
   */
  public String getActionId(@PairManager.Key String key) {
    String id = key + System.currentTimeMillis();
    mActionIds.put(key, id);
    return id;
  }

  /**
   * Null callbacks are ignored here and in removeActionListener.
   */
  public void addActionListener(Callback<Notify> callback) {
    LogUtil.i(TAG, "addActionListener:", callback);
    if (callback != null)
      synchronized (mActionCallbacks) {
        mActionCallbacks.add(callback);
      }
  }

  public void removeActionListener(Callback<Notify> callback) {
    LogUtil.i(TAG, "removeActionListener:", callback);
    if (callback != null)
      synchronized (mActionCallbacks) {
        mActionCallbacks.remove(callback);
      }
  }

  /**
   * 手机端和sp参数的转换
   */
  public static String padKey2Sp(@PairManager.Key String key) {
    // Keys without an entry pass through unchanged, so names shared by the pad and the preferences
    // need no mapping.
    if ("inspire".equals(key))
      return "voice_activate";
    if ("hidePip".equals(key))
      return "hideWindow";
    if ("saveMinutes".equals(key))
      return "saveChatMeetingRecord";
    if ("muteMode".equals(key))
      return "muteEnteringMeeting";
    if ("shareRight".equals(key))
      return "allShareDeskTop";
    if ("noticeInOut".equals(key))
      return "hintEnterExitMeeting";
    if ("audioMute".equals(key))
      return "allowMuteForJoiner";
    if ("videoMute".equals(key))
      return "allowOpenCamera";
    if ("watermark".equals(key))
      return "openWaterMark";
    if ("password".equals(key))
      return "passwordEnter";
    if ("noiseCancel".equals(key))
      return "noise_cancellation";
    if ("echoCancel".equals(key))
      return "echo_cancellation";
    if ("micAutoGain".equals(key))
      return "voice_gain";
    if ("videoHighRes".equals(key))
      return "heigh_resolution";
    if ("feedbackAfter".equals(key))
      return "ask_for_feedback";
    if ("autoUpdate".equals(key))
      return "auto_update";
    if ("musicMode".equals(key))
      return "music_mode";
    if ("audioAlgo".equals(key))
      return "audioAlgSelect";
    if ("videoClarityFirst".equals(key))
      return "videoHighResFirst";
    if ("randomPwd".equals(key))
      return "autoFillPassword";
    return key;
  }

  public static @PairManager.Key
  String sp2PadKey(String key) {
    // Mirrors each of the twenty mappings in padKey2Sp; unmatched keys are returned as given.
    if ("voice_activate".equals(key))
      return "inspire";
    else if ("hideWindow".equals(key))
      return "hidePip";
    else if ("saveChatMeetingRecord".equals(key))
      return "saveMinutes";
    else if ("muteEnteringMeeting".equals(key))
      return "muteMode";
    else if ("allShareDeskTop".equals(key))
      return "shareRight";
    else if ("hintEnterExitMeeting".equals(key))
      return "noticeInOut";
    else if ("allowMuteForJoiner".equals(key))
      return "audioMute";
    else if ("allowOpenCamera".equals(key))
      return "videoMute";
    else if ("openWaterMark".equals(key))
      return "watermark";
    else if ("passwordEnter".equals(key))
      return "password";
    else if ("noise_cancellation".equals(key))
      return "noiseCancel";
    else if ("echo_cancellation".equals(key))
      return "echoCancel";
    else if ("voice_gain".equals(key))
      return "micAutoGain";
    else if ("heigh_resolution".equals(key))
      return "videoHighRes";
    else if ("ask_for_feedback".equals(key))
      return "feedbackAfter";
    else if ("auto_update".equals(key))
      return "autoUpdate";
    else if ("music_mode".equals(key))
      return "musicMode";
    else if ("audioAlgSelect".equals(key))
      return "audioAlgo";
    else if ("videoHighResFirst".equals(key))
      return "videoClarityFirst";
    else if ("autoFillPassword".equals(key))
      return "randomPwd";
    return key;
  }

  public static boolean isAVSwitch(String key) {
    // Takes stored preference keys, not pad keys, and covers the four audio switches that the
    // setting.av handler also groups together.
    return "music_mode".equals(key) || "noise_cancellation".equals(key) || "echo_cancellation".equals(key) || "voice_gain".equals(key);
  }

  /**
   * Attached only while paired. It dispatches first on the api (method) and then on the key.
   * Values used with (int) casts must arrive as Integers, which onReceiveAction ensures for
   * booleans.
   */
  private final Callback<Notify> OUT_MEETING_LISTENER = notify -> {
    String key = notify.key;
    int type;
    LogUtil.i(TAG, "out, method:", notify.method, ", key:", notify.key, " ,value:", notify.value);
    if ("action".equals(notify.method)) {
      if ("joinMeeting".equals(notify.key)) {//加入会议
        // The value must be a non-empty JSON string describing the conference; anything else is
        // ignored.
        if (notify.value instanceof String && !TextUtils.isEmpty((String) notify.value)) {
          ConferenceConfig config = JsonUtil.fromJson((String) notify.value, ConferenceConfig.class);
          MeetingUtil.silentJoinMeeting(config, true);
        }
      } else if ("rejoinMeeting".equals(notify.key)) {//回到会议
        try {
          // A "type" of 1 requests the same meeting; a missing type defaults to -1 and gives
          // false. Bad JSON or a non-string value is logged and ignored.
          JSONObject rejoinMeetingObject = new JSONObject((String) notify.value);
          boolean reJoinSameMeeting = rejoinMeetingObject.optInt("type", -1) == 1;
          MeetingUtil.padRejoinMeeting(reJoinSameMeeting, null);
        } catch (Exception e) {
          LogUtil.e(TAG, "onRejoinMeeting err:", e);
        }
      } else if ("joinPwd".equals(notify.key)) {
        // The value is passed as a join password, with no same-meeting choice.
        MeetingUtil.padRejoinMeeting(null, (String) notify.value);
      } else if ("cameraPT".equals(notify.key)) {
        // Values 0, 4, 6 and 2 map to steps of (0,-10), (0,10), (-10,0) and (10,0); any other
        // value does nothing.
        type = (int) notify.value;
        switch (type) {
          case 0:
            VhdCamera.adjustCameraPT(0, -10);
            break;
          case 4:
            VhdCamera.adjustCameraPT(0, 10);
            break;
          case 6:
            VhdCamera.adjustCameraPT(-10, 0);
            break;
          case 2:
            VhdCamera.adjustCameraPT(10, 0);
            break;
        }
      } else if ("cameraZ".equals(notify.key)) {
        type = (int) notify.value;
        // Value 1 zooms by -1; any other value zooms by +1.
        VhdCamera.adjustCameraZ(type == 1 ? -1 : 1);
      } else if ("refreshAcc".equals(notify.key)) {
        LoginModule.getInstance().sdkAutoLogin(PairManager.isPublicEnv(), null, null);
      } else if ("audioOutTest".equals(notify.key)) {
        // Audio tests are refused while a meeting exists. Any running detection is stopped first;
        // 0 then releases the worker thread, 1 lazily creates the controller and starts speaker
        // detection, and any other value only stops.
        if (MeetingActivity.exist())
          return;
        stopAudioDetect();
        type = (int) notify.value;
        if (type == 0) {
          if (mOutAudioSettingController != null) {
            mOutAudioSettingController.releaseThread();
          }
          mSendVolume = false;
        }
        if (type == 1) {
          if (mOutAudioSettingController == null) {
            mOutAudioSettingController = new AudioSettingController();
          }
          mOutAudioSettingController.detectSpeaker();
          mSendVolume = true;
        }
      } else if ("audioInTest".equals(notify.key)) {
        // Same flow as the speaker test, but value 1 starts mic detection.
        if (MeetingActivity.exist()) {
          return;
        }
        stopAudioDetect();
        type = (int) notify.value;
        if (type == 0) {
          if (mOutAudioSettingController != null) {
            mOutAudioSettingController.releaseThread();
          }
          mSendVolume = false;
        }
        if (type == 1) {
          if (mOutAudioSettingController == null) {
            mOutAudioSettingController = new AudioSettingController();
          }
          mOutAudioSettingController.detectMic(true);
          mSendVolume = true;
        }
      } else if ("commonDialog".equals(key)) {
        // When the pair's second value is 1, the dialog identified by the first value is
        // dismissed, and only if the entry screen is open.
        Pair<Integer, Integer> pair = PairManager.getDialogPopVal(notify.value);
        EnterActivity activity = AppExitManager.getInstance().find(EnterActivity.class);
        if (pair != null && activity != null) {
          int pad = pair.second;
          if (pad == 1) {//隐藏弹窗
            activity.dismissCommonDialog(pair.first);
          }
        }
      } else if ("videoSwitch2".equals(key) && BaseUtil.isC8C9()) {
        // Handled only on C8C9 devices: a simulated key 278 is sent, and the built-in camera type
        // is reported one second later to the av api that matches whether a meeting exists.
        TvUtil.simulateKeystroke(278);
        TaskService.getInstance().postTaskInMain(() ->
            PairManager.get().sendSet(MeetingActivity.exist() ? "meeting.av" : "setting.av",
                "builtCameraType", VideoSettingPanel.getPadBuiltCameraType()), 1000L);
      }
    } else if ("setting.common".equals(notify.method)) {
      if ("systemVolume".equals(key)) {
        // The value is passed straight to the system volume setter.
        TvUtil.setSystemVolume((int) notify.value, false);
      } else if ("hdmiShare".equals(key)) {
        // Any HDMI view is closed first and relaunched only for value 1 when no meeting exists, so
        // value 0 simply closes it.
        HdmiShowActivity.exitHdmi();
        if (!MeetingActivity.exist())
          if ((int) notify.value == 1)
            HdmiShowActivity.launchHdmi(BaseUtil.sApp);
      } else {
        // Other common keys are translated to preference names and stored, then an open settings
        // screen is refreshed.
        setSettingValue(padKey2Sp(key), (int) notify.value);
        PadController.refreshSettingActivity();
      }
    } else if ("setting.av".equals(notify.method)) {
      // Speaker detection stops before the type changes; the choice is persisted, broadcast as an
      // event and applied.
      if ("audioOut".equals(key)) {
        if (mOutAudioSettingController != null)
          mOutAudioSettingController.stopSpeakerDetect();
        int v = (int) notify.value;
        SPUtil.getInstance().setSpeakerType(v);
        EventBus.getDefault().post(new DeviceStatusManager.AutoChangeSpeakerEvent(v));
        TvUtil.setSpeakerType(v);
      } else if ("audioIn".equals(key)) {
        if (mOutAudioSettingController != null)
          mOutAudioSettingController.stopMicDetect();
        int v = (int) notify.value;
        SPUtil.getInstance().setMicType(v);
        EventBus.getDefault().post(new DeviceStatusManager.AutoChangeMicEvent(v));
        TvUtil.setMicType(v);
      } else if ("videoSwitch".equals(key)) {
        // Pad ids are converted back to camera ids before they are stored and broadcast.
        int v = pairId2CameraId((int) notify.value);
        SPUtil.getInstance().setCameraId(v);
        EventBus.getDefault().post(new DeviceStatusManager.SwitchCameraEvent(v));
      } else if ("videoMirror".equals(key)) {
        boolean mirror = (int) notify.value == 1;
        SPUtil.getInstance().setMirrorImage(mirror);
        EventBus.getDefault().post(new DeviceStatusManager.SetVideoMirrorEvent(mirror));
      } else if ("videoClarityFirst".equals(key)) {
        boolean on = (int) notify.value == 1;
        // Stored directly under the same preference key that padKey2Sp gives for
        // videoClarityFirst.
        SPUtil.getInstance().put("videoHighResFirst", on);
        EventBus.getDefault().post(new DeviceStatusManager.SetVideoHiResEvent(on));
      } else if ("musicMode".equals(key)
              || "noiseCancel".equals(key)
              || "echoCancel".equals(key)
              || "micAutoGain".equals(key)) {
        setSettingValue(padKey2Sp(key), (int) notify.value);
        refreshSettingActivity();
      } else if ("audioAlgo".equals(key)) {
        // After the algorithm choice is stored, the RTC engine parameters are reapplied so that it
        // takes effect.
        SPUtil.getInstance().setAudioAlgSelect((int) notify.value);
        RtcWrapper.rtcEngine().setRtcParameters();
        refreshSettingActivity();
      }
    }
  };

  /**
   * One key/value pair from a pad message. method holds the message api, and value is the JSON
   * value with booleans already turned into 1 or 0.
   */
  public static class Notify {
    @PairManager.Method
    public String method;
    @PairManager.Key
    public String key;
    public Object value;

    public Notify(String method, String key, Object value) {
      this.method = method;
      this.key = key;
      this.value = value;
    }
  }
}
