// Stand-in for the HiLogReport native library behind LogReportNative: a context per initialize
// keeps the device id, app key and strategy url that LogReport.Initialize passes (in its own
// order: db path, device id, app key, url, dns ip, extra ips); the first report fetches the
// strategy from that url and every event then goes, in order, to the report url it names.
package com.zalmevik.logreport;

import android.text.TextUtils;
import android.util.Log;

import com.ju.lib.datacommunication.network.http.HttpManager;
import com.ju.lib.datacommunication.network.http.core.HiResponse;

import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

@Implements(LogReportNative.class)
public class ShadowLogReportNative {
    private static final String TAG = "HiLogReportStandIn";
    private static final AtomicLong sNextHandle = new AtomicLong(1);
    private static final Map<Long, Session> sSessions = new ConcurrentHashMap<>();
    private static final Map<Long, Map<String, String>> sDicts = new ConcurrentHashMap<>();

    private static class Session {
        final String deviceId;
        final String appKey;
        final String strategyUrl;
        final ExecutorService worker = Executors.newSingleThreadExecutor();
        String reportUrl;

        Session(String deviceId, String appKey, String strategyUrl) {
            this.deviceId = deviceId;
            this.appKey = appKey;
            this.strategyUrl = strategyUrl;
        }

        void send(String eventCode, Object data) {
            worker.execute(() -> {
                try {
                    if (reportUrl == null) {
                        Map<String, String> query = new HashMap<>();
                        query.put("deviceId", deviceId);
                        query.put("appKey", appKey);
                        HiResponse strategy = HttpManager.getHttpApi().get().url(strategyUrl).addQueryParams(query).execute();
                        reportUrl = new JSONObject(strategy.getBody().string()).getString("reportUrl");
                    }
                    JSONObject event = new JSONObject().put("deviceId", deviceId).put("appKey", appKey)
                            .put("eventcode", eventCode).put("data", data);
                    HttpManager.getHttpApi().postString().url(reportUrl).content(event.toString())
                            .contentType("application/json").execute();
                } catch (Exception e) {
                    Log.w(TAG, "event " + eventCode + " not sent: " + e);
                }
            });
        }
    }

    @Implementation
    protected long initialize(String dbPath, String deviceId, String appKey, String url, String dnsIp, String extraIps) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(deviceId)) {
            return 0;
        }
        long handle = sNextHandle.getAndIncrement();
        sSessions.put(handle, new Session(deviceId, appKey, url));
        return handle;
    }

    @Implementation
    protected boolean reportJson(long ctx, String tag, String json) {
        Session session = sSessions.get(ctx);
        if (session == null) {
            return false;
        }
        Object data;
        try {
            data = new JSONObject(json);
        } catch (Exception e) {
            data = json;
        }
        session.send(tag, data);
        return true;
    }

    @Implementation
    protected long createDict() {
        long handle = sNextHandle.getAndIncrement();
        sDicts.put(handle, new HashMap<>());
        return handle;
    }

    @Implementation
    protected boolean addToDict(long dict, String key, String value) {
        Map<String, String> map = sDicts.get(dict);
        if (map == null) {
            return false;
        }
        map.put(key, value);
        return true;
    }

    @Implementation
    protected boolean reportDict(long ctx, String appId, long dict) {
        Session session = sSessions.get(ctx);
        Map<String, String> map = sDicts.get(dict);
        if (session == null || map == null) {
            return false;
        }
        session.send(appId, new JSONObject(map));
        return true;
    }

    @Implementation
    protected boolean releaseDict(long dict) {
        return sDicts.remove(dict) != null;
    }

    @Implementation
    protected boolean destroy(long ctx) {
        Session session = sSessions.remove(ctx);
        if (session == null) {
            return false;
        }
        session.worker.shutdown();
        return true;
    }
}
