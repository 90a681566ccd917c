/*
 * Holds the state of the current conference: identifiers, password and theme, mute, camera and
 * sharing policies, subtitle languages, the participant list and a queue of pending share
 * requests. Several checks consult the live engine through RtcWrapper.rtcEngine, so they need
 * RtcWrapper.init to have run first. Participant queries lock the synchronized adderList, while
 * share requests sit in a plain list that is filtered for users who became host or admin before it
 * is read. Changes to open-mic permission and to share requests are announced on the default
 * EventBus.
 */
package com.zalmevik.conference.rtc.model;

import android.text.TextUtils;

import com.zalmevik.conference.engine.model.ControlApply;
import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.conference.entity.AllowOpenMicEvent;
import com.zalmevik.conference.rtc.RtcWrapper;
import com.zalmevik.conference.util.BaseConst;
import com.zalmevik.conference.util.BaseUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 会议信息
 */
public class ConferenceModel implements Serializable {

    /**
     * 是否创建会议
     */
    private boolean isCreate;
    private boolean isAllowOpenCamera;      //是否允许手动开启摄像头
    public int cloudRecordStatus = 0;       //云录制状态

    private String globalMeetingId;
    /**
     * 会 议室代码（若有）
     */
    public String boardRoomCode;
    public int rightVrSwitch;
    public String mCreateRtcId;// 发起会议人id
    public int mCreateCustomerId;// 发起会议人id
    public int appointmentId;
    private String conferenceId;
    private int muteEnterMode;
    private int joinVideoMute;
    private boolean isAllowMuteForJoiner;
    private int isHintEnterExitMeeting;
    /**
     * 会议所有者名称
     */
    private String conferenceName;
    private String conferencePassword;// 会议密码
    private String meetingTheme;// 会议主题
    private Date conferenceTime;
    private String subStreamUserId;
    private String boardShareUserId;
    // 是否全体允许共享，false时仅主持人和管理员可共享
    private boolean allCanShare;
    // 标注权限开关
    public boolean enableBoardEdit;
    public int editControlLimit;
    // 是否显示标注者名字
    public boolean showBoardEditName;

    public Boolean musicMode;
    private int conferenceCapacity;// 会议人数
    /**
     * 与会者列表
     */
    private final List<Customer> adderList = Collections.synchronizedList(new ArrayList<>());
    /**
     * -1 means unset; getShowLanguage then falls back to the device language.
     */
    public int mShowLanguage = -1;// 翻译语言：0--中文，1--英语
    public int mSpeakLanguage = -1;// 说话语言；0--中文，1--英语
    @BaseConst.CommentPermitType
    public int commentPermit;// 评论权限
    /**
     * addApply keeps the newest request at index 0 and one entry per request as judged by
     * ControlApply.same.
     */
    private List<ControlApply> applyList = new ArrayList<>();// 共享请求
    public List<Customer> mBoardUserInfos = new ArrayList<>();// 已经有画笔的用户端信息

    public List<Customer> mBoardUserInfosServer = new ArrayList<>(); //服务端下发的已有画笔权限的用户
    public String masterShareUserId;
    /**
     * 是否正在共享
     */
    public boolean isSharing;
    /**
     * 是否正在共享屏幕（新） 优先使用
     */
    public boolean isShareScreen;
    /**
     * 客户端全局是否允许共享标志
     */
    private boolean forceAllowShare = false;
    private boolean allowShare = true;
    public boolean mForceEnterMute;
    public boolean isMiaBoard = true;// 白板界面
    private boolean muteStatus;// 会议静音状态
    /**
     * 启用mia白板V2版本
     */
    public boolean useV2Board;
    public int onlineSign;
    /**
     * 会议中是否开启水印
     */
    public boolean openWaterMark;
    public boolean openRecognition;
    /**
     * 是否开启窗口共享
     */
    public int windowShareStatus;
    public int noMeetingRemind;
    public int maxGuest;

    public int cloudRecordDuration;

    public String getSubStreamUserId() {
        return subStreamUserId;
    }

    public void setSubStreamUserId(String masterUserId) {
        this.subStreamUserId = masterUserId;
    }

    public String getConferencePassword() {
        return conferencePassword;
    }

    public String getConferenceName() {
        return conferenceName;
    }

    public void setConferencePassword(String password) {
        this.conferencePassword = password;
    }

    public void setConferenceName(String ownerName) {
        this.conferenceName = ownerName;
    }

    public String getConferenceId() {
        return conferenceId;
    }

