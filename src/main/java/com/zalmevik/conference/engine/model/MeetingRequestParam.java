/*
 * Holds the settings for one request to create or join a meeting: join and meeting kind, caller
 * identity, meeting id and password, display name, theme, starting audio and video state, sharing
 * options and optional chat info. Callers fill the public fields directly. setAppointment keeps
 * launchType in step with appointmentId, and isCreate is derived from joinType. toString renders
 * every field except isSwitchEnv and productCode as a JSON-like string.
 */
package com.zalmevik.conference.engine.model;

import com.zalnovia.himtgsig.Parameter;
import com.zalmevik.conference.util.BaseConst;

public class MeetingRequestParam {
    public boolean isSwitchEnv;
    @Parameter.JoinType
    public int joinType = 0;
    @Parameter.MeetingType
    public int meetingType = 0;
    @Parameter.MeetingType
    public int callType = 0;

    public int launchType = 0;
    public int appointmentId = 0;//0 为普通Id会议，其它为预订会议
    public boolean meetingMinutes = false;
    public int userId;
    public String meetingId;
    public String password;
    public String nickName;
    public String theme;
    @BaseConst.MuteMode
    public int joinAudioMute = -1;
    public boolean openVideo = true;
    public boolean openAudio = true;
    @BaseConst.VideoMute
    public int joinVideoMute = 0;
    public boolean shareWatermark;
    public boolean allowAllShare;
    public int meetingScope;
    public Parameter.HiChatInfo hiChatInfo;
    @Parameter.Product
    public String productCode = "meeting";  // 标识接入产品

    /**
     * Only joinType 1 or 2 returns true. The default 0 and any other value return false.
     */
    public boolean isCreate() {
        return joinType == 1 || joinType == 2;
    }

    /**
     * Derives launchType from the id. An id of 0 gives launchType 0, and any other id, for example
     * 1234, gives launchType 1. Assigning appointmentId directly skips this step.
     */
    public void setAppointment(int appointId) {
        appointmentId = appointId;
        launchType = appointId == 0 ? 0 : 1;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("{");
        builder.append("\"joinType\":").append(joinType);
        builder.append(",\"meetingType\":").append(meetingType);
        builder.append(",\"callType\":").append(callType);
        builder.append(",\"launchType\":").append(launchType);
        builder.append(",\"appointmentId\":").append(appointmentId);
        builder.append(",\"meetingMinutes\":").append(meetingMinutes);
        builder.append(",\"userId\":").append(userId);
        // String values are wrapped in quotes without escaping. A null value prints as the quoted
        // text null.
        builder.append(",\"meetingId\":\"").append(meetingId).append('"');
        builder.append(",\"password\":\"").append(password).append('"');
        builder.append(",\"nickName\":\"").append(nickName).append('"');
        builder.append(",\"theme\":\"").append(theme).append('"');
        // The key written here is joinMute, not the field name joinAudioMute.
        builder.append(",\"joinMute\":").append(joinAudioMute);
        builder.append(",\"openVideo\":").append(openVideo);
        builder.append(",\"openAudio\":").append(openAudio);
        builder.append(",\"meetingScope\":").append(meetingScope);
        builder.append(",\"joinVideoMute\":").append(joinVideoMute);
        builder.append(",\"shareWatermark\":").append(shareWatermark);
        builder.append(",\"allowAllShare\":").append(allowAllShare);

        // hiChatInfo is rendered by its own toString and is left out entirely when null.
        if (hiChatInfo != null) {
            builder.append(",\"hiChatInfo\":").append(hiChatInfo);
        }
        builder.append('}');
        return builder.toString();
    }

}
