/*
 * Holds one subtitle message: the sender's name, a message id, the broadcast payload, a display
 * color, an RTC id and a gone flag. Identity rests on the message id alone, so hashCode and equals
 * treat two models with the same id as one entry, whatever their text or color. toString builds a
 * log line in which getMessageContent gathers the text, and StringUtils.hideImportantText then
 * processes it.
 */
package com.zalmevik.conference.entity;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.zalnovia.himtgsig.Parameter;
import com.zalmevik.conference.engine.utils.StringUtils;

/**
 * 字幕 Model Bean
 */
public class SubtitleModel {
    public String customerName;
    public String messageId;
    public Parameter.CustomerMessageBroadcast customerMessage;
    public int color;
    public String mRtcId;
    /**
     * The constructor leaves this unset, so it starts false; only setGone changes it.
     */
    private boolean mIsGone;

    public SubtitleModel(String customerName, String messageId, Parameter.CustomerMessageBroadcast customerMessage,
                         int color, String rtcId) {
        this.customerName = customerName;
        this.messageId = messageId;
        this.customerMessage = customerMessage;
        this.color = color;
        mRtcId = rtcId;
    }

    public boolean isGone() {
        return mIsGone;
    }

    public void setGone(boolean gone) {
        mIsGone = gone;
    }

    @Override
    public int hashCode() {
        return messageId.hashCode();
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (obj == null) {
            return false;
        }
        return TextUtils.equals(messageId, ((SubtitleModel) obj).messageId);
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        getMessageContent(builder);
        return "{\"customerName\":\"" + customerName + "\""
                + ",\"messageId\":\"" + messageId + "\""
                + ",\"color\":" + color
                + ",\"mRtcId\":\"" + mRtcId + "\""
                + ",\"mIsGone\":" + mIsGone
                + ",\"messageContent\":" + StringUtils.hideImportantText(builder.toString())
                + "}";
    }

    /**
     * 将消息内容写入 builder,多语言时逐条附带语言
     */
    private void getMessageContent(StringBuilder builder) {
        // A missing payload or array leaves the builder untouched, so the log shows an empty
        // content.
        if (customerMessage == null || customerMessage.messageInfoArray == null) {
            return;
        }
        // One entry appends only its body. Several entries each add their language and body,
        // followed by a newline, so two entries give two lines. An empty array appends nothing.
        if (customerMessage.messageInfoArray.length == 1) {
            Parameter.MessageInfo messageInfo = customerMessage.messageInfoArray[0];
            builder.append(messageInfo.messageBody);
        } else if (customerMessage.messageInfoArray.length > 1) {
            for (Parameter.MessageInfo messageInfo : customerMessage.messageInfoArray) {
                builder.append("language:").append(messageInfo.messageLanguage);
                builder.append(",content:").append(messageInfo.messageBody).append("\n");
            }
        }
    }
}
