package com.ju.lib.datacommunication.network.http.address;

/**
 * What a third-party app gives for its dynamic addresses.
 */
public class DynamicAddressParam {
    private final String mAppVersion;

    public DynamicAddressParam(String appVersion) {
        mAppVersion = appVersion;
    }

    public String getAppVersion() {
        return mAppVersion;
    }

    public DynamicAddressParam copyObject() {
        return new DynamicAddressParam(mAppVersion);
    }
}
