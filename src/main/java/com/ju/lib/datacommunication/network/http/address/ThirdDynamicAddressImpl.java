/*
 * Keeps one dynamic-address object for a third-party app for the whole process. It is built from
 * the first caller's arguments and holds that app's DynamicAddressParam next to what the
 * superclass takes.
 */
package com.ju.lib.datacommunication.network.http.address;

/**
 * Dynamic addresses of a third-party app, which gives its own parameters.
 */
public class ThirdDynamicAddressImpl extends DynamicAddressImpl {
    private static ThirdDynamicAddressImpl sInstance;
    private final DynamicAddressParam mParam;

    private ThirdDynamicAddressImpl(String directory, String appVersion, String deviceId, DynamicAddressParam param) {
        super(directory, appVersion, deviceId);
        mParam = param;
    }

    /**
     * Synchronized so that two first calls can't build two instances. Once sInstance is set, later
     * calls get it back and their arguments are ignored.
     */
    public static synchronized ThirdDynamicAddressImpl getInstance(String directory, String appVersion,
            String deviceId, DynamicAddressParam param) {
        if (sInstance == null) {
            sInstance = new ThirdDynamicAddressImpl(directory, appVersion, deviceId, param);
        }
        return sInstance;
    }
}
