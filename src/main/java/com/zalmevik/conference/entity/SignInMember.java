/*
 * Member who signed in or joined, forwarded with a sign code, uuid, device type, nickname,
 * contact, timestamp and type; it builds on the Looper-bound conference model base.
 */
package com.zalmevik.conference.entity;

import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;
import com.zalmevik.conference.engine.model.ConferenceModelBase;

/**
 * 转发签到/入会成员
 */
public class SignInMember extends ConferenceModelBase {

    @SerializedName("sign_code")//签到码
    public String signCode;
    public String uuid;
    @SerializedName("device_type")//设备类型
    public int deviceType;
    public String nick;
    public String contact;
    public long time;//时间戳
    public int type;

    public SignInMember(Looper looper) {
        super(looper);
    }

    public SignInMember(Looper looper, boolean start) {
        super(looper, start);
    }

    @Override
    public int hashCode() {
        // Hashes on uuid alone, which fits equals: members it calls equal always share a uuid.
        return uuid.hashCode();
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (obj == null) {
            return false;
        }
        boolean isEquals = false;
        if (obj instanceof SignInMember) {
            SignInMember member = (SignInMember) obj;
            // A match needs both the sign code and the uuid to agree; TextUtils.equals counts two
            // nulls as equal, so two members with a null sign code and the same uuid match.
            isEquals = TextUtils.equals(signCode, member.signCode) && TextUtils.equals(uuid, member.uuid);
        }
        return isEquals;
    }

    @Override
    public String toString() {
        // String fields are quoted in a JSON-like log line.
        return "{\"signCode\":\"" + signCode + "\""
                + ",\"uuid\":\"" + uuid + "\""
                + ",\"deviceType\":" + deviceType
                + ",\"nick\":\"" + nick + "\""
                + ",\"contact\":\"" + contact + "\""
                + ",\"time\":" + time
                + ",\"type\":" + type
                + "}";
    }
}
