/*
 * Fills in a Content-Length header from the body's own reported length when the caller did not set
 * one, then passes the request on. Requests with no body, or with the header already set, go
 * through unchanged.
 */
package com.ju.lib.datacommunication.network.http.impl.interceptor;

import android.text.TextUtils;

import com.ju.lib.datacommunication.network.http.utils.HttpLog;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 如果request的body不为空，并且Request的header中没有设置Content-Length，那么就计算body的长度并添加Content-Length。
 * <p>
 * 不添加ContentLengthInterceptor就是由okhttp自己管理Content-Length。
 */
public class ContentLengthInterceptor implements Interceptor {

    private static final String TAG = "HTTP2.ContentLengthInterceptor";

    @Override
    public Response intercept(Chain chain)
            throws IOException {
        Request request = chain.request();
        String contentLength = request.header("Content-Length");
        RequestBody body = request.body();
        // TextUtils.isEmpty treats a missing header (null) and an empty value alike, so both get
        // the computed length.
        if (body != null && TextUtils.isEmpty(contentLength)) {
            long length = body.contentLength();
            HttpLog.d(TAG, "body.length = " + length);
            request = request
                    .newBuilder()
                    .addHeader("Content-Length", String.valueOf(length))
                    .build();
        }
        return chain.proceed(request);
    }

}
