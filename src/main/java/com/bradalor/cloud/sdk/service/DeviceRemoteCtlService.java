/*
 * Abstract client for two remote-control calls: fetching latest-version info and uploading a
 * command result. getService passes the IHttpApi handler to DeviceRemoteCtlServiceFactory.create,
 * and the protected constructor keeps it in httpApi for the subclass's requests.
 */
package com.bradalor.cloud.sdk.service;

import com.bradalor.cloud.sdk.bean.global.ReplyInfo;
import com.bradalor.cloud.sdk.bean.remotectl.LatestVersionInfoRely;
import com.bradalor.cloud.sdk.service.impl.DeviceRemoteCtlServiceFactory;
import com.ju.lib.datacommunication.network.http.IHttpApi;

import java.util.HashMap;

public abstract class DeviceRemoteCtlService extends HiCloudService {
    protected IHttpApi httpApi;

    protected DeviceRemoteCtlService(IHttpApi httpApi) {
        this.httpApi = httpApi;
    }

    public static DeviceRemoteCtlService getService(IHttpApi httpApi) {
        return DeviceRemoteCtlServiceFactory.create(httpApi);
    }

    public abstract LatestVersionInfoRely getLatestVersionInfo(String str, boolean z, HashMap<String, String> hashMap);

    public abstract ReplyInfo uploadCmdResult(String str, boolean z, HashMap<String, String> hashMap);
}
