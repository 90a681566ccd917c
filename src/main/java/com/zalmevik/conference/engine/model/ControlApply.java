/*
 * A participant's pending request (mic, share, record, camera or cloud record) shown as an
 * IParticipant list entry. Its name comes from the user's meeting nickname, its content from a
 * localized string chosen by type, and its id from the user's RTC id hash. Both constructors store
 * a ConferenceUser or Customer as IMeetingUser and stamp createTs. requestId is left for callers
 * to set, and unread starts true. Remove only holds a reference to one apply.
 */
package com.zalmevik.conference.engine.model;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;

import com.zalmevik.conference.rtc.model.Customer;
import com.zalmevik.conference.util.BaseUtil;
import com.zalmevik.conferencebase.R;

public class ControlApply implements IParticipant {


    /** type : 1 请求打开麦克风，2 共享申请，3 开始录制，4 请求打开摄像头，5 开启云录制*/
    @IntDef({Type.AUDIO, Type.CAMERA, Type.SHARE, Type.RECORD, Type.CLOUDRECORD})
    public @interface Type{
        int AUDIO = 1;
        int SHARE = 2;
        int RECORD = 3;
        int CAMERA = 4;
        int CLOUDRECORD = 5;
    }

    /**
     * Defaults to AUDIO, but both constructors overwrite it with the given type.
     */
    @Type
    public int type = Type.AUDIO;
    public IMeetingUser user;
    public long createTs;
    public String requestId;
    public boolean unread = true;

    public ControlApply(@Type int type, ConferenceUser user) {
        this.type = type;
        this.user = user;
        createTs = System.currentTimeMillis();
    }

    public ControlApply(@Type int type, Customer user) {
        this.type = type;
        this.user = user;
        createTs = System.currentTimeMillis();
    }

    @Override
    public String getName() {
        return user == null ? "" : user.getMeetingNickName();
    }

    @Override
    public String getContent() {
        // An unknown type gives empty content rather than failing.
        switch (type) {
            case Type.AUDIO :
                return BaseUtil.sApp.getString(R.string.apply_type_audio);
            case Type.RECORD :
                return BaseUtil.sApp.getString(R.string.apply_type_record);
            case Type.SHARE :
                return BaseUtil.sApp.getString(R.string.apply_type_share);
            case Type.CAMERA :
                return BaseUtil.sApp.getString(R.string.apply_type_video);
            case Type.CLOUDRECORD:
                return BaseUtil.sApp.getString(R.string.apply_type_cloud_record);
            default:
                return "";
        }
    }

    @Override
    public int getId() {
        // Keyed by the user's RTC id, so one user's mic and share requests get the same id.
        // Without a user it falls back to Object's identity hash, because hashCode is not
        // overridden here.
        return user == null ? hashCode() : user.getRtcUserId().hashCode();
    }

    /**
     * Two applies match only with equal type and equal users. An apply with no user never matches,
     * not even itself.
     */
    public boolean same(@NonNull ControlApply apply) {
        return apply.type == type && user != null && user.equals(apply.user);
    }

    @Override
    public boolean searchHit(String keyword) {
        return user != null && user.searchHit(keyword);
    }

    @Override
    public String toString() {
        // JSON-like text in which requestId is quoted, so an unset id prints as "null" inside
        // quotes.
        return "{" +
                "\"type\":" + type +
                ",\"user\":" + user +
                ",\"createTs\":" + createTs +
                ",\"requestId\":\"" + requestId + "\"" +
                "}";
    }

    public static class Remove {
        public ControlApply apply;

        public Remove(@NonNull ControlApply apply) {
            this.apply = apply;
        }
    }
}
