/*
 * Serializable Gson bean for heartbeat messages carrying last_msg_seq and a timestamp; the
 * start/end sequence fields are marked deprecated.
 */
package com.solnevia.doodleview.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class WsHeartbeat implements Serializable {
    //心跳
    @SerializedName("last_msg_seq")
    public long lastMsgSeq;

    public long timestamp;

    //拉取
    @SerializedName("start_seq")
    @Deprecated
    public long startSeq;

    @SerializedName("end_seq")
    @Deprecated
    public long endSeq;
}
