package com.bradalor.cloud.sdk.factory;

import com.bradalor.cloud.sdk.service.UpgradeService;
import com.bradalor.cloud.sdk.service.impl.UpgradeServiceImpl;
import com.ju.lib.datacommunication.network.http.HttpManager;

/**
 * Hands out the cloud services, all over the app's HTTP API.
 */
public class HiCloudServiceFactory {

    public static UpgradeService getUpgradeService() {
        return new UpgradeServiceImpl(HttpManager.getHttpApi());
    }
}
