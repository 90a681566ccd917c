/*
 * A Gson-bound call invite, read from IM message bodies and from onSend's msgList; the password
 * also accepts the key pwd.
 */
package com.zalmevik.tv.videoconference.im;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CallMeetingMsg {
    public String meetingId;
    @SerializedName(value = "password", alternate = {"pwd"})
    public String password;
    public String globalMeetingId;
    public String msgId;
    public String identifier;
    public List<Member> members;

    public static class Member {
        public String openId;
        public String name;
    }

    @Override
    public String toString() {
        // Writes "***" in place of a non-null password so that logs leave it out.
        return "{\"meetingId\":\"" + meetingId + "\",\"password\":\"" + (password == null ? null : "***") + "\",\"globalMeetingId\":\"" +
                globalMeetingId + "\",\"msgId\":\"" + msgId + "\",\"identifier\":\"" + identifier + "\",\"members\":" +
                members + "}";
    }
}
