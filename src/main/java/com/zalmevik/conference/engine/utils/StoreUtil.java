/*
 * Persists the conference client's settings and per-account data in Android SharedPreferences
 * through one process-wide instance. Call init before any other instance method, since every
 * getter and setter uses the preferences and editor fields it fills. Global values use fixed keys,
 * and some append a cloud type number so public and private cloud values stay apart. Per-account
 * values go through an inner UserInfoSession whose keys end with a user id. init,
 * loadUserInfoIfSaved, switchPairUser, switchPadUser and loadAnonymousUserInfoIfSaved choose which
 * session is active, and account setters do nothing while none exists.
 */
package com.zalmevik.conference.engine.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.zalnovia.account.Constants;
import com.zalmevik.conference.util.AESUtil;
import com.zalmevik.conference.util.BaseConst;
import com.zalmevik.conference.util.BaseUtil;
import com.zalmevik.conference.util.JsonUtil;
import com.zalmevik.conference.util.NumberUtil;

import java.util.HashSet;
import java.util.Set;

public class StoreUtil {
    private static final String TAG = "StoreUtil";
    /**
     * Each constant below is the preference key its value is stored under, so renaming one leaves
     * values already on the device under the old name, where nothing reads them.
     */
    public static final String AUDIO_IN_FLAG = "audioInFlag";
    public static final String AUDIO_OUT_FLAG = "audioOutFlag";
    public static final String AUDIO_OUT_FLAG_IN_MEETING = "audioOutFlagInMeeting";
    public static final String VIDEO_FLAG = "videoFlag";
    public static final String AUDIO_IN_SWITCH = "audioInSwitch";
    public static final String AUDIO_OUT_SWITCH = "audioOutSwitch";
    public static final String VIDEO_SWITCH = "videoSwitch";
    public static final String VIDEO_MIRROR = "videoMirror";
    public static final String WIFI_AUTO_DOWNLOAD = "wifiAutoDownload";
    public static final String INSPIRE = "inspire";
    public static final String TV_AUTO_UPDATE = "tvAutoUpdate";
    public static final String AUDIO_ALG_FLAG = "audioAlgFlag";
    public static final String AUDIO_ALG = "audioAlg";
    public static final String HIGH_DEFINITION = "highDefinition";
    public static final String VIDEO_CLARITY_FIRST = "videoClarityFirst";
    public static final String SUPPORT_PTZ = "supportPTZ";
    public static final String BUILT_CAMERA_TYPE = "builtCameraType";
    /**
     * Read and written by setHowlingDetect and getHowlingDetect in the shared file, with no user
     * suffix.
     */
    private static final String HOWLING_DETECT = "howlingDetect";
    /**
     * Used only as a prefix inside UserInfoSession, which appends the session's user id so each
     * account keeps its own value.
     */
    public static final String SAVECHAT = "saveChat";
    public static final String SHARESCREENDIRECTLY = "shareScreenDirectly";
    /**
     * A per-user prefix as well; UserInfoSession stores an int under it with the user id appended.
     */
    public static final String HINTMEETINGINOUT3 = "hintMeetingInOut3";
    public static final String MUTE_MODE = "muteMode";
    public static final String ALLOWREMOVEMUTE = "allowRemoveMute";
    /**
     * UserInfoSession appends both the user id and the cloud type number to this prefix, so scope
     * is kept per account and per cloud.
     */
    public static final String MEETING_SCOPE = "meetingScope";
    /**
     * The JL_CLASS setters write these keys only when BaseUtil.isJlClass() is true; the notify
     * flag is the exception and is written unconditionally.
     */
    public static final String JL_CLASS_LAST_LOGIN_NAME = "class_last_login_name";
    public static final String JL_CLASS_LAST_LOGIN_PWD = "class_last_login_password";
    public static final String JL_CLASS_BIND_CLASS_NAME = "class_last_bind_class_name";
    public static final String JL_CLASS_BIND_CLASS_INFO = "class_last_bind_class_info";
    public static final String JL_CLASS_BIND_CLASS_ID = "class_last_bind_class_id";
    public static final String JL_CLASS_BIND_NOTIFY = "class_last_bind_notify";

    public static final String AUDIO_ENHANCE = "audioEnhance";
    public static final String VOICE_GAIN = "voiceGain";
    public static final String NOISE_DETECT = "noiseDetect";
    public static final String ECHO_CANCEL = "echoCancel";

    public static final String RTC_AREA_CODE = "rtcAreaCode";
    public static final String MEETING_PAIR = "pairInfo";
    public static final String MEETING_PAIR_RELATION = "pairRelation";
    public static final String VR_BG_SELECT_INDEX = "vrBgSelectIndex";
    public static final String VR_BG_SELECT = "vrBgSelect";
    public static final String VR_BG_SELECT_OP = "vrBgSelectOp";
    public static final String VR_BG_SELECT_OP_ORI = "vrBgSelectOpOri";

    public static final String TV_MEETING_ID = "tvMeetingId";
    public static final String TV_MEETING_PWD = "tvMeetingPwd";
    public static final String MUSIC_MODE = "musicMode";
    /**
     * setIMInfo and getIMInfo append a caller-supplied key to this prefix, so several independent
     * entries can coexist.
     */
    public static final String HI_CHAT_IM_INFO="hiChatIMInfo";
    public static final String HI_CHAT_OPENID="hiChatOpenId";
    /**
     * Read by switchPadUser through the generic get method; nothing in this class writes it except
     * through put.
     */
    public static final String PAD_USER_ID="padUserId";
    public static final String HI_CHAT_REMOVE_RING_LIST="hiChatRemoveRingList";
    /**
     * Per-user prefix used by UserInfoSession's watermark getter and setter.
     */
    public static final String WATERMARK_ONOFF = "watermarkOnOff";

    public static final String BEAUTIFY = "beautify";
    public static final String BEAUTIFY_TOAST = "beautify_toast";
    public static final String BEAUTIFY_OPTIONS = "beautify_options";
    public static final String SAVED_OPTIONS = "saved_options";

    /**
     * The key values are stored once globally, while the matching region values are stored per
     * cloud type.
     */
    private static final String MICROSOFT_SPEECH_KEY = "microSoftSpeechKey";
    private static final String MICROSOFT_SPEECH_REGION = "microSoftSpeechRegion";
    private static final String MICROSOFT_TRANS_SPEECH_KEY = "microTransSoftSpeechKey";
    private static final String MICROSOFT_TRANS_SPEECH_REGION = "microTransSoftSpeechRegion";

    /**
     * Instance fields rather than static constants, but fixed per object; SP_NAME is the file name
     * init(Context) opens.
     */
    private final String SP_NAME = "VideoConference";
    private final String LICENCE_AGREED = "licenceAgreed";
    private static final String APP_MEETING_NICK_NAME = "appMeetingNickName";
    private static final String LANGUAGE = "language";
    /**
     * Also used as the name of a separate preferences file in clearSdkDeviceId, not only as a key.
     */
    private static final String DEVICE_ID_2 = "deviceId2";
    private static final String DEVICE_ID_SDK = "thirdDeviceCode";
    private static final String DEVICE_SERIAL = "deviceSerial";
    private static final String HAS_SET_CAMERA = "hasSetCamera";
    private static final String HAS_SET_MIC = "hasSetMic";
    private static final String HAS_STARTED_TO_INSTALL = "hasStartedToInstall";
    private static final String FIRST_IN_MEETING = "firstInMeeting";
    private static final String OPEN_CAMERA = "openCamera";
    private static final String OPEN_MICROPHONE = "openMicroPhone";
    private static final String IN_MEETING = "inMeeting";
    private static final String CRASH_LEAD_TO_RECYCLE = "crashLeadToRecycle";
    private static final String HAS_REPORT_CRASH = "hasReportCrash";
    /**
     * Only removed, never read: isFeedbackShow deletes it and reads FEEDBACK_SHOW1 instead.
     */
    private static final String FEEDBACK_SHOW = "feedbackShow";
    public static final String FEEDBACK_SHOW1 = "feedbackShow1";
    private static final String FEEDBACK_CONTENT = "feedbackContent";
    private static final String FEEDBACK_ISSUES = "feedbackIssues";
    private static final String FEEDBACK_PHONE = "feedbackPhone";
    private static final String LAST_PHONE_FOR_GET_CODE = "lastPhoneForGetCode";
    private static final String LAST_TIME_FOR_GET_CODE = "lastTimeForGetCode";
    private static final String LATEST_VERSION_CODE = "latestVersionCode";
    private static final String LAST_USER_ID = "lastUserId";
    private static final String UPLOAD_LOG_PATH = "uploadLogPath";
    private static final String LOGIN_USER_ID = "loginUserId";
    private static final String FAKE_MAC = "fakeMac";
    private static final String RECOVER_STATE = "recoverState";
    private static final String SWITCH_TO_ANONYMOUS = "switchToAnonymous";
    public static final String AUTO_RECEIVE_CALL = "autoReceiveCall";
    public static final String AUTO_FILL_PASSWORD = "autoFillPassword";
    private static final String USE_RANDOM_MEETINGID = "useRandomMeetingId";
    public static final String USE_CLOUD_RECORD = "useCloudRecord";
    private static final String PASSWORD_TYPE = "passwordType";

    private static final String TIP_ASK_SERVICE = "tipAskService";
    private static final String TIP_ASK_CLOUD_RECORD = "tipAskCloudRecord";
    /**
     * Combined with a cloud type suffix, as are the other keys whose setters take a cloud type.
     */
    private static final String SYSTEM_CONFIG = "systemConfig";
    private static final String JOIN_ADVANCE_TIME = "joinInAdvanceTime";
    private static final String ROOM_ID = "roomId";
    private static final String LOCAL_USER_RTC_ID = "localUserRtcId";
    private static final String INVITATION_URL = "invitationUrl";
    private static final String ACCOUNT_RIGHTS_HINT = "accountRightsHint";
    private static final String SELECT_ROOM_RANGE_TIPS = "selectRoomRangeTips";

