/*
 * Serializable Gson bean of connection parameters; the device and OS fields are filled from
 * android.os.Build when the object is constructed, so callers set only room, user, version, token
 * and force.
 */
package com.solnevia.doodleview.bean;

import android.os.Build;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class WsConnectParam implements Serializable {
    @SerializedName("room_code")
    public String roomCode;
    @SerializedName("user_id")
    public String userId;
    @SerializedName("app_version")
    public String appVersion;

    public String device = android.os.Build.DEVICE;
    @SerializedName("device_os")
    public String deviceOS = "Android" + Build.VERSION.SDK_INT;
    @SerializedName("wechat_version")
    public String wechatVersion = "6.6.19";

    public String token;
    public boolean force;
}
