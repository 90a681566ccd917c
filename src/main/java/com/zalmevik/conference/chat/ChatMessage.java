/*
 * Holds one chat message whose Gson names tie its fields to the wire keys from, to, fromName,
 * toName, msgCtx and msgTime. Identity rests on msgId plus flag, and the message renders either as
 * readable text with decoded content or as a JSON string under the wire keys.
 */
package com.zalmevik.conference.chat;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.zalmevik.conference.util.Base64Util;

import java.util.Objects;

import org.json.JSONObject;

public class ChatMessage {

    public String identifier;
    public String msgId;
    public int msgType;
    public String flag;

    @SerializedName("from")
    public String fromUserId;
    @SerializedName("to")
    public String toUserId;
    @SerializedName("fromName")
    public String sender;
    @SerializedName("toName")
    public String receiver;

    /**
     * Stored as received; toString decodes it when Base64Util reports Base64, while toJsonString
     * writes it unchanged.
     */
    @SerializedName("msgCtx")
    public String cotent;
    @SerializedName("msgTime")
    public long timeStamp;

    /**
     * These flags and isNew are not written by toJsonString, so they stay local to this object.
     */
    public boolean isPrivate;
    public boolean isSent;
    public boolean hasGone;
    public boolean isNew;//对接收人，是否未读

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ChatMessage chatMessage = (ChatMessage) o;
        // Equal when msgId and flag both match; TextUtils.equals treats two nulls as equal, so two
        // messages with null ids and null flags compare equal.
        return TextUtils.equals(msgId, chatMessage.msgId) && TextUtils.equals(flag, chatMessage.flag);
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields equals compares, keeping both consistent for hash sets and
        // maps.
        return Objects.hash(msgId, flag);
    }

    @Override
    public String toString() {
        // timeStamp appears under both msgTime and timeStamp, and isNew is left out.
        return "{" +
                "\"identifier\":\"" + identifier + '\"' +
                ",\"msgId\":\"" + msgId + '\"' +
                ",\"msgTime\":" + timeStamp +
                ",\"msgType\":" + msgType +
                ",\"flag\":\"" + flag + '\"' +
                ",\"fromUserId\":\"" + fromUserId + '\"' +
                ",\"sender\":\"" + sender + '\"' +
                ",\"toUserId\":\"" + toUserId + '\"' +
                ",\"receiver\":\"" + receiver + '\"' +
                ",\"cotent\":\"" + (Base64Util.isBase64Encode(cotent) ? Base64Util.base64Decode(cotent, "UTF-8") : cotent) + '\"' +
                ",\"isPrivate\":" + isPrivate +
                ",\"timeStamp\":" + timeStamp +
                ",\"isSent\":" + isSent +
                ",\"hasGone\":" + hasGone +
                '}';
    }

    public String toJsonString() {
        // JSONObject.quote escapes each string, and String.valueOf turns a null field into the
        // text "null", so a null flag yields "flag":"null" rather than JSON null.
        return "{" +
                "\"identifier\":" + JSONObject.quote(String.valueOf(identifier)) +
                ",\"msgId\":" + JSONObject.quote(String.valueOf(msgId)) +
                ",\"msgType\":" + msgType +
                ",\"flag\":" + JSONObject.quote(String.valueOf(flag)) +
                ",\"from\":" + JSONObject.quote(String.valueOf(fromUserId)) +
                ",\"fromName\":" + JSONObject.quote(String.valueOf(sender)) +
                ",\"to\":" + JSONObject.quote(String.valueOf(toUserId)) +
                ",\"toName\":" + JSONObject.quote(String.valueOf(receiver)) +
                ",\"msgCtx\":" + JSONObject.quote(String.valueOf(cotent)) +
                ",\"msgTime\":" + timeStamp +
                '}';
    }
}
