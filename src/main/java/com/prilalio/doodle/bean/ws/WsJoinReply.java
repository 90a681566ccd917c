/*
 * Join reply: extends the start reply with two login blocks, the board operator id and whether a
 * board is already started. isWbOwner compares that operator id with the user id from Preference,
 * and canStopWb uses the same test, so stop permission follows ownership alone. toString nests the
 * two blocks' own toString output.
 */
package com.prilalio.doodle.bean.ws;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.prilalio.doodle.content.Preference;

import java.io.Serializable;

public class WsJoinReply extends WsBoardStartReply implements Serializable {

    @SerializedName("tencent_login_info")
    public TimLoginInfo timLoginInfo;

    @SerializedName("im_group_info")
    public ImLoginInfo imLoginInfo;

    @SerializedName("board_operator_id")
    public String boardOperatorId;//用于权限控制，与当前用户id相同时为白板操作者

    @SerializedName("is_board_started")
    public boolean isBoardStarted;

    /**
     * TextUtils.equals accepts nulls: when boardOperatorId is null the result is true only if the
     * stored user id is also null, since two nulls compare equal.
     */
    public boolean isWbOwner() {
        return TextUtils.equals(boardOperatorId, Preference.getInstance().getUserId());
    }

    /**
     * Returns exactly isWbOwner(), so changing the owner test changes this too.
     */
    public boolean canStopWb() {
        return isWbOwner();
    }

    @Override
    public String toString() {
        // A null login block prints as bare null, while the string fields are quoted.
        return "{" +
                "\"timLoginInfo\":" + timLoginInfo +
                ",\"imLoginInfo\":" + imLoginInfo +
                ",\"boardOperatorId\":\"" + boardOperatorId +
                "\",\"isBoardStarted\":" + isBoardStarted +
                ",\"roomCode\":\"" + roomCode + "\"" +
                ",\"useWbId\":" + useWbId +
                ",\"boards\":" + boards +
                '}';
    }

    /**
     * The keys user_id, user_sig, sdk_app_id, account_type and room_id map to these fields, and
     * all of them are kept as strings.
     */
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
                    "\"userId\":\"" + userId +
                    "\",\"userSig\":\"" + userSig +
                    "\",\"sdkAppId\":\"" + sdkAppId +
                    "\",\"accountType\":\"" + accountType +
                    "\",\"roomId\":\"" + roomId + "\"" +
                    '}';
        }
    }

    /**
     * token is read from the group_token key, and tokenCreate and tokenExpire are longs taken from
     * token_create_time and token_expiration; no unit is checked here.
     */
    public static class ImLoginInfo {
        @SerializedName("group_id")
        public String groupId;

        @SerializedName("business_tag")
        public String businessTag;

        @SerializedName("guid")
        public String guid;

        @SerializedName("user_id")
        public String userId;

        @SerializedName("group_token")
        public String token;

        @SerializedName("token_create_time")
        public long tokenCreate;

        @SerializedName("token_expiration")
        public long tokenExpire;

        @Override
        public String toString() {
            return "{" +
                    "\"groupId\":\"" + groupId +
                    "\",\"businessTag\":\"" + businessTag +
                    "\",\"guid\":\"" + guid +
                    "\",\"userId\":\"" + userId +
                    "\",\"token\":\"" + token +
                    "\",\"tokenCreate\":" + tokenCreate +
                    ",\"tokenExpire\":" + tokenExpire +
                    '}';
        }
    }
}
