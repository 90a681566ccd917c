/*
 * Serializable bundle of the options used to create or join a conference. Gson reads several
 * fields under other JSON keys, such as joinScope into scope. Many int options start at -1, or -2
 * for remindInOut, and keep that value when the source does not supply them.
 */
package com.zalmevik.tv.videoconference.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ConferenceConfig implements Serializable {

    private static final long serialVersionUID = 6338165652379702760L;
    public boolean openCamera;
    public boolean openMic;
    public String conferenceId;
    public String password;
    public String nickName;
    public String userId;
    public boolean isCreate;
    public String theme;
    public String inviter;
    public int forceIn = -1;
    public String actionId;
    /**
     * Gson fills this field from the key joinScope; without that key it keeps the initializer
     * value -1.
     */
    @SerializedName(value = "joinScope")
    public int scope = -1;
    @SerializedName(value = "joinVideoMute")
    public int videoMute = -1;
    // 分享加水印
    @SerializedName(value = "shareAddWatermark")
    public int watermark = -1;
    public int launchType = 0;
    public int appointId = 0;
    public int meetingType = -1;
    @SerializedName(value = "useMeetingMinutes")
    public int meetingMinutes = -1;
    @SerializedName(value = "setRemindReceiver")
    public int remindInOut = -2;

    @Override
    public String toString() {
        // Builds a JSON-like string for logging. A non-null password is masked as ******, and a
        // null one prints as null. launchType, appointId, meetingMinutes and remindInOut are not
        // included.
        return "{" +
                "\"type\":" + meetingType +
                ",\"openCamera\":" + openCamera +
                ",\"openMic\":" + openMic +
                ",\"conferenceId\":\"" + conferenceId +
                "\",\"nickName\":\"" + nickName +
                "\",\"userId\":\"" + userId +
                "\",\"isCreate\":" + isCreate +
                ",\"password\":\"" + (password == null ? null : "******") +
                "\",\"theme\":\"" + theme +
                "\",\"forceIn\":" + forceIn +
                ",\"actionId\":\"" + actionId +
                "\",\"scope\":" + scope +
                ",\"videoMute\":" + videoMute +
                ",\"watermark\":" + watermark +
                '}';
    }
}
