/*
 * Rewrites request hosts by the rules AbsHostReplaceInterceptor builds from hostConfig. A
 * whitelisted host is sent as is. A host flagged by needChangedHost gets its URL rebuilt with
 * createNewHost and its Host header updated. Every other host passes unchanged.
 */
package com.ju.lib.datacommunication.network.http.impl.interceptor;

import com.ju.lib.datacommunication.network.http.impl.AbsHostReplaceInterceptor;
import com.ju.lib.datacommunication.network.http.utils.HttpLog;

import java.io.IOException;
import java.net.URL;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 将请求url中的主机替换成新的主机，并同步更新header中的Host值。
 */
public class HostReplaceInterceptor extends AbsHostReplaceInterceptor {

    private static final String TAG = "HTTP2.HostReplaceInterceptor";

    public HostReplaceInterceptor(String hostConfig) {
        super(hostConfig);
    }

    @Override
    protected Response interceptCustomImp(Chain chain) throws IOException {
        Request request = chain.request();
        try {
            HttpUrl httpUrl = request.url();
            String host = httpUrl.host();

            // The whitelist is checked first, so a host that is both whitelisted and flagged for
            // change is never rewritten.
            if (isWhiteListHost(host)) {
                // 白名单主机保持原请求，由下方统一发送
            } else if (needChangedHost(host)) {
                String newHost = createNewHost(host);
                String oldUrl = httpUrl.toString();
                String newUrl = replace(oldUrl, newHost);
                URL url = new URL(newUrl);
                request = request
                        .newBuilder()
                        .url(url.toString())
                        .header("Host", url.getHost())
                        .build();
                HttpLog.i(getTag(), "intercept(), url = ", newUrl);
            }
        } catch (Exception e) {
            // request is reassigned only after the new request has been built, so a failure here
            // sends the original request.
            e.printStackTrace();
        }
        return chain.proceed(request);
    }

    @Override
    protected String getTag() {
        return TAG;
    }
}