    /**
     * Both stay null until init runs, so any call before init throws NullPointerException.
     */
    private SharedPreferences sharedPreference;
    /**
     * One editor reused for every global write: each setter puts its value, then commits
     * synchronously on the calling thread.
     */
    private SharedPreferences.Editor editor;
    /**
     * Null until a user id is known; account getters then return fixed fallbacks such as "", 0 or
     * true instead of reading storage.
     */
    private UserInfoSession infoSession = null;

    private final String PAIR_USER_ID = "pairUserId";
    private final String ANONYMOUS_LOGIN_USER = "anonymousUser";
    /**
     * Every user id that has logged in, loaded lazily from LOGIN_USER_LIST; stays null if that key
     * was never written.
     */
    private Set<String> loginUsers;
    /**
     * Active account id, loaded lazily from CURRENT_LOGIN_USER; the switch methods can change it
     * in memory without saving it.
     */
    private String currentUserId;
    private String anonymousUserId;
    private final String LOGIN_USER_LIST = "loginUsersIdList";
    private final String CURRENT_LOGIN_USER = "currentUserId";

    private static StoreUtil instance;

    /**
     * Creates the instance lazily under the class lock so concurrent first calls share one object;
     * the result is not usable until init has run on it.
     */
    public static StoreUtil getInstance() {
        synchronized (StoreUtil.class) {
            if (instance == null) {
                instance = new StoreUtil();
            }
            return instance;
        }
    }

    public void init(Context context) {
        init(context, SP_NAME);
    }
    /**
     * Opens the file in private mode and caches an editor, then loads the login list, current user
     * and anonymous user. The loads must come before the session is built, because the session is
     * keyed by currentUserId. The lazy loaders read storage only while their field is still empty
     * or null, so calling init again keeps ids already in memory. With no stored current user,
     * infoSession keeps its prior value, which is null on a fresh instance.
     */
    public void init(Context context, String spName) {
        sharedPreference = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
        editor = sharedPreference.edit();
        editor.apply();
        getLoginUsers();
        getCurrentUserId();
        getAnonymousUserId();
        if(!TextUtils.isEmpty(currentUserId)) {
            infoSession = new UserInfoSession(currentUserId, sharedPreference);
        }
        LogUtil.d(TAG, "currentUserId:", currentUserId,", loginUsers size: " , (loginUsers != null ? loginUsers.size() : 0));
    }

    /**
     * Drops the singleton so the next getInstance builds a new, uninitialised object that needs
     * init again; references already held elsewhere keep pointing at the old one.
     */
    public static void destroyInstance() {
        synchronized (StoreUtil.class) {
            if (instance != null) {
                instance = null;
            }
        }
    }

    /**
     * Private so instances come only from getInstance.
     */
    private StoreUtil() {
    }

    /**
     * An empty name is ignored, so the previously saved name survives; outside the
     * BaseUtil.isJlClass() case nothing is written at all.
     */
    public void setLastLoginName(String name) {
        if (BaseUtil.isJlClass() && !TextUtils.isEmpty(name)) {
            editor.putString(JL_CLASS_LAST_LOGIN_NAME, name);
            editor.commit();
        }
    }

    public String getLastLoginName() {
        return sharedPreference.getString(JL_CLASS_LAST_LOGIN_NAME, "");
    }

    /**
     * Stores the AESUtil-encrypted form, and getLastLoginPwd reverses it; unlike the name setter,
     * this one does not skip empty input.
     */
    public void setLastLoginPwd(String loginPwd) {
        if (BaseUtil.isJlClass()) {
            editor.putString(JL_CLASS_LAST_LOGIN_PWD, AESUtil.encrypt(loginPwd));
            editor.commit();
        }
    }

    public String getLastLoginPwd() {
        return AESUtil.decrypt(sharedPreference.getString(JL_CLASS_LAST_LOGIN_PWD, ""));
    }

    /**
     * The bind-class setters share one rule: they write only when BaseUtil.isJlClass() is true,
     * while their getters always read and fall back to "" or 0.
     */
    public void setBindClassName(String className) {
        if (BaseUtil.isJlClass()) {
            editor.putString(JL_CLASS_BIND_CLASS_NAME, className);
            editor.commit();
        }
    }

    public String getBindClassName() {
        return sharedPreference.getString(JL_CLASS_BIND_CLASS_NAME, "");
    }

    public void setBindClassID(long classId) {
        if (BaseUtil.isJlClass()) {
            editor.putLong(JL_CLASS_BIND_CLASS_ID, classId);
            editor.commit();
        }
    }

    public long getBindClassId() {
        return sharedPreference.getLong(JL_CLASS_BIND_CLASS_ID, 0);
    }

    public void setBindClassInfo(String info) {
        if (BaseUtil.isJlClass()) {
            editor.putString(JL_CLASS_BIND_CLASS_INFO, info);
            editor.commit();
        }
    }

    public String getBindClassInfo() {
        return sharedPreference.getString(JL_CLASS_BIND_CLASS_INFO, "");
    }

    public boolean getBindClassNotify() {
        return sharedPreference.getBoolean(JL_CLASS_BIND_NOTIFY, false);
    }

    /**
     * Not gated on BaseUtil.isJlClass(), unlike the other bind-class setters.
     */
    public void setBindClassNotify(boolean notify) {
        editor.putBoolean(JL_CLASS_BIND_NOTIFY, notify);
        editor.commit();
    }

    public boolean getLicenceAgreed() {
        return sharedPreference.getBoolean(LICENCE_AGREED, false);
    }

    public void setLicenceAgreed(boolean agreed) {
        editor.putBoolean(LICENCE_AGREED, agreed);
        editor.commit();
    }

    /**
     * For the private cloud type, the name goes to the session, which keys it by the stored login
     * user id. With no session, the name is silently dropped. Any other cloud type writes one
     * global key shared by all accounts.
     */
    public void setMeetingName(String name, int cloudType) {
        LogUtil.d(TAG, "setMeetingName meetingNickName:", name, ", cloudType:", cloudType,",infoSession:",infoSession,"currentUserId:",currentUserId, ", loginUsers:",loginUsers);
        boolean isPrivate = cloudType == Constants.CloudType.PrivateCloud;
        if (isPrivate) {
            if (infoSession != null) {
                infoSession.setMeetingName(name);
            }
        } else {
            editor.putString(APP_MEETING_NICK_NAME, name);
            editor.commit();
        }
    }

    /**
     * Resolves the name in up to three steps. Example: private cloud, session present, nothing
     * stored under the login user id gives "", so the customer nickname is used. For a non-private
     * cloud, the global key is read. Then, when BaseUtil.isJlClass() is true and the name is still
     * empty, the nickname is tried again, which is "" when no session exists.
     */
    public String getMeetingName(int cloudType) {
        String name = "";
        boolean isPrivate =  cloudType == Constants.CloudType.PrivateCloud;
        if (isPrivate) {
            if (infoSession != null) {
                name = infoSession.getMeetingName();
                if (TextUtils.isEmpty(name)) {
                    name = getCustomerNickName();
                }
            }
        } else {
            name = sharedPreference.getString(APP_MEETING_NICK_NAME, "");
        }
        if (BaseUtil.isJlClass() && TextUtils.isEmpty(name)) {
            name = getCustomerNickName();
        }
        LogUtil.d(TAG, "getMeetingName cloudType:", cloudType,",meetingName:",name,",infoSession:",infoSession,"currentUserId:",currentUserId, ", loginUsers:",loginUsers);
        return name;
    }


