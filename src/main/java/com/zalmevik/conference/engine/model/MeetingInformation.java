/*
 * Holds one client-side snapshot of a meeting's settings and live sharing state, filled in bulk
 * from a server Parameter.CurMeetingInfo by setData and then changed one field at a time through
 * setters. Most setters hand the new value, under an ID_ constant that matches the @ChangeId tag
 * on the backing field, to setDataOnThread inherited from ConferenceModelBase, while a few assign
 * the field directly. Share permission is kept in four fields (meeting-level current value, saved
 * value, force flag and per-user flag) that setMeetingAllowShare, forceSetAllowShare and
 * allowShare read and write together. A list of pending control requests is deduplicated, filtered
 * of already authorized users and announced on the default EventBus.
 */
package com.zalmevik.conference.engine.model;

import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.zalnovia.himtgsig.Parameter;
import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.conference.rtc.RtcUserUtil;
import com.zalmevik.conference.engine.utils.StoreUtil;
import com.zalmevik.conference.entity.CountDownInfo;
import com.zalmevik.conference.util.BaseConst;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 会议信息实体类
 * */
public class MeetingInformation extends ConferenceModelBase {
    private static final String TAG = "MeetingInformation";

    public static final int ID_MEETING_MUTE = 0;
    public static final int ID_EVENT_REMIND = 1;
    public static final int ID_SHARE_SCREEN_PERMISSION = 2;
    public static final int ID_AUDIO_PERMISSION = 3;
    public static final int ID_SCREEN_SHARE_USER = 4;
    public static final int ID_WINDOW_SHARE_USER = 5;
    public static final int ID_BOARD_SHARE_USER = 6;

    public static final int ID_SPEECH_RECOGNITION = 7;
    public static final int ID_USE_MEETING_MINUTES = 8;
    public static final int ID_COMMENT_PERMIT = 9;
    public static final int ID_ENABLE_BOARD_EDIT = 10;
    public static final int ID_MEETING_MUTE_ALLOW = 11;
    public static final int ID_VIDEO_PERMISSION = 12;
    public static final int ID_MEETING_VIDEO_MUTE = 13;
    public static final int ID_SHOW_SUBTITLE = 14;
    public static final int ID_WATERMARK_ON = 15;
    public static final int ID_SIGN_IN_START = 16;
    public static final int ID_MEETING_COUNTDOWN_START = 17;
    public static final int ID_MEETING_PASSWORD = 18;
    public static final int ID_REFRESH_CLOUD_RECORD = 19;
    public static final int ID_SIGN_CONTRACT = 20;
    public static final int ID_SIGN_PARTY = 21;

    /******************************** 会议公共属性 **********************************/
    /**
     * 会议创建时间
     */
    private long createTime;
    /**
     * 会议类型
     */
    private int meetingType;
    /**
     * 会议创建者id
     */
    private String creatorRtcId;
    /**
     * 当前焦点画面用户id
     */
    private String focusedRtcId;
    /**
     * 会议主题
     */
    private String meetingTheme;
    /**
     * 是否开启水印
     */
    @ChangeId(ID_WATERMARK_ON)
    Boolean watermarkOn = false;
    /**
     * 是否开始签到
     */
    @ChangeId(ID_SIGN_IN_START)
    Boolean mSignInStart = false;
    /**
     * 是否开始会议倒计时
     */
    @ChangeId(ID_MEETING_COUNTDOWN_START)
    Boolean mMeetingCountDownStart = false;
    /**
     * 会议密码
     */
    @ChangeId(ID_MEETING_PASSWORD)
    String mMeetingPassword = null;
    /**
     * 会议倒计时时间
     */
    private long mCountdownTime = 0;
    /**
     * 录制状态
     */
    @ChangeId(ID_REFRESH_CLOUD_RECORD)
    public int cloudRecordStatus;
    /**
     * Copied from the server snapshot in setData; unlike cloudRecordStatus it carries no change
     * id.
     */
    public int cloudRecordDuration;

    /**
     * 会议语种设置
     **/
    private int[] meetingLanguageArray;

    /**
     * True only when the snapshot's boardVer equals "v2"; a null or any other value gives false.
     */
    public boolean useV2Board;
    /**
     * 共享码刷新间隔
     */
    private int shareCodeRefreshInterval;

