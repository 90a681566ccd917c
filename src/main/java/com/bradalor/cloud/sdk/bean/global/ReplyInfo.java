package com.bradalor.cloud.sdk.bean.global;

/**
 * A cloud reply: reply 0 is success, anything else comes with the error.
 */
public class ReplyInfo {
    private int reply;
    private ErrorInfo error;

    public int getReply() {
        return reply;
    }

    public void setReply(int reply) {
        this.reply = reply;
    }

    public ErrorInfo getError() {
        return error;
    }

    public void setError(ErrorInfo error) {
        this.error = error;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{reply=" + reply + ", error=" + error + "}";
    }
}
