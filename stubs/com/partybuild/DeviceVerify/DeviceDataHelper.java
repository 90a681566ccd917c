// Stand-in for the party-building customer's device-verification SDK: it registers the TV with
// that customer's server. No such server exists here, so every request fails.
package com.partybuild.DeviceVerify;

import android.content.Context;

public class DeviceDataHelper {
    public static void getDeviceData(Context context, String sn, String ethMac, String wifiMac, String type,
            String brand, String model, DeviceDataCallBack callback) {
        callback.onFailed();
    }
}