    /**
     * Current meeting-level share permission; allowShare() unboxes it, so it must be set before
     * that is called.
     */
    @ChangeId(ID_SHARE_SCREEN_PERMISSION)
    private Boolean meetingAllowShare;
    /**
     * Last permission asked for by the meeting while a force may be active;
     * forceSetAllowShare(false) restores meetingAllowShare from it.
     */
    private boolean meetingAllowShareSave;
    /**
     * 是否强制允许分享，强制允许分享时用户无法关闭分享允许
     */
    private boolean forceAllowShare = false;
    /**
     * 用户是否允许分享（对于普通用户，会议允许分享的情况下可决定是否能分享）
     */
    private boolean allowShare = true;
    /**
     * 参会时默认关闭麦克风
     */
    @ChangeId(ID_MEETING_MUTE)
    private Integer joinMute;

    /**
     * 参会时默认关闭摄像头
     */
    @ChangeId(ID_MEETING_VIDEO_MUTE)
    private Integer joinVideoMute;
    /**
     * 是否允许参会者开关麦克风
     * true：允许 false：不允许
     */
    @ChangeId(ID_MEETING_MUTE_ALLOW)
    private Boolean joinMuteAllow = true;

    /**
     * Filled from the snapshot's removeAudioMute; isAudioSwitchEnable unboxes it.
     */
    @ChangeId(ID_AUDIO_PERMISSION)
    private Boolean audioSwitchEnable;

    /**
     * 是否允许参会者开关摄像头
     * true：允许 false：不允许
     */
    @ChangeId(ID_VIDEO_PERMISSION)
    private Boolean videoSwitchEnable;

    /**
     * 事件提醒FLAG
     */
    @ChangeId(ID_EVENT_REMIND)
    private Integer eventRemind;
    /**
     * 是否开启语音转录
     */
    @ChangeId(ID_SPEECH_RECOGNITION)
    private Boolean enableSpeechRecognition;
    /**
     * 使用会议纪要
     */
    @ChangeId(ID_USE_MEETING_MINUTES)
    private int useMeetingMinutes;
    /**
     * 共享批注权限
     */
    @ChangeId(ID_COMMENT_PERMIT)
    public int commentPermit;
    /**
     * 标注编辑控制权限
     */
    @ChangeId(ID_ENABLE_BOARD_EDIT)
    public Boolean enableBoardEdit;

    // 区分 白板和标注传输编辑权限
    @BaseConst.CommentPermitType
    public int boardEditControl = -1;

    /******************************** 会议公共属性 **********************************/

    /******************************** 会议状态属性 **********************************/

    /**
     * 当前屏幕共享用户
     */
    @ChangeId(ID_SCREEN_SHARE_USER)
    private String screenSharedRtcId;
    /**
     * 当前主讲人
     */
    public String masterShareUserId;
    /**
     * 当前窗口共享用户
     */
    @ChangeId(ID_WINDOW_SHARE_USER)
    private String windowSharedRtcId;
    /**
     * 当前白板共享用户id
     */
    @ChangeId(ID_BOARD_SHARE_USER)
    private String boardSharedRtcId;

    /**
     * Pending control requests, newest at index 0, with at most one entry per request as judged by
     * ControlApply.same.
     */
    private List<ControlApply> applyList = new ArrayList<>();

    /**
     * 白板共享是否使用jhk白板SDK
     */
    public boolean miaBoardShare = true;

    /**
     * Raw windowShareStatus copied from the snapshot, stored without interpretation.
     */
    public int windowShareState;

    /**
     * Board room code taken from the snapshot's boardRoomCode.
     */
    public String miaBoardRoomCode;
    public String commentRoomCode;
    public String mCreatorCompanyName;

    /**
     * Creator's numeric customer id; only set when the snapshot carries createCustomerInfo,
     * otherwise the previous value stays.
     */
    public int creatorId;
    /**
     * 授权限制
     */
    public int editControlLimit;

    /**
     * Copied as-is from the snapshot's onlineSign.
     */
    public int onlineSign;

    /**
     * 是否音乐模式
     */
    public boolean mMusicMode;

    /**
     * 是否需要展示标注编辑用户
     */
    public boolean showBoardEditName;