    /**
     * Works on its own preferences file named by DEVICE_ID_SDK, opened from BaseUtil.sApp, not on
     * this store's file. It writes an empty string rather than removing the key, so the key still
     * exists afterwards.
     */
    public void clearSdkDeviceId(){
        SharedPreferences preferences = BaseUtil.sApp.getSharedPreferences(DEVICE_ID_SDK, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putString(DEVICE_ID_SDK, "");
        edit.commit();
    }

    /**
     * Key is the prefix plus the cloud type number; if cloudType were 2, the key would be
     * "systemConfig2". Each cloud type therefore keeps its own config.
     */
    public void setSysConfig(@Constants.CloudType int cloudType, String config) {
        editor.putString(SYSTEM_CONFIG+cloudType, config);
        editor.commit();
    }

    public String getSystemConfig(@Constants.CloudType int cloudType) {
        return sharedPreference.getString(SYSTEM_CONFIG+cloudType, "");
    }

    /**
     * Commits before calling BaseUtil.initHttp, so the new id is already stored when that runs; an
     * empty id is still stored but skips the call.
     */
    public void setDeviceId(String deviceId) {
        editor.putString(DEVICE_ID_2, deviceId);
        editor.commit();
        if (!TextUtils.isEmpty(deviceId)) {
            BaseUtil.initHttp();
        }
    }

    public String getDeviceId() {
        return sharedPreference.getString(DEVICE_ID_2, "");
    }

    public void setDeviceSerial(String deviceSerial) {
        editor.putString(DEVICE_SERIAL, deviceSerial);
        editor.commit();
    }

    public String getDeviceSerial() {
        return sharedPreference.getString(DEVICE_SERIAL, "");
    }

    /**
     * This and the following cloud-typed getters and setters use the same prefix-plus-cloud-type
     * key scheme as setSysConfig.
     */
    public void setInvitationUrl(String url, @Constants.CloudType int cloudType) {
        editor.putString(INVITATION_URL+cloudType, url);
        editor.commit();
    }

    public String getInvitationUrl(@Constants.CloudType int cloudType) {
        return sharedPreference.getString(INVITATION_URL+cloudType, "");
    }

    public void setAccountRightsHint(String info, @Constants.CloudType int cloudType) {
        editor.putString(ACCOUNT_RIGHTS_HINT+cloudType, info);
        editor.commit();
    }

    public String getAccountRightsHint(@Constants.CloudType int cloudType) {
        return sharedPreference.getString(ACCOUNT_RIGHTS_HINT+cloudType, "");
    }

    public void setSelectRoomRangeTips(String info, @Constants.CloudType int cloudType) {
        editor.putString(SELECT_ROOM_RANGE_TIPS+cloudType, info);
        editor.commit();
    }

    public String getSelectRooomRanges(@Constants.CloudType int cloudType) {
        return sharedPreference.getString(SELECT_ROOM_RANGE_TIPS+cloudType, "");
    }

    /**
     * Stores a string flag; isUserRandomMeetingId treats only the exact text "1" as on.
     */
    public void seUseRandomMeetingId(String meetingId, @Constants.CloudType int cloudType) {
        editor.putString(USE_RANDOM_MEETINGID+cloudType, meetingId);
        editor.commit();
    }

    public void setUseCloudRecord(boolean use, @Constants.CloudType int cloudType) {
        editor.putBoolean(USE_CLOUD_RECORD+cloudType, use);
        editor.commit();
    }

    public boolean getUseCloudRecord(@Constants.CloudType int cloudType) {
        return sharedPreference.getBoolean(USE_CLOUD_RECORD+cloudType, false);
    }

    /**
     * Defaults to "0", so a cloud type never written reads as off.
     */
    public String getUseRandomMeetingId(@Constants.CloudType int cloudType) {
        return sharedPreference.getString(USE_RANDOM_MEETINGID+cloudType, "0");
    }

    /**
     * Compares text, so a value like "true" or " 1" reads as off.
     */
    public boolean isUserRandomMeetingId(@Constants.CloudType int cloudType) {
        return TextUtils.equals(getUseRandomMeetingId(cloudType), "1");
    }

    public void setPasswordType(@BaseConst.PasswordType int passwordType, @Constants.CloudType int cloudType) {
        LogUtil.d(TAG,"setPasswordType passwordType:", passwordType, ",cloudType:",cloudType);
        editor.putInt(PASSWORD_TYPE+cloudType, passwordType);
        editor.commit();
    }

    /**
     * Falls back to 1 when nothing was stored for this cloud type.
     */
    public int getPasswordType(@Constants.CloudType int cloudType) {
        return sharedPreference.getInt(PASSWORD_TYPE+cloudType, 1);
    }

    public void setJoinInAdavanceTime(int minutes, @Constants.CloudType int cloudType) {
        editor.putInt(JOIN_ADVANCE_TIME+cloudType, minutes);
        editor.commit();
    }

    /**
     * Minutes, defaulting to 0 when unset for the cloud type.
     */
    public int getJoinInAdavanceTime(@Constants.CloudType int cloudType) {
        return sharedPreference.getInt(JOIN_ADVANCE_TIME+cloudType, 0);
    }

    public void setRoomId(String roomId) {
        editor.putString(ROOM_ID, roomId);
        editor.commit();
    }

    public String getRoomId() {
        return sharedPreference.getString(ROOM_ID, "");
    }

    /**
     * Stores the argument under LOCAL_USER_RTC_ID, not ROOM_ID, despite the parameter name.
     */
    public void setLocalUserRtcId(String roomId) {
        editor.putString(LOCAL_USER_RTC_ID, roomId);
        editor.commit();
    }

    public String getLocalUserRtcId() {
        return sharedPreference.getString(LOCAL_USER_RTC_ID, "");
    }

    public void setTipAskService(String tips, @Constants.CloudType int cloudType) {
        editor.putString(TIP_ASK_SERVICE+cloudType, tips);
        editor.commit();
    }

    public String gettTipAskService(@Constants.CloudType int cloudType) {
        return sharedPreference.getString(TIP_ASK_SERVICE+cloudType, "");
    }

    public void setTipAskCloudRecord(String tips, @Constants.CloudType int cloudType) {
        editor.putString(TIP_ASK_CLOUD_RECORD+cloudType, tips);
        editor.commit();
    }

    public String getTipAskCloudRecord(@Constants.CloudType int cloudType) {
        return sharedPreference.getString(TIP_ASK_CLOUD_RECORD+cloudType, "");
    }

    public void setInspire(boolean show) {
        editor.putBoolean(INSPIRE, show);
        editor.commit();
    }

    /**
     * Defaults to true, which matches the value clearUser restores.
     */
    public boolean isInspire() {
        return sharedPreference.getBoolean(INSPIRE, true);
    }

    public void setAudioEnhance(boolean show) {
        editor.putBoolean(AUDIO_ENHANCE, show);
        editor.commit();
    }

    public boolean isAudioEnhance() {
        return sharedPreference.getBoolean(AUDIO_ENHANCE, false);
    }

    public void setlanguage(int language) {
        editor.putInt(LANGUAGE, language);
        editor.commit();
    }

    /**
     * The default when unset is the int 2.
     */
    public int getLanguage() {
        return sharedPreference.getInt(LANGUAGE, 2);
    }

    public void setWifiAutoDownload(boolean autoDownload) {
        editor.putBoolean(WIFI_AUTO_DOWNLOAD, autoDownload);
        editor.commit();
    }

    public boolean getWifiAutoDownload() {
        return sharedPreference.getBoolean(WIFI_AUTO_DOWNLOAD, true);
    }

    public void setHowlingDetect(boolean show) {
        editor.putBoolean(HOWLING_DETECT, show);
        editor.commit();
    }

    public boolean getHowlingDetect() {
        return sharedPreference.getBoolean(HOWLING_DETECT, false);
    }

    public void setFeedbackShow(boolean show) {
        editor.putBoolean(FEEDBACK_SHOW1, show);
        editor.commit();
    }

    public boolean isFeedbackShow() {
        // Remove the obsolete feedbackShow key
        if(sharedPreference.contains(FEEDBACK_SHOW)){
            editor.remove(FEEDBACK_SHOW);
            editor.commit();
        }
        // Only the newer key is read, and nothing is copied from the removed one, so its value
        // starts at the false default.
        return sharedPreference.getBoolean(FEEDBACK_SHOW1, false);
    }

    public void setHasSetCamera(boolean hasSet) {
        editor.putBoolean(HAS_SET_CAMERA, hasSet);
        editor.commit();
    }

    public boolean getHasSetCamera() {
        return sharedPreference.getBoolean(HAS_SET_CAMERA, false);
    }

    public void setHasSetMic(boolean hasSet) {
        editor.putBoolean(HAS_SET_MIC, hasSet);
        editor.commit();
    }

    public boolean getHasSetMic() {
        return sharedPreference.getBoolean(HAS_SET_MIC, false);
    }

    /**
     * Records that a camera choice was made before storing it, so getHasSetCamera can tell an
     * explicit off from the false default; the two steps commit separately.
     */
    public void setCameraOn(boolean cameraOn) {
        setHasSetCamera(true);
        editor.putBoolean(OPEN_CAMERA, cameraOn);
        editor.commit();
    }

    public boolean getCameraOn() {
        return sharedPreference.getBoolean(OPEN_CAMERA, false);
    }

    /**
     * Same pattern as setCameraOn, but getMicOn defaults to true while getCameraOn defaults to
     * false.
     */
    public void setMicOn(boolean micOn) {
        setHasSetMic(true);

        editor.putBoolean(OPEN_MICROPHONE, micOn);
        editor.commit();
    }

    public boolean getMicOn() {
        return sharedPreference.getBoolean(OPEN_MICROPHONE, true);
    }

    public void setInMeeting(boolean inMeeting) {
        editor.putBoolean(IN_MEETING, inMeeting);
        editor.commit();
    }

    public boolean getInMeeting() {
        return sharedPreference.getBoolean(IN_MEETING, false);
    }

    public void setCrashLeadToRecycle(boolean crashLeadToRecycle) {
        editor.putBoolean(CRASH_LEAD_TO_RECYCLE, crashLeadToRecycle);
        editor.commit();
    }

    public boolean getCrashLeadToRecycle() {
        return sharedPreference.getBoolean(CRASH_LEAD_TO_RECYCLE, false);
    }

    public void setHasReportCrash(boolean hasReportCrash) {
        LogUtil.d(TAG, "setHasReportCrash hasReportCrash:", hasReportCrash);
        editor.putBoolean(HAS_REPORT_CRASH, hasReportCrash);
        editor.commit();
    }

    /**
     * Defaults to true, so a device that never wrote this flag reads as already reported.
     */
    public boolean getHasReportCrash() {
        return sharedPreference.getBoolean(HAS_REPORT_CRASH , true);
    }

    public void setFirstInMeeting(boolean firstInMeeting) {
        editor.putBoolean(FIRST_IN_MEETING, firstInMeeting);
        editor.commit();
    }

    /**
     * Defaults to true until something stores false.
     */
    public boolean getFirstInMeeting() {
        return sharedPreference.getBoolean(FIRST_IN_MEETING, true);
    }

    public void setLastPhoneForGetCode(String phone) {
        editor.putString(LAST_PHONE_FOR_GET_CODE, phone);
        editor.commit();
    }

    public String getLastPhoneForGetCode() {
        return sharedPreference.getString(LAST_PHONE_FOR_GET_CODE, "");
    }

    public void setLastTimeForGetCode(long lastTimeForGetCode) {
        editor.putLong(LAST_TIME_FOR_GET_CODE, lastTimeForGetCode);
        editor.commit();
    }

    /**
     * Returns 0 when no time was saved, which callers see as no previous request.
     */
    public long getLastTimeForGetCode() {
        return sharedPreference.getLong(LAST_TIME_FOR_GET_CODE, 0);
    }
    public void setLastUserId(String userId) {
        LogUtil.d(TAG, "lastUserId:", userId);
        editor.putString(LAST_USER_ID, userId);
        editor.commit();
    }
    /**
     * Distinct from LAST_USER_ID and from the current-user key; UserInfoSession reads this value
     * to key the meeting name.
     */
    public void setLoginUserId(String userId) {
        LogUtil.d(TAG, "setLoginUserId:", userId);
        editor.putString(LOGIN_USER_ID, userId);
        editor.commit();
    }
    public void setLatestVersionCode(int versionCode) {
        LogUtil.d(TAG, "setLatestVersionCode versionCode:", versionCode);
        editor.putInt(LATEST_VERSION_CODE, versionCode);
        editor.commit();
    }
    public int getLatestVersionCode() {
        return sharedPreference.getInt(LATEST_VERSION_CODE, 0);
    }
    public void setHasStartedToInstall(boolean hasStartedToInstall) {
        LogUtil.d(TAG, "setHasStartedToInstall hasStartedToInstall:", hasStartedToInstall);
        editor.putBoolean(HAS_STARTED_TO_INSTALL, hasStartedToInstall);
        editor.commit();
    }
    public boolean getHasStartedToInstall() {
        return sharedPreference.getBoolean(HAS_STARTED_TO_INSTALL, false);
    }

    public String getLastUserId() {
        return sharedPreference.getString(LAST_USER_ID, "");
    }
    public String getLoginUserId() {
        return sharedPreference.getString(LOGIN_USER_ID, "");
    }
    public void setSwitchToAnonymous(boolean switchToAnonymous) {
        LogUtil.d(TAG, "setSwitchToAnonymous:", switchToAnonymous);
        editor.putBoolean(SWITCH_TO_ANONYMOUS, switchToAnonymous);
        editor.commit();
    }

    public boolean getSwitchToAnonymous() {
        return sharedPreference.getBoolean(SWITCH_TO_ANONYMOUS, false);
    }
    public void setFakeMac(String fakeMac) {
        editor.putString(FAKE_MAC, fakeMac);
        editor.commit();
    }
    public String getFakeMac() {
        return sharedPreference.getString(FAKE_MAC, "");
    }
    public void setUploadLogPath(String logPath) {
        editor.putString(UPLOAD_LOG_PATH, logPath);
        editor.commit();
    }

    public String getUploadLogPath() {
        return sharedPreference.getString(UPLOAD_LOG_PATH, "");
    }
    /**
     * The default when unset is 0.
     */
    public void setRecoverState(@BaseConst.RecoverState int recoverState) {
        editor.putInt(RECOVER_STATE, recoverState);
        editor.commit();
    }
    public int getRecoverState() {
        return sharedPreference.getInt(RECOVER_STATE, 0);
    }
    public void setFeedbackContent(String feedbackContent) {
        editor.putString(FEEDBACK_CONTENT, feedbackContent);
        editor.commit();
    }
    public String getFeedbackContent() {
        return sharedPreference.getString(FEEDBACK_CONTENT, "");
    }
    public void setFeedbackIssues(String feedbackIssues) {
        editor.putString(FEEDBACK_ISSUES, feedbackIssues);
        editor.commit();
    }
    public String getFeedbackIssues() {
        return sharedPreference.getString(FEEDBACK_ISSUES, "");
    }

    public void setFeedbackPhone(String feedbackPhone) {
        editor.putString(FEEDBACK_PHONE, feedbackPhone);
        editor.commit();
    }
    public String getFeedbackPhone() {
        return sharedPreference.getString(FEEDBACK_PHONE, "");
    }
    public String getPairInfo() {
        return sharedPreference.getString(MEETING_PAIR, "");
    }
    public void setPairInfo(String info) {
        editor.putString(MEETING_PAIR, info);
        editor.commit();
    }

    public String getRtcAreaCode() {
        return sharedPreference.getString(RTC_AREA_CODE, "");
    }

    public void setRtcAreaCode(String code) {
        editor.putString(RTC_AREA_CODE, code);
        editor.commit();
    }

    public String getPairRelation() {
        return sharedPreference.getString(MEETING_PAIR_RELATION, "");
    }

    public void setPairRelation(String info) {
        editor.putString(MEETING_PAIR_RELATION, info);
        editor.commit();
    }

    /**
     * Searches the saved ids for userId, or, when anonymous, for the stored anonymous id. On a
     * match, currentUserId becomes userId itself, not the matched entry, and is saved. Otherwise,
     * userId is added to the list and both are saved. The session is then rebuilt for the current
     * user. Example: list {"a","x"}, anonymous id "x", call ("y", true) matches "x", so current
     * becomes "y", the anonymous id becomes "y", the list is unchanged and the result is true. The
     * result is true exactly when a match was found.
     */
    public boolean loadUserInfoIfSaved(String userId, boolean anonymous) {
        String loginUser = null;
        if (loginUsers != null) {
            for (String savedUser : loginUsers) {
                LogUtil.d(TAG, "savedUser:", savedUser, "@userId ", userId, ",anonymous:", anonymous);
                if (savedUser.equals(userId) || (anonymous && savedUser.equals(anonymousUserId))) {
                    loginUser = userId;
                    break;
                }
            }
        }
        if (loginUser == null) {
            // The list stays null while nothing was stored, so it is created on the first login.
            if (loginUsers == null) {
                loginUsers = new HashSet<>();
            }
            loginUsers.add(userId);
            setLoginUsers(loginUsers);
            setCurrentUserId(userId);
        } else {
            currentUserId = loginUser;
            setCurrentUserId(currentUserId);
        }
        // A fresh session drops any values the previous session had cached in memory, including
        // userType and thirdToken.
        infoSession = new UserInfoSession(currentUserId, sharedPreference);
        LogUtil.i(TAG, "loadUserInfoIfSaved userId:", userId, ",anonymousUserId:", anonymousUserId);
        // Done after the session is built, so the anonymous id is updated whether or not a match
        // was found.
        if (anonymous && !TextUtils.equals(anonymousUserId, userId)) {
            setAnonymousUserId(userId);
        }
        LogUtil.d(TAG, "loginUser:", loginUser, ",currentUserId:", currentUserId, ", loginUsers size: " , (loginUsers != null ? loginUsers.size() : 0));
        return loginUser != null;
    }

    public void setPairUserId(String userId) {
        editor.putString(PAIR_USER_ID, userId);
        editor.commit();
    }

    public String getPairUserId() {
        return sharedPreference.getString(PAIR_USER_ID, "");
    }

    /**
     * Switches only in memory: CURRENT_LOGIN_USER is not updated, so the next init restores the
     * previously saved user. An empty pair id gives a session keyed by the bare prefixes.
     */
    public void switchPairUser() {
        currentUserId = getPairUserId();
        infoSession = new UserInfoSession(currentUserId, sharedPreference);
        LogUtil.d(TAG, "switchPairUser currentUserId:", currentUserId);
    }

    /**
     * Reads PAD_USER_ID through get with a String default, so get returns a String and the cast
     * holds; like switchPairUser, nothing is saved.
     */
    public void switchPadUser() {
        currentUserId = (String) get(PAD_USER_ID,"");
        infoSession = new UserInfoSession(currentUserId, sharedPreference);
        LogUtil.d(TAG, "switchPadUser currentUserId:", currentUserId);
    }

    /**
     * Reads storage only while the field is empty, so an id set in memory by a switch method wins
     * over the saved one.
     */
    private String getCurrentUserId() {
        if (TextUtils.isEmpty(currentUserId)) {
            currentUserId = sharedPreference.getString(CURRENT_LOGIN_USER, "");
        }
        return currentUserId;
    }

    private void setCurrentUserId(String userId) {
        currentUserId = userId;
        editor.putString(CURRENT_LOGIN_USER, currentUserId);
        editor.commit();
    }

    /**
     * May return null when no list was ever stored; callers check for that.
     */
    private Set<String> getLoginUsers() {
        if (loginUsers == null) {
            loginUsers = sharedPreference.getStringSet(LOGIN_USER_LIST, null);
        }
        return loginUsers;
    }

    private void setLoginUsers(Set<String> loginUsers) {
        editor.putStringSet(LOGIN_USER_LIST, loginUsers);
        editor.commit();
    }

    private String getAnonymousUserId() {
        if(TextUtils.isEmpty(anonymousUserId)) {
            anonymousUserId = sharedPreference.getString(ANONYMOUS_LOGIN_USER, "");
        }
        return anonymousUserId;
    }

    private void setAnonymousUserId(String userId) {
        anonymousUserId = userId;
        editor.putString(ANONYMOUS_LOGIN_USER, userId);
        editor.commit();
    }
    /**
     * The local variable shadows the field. It builds a session for the saved anonymous id without
     * changing currentUserId, and leaves the session as it was when no anonymous id is stored.
     */
    public void loadAnonymousUserInfoIfSaved() {
        String anonymousUserId = getAnonymousUserId();
        LogUtil.d(TAG, "loadAnonymousUserInfoIfSaved:", anonymousUserId);
        if(!TextUtils.isEmpty(anonymousUserId)) {
            infoSession = new UserInfoSession(anonymousUserId, sharedPreference);
        }
    }

    /**
     * The account methods from here on delegate to the active session; setters are no-ops and
     * getters return a fixed fallback while infoSession is null.
     */
    public void setOAAccount(String oaAccount) {
        if (infoSession != null) {
            infoSession.setOAAccount(oaAccount);
        }
    }

    public String getOAAccount() {
        return infoSession != null ? infoSession.getOAAccount() : "";
    }
    public void setPhone(String phone) {
        if (infoSession != null) {
            infoSession.setPhone(phone);
        }
    }

    public String getPhone() {
        return infoSession != null ? infoSession.getPhone() : "";
    }

    public void setSubscriberId(String subscriberId) {
        if (infoSession != null) {
            infoSession.setSubscriberId(subscriberId);
            LogUtil.d(TAG, "set subscriberId:", subscriberId);
        }
    }

    public String getSubscriberId() {
        String subscriberId = "";
        if (infoSession != null) {
            subscriberId = infoSession.getSubscriberId();
            LogUtil.d(TAG, "get subscriberId:", subscriberId);
        }
        return subscriberId;
    }

    public void setCustomerId(String customerId) {
        if (infoSession != null) {
            infoSession.setCustomerId(customerId);
            LogUtil.d(TAG, "set customerId:", customerId);
        }
    }

    public String getCustomerId() {
        return infoSession != null ? infoSession.getCustomerId() : "";
    }

    /**
     * Static shortcut that parses the session's customer id with NumberUtil.str2Int; the result
     * for a missing or non-numeric id is whatever str2Int returns.
     */
    public static int getCustomerIdI() {
        return NumberUtil.str2Int(getInstance().getCustomerId());
    }

    /**
     * Encrypts before handing off, so the session stores only the AESUtil form.
     */
    public void setAutoLoginData(String autoLoginData) {
        LogUtil.d(TAG, "setAutoLoginData empty:", TextUtils.isEmpty(autoLoginData),",infoSession:",infoSession);
        if (infoSession != null) {
            infoSession.setAutoLoginData(AESUtil.encrypt(autoLoginData));
        }
    }

    /**
     * If the stored text already parses as JSON, it is returned unchanged; only otherwise is it
     * decrypted. Both stored forms therefore read back the same way.
     */
    public String getAutoLoginData() {
        String autoLoginData = "";
        if (infoSession != null) {
            autoLoginData = infoSession.getAutoLoginData();
            if (!JsonUtil.isJson(autoLoginData)) {
                autoLoginData = AESUtil.decrypt(autoLoginData);
            }
            LogUtil.d(TAG, "getAutoLoginData empty:", TextUtils.isEmpty(autoLoginData));
        }
        return autoLoginData;
    }

    public void setCustomerName(String customerName) {
        if (infoSession != null) {
            infoSession.setCustomerName(customerName);
            LogUtil.d(TAG, "set customerName:", customerName);
        }
    }

    public String getCustomerName() {
        String name = "";
        if (infoSession != null) {
            name = infoSession.getCustomerName();
            LogUtil.d(TAG, "get customerName:", name);
        }
        return name;
    }

    public void setCustomerPicUrl(String url) {
        if (infoSession != null) {
            infoSession.setCustomerPicUrl(url);
        }
    }

    public String getCustomerPicUrl() {
        return infoSession != null ? infoSession.getCustomerPicUrl() : "";
    }

    public void setLoginName(String loginName) {
        if (infoSession != null) {
            infoSession.setLoginName(loginName);
        }
    }

    public String getCustomerLoginName() {
        return infoSession != null ? infoSession.getCustomerLoginName() : "";
    }

    public void setCustomerNickname(String nickname) {
        if (infoSession != null) {
            infoSession.setCustomerNickname(nickname);
            LogUtil.d(TAG, "set customerNickname:", nickname);
        }
    }

    public void setCustomerEmail(String email) {
        if (infoSession != null) {
            infoSession.setCustomerEmail(email);
        }
    }

    public String getCustomerEmail() {
        return infoSession != null ? infoSession.getCustomerEmail() : "";
    }

    /**
     * Falls back to true with no session, while the session's own stored default is false.
     */
    public boolean getMobilePhoneChecked() {
        boolean checked = true;
        if (infoSession != null) {
            checked = infoSession.getMobilePhoneChecked();
            LogUtil.d(TAG, "get mobilePhoneChecked:", checked);
        }
        return checked;
    }

    public void setMobilePhoneChecked(boolean checked) {
        if (infoSession != null) {
            infoSession.setMobilePhoneChecked(checked);
            LogUtil.d(TAG, "set setMobilePhoneChecked:", checked);
        }
    }

    public String getCustomerNickName() {
        String nickname = "";
        if (infoSession != null) {
            nickname = infoSession.getCustomerNickName();
            LogUtil.d(TAG, "get customerNickname:", nickname);
        }
        return nickname;
    }

    /**
     * The session turns lastGetTime and expiredTime into an absolute expiry; see
     * UserInfoSession.setToken.
     */
    public void setToken(String token, long lastGetTime, long expiredTime) {
        if (infoSession != null) {
            infoSession.setToken(token, lastGetTime, expiredTime);
            LogUtil.d(TAG, "set token empty:", TextUtils.isEmpty(token));
        }
    }

    public String getToken() {
        String token = "";
        if (infoSession != null) {
            token = infoSession.getToken();
            LogUtil.d(TAG, "get token empty:", TextUtils.isEmpty(token));
        }
        return token;
    }

    public void setRefreshToken(String refreshToken, long lastGetTime, long expiredTime) {
        if (infoSession != null) {
            infoSession.setRefreshToken(refreshToken, lastGetTime, expiredTime);
            LogUtil.d(TAG, "set refreshToken empty:", TextUtils.isEmpty(refreshToken));
        }
    }

    public String getRefreshToken() {
        String refreshToken = "";
        if (infoSession != null) {
            refreshToken = infoSession.getRefreshToken();
            LogUtil.d(TAG, "get refreshToken empty:", TextUtils.isEmpty(refreshToken));
        }
        return refreshToken;
    }

    public void setMeetingId(String meetingId) {
        if (infoSession != null) {
            infoSession.setMeetingId(meetingId);
            LogUtil.d(TAG, "setMeetingId roomId:", meetingId);
        }
    }

    public String getMeetingId() {
        String meetingId = "";
        if (infoSession != null) {
            meetingId = infoSession.getMeetingId();
            LogUtil.d(TAG, "getMeetingId:", meetingId);
        }
        return meetingId;
    }

    public void setMeetRangeLimit(int limit) {
        if (infoSession != null) {
            infoSession.setMeetRangeLimit(limit);
        }
    }

    public int getMeetRangeLimit() {
        return infoSession != null ? infoSession.getMeetRangeLimit() : 0;
    }

    public void setSmsSwitch(boolean on) {
        if (infoSession != null) {
            infoSession.setSmsSwitch(on);
        }
    }

    /**
     * Both SMS flags fall back to true with no session, which is also the session's stored
     * default.
     */
    public boolean isSmsSwitch() {
        return infoSession != null ? infoSession.isSmsSwitch() : true;
    }

    public void setSmsRemain(boolean on) {
        if (infoSession != null) {
            infoSession.setSmsRemain(on);
        }
    }

    public boolean isSmsRemain() {
        return infoSession != null ? infoSession.isSmsRemain() : true;
    }

    public void setPersionalInvitationUrl(String url) {
        if (infoSession != null) {
            infoSession.setPersionalInvitationUrl(url);
        }
    }

    public String getPersionalInvitationUrl() {
        return infoSession != null ? infoSession.getPersionalInvitationUrl() : "";
    }

    public void setCompanyId(int companyId) {
        if (infoSession != null) {
            infoSession.setCompanyId(companyId);
        }
    }

    public int getCompanyId() {
        return infoSession != null ? infoSession.getCompanyId() : 0;
    }

    public void setCompanyName(String companyName) {
        if (infoSession != null) {
            infoSession.setCompanyName(companyName);
        }
    }

    public String getCompanyName() {
        return infoSession != null ? infoSession.getCompanyName() : "";
    }

    public void setRightType(int type) {
        if (infoSession != null) {
            infoSession.setRightType(type);
        }
    }

    public int getRightType() {
        return infoSession != null ? infoSession.getRightType() : 0;
    }

    public void setRightSubtitle(boolean subtitle) {
        if (infoSession != null) {
            infoSession.setRightSubtitle(subtitle);
        }
    }

    public boolean getRightSubtitle() {
        return infoSession != null ? infoSession.getRightSubtitle() : false;
    }

    public void setRightId(int rightId) {
        if (infoSession != null) {
            infoSession.setRightId(rightId);
        }
    }

    public int getRightId() {
        return infoSession != null ? infoSession.getRightId() : 0;
    }

    public void setExpiredTime(long time) {
        if (infoSession != null) {
            infoSession.setExpiredTime(time);
        }
    }

    public long getExpiredTime() {
        return infoSession != null ? infoSession.getExpiredTime() : 0;
    }

    public void setCapacity(int capacity) {
        if (infoSession != null) {
            infoSession.setCapacity(capacity);
        }
    }

    public int getCapacity() {
        return infoSession != null ? infoSession.getCapacity() : 0;
    }

    public void setSingleDuration(int duration) {
        if (infoSession != null) {
            infoSession.setSingleDuration(duration);
        }
    }

    /**
     * 9999 is the fallback both here and inside the session, and clearUser writes it back.
     */
    public int getSingleDuration() {
        return infoSession != null ? infoSession.getSingleDuration() : 9999;
    }

    public void setUserRight(int userRight) {
        if (infoSession != null) {
            infoSession.setUserRight(userRight);
        }
    }
    public int getUserRight() {
        return infoSession != null ? infoSession.getUserRight() : 0;
    }

    /**
     * Kept only in a session field, never committed, so it is lost when the session is rebuilt or
     * the app restarts; thirdToken behaves the same way.
     */
    public void setUserType(@BaseConst.JlClassUserType int usertype){
        if (infoSession!=null){infoSession.userType=usertype;}
    }
    @BaseConst.JlClassUserType
    public int getUserType(){
        return infoSession==null?0:infoSession.userType;
    }
    public void setThirdToken(String token){
        if (infoSession!=null){infoSession.thirdToken=token;}
    }
    /**
     * Student and teacher are the userType values 2 and 1; any other value, or no session, makes
     * both checks false.
     */
    public boolean isStudent(){
        return (infoSession!=null&&infoSession.userType==2);
    }
    public boolean isTeacher(){
        return (infoSession!=null&&infoSession.userType==1);
    }
    /**
     * Never returns null: an empty or missing token becomes "".
     */
    public String getThirdToken(){
        return (infoSession!=null&&!TextUtils.isEmpty(infoSession.thirdToken))?infoSession.thirdToken:"";
    }


    public void setNoiseDetect(boolean show) {
        editor.putBoolean(NOISE_DETECT, show);
        editor.commit();
    }

    public boolean getNoiseDetect() {
        return sharedPreference.getBoolean(NOISE_DETECT, false);
    }
    public void setVoiceGain(boolean show) {
        editor.putBoolean(VOICE_GAIN, show);
        editor.commit();
    }

    public boolean getVoiceGain() {
        return sharedPreference.getBoolean(VOICE_GAIN, true);
    }
    public void setEchoCancel(boolean show) {
        editor.putBoolean(ECHO_CANCEL, show);
        editor.commit();
    }

    public boolean getEchoCancel() {
        return sharedPreference.getBoolean(ECHO_CANCEL, true);
    }

    public void setHighDefinition(boolean show) {
        editor.putBoolean(HIGH_DEFINITION, show);
        editor.commit();
    }

    public boolean getHighDefinition() {
        return sharedPreference.getBoolean(HIGH_DEFINITION, false);
    }

    /**
     * Generic access by caller-supplied key in the global file; getBoolean defaults to true, so a
     * key never written reads as on.
     */
    public void setBoolean(String key, boolean show) {
        editor.putBoolean(key, show);
        editor.commit();
    }

    public boolean getBoolean(String key) {
        return sharedPreference.getBoolean(key, true);
    }

    public void setAllowRemoveMute(boolean allow) {
        if (infoSession != null) {
            infoSession.setAllowRemoveMute(allow);
        }
    }

    public boolean getAllowRemoveMute() {
        return infoSession != null ? infoSession.getAllowRemoveMute() : true;
    }
    /**
     * Falls back to 4 with no session, matching the session's stored default.
     */
    public int getHintMeetingInOut() {
        return infoSession != null ? infoSession.getHintMeetingInOut() : 4;
    }
    public void setHintMeetingInOut(int value) {
        if (infoSession != null) {
            infoSession.setHintMeetingInOut(value);
        }
    }

    public void setSaveChat(boolean saveChat) {
        if (infoSession != null) {
            infoSession.setSaveChat(saveChat);
        }
    }

    /**
     * No session gives true, but a session with nothing stored gives false, so the answer can
     * change once a session exists.
     */
    public boolean getSaveChat() {
        return infoSession != null ? infoSession.getSaveChat() : true;
    }
    public void setShareScreenDirectly(boolean saveChat) {
        if (infoSession != null) {
            infoSession.setShareScreenDirectly(saveChat);
        }
    }

    public boolean getShareScreenDirectly() {
        return infoSession != null ? infoSession.getShareScreenDirectly() : true;
    }
    public void setMuteMode(int mode) {
        if (infoSession != null) {
            infoSession.setMuteMode(mode);
        }
    }

    /**
     * No session gives 1, while a session with nothing stored gives 2.
     */
    public int getMuteMode() {
        return infoSession != null ? infoSession.getMuteMode() : 1;
    }

    public void setMeetingScope(int scope, int cloudType) {
        if (infoSession != null) {
            infoSession.setMeetingScope(scope, cloudType);
        }
    }

    /**
     * Public cloud defaults to 0 and every other cloud type to 1, the same rule the session uses.
     */
    public int getMeetingScope(int cloudType) {
        int defaultScope = cloudType == Constants.CloudType.PublicCloud ? 0 : 1;
        return infoSession != null ? infoSession.getMeetingScope(cloudType) : defaultScope;
    }

    public void setParticipantsCloseVideo(boolean close) {
        if (infoSession != null) {
            infoSession.setParticipantsCloseVideo(close);
        }
    }

    public boolean getParticipantsCloseVideo() {
        return infoSession != null ? infoSession.getParticipantsCloseVideo() : false;
    }
    public void setWatermarkOnOff(boolean watermarkOnOff) {
        if (infoSession != null) {
            infoSession.setWatermarkOnOff(watermarkOnOff);
        }
    }

    public boolean getWatermarkOnOff() {
        return infoSession != null ? infoSession.getWatermarkOnOff() : false;
    }
    /**
     * Picks the editor method from the value's runtime type. Any other type is stored as its
     * toString text, so it reads back as a String, not the original object. A null value reaches
     * toString and throws NullPointerException.
     */
    public void put(String key, Object value) {
        LogUtil.d(TAG, "put key:", key, ",object:", value);
        if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            editor.putString(key, value.toString());
        }
        editor.commit();
    }

