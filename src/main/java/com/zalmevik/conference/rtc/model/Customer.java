/*
 * Models one conference participant: identity, nickname, role, camera and microphone state and
 * some device and polling attributes, exposed to list and search code through IParticipant and
 * IMeetingUser. Role constants drive the authorization and label checks, setting the nickname
 * rebuilds the pinyin search index, and setting the rtc id derives the numeric id returned by
 * getId. Equality and hashing use only the rtc id, and compareTo orders participants for display.
 */
package com.zalmevik.conference.rtc.model;

import android.graphics.Point;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.zalmevik.conference.engine.model.IMeetingUser;
import com.zalmevik.conference.engine.model.IParticipant;
import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.conference.engine.utils.StringUtils;
import com.zalmevik.conference.util.BaseUtil;
import com.zalmevik.conference.util.PinyinIndex;
import com.zalmevik.conferencebase.R;

import java.io.Serializable;
import java.nio.charset.Charset;
import java.util.Arrays;

/**
 * 与会者的模型
 */
public class Customer implements Serializable, Comparable<Customer>, IParticipant,
        IMeetingUser {

    /**
     * Integer constants for the role field; a value outside 1 to 4 matches none of the role
     * checks.
     */
    public @interface Role {
        int HOST = 1;
        int ADMIN = 2;
        int GUEST = 3;
        int ATTENDEE = 4;
    }

    public int customerId;

    private String meetingNickName = "";// 与会者昵称

    public String deviceId;

    public String extra;

    public int deviceType;

    public Point resolution;

    //1：开启
    public int cameraStatus;
    //视频
    public int videoInsert;

    //1：非静音
    public int voiceStatus;
    public boolean savedVoiceStatus;

    //音频
    public int audioInsert;
    public int joinMeetingTime;
    public int spDevice;

    public int role;
    /**
     * 公司id
     */
    public int companyId;
    /**
     * 是否在轮询模式中
     */
    public int polling;
    /**
     * 轮寻间隔时间
     */
    public int pollingDuration;
    /**
     * 是否是拨入成员，是true，不是false
     */
    public boolean isInPhone;
    private String rtcUserId;
    /**
     * 是否锁定画面
     */
    private boolean isFocus;

    private boolean isLocalUser;

    public int color;
    /**
     * 入会添加时间或cameraStatus变化的操作时间戳
     */
    public long addTs;
    /**
     * 主持人-锁定看他
     */
    private boolean isLookHim;

    /**
     * 开启摄像头的来源
     */
    public int callType;

    private PinyinIndex pinyinIndex;

    /**
     * Set only by setRtcUserId.
     */
    private int uniqueId;

    /**
     * 是否请求远端视频
     */
    public boolean startRemoteVideo;

    public int getCustomerId() {
        return customerId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public int getDeviceType() {
        return deviceType;
    }

    @Override
    public String getMeetingNickName() {
        return meetingNickName;
    }

    public void setCustomerId(int customerId) {
        this.customerId = customerId;
    }

    public void setDeviceId(String deviceID) {
        this.deviceId = deviceID;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public void setMeetingNickName(String meetingNickName) {
        this.meetingNickName = meetingNickName;
        // Rebuilding here keeps searchHit in step with the name; a participant whose nickname is
        // never set keeps a null index and matches no search.
        pinyinIndex = new PinyinIndex(meetingNickName);
    }

    public int getCameraStatus() {
        return cameraStatus;
    }

    public boolean cameraOn() {
        return cameraStatus == 1;
    }

    public boolean micOn() {
        return voiceStatus == 1;
    }

    public int getVoiceStatus() {
        return voiceStatus;
    }

    public void setCameraStatus(int cameraStatus) {
        this.cameraStatus = cameraStatus;
    }

    public void setCameraStatus(boolean on) {
        setCameraStatus(on ? 1 : 0);
    }

    public void setVoiceStatus(int voiceStatus) {
        // savedVoiceStatus records only whether the status passed in was 1; writing straight to
        // the public voiceStatus field leaves it unchanged.
        savedVoiceStatus = voiceStatus == 1;
        LogUtil.i("ConferenceManager", "setVoiceStatus:", rtcUserId, " save real:", savedVoiceStatus);
        this.voiceStatus = voiceStatus;
    }

    public void setVoiceStatus(boolean on) {
        setVoiceStatus(on ? 1 : 0);
    }

    public boolean getSavedVoice() {
        return savedVoiceStatus;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }


    @Override
    public String getRtcUserId() {
        return rtcUserId;
    }

    public void setRtcUserId(String rtcUserId) {
        // Derived from the id's bytes in the platform default charset, with 0 for a null or empty
        // id; it differs from hashCode, which uses String.hashCode.
        uniqueId = TextUtils.isEmpty(rtcUserId) ? 0 :
                Arrays.hashCode(rtcUserId.getBytes(Charset.defaultCharset()));
        this.rtcUserId = rtcUserId;
    }

    public boolean isLookHim() {
        return isLookHim;
    }

    public void setLookHim(boolean lookHim) {
        isLookHim = lookHim;
    }

    public boolean isFocus() {
        return isFocus;
    }

    public void setFocus(boolean focus) {
        isFocus = focus;
    }

    public boolean isLocalUser() {
        return isLocalUser;
    }

    public void setLocalUser(boolean localUser) {
        isLocalUser = localUser;
    }

    @Override
    public boolean isAuthorized() {
        // Host and admin count as authorized; guests and attendees do not.
        return role == Role.HOST
                || role == Role.ADMIN;
    }

    public boolean isHost() {
        return role == Role.HOST;
    }

    /**
     * Example: role 4 with spDevice 250 gives false, while spDevice 200 or 300 gives true.
     */
    public boolean isAttendee() {
        //spDevice在201到299之间且role=4的成员不算作与会者
        return role == Role.ATTENDEE && (spDevice <= 200 || spDevice >= 300);
    }

    public boolean isAdmin() {
        return role == Role.ADMIN;
    }

    public boolean isGuest() {
        return role == Role.GUEST;
    }

    public boolean canOpenCamera() {
        return videoInsert == 1;
    }

    public boolean canOpenMic() {
        return audioInsert == 1;
    }

    @Override
    public String toString() {
        // Format is name_id_role, then camera status and videoInsert, then voice status and
        // audioInsert, e.g. cameraStatus 1 and videoInsert 1 print as 11; |p with the duration is
        // added when polling is 1, and |sp with the value when spDevice is positive.
        StringBuffer sb = new StringBuffer();
        sb.append(meetingNickName);
        sb.append('_');
        sb.append(rtcUserId);
        sb.append('_');
        sb.append(role);
        sb.append("|");
        sb.append(cameraStatus);
        sb.append(videoInsert);
        sb.append("|");
        sb.append(voiceStatus);
        sb.append(audioInsert);
        if (polling == 1) {
            sb.append("|p");
            sb.append(pollingDuration);
        }
        if (spDevice > 0) {
            sb.append("|sp");
            sb.append(spDevice);
        }
        return sb.toString();
    }

    public String getDesc() {
        StringBuffer sb = new StringBuffer();
        sb.append(meetingNickName);
        sb.append('_');
        sb.append(rtcUserId);
        sb.append('_');
        sb.append(role);
        return sb.toString();
    }

    @Override
    public int compareTo(@NonNull Customer o) {
        // spDevice 1 sorts ahead of everything else, and two such entries compare equal.
        if (spDevice == 1) {
            return o.spDevice == 1 ? 0 : -1;
        } else if (o.spDevice == 1) {
            return 1;
        }
        if (spDevice <= 0 && o.spDevice <= 0) { // 都没有spDevice，正常排序
            // Without spDevice the order is host first, then the local user, then non-attendees
            // before attendees, then voice and camera status descending so active ones lead, then
            // earlier addTs first.
            if (isHost() ^ o.isHost()) return isHost() ? -1 : 1;
            if (isLocalUser() ^ o.isLocalUser()) return isLocalUser() ? -1 : 1;
            if (isAttendee() ^ o.isAttendee()) return isAttendee() ? 1 : -1;
            int cmp = o.getVoiceStatus() - getVoiceStatus();
            if (cmp == 0) {
                cmp = o.getCameraStatus() - getCameraStatus();
                if (cmp == 0) cmp = (int) (addTs - o.addTs);
            }
            return cmp;
        } else if (spDevice > 0 && o.spDevice > 0){ // 都有spDevice，按spDevice升序
            return spDevice - o.spDevice;
        } else { // 只有一个有spDevice
            // The side with a positive spDevice sorts first: this 5 against 0 gives -5, while this
            // 0 against 5 gives 5.
            return o.spDevice - spDevice;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Customer)) return false;
        // A participant with a null or empty rtc id equals nothing, not even itself.
        return !TextUtils.isEmpty(rtcUserId) &&
                rtcUserId.equals(((Customer) o).rtcUserId);
    }

    @Override
    public int hashCode() {
        // A null id hashes to 0, in step with equals, since such a participant equals nothing.
        return rtcUserId == null ? 0 : rtcUserId.hashCode();
    }

    @Override
    public String getName() {
        return meetingNickName;
    }

    @Override
    public String getContent() {
        String role = "";
        // Remote users always get their role label; the local user gets it only as host or admin,
        // then has the me string appended, after a comma when a role is present.
        if (!isLocalUser || isAuthorized()) {
            if (this.role == Role.HOST) {
                role = BaseUtil.sApp.getString(R.string.host);
            } else if (this.role == Role.ADMIN) {
                role = BaseUtil.sApp.getString(R.string.admin);
            } else if (this.role == Role.GUEST) {
                role = BaseUtil.sApp.getString(R.string.guest);
            } else if (this.role == Role.ATTENDEE) {
                role = BaseUtil.sApp.getString(R.string.atendee);
            }
        }
        if (isLocalUser) {
            if (!role.isEmpty())
                role = StringUtils.jointString(role, ",");
            role = StringUtils.jointString(role, BaseUtil.sApp.getString(R.string.me));
        }
        // The assembled text is passed as the argument of the bracket_en format resource.
        return BaseUtil.sApp.getString(R.string.bracket_en, role);
    }

    @Override
    public int getId() {
        return uniqueId;
    }

    @Override
    public boolean searchHit(String key) {
        return pinyinIndex != null && pinyinIndex.searchHit(key);
    }

    public int getNoLocalActiveSortFlag() {
        int order = 0;
        // Only device types 3, 8, 12 and 13 get a nonzero value, deviceType times 100 minus role;
        // e.g. type 8 with role 1 gives 799 and type 3 with role 4 gives 296.
        if (deviceType == 3 ||
                deviceType == 8 ||
                deviceType == 12 ||
                deviceType == 13) {
            order = deviceType * 100 - role; //非本域参会活跃参会者排序
        }
        return order;
    }

}