    /**
     * Read once from StoreUtil in the constructor, not from the meeting snapshot.
     */
    public boolean mInspire;

    /**
     * 是否开启音频增强
     */
    public boolean mAudioEnhance;

    /**
     * 是否显示字幕
     */
    @ChangeId(ID_SHOW_SUBTITLE)
    private boolean mShowSubtitle = false;

    /**
     * 签到信息
     */
    private SignInfo mSignInfo;

    /**
     * 会议倒计时信息
     */
    private CountDownInfo mCountDownInfo;

    /**
     * 0是A方
     */
    @ChangeId(ID_SIGN_PARTY)
    private int mIsPartyA = 1;

    /**
     * 待签署合同信息
     */
    @ChangeId(ID_SIGN_CONTRACT)
    private String signContractEvent;

    /**
     * Both StoreUtil flags and the subtitle flag are set before setData, which never touches them,
     * so a snapshot cannot override them.
     */
    public MeetingInformation(Parameter.CurMeetingInfo data, Looper looper) {
        super(looper);
        mInspire = StoreUtil.getInstance().isInspire();
        mAudioEnhance = StoreUtil.getInstance().isAudioEnhance();
        mShowSubtitle = false;
        // Goes through the no-callback path, so the initial share permission is assigned directly
        // and also becomes the saved value.
        setData(data);
    }

    public void setData(Parameter.CurMeetingInfo data) {
        // Bulk load without callback: share permission is written directly rather than through
        // setMeetingAllowShare.
        setData(data, false);
    }

