/*
 * Gson bean for the reply to joining a room: nested login credentials, whether the board is
 * already started, the room code and the board operator's id. isShareOwner checks that operator id
 * against the current user's id from SettingUtils, and canStopShare returns the same answer.
 */
package com.solnevia.doodleview.bean;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.solnevia.doodleview.utils.SettingUtils;

public class WsJoinReply {

    @SerializedName("tencent_login_info")
    public TimLoginInfo timLoginInfo;
    @SerializedName("is_board_started")
    public boolean isBoardStarted;
    @SerializedName("room_code")
    public String roomCode;
    @SerializedName("board_operator_id")
    public String boardOperatorId;

    /**
     * TextUtils.equals counts two nulls as equal, so a missing operator id matches when ownUid()
     * also returns null.
     */
    public boolean isShareOwner() {
        return TextUtils.equals(boardOperatorId, SettingUtils.getInstance().ownUid());
    }

    public boolean canStopShare() {
        return isShareOwner();
    }

    @Override
    public String toString() {
        // Builds JSON-like text by hand: timLoginInfo goes in through its own toString, or as a
        // bare null, while the string fields are wrapped in quotes even when they are null.
        return "{" +
                "\"timLoginInfo\"" + ":" + timLoginInfo +
                "," + "\"isBoardStarted\"" + ":" + isBoardStarted +
                "," + "\"roomCode\"" + ":\"" + roomCode + "\"" +
                "," + "\"boardOperatorId\"" + ":\"" + boardOperatorId + "\"" +
                "}";
    }

    public static class TimLoginInfo {

        @SerializedName("user_id")
        public String userId;

        @SerializedName("user_sig")
        public String userSig;

        @SerializedName("sdk_app_id")
        public String sdkAppId;

        @SerializedName("account_type")
        public String accountType;

        @SerializedName("room_id")
        public String roomId;

        @Override
        public String toString() {
            return "{" +
                    "\"userId\"" + ":\"" + userId + "\"" +
                    "," + "\"userSig\"" + ":\"" + userSig + "\"" +
                    "," + "\"sdkAppId\"" + ":\"" + sdkAppId + "\"" +
                    "," + "\"accountType\"" + ":\"" + accountType + "\"" +
                    "," + "\"roomId\"" + ":\"" + roomId + "\"" +
                    "}";
        }
    }
}
