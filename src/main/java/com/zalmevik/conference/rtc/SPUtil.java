/*
 * Stores the app's settings, account details and meeting state in one private SharedPreferences
 * file, reached through a lazily created singleton. init must run before any other instance
 * method. Getters read through mSP and setters write through the single shared mEditor, committing
 * after each change. Several account values are also kept in fields: their setters update the
 * field and the file together, and their getters read the file only while the field is empty. Some
 * keys get a customer id, cloud type, room id or caller key appended, so one key name holds a
 * separate value per scope. A few values pass through AESUtil or a byte-list encoding on the way
 * in and out.
 */
package com.zalmevik.conference.rtc;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.zalnovia.account.Constants;
import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.conference.util.AESUtil;
import com.zalmevik.conference.util.BaseUtil;
import com.zalmevik.conference.util.JsonUtil;

import java.util.List;

public class SPUtil {
    /**
     * Backing store opened by init and null until then, so any getter called before init fails
     * with a NullPointerException.
     */
    private SharedPreferences mSP;
    /**
     * One editor shared by every setter. Each put is followed by commit, which writes
     * synchronously, so a value set here can be read back at once through mSP.
     */
    private SharedPreferences.Editor mEditor;

    /**
     * The key strings below name entries in the file. The public ones may also be passed straight
     * to put and get. Renaming a key leaves values already stored under the old name unreachable.
     */
    public static final String USED_LOGIN = "used_login";//个人手机端，是否登录过
    private static final String SP_NAME = "AppSp";
    //虚拟会议 是否使用
    public static final String VIRTUAL_MEETING = "virtual_meeting";
    //开启水印
    public static final String OPEN_WATER_MARK = "openWaterMark";
    public static final String MIRROR_IMAGE = "mirrorImage";//打开绘制镜像
    public static final String MUSIC_MODE = "music_mode";//音乐模式
    private static final String OA_ACCOUNT = "oaAccount";
    public static final String MIC_TYPE = "mic_type";//麦克风类型
    public static final String SPEAKER_TYPE = "speaker_type";//扬声器类型
    public static final String RTC_AREA_CODE = "rtcAreaCode";//rtc云地区码
    private static final String PHONE = "phone";//租户手机号
    private static final String EMAIL = "email";//租户邮箱
    private static final String COLLECTION_FIRST = "collection";
    public static final String TRACE_LOG = "trace_log";
    private static final String SESSION_ID = "sessionId";
    private static final String SUBSCRIBER_ID = "subscriberId";//租户id
    private static final String CUSTOMER_ID = "customerId";//客户id
    public static final String ALL_SHARE_DESKTOP = "allShareDeskTop";//是否全员申请共享
    private static final String CUSTOMER_NAME = "customerName";//客户名
    private static final String CUSTOMER_NICK_NAME = "nickName";//客户昵称
    private static final String TOKEN = "token";//accesstoken
    private static final String ACCOUNT_APP_TOKEN = "accountToken";//获取直通车Token时的accesstoken
    private static final String REFRESH_TOKEN = "refreshToken";//refreshtoken
    public static final String FORCE_MUTE_ENTER = "muteEnteringMeeting";//进入房间静音设置
    public static final String CAMERA_MUTE_ENTER = "muteCameraEnteringMeeting";//进入房间摄像头静音
    public static final String HINT_ENTER_EXIT = "hintEnterExitMeeting";//进入离开会议提示弹框
    public static final String HINT_ENTER_EXIT2 = "hintEnterExitMeeting2";//进入离开会议提示弹框
    private static final String R_TOKEN_EXPIRED_TIME = "rTokenExpiredTime";//reFreshToken的过期时间
    private static final String EXPIRED_TIME = "expiredTime";//accessToken的过期时间
    private static final String LAST_AUTHCODE_PHONE = "lastAuthCodePhone";//上一次获取验证码的手机号
    private static final String LAST_AUTHCODE_TIME = "lastAuthCodeTime";//上一次获取验证码的时间
    private static final String PRIVATE_CUSTOMER = "privateCustomer";//是否私有账户
    private static final String OPEN_MICROPHONE = "openMicroPhone";//是否打开麦克风
    private static final String OPEN_CAMERA = "open_camera";//是否打开摄像头
    private static final String CUSTOMER_PIC_URL = "customerPicUrl";//客户头像url
    private static final String CUSTOMER_LOGIN_NAME = "loginName";//客户登录名
    private static final String CUSTOMER_MOBILEPHONE = "mobilePhone";//客户手机号
    private static final String MEETING_COMPANY_ID = "meetingCompanyId";//会议公司id
    public static final String MEETING_COMPANY_NAME = "meetingCompanyName";//会议公司名字
    private static final String MEETING_NICKNAME = "meetingNickname";//会议昵称
    private static final String NOLOGIN_MEETING_NICKNAME = "noLoginMeetingNickname";//未登录用户会议昵称
    public static final String MEETING_ROOM_ID = "meetingRoomId";//会议室id
    public static final String MEETING_URL = "meetingUrl";//会议链接
    public static final String MEETING_RANGE_LIMIT = "meetRangeLimit";//会议室是否受地域限制
    private static final String LICENCE_AGREED = "licenceAgreed"; // 隐私协议 是否同意
    private static final String CONFERENCE_STARTER_ID = "conferenceStartorId"; // 主持人id
    private static final String CONFERENCE_STARTER_NAME = "conferenceStartorName"; // 主持人名字
    private static final String CONFERENCE_START_TIME = "conferenceStartTime"; // 开会时间
    private static final String MEETING_RIGHT_TYPE = "meetingRightType"; // 权益类型
    private static final String MEETING_RIGHT_ID = "meetingRightId"; // 权益id
    public static final String MEETING_RIGHT_EXPIRE_DATE = "meetingRightExpireDate"; // 权益过期时间
    public static final String MEETING_RIGHT_CAPACITY = "meetingRightCapacity"; // 人数上限
    public static final String MEETING_RIGHT_SUBTITLE = "meetingRightSubtitle"; // 显示字幕权益
    public static final String MEETING_CAPACITY_HINT = "meeting_capacity_hint"; // 人数上限提示语
    public static final String CAMERA_SETTING = "CameraSetting";
    public static final String HAS_REMIND_HDMI = "hasRemindHDMI"; // 是否已提醒HDMI双屏
    public static final String NO_MEETING_REMIND = "noMeetingRemind";//禁止会议提醒
    public static final String CAMERA_NAME = "cameraName";//CAMERA名
    public static final String CAMERA_ID = "cameraId";//CAMERA ID
    private static final String MEETING_INVICATION_URL = "invitationUrl";//会议邀请链接
    private static final String MEETING_TIPS_ASK_SERVICE = "tipsAskService";//获取会议提示语
    private static final String MEETING_TIPS_ASK_CLOUD_RECORD = "tipsAskCloudRecord";//云录制提示语
    public static final String AP_CONFIG = "ap_config";//语音配置
    public static final String DIGITAL_ROOM = "digital_room";//数字化房间
    public static final String DIGITAL_ROOM_ID = "digital_room_id";//数字化房间组id
    public static final String DIGITAL_ROOM_DEVICE = "digital_room_device";//数字化房间设备id
    public static final String JOIN_ALLOW_RANGE = "joinAllowRange";//允许用户是否可以配置加入会议区域
    public static final String SAVE_CHAT_RECORD = "saveChatMeetingRecord";//会议纪要开关
    public static final String AUTO_LOGIN_DATA = "autoLoginData";//自动登录的用户信息
    public static final String LAYOUT_FLAG = "layout_flag2";//布局的flag上一次选择的
    public static final String AUTO_FILL_PASSWORD = "autoFillPassword";//是否自动填充入会密码
    public static final String LANGUAGE_WHEN_YOU_SPEAK = "languageWhenYouSpeak";//说的语言
    public static final String SUBTITLE_SHOW_LANGUAGE = "subtitleShowLanguage";//字幕显示语言
    private static final String ROOM_ID = "roomId";//roomId
    private static final String LOCAL_USER_RTC_ID = "localUserRtcId";//localUserRtcId
    public static final String NET_DIAGNOSE = "netDiagnose";//网络诊断
    public static final String NET_DETAIL = "netDetail";//网络详情
    public static final String NET_ETH = "netEth";//网络以太网
    public static final String NET_WIFI = "netWifi";//网络Wifi
    private static final String MEETING_TIPS_LAST_VERSION = "lastVersion";//最新版本提示语
    public static final String MEETING_ROOM_RANGE_TIPS = "selectRoomRangeTips";//会议室范围控制提示语
    public static final String XZTW_ID = "xztwId";
    public static final String AUTO_UPDATE = "auto_update";//自动更新
    public static final String ZG_AUTO_RECEIVE_CALL = "zg_auto_receive_call" ;//自动接入zg呼叫
    public static final String CLOUD_RECORD_SPACE = "cloudRecordSpace" ;//云录制空间
    public static final String MEETING_HIDE_WINDOW = "hideWindow" ;//界面消失
    public static final String ASK_FOR_FEEDBACK = "ask_for_feedback" ;//反馈遮罩
    public static final String ALLOW_OPEN_MIC = "allowMuteForJoiner" ;//是否允许参会员打开麦克风
    public static final String ALLOW_OPEN_CAMERA = "allowOpenCamera" ;//是否允许参会员打开摄像头
    public static final String USE_CLOUD_RECORD = "useCloudRecord"; //录制配置
    public static final String MEETING_OPEN_SUBTITLE = "opensubtitle" ;//开启字幕能力 用于判断字幕能力
    public static final String MICROSOFT_SPEECH_KEY = "microSoftSpeechKey" ;//微软语音能力Key
    public static final String MICROSOFT_SPEECH_REGION = "microSoftSpeechRegion" ;//微软语音能力Region
    public static final String MICROSOFT_TRANS_SPEECH_KEY = "microTransSoftSpeechKey" ;//微软语音能力Key
    public static final String MICROSOFT_TRANS_SPEECH_REGION = "microTransSoftSpeechRegion" ;//微软语音能力Region
    public static final String MICROSOFT_TRANS_SPEECH_URL = "microTransSoftSpeechURL" ;//微软语音能力Url
    public static final String VOICE_GAIN = "voice_gain" ;//麦克风增益设置
    public static final String VOICE_ACTIVATE = "voice_activate" ;//麦克风音量增强设置
    public static final String ECHO_CANCELLATION = "echo_cancellation" ;//回音消除
    public static final String NOISE_CANCELLATION = "noise_cancellation" ;//噪声消除
    public static final String AUDIO_ALG = "audioAlg" ;
    public static final String AUDIO_ALG_SELECT = "audioAlgSelect" ;//算法选择
    public static final String AUDIO_ALG_DEFAULT = "audioAlgDefault" ;
    public static final String ALLOW_COMMENT = "allowComment" ;//是否允许评论
    public static final String EDIT_NAME = "editName" ;//是否允许修改名字
    public static final String HIGH_RESOLUTION = "heigh_resolution" ;//是否高分辨率
    public static final String VIDEO_HIGH_RES_FIRST = "videoHighResFirst" ;
    public static final String OPEN_PAN_TILT = "open_pan_tile" ;//是否启用体感
    public static final String DUAL_SCREEN = "dual_screen" ;//是否启用体感键盘触发双屏模式
    public static final String PASSWORD_ENTER = "passwordEnter" ;
    public static final String PASSWORD_TYPE = "passwordType" ;
    public static final String MEETING_PAIR = "pairInfo" ;//会议设备配对信息
    public static final String HI_CHAT_IM_INFO = "hiChatIMInfo" ;//IM信息
    public static final String HOWLING_DETECTION = "howling_detection" ;//啸叫检测
    public static final String MEETING_PAIR_RELATION = "pairRelation" ;//会议设备配对信息
    public static final String MEETING_OPEN_PARTICIPANT = "openParticipantList" ;//打开参会人员列表

