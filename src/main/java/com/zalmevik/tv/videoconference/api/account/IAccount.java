package com.zalmevik.tv.videoconference.api.account;

import android.content.Context;

import com.zalmevik.tv.videoconference.entity.CustomerInfo;

/**
 * 账号的接口类
 *
 */
public interface IAccount {
    /**
     * 初始化
     *
     * @param customerInfo 用户信息
     */
    void init(CustomerInfo customerInfo, String tag);

    /**
     * 登录
     */
    void login(Context context);


    /**
     * 查询当前账号的登录状态和用户信息
     */
    CustomerInfo getCustomerInfo();
}