    /**
     * The type of the default selects the getter, so the stored type must match or
     * SharedPreferences throws ClassCastException. A default of an unlisted type, or null, returns
     * null without reading.
     */
    public Object get(String key, Object defaultObject) {
        if (defaultObject instanceof String) {
            return sharedPreference.getString(key, (String) defaultObject);
        } else if (defaultObject instanceof Integer) {
            return sharedPreference.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return sharedPreference.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sharedPreference.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sharedPreference.getLong(key, (Long) defaultObject);
        }
        return null;


    }

    /**
     * Resets account data through the session setters, which do nothing without a session, plus a
     * few global flags. In Android, putString with null removes the key, so the session's lazy
     * getters then reload and return "". Phone, email and the login-user list are left alone. The
     * current user id is blanked only when BaseUtil.isHiChat() is true.
     */
    public void clearUser() {
        setCustomerPicUrl(null);
        setCustomerNickname(null);
        setCustomerName(null);
        setLoginName(null);
        setSubscriberId(null);
        setCustomerId(null);
        setToken(null, 0, 0);
        setRefreshToken(null, 0, 0);
        setAutoLoginData("");
        setCapacity(0);
        setMeetingId("");
        setRightId(0);
        setRightType(0);
        setCompanyId(0);
        setCompanyName("");
        setExpiredTime(0);
        setSingleDuration(9999);
        setUserRight(0);
        setLastUserId("");
        setSwitchToAnonymous(false);
        setUserType(0);
        setThirdToken(null);
        setInspire(true);
        setHowlingDetect(false);
        if(BaseUtil.isHiChat()){
            setCurrentUserId("");
        }
    }