    /**
     * Copies of account values kept in memory. Each matching getter reloads its field from the
     * file only while the field is null or empty, so a non-empty copy is returned as is, without
     * reading the file.
     */
    private String mSubscriberId;
    private String mCustomerId;
    private String mCustomerName;
    private String mCustomerPicUrl;
    private String mCustomerloginName;
    private String mCustomeNickName;
    private String mCustomerMobilePhone;
    private String mToken;
    private String mRefreshToken;
    private String mLastAuthCodePhone;
    private long mTokenExpiredTime = 0;
    private long mRefreshTokenExpiredTime = 0;
    private long mLastAuthCodeTime = 0;//有效值是毫秒值，需要其！=0来判断
    private String mInvitationUrl;
    private String mTipsAskService;

    /**
     * Private, so the only instance comes from getInstance.
     */
    private SPUtil() {}

    /**
     * The holder class, and with it INSTANCE, is initialized by the JVM on the first getInstance
     * call, so exactly one instance is created, lazily and without explicit locking.
     */
    private static class SingletonHolder {
        static final SPUtil INSTANCE = new SPUtil();
    }

    public static SPUtil getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Opens the private file named by SP_NAME and creates the shared editor. Call it once, with
     * any Context, before other methods. Calling it again replaces mSP and mEditor, while the
     * cached account fields keep their values.
     */
    public void init(Context context) {
        mSP = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        mEditor = mSP.edit();
        mEditor.apply();
    }

    /**
     * 是否同意隐私协议
     *
     * @param agreed
     */
    public void setLicenceAgreed(boolean agreed) {
        mEditor.putBoolean(LICENCE_AGREED, agreed);
        mEditor.commit();
    }

    public boolean isLicenceAgreed() {
        // An unset entry reads as false, so a fresh install counts as not agreed. clear writes
        // this flag back after wiping, so it outlives a full clear.
        return mSP.getBoolean(LICENCE_AGREED, false);
    }

