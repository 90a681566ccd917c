/*
 * Downgrades https requests to plain http while the clock is before a fixed cutoff, and leaves
 * every request untouched after it.
 */
package com.ju.lib.datacommunication.network.http.impl.interceptor;

import com.ju.lib.datacommunication.network.http.utils.HttpLog;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class HttpsReplaceInterceptor implements Interceptor {
    private static final String TAG = "HTTP2.HttpsReplaceInterceptor";
    // 截止时间（秒），在此之前的https请求改用http
    private final long localTime = 1531989526L;

    @Override
    public Response intercept(Chain chain)
            throws IOException {
        Request request = chain.request();
        String oldUrl = request.url().toString();

        String newUrl = oldUrl;
        long currentTimeSeconds = System.currentTimeMillis() / 1000;
        if (oldUrl.startsWith("https") && currentTimeSeconds < localTime) {
            // 将https替换成http访问
            newUrl = oldUrl.replaceFirst("https", "http");

            Request newRequest = request
                    .newBuilder()
                    .url(newUrl)
                    .build();

            HttpLog.d(TAG, "newRequest.url() ", newRequest.url());
            return chain.proceed(newRequest);
        }
        return chain.proceed(request);
    }
}
