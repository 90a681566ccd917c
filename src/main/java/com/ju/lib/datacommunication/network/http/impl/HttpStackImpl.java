/*
 * Runs HiRequests through an OkHttp client that the constructor builds from an HttpStackConfig:
 * timeouts, an optional cache, an optional Dns that falls back to the system lookup, and an
 * ordered chain of interceptors. execute and enqueue turn each HiRequest into an OkHttp Call
 * through newCall. newCall records the Call in mRunning under the request's identity. When the
 * call ends, finished drops that entry, and toResponse reads the whole body into a HiResponse.
 * cancel and cancelAll look calls up in that same map, so they can only reach requests that are
 * still registered.
 */
package com.ju.lib.datacommunication.network.http.impl;

import android.os.SystemProperties;

import com.ju.lib.datacommunication.network.http.core.HiHttpClient;
import com.ju.lib.datacommunication.network.http.core.HiRequest;
import com.ju.lib.datacommunication.network.http.core.HiResponse;
import com.ju.lib.datacommunication.network.http.core.HostInfo;
import com.ju.lib.datacommunication.network.http.core.HttpException;
import com.ju.lib.datacommunication.network.http.core.HttpStack;
import com.ju.lib.datacommunication.network.http.core.ICallback;
import com.ju.lib.datacommunication.network.http.impl.interceptor.ConnectionFailedInterceptor;
import com.ju.lib.datacommunication.network.http.impl.interceptor.ContentLengthInterceptor;
import com.ju.lib.datacommunication.network.http.impl.interceptor.DynamicAddressInterceptor;
import com.ju.lib.datacommunication.network.http.impl.interceptor.HostReplaceInterceptor;
import com.ju.lib.datacommunication.network.http.impl.interceptor.HttpsReplaceInterceptor;
import com.ju.lib.datacommunication.network.http.impl.interceptor.RetryInterceptor;
import com.ju.lib.datacommunication.network.http.utils.HttpLog;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * HttpStack over OkHttp. A stack built on an origin shares its connection pool and dispatcher.
 */
public class HttpStackImpl implements HttpStack {
    private static final String TAG = HiHttpClient.HTTP_COMMON_TAG + "HttpStackImpl";
    /**
     * System property with the host replacements of AbsHostReplaceInterceptor.
     */
    public static final String KEY_SETTINGS_HOST = "persist.jhk.debug.host";

    /**
     * Kept after construction so that initDynamicAddress can reach the config's dynamic address
     * object.
     */
    private final HttpStackConfig mConfig;
    private final OkHttpClient mClient;
    /**
     * Requests in flight, mapped to their Calls. Because the map is an IdentityHashMap, two equal
     * HiRequest objects stay separate entries. Every read and write synchronizes on the map
     * itself.
     */
    private final Map<HiRequest, Call> mRunning = new IdentityHashMap<>();

    public HttpStackImpl(HttpStackConfig config, HttpStackImpl origin) {
        mConfig = config;
        // The HttpLog flag is static, so the stack constructed last decides logging for all
        // stacks.
        HttpLog.setEnable(config.isEnableLog());
        // newBuilder copies the origin's interceptors along with its pool and dispatcher. The two
        // clears below stop the chain built next from being stacked on top of the origin's chain.
        OkHttpClient.Builder builder = origin == null ? new OkHttpClient.Builder() : origin.mClient.newBuilder();
        builder.interceptors().clear();
        builder.networkInterceptors().clear();
        builder.connectTimeout(config.getConnectTimeOut(), TimeUnit.MILLISECONDS)
                .readTimeout(config.getReadTimeOut(), TimeUnit.MILLISECONDS)
                .writeTimeout(config.getReadTimeOut(), TimeUnit.MILLISECONDS);
        // Without a directory and a positive size, the builder keeps the cache it started with:
        // none for a fresh builder, the origin's for a derived one.
        if (config.getCacheDirectory() != null && config.getCacheSize() > 0) {
            builder.cache(new Cache(config.getCacheDirectory(), config.getCacheSize()));
        }
        final Dns dns = config.getDns();
        if (dns != null) {
            // Direct addresses from dns.parse come first, then its proxy addresses. A null
            // HostInfo or an empty combined list falls through to the system resolver.
            builder.dns(hostname -> {
                HostInfo info = dns.parse(hostname);
                if (info != null) {
                    List<InetAddress> list = info.getInetAddress();
                    list.addAll(info.getProxyInetAddress());
                    if (!list.isEmpty()) {
                        return list;
                    }
                }
                return okhttp3.Dns.SYSTEM.lookup(hostname);
            });
        }

        // Application interceptors run in the order they are added. The retry interceptor is
        // outermost, and each one after it sees the request as the earlier ones passed it on.
        if (config.isEnableRetry()) {
            builder.addInterceptor(new RetryInterceptor(config.getBackoffRetry()));
        }
        builder.addInterceptor(new HttpsReplaceInterceptor());
        // The property is read once, here. Changing it later has no effect on a stack that already
        // exists.
        builder.addInterceptor(new HostReplaceInterceptor(getSystemSettingsHost()));
        if (config.getDynamicAddress() != null) {
            builder.addInterceptor(new DynamicAddressInterceptor(config.getDynamicAddress()));
        }
        if (dns != null) {
            builder.addInterceptor(new ConnectionFailedInterceptor(dns));
        }
        builder.addInterceptor(new ContentLengthInterceptor());
        // Custom interceptors are added after the built-in ones, so they receive the request after
        // the built-in rewrites.
        if (config.getCustomInterceptors() != null) {
            builder.interceptors().addAll(config.getCustomInterceptors());
        }
        if (config.getCustomNetworkInterceptors() != null) {
            builder.networkInterceptors().addAll(config.getCustomNetworkInterceptors());
        }
        mClient = builder.build();
    }