    public List<Customer> getAdderList() {
        // The lock is released on return, so callers iterating the returned live list must
        // synchronize on it themselves.
        synchronized (adderList) {
            return adderList;
        }
    }

    public Date getConferenceTime() {
        return conferenceTime;
    }

    public int getConferenceCapacity() {
        return conferenceCapacity;
    }

    public void setConferenceId(String conferenceId) {
        this.conferenceId = conferenceId;
    }

    public void setConferenceTime(Date conferenceTime) {
        this.conferenceTime = conferenceTime;
    }

    public void setConferenceCapacity(int conferenceCapacity) {
        this.conferenceCapacity = conferenceCapacity;
    }


    public int getMuteEnterMode() {
        return muteEnterMode;
    }

    public void setMuteEnterMode(int muteEnterMode) {
        this.muteEnterMode = muteEnterMode;
    }

    public int getJoinVideoMute() {
        return joinVideoMute;
    }

    public void setJoinVideoMute(int joinVideoMute) {
        this.joinVideoMute = joinVideoMute;
    }

    //是否允许与会人自己解除静音
    public boolean allowOpenMic() {
        return isAllowMuteForJoiner;
    }

    //入退
    public int hintEnterExit() {
        return isHintEnterExitMeeting;
    }

    /**
     * Returns -1 when noMeetingRemind is 1, otherwise the stored hint minus one; for example a
     * hint of 2 yields 1 and a hint of 0 yields -1, the same as the no-remind case.
     */
    public int getPairHintEnterExit() {
        if (noMeetingRemind == 1) {
            return -1;
        }
        return isHintEnterExitMeeting - 1;
    }

    public boolean isAllCanShare() {
        return allCanShare;
    }

    public boolean allowShare() {
        LogUtil.d("ConferenceManager", "allowShare, force:", forceAllowShare,
                " allCanShare:", allCanShare,
                ", allow:", allowShare
        );
        // && binds tighter than ||, so this is force || ((authorized || allCanShare) &&
        // allowShare); e.g. an attendee with allCanShare true but allowShare false gets false
        // unless force is set. When force is false the engine must be initialised, or getLocalUser
        // is called on null.
        return forceAllowShare
                || (RtcWrapper.rtcEngine().getLocalUser().isAuthorized() || allCanShare)
                && allowShare;
    }

    public void setAllCanShare(boolean allCanShare) {
        this.allCanShare = allCanShare;
    }

    public void setAllowShare(boolean allowShare) {
        this.allowShare = allowShare;
    }

    public void forceAllowShare(boolean allowShare) {
        this.forceAllowShare = allowShare;
    }

    public void setAllowOpenMic(boolean mic) {
        isAllowMuteForJoiner = mic;
        // Posts the event on every call, even when the value is unchanged.
        EventBus.getDefault().post(new AllowOpenMicEvent(mic));
    }

    public void setHintEnterExit(int hint) {
        isHintEnterExitMeeting = hint;
    }

    public boolean isMuteStatus() {
        return muteStatus;
    }

    public void setMuteStatus(boolean muteStatus) {
        this.muteStatus = muteStatus;
    }

    public String getMeetingTheme() {
        return meetingTheme;
    }

    public void setMeetingTheme(String subject) {
        this.meetingTheme = subject;
    }

    public int getSpeakLanguage() {
        // -1 means unset: falls back to 0 when BaseUtil.isChinese() is true and to 1 otherwise,
        // without storing the result, so each call asks again.
        int language = mSpeakLanguage;
        if (mSpeakLanguage == -1) {
            if (BaseUtil.isChinese()) {
                language = 0;
            } else {
                language = 1;
            }
        }
        return language;
    }

    public int getShowLanguage() {
        // Same fallback as getSpeakLanguage, applied to the display language.
        int language = mShowLanguage;
        if (mShowLanguage == -1) {
            if (BaseUtil.isChinese()) {
                language = 0;
            } else {
                language = 1;
            }
        }
        return language;
    }

    public String getGlobalMeetingId() {
        return globalMeetingId;
    }

    public void setGlobalMeetingId(String globalMeetingId) {
        this.globalMeetingId = globalMeetingId;
    }

