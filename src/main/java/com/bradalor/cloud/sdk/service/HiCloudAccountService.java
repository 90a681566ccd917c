/*
 * Abstract account client covering sign-in, token refresh, sign flags, customer info, device
 * serials and third-party binding, each taking str, z and a parameter map. getService hands the
 * IHttpApi handler to HiCloudAccountServiceFactory.create, and the protected constructor keeps it
 * in httpApi for the subclass's requests. getSignInfoByCode, getThirdBindInfo, delThirdBindInfo
 * and thirdTokenLoginV2 return a plain String, while the other calls return reply types.
 */
package com.bradalor.cloud.sdk.service;

import com.bradalor.cloud.sdk.bean.account.CustomerInfo;
import com.bradalor.cloud.sdk.bean.account.DevSerialReply;
import com.bradalor.cloud.sdk.bean.account.SignonReplyInfo;
import com.bradalor.cloud.sdk.bean.global.ReplyInfo;
import com.bradalor.cloud.sdk.service.impl.HiCloudAccountServiceFactory;
import com.ju.lib.datacommunication.network.http.IHttpApi;

import java.util.HashMap;

public abstract class HiCloudAccountService extends HiCloudService {
    protected IHttpApi httpApi;

    protected HiCloudAccountService(IHttpApi httpApi) {
        this.httpApi = httpApi;
    }

    public static HiCloudAccountService getService(IHttpApi httpApi) {
        return HiCloudAccountServiceFactory.create(httpApi);
    }

    public abstract ReplyInfo createSignflagByToken(String str, boolean z, HashMap<String, String> hashMap);

    public abstract String delThirdBindInfo(String str, boolean z, HashMap<String, String> hashMap);

    public abstract CustomerInfo getCustomerInfo(String str, boolean z, HashMap<String, String> hashMap);

    public abstract DevSerialReply getDevSerial(String str, boolean z, HashMap<String, String> hashMap);

    public abstract String getSignInfoByCode(String str, boolean z, HashMap<String, String> hashMap);

    public abstract String getThirdBindInfo(String str, boolean z, HashMap<String, String> hashMap);

    /**
     * refreshToken2 and signIn both yield a SignonReplyInfo, so a token refresh and a first
     * sign-in share one reply type.
     */
    public abstract SignonReplyInfo refreshToken2(String str, boolean z, HashMap<String, String> hashMap);

    public abstract SignonReplyInfo signIn(String str, boolean z, HashMap<String, String> hashMap);

    public abstract String thirdTokenLoginV2(String str, boolean z, HashMap<String, String> hashMap);
}
