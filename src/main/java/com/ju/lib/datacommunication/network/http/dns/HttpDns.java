/*
 * Resolves host names for the HTTP stack and keeps each answer for DEFAULT_TTL seconds. parse
 * returns an address literal as it is, and serves a cached entry while it is fresh and its host is
 * not cooling after a failure. Otherwise it asks InetAddress and stores the result. failed marks a
 * host so that lookups within the cool time go to the resolver again, and a successful lookup
 * clears the mark. Both maps are guarded by this object's monitor, which is released during the
 * network lookup.
 */
package com.ju.lib.datacommunication.network.http.dns;

import android.os.SystemClock;

import com.ju.lib.datacommunication.network.http.core.HiHttpClient;
import com.ju.lib.datacommunication.network.http.core.HostInfo;
import com.ju.lib.datacommunication.network.http.core.HttpStack;
import com.ju.lib.datacommunication.network.http.utils.HttpLog;

import java.io.File;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * DNS of the HTTP stack: answers from its cache while an entry's ttl holds, else resolves the name
 * and keeps the answer. No GSLB server is known here, so names are resolved by the system resolver.
 * A host whose connection failed is resolved afresh after the cool time.
 */
public class HttpDns implements HttpStack.Dns {
    public static final String TAG = "HTTP2.HttpDns";
    private static final long DEFAULT_TTL = 600;

    private final IGSLBListener mListener;
    private final Map<String, HostInfo> mCache = new HashMap<>();
    private final Map<String, Long> mFailedAt = new HashMap<>();
    /**
     * It is compared with differences of elapsedRealtime, so it is in milliseconds;
     * onConfigChanged can replace it.
     */
    private long mCoolTime = Tools.toMilliSecond(180);

    public HttpDns(HiHttpClient client, File cacheDirectory, String deviceId, String appVersionCode,
            String appVersionName, String appPackageName, String juAppVersion, IGSLBListener listener) {
        mListener = listener;
        if (cacheDirectory != null) {
            Tools.readConfig(cacheDirectory, this);
        }
    }

    @Override
    public HostInfo parse(String host) {
        if (host == null) {
            return null;
        }
        // A literal is wrapped without lookup or caching. A ttl of Long.MAX_VALUE / 1000 keeps ttl
        // * 1000 in isExpired from overflowing, so the literal never expires.
        if (Tools.checkIP(host)) {
            return new HostInfo.Builder().setHostName(host).setTtl(Long.MAX_VALUE / 1000)
                    .setClientTimeStamp(SystemClock.elapsedRealtime())
                    .addIps(Collections.singleton(host)).addProxyIps(Collections.emptySet()).build();
        }
        synchronized (this) {
            HostInfo cached = mCache.get(host);
            Long failedAt = mFailedAt.get(host);
            // Take a failure at 1000 ms with the cool time at 180000. A call at 50000 is still
            // cooling and resolves again even if the entry is fresh; at 200000 the fresh entry is
            // served.
            boolean cooling = failedAt != null && SystemClock.elapsedRealtime() - failedAt < mCoolTime;
            if (cached != null && !cached.isExpired() && !cooling) {
                return cached;
            }
        }
        // The lock is not held here, so two threads can resolve the same host at once, and the
        // last to finish writes the cache.
        try {
            Set<String> ips = new LinkedHashSet<>();
            for (InetAddress address : InetAddress.getAllByName(host)) {
                if (Tools.checkIP(address.getHostAddress())) {
                    ips.add(address.getHostAddress());
                }
            }
            if (ips.isEmpty()) {
                throw new java.net.UnknownHostException(host + " has no IPv4 address");
            }
            HostInfo info = new HostInfo.Builder().setHostName(host).setTtl(DEFAULT_TTL)
                    .setClientTimeStamp(SystemClock.elapsedRealtime())
                    .addIps(ips).addProxyIps(Collections.emptySet()).build();
            synchronized (this) {
                mCache.put(host, info);
                mFailedAt.remove(host);
            }
            if (mListener != null) {
                mListener.onSuccess(host, new ArrayList<>(info.getInetAddress()));
            }
            return info;
        } catch (Exception e) {
            HttpLog.w(TAG, "parse failed: ", host, ", ", e);
            if (mListener != null) {
                mListener.onException(new HttpGslbException(host, e));
            }
            return null;
        }
    }

    @Override
    public synchronized void failed(String host, String ip) {
        mFailedAt.put(host, SystemClock.elapsedRealtime());
    }

    @Override
    public synchronized void onConfigChanged(HttpStack.HttpStackConfig config, long coolTime) {
        // A negative value leaves the cool time unchanged. 0 turns cooling off, since the age of a
        // mark is never below 0.
        if (coolTime >= 0) {
            mCoolTime = coolTime;
        }
    }

    @Override
    public synchronized void resetCustomId(String customId) {
        // answers may depend on who asks: forget them
        mCache.clear();
    }
}