    /**
     * Copies the snapshot into the fields; needCallback only changes how allCanShare is applied. A
     * null snapshot resets just createTime, meetingType, creator, focus, theme and languages,
     * leaving every other field at its previous value.
     */
    public void setData(Parameter.CurMeetingInfo data, boolean needCallback) {
        if (data != null) {
            this.joinMute = data.joinAudioMute;
            this.joinVideoMute = data.joinVideoMute;
            // Example: noMeetingRemind 0 with setRemindReceiver 2 gives 3; any nonzero
            // noMeetingRemind gives 4.
            this.eventRemind = data.noMeetingRemind == 0 ? data.setRemindReceiver + 1 : 4;
            this.createTime = data.meetingCreateTime;
            this.mMeetingPassword = data.meetingPassword;
            // With a callback the value goes through setMeetingAllowShare, which respects an
            // active force and only updates the saved copy in that case.
            if (needCallback) {
                setMeetingAllowShare(data.allCanShare);
            } else {
                // Direct path ignores forceAllowShare and makes the saved copy equal the current
                // value.
                this.meetingAllowShare = data.allCanShare;
                this.meetingAllowShareSave = this.meetingAllowShare;
            }
            LogUtil.i(TAG, "setData, meetingAllowShare:", this.meetingAllowShare);
            this.audioSwitchEnable = data.removeAudioMute;
            this.videoSwitchEnable = data.removeVideoMute;
            this.meetingType = data.meetingType;
            this.meetingTheme = data.meetingTheme;
            this.onlineSign = data.onlineSign;
            // Creator is taken when the info object exists, even with customerId 0; with no info
            // it becomes an empty string, whereas a null snapshot sets it to null.
            if (data.createCustomerInfo != null) {
                this.creatorRtcId = RtcUserUtil.getRtcUserId(data.createCustomerInfo.deviceId,
                        data.createCustomerInfo.deviceType, data.createCustomerInfo.customerId);
                this.creatorId = data.createCustomerInfo.customerId;
                printCustomerInfo(data.createCustomerInfo, 1);
            } else {
                this.creatorRtcId = "";
            }
            Log.d(TAG, "focusScreenInfo" + data.focusScreenInfo);
            if (data.focusScreenInfo != null) {
                Log.d(TAG, "focusScreenInfo:deviceId->"+data.focusScreenInfo.deviceId+
                        "---deviceType-->"+data.focusScreenInfo.deviceType+"---customerId-->"+data.focusScreenInfo.customerId);
            }
            // For focus and each share slot, a customerId of 0 means nobody, and the id is set to
            // null instead of being built.
            if (data.focusScreenInfo != null &&
                    data.focusScreenInfo.customerId != 0) {
                // RTC ids are built by RtcUserUtil from device id, device type and customer id,
                // the same form used by isShareBy and the share setters.
                this.focusedRtcId = RtcUserUtil.getRtcUserId(data.focusScreenInfo.deviceId,
                        data.focusScreenInfo.deviceType, data.focusScreenInfo.customerId);
                printCustomerInfo(data.focusScreenInfo, 2);
            } else {
                this.focusedRtcId = null;
            }
            LogUtil.d(TAG, "focusedRtcId", this.focusedRtcId);
            if (data.screenShareInfo != null &&
                    data.screenShareInfo.customerId != 0) {
                this.screenSharedRtcId = RtcUserUtil.getRtcUserId(data.screenShareInfo.deviceId,
                        data.screenShareInfo.deviceType, data.screenShareInfo.customerId);
                // The presenter is only kept while a screen share exists; without a screen share
                // it is cleared below whatever masterCustomerInfo says.
                if (data.masterCustomerInfo != null &&
                        data.masterCustomerInfo.customerId != 0) {
                    this.masterShareUserId = RtcUserUtil.getRtcUserId(data.masterCustomerInfo.deviceId,
                            data.masterCustomerInfo.deviceType, data.masterCustomerInfo.customerId);
                } else {
                    this.masterShareUserId = null;
                }
                printCustomerInfo(data.screenShareInfo, 3);
            } else {
                this.screenSharedRtcId = null;
                this.masterShareUserId = null;
            }
            LogUtil.d(TAG, "screenSharedRtcId", this.screenSharedRtcId);
            if (data.windowShareInfo != null &&
                    data.windowShareInfo.customerId != 0) {
                this.windowSharedRtcId = RtcUserUtil.getRtcUserId(data.windowShareInfo.deviceId,
                        data.windowShareInfo.deviceType, data.windowShareInfo.customerId);
                printCustomerInfo(data.windowShareInfo, 4);
            } else {
                this.windowSharedRtcId = null;
            }
            LogUtil.d(TAG, "windowSharedRtcId", this.windowSharedRtcId);
            if (data.boardShareInfo != null &&
                    data.boardShareInfo.customerId != 0) {
                this.boardSharedRtcId = RtcUserUtil.getRtcUserId(data.boardShareInfo.deviceId,
                        data.boardShareInfo.deviceType, data.boardShareInfo.customerId);
                printCustomerInfo(data.boardShareInfo, 5);
            } else {
                this.boardSharedRtcId = null;
            }
            LogUtil.d(TAG, "boardSharedRtcId", this.boardSharedRtcId);
            this.shareCodeRefreshInterval = data.shareCodeRefreshInterval;
            this.enableSpeechRecognition = data.useSpeechRecognition;
            this.useMeetingMinutes = data.useMeetingMinutes;
            // Copies element by element into a new array, so later changes to the snapshot's array
            // do not reach this object.
            if (data.meetingLanguageArray != null) {
                this.meetingLanguageArray = new int[data.meetingLanguageArray.length];
                for (int i = 0; i < data.meetingLanguageArray.length; ++i) {
                    this.meetingLanguageArray[i] = data.meetingLanguageArray[i];
                }
            } else {
                this.meetingLanguageArray = null;
            }
            // TextUtils.equals is null-tolerant, so a missing boardSdk just yields false.
            this.miaBoardShare = TextUtils.equals("jhk", data.boardSdk);
            this.useV2Board = TextUtils.equals("v2", data.boardVer);
            this.windowShareState = data.windowShareStatus;
            this.miaBoardRoomCode = data.boardRoomCode;
            this.enableBoardEdit = data.enableBoardEdit;
            this.mCreatorCompanyName = data.creatorCompanyName;
            // Only the value 1 turns the watermark on; 0 or any other number turns it off.
            this.watermarkOn= data.shareAddWatermark == 1;
            this.cloudRecordStatus = data.cloudRecordStatus;
            this.cloudRecordDuration = data.cloudRecordDuration;
        } else {
            this.createTime = 0;
            this.meetingType = 0;
            this.creatorRtcId = null;
            this.focusedRtcId = null;
            this.meetingTheme = null;
            this.meetingLanguageArray = null;
        }
    }

