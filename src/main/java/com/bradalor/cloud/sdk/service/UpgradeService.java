package com.bradalor.cloud.sdk.service;

import com.bradalor.cloud.sdk.bean.global.ReplyInfo;
import com.bradalor.cloud.sdk.bean.upgrade.AppDiffUpgradeReply;
import com.bradalor.cloud.sdk.bean.upgrade.AppUpgradeReply;
import com.ju.lib.datacommunication.network.http.IHttpApi;

import java.util.HashMap;
import java.util.Map;

/**
 * Client of the cloud's upgrade service. Its calls never return null: a failed call gives reply 1
 * with an error.
 */
public abstract class UpgradeService extends HiCloudService {
    protected final IHttpApi httpApi;

    protected UpgradeService(IHttpApi httpApi) {
        this.httpApi = httpApi;
    }

    /**
     * @param params packageName, accessToken and currentVersion
     */
    public abstract AppUpgradeReply checkAppVersion(String domain, boolean https, HashMap<String, String> params);

    public abstract AppDiffUpgradeReply checkAppDiffVersion(String domain, boolean https, HashMap<String, String> params);

    /**
     * @param params accessToken, eventCode, subCode, packageName and reportType
     */
    public abstract ReplyInfo reportSilentAppUpgradeEvent(String domain, boolean https, Map<String, String> params);
}