    public OkHttpClient getOkHttpClient() {
        return mClient;
    }

    /**
     * Request.Builder throws IllegalArgumentException for a malformed URL or a method/body
     * mismatch, and that becomes HttpException ERROR_UNKNOW. The call is registered before it is
     * returned, so cancel can reach it even before it runs.
     */
    private Call newCall(HiRequest request) throws HttpException {
        try {
            Request.Builder builder = new Request.Builder()
                    .url(request.getUrl())
                    .tag(new RequestTag(request))
                    .method(request.getMethod(), request.getBody());
            for (Map.Entry<String, String> e : request.getHeaders().entrySet()) {
                // header() replaces any earlier value with the same name. OkHttp compares names
                // case-insensitively, so "Accept" and "accept" in the map leave one header,
                // whichever comes later in iteration.
                builder.header(e.getKey(), e.getValue());
            }
            Call call = mClient.newCall(builder.build());
            synchronized (mRunning) {
                mRunning.put(request, call);
            }
            return call;
        } catch (IllegalArgumentException e) {
            throw new HttpException(HiHttpClient.ERROR_UNKNOW, e.getMessage(), e);
        }
    }

    /**
     * Reads the entire body into memory, then closes it. try-with-resources skips a null resource,
     * so a missing body simply becomes an empty array.
     */
    private HiResponse toResponse(HiRequest request, Response response) throws IOException {
        try (ResponseBody body = response.body()) {
            byte[] bytes = body == null ? new byte[0] : body.bytes();
            HttpLog.d(TAG, request, " -> ", response.code());
            return new HiResponse(request, response.code(), response.message(), response.headers().toMultimap(), bytes);
        }
    }

    private void finished(HiRequest request) {
        synchronized (mRunning) {
            mRunning.remove(request);
        }
    }

    /**
     * If newCall throws, nothing was registered, so it sits outside the try. Once the call exists,
     * finally unregisters it on success and on failure alike.
     */
    @Override
    public HiResponse execute(HiRequest request) throws HttpException {
        Call call = newCall(request);
        try {
            return toResponse(request, call.execute());
        } catch (IOException e) {
            HttpLog.w(TAG, e, request, " failed");
            // A cancelled OkHttp call also fails with IOException, so a cancelled execute surfaces
            // as ERROR_IO.
            throw new HttpException(HiHttpClient.ERROR_IO, e.getMessage(), e);
        } finally {
            finished(request);
        }
    }

    /**
     * A failure to build the call reaches the callback synchronously on the caller's thread.
     * OkHttp's dispatcher threads deliver all later results.
     */
    @Override
    public void enqueue(final HiRequest request, final ICallback callback) {
        Call call;
        try {
            call = newCall(request);
        } catch (HttpException e) {
            if (callback != null) {
                callback.onFailure(request, e);
            }
            return;
        }
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // The request is unregistered before the callback runs, so getRunningRequests no
                // longer lists it from inside the callback.
                finished(request);
                if (callback != null) {
                    callback.onFailure(request, new HttpException(HiHttpClient.ERROR_IO, e.getMessage(), e));
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                finished(request);
                try {
                    HiResponse hiResponse = toResponse(request, response);
                    if (callback != null) {
                        callback.onSuccess(request, hiResponse);
                    }
                } catch (IOException e) {
                    // A failure while reading the body goes through onFailure, so the callback
                    // gets ERROR_IO. The second finished call is a harmless remove of a key that
                    // is already gone.
                    onFailure(call, e);
                }
            }
        });
    }

    /**
     * The entry is removed under the lock and the call is cancelled outside it. A second cancel of
     * the same request finds nothing and does nothing. A cancelled enqueued call still reports
     * through onFailure.
     */
    @Override
    public void cancel(HiRequest request) {
        Call call;
        synchronized (mRunning) {
            call = mRunning.remove(request);
        }
        if (call != null) {
            call.cancel();
        }
    }

    /**
     * Iterates over a snapshot, so the removals done by cancel do not disturb the loop.
     */
    @Override
    public void cancelAll() {
        for (HiRequest request : getRunningRequests()) {
            cancel(request);
        }
    }

    @Override
    public List<HiRequest> getRunningRequests() {
        synchronized (mRunning) {
            return new ArrayList<>(mRunning.keySet());
        }
    }

    @Override
    public void initDynamicAddress() {
        if (mConfig.getDynamicAddress() != null) {
            mConfig.getDynamicAddress().init();
        }
    }

    @Override
    public String getSystemSettingsHost() {
        return readSettingsHost();
    }

    /**
     * The host setting: KEY_SETTINGS_HOST, then KEY_SETTINGS_HOST.1 ... .9 as its continuations (a
     * property value holds at most 91 bytes), joined by ",".
     */
    public static String readSettingsHost() {
        // Suffixes that are empty are skipped. For example, main "A", ".1" empty and ".2" "B" give
        // "A,B". An empty main with ".1" "B" gives ",B".
        StringBuilder hosts = new StringBuilder(SystemProperties.get(KEY_SETTINGS_HOST, ""));
        for (int i = 1; i <= 9; i++) {
            String more = SystemProperties.get(KEY_SETTINGS_HOST + "." + i, "");
            if (!more.isEmpty()) {
                hosts.append(',').append(more);
            }
        }
        return hosts.toString();
    }

    /**
     * Rides in the OkHttp request's tag, so interceptors find the HiRequest.
     */
    public static class RequestTag {
        /**
         * The HiRequest this OkHttp request was built from.
         */
        public final HiRequest mRequest;

        RequestTag(HiRequest request) {
            mRequest = request;
        }
    }
}