    /**
     * 设置租户OA账号
     */
    public void setOAAccount(String oa) {
        mEditor.putString(OA_ACCOUNT, oa);
        mEditor.commit();
    }

    /**
     * 获取租户oa
     *
     * @return oa
     */
    public String getOAAccount() {
        // Returns the empty string when no OA account has been stored.
        return mSP.getString(OA_ACCOUNT, "");
    }

    /**
     * 设置租户phone
     *
     * @param phone
     */
    public void setPhone(String phone) {
        // Encryption is skipped when BaseUtil.isMeetingBox() is true, so the stored form depends
        // on the device type. getPhone must take the same branch to read the value back.
        if (!BaseUtil.isMeetingBox())
            phone = AESUtil.encrypt(phone);
        mEditor.putString(PHONE, phone);
        mEditor.commit();
    }

    public String getPhone() {
        String phone = mSP.getString(PHONE, "");
        // Mirrors setPhone: the value is decrypted only on devices where setPhone encrypted it.
        if (!BaseUtil.isMeetingBox())
            phone = AESUtil.decrypt(phone);
        return phone;
    }

    /**
     * 设置租户email
     *
     * @param email
     */
    public void setEmail(String email) {
        mEditor.putString(EMAIL, email);
        mEditor.commit();
    }

    public String getEmail() {
        return mSP.getString(EMAIL, "");
    }

    /**
     * 设置租户subscriberId
     *
     * @param subscriberId
     */
    public void setSubscriberId(String subscriberId) {
        // The field and the file are set together. Passing null clears the field, and because
        // SharedPreferences treats a null string as a removal, it also deletes the key, so the
        // getter then returns the empty default.
        mSubscriberId = subscriberId;
        mEditor.putString(SUBSCRIBER_ID, subscriberId);
        mEditor.commit();
    }

    public String getSubscriberId() {
        // Lazy load: after a process restart the field is null, so the first call reads the file
        // and later calls return the field without touching mSP.
        if (TextUtils.isEmpty(mSubscriberId)) {
            mSubscriberId = mSP.getString(SUBSCRIBER_ID, "");
        }
        return mSubscriberId;
    }

    /**
     * 设置客户Id
     *
     * @param customerId
     */
    public void setCustomerId(String customerId) {
        mCustomerId = customerId;
        mEditor.putString(CUSTOMER_ID, customerId);
        mEditor.commit();
    }

    public String getCustomerId() {
        // Besides its own use, the returned id is appended to several per-customer keys (camera
        // mute and allowed join range), so changing it changes which stored values those methods
        // see.
        if (TextUtils.isEmpty(mCustomerId)) {
            mCustomerId = mSP.getString(CUSTOMER_ID, "");
        }
        return mCustomerId;
    }

    /**
     * 设置客户是否被设置成私有账户
     */
    public void setPrivateAccount(boolean isPrivate) {
        mEditor.putBoolean(PRIVATE_CUSTOMER, isPrivate);
        mEditor.commit();
    }

    public boolean getPrivateAccount() {
        // An unset entry reads as false. clearUser writes false explicitly rather than removing
        // the key.
        return mSP.getBoolean(PRIVATE_CUSTOMER, false);
    }

    /**
     * 设置客户name
     *
     * @param customerName
     */
    public void setCustomerName(String customerName) {
        mCustomerName = customerName;
        mEditor.putString(CUSTOMER_NAME, customerName);
        mEditor.commit();
    }

    public String getCustomerName() {
        if (TextUtils.isEmpty(mCustomerName)) {
            // An empty or null field is refilled from the file, so after clearUser this returns
            // the empty string.
            mCustomerName = mSP.getString(CUSTOMER_NAME, "");
        }
        return mCustomerName;
    }

    public void setCustomerPicUrl(String PicUrl) {
        mCustomerPicUrl = PicUrl;
        mEditor.putString(CUSTOMER_PIC_URL, PicUrl);
        mEditor.commit();
    }

    public String getCustomerPicUrl() {
        // Uses the same lazy load as the other cached getters. A stored empty string is read again
        // from the file on every call, because the field stays empty.
        if (TextUtils.isEmpty(mCustomerPicUrl)) {
            mCustomerPicUrl = mSP.getString(CUSTOMER_PIC_URL, "");
        }
        return mCustomerPicUrl;
    }

    public void setCustomerloginName(String loginName) {
        mCustomerloginName = loginName;
        mEditor.putString(CUSTOMER_LOGIN_NAME, loginName);
        mEditor.commit();
    }

    public String getCustomerLoginName() {
        if (TextUtils.isEmpty(mCustomerloginName)) {
            mCustomerloginName = mSP.getString(CUSTOMER_LOGIN_NAME, "");
        }
        return mCustomerloginName;
    }

    public void setCustomerNickName(String nickName) {
        mCustomeNickName = nickName;
        mEditor.putString(CUSTOMER_NICK_NAME, nickName);
        mEditor.commit();
    }

    public String getCustomerNickName() {
        if (TextUtils.isEmpty(mCustomeNickName)) {
            mCustomeNickName = mSP.getString(CUSTOMER_NICK_NAME, "");
        }
        return mCustomeNickName;
    }

    public void setCustomerMobilephone(String mobilePhone) {
        mCustomerMobilePhone = mobilePhone;
        mEditor.putString(CUSTOMER_MOBILEPHONE, mobilePhone);
        mEditor.commit();
    }

    public String getCustomerMobilephone() {
        if (TextUtils.isEmpty(mCustomerMobilePhone)) {
            mCustomerMobilePhone = mSP.getString(CUSTOMER_MOBILEPHONE, "");
        }
        return mCustomerMobilePhone;
    }

    /**
     * 设置accesstoken
     */
    public void setToken(String token) {
        mEditor.putString(TOKEN, token);
        // The field is updated between the put and the commit. Both happen before commit returns,
        // so getToken sees the new value right away.
        mToken = token;
        mEditor.commit();
    }

    public String getToken() {
        // Returns the empty string when no token is stored, including after clearUser has removed
        // it.
        if (TextUtils.isEmpty(mToken)) {
            mToken = mSP.getString(TOKEN, "");
        }
        return mToken;
    }

    /**
     * 设置获取直通车Token时的accesstoken
     * @param token
     */
    public void setAccountAppToken(String token) {
        // Kept under its own key, separate from TOKEN, and not cached in a field, so it is read
        // from the file on every call.
        mEditor.putString(ACCOUNT_APP_TOKEN, token);
        mEditor.commit();
    }

    public String getAccountAppToken() {
        return mSP.getString(ACCOUNT_APP_TOKEN, "");
    }

    /**
     * 设置RefreshToken，过期时间参数不保存
     */
    public void setRefreshToken(String refreshToken, long R_expiredtime, long expiredtime) {
        // clearUser calls this with null and two zeros, which clears the field and removes the
        // stored refresh token.
        mRefreshToken = refreshToken;
        mEditor.putString(REFRESH_TOKEN, refreshToken);
        mEditor.commit();
    }

