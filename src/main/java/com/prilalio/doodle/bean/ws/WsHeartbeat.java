/*
 * Heartbeat body with a timestamp and last_msg_seq. @Deprecated does not stop Gson from writing
 * start_seq and end_seq, which go out as 0 unless set.
 */
package com.prilalio.doodle.bean.ws;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class WsHeartbeat implements Serializable {
    public long timestamp;

    @Deprecated
    @SerializedName("start_seq")
    public long startSeq;
    @Deprecated
    @SerializedName("end_seq")
    public long endSeq;
    @SerializedName("last_msg_seq")
    public long lastMsgSeq;
}
