/*
 * Wraps each event or crash map in a JSON envelope carrying this reporter's app key, device id,
 * version code, package name and type. The envelope is posted through HttpManager's HTTP API on a
 * worker thread. Refusals and exceptions are only logged; the report is not retried.
 */
package com.ju.lib.datareport;

import android.util.Log;

import com.ju.lib.datacommunication.network.http.HttpManager;
import com.ju.lib.datacommunication.network.http.core.HiResponse;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * Sends events and crashes to the data-report server, one after another on a worker thread. A
 * report that can't be sent is logged and dropped.
 */
public class Reporter {
    private static final String TAG = "DataReporter";
    static final String URL_REPORT = "https://data-report.example/report";
    static final String TYPE_EVENT = "event";
    static final String TYPE_CRASH = "crash";

    /**
     * Static, so the Reporters of every app key share this single thread, and reports go out one
     * at a time in submission order.
     */
    private static final ExecutorService sWorker = Executors.newSingleThreadExecutor();

    private final String mAppKey;
    private final String mDeviceId;
    private final String mVersionCode;
    private final String mPackageName;

    Reporter(String appKey, String deviceId, String versionCode, String packageName) {
        mAppKey = appKey;
        mDeviceId = deviceId;
        mVersionCode = versionCode;
        mPackageName = packageName;
    }

    public void report(Map<String, String> data) {
        send(TYPE_EVENT, data);
    }

    public void reportCrash(Map<String, String> data) {
        send(TYPE_CRASH, data);
    }

    private void send(String type, Map<String, String> data) {
        // The copy is taken on the caller's thread, so later changes to the caller's map don't
        // reach the report. A null map throws NullPointerException here, before anything is
        // queued.
        final Map<String, String> copy = new HashMap<>(data);
        sWorker.execute(() -> {
            try {
                JSONObject body = new JSONObject()
                        .put("appKey", mAppKey)
                        .put("deviceId", mDeviceId)
                        .put("versionCode", mVersionCode)
                        .put("packageName", mPackageName)
                        .put("type", type)
                        .put("data", new JSONObject(copy));
                // execute blocks the worker until the response arrives, which holds back every
                // queued report behind this one.
                HiResponse response = HttpManager.getHttpApi().postString().url(URL_REPORT)
                        .content(body.toString()).contentType("application/json").execute();
                if (!response.isSuccessful()) {
                    Log.w(TAG, "report " + type + " refused: " + response.getCode());
                }
            } catch (Exception e) {
                // Catches JSON building errors as well as network failures. The report is dropped
                // after this log line.
                Log.w(TAG, "report " + type + " failed: " + e);
            }
        });
    }
}
