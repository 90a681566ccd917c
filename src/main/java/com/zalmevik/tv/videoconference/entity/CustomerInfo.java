/*
 * Holds the signed-in customer's identity, token and login state. The int loginStatus takes values
 * from the source-only LoginStatus annotation, and isLogin() and isUserValid() read it. clear()
 * resets the session fields, and put() copies every field from another instance.
 */
package com.zalmevik.tv.videoconference.entity;

import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.conference.util.BaseUtil;
import com.zalmevik.hitv.hicloud.bean.global.ErrorInfo;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CustomerInfo {
    public String name;
    public int customerId;
    public int subscriberId;
    public String token;
    public int tokenValidTime;
    @LoginStatus
    public int loginStatus = LoginStatus.UNINIT;
    public String avatar;
    public String nickName;
    public ErrorInfo errorInfo;

    public void clear() {
        // Logs the call stack so each reset can be traced to its caller. errorInfo is left as it
        // is.
        LogUtil.i("CustomerInfo","clear,", BaseUtil.getCallStack());
        customerId = 0;
        subscriberId = 0;
        tokenValidTime = 0;
        token = "";
        name = "";
        avatar = "";
        nickName = "";
        loginStatus = CustomerInfo.LoginStatus.UNINIT;
    }

    /**
     * Int constants with SOURCE retention: the annotation only guides static checks and does not
     * exist at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface LoginStatus
    {
        // 成功登录
        int LOGIN = 0;
        // 登录失败
        int FAILED = 1;
        // 使用匿名登录
        int ANONYMITY = 2;
        // 未初始化
        int UNINIT = -1;
        int OFFLINE = 3;
    }

    public boolean isLogin() {
        return this.loginStatus == LoginStatus.LOGIN;
    }

    public boolean isUserValid() {
        // True for a real login or an anonymous one. FAILED, UNINIT and OFFLINE all give false.
        return this.loginStatus == LoginStatus.LOGIN || this.loginStatus == LoginStatus.ANONYMITY;
    }

    /**
     * Field-by-field copy; object fields such as errorInfo share the same reference with info.
     */
    public void put(CustomerInfo info) {
        name = info.name;
        loginStatus = info.loginStatus;
        customerId = info.customerId;
        subscriberId = info.subscriberId;
        token = info.token;
        tokenValidTime = info.tokenValidTime;
        avatar = info.avatar;
        nickName = info.nickName;
        errorInfo = info.errorInfo;
    }

    @Override
    public String toString() {
        // Builds a JSON-like log string; errorInfo is not included.
        return "{" +
                "\"name\":\"" + name +
                "\",\"loginStatus\":" + loginStatus +
                ",\"customerId\":" + customerId +
                ",\"subscriberId\":" + subscriberId +
                ",\"token\":\"" + token +
                "\",\"tokenValidTime\":" + tokenValidTime +
                ",\"avatar\":\"" + avatar +
                "\",\"nickName\":\"" + nickName +
                "\"}";
    }
}