    public String getRefreshToken() {
        if (TextUtils.isEmpty(mRefreshToken)) {
            mRefreshToken = mSP.getString(REFRESH_TOKEN, "");
        }
        return mRefreshToken;
    }

    /**
     * 标记已不是首次
     */
    public void setCollectionFirst() {
        mEditor.putBoolean(COLLECTION_FIRST, false);
        mEditor.commit();
    }

    public Boolean isCollectionFirst() {
        // Defaults to true, so this reports first use until setCollectionFirst writes false. After
        // that only clear brings back the true default.
        return mSP.getBoolean(COLLECTION_FIRST, true);
    }

    /**
     * 设置进入房间是否强制静音
     */
    public void setMuteEnter(int result) {
        mEditor.putInt(FORCE_MUTE_ENTER, result);
        mEditor.commit();
    }

    public int forceMuteEnter() {
        // An unset entry reads as 2. setMuteEnter stores any int it is given, without a range
        // check.
        return mSP.getInt(FORCE_MUTE_ENTER, 2);
    }

    /**
     * 设置是否允许参会者举手申请打开麦克风
     */
    public void setallowOpenMic(boolean allow) {
        mEditor.putBoolean(ALLOW_OPEN_MIC, allow);
        mEditor.commit();
    }

    public Boolean allowOpenMic() {
        // Defaults to true, so participants are allowed until false is written.
        return mSP.getBoolean(ALLOW_OPEN_MIC, true);
    }

    public int getCameraMuteEnter() {
        // The key is CAMERA_MUTE_ENTER with the current customer id appended, so each account
        // keeps its own setting. For example, customer 42 reads "muteCameraEnteringMeeting42".
        // With no customer id, the bare key is used.
        return mSP.getInt(CAMERA_MUTE_ENTER + getCustomerId(), 0);
    }

    public void setCameraMuteEnter(int result) {
        mEditor.putInt(CAMERA_MUTE_ENTER + getCustomerId(), result);
        mEditor.commit();
    }

    /**
     *0：每次都提示    1：本人不提示    2：全部不提示    3：所有都不提示(含本端不提示)
     * @param result
     */
    public void setHintEnterExit(int result) {
        // Writes under HINT_ENTER_EXIT2. The values follow the 0 to 3 scheme in the comment above,
        // but nothing here checks that range.
        mEditor.putInt(HINT_ENTER_EXIT2, result);
        mEditor.commit();
    }

    public int getHintEnterExit() {
        return mSP.getInt(HINT_ENTER_EXIT2, 0);
    }

    public void setMeetingRemind(int result) {
        // Maps one remind choice onto two entries. A value of 3 or -1 turns reminders off by
        // setting NO_MEETING_REMIND to 1 and leaves the stored hint mode as it was. Any other
        // value sets the flag to 0 and stores the value as the hint mode; for example, 2 gives
        // flag 0 and hint 2.
        if (result == 3 || result == -1) {
            setNoMeetingRemind(1);
        } else {
            setNoMeetingRemind(0);
            setHintEnterExit(result);
        }
    }

    public int getMeetingRemind() {
        // The inverse of setMeetingRemind. A flag of 1 reports 3, so a stored choice of -1 comes
        // back as 3. Otherwise the hint mode is returned. NO_MEETING_REMIND defaults to 1, so a
        // fresh install reports 3 even though the hint mode itself defaults to 0.
        int type = getNoMeetingRemind();
        if (type == 1) {
            return 3;
        } else {
            return getHintEnterExit();
        }
    }

    public void setNoMeetingRemind(int result) {
        mEditor.putInt(NO_MEETING_REMIND, result);
        mEditor.commit();
    }

    public int getNoMeetingRemind() {
        // Defaults to 1, meaning reminders are off until setMeetingRemind or this setter stores 0.
        return mSP.getInt(NO_MEETING_REMIND, 1);
    }

    /**
     * 设置客户自己是否打开了麦克风
     */
    public Boolean getOpenMicroPhone() {
        // An unset entry reads as false, while the camera flag below defaults to true.
        return mSP.getBoolean(OPEN_MICROPHONE, false);
    }

    public void setOpenMicroPhone(boolean allow) {
        mEditor.putBoolean(OPEN_MICROPHONE, allow);
        mEditor.commit();
    }

    /**
     * 设置客户自己是否打开了摄像头
     */
    public Boolean isOpenCamera() {
        return mSP.getBoolean(OPEN_CAMERA, true);
    }

    public void setOpenCamera(boolean allow) {
        mEditor.putBoolean(OPEN_CAMERA, allow);
        mEditor.commit();
    }

    /**
     * 设置是否全员申请共享桌面
     */
    public void setAllShareDesktop(boolean allow) {
        mEditor.putBoolean(ALL_SHARE_DESKTOP, allow);
        mEditor.commit();
    }

    public Boolean isAllShareDesktop() {
        // Defaults to true until false is stored.
        return mSP.getBoolean(ALL_SHARE_DESKTOP, true);
    }

    public void setHowlingDetection(boolean allow) {
        mEditor.putBoolean(HOWLING_DETECTION, allow);
        mEditor.commit();
    }

    public Boolean isHowlingDetection() {
        // Unlike the echo and noise settings below, howling detection defaults to off.
        return mSP.getBoolean(HOWLING_DETECTION, false);
    }

    public void setEchoCancellation(boolean allow) {
        mEditor.putBoolean(ECHO_CANCELLATION, allow);
        mEditor.commit();
    }

    public Boolean isEchoCancellation() {
        // Defaults to true, so echo cancellation counts as on until false is stored.
        return mSP.getBoolean(ECHO_CANCELLATION, true);
    }

    public void setNoiseCancellation(boolean allow) {
        mEditor.putBoolean(NOISE_CANCELLATION, allow);
        mEditor.commit();
    }

    public Boolean isNoiseCancellation() {
        return mSP.getBoolean(NOISE_CANCELLATION, true);
    }

    public void setHighResolution(boolean allow) {
        mEditor.putBoolean(HIGH_RESOLUTION, allow);
        mEditor.commit();
    }

    public Boolean isHighResolution() {
        // An unset entry reads as false. Use hadSetResolution to tell that case apart from a
        // stored false.
        return mSP.getBoolean(HIGH_RESOLUTION, false);
    }

    public Boolean hadSetResolution() {
        // contains shows whether a value was ever written, which getBoolean cannot, since an unset
        // key and a stored false both read as false.
        return mSP.contains(HIGH_RESOLUTION);
    }

    public void setVoiceGain(boolean allow) {
        mEditor.putBoolean(VOICE_GAIN, allow);
        mEditor.commit();
    }

    public Boolean isVoiceGain() {
        // Both microphone enhancements, here and in isVoiceActivate, default to true.
        return mSP.getBoolean(VOICE_GAIN, true);
    }

