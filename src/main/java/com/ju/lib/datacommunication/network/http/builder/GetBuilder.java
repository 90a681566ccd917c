/*
 * Builds GET requests whose query parameters are appended to the url set through
 * RequestBuilder.url, in the order they were first added.
 */
package com.ju.lib.datacommunication.network.http.builder;

import com.ju.lib.datacommunication.network.http.core.HiHttpClient;
import com.ju.lib.datacommunication.network.http.core.HiRequest;
import com.ju.lib.datacommunication.network.http.core.HttpException;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.HttpUrl;

public class GetBuilder extends RequestBuilder<GetBuilder> {
    private final Map<String, String> mQueryParams = new LinkedHashMap<>();

    public GetBuilder(HiHttpClient client) {
        super(client);
    }

    /**
     * A key added again keeps its first position in the LinkedHashMap but takes the newer value; a
     * null map changes nothing.
     */
    public GetBuilder addQueryParams(Map<String, String> params) {
        if (params != null) {
            mQueryParams.putAll(params);
        }
        return this;
    }

    @Override
    protected HiRequest build() throws HttpException {
        // HttpUrl.parse gives null for text it can't read as an http or https url, which becomes
        // an HttpException before anything is sent.
        HttpUrl url = HttpUrl.parse(mUrl);
        if (url == null) {
            throw new HttpException(HiHttpClient.ERROR_UNKNOW, "bad url: " + mUrl, null);
        }
        HttpUrl.Builder builder = url.newBuilder();
        for (Map.Entry<String, String> e : mQueryParams.entrySet()) {
            if (e.getKey() != null && e.getValue() != null) {
                builder.addQueryParameter(e.getKey(), e.getValue());
            }
        }
        // No body, no tag, tag code 0 and a retry count of -1, which getRetry reads as no retry.
        return new HiRequest("GET", builder.build().toString(), mHeaders, null, null, 0, -1);
    }
}