    public void setBeautify(boolean beautify) {
        editor.putBoolean(BEAUTIFY, beautify);
        editor.commit();
    }
    /**
     * With nothing stored, beautify defaults to off on devices BaseUtil.isLowQualityDevice() flags
     * and on elsewhere.
     */
    public boolean getBeautify() {
        boolean defaultValue = !BaseUtil.isLowQualityDevice();
        LogUtil.d(TAG, "getBeautify defaultValue:",defaultValue);
        return sharedPreference.getBoolean(BEAUTIFY, defaultValue);
    }

    public void setBeautifyToast(boolean beautify) {
        editor.putBoolean(BEAUTIFY_TOAST, beautify);
        editor.commit();
    }

    public boolean getBeautifyToast() {
        return sharedPreference.getBoolean(BEAUTIFY_TOAST, false);
    }
    public void setBeautifyOptions(String options) {
        editor.putString(BEAUTIFY_OPTIONS, options);
        editor.commit();
    }
    public String getBeautifyOptions() {
        return sharedPreference.getString(BEAUTIFY_OPTIONS, "");
    }
    public void setSavedOptions(String options) {
        editor.putString(SAVED_OPTIONS, options);
        editor.commit();
    }
    public String getSavedOptions() {
        return sharedPreference.getString(SAVED_OPTIONS, "");
    }

