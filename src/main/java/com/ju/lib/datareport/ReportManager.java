/*
 * A process-wide singleton that keeps the application, device id and version code. It creates one
 * Reporter per app key on first request, filled with those values and the app's package name. Only
 * the first getInstance call's arguments count; every later call returns that same instance.
 */
package com.ju.lib.datareport;

import android.app.Application;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands out one Reporter per app key, all sending for this device and app version.
 */
public class ReportManager {
    private static ReportManager sInstance;

    private final Application mApplication;
    private final String mDeviceId;
    private final String mVersionCode;
    private final Map<String, Reporter> mReporters = new HashMap<>();

    private ReportManager(Application application, String deviceId, String versionCode) {
        mApplication = application;
        mDeviceId = deviceId;
        mVersionCode = versionCode;
    }

    public static synchronized ReportManager getInstance(Application application, String deviceId, String versionCode) {
        if (sInstance == null) {
            sInstance = new ReportManager(application, deviceId, versionCode);
        }
        return sInstance;
    }

    /**
     * Synchronized, so two threads asking for the same key get one shared Reporter.
     */
    public synchronized Reporter getReporter(String appKey) {
        Reporter reporter = mReporters.get(appKey);
        if (reporter == null) {
            reporter = new Reporter(appKey, mDeviceId, mVersionCode, mApplication.getPackageName());
            mReporters.put(appKey, reporter);
        }
        return reporter;
    }
}
