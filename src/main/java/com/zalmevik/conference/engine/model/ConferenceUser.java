/*
 * Holds one meeting participant's state, as reported by signalling and the RTC engine, and exposes
 * it to the UI through IParticipant and IMeetingUser. Most observable fields carry a @ChangeId.
 * Their setters pass the matching ID and value to setDataOnThread from ConferenceModelBase, which
 * is built on the Looper given to the constructor. A few plain fields are written directly, some
 * only when changeAllowed() permits it. Identity comes from the RTC user id or, in HiChat mode,
 * the HiChat open id, and drives equals, hashCode and getId. Role changes and the local flag also
 * push share permission into the MeetingInformation held by ConferenceManager.
 */
package com.zalmevik.conference.engine.model;

import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.Expose;
import com.zalnovia.himtgsig.Parameter;
import com.zalmevik.conference.engine.ConferenceManager;
import com.zalmevik.conference.engine.RtcManager;
import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.conference.rtc.RtcUserUtil;
import com.zalmevik.conference.engine.utils.StoreUtil;
import com.zalmevik.conference.engine.utils.StringUtils;
import com.zalmevik.conference.util.BaseUtil;
import com.zalmevik.conference.util.PinyinIndex;
import com.zalmevik.conference.util.TimeUtil;
import com.zalmevik.conferencebase.R;
import com.zalmevik.zalnovia.android.kit.engine.HiCloudRTCBase;
import com.zalmevik.zalnovia.android.kit.engine.MultiVideoViewProxy;

import java.nio.charset.Charset;
import java.util.Arrays;

public class ConferenceUser extends ConferenceModelBase implements IParticipant, IMeetingUser {

    private static final String TAG = "ConferenceUser";

    public static final int ID_HAND_UP = 0;
    public static final int ID_USER_ROLE = 1;
    public static final int ID_USER_NICKNAME = 2;
    public static final int ID_VIDEO_STATUS = 3;
    public static final int ID_AUDIO_STATUS = 4;
    public static final int ID_SUB_STREAM_STATUS = 5;
    public static final int ID_VIDEO_RESOLUTION = 6;
    public static final int ID_SUB_STREAM_RESOLUTION = 7;
    public static final int ID_FOCUS = 8;
    public static final int ID_SELECT = 9;
    public static final int ID_VIDEO_MUTE = 10;
    public static final int ID_AUDIO_MUTE = 11;
    public static final int ID_SUB_STREAM_MUTE = 12;
    public static final int ID_VIDEO_MUTE_USER = 13;
    public static final int ID_VIDEO_START = 14;
    public static final int ID_USER_MODE = 15;
    public static final int ID_AUDIO_INSERT = 16;
    public static final int ID_VIDEO_INSERT = 17;
    public static final int ID_VOLUME = 18;
    public static final int ID_NET_STATUS = 19;
    public static final int ID_SUBVIDEO_NET_STATUS = 20;
    public static final int ID_COMPLETE_SIGN_IN = 21;
    public static final int ID_PHONE_CALL_CHANGE = 22;

    /**
     * Role codes kept in role and oldRole. Code 0 is also used, by initHiChatUser, and isInMeeting
     * treats it as not yet in the meeting.
     */
    public @interface Role {
        int HOST = 1;
        int ADMIN = 2;
        int NORMAL = 3;
        int ATTENDEE = 4;
    }

    public int color;     //avatar color
    public boolean videoPushed;     //发布视频

    /**
     * When Gson filters by Expose, this field is skipped in both directions, so the video proxy is
     * never part of serialized user data.
     */
    @Expose(deserialize = false, serialize = false)
    private final VideoProxyHandler proxy; //视频代理类. 承载视频数据

