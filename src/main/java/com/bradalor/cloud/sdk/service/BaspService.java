/*
 * Abstract client for a group of cloud calls: service domain lists, area lists, area weather and
 * forecasts, call-center info and local area info, which subclasses carry out over an IHttpApi
 * handler. Callers get an instance only through getService, which passes the handler to
 * BaspServiceFactory.create. The protected constructor stores the handler in httpApi for the
 * subclass's requests, alongside the system parameters and HTTP helpers inherited from
 * HiCloudService.
 */
package com.bradalor.cloud.sdk.service;

import com.bradalor.cloud.sdk.bean.basp.AreaWeatherForecastInfoReply;
import com.bradalor.cloud.sdk.bean.basp.AreaWeatherInfoReplay;
import com.bradalor.cloud.sdk.bean.basp.CallCenterReplyInfo;
import com.bradalor.cloud.sdk.bean.basp.DomainListReplyInfo;
import com.bradalor.cloud.sdk.bean.basp.LocalAreaInfoReply;
import com.bradalor.cloud.sdk.service.impl.BaspServiceFactory;
import com.ju.lib.datacommunication.network.http.IHttpApi;

import java.util.HashMap;

public abstract class BaspService extends HiCloudService {
    /**
     * Set once by the constructor and not null-checked here.
     */
    protected IHttpApi httpApi;

    protected BaspService(IHttpApi httpApi) {
        this.httpApi = httpApi;
    }

    public static BaspService getService(IHttpApi httpApi) {
        return BaspServiceFactory.create(httpApi);
    }

    public abstract DomainListReplyInfo getAppServiceDomainListWithoutToken(String str, boolean z, HashMap<String, String> hashMap);

    public abstract String getAreaListByLevel(String str, boolean z, HashMap<String, String> hashMap);

    public abstract String getAreaListByParentId(String str, boolean z, HashMap<String, String> hashMap);

    /**
     * Unlike the map-based calls, both weather methods take appKey, accessToken, dstUserName and
     * area as separate strings.
     */
    public abstract AreaWeatherForecastInfoReply getAreaWeatherForecastInfo(String appKey, String accessToken, String dstUserName, String area);

    public abstract AreaWeatherInfoReplay getAreaWeatherInfo(String appKey, String accessToken, String dstUserName, String area);

    public abstract CallCenterReplyInfo getCallCenter(String deviceId, boolean useHttps, HashMap<String, String> params);

    public abstract LocalAreaInfoReply getLocalAreaInfo(String deviceId, boolean useHttps, HashMap<String, String> params);
}
