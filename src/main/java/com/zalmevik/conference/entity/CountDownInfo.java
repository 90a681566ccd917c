/*
 * Gson-mapped countdown for turning on the microphone: a start timestamp and a duration, read from
 * the JSON keys timing_start and countdown.
 */
package com.zalmevik.conference.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 开启麦克风倒计时 bean
 */
public class CountDownInfo implements Serializable {

    @SerializedName("timing_start")
    public long timingStart;//开始时间
    @SerializedName("countdown")
    public int countdown;//倒计时时长

    @Override
    public String toString() {
        // The text uses the Java field names, not the serialized key names.
        return "{\"timingStart\":" + timingStart
                + ",\"countdown\":" + countdown
                + "}";
    }
}