    public void setVoiceActivate(boolean allow) {
        mEditor.putBoolean(VOICE_ACTIVATE, allow);
        mEditor.commit();
    }

    public Boolean isVoiceActivate() {
        return mSP.getBoolean(VOICE_ACTIVATE, true);
    }

    public Boolean isOpenPanTilt() {
        // Pan-tilt defaults to off and dual-screen mode to on.
        return mSP.getBoolean(OPEN_PAN_TILT, false);
    }

    public Boolean isDualModeActivate() {
        return mSP.getBoolean(DUAL_SCREEN, true);
    }

    /**
     * 设置会议昵称
     */
    public void setMeetingNickname(String nickname) {
        mEditor.putString(MEETING_NICKNAME, nickname);
        mEditor.commit();
    }

    public String getMeetingNickname() {
        // The logged-in nickname; the nickname for users who are not logged in is kept under a
        // separate key below.
        return mSP.getString(MEETING_NICKNAME, "");
    }

    public void setNoLoginMeetingNickname(String nickname) {
        mEditor.putString(NOLOGIN_MEETING_NICKNAME, nickname);
        mEditor.commit();
    }

    public String getNoLoginMeetingNickname() {
        return mSP.getString(NOLOGIN_MEETING_NICKNAME, "");
    }

    /**
     * 设置会议室id
     */
    public void setMeetingId(String meetingId) {
        mEditor.putString(MEETING_ROOM_ID, meetingId);
        mEditor.commit();
    }

    public String getMeetingId() {
        // Returns the empty string when no meeting room id is stored.
        return mSP.getString(MEETING_ROOM_ID, "");
    }

    public void setMeetingUrl(String url){
        mEditor.putString(MEETING_URL,url);
        mEditor.commit();
    }

    public String getMeetingUrl(){
        return mSP.getString(MEETING_URL,"");
    }

    /**
     * 设置允许用户加入会议区域范围
     */
    public void setMeetingRangeLimit(int type) {
        mEditor.putInt(MEETING_RANGE_LIMIT, type);
        mEditor.commit();
    }

    public int getMeetingRangeLimit() {
        // Per the rule in getAllowRange, 0 allows joining from any region and 1 only from within
        // the company. An unset entry reads as 0.
        return mSP.getInt(MEETING_RANGE_LIMIT, 0);
    }

    /**
     * 设置是否镜像
     */
    public void setMirrorImage(boolean mirrorImage) {
        mEditor.putBoolean(MIRROR_IMAGE, mirrorImage);
        mEditor.commit();
    }

    public boolean getMirrorImage() {
        // Mirroring defaults to on.
        return mSP.getBoolean(MIRROR_IMAGE, true);
    }

    public void setHasRemindHDMI(boolean remind) {
        mEditor.putBoolean(HAS_REMIND_HDMI, remind);
        mEditor.commit();
    }

    public boolean hasRemindHDMI() {
        return mSP.getBoolean(HAS_REMIND_HDMI, false);
    }

    public void setOpenWaterMark(boolean has, String key) {
        // The caller's key is appended, so each distinct key keeps its own watermark flag. A key
        // with nothing stored reads as false.
        mEditor.putBoolean(OPEN_WATER_MARK + key, has);
        mEditor.commit();
    }

    public boolean openWaterMark(String key) {
        return mSP.getBoolean(OPEN_WATER_MARK + key, false);
    }

    public int getPasswordType(@Constants.CloudType int cloudType) {
        // Stored per cloud type by appending its int to PASSWORD_TYPE; for example, cloud type 2
        // uses "passwordType2". An unset entry reads as 1.
        return mSP.getInt(PASSWORD_TYPE + cloudType, 1);
    }

    public void setPasswordType(int type, @Constants.CloudType int cloudType) {
        mEditor.putInt(PASSWORD_TYPE + cloudType, type);
        mEditor.commit();
    }

    public void setCompanyId(int id) {
        mEditor.putInt(MEETING_COMPANY_ID, id);
        mEditor.commit();
    }

    public int getCompanyId() {
        return mSP.getInt(MEETING_COMPANY_ID, 0);
    }

    public void setCompanyName(String name) {
        mEditor.putString(MEETING_COMPANY_NAME, name);
        mEditor.commit();
    }

    public String getCompanyName() {
        // The fallback is a fixed non-empty string, so an empty check cannot tell whether a
        // company name was stored.
        return mSP.getString(MEETING_COMPANY_NAME, "无");
    }

    public void setConferenceStartorId(int id) {
        mEditor.putInt(CONFERENCE_STARTER_ID, id);
        mEditor.commit();
    }

    public int getConferenceStartorId() {
        return mSP.getInt(CONFERENCE_STARTER_ID, 0);
    }

    public void setConferenceStartorName(String name) {
        mEditor.putString(CONFERENCE_STARTER_NAME, name);
        mEditor.commit();
    }

    public String getConferenceStartorName() {
        // Also falls back to a fixed non-empty placeholder rather than the empty string.
        return mSP.getString(CONFERENCE_STARTER_NAME, "unknown conference startor name");
    }

    public void setConferenceStartorTime(long time) {
        mEditor.putLong(CONFERENCE_START_TIME, time);
        mEditor.commit();
    }

    public Long getConferenceStartorTime() {
        // Returns a boxed Long, unboxed from the primitive read. An unset entry gives 0.
        return mSP.getLong(CONFERENCE_START_TIME, 0);
    }

    public void setRightType(int rightType) {
        mEditor.putInt(MEETING_RIGHT_TYPE, rightType);
        mEditor.commit();
    }

    public int getRightType() {
        return mSP.getInt(MEETING_RIGHT_TYPE, 0);
    }

    public void setRightId(int rightId) {
        mEditor.putInt(MEETING_RIGHT_ID, rightId);
        mEditor.commit();
    }

    public int getRightId() {
        return mSP.getInt(MEETING_RIGHT_ID, 0);
    }

    public void setExpiredTime(long time) {
        mEditor.putLong(MEETING_RIGHT_EXPIRE_DATE, time);
        mEditor.commit();
    }

    public long getExpiredTime() {
        // The meeting-right expiry. An unset entry reads as 0, so callers see 0 until a right has
        // been stored.
        return mSP.getLong(MEETING_RIGHT_EXPIRE_DATE, 0);
    }

    public void setCapacity(int capacity) {
        mEditor.putInt(MEETING_RIGHT_CAPACITY, capacity);
        mEditor.commit();
    }

    public int getCapacity() {
        // A capacity of 0 is returned both when none is stored and when 0 was stored.
        return mSP.getInt(MEETING_RIGHT_CAPACITY, 0);
    }

    public void setSubtitleRight(boolean hasRight) {
        mEditor.putBoolean(MEETING_RIGHT_SUBTITLE, hasRight);
        mEditor.commit();
    }

    public boolean getSubtitleRight() {
        return mSP.getBoolean(MEETING_RIGHT_SUBTITLE, false);
    }

