/*
 * Sign-in details that Gson reads from snake_case keys, and that are Serializable as a whole.
 * status has no @SerializedName, so Gson maps it from the key status.
 */
package com.zalmevik.conference.engine.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 签到信息
 */
public class SignInfo implements Serializable {
    /**
     * 主持人 uuid
     */
    @SerializedName("creator_uuid")
    public String creatorUuid;
    /**
     * 签到短链接
     */
    @SerializedName("sign_short_url")
    public String signShortUrl;
    /**
     * 签到码
     */
    @SerializedName("sign_code")
    public String signCode;
    /**
     * 签到开始时间
     */
    @SerializedName("sign_start_time")
    public long signStartTime;
    public int status;

    @Override
    public String toString() {
        // Writes the camelCase field names, not the snake_case keys Gson uses.
        return "{" +
                "\"creatorUuid\":\"" + creatorUuid + '"' +
                ",\"signShortUrl\":\"" + signShortUrl + '"' +
                ",\"signCode\":\"" + signCode + '"' +
                ",\"signStartTime\":" + signStartTime +
                ",\"status\":" + status +
                '}';
    }
}
