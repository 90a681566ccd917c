/*
 * Connect request body whose device, device_os and wechat_version values are filled at
 * construction; SDK level 30 gives "Android30". force, token, app_version, room_code and user_id
 * stay at their defaults until the caller sets them.
 */
package com.prilalio.doodle.bean.ws;

import android.os.Build;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class WsConnectParam implements Serializable {
    public boolean force;
    public String token;

    public String device = Build.DEVICE;

    @SerializedName("wechat_version")
    public String wechatVersion = "6.6.19";
    @SerializedName("device_os")
    public String deviceOS = "Android" + Build.VERSION.SDK_INT;
    @SerializedName("app_version")
    public String appVersion;

    @SerializedName("room_code")
    public String roomCode;

    @SerializedName("user_id")
    public String userId;
}
