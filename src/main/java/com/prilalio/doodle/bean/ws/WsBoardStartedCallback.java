/*
 * Body for a started board: the base reply plus the user_id key.
 */
package com.prilalio.doodle.bean.ws;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

//白板开始成功回调
public class WsBoardStartedCallback extends WsBoardStartReply implements Serializable {
    @SerializedName("user_id")
    public String userId;

    @Override
    public String toString() {
        // boards goes through ArrayList.toString, so each WsBoard prints its own JSON-like text,
        // and a null list prints null.
        return "{\"roomCode\":\"" + roomCode +
                "\",\"userId\":\"" + userId +
                "\",\"useWbId\":" + useWbId +
                ",\"boards\":" + boards +
                '}';
    }
}
