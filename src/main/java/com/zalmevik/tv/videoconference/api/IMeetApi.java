/*
 * Declares the application-level meeting API: initialization, access to the Application, account
 * info hand-off and disposal.
 */
package com.zalmevik.tv.videoconference.api;

import android.app.Application;

import com.zalmevik.tv.videoconference.entity.CustomerInfo;

public interface IMeetApi {

    void init(Application app);

    Application getApp();

    void setAccountInfo(CustomerInfo customerInfo, String mAccountAppInfo);

    void dispose();
}