    private boolean local = false;  //是否是本机用户
    private final String deviceId;  //设备 ID
    private final int deviceType;   //设备类型
    public int customerId;   //用户 ID
    private final String rtcUserId; //用户rtc user id
    private int deviceStatus;  //设备状态
    private int layer = 0;  //流的级别
    @ChangeId(ID_HAND_UP)
    private Boolean isHandsUp;  //是否有举手
    @ChangeId(ID_USER_ROLE)
    private Integer role;   //参会人角色
    /**
     * Previous role, replaced by setRole only when the role actually changes; used2Authorized,
     * any2Attendee and attendee2Any compare it against role.
     */
    public Integer oldRole; //旧角色
    private long joinMeetingTime;   //加入会议时间
    private final int callType;  //呼叫类型
    private final int companyId;  //公司 ID
    @ChangeId(ID_USER_NICKNAME)
    private String meetingNickName; //会议中昵称
    private PinyinIndex pinyinIndex;    //拼音索引
    private String extra; //扩展字段

    @ChangeId(ID_VIDEO_STATUS)
    private Boolean videoStatus;    //视频状态
    @ChangeId(ID_AUDIO_STATUS)
    private Boolean audioStatus;    //音频状态
    @ChangeId(ID_SUB_STREAM_STATUS)
    private Boolean subStreamStatus;      //共享状态
    private boolean audioStart;     //是否播麦
    private boolean subStreamStart;    //是否开启共享（外部）
    @ChangeId(ID_VIDEO_MUTE)
    private Boolean videoMute;   //是否禁止自己开摄像头(仅本地用户)
    @ChangeId(ID_AUDIO_MUTE)
    private Boolean audioMute;   //是否禁止自己开麦克风(仅本地用户)
    @ChangeId(ID_SUB_STREAM_MUTE)
    private Boolean subStreamMute;   //是否禁止自己开共享(仅本地用户)
    @ChangeId(ID_VIDEO_START)
    private Boolean videoStart;      //是否开启视频(外部)

    @ChangeId(ID_FOCUS)
    private Boolean focus;  //主画面状态
    @ChangeId(ID_VIDEO_RESOLUTION)
    private Resolution videoResolution; //视频分辨率
    @ChangeId(ID_SUB_STREAM_RESOLUTION)
    private Resolution subVideoResolution; //共享分辨率
    @ChangeId(ID_USER_MODE)
    private Integer userMode;

    /**
     * Fixed at construction from the identity strings and used as both hashCode and getId; it is 0
     * when neither identity string is available.
     */
    private final int uniqueId;    // 用户唯一标识
    public int status; //用户状态
    private boolean attendeeShow;
    public boolean mInPip;

    @ChangeId(ID_VIDEO_MUTE_USER)
    private String muteVideoByRtcUserId; //禁止自己开视频用户rtcUserId
    @ChangeId(ID_SELECT)
    private Boolean select; //是否选中

    private boolean upDown; //上下分屏指示位
    @ChangeId(ID_VOLUME)
    private int volume;
    // 音频插入
    @ChangeId(ID_AUDIO_INSERT)
    private Boolean audioInsert;
    // 视频插入
    @ChangeId(ID_VIDEO_INSERT)
    private Boolean videoInsert;
    /**
     * A plain flag outside the change-ID mechanism, so setAudioValid writes it without any
     * dispatch.
     */
    private boolean audioValid = true;

    private boolean mIsSignInStarter;

    @ChangeId(ID_NET_STATUS)
    private int netStatus;

    @ChangeId(ID_SUBVIDEO_NET_STATUS)
    private int subvideoNetStatus;

    @ChangeId(ID_COMPLETE_SIGN_IN)
    private Boolean mCompleteSignIn;

    @ChangeId(ID_PHONE_CALL_CHANGE)
    private Boolean mInPhoneCall;   //是否在拨打电话

    public String hichatName;
    public String hichatAvatar;
    public String hichatOpenId;

    /**
     * Sizes before the latest setVideoResolution or setSubVideoResolution call; the reset methods
     * clear only the current sizes, never these.
     */
    private Resolution oldVideoResolution;
    private Resolution oldSubVideoResolution;