    /**
     * 判断本地用户是否为主持人或者管理员
     */
    public boolean isHostOrManager() {
        // Holds the list lock while scanning so concurrent adds or removes cannot break the index
        // loop; returns false if the local user is not in the list.
        synchronized (adderList) {
            boolean value = false;

            for (int i = 0; i < adderList.size(); i++) {
                Customer customerModel = adderList.get(i);

                if (customerModel.isLocalUser()
                        && (customerModel.getRole() == Customer.Role.HOST || customerModel.getRole() == Customer.Role.ADMIN)) {
                    value = true;
                    break;
                }
            }

            return value;
        }
    }

    /**
     * 判断本地用户是否为主持人
     */
    public boolean isHost() {
        // Unlike isHostOrManager, an admin role gives false here.
        synchronized (adderList) {
            boolean host = false;

            for (int i = 0; i < adderList.size(); i++) {
                Customer customerModel = adderList.get(i);

                if (customerModel.isLocalUser()
                        && customerModel.getRole() == Customer.Role.HOST) {
                    host = true;
                    break;
                }
            }

            return host;
        }
    }

    public boolean hasFocusCustomer() {
        // Looks at every participant, not just the local one, and is true as soon as any has
        // focus.
        synchronized (adderList) {
            boolean hasFocus = false;

            for (Customer model : adderList) {
                if (model.isFocus()) {
                    hasFocus = true;
                    break;
                }
            }

            return hasFocus;
        }
    }

    public boolean isCreate() {
        return isCreate;
    }

    public void setCreate(boolean create) {
        isCreate = create;
    }

    public String getBoardShareUserId() {
        return boardShareUserId;
    }

    public void setBoardShareUserId(String boardShareUserId) {
        this.boardShareUserId = boardShareUserId;
    }

    public void addApply(ControlApply apply) {
        // Requests from hosts or admins are dropped without an event.
        if (apply.user.isAuthorized()) return;
        // Breaks right after removing so the for-each iterator is not advanced over the modified
        // list, which would throw ConcurrentModificationException.
        for (ControlApply current : applyList) {
            if (current.same(apply)) {
                applyList.remove(current);
                break;
            }
        }
        // Inserting at index 0 moves a repeated request to the front: a second request judged the
        // same replaces the old entry and becomes the newest.
        applyList.add(0, apply);
        EventBus.getDefault().post(apply);
    }

    /**
     * Removes only the first match and posts a Remove event carrying the stored instance, not the
     * argument; nothing is posted when no match exists.
     */
    public void removeApply(ControlApply apply) {
        for (ControlApply current : applyList) {
            if (current.same(apply)) {
                applyList.remove(current);
                EventBus.getDefault().post(new ControlApply.Remove(current));
                break;
            }
        }
    }

    /**
     * Removes every request whose user equals the given customer, matched by rtcUserId through
     * Customer.equals, and posts no event.
     */
    public void removeApply(Customer user) {
        Iterator<ControlApply> it = applyList.iterator();
        while (it.hasNext()) {
            if (user.equals(it.next().user)) {
                it.remove();
            }
        }
    }

    public void filterApply() {
        // Iterator.remove drops requests whose user has since become host or admin without
        // disturbing the loop.
        for (Iterator<ControlApply> it = applyList.iterator(); it.hasNext(); ) {
            if (it.next().user.isAuthorized()) {
                it.remove();
            }
        }
    }

    /**
     * Filters first, then returns the live list, so callers see and can modify the stored
     * requests.
     */
    public List<ControlApply> getApplyList() {
        filterApply();
        return applyList;
    }

    public Customer getShareUser() {
        // A substream sharer takes precedence over a board sharer; the lookup goes through the
        // engine, and null is returned when neither id is set.
        if (!TextUtils.isEmpty(subStreamUserId)) {
            return RtcWrapper.rtcEngine().findCustomer(subStreamUserId);
        } else if (!TextUtils.isEmpty(boardShareUserId)) {
            return RtcWrapper.rtcEngine().findCustomer(boardShareUserId);
        } else {
            return null;
        }
    }

    public boolean isShareBy(String rtcUserId) {
        // TextUtils.equals treats two nulls as equal, so a null argument matches whenever either
        // share id is null.
        return TextUtils.equals(rtcUserId, subStreamUserId)
                || TextUtils.equals(rtcUserId, boardShareUserId);
    }

    public void setCommentPermit(int commentPermit) {
        this.commentPermit = commentPermit;
    }

    public int getCommentPermit() {
        return commentPermit;
    }

    public boolean isAllowOpenCamera() {
        return isAllowOpenCamera;
    }

    public void setAllowOpenCamera(boolean allowOpenCamera) {
        this.isAllowOpenCamera = allowOpenCamera;
    }

}