    /**
     * Wipes every key in this file, including per-user session keys and the login list. In-memory
     * fields such as currentUserId, loginUsers and session caches keep their values until
     * reloaded.
     */
    public void clear(){
        editor.clear();
        editor.commit();
        editor.commit();
    }

    public void setMicroSoftSpeechKey(String key) {
        editor.putString(MICROSOFT_SPEECH_KEY, key);
        editor.commit();
    }

    public String getMicroSoftSpeechKey() {
        return sharedPreference.getString(MICROSOFT_SPEECH_KEY, "");
    }

    public void setMicroSoftSpeechRegion(String info, @Constants.CloudType int cloudType) {
        editor.putString(MICROSOFT_SPEECH_REGION+cloudType, info);
        editor.commit();
    }

    /**
     * Region values are per cloud type, while the matching key values are global.
     */
    public String getMicroSoftSpeechRegion(@Constants.CloudType int cloudType) {
        return sharedPreference.getString(MICROSOFT_SPEECH_REGION+cloudType, "");
    }
    public void setMicroTransSoftSpeechKey(String key) {
        editor.putString(MICROSOFT_TRANS_SPEECH_KEY, key);
        editor.commit();
    }

    public String getMicroTransSoftSpeechKey() {
        return sharedPreference.getString(MICROSOFT_TRANS_SPEECH_KEY, "");
    }

    public void setMicroTransSoftSpeechRegion(String info, @Constants.CloudType int cloudType) {
        editor.putString(MICROSOFT_TRANS_SPEECH_REGION+cloudType, info);
        editor.commit();
    }

    public String getMicroTransSoftSpeechRegion(@Constants.CloudType int cloudType) {
        return sharedPreference.getString(MICROSOFT_TRANS_SPEECH_REGION+cloudType, "");
    }
    public void setIMInfo(String info,String key) {
        editor.putString(HI_CHAT_IM_INFO+key, info);
        editor.commit();
    }
    public String getIMInfo(String key) {
        return sharedPreference.getString(HI_CHAT_IM_INFO+key, "");
    }
    /**
     * Holds one account's values in the same preferences file as the outer class, under keys
     * ending with userId, through its own editor. Many getters cache what they read and return the
     * cache afterwards, so a write made through another path is not seen until the session is
     * rebuilt.
     */
    private class UserInfoSession {
        private final SharedPreferences sharedPreference;
        private final SharedPreferences.Editor editor;
        private final String OA_ACCOUNT = "oaAccount";
        private final String PHONE = "phone";
        private final String SUBSCRIBER_ID = "subscriberId";
        private final String CUSTOMER_ID = "customerId";
        private final String AUTO_LOGIN_DATA = "autoLoginData";
        private final String CUSTOMER_NAME = "customerName";
        private final String SESSION_ID = "sessionId";
        private final String TOKEN = "token";
        private final String EXPIRED_TIME = "expiredTime";
        private final String REFRESH_TOKEN = "refreshToken";
        private final String R_TOKEN_EXPIRED_TIME = "rTokenExpiredTime";
        private final String CUSTOMER_LOGIN_NAME = "loginName";
        private final String CUSTOMER_PIC_URL = "customerPicUrl";
        private final String CUSTOMER_NICK_NAME = "nickName";
        private final String CUSTOMER_EMAIL = "email";
        private final String MOBILE_PHONE_CHECKED = "mobilePhoneChecked";
        private final String MEETING_NICKNAME = "meetingNickname";
        private final String MEETING_ROOM_ID = "meetingRoomId";
        private final String PERSIONAL_INVITATION_URL = "persionalInvitationUrl";
        private final String MEET_RANGE_LIMIT = "meetRangeLimit";
        private final String SMS_SWITCH = "smsSwitch";
        private final String SMS_REMAIN = "smsRemain";
        private final String MEETING_COMPANY_ID = "meetingCompanyId";
        private final String MEETING_COMPANY_NAME = "meetingCompanyName";
        private final String MEETING_NAME = "meetingName";
        private final String MEETING_RIGHT_TYPE = "meetingRightType";
        private final String MEETING_RIGHT_SUBTITLE = "meetingRightSubtitle";
        private final String MEETING_RIGHT_ID = "meetingRightId";
        private final String MEETING_RIGHT_EXPIRE_DATE = "meetingRightExpireDate";
        private final String MEETING_RIGHT_CAPACITY = "meetingRightCapacity";
        private final String MEETING_SINGLE_DURATION = "meetingSingleDuration";
        private final String USER_RIGHT = "userRight";
        private final String PARTICIPANTS_CLOSE_VIDEO = "participantsCloseVideo";

