/*
 * Login result mapped by Gson from its JSON keys: user id, token, whiteboard size limits and
 * message-sending throttles.
 */
package com.prilalio.doodle.bean.http;

import com.google.gson.annotations.SerializedName;

/**
 * 登录的用户信息
 */
public class LoginReply {
    @SerializedName("user_id")
    public String userId;
    @SerializedName("token")
    public String token;
    @SerializedName("wbPageMaxSize")
    public int wbPageMaxSize;
    @SerializedName("wbMaxSize")
    public int wbMaxSize;
    /**
     * The JSON key is imMsgSendTimeInterval even though the field name drops "Time".
     */
    @SerializedName("imMsgSendTimeInterval")
    public int imMsgSendInterval;
    @SerializedName("imMsgSendByCount")
    public int imMsgSendByCount;

    /**
     * Renders only userId and token; the limit and throttle fields are left out.
     */
    @Override
    public String toString() {
        return "{" +
            "\"userId\":\"" + userId + '\"' +
            ",\"token\":\"" + token + '\"' +
            '}';
    }
}
