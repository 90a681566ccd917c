/*
 * Serializable bean for one conference chat message: sender and receiver ids and nicknames, the
 * text, a timestamp, and flags for private, new, sent and system messages. Getters and setters
 * store values without checks, and toString renders every field for logging.
 */
package com.zalmevik.conference.rtc.model;

import java.io.Serializable;

public class ConferenceChatMessage implements Serializable {

    private String fromUserId;//消息发送者id
    private String toUserId;//消息接收者id
    private String message;
    private boolean isPrivate;//是否是隐私消息
    private boolean isNew;
    private long timestamp;
    /**
     * isSent and isSystem default to false; nothing here derives them from the other fields.
     */
    private boolean isSent;
    private boolean isSystem;//是否是系统消息
    private String fromCustomerNickName;
    /**
     * toString labels this field with the same capitalised name.
     */
    private String ToCustomerNickName;

    /**
     * Leaves all strings null, every flag false and timestamp 0 until the setters run.
     */
    public ConferenceChatMessage() {
    }

    public String getFromCustomerNickName() {
        return fromCustomerNickName;
    }

    public void setFromCustomerNickName(String fromNickName) {
        fromCustomerNickName = fromNickName;
    }

    public String getToCustomerNickName() {
        return ToCustomerNickName;
    }

    public void setToCustomerNickName(String toNickName) {
        ToCustomerNickName = toNickName;
    }

    public boolean isSystem() {
        return isSystem;
    }

    public void setSystem(boolean system) {
        isSystem = system;
    }

    public boolean isSent() {
        return isSent;
    }

    public void setSent(boolean sent) {
        isSent = sent;
    }

    public void setFromUserId(String fromUserId) {
        this.fromUserId = fromUserId;
    }

    public String getFromUserId() {
        return fromUserId;
    }

    public void setToUserId(String toUserId) {
        this.toUserId = toUserId;
    }

    public String getToUserId() {
        return toUserId;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public void setPrivate(boolean aPrivate) {
        isPrivate = aPrivate;
    }

    public boolean getPrivate() {
        return isPrivate;
    }

    public void setNew(boolean isnew) {
        isNew = isnew;
    }

    /**
     * Returns isNew; like getPrivate it uses a get prefix for a boolean, while isSystem and isSent
     * use is.
     */
    public boolean getNew() {
        return isNew;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public String toString() {
        // Null strings print as the word null inside the quotes, e.g. a null message gives
        // message:'null'.
        final StringBuffer sb = new StringBuffer("ConferenceChatMessage{");
        sb.append("fromUserId:'").append(fromUserId).append('\'');
        sb.append(", toUserId:'").append(toUserId).append('\'');
        sb.append(", message:'").append(message).append('\'');
        sb.append(", isPrivate:").append(isPrivate);
        sb.append(", isNew:").append(isNew);
        sb.append(", timestamp:").append(timestamp);
        sb.append(", isSent:").append(isSent);
        sb.append(", isSystem:").append(isSystem);
        sb.append(", fromCustomerNickName:'").append(fromCustomerNickName).append('\'');
        sb.append(", ToCustomerNickName:'").append(ToCustomerNickName).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
