/*
 * Holds one chat message's sender and recipient ids and nicknames, text, private flag, new flag,
 * timestamp and sent state. It uses ConferenceModelBase only for its looper check. Each setter
 * writes its field only when called on the looper passed to the constructor; otherwise it drops
 * the value without error or log. No field here carries @ChangeId, and the setters never call
 * setDataOnThread, so these changes reach no ChangeCallback.
 */
package com.zalmevik.conference.engine.model;

import android.os.Looper;

import com.zalmevik.conference.engine.utils.StringUtils;

public class ConferenceChatMessage extends ConferenceModelBase {

    private String fromUserId;

    private String fromCustomerNickName;

    private String toUserId;

    private String toCustomerNickName;

    private String message;

    private boolean isPrivate;

    /**
     * Boxed, so a message never given setNew holds null here; getNew turns that null into false.
     */
    private Boolean isNew;

    private long timestamp;

    private boolean isSent;

    /**
     * The looper given here is the only thread on which setter calls take effect.
     */
    public ConferenceChatMessage(Looper looper) {
        super(looper);
    }

    public String getFromCustomerNickName() {
        return fromCustomerNickName;
    }

    public void setFromCustomerNickName(String fromCustomerNickName) {
        // Every setter uses this guard: a call from any other thread leaves the field unchanged
        // and returns normally.
        if (changeAllowed()) {
            this.fromCustomerNickName = fromCustomerNickName;
        }
    }

    public String getToCustomerNickName() {
        return toCustomerNickName;
    }

    public void setToCustomerNickName(String toCustomerNickName) {
        if (changeAllowed()) {
            this.toCustomerNickName = toCustomerNickName;
        }
    }

    public boolean isSent() {
        return isSent;
    }

    public void setSent(boolean isSent) {
        if (changeAllowed()) {
            this.isSent = isSent;
        }
    }

    public void setFromUserId(String fromUserId) {
        if (changeAllowed()) {
            this.fromUserId = fromUserId;
        }
    }

    public String getFromUserId() {
        return fromUserId;
    }

    public void setToUserId(String toUserId) {
        if (changeAllowed()) {
            this.toUserId = toUserId;
        }
    }

    public String getToUserId() {
        return toUserId;
    }

    public void setMessage(String message) {
        if (changeAllowed()) {
            this.message = message;
        }
    }

    public String getMessage() {
        return message;
    }

    public void setPrivate(boolean aPrivate) {
        if (changeAllowed()) {
            this.isPrivate = aPrivate;
        }
    }

    public boolean getPrivate() {
        return this.isPrivate;
    }

    public void setNew(boolean aNew) {
        if (changeAllowed()) {
            isNew = aNew;
        }
    }

    public boolean getNew() {
        // Unset (null) counts as not new, which avoids an unboxing NullPointerException.
        return isNew != null ? isNew.booleanValue() : false;
    }

    public void setTimestamp(long timestamp) {
        if (changeAllowed()) {
            this.timestamp = timestamp;
        }
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("ConferenceChatMessage{");
        sb.append("fromUserId:'").append(fromUserId).append('\'');
        sb.append(", toUserId:'").append(toUserId).append('\'');
        // Only the message text goes through StringUtils.hideImportantText; ids and nicknames are
        // appended as they are.
        sb.append(", message:'").append(StringUtils.hideImportantText(message)).append('\'');
        sb.append(", isPrivate:").append(isPrivate);
        sb.append(", isNew:").append(isNew);
        sb.append(", timestamp:").append(timestamp);
        sb.append(", isSent:").append(isSent);
        sb.append(", fromCustomerNickName:'").append(fromCustomerNickName).append('\'');
        sb.append(", toCustomerNickName:'").append(toCustomerNickName).append('\'');
        sb.append('}');
        return sb.toString();
    }


}