    /**
     * type only labels the log line: 1 creator, 2 focus, 3 screen, 4 window, 5 board.
     */
    private void printCustomerInfo(Parameter.ComCustomerInfo info, int type) {
        LogUtil.d(TAG, "printCustomerInfo:", type, "_", info.deviceId, "_", info.deviceType, "_", info.customerId);
    }

    /**
     * Unboxes joinMute, which is only filled by setData from a non-null snapshot.
     */
    public int getJoinMute() {
        return joinMute;
    }

    public void setJoinMute(int joinMute) {
        // Hands the value to setDataOnThread under the id that tags joinMute; the field itself is
        // not assigned here.
        this.setDataOnThread(ID_MEETING_MUTE, joinMute);
    }

    public int getJoinVideoMute() {
        return joinVideoMute;
    }

    public void setJoinVideoMute(int joinVideoMute) {
        this.setDataOnThread(ID_MEETING_VIDEO_MUTE, joinVideoMute);
    }

    public boolean getJoinMuteAllow() {
        return joinMuteAllow;
    }

    public void setJoinMuteAllow(boolean joinMuteAllow) {
        this.setDataOnThread(ID_MEETING_MUTE_ALLOW, joinMuteAllow);
    }

    public int getEventRemind() {
        // Falls back to 1 when no snapshot has set a value yet.
        return eventRemind == null ? 1 : eventRemind;
    }

    public void setEventRemind(int eventRemind) {
        this.setDataOnThread(ID_EVENT_REMIND, eventRemind);
    }

    public void setCommentPermit(int commentPermit) {
        this.setDataOnThread(ID_COMMENT_PERMIT, commentPermit);
    }

    public int getCommentPermit() {
        return commentPermit;
    }

    public void setEnableBoardEdit(boolean enableBoardEdit) {
        this.setDataOnThread(ID_ENABLE_BOARD_EDIT, enableBoardEdit);
    }

    public void refreshCommentEdit(boolean refreshCommentEdit) {
        // Shares ID_ENABLE_BOARD_EDIT with setEnableBoardEdit but calls the five-argument
        // setDataOnThread with three extra flags.
        this.setDataOnThread(ID_ENABLE_BOARD_EDIT, refreshCommentEdit, false, true, true);
    }

    public long getCreateTime() {
        return createTime;
    }

    /**
     * Sharing needs both the meeting-level permission and this user's own flag; either false
     * blocks it.
     */
    public boolean allowShare() {
        LogUtil.d(TAG, "allowShare meeting:", this.meetingAllowShare, ", allow:", this.allowShare);
        return this.meetingAllowShare && this.allowShare;
    }

    public void setAllowShare(boolean allowShare) {
        LogUtil.d(TAG, "setAllowShare allow:", allowShare);
        // Plain assignment with no change id, so it goes straight into the field.
        this.allowShare = allowShare;
    }

    /**
     * Defaults to the callback path through setDataOnThread.
     */
    public void setMeetingAllowShare(boolean allow) {
        setMeetingAllowShare(allow, true);
    }

    /**
     * The saved copy is always updated; the current value changes only when no force is active.
     * Example: forced on, a call with false stores false in the saved copy and leaves sharing
     * allowed.
     */
    public void setMeetingAllowShare(boolean allow, boolean needCallback) {
        LogUtil.d(TAG, "setMeetingAllowShare allow:", allow, ",forceAllowShare:", this.forceAllowShare,
                ",meetingAllowShareSave:", this.meetingAllowShareSave, ",needNotify:", needCallback);
        if (this.forceAllowShare) {//强制允许共享时只保存状态，不改变当前共享状态
            this.meetingAllowShareSave = allow;
        } else {
            this.meetingAllowShareSave = allow;
            // The callback path does not write meetingAllowShare here; the direct path does.
            if (needCallback) {
                this.setDataOnThread(ID_SHARE_SCREEN_PERMISSION, allow);
            } else {
                this.meetingAllowShare = allow;
            }
        }
    }

    /**
     * Defaults to applying any needed permission change through setDataOnThread.
     */
    public void forceSetAllowShare(boolean allow) {
        forceSetAllowShare(allow, true);
    }