    public long getLastAuthCodeTime() {
        // Zero also means not yet loaded. The file is read while the field is 0, so a stored 0, or
        // no entry at all, is read again on every call.
        if (mLastAuthCodeTime == 0) {
            mLastAuthCodeTime = mSP.getLong(LAST_AUTHCODE_TIME, 0);
        }
        return mLastAuthCodeTime;
    }

    public void setLastAuthCodePhone(String lastAuthCodePhone) {
        mLastAuthCodePhone = lastAuthCodePhone;
        mEditor.putString(LAST_AUTHCODE_PHONE, lastAuthCodePhone);
        mEditor.commit();
    }

    public String getLastAuthCodePhone() {
        // Uses the same lazy load as the other cached getters, keyed on an empty field. clearUser
        // removes this value as well.
        if (TextUtils.isEmpty(mLastAuthCodePhone)) {
            mLastAuthCodePhone = mSP.getString(LAST_AUTHCODE_PHONE, "");
        }
        return mLastAuthCodePhone;
    }

    public String getInvitationUrl(@Constants.CloudType int cloudType) {
        // Always reads the file for the given cloud type and overwrites mInvitationUrl. The field
        // therefore holds whichever cloud type was read or set last, and no getter answers from
        // it.
        mInvitationUrl =  mSP.getString(MEETING_INVICATION_URL + cloudType, "");
        return mInvitationUrl;
    }

    public void setInvitationUrl(String url, @Constants.CloudType int cloudType) {
        mInvitationUrl = url;
        mEditor.putString(MEETING_INVICATION_URL + cloudType, url);
        mEditor.commit();
    }

    public String getTipsAskService(@Constants.CloudType int cloudType) {
        // Works like getInvitationUrl: read on every call, with mTipsAskService overwritten by the
        // value for this cloud type.
        mTipsAskService =  mSP.getString(MEETING_TIPS_ASK_SERVICE + cloudType, "");
        return mTipsAskService;
    }

    public void setTipsAskService(String url, @Constants.CloudType int cloudType) {
        mTipsAskService = url;
        mEditor.putString(MEETING_TIPS_ASK_SERVICE + cloudType, url);
        mEditor.commit();
    }

    public String getTipsAskCloudRecord(@Constants.CloudType int cloudType) {
        // Stored per cloud type like the other tip strings, but with no field copy.
        return mSP.getString(MEETING_TIPS_ASK_CLOUD_RECORD + cloudType, "");
    }

    public void setTipsAskCloudRecord(String url, @Constants.CloudType int cloudType) {
        mEditor.putString(MEETING_TIPS_ASK_CLOUD_RECORD + cloudType, url);
        mEditor.commit();
    }

    public String getAudioAlg() {
        return mSP.getString(AUDIO_ALG, "");
    }

    public void setAudioAlg(String type) {
        mEditor.putString(AUDIO_ALG, type);
        mEditor.commit();
    }

    public int getAudioAlgSelect() {
        int select = mSP.getInt(AUDIO_ALG_SELECT, -1);
        // A negative stored choice, including the unset default -1, falls back to
        // getAudioAlgDefault, which itself reads -1 when unset. For example, no choice stored and
        // default 2 gives 2; neither stored gives -1.
        return select < 0? getAudioAlgDefault(): select;
    }

    public void setAudioAlgSelect(int type) {
        mEditor.putInt(AUDIO_ALG_SELECT, type);
        mEditor.commit();
    }

    public int getAudioAlgDefault() {
        return mSP.getInt(AUDIO_ALG_DEFAULT, -1);
    }

    public void setAudioAlgDefault(int type) {
        mEditor.putInt(AUDIO_ALG_DEFAULT, type);
        mEditor.commit();
    }

    public int getCameraId() {
        // The fallback is computed by BaseUtil.noCameraCount() on each call in which no camera id
        // is stored.
        return mSP.getInt(CAMERA_ID, BaseUtil.noCameraCount());
    }

    public void setCameraId(int type) {
        mEditor.putInt(CAMERA_ID, type);
        mEditor.commit();
    }

    public long getLastVersion(@Constants.CloudType int cloudType) {
        // Stored per cloud type, with an unset default of 0.
        return mSP.getLong(MEETING_TIPS_LAST_VERSION + cloudType, 0);
    }

    public void setLastVersion(long result, @Constants.CloudType int cloudType) {
        mEditor.putLong(MEETING_TIPS_LAST_VERSION + cloudType, result);
        mEditor.commit();
    }

    public void setCapacityHint(String hint, @Constants.CloudType int cloudType) {
        mEditor.putString(MEETING_CAPACITY_HINT + cloudType, hint);
        mEditor.commit();
    }

    public String getCapacityHint(@Constants.CloudType int cloudType) {
        // Per cloud type. An unset entry reads as the empty string, as do the room range tips
        // below.
        return mSP.getString(MEETING_CAPACITY_HINT + cloudType, "");
    }

    public String getRoomRangeTips(@Constants.CloudType int cloudType) {
        return mSP.getString(MEETING_ROOM_RANGE_TIPS + cloudType, "");
    }

    public void setRoomRangeTips(String hint, @Constants.CloudType int cloudType) {
        mEditor.putString(MEETING_ROOM_RANGE_TIPS + cloudType, hint);
        mEditor.commit();
    }

    public boolean getUseCloudRecord(@Constants.CloudType int cloudType) {
        // Cloud recording is off for a cloud type until true is stored under its suffixed key.
        return mSP.getBoolean(USE_CLOUD_RECORD + cloudType, false);
    }

    public void setUseCloudRecord(boolean use, @Constants.CloudType int cloudType) {
        mEditor.putBoolean(USE_CLOUD_RECORD + cloudType, use);
        mEditor.commit();
    }

    public static String convertInvalid(String value) {
        // Takes the string's bytes in the platform default charset and has JsonUtil serialize that
        // byte array. value must not be null, since getBytes is called on it directly. The log
        // line prints a mask instead of the content.
        LogUtil.i("SPUtil", "convertInvalid:", "***");
        return JsonUtil.toJson(value.getBytes());
    }

