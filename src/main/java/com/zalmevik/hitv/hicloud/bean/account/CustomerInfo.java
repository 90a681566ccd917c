/*
 * Holds an account's contact data, filled by Gson from the cloud's JSON reply or built as a
 * failure result by the account service.
 */
package com.zalmevik.hitv.hicloud.bean.account;

import com.zalmevik.hitv.hicloud.bean.global.ErrorInfo;

/**
 * The account's contact data as the cloud gives it. reply is 0 on success, else error says why.
 */
public class CustomerInfo {
    /**
     * Starts at 1, so an object whose JSON had no reply field reads as a failure.
     */
    private int reply = 1;
    private ErrorInfo error;
    private String mobilePhone;
    private int mobileVerified;
    private String email;
    private int emailVerified;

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

    public String getMobilePhone() {
        return mobilePhone;
    }

    /**
     * Only the value 1 counts as verified; 0 or any other number reads as false.
     */
    public boolean isMobileVerified() {
        return mobileVerified == 1;
    }

    public String getEmail() {
        return email;
    }

    public boolean isEmailVerified() {
        return emailVerified == 1;
    }
}