    /**
     * Forcing on grants the user flag and, if needed, raises the meeting permission before the
     * force flag is set, so that setMeetingAllowShare still applies the change. Releasing copies
     * the saved value back. Example: meeting false, force(true) saves true, so force(false) with
     * no setMeetingAllowShare in between keeps sharing allowed.
     */
    public void forceSetAllowShare(boolean allow, boolean needCallback) {
        LogUtil.d(TAG, "forceSetAllowShare:", allow, ",meetingAllowShare:", this.meetingAllowShare,
                ",forceAllowShare:", this.forceAllowShare, ",meetingAllowShareSave:", this.meetingAllowShareSave,
                ",needNotify:", needCallback);
        if (allow) {//如果需要强制共享，先准备好分享状态
            this.allowShare = true;
            if (!this.meetingAllowShare){
                setMeetingAllowShare(true, needCallback);
            }
        }
        this.forceAllowShare = allow;
        if (!allow) {//如果不需要强制共享了，将上次保存的共享状态，作为当前状态
            // Direct assignment, so the restore does not go through setDataOnThread.
            this.meetingAllowShare = this.meetingAllowShareSave;
        }
    }

    public boolean isAudioSwitchEnable() {
        return audioSwitchEnable;
    }

    public void setAudioSwitchEnable(boolean audioSwitchEnable) {
        this.setDataOnThread(ID_AUDIO_PERMISSION, audioSwitchEnable);
    }

    public boolean isVideoSwitchEnable() {
        // Logs, then unboxes the value filled from the snapshot's removeVideoMute.
        LogUtil.i(TAG, "isVideoSwitchEnable:", videoSwitchEnable);
        return videoSwitchEnable;
    }

    public void setVideoSwitchEnable(boolean videoSwitchEnable) {
        this.setDataOnThread(ID_VIDEO_PERMISSION, videoSwitchEnable);
    }

    /**
     * Widens the stored int to long.
     */
    public long getMeetingType() {
        return meetingType;
    }

    public String getCreatorRtcId() {
        return creatorRtcId;
    }

    public String getFocusedRtcId() {
        return focusedRtcId;
    }

    public String getMeetingTheme() {
        return meetingTheme;
    }

    public String getScreenSharedRtcId() {
        return screenSharedRtcId;
    }

    public void setScreenSharedRtcId(String screenSharedRtcId) {
        // An empty or null id means the screen share ended, so the presenter is dropped before the
        // change is handed on.
        if (TextUtils.isEmpty(screenSharedRtcId)) {
            this.masterShareUserId = null;
        }
        this.setDataOnThread(ID_SCREEN_SHARE_USER, screenSharedRtcId);
    }

    public String getWindowSharedRtcId() {
        return windowSharedRtcId;
    }

    public void setWindowSharedRtcId(String windowSharedRtcId) {
        this.setDataOnThread(ID_WINDOW_SHARE_USER, windowSharedRtcId);
    }

    public String getBoardSharedRtcId() {
        return boardSharedRtcId;
    }

    public void setBoardSharedRtcId(String boardSharedRtcId) {
        this.setDataOnThread(ID_BOARD_SHARE_USER, boardSharedRtcId);
    }

    public String getSignContractEvent() {
        return signContractEvent;
    }

    public void clearSignContract() {
        // Direct assignment, so unlike setSignContractEvent it bypasses setDataOnThread.
        this.signContractEvent = null;
    }

    public void setSignContractEvent(String signContractEvent) {
        this.setDataOnThread(ID_SIGN_CONTRACT, signContractEvent);
    }

    public boolean isPartyA() {
        // 0 marks party A; the default of 1 means not party A until set.
        return mIsPartyA == 0;
    }

    public void setIsPartyA(int mIsPartyA) {
        this.setDataOnThread(ID_SIGN_PARTY, mIsPartyA);
    }

    public int getShareCodeRefreshInterval() {
        return shareCodeRefreshInterval;
    }

    public void setShareCodeRefreshInterval(int shareCodeRefreshInterval) {
        // The inherited changeAllowed gate decides; when it is false the new interval is dropped
        // without notice.
        if (this.changeAllowed()) {
            this.shareCodeRefreshInterval = shareCodeRefreshInterval;
        }
    }

    public boolean isSpeechRecognitionEnable() {
        return enableSpeechRecognition;
    }

