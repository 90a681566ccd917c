/*
 * Carries one request from a builder through signing to the HTTP stack. Method, url, body, tag and
 * retry are fixed at construction. The header map is the request's own copy and stays open to
 * addHeader, which is how a signature adds its headers after the request is built.
 */
package com.ju.lib.datacommunication.network.http.core;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * One request as the builders make it: method, url, headers and body. Each request gets its own
 * id; requests compare by identity.
 */
public class HiRequest {
    /**
     * Shared by every request, so ids rise from 1 in creation order across threads without
     * locking.
     */
    private static final AtomicInteger sNextId = new AtomicInteger(1);

    private final int mId = sNextId.getAndIncrement();
    private final String mMethod;
    private final String mUrl;
    private final Map<String, String> mHeaders = new LinkedHashMap<>();
    private final RequestBody mBody;
    private final Object mTag;
    private final int mTagCode;
    private final int mRetry;

    public HiRequest(String method, String url, Map<String, String> headers, RequestBody body,
            Object tag, int tagCode, int retry) {
        mMethod = method;
        mUrl = url;
        // The copy means headers a builder adds later don't reach this request; a null map gives
        // no headers.
        if (headers != null) {
            mHeaders.putAll(headers);
        }
        mBody = body;
        mTag = tag;
        mTagCode = tagCode;
        mRetry = retry;
    }

    /**
     * Wraps a file as a body, for example for PutBuilder.body or a multipart part, with its type
     * parsed from mimeType.
     */
    public static RequestBody createBody(String mimeType, File file) {
        return RequestBody.create(MediaType.parse(mimeType), file);
    }

    public int getId() {
        return mId;
    }

    public String getMethod() {
        return mMethod;
    }

    public String getUrl() {
        return mUrl;
    }

    public Map<String, String> getHeaders() {
        return mHeaders;
    }

    public void addHeader(String name, String value) {
        mHeaders.put(name, value);
    }

    public RequestBody getBody() {
        return mBody;
    }

    public Object getTag() {
        return mTag;
    }

    public int getTagCode() {
        return mTagCode;
    }

    /**
     * How many times a failed request is sent again; a negative value means none.
     */
    public int getRetry() {
        return mRetry;
    }

    @Override
    public String toString() {
        return "HiRequest{" + mId + " " + mMethod + " " + mUrl + "}";
    }
}
