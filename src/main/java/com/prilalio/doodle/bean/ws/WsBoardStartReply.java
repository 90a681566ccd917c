/*
 * Reply body carrying a room code, a use_wb_id and the board list; WsJoinReply and
 * WsBoardStartedCallback extend it with their own fields.
 */
package com.prilalio.doodle.bean.ws;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class WsBoardStartReply implements Serializable {
    @SerializedName("room_code")
    public String roomCode;

    @SerializedName("use_wb_id")
    public long useWbId;

    @SerializedName("board_list")
    public ArrayList<WsBoard> boards;
}