    public void setSpeechRecognitionEnable(boolean speechRecognitionEnable) {
        // Writes the field directly even though it carries a change id, unlike the other tagged
        // setters.
        this.enableSpeechRecognition = speechRecognitionEnable;
    }

    public int getUseMeetingMinutes() {
        return useMeetingMinutes;
    }

    public void setUseMeetingMinutes(int useMeetingMinutes) {
        this.setDataOnThread(ID_USE_MEETING_MINUTES, useMeetingMinutes);
    }

    /**
     * Returns the stored array itself, so callers share it with this object.
     */
    public int[] getMeetingLanguageArray() {
        return meetingLanguageArray;
    }

    /**
     * True when any of the window, screen or board slots holds a non-empty id.
     */
    public boolean hasShare() {
        return !TextUtils.isEmpty(windowSharedRtcId) ||
                !TextUtils.isEmpty(screenSharedRtcId) ||
                !TextUtils.isEmpty(boardSharedRtcId);
    }

    public boolean isShareBy(String rtcId) {
        // TextUtils.equals treats two nulls as equal, so the result depends on how rtcId compares
        // with each of the three slots, null included.
        return TextUtils.equals(rtcId, windowSharedRtcId) ||
                TextUtils.equals(rtcId, screenSharedRtcId) ||
                TextUtils.equals(rtcId, boardSharedRtcId);
    }

    /**
     * 返回当前是否在使用jhk白板共享
     */
    public boolean isMiaBoardShare() {
        // Needs both the jhk board SDK flag from the snapshot and an active board share.
        return this.miaBoardShare && !TextUtils.isEmpty(boardSharedRtcId);
    }

    public void addApply(ControlApply apply) {
        // Requests from users already authorized are ignored and no event is posted.
        if (apply.user.isAuthorized()) {
            return;
        }
        for (ControlApply tmp : this.applyList) {
            if (tmp.same(apply)) {
                this.applyList.remove(tmp);
                // The break leaves the for-each loop right after removal; going on iterating would
                // throw ConcurrentModificationException.
                break;
            }
        }
        // Newest request goes to the front, so a repeated request moves to index 0 instead of
        // being duplicated.
        this.applyList.add(0, apply);
        EventBus.getDefault().post(apply);
    }

    public void removeApply(ControlApply apply) {
        // Only the first matching entry is removed, and the Remove event carries the stored entry
        // rather than the argument; nothing is posted when no entry matches.
        for (ControlApply tmp : this.applyList) {
            if (tmp.same(apply)) {
                this.applyList.remove(tmp);
                EventBus.getDefault().post(new ControlApply.Remove(tmp));
                break;
            }
        }
    }

    public void removeApply(ConferenceUser user) {
        // Iterator removal drops every request of that user, with no event posted.
        Iterator<ControlApply> iterator = this.applyList.iterator();
        while (iterator.hasNext()) {
            ControlApply apply = iterator.next();
            if (user.equals(apply.user)) {
                iterator.remove();
            }
        }
    }

    /**
     * Drops requests whose users have since been authorized, matching the check addApply makes on
     * entry.
     */
    public void filterApply() {
        Iterator<ControlApply> iterator = this.applyList.iterator();
        while (iterator.hasNext()) {
            ControlApply apply = iterator.next();
            if (apply.user.isAuthorized()) {
                iterator.remove();
            }
        }
    }

    /**
     * Filters before returning the live list, not a copy, so callers see and can change this
     * object's state.
     */
    public List<ControlApply> getApplyList() {
        filterApply();
        return this.applyList;
    }

    /**
     * Counts only entries flagged unread, and through getApplyList also prunes authorized users
     * from the list.
     */
    public int getUnreadApplyNum() {
        int applyNum = 0;
        List<ControlApply> applyList = getApplyList();
        for (ControlApply controlApply : applyList) {
            if (controlApply.unread) {
                ++applyNum;
            }
        }

        return applyNum;
    }

    public boolean isShowSubtitle() {
        return mShowSubtitle;
    }

    public void setShowSubtitle(boolean mShowSubtitle) {
        // Passed on under the subtitle change id; the constructor always starts it at false.
        this.setDataOnThread(ID_SHOW_SUBTITLE, mShowSubtitle);
    }

    public boolean getWatermarkOn() {
        return watermarkOn;
    }