    /**
     * Starts every status flag off and every insert and mute flag on, then copies the signalling
     * record. With a null user or null customerInfo, the final identity fields become null or 0
     * and the nickname search index stays null.
     */
    public ConferenceUser(Parameter.FullCustomerInfo user, Looper looper) {
        super(looper);

        videoPushed = false;
        audioStart = subStreamStart = false;
        videoStatus = audioStatus = subStreamStatus = false;
        videoResolution = subVideoResolution = null;
        oldVideoResolution = oldSubVideoResolution = null;
        videoStart = focus = select = false;
        userMode = 0;
        // The mutes start true, so a local user's camera and mic read as off in cameraOn and micOn
        // until the mutes are lifted.
        videoInsert = audioInsert = videoMute = audioMute = subStreamMute = true;
        muteVideoByRtcUserId = null;

        // With RTC in use, these fields hold NetworkQuality ordinals: the main stream starts as
        // Unknown and the shared stream as Disconnect. Without RTC both are 0.
        netStatus = BaseUtil.useRtc() ? HiCloudRTCBase.NetworkQuality.Unknown.ordinal() : 0;
        subvideoNetStatus = BaseUtil.useRtc() ? HiCloudRTCBase.NetworkQuality.Disconnect.ordinal() : 0;
        mCompleteSignIn = false;
        mInPhoneCall = false;
        mInPip = false;
        proxy = new VideoProxyHandler();
        if (user != null && user.customerInfo != null) {
            deviceId = user.customerInfo.deviceId;
            deviceType = user.customerInfo.deviceType;
            customerId = user.customerInfo.customerId;
            rtcUserId = RtcUserUtil.getRtcUserId(user.customerInfo.deviceId, user.customerInfo.deviceType, user.customerInfo.customerId);
            deviceStatus = user.deviceStatus;
            isHandsUp = user.isHandsUp;
            role = user.role;
            oldRole = user.role;
            joinMeetingTime = user.joinMeetingTime;
            callType = user.callType;
            companyId = user.companyId;
            meetingNickName = user.meetingNickName;
            pinyinIndex = new PinyinIndex(meetingNickName);
            extra = user.extra;
            audioInsert = user.audioInsert == 1;
            videoInsert = user.videoInsert == 1;
            setInPhoneCall(user.dialling != 0);
            // The record's audio and video status are copied only when BaseUtil.isNotPad() is
            // false; otherwise both keep the false set above until a later setter changes them.
            if (!BaseUtil.isNotPad()) {
                audioStatus = user.audioStatus == 1;
                videoStatus = user.videoStatus == 1;
            }

            if (BaseUtil.isHiChat()) {
                hichatName = user.hichatName;
                hichatAvatar = user.hichatAvatar;
                hichatOpenId = user.hichatOpenId;
            }
        } else {
            deviceId = null;
            deviceType = 0;
            customerId = 0;
            rtcUserId = null;
            joinMeetingTime = 0;
            callType = 0;
            companyId = 0;
            // subStreamMute was set to true a few lines up, so both insert flags end up true here.
            audioInsert = videoInsert = subStreamMute;
        }
        // The HiChat open id is hashed only in HiChat mode and only when non-empty, and it is
        // filled only from a non-null record in HiChat mode. Otherwise the RTC user id's bytes in
        // the default charset go through Arrays.hashCode, and with neither id the result is 0.
        if (BaseUtil.isHiChat() && !TextUtils.isEmpty(hichatOpenId)) {
            uniqueId = Arrays.hashCode(hichatOpenId.getBytes(Charset.defaultCharset()));
        } else if (!TextUtils.isEmpty(rtcUserId)) {
            uniqueId = Arrays.hashCode(rtcUserId.getBytes(Charset.defaultCharset()));
        } else {
            uniqueId = 0;
        }
    }

