/*
 * Abstract client for allocating a new MAC and reporting that allocation event. getService hands
 * the IHttpApi handler to EsnServiceFactory.create, and the protected constructor keeps it in
 * httpApi for the subclass's requests.
 */
package com.bradalor.cloud.sdk.service;

import com.bradalor.cloud.sdk.bean.basp.AllocNewMacReply;
import com.bradalor.cloud.sdk.bean.global.ReplyInfo;
import com.bradalor.cloud.sdk.service.impl.EsnServiceFactory;
import com.ju.lib.datacommunication.network.http.IHttpApi;

import java.util.HashMap;

public abstract class EsnService extends HiCloudService {
    protected IHttpApi httpApi;

    protected EsnService(IHttpApi httpApi) {
        this.httpApi = httpApi;
    }

    public static EsnService getService(IHttpApi httpApi) {
        return EsnServiceFactory.create(httpApi);
    }

    public abstract AllocNewMacReply allocNewMac(String str, boolean z, HashMap<String, String> hashMap);

    public abstract ReplyInfo reportAllocNewMacEvent(String str, boolean z, HashMap<String, String> hashMap);
}