        /**
         * Suffix for every key; changing it with setUserId does not clear cached fields loaded for
         * the old id.
         */
        private String userId;
        private String token;
        /**
         * Set from the computed expiry in setToken; it is not read back from storage.
         */
        private long tokenExpiredTime = 0;

        private String refreshToken;
        private long refreshTokenExpiredTime = 0;

        private String subscriberId;
        private String customerId;
        private String autoLoginData;
        private String customerName;
        private String customerLoginName;
        private String customerPicUrl;
        private String customerNickname;
        private String customerEmail;
        /**
         * Written by the setter, but getMobilePhoneChecked reads storage each time instead.
         */
        private boolean mobildePhoneChecked;

        public String thirdToken;
        @BaseConst.JlClassUserType
        public int userType;

        /**
         * Null means not yet loaded for the boxed fields, and -1 for the ints; the getters use
         * these sentinels to decide when to read storage.
         */
        private Boolean micStatus = null;
        private Boolean cameraStatus = null;
        private int mHintMeetingInOut = -1;
        private Boolean mAllowRemoveMute = null;
        private Boolean mSaveChat = null;
        private Boolean mHowlingDetect = null;
        private Boolean mNoiseDetect = null;
        private Boolean mVoiceGain = null;
        private Boolean mEchoCancel = null;
        private Boolean mHighDefinition = null;
        private Boolean mShareScreenDirectly = null;
        private int mMuteMode = -1;
        private int mMeetingScope = -1, mMeetingScopePrivate = -1;

        /**
         * Builds its own editor on the shared preferences; the apply on an empty editor writes
         * nothing.
         */
        UserInfoSession(String userId, SharedPreferences sharedPreference) {
            this.userId = userId;
            this.sharedPreference = sharedPreference;
            editor = this.sharedPreference.edit();
            editor.apply();
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }
        public void setOAAccount(String OAAccount) {
            editor.putString(OA_ACCOUNT+userId, OAAccount);
            editor.commit();
        }
        public String getOAAccount() {
            return sharedPreference.getString(OA_ACCOUNT+userId, "");
        }
        /**
         * Stored encrypted with AESUtil and decrypted on every read, with no in-memory cache.
         */
        public void setPhone(String phone) {
            editor.putString(PHONE+userId, AESUtil.encrypt(phone));
            editor.commit();
        }
        public String getPhone() {
            return AESUtil.decrypt(sharedPreference.getString(PHONE+userId, ""));
        }

        public void setSubscriberId(String subscriberId) {
            this.subscriberId = subscriberId;
            editor.putString(SUBSCRIBER_ID+ userId, subscriberId);
            editor.commit();
        }

        /**
         * Reloads while the cached value is empty, so a stored "" is read again on each call.
         */
        public String getSubscriberId() {
            if (TextUtils.isEmpty(subscriberId)) {
                subscriberId = sharedPreference.getString(SUBSCRIBER_ID+ userId, "");
            }
            return subscriberId;
        }

        public void setCustomerId(String id) {
            this.customerId = id;
            editor.putString(CUSTOMER_ID+ userId, customerId);
            editor.commit();
        }

        public String getCustomerId() {

            if (TextUtils.isEmpty(customerId)) {
                customerId = sharedPreference.getString(CUSTOMER_ID+ userId, "");
            }
            return customerId;
        }

        public void setAutoLoginData(String autoLoginData) {
            this.autoLoginData = autoLoginData;
            editor.putString(AUTO_LOGIN_DATA + userId, autoLoginData);
            LogUtil.d(TAG, "setAutoLoginData ", "userId:", userId);
            editor.commit();
        }

        public String getAutoLoginData() {

            if (TextUtils.isEmpty(autoLoginData)) {
                autoLoginData = sharedPreference.getString(AUTO_LOGIN_DATA + userId, "");
            }
            LogUtil.d(TAG, "getAutoLoginData userId:", userId);
            return autoLoginData;
        }

        public void setCustomerName(String name) {
            this.customerName = name;
            editor.putString(CUSTOMER_NAME + userId, name);
            editor.commit();
        }

        public String getCustomerName() {
            if (TextUtils.isEmpty(customerName)) {
                customerName = sharedPreference.getString(CUSTOMER_NAME + userId, "");
            }
            return customerName;
        }

        public void setCustomerPicUrl(String url) {
            this.customerPicUrl = url;
            editor.putString(CUSTOMER_PIC_URL + userId, url);
            editor.commit();
        }

        public String getCustomerPicUrl() {
            if (TextUtils.isEmpty(customerPicUrl)) {
                customerPicUrl = sharedPreference.getString(CUSTOMER_PIC_URL + userId, "");
            }
            return customerPicUrl;
        }

        public void setLoginName(String name) {
            this.customerLoginName = name;
            editor.putString(CUSTOMER_LOGIN_NAME + userId, name);
            editor.commit();
        }

        public String getCustomerLoginName() {
            if (TextUtils.isEmpty(customerLoginName)) {
                customerLoginName = sharedPreference.getString(CUSTOMER_LOGIN_NAME + userId, "");
            }
            return customerLoginName;
        }

        public void setCustomerNickname(String nickname) {
            this.customerNickname = nickname;
            editor.putString(CUSTOMER_NICK_NAME + userId, nickname);
            editor.commit();
        }

        public String getCustomerNickName() {
            if (TextUtils.isEmpty(customerNickname)) {
                customerNickname = sharedPreference.getString(CUSTOMER_NICK_NAME + userId, "");
            }
            return customerNickname;
        }

        public void setCustomerEmail(String email) {
            this.customerEmail = email;
            editor.putString(CUSTOMER_EMAIL + userId, email);
            editor.commit();
        }

        public String getCustomerEmail() {
            if (TextUtils.isEmpty(customerEmail)) {
                customerEmail = sharedPreference.getString(CUSTOMER_EMAIL + userId, "");
            }
            return customerEmail;
        }

        public void setMobilePhoneChecked(boolean checked) {
            this.mobildePhoneChecked = checked;
            editor.putBoolean(MOBILE_PHONE_CHECKED + userId, checked);
            editor.commit();
        }

        public boolean getMobilePhoneChecked() {
            return sharedPreference.getBoolean(MOBILE_PHONE_CHECKED + userId, false);
        }

        /**
         * Stores an expiry two thirds of the way through the token's lifetime. Example:
         * lastGetTime 1000 and expiredTime 300 give 1000 + 300 * 2 / 3 = 1000 + 200 = 1200. The
         * multiply happens before the integer division.
         */
        public void setToken(String token, long lastGetTime, long expiredTime) {
            editor.putString(TOKEN+ userId, token);
            expiredTime = lastGetTime + expiredTime * 2 / 3;
            editor.putLong(EXPIRED_TIME + userId, expiredTime);
            this.token = token;
            tokenExpiredTime = expiredTime;
            editor.commit();

        }

        public String getToken() {

            if (TextUtils.isEmpty(token)) {
                token = sharedPreference.getString(TOKEN + userId, "");
            }
            return token;
        }

        /**
         * The in-memory expiry is lastGetTime + expiredTime, for example 1000 + 500 = 1500, while
         * the long written to storage is the expiredTime argument as passed.
         */
        public void setRefreshToken(String refreshToken, long lastGetTime, long expiredTime) {
            this.refreshToken = refreshToken;
            refreshTokenExpiredTime = lastGetTime + expiredTime;
            editor.putString(REFRESH_TOKEN+ userId, refreshToken);
            editor.putLong(R_TOKEN_EXPIRED_TIME + userId, expiredTime);
            editor.commit();
        }

        public String getRefreshToken() {

            if (TextUtils.isEmpty(refreshToken)) {
                refreshToken = sharedPreference.getString(REFRESH_TOKEN + userId, "");
            }
            return refreshToken;
        }

        public void setMeetingId(String id) {
            editor.putString(MEETING_ROOM_ID + userId, id);
            editor.commit();
        }

        public String getMeetingId() {
            return sharedPreference.getString(MEETING_ROOM_ID + userId, "");
        }

        public void setPersionalInvitationUrl(String url) {
            editor.putString(PERSIONAL_INVITATION_URL + userId, url);
            editor.commit();
        }

        public String getPersionalInvitationUrl() {
            return sharedPreference.getString(PERSIONAL_INVITATION_URL + userId, "");
        }

        public void setMeetRangeLimit(int meetRangeLimit) {
            editor.putInt(MEET_RANGE_LIMIT + userId, meetRangeLimit);
            editor.commit();
        }

        public int getMeetRangeLimit() {
            return sharedPreference.getInt(MEET_RANGE_LIMIT + userId, 0);
        }

        public void setSmsSwitch(boolean smsSwitch) {
            editor.putBoolean(SMS_SWITCH + userId, smsSwitch);
            editor.commit();
        }

        public boolean isSmsSwitch() {
            return sharedPreference.getBoolean(SMS_SWITCH + userId, true);
        }