    /**
     * Reapplies the fields that can change during a meeting; a null record is ignored. The insert
     * flags are taken only for remote users, so the server copy never overwrites the local user's
     * own insert state.
     */
    public void updateUser(Parameter.FullCustomerInfo user) {
        if (user != null) {
            setMeetingNickName(user.meetingNickName);
            setRole(user.role);
            setHandsUp(user.isHandsUp);
            if (!isLocal()) {
                setAudioInsert(user.audioInsert == 1);
                setVideoInsert(user.videoInsert == 1);
            }
            setInPhoneCall(user.dialling != 0);
        }
    }

    /**
     * Writes fields directly, without setDataOnThread. Role 0 makes isInMeeting false, the
     * nickname and its search index come from hichatName, and the join time becomes the current
     * timestamp.
     */
    public void initHiChatUser() {  //HiChat 初始化
        isHandsUp = false;
        role = 0;
        meetingNickName = hichatName;
        pinyinIndex = new PinyinIndex(meetingNickName);
        volume = 0;
        joinMeetingTime = TimeUtil.getTimeStamp();
    }

    public String getDeviceId() {
        return deviceId;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public int getCustomerId() {
        return customerId;
    }

    public int getDeviceStatus() {
        return deviceStatus;
    }

    /**
     * The value is dropped silently when changeAllowed() returns false; setExtra, setAudioStart,
     * setSubStreamStart and setStreamLayer follow the same gate.
     */
    public void setDeviceStatus(int deviceStatus) {
        if (changeAllowed()) {
            this.deviceStatus = deviceStatus;
        }
    }

    public boolean getHandsUp() {
        return isHandsUp;
    }

    public void setHandsUp(boolean isHandsUp) {
        setDataOnThread(ID_HAND_UP, isHandsUp);
    }

    public int getRole() {
        return role;
    }

    /**
     * oldRole is taken from the current role before dispatching. Example: going from NORMAL (3) to
     * ATTENDEE (4) leaves oldRole at 3, so any2Attendee holds, and calling again with 4 keeps
     * oldRole at 3. Any role other than ATTENDEE clears the attendee-show flag, and share
     * permission is recomputed last.
     */
    public void setRole(int role) {
        if (role != this.role) {
            oldRole = this.role;
        }
        if (role != Role.ATTENDEE) {
            attendeeShow = false;
        }
        setDataOnThread(ID_USER_ROLE, role);
        updateAllowShare();
    }

    public void setAudioInsert(boolean audioInsert) {
        setAudioInsert(audioInsert, true);
    }

    /**
     * With byDispatchData false the field is assigned directly and nothing goes through
     * setDataOnThread; the other two-argument setters below use the same switch.
     */
    public void setAudioInsert(boolean audioInsert, boolean byDispatchData) {
        if (byDispatchData) {
            this.setDataOnThread(ID_AUDIO_INSERT, audioInsert);
        } else {
            this.audioInsert = audioInsert;
        }
    }

    public void setVideoInsert(boolean videoInsert) {
        setVideoInsert(videoInsert, true);
    }

    public void setVideoInsert(boolean videoInsert, boolean byDispatchData) {
        if (byDispatchData) {
            this.setDataOnThread(ID_VIDEO_INSERT, videoInsert);
        } else {
            this.videoInsert = videoInsert;
        }
    }

    public boolean isAudioInsert() {
        return audioInsert;
    }

    public void setAudioValid(boolean audioIn) {
        this.audioValid = audioIn;
    }

    public boolean isAudioValid() {
        return audioValid;
    }

    public boolean isVideoInsert() {
        return videoInsert;
    }

    /**
     * Only the local user affects meeting-wide sharing: a non-attendee gets setAllowShare(true),
     * and an attendee gets setAllowShare(false) plus forceSetAllowShare(false). For remote users
     * MeetingInformation is left untouched.
     */
    private void updateAllowShare() {
        if (local) {
            MeetingInformation mi = ConferenceManager.get().getConferenceInfo();
            mi.setAllowShare(!isAttendee());
            if (isAttendee()) {
                mi.forceSetAllowShare(false);
            }
            LogUtil.i("ConferenceManager", "updateAllowShare:", mi.allowShare());
        }
    }

    /**
     * Turns off the reported video and audio status through the dispatch path, then raises
     * attendeeShow; the flag stays set until setRole moves the user to a non-attendee role.
     */
    public void setAttendeeShow() {
        LogUtil.i("ConferenceManager", "setAttendeeShow:", getDesc());
        setVideoStatus(false);
        setAudioStatus(false);
        this.attendeeShow = true;
    }

    public boolean isAttendeeShow() {
        return attendeeShow;
    }

    @Override
    public boolean isAuthorized() {
        return role == Role.HOST || role == Role.ADMIN;
    }

    public boolean isHost() {
        return role == Role.HOST;
    }

    public boolean isAdmin() {
        return role == Role.ADMIN;
    }

    /**
     * Looks at the role before the last change, so it still returns true for a host or admin who
     * has just been demoted.
     */
    public boolean used2Authorized() {
        return oldRole == Role.HOST || oldRole == Role.ADMIN;
    }

    public boolean isAttendee() {
        return role == Role.ATTENDEE;
    }

    public boolean any2Attendee() {
        return oldRole != Role.ATTENDEE && isAttendee();
    }

    public boolean attendee2Any() {
        return oldRole == Role.ATTENDEE && role != Role.ATTENDEE;
    }

    public long getJoinMeetingTime() {
        return joinMeetingTime;
    }

    public int getCallType() {
        return callType;
    }

    public int getCompanyId() {
        return companyId;
    }

    @Override
    public String getMeetingNickName() {
        return meetingNickName;
    }

    public void setMeetingNickName(String nickName) {
        setDataOnThread(ID_USER_NICKNAME, nickName);
        pinyinIndex = new PinyinIndex(meetingNickName);
    }

    /**
     * Returns false when no search index exists, as for a user built from a null record.
     */
    @Override
    public boolean searchHit(String keyword) {
        return pinyinIndex != null && pinyinIndex.searchHit(keyword);
    }

    public String getMuteVideoByRtcUserId() {
        return muteVideoByRtcUserId;
    }

    //当前用户视频禁用操作者
    public void setMuteVideoByRtcUserId(String muteVideoByRtcUserId) {
        setDataOnThread(ID_VIDEO_MUTE_USER, muteVideoByRtcUserId);
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        if (changeAllowed()) {
            this.extra = extra;
        }
    }

    public boolean getVideoStatus() {
        return videoStatus;
    }

    public void setVideoStatus(boolean videoStatus) {
        setVideoStatus(videoStatus, true);
    }

    public void setVideoStatus(boolean videoStatus, boolean byDispatchData) {
        if (byDispatchData) {
            this.setDataOnThread(ID_VIDEO_STATUS, videoStatus);
        } else {
            this.videoStatus = videoStatus;
        }
    }

    public boolean getAudioStatus() {
        return audioStatus;
    }

    public void setAudioStatus(boolean audioStatus) {
        this.setDataOnThread(ID_AUDIO_STATUS, audioStatus);
    }

    public void setAudioStatus(boolean audioStatus, boolean byDispatchData) {
        if (byDispatchData) {
            this.setDataOnThread(ID_AUDIO_STATUS, audioStatus);
        } else {
            this.audioStatus = audioStatus;
        }
    }

    public boolean getSubStreamStatus() {
        return subStreamStatus;
    }

    public void setSubStreamStatus(boolean subStreamStatus) {
        this.setDataOnThread(ID_SUB_STREAM_STATUS, subStreamStatus);
    }

    public boolean isVideoStart() {
        return videoStart;
    }

    public void setVideoStart(boolean videoStart) {
        this.setDataOnThread(ID_VIDEO_START, videoStart);
    }

    /**
     * A local user combines its own start flag with the camera mute; a remote user relies only on
     * the status reported for it.
     */
    public boolean cameraOn() {
        if (local) {
            return videoStart && !videoMute;
        }

        return videoStatus;
    }

    /**
     * Needs a camera that counts as on and a current resolution that is present and passes
     * isValid, so after resetVideoResolution no picture is reported.
     */
    public boolean hasPicture() {
        Resolution videoResolution = getVideoResolution();
        return cameraOn() && videoResolution != null && videoResolution.isValid();
    }

    public boolean micOn() {
        // audioMute applies only to the local user. For a remote user the reported audio status decides.
        return local ? audioStart && !audioMute : audioStatus;
    }

    public boolean isAudioStart() {
        return audioStart;
    }

    public void setAudioStart(boolean audioStart) {
        if (changeAllowed()) {
            this.audioStart = audioStart;
        }
    }

    public boolean isSubStreamStart() {
        return subStreamStart;
    }

    public void setSubStreamStart(boolean subStreamStart) {
        if (changeAllowed()) {
            this.subStreamStart = subStreamStart;
        }
    }

    public boolean isVideoMute() {
        return videoMute;
    }

    public void setVideoMute(boolean videoMute) {
        this.setDataOnThread(ID_VIDEO_MUTE, videoMute);
    }

    public boolean isAudioMute() {
        return audioMute;
    }

    public void setAudioMute(boolean audioMute) {
        this.setDataOnThread(ID_AUDIO_MUTE, audioMute);
    }

    /**
     * Volume is forwarded only while the mic counts as on. For the local user, RtcManager must
     * also not have closed all audio; for a remote user, audio insert must also be on. Otherwise
     * the call is dropped and getVolume keeps returning the last forwarded value.
     */
    public void setVolume(int volume) {
        boolean micOn = micOn();
        boolean needSend = local ? micOn && !RtcManager.get().getCloseAllAudio() : micOn && audioInsert;
        if (needSend) {
            this.setDataOnThread(ID_VOLUME, volume, false);
        }
    }

    public int getVolume() {
        return volume;
    }

    public void setNetStatus(int status) {
        this.setDataOnThread(ID_NET_STATUS, status);
    }

    public int getNetStatus() {
        return netStatus;
    }

    public void setSubvideoNetStatus(int status) {
        this.setDataOnThread(ID_SUBVIDEO_NET_STATUS, status);
    }

    public int getSubvideoNetStatus() {
        return subvideoNetStatus;
    }

    public void setCompleteSignIn(boolean completeSignIn) {
        this.setDataOnThread(ID_COMPLETE_SIGN_IN, completeSignIn);
    }

    public boolean getCompleteSignIn() {
        return mCompleteSignIn;
    }

    public boolean isSubStreamMute() {
        return subStreamMute;
    }

    public void setSubStreamMute(boolean subStreamMute) {
        this.setDataOnThread(ID_SUB_STREAM_MUTE, subStreamMute);
    }

    public int getStreamLayer() {
        return layer;
    }

    public void setStreamLayer(int layer) {
        if (changeAllowed()) {
            this.layer = layer;
        }
    }

    public boolean getFocusStatus() {
        return focus;
    }

    public void setFocusStatus(boolean focus) {
        this.setDataOnThread(ID_FOCUS, focus);
    }

    public boolean getSelectStatus() {
        return select;
    }

    /**
     * A tile counts as large when it is either the focused main picture or the user-selected one.
     */
    public boolean isLarge() {
        return focus || select;
    }

    public void setSelectStatus(boolean select) {
        this.setDataOnThread(ID_SELECT, select);
    }

    public void setSelectStatus(boolean select, boolean byDispatchData) {
        if (byDispatchData) {
            this.setDataOnThread(ID_SELECT, select);
        } else {
            this.select = select;
        }
    }

    public int getUserMode() {
        return userMode;
    }

    public void setUserMode(int userMode) {
        this.setDataOnThread(ID_USER_MODE, userMode);
    }

    public boolean isLocal() {
        return local;
    }

    /**
     * updateAllowShare reads local, so share permission is recomputed only when the change was
     * actually allowed.
     */
    public void setLocal(boolean local) {
        if (changeAllowed()) {
            this.local = local;
            updateAllowShare();
        }
    }

    public Boolean getInPhoneCall() {
        return mInPhoneCall;
    }

    public void setInPhoneCall(Boolean mInPhoneCall) {
        this.setDataOnThread(ID_PHONE_CALL_CHANGE, mInPhoneCall);
    }

    @Override
    public String getRtcUserId() {
        return rtcUserId;
    }

    //是否横屏展示
    public boolean isVideoLandscape() {
        return videoResolution != null && videoResolution.width > videoResolution.height;
    }

    // 当前分辨率
    public Resolution getVideoResolution() {
        return videoResolution;
    }

    // 上一次分辨率
    public Resolution getOldVideoResolution() {
        return oldVideoResolution;
    }

    /**
     * Saves a copy of the outgoing size before dispatching the new one. Example: with no current
     * size, setVideoResolution(1280, 720) also stores old as 1280x720, and a later (640, 360)
     * stores old as 1280x720. Fresh Resolution objects keep the old and new values from sharing an
     * instance.
     */
    public void setVideoResolution(int width, int height) {
        if (videoResolution == null) {
            oldVideoResolution = new Resolution(width, height);
        } else {
            oldVideoResolution = new Resolution(videoResolution.width, videoResolution.height);
        }
        this.setDataOnThread(ID_VIDEO_RESOLUTION, new Resolution(width, height));
    }

    //是否横屏展示
    public boolean isSubVideoLandscape() {
        return subVideoResolution != null && subVideoResolution.width > subVideoResolution.height;
    }

    // 当前分辨率
    public Resolution getSubVideoResolution() {
        return subVideoResolution;
    }

    // 上一次分辨率
    public Resolution getOldSubVideoResolution() {
        return oldSubVideoResolution;
    }

    /**
     * Same old-and-new bookkeeping as setVideoResolution, applied to the shared stream.
     */
    public void setSubVideoResolution(int width, int height) {
        if (subVideoResolution == null) {
            oldSubVideoResolution = new Resolution(width, height);
        } else {
            oldSubVideoResolution = new Resolution(subVideoResolution.width, subVideoResolution.height);
        }
        this.setDataOnThread(ID_SUB_STREAM_RESOLUTION, new Resolution(width, height));
    }

    /**
     * Clears only the current size, and only when changeAllowed() is true; oldVideoResolution
     * keeps its value.
     */
    public void resetVideoResolution() {
        if (changeAllowed()) {
            videoResolution = null;
        }
    }

    public void resetSubVideoResolution() {
        if (changeAllowed()) {
            subVideoResolution = null;
        }
    }

    @NonNull
    @Override
    public String toString() {
        return getDesc();
    }

    /**
     * RTC user ids decide whenever either side has one, so the ids must be equal. Open ids are
     * compared only when both RTC ids are empty, and with no identity on either side the result is
     * false.
     */
    @Override
    public boolean equals(@Nullable Object obj) {
        if (obj instanceof ConferenceUser) {
            ConferenceUser user = (ConferenceUser) obj;
            if (!TextUtils.isEmpty(user.rtcUserId) || !TextUtils.isEmpty(rtcUserId)) {
                return TextUtils.equals(user.rtcUserId, rtcUserId);
            } else if (!TextUtils.isEmpty(user.hichatOpenId) || !TextUtils.isEmpty(hichatOpenId)) {
                return TextUtils.equals(user.hichatOpenId, hichatOpenId);
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        return uniqueId;
    }

    /**
     * Log description in the form nickname_rtcUserId_role_status_openId,address:N. Status and open
     * id are empty outside HiChat, and N comes from the superclass hashCode, not from uniqueId.
     */
    public String getDesc() {
        return meetingNickName + "_" + rtcUserId + "_" + role + "_" +
                (BaseUtil.isHiChat() ? status : "") +
                "_" + (BaseUtil.isHiChat() ? hichatOpenId : "") +
                ",address:" + super.hashCode();
    }

    @Override
    public String getName() {
        return meetingNickName;
    }

    /**
     * Remote users always get their role label. The local user gets one only as host or admin,
     * followed by a comma and the "me" label. Example: a local guest yields just "me", and a local
     * host yields host, comma, me. The result is wrapped with the bracket_en format, and an
     * unknown role code gives an empty label.
     */
    @Override
    public String getContent() {
        String role = "";
        if (!local || isAuthorized()) {
            if (this.role == Role.HOST) {
                role = BaseUtil.sApp.getString(R.string.host);
            } else if (this.role == Role.ADMIN) {
                role = BaseUtil.sApp.getString(R.string.admin);
            } else if (this.role == Role.NORMAL) {
                role = BaseUtil.sApp.getString(R.string.guest);
            } else if (this.role == Role.ATTENDEE) {
                role = BaseUtil.sApp.getString(R.string.atendee);
            }
        }
        if (local) {
            if (!role.isEmpty())
                role = StringUtils.jointString(role, ",");
            role = StringUtils.jointString(role, BaseUtil.sApp.getString(R.string.me));
        }

        return BaseUtil.sApp.getString(R.string.bracket_en, role);
    }

    @Override
    public int getId() {
        return uniqueId;
    }

    public boolean isUpDown() {
        return upDown;
    }

    public void setUpDown(boolean upDown) {
        this.upDown = upDown;
    }

    public boolean isSignInStarter() {
        return mIsSignInStarter;
    }

    public void setSignInStarter(boolean isSignInStarter) {
        this.mIsSignInStarter = isSignInStarter;
    }

    /**
     * True only for the local user, and only when conference info exists, the stored subtitle
     * right is granted, this user's customer id equals the meeting creator id and the meeting is
     * not private. Remote users always get false.
     */
    public boolean canHasSaveChat() {
        ConferenceManager cm = ConferenceManager.get();
        MeetingInformation mi = cm.getConferenceInfo();
        if (isLocal()) {
            if (null != mi) {
                boolean hasSubtitleRight = StoreUtil.getInstance().getRightSubtitle();
                LogUtil.d(TAG, "canHasSaveChat localUser role:", getRole(), ",localUser getCustomerId:",
                        getCustomerId(), "creatorId:", mi.creatorId,
                        ",hasSubtitleRight:", hasSubtitleRight);
                return hasSubtitleRight && mi.creatorId == getCustomerId() && !cm.isPrivate();
            }
        }
        return false;
    }

    public String getHichatOpenId() {
        return hichatOpenId;
    }

    public String getHichatName() {
        return hichatName;
    }

    public String getHichatAvatar() {
        return hichatAvatar;
    }

    /**
     * Role 0, as set by initHiChatUser, means not yet in the meeting; every Role code counts as
     * in.
     */
    public boolean isInMeeting() {
        return role != 0;
    }

    public MultiVideoViewProxy getVideoProxy() {
        return proxy.proxy;
    }

    /**
     * The MultiVideoViewProxy is created only when RTC is in use, so otherwise getVideoProxy
     * returns null and callers must check for that.
     */
    private static class VideoProxyHandler {
        public final MultiVideoViewProxy proxy = BaseUtil.useRtc() ? new MultiVideoViewProxy() : null;
    }
}
