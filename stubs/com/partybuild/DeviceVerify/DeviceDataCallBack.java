// Stand-in for the party-building customer's device-verification SDK callback (see
// DeviceDataHelper).
package com.partybuild.DeviceVerify;

public interface DeviceDataCallBack {
    void onSuccess(String deviceId, String deviceName);

    void onFailed();
}