        public void setSmsRemain(boolean smsRemain) {
            editor.putBoolean(SMS_REMAIN + userId, smsRemain);
            editor.commit();
        }

        public boolean isSmsRemain() {
            return sharedPreference.getBoolean(SMS_REMAIN + userId, true);
        }

        public void setCompanyId(int companyId) {
            editor.putInt(MEETING_COMPANY_ID + userId, companyId);
            editor.commit();
        }

        public int getCompanyId() {
            return sharedPreference.getInt(MEETING_COMPANY_ID + userId, 0);
        }

        public void setCompanyName(String companyName) {
            editor.putString(MEETING_COMPANY_NAME + userId, companyName);
            editor.commit();
        }

        public String getCompanyName() {
            return sharedPreference.getString(MEETING_COMPANY_NAME + userId, "");
        }

        public void setRightType(int rightType) {
            editor.putInt(MEETING_RIGHT_TYPE + userId, rightType);
            editor.commit();
        }

        public int getRightType() {
            return sharedPreference.getInt(MEETING_RIGHT_TYPE + userId, 0);
        }

        public void setRightSubtitle(boolean subtitle) {
            editor.putBoolean(MEETING_RIGHT_SUBTITLE + userId, subtitle);
            editor.commit();
        }

        public boolean getRightSubtitle() {
            return sharedPreference.getBoolean(MEETING_RIGHT_SUBTITLE + userId, false);
        }

        public void setRightId(int rightId) {
            editor.putInt(MEETING_RIGHT_ID + userId, rightId);
            editor.commit();
        }

        public int getRightId() {
            return sharedPreference.getInt(MEETING_RIGHT_ID + userId, 0);
        }

        public void setExpiredTime(long expiredTime) {
            editor.putLong(MEETING_RIGHT_EXPIRE_DATE + userId, expiredTime);
            editor.commit();
        }

        public long getExpiredTime() {
            return sharedPreference.getLong(MEETING_RIGHT_EXPIRE_DATE + userId, 0);
        }

        public void setCapacity(int capacity) {
            editor.putInt(MEETING_RIGHT_CAPACITY + userId, capacity);
            editor.commit();
        }

        public int getCapacity() {
            return sharedPreference.getInt(MEETING_RIGHT_CAPACITY + userId, 0);
        }

        public void setSingleDuration(int singleDuration) {
            editor.putInt(MEETING_SINGLE_DURATION + userId, singleDuration);
            editor.commit();
        }

        public int getSingleDuration() {
            return sharedPreference.getInt(MEETING_SINGLE_DURATION + userId, 9999);
        }

        public void setUserRight(int userRight) {
            editor.putInt(USER_RIGHT + userId, userRight);
            editor.commit();
        }

        public int getUserRight() {
            return sharedPreference.getInt(USER_RIGHT + userId, 0);
        }

        public void setShareScreenDirectly(boolean saveChat) {
            mShareScreenDirectly = saveChat;
            editor.putBoolean(SHARESCREENDIRECTLY + userId, saveChat);
            editor.commit();
        }

        /**
         * Loaded once, defaulting to true, then served from the field; setShareScreenDirectly
         * updates the field too, so both stay in step.
         */
        public boolean getShareScreenDirectly() {
            if (mShareScreenDirectly == null) {
                mShareScreenDirectly = sharedPreference.getBoolean(SHARESCREENDIRECTLY + userId, true);
            }
            return mShareScreenDirectly;
        }
        public void setAllowRemoveMute(boolean allow) {
            mAllowRemoveMute = allow;
            editor.putBoolean(ALLOWREMOVEMUTE + userId, allow);
            editor.commit();
        }

        public boolean getAllowRemoveMute() {
            if (mAllowRemoveMute == null) {
                mAllowRemoveMute = sharedPreference.getBoolean(ALLOWREMOVEMUTE + userId, true);
            }
            return mAllowRemoveMute;
        }
        public void setHintMeetingInOut(int value) {
            mHintMeetingInOut = value;
            editor.putInt(HINTMEETINGINOUT3 + userId, value);
            editor.commit();
        }

        /**
         * Uses less than zero as the not-loaded test, so a stored negative value is read from
         * storage again on every call.
         */
        public int getHintMeetingInOut() {
            if (mHintMeetingInOut < 0) {
                mHintMeetingInOut = sharedPreference.getInt(HINTMEETINGINOUT3 + userId, 4);
            }
            return mHintMeetingInOut;
        }

        public void setSaveChat(boolean saveChat) {
            mSaveChat = saveChat;
            editor.putBoolean(SAVECHAT + userId, saveChat);
            editor.commit();
        }

        /**
         * Defaults to false when nothing is stored, unlike the outer getter's true fallback with
         * no session.
         */
        public boolean getSaveChat() {
            if (mSaveChat == null) {
                mSaveChat = sharedPreference.getBoolean(SAVECHAT + userId, false);
            }
            return mSaveChat;
        }

        public void setMuteMode(int mode) {
            mMuteMode = mode;
            editor.putInt(MUTE_MODE + userId, mode);
            editor.commit();
        }

        /**
         * Only exactly -1 triggers a reload, and an unset value becomes 2.
         */
        public int getMuteMode() {
            if (mMuteMode == -1) {
                mMuteMode = sharedPreference.getInt(MUTE_MODE + userId, 2);
            }
            return mMuteMode;
        }

        /**
         * Only the public and private cloud types have cached fields; any other type is written to
         * storage without caching. If userId were "u7" and cloudType 1, the key would be
         * "meetingScopeu71".
         */
        public void setMeetingScope(int scope, int cloudType) {
            LogUtil.d(TAG, "setMeetingScope meetingScope:", scope, ",cloudType:", cloudType);
            if (cloudType == Constants.CloudType.PublicCloud) {
                mMeetingScope = scope;
            } else if (cloudType == Constants.CloudType.PrivateCloud) {
                mMeetingScopePrivate = scope;
            }
            editor.putInt(MEETING_SCOPE + userId + cloudType, scope);
            editor.commit();
        }

        /**
         * Each of the two cached cloud types loads once and then returns its field. Any other
         * cloud type returns the default of 1 without reading storage, even if a value was saved
         * for it.
         */
        public int getMeetingScope(int cloudType) {
            int defaultMeetingScope = cloudType == Constants.CloudType.PublicCloud ? 0 : 1;
            int returnMeetingScope = defaultMeetingScope;
            if (cloudType == Constants.CloudType.PublicCloud) {
                if (mMeetingScope == -1) {
                    mMeetingScope = sharedPreference.getInt(MEETING_SCOPE + userId + cloudType, defaultMeetingScope);
                }
                returnMeetingScope = mMeetingScope;
            } else if (cloudType == Constants.CloudType.PrivateCloud) {
                if (mMeetingScopePrivate == -1) {
                    mMeetingScopePrivate = sharedPreference.getInt(MEETING_SCOPE + userId + cloudType, defaultMeetingScope);
                }
                returnMeetingScope = mMeetingScopePrivate;
            }
            LogUtil.d(TAG, "getMeetingScope cloudType:", cloudType, "defaultMeetingScope:", defaultMeetingScope,
                    ",returnMeetingScope:", returnMeetingScope, ",mMeetingScopePrivate:", mMeetingScopePrivate, ",mMeetingScope:", mMeetingScope);
            return returnMeetingScope;
        }

        public void setParticipantsCloseVideo(boolean closeVideo) {
            editor.putBoolean(PARTICIPANTS_CLOSE_VIDEO + userId, closeVideo);
            editor.commit();
        }

        public boolean getParticipantsCloseVideo() {
            return sharedPreference.getBoolean(PARTICIPANTS_CLOSE_VIDEO + userId, false);
        }

        public void setWatermarkOnOff(boolean watermarkOnOff) {
            editor.putBoolean(WATERMARK_ONOFF + userId, watermarkOnOff);
            editor.commit();
        }

        public boolean getWatermarkOnOff() {
            return sharedPreference.getBoolean(WATERMARK_ONOFF + userId, false);
        }

        /**
         * Keyed by the outer login user id, not this session's userId, so every session sees the
         * same name for the current login user.
         */
        public void setMeetingName(String meetingName) {
            String loginUserId = StoreUtil.this.getLoginUserId();
            LogUtil.d(TAG, "setMeetingName loginUserId:",loginUserId);
            editor.putString(MEETING_NAME + loginUserId, meetingName);
            editor.commit();
        }

        public String getMeetingName() {
            String loginUserId = StoreUtil.this.getLoginUserId();
            LogUtil.d(TAG, "getMeetingName loginUserId:",loginUserId);
            return sharedPreference.getString(MEETING_NAME + loginUserId, "");
        }

        /**
         * Same dispatch as the outer put, without logging; a null value throws
         * NullPointerException on toString.
         */
        public void put(String key, Object value) {
            if (value instanceof String) {
                editor.putString(key, (String) value);
            } else if (value instanceof Integer) {
                editor.putInt(key, (Integer) value);
            } else if (value instanceof Boolean) {
                editor.putBoolean(key, (Boolean) value);
            } else if (value instanceof Float) {
                editor.putFloat(key, (Float) value);
            } else if (value instanceof Long) {
                editor.putLong(key, (Long) value);
            } else {
                editor.putString(key, value.toString());
            }
            editor.commit();
        }

        /**
         * Mirrors the outer get: a default of an unlisted type, or null, returns null without
         * reading.
         */
        public Object get(String key, Object defaultObject) {
            if (defaultObject instanceof String) {
                return sharedPreference.getString(key, (String) defaultObject);
            } else if (defaultObject instanceof Integer) {
                return sharedPreference.getInt(key, (Integer) defaultObject);
            } else if (defaultObject instanceof Boolean) {
                return sharedPreference.getBoolean(key, (Boolean) defaultObject);
            } else if (defaultObject instanceof Float) {
                return sharedPreference.getFloat(key, (Float) defaultObject);
            } else if (defaultObject instanceof Long) {
                return sharedPreference.getLong(key, (Long) defaultObject);
            }
            return null;
        }
    }
}