    public static String convertFromInvalid(String value) {
        // Reverses convertInvalid by parsing the stored text as an Integer array. When JsonUtil
        // yields no list or an empty one, the input is returned unchanged.
        List list = JsonUtil.fromJsonArray(value, Integer[].class);
        if (list == null || list.size() == 0) {
            return value;
        }
        byte[] bytes = new byte[list.size()];
        // Each Integer is narrowed to a byte. A negative value such as -61 from getBytes passes
        // through unchanged, while a value above 127 wraps; for example, 195 becomes -61.
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) ((int)list.get(i));
        }
        // Decoded with the platform default charset, matching getBytes in convertInvalid. For
        // example, the list 104, 105 gives "hi" under an ASCII-compatible charset.
        String result =  new String(bytes);
        LogUtil.i("SPUtil", "convertFromInvalid:", "***");
        return result;
    }

    public void setMicroSoftSpeechKey(String key, @Constants.CloudType int cloudType) {
        // Only the speech keys go through convertInvalid; the region and URL setters below store
        // plain strings.
        key = convertInvalid(key);
        mEditor.putString(MICROSOFT_SPEECH_KEY + cloudType, key);
        mEditor.commit();
    }

    public String getMicroSoftSpeechKey(@Constants.CloudType int cloudType) {
        String key = mSP.getString(MICROSOFT_SPEECH_KEY + cloudType, "");
        // Every stored key is passed through convertFromInvalid, which returns it unchanged when
        // it does not parse as a non-empty number list.
        key = convertFromInvalid(key);
        return key;
    }

    public void setMicroSoftSpeechRegion(String region, @Constants.CloudType int cloudType) {
        mEditor.putString(MICROSOFT_SPEECH_REGION + cloudType, region);
        mEditor.commit();
    }

    public String getMicroSoftSpeechRegion(@Constants.CloudType int cloudType) {
        return mSP.getString(MICROSOFT_SPEECH_REGION + cloudType, "");
    }

    public void setMicroTransSoftSpeechKey(String key, @Constants.CloudType int cloudType) {
        // Encoded the same way as setMicroSoftSpeechKey, but under its own key.
        key = convertInvalid(key);
        mEditor.putString(MICROSOFT_TRANS_SPEECH_KEY + cloudType, key);
        mEditor.commit();
    }

    public String getMicroTransSoftSpeechKey(@Constants.CloudType int cloudType) {
        String key = mSP.getString(MICROSOFT_TRANS_SPEECH_KEY + cloudType, "");
        key = convertFromInvalid(key);
        return key;
    }

    public void setMicroTransSoftSpeechRegion(String region, @Constants.CloudType int cloudType) {
        mEditor.putString(MICROSOFT_TRANS_SPEECH_REGION + cloudType, region);
        mEditor.commit();
    }

    public String getMicroTransSoftSpeechRegion(@Constants.CloudType int cloudType) {
        return mSP.getString(MICROSOFT_TRANS_SPEECH_REGION + cloudType, "");
    }

    public void setMicroTransSoftURL(String url, @Constants.CloudType int cloudType) {
        mEditor.putString(MICROSOFT_TRANS_SPEECH_URL + cloudType, url);
        mEditor.commit();
    }

    public String getMicroTransSoftSpeechURL(@Constants.CloudType int cloudType) {
        return mSP.getString(MICROSOFT_TRANS_SPEECH_URL + cloudType, "");
    }

    public void setIsOpenParticipant(boolean open) {
        mEditor.putBoolean(MEETING_OPEN_PARTICIPANT, open);
        mEditor.commit();
    }

    /**
     * The participant list defaults to closed.
     */
    public boolean getIsOpenParticipant() {
        return mSP.getBoolean(MEETING_OPEN_PARTICIPANT, false);
    }

    public int getMicType() {
        // Microphone and speaker types both default to 0 when unset.
        return mSP.getInt(MIC_TYPE, 0);
    }

    public void setMicType(int micType) {
        mEditor.putInt(MIC_TYPE, micType);
        mEditor.commit();
    }

    public int getSpeakerType() {
        return mSP.getInt(SPEAKER_TYPE, 0);
    }

    public void setSpeakerType(int speakerType) {
        mEditor.putInt(SPEAKER_TYPE, speakerType);
        mEditor.commit();
    }

    public boolean showAskFeedback() {
        // Reads only; this class has no setter for it, so the value comes from put or another
        // writer using ASK_FOR_FEEDBACK.
        return mSP.getBoolean(ASK_FOR_FEEDBACK, false);
    }

    public boolean autoReceiveCall() {
        // Auto-receive and auto-update both default to true. Like showAskFeedback, they are
        // written only through put with the public key.
        return mSP.getBoolean(ZG_AUTO_RECEIVE_CALL, true);
    }

    public boolean autoUpdate() {
        return mSP.getBoolean(AUTO_UPDATE, true);
    }

    public void setSpeechLanguage(int language) {
        mEditor.putInt(LANGUAGE_WHEN_YOU_SPEAK, language);
        mEditor.commit();
    }

    public int getSpeechLanguage() {
        // Negative stored values are clamped to 0, so this never returns less than 0. An unset
        // entry also reads as 0.
        int lang = mSP.getInt(LANGUAGE_WHEN_YOU_SPEAK, 0);
        return lang < 0? 0 : lang;
    }

    public int getSpeechLanguagePos() {
        // Returns the stored value plus one, with an unset default of -1. Unset gives 0, a stored
        // language 0 gives 1, and a stored -1 also gives 0.
        return mSP.getInt(LANGUAGE_WHEN_YOU_SPEAK, -1) + 1;
    }

    public void setSubtitleShowLanguage(int language) {
        mEditor.putInt(SUBTITLE_SHOW_LANGUAGE, language);
        mEditor.commit();
    }

    public int getSubtitleShowLanguage() {
        // Same clamping as getSpeechLanguage, applied to the subtitle language.
        int lang = mSP.getInt(SUBTITLE_SHOW_LANGUAGE, 0);
        return lang < 0? 0 : lang;
    }

    public int getSubtitleShowLanguagePos() {
        // Same offset as getSpeechLanguagePos: unset gives 0, and a stored value n gives n + 1.
        return mSP.getInt(SUBTITLE_SHOW_LANGUAGE, -1) + 1;
    }
    public void setRoomId(String roomId) {
        mEditor.putString(ROOM_ID,roomId);
        mEditor.commit();
    }

    public String getRoomId() {
        return mSP.getString(ROOM_ID,"");
    }

    public void setLocalUserRtcId(String rtcId) {
        mEditor.putString(LOCAL_USER_RTC_ID,rtcId);
        mEditor.commit();
    }

    public String getLocalUserRtcId() {
        // Returns the empty string when no RTC id has been stored.
        return mSP.getString(LOCAL_USER_RTC_ID,"");
    }

    public void setAutoLoginData(String allowRealm) {
        // Always encrypted on write, unlike setPhone, whose encryption depends on the device type.
        mEditor.putString(AUTO_LOGIN_DATA, AESUtil.encrypt(allowRealm));
        mEditor.commit();
    }

    public String getAutoLoginData() {
        String result = mSP.getString(AUTO_LOGIN_DATA, "");
        // A stored value that JsonUtil already accepts as JSON is returned as it is. Anything else
        // goes to AESUtil.decrypt, so both plain JSON and encrypted text can be read back.
        return (JsonUtil.isJson(result)) ? result : AESUtil.decrypt(result);
    }

    public void setAllowRange(int allowRange) {
        // Stored per customer by appending getCustomerId(), so the choice follows the logged-in
        // account.
        mEditor.putInt(JOIN_ALLOW_RANGE + getCustomerId(), allowRange);
        mEditor.commit();
    }

    public int getAllowRange(boolean anOfCompany) {
        // The room rule wins: a meeting range limit of 1 forces the result to 1, whatever the user
        // chose. Otherwise the per-customer value from setAllowRange is returned. With none
        // stored, the default follows anOfCompany; for example, limit 0, nothing stored and
        // anOfCompany true gives 1.
        int meetingRangeLimit = getMeetingRangeLimit(); //当前会议室权限
        /*
        0 任意地域加入；1 本公司内人员加入会议
         */
        if (meetingRangeLimit == 1) {
            return meetingRangeLimit;
        }
        return mSP.getInt(JOIN_ALLOW_RANGE + getCustomerId(), anOfCompany? 1 : 0);
    }

    public void setUseMeetingMinutes(boolean use) {
        mEditor.putBoolean(SAVE_CHAT_RECORD, use);
        mEditor.commit();
    }

    public boolean getUseMeetingMinutes() {
        return mSP.getBoolean(SAVE_CHAT_RECORD, false);
    }

    public int getLayoutFlag() {
        // The last chosen layout, with 0 when none has been saved.
        return mSP.getInt(LAYOUT_FLAG, 0);
    }

    public void setLayoutFlag(int flag) {
        mEditor.putInt(LAYOUT_FLAG, flag);
        mEditor.commit();
    }

    public String getApConfig() {
        return mSP.getString(AP_CONFIG, "");
    }

    public void setApConfig(String config) {
        mEditor.putString(AP_CONFIG, config);
        mEditor.commit();
    }

    public void setRtcAreaCode(String areaCode){
        mEditor.putString(RTC_AREA_CODE, areaCode);
        mEditor.commit();
    }

    public String getRtcAreaCode(){
        // Unlike most getters here, the default is null, so callers must handle null when no area
        // code is stored.
        return mSP.getString(RTC_AREA_CODE,null);
    }

    public String getTraceLog() {
        return mSP.getString(TRACE_LOG,"");
    }

    public void setTraceLog(String log) {
        mEditor.putString(TRACE_LOG,log);
        mEditor.commit();
    }

    public String getPairInfo() {
        return mSP.getString(MEETING_PAIR,"");
    }

    public void setPairInfo(String info) {
        mEditor.putString(MEETING_PAIR,info);
        mEditor.commit();
    }

    public String getPairRelation() {
        return mSP.getString(MEETING_PAIR_RELATION,"");
    }

    public void setPairRelation(String info) {
        mEditor.putString(MEETING_PAIR_RELATION,info);
        mEditor.commit();
    }

    public void setIMInfo(String info, String roomId) {
        // Keyed by room id, so each room keeps its own IM info. An unknown room reads as the empty
        // string.
        mEditor.putString(HI_CHAT_IM_INFO + roomId,info);
        mEditor.commit();
    }

    public String getIMInfo(String roomId) {
        return mSP.getString(HI_CHAT_IM_INFO + roomId, "");
    }

    public void setDigitalRoom(boolean isDigitalRoom) {
        mEditor.putBoolean(DIGITAL_ROOM,isDigitalRoom);
        mEditor.commit();
    }

    public boolean getDigitalRoom() {
        return mSP.getBoolean(DIGITAL_ROOM, false);
    }

    public void setDigitalGroupId(String groupId) {
        mEditor.putString(DIGITAL_ROOM_ID, groupId);
        mEditor.commit();
    }

    public String getDigitalGroupId() {
        // The group id is returned only while the digital room flag is true. Otherwise this
        // returns the empty string, even if an id is stored.
        return getDigitalRoom() ? mSP.getString(DIGITAL_ROOM_ID, "") : "";
    }

    public void setDigitalDevice(int id) {
        mEditor.putInt(DIGITAL_ROOM_DEVICE,id);
        mEditor.commit();
    }

    public int getDigitalDevice() {
        // Gated on the digital room flag like getDigitalGroupId, with 0 returned when the flag is
        // false.
        return getDigitalRoom() ? mSP.getInt(DIGITAL_ROOM_DEVICE, 0) : 0 ;
    }

    public boolean isUsedLogin() {
        return mSP.getBoolean(USED_LOGIN, false);
    }

    public void setUsedLogin(boolean isUsedFlag) {
        mEditor.putBoolean(USED_LOGIN, isUsedFlag);
        mEditor.commit();
    }

    public boolean allowComment() {
        return mSP.getBoolean(ALLOW_COMMENT, true);
    }

    public void setAllowComment(boolean allowComment) {
        mEditor.putBoolean(ALLOW_COMMENT, allowComment);
        mEditor.commit();
    }

    public boolean canEditName() {
        return mSP.getBoolean(EDIT_NAME, true);
    }

    public void setEditName(boolean canEdit) {
        mEditor.putBoolean(EDIT_NAME, canEdit);
        mEditor.commit();
    }

    public void put(String key, Object object) {
        // Picks the typed editor call from the runtime class of object. Any other type, such as
        // Double, is stored as its toString text, so a later get with a Double default finds no
        // branch and returns null. object must not be null, since the fallback calls toString on
        // it.
        if (object instanceof String) {
            mEditor.putString(key, (String) object);
        } else if (object instanceof Integer) {
            mEditor.putInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            mEditor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Float) {
            mEditor.putFloat(key, (Float) object);
        } else if (object instanceof Long) {
            mEditor.putLong(key, (Long) object);
        } else {
            mEditor.putString(key, object.toString());
        }
        mEditor.commit();
    }

    public Object get(String key, Object defaultValue) {
        // The type of defaultValue chooses the read, so it must match the stored type: reading a
        // stored Integer with a Long default makes SharedPreferences throw ClassCastException. A
        // null default, or any other type, returns null without reading.
        if (defaultValue instanceof String) {
            return mSP.getString(key, (String) defaultValue);
        } else if (defaultValue instanceof Integer) {
            return mSP.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Boolean) {
            return mSP.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Float) {
            return mSP.getFloat(key, (Float) defaultValue);
        } else if (defaultValue instanceof Long) {
            return mSP.getLong(key, (Long) defaultValue);
        }
        return null;
    }

    public void clearUser() {
        // Setting each account string to null removes its key and empties its field, so the lazy
        // getters return empty strings afterwards. Each setter commits separately. Phone, email,
        // OA account and meeting settings are left as they are.
        setCustomerPicUrl(null);
        setCustomerMobilephone(null);
        setCustomerNickName(null);
        setCustomerName(null);
        setCustomerloginName(null);
        setLastAuthCodePhone(null);
        setSubscriberId(null);
        setCustomerId(null);
        setPrivateAccount(false);
        setToken(null);
        setRefreshToken(null, 0, 0);
    }

    public void clear() {
        // Keeps the privacy agreement across a full wipe. Its value is read first, because clear
        // removes every key in the file, and is written back after the commit.
        boolean isAgree = isLicenceAgreed();
        // Only the file is emptied. The cached account fields keep their values, so getters such
        // as getToken go on returning their in-memory copies until clearUser or a setter changes
        // them.
        mEditor.clear();
        mEditor.commit();
        setLicenceAgreed(isAgree);
    }
}
