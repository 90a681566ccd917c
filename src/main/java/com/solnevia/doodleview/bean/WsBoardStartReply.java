/*
 * Serializable Gson bean that holds the whiteboard id and room code, read from the wb_id and
 * room_code keys.
 */
package com.solnevia.doodleview.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class WsBoardStartReply implements Serializable {
    @SerializedName("wb_id")
    public long wbId;
    @SerializedName("room_code")
    public String roomCode;
}
