/*
 * Holds the result of an account login as public, mutable fields, together with reply and error
 * details. It can be serialized whole. toString prints every field in declaration order, with
 * string values quoted.
 */
package com.ju.widget.sdk;

import java.io.Serializable;

public class AccountInfo implements Serializable {
    public String name;
    public String customerId;
    public String subscriberId;
    public String token;
    public String reply;
    public String errCode;
    public String errDesc;
    public int validTime;
    public long loginTime;

    @Override
    public String toString() {
        return "AccountInfo{" +
                "name='" + name + '\'' +
                ", customerId='" + customerId + '\'' +
                ", subscriberId='" + subscriberId + '\'' +
                ", token='" + token + '\'' +
                ", reply='" + reply + '\'' +
                ", errCode='" + errCode + '\'' +
                ", errDesc='" + errDesc + '\'' +
                ", validTime=" + validTime +
                ", loginTime=" + loginTime +
                '}';
    }
}