    public void setWatermarkOn(boolean watermarkOn) {
        this.setDataOnThread(ID_WATERMARK_ON, watermarkOn);
    }

    public boolean getSignInStart() {
        return mSignInStart;
    }

    public void setSignInStart(boolean mSignInStart) {
        this.setDataOnThread(ID_SIGN_IN_START, mSignInStart);
    }

    public boolean isMeetingCountdownStart() {
        return mMeetingCountDownStart;
    }

    public void setMeetingCountdownStart(boolean mMeetingCountDownStart) {
        this.setDataOnThread(ID_MEETING_COUNTDOWN_START, mMeetingCountDownStart);
    }

    public void refreshCloudRecord(int status) {
        this.setDataOnThread(ID_REFRESH_CLOUD_RECORD, status);
    }

    public void setMeetingPassword(String meetingPassword) {
        this.setDataOnThread(ID_MEETING_PASSWORD, meetingPassword);
    }

    public String getMeetingPassword() {
        return mMeetingPassword;
    }

    public void setCountdownTime(long mCountdownTime) {
        // Plain assignment with no change id, unlike the countdown start flag.
        this.mCountdownTime = mCountdownTime;
    }

    public long getCountdownTime() {
        return mCountdownTime;
    }

    public SignInfo getSignInfo() {
        return mSignInfo;
    }

    public void setSignInfo(SignInfo mSignInfo) {
        // Stored as given; setData never touches sign-in info.
        this.mSignInfo = mSignInfo;
    }

    public void setCountDownInfo(CountDownInfo countDownInfo) {
        this.mCountDownInfo = countDownInfo;
    }

    public CountDownInfo getCountDownInfo() {
        return mCountDownInfo;
    }

    @Override
    public String toString() {
        // JSON-like text for logging; string fields are wrapped in quotes, so a null shows as the
        // text null inside quotes.
        return "{" +
                "\"createTime\":" + createTime +
                ",\"meetingType\":" + meetingType +
                ",\"creatorRtcId\":" + "\"" + creatorRtcId + "\"" +
                ",\"focusedRtcId\":" + "\"" + focusedRtcId + "\"" +
                ",\"meetingLanguageArray\":" + Arrays.toString(meetingLanguageArray) +
                ",\"meetingTheme\":" + "\"" + meetingTheme + "\"" +
                ",\"applyList\":" + applyList +
                ",\"miaBoardShare\":" + miaBoardShare +
                ",\"miaBoardRoomCode\":" + "\"" + miaBoardRoomCode + "\"" +
                ",\"commentRoomCode\":" + "\"" + commentRoomCode + "\"" +
                ",\"shareCodeRefreshInterval\":" + shareCodeRefreshInterval +
                ",\"joinMute\":" + joinMute +
                ",\"joinMuteAllow\":" + joinMuteAllow +
                ",\"eventRemind\":" + eventRemind +
                ",\"meetingAllowShare\":" + meetingAllowShare +
                ",\"meetingAllowShareSave\":" + meetingAllowShareSave +
                ",\"forceAllowShare\":" + forceAllowShare +
                ",\"allowShare\":" + allowShare +
                ",\"audioSwitchEnable\":" + audioSwitchEnable +
                ",\"screenSharedRtcId\":" + "\"" + screenSharedRtcId + "\"" +
                ",\"masterShareUserId\":" + "\"" + masterShareUserId + "\"" +
                ",\"windowSharedRtcId\":" + "\"" + windowSharedRtcId + "\"" +
                ",\"boardSharedRtcId\":" + "\"" + boardSharedRtcId + "\"" +
                ",\"enableSpeechRecognition\":" + enableSpeechRecognition +
                ",\"useMeetingMinutes\":" + useMeetingMinutes +
                ",\"commentPermit\":" + commentPermit +
                ",\"mInspire\":" + mInspire +
                ",\"mAudioEnhance\":" + mAudioEnhance +
                ",\"mShowSubtitle\":" + mShowSubtitle +
                ",\"enableBoardEdit\":" + enableBoardEdit +
                ",\"mCreatorCompanyName\":" + mCreatorCompanyName +
                ",\"videoSwitchEnable\":" + videoSwitchEnable +
                ",\"joinVideoMute\":" + joinVideoMute +
                '}';
    }
}
