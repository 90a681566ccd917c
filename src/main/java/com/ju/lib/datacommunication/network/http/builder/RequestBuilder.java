/*
 * Holds what every request builder shares: the url, the headers, an optional signature and the
 * client that sends the request. Subclasses keep their own body or query data and turn it all into
 * a HiRequest in build. execute then checks the url, builds, signs and hands the request to the
 * client, in that order. The generic parameter lets the shared setters return the subclass, so
 * calls chain in any order.
 */
package com.ju.lib.datacommunication.network.http.builder;

import com.ju.lib.datacommunication.network.http.core.HiHttpClient;
import com.ju.lib.datacommunication.network.http.core.HiRequest;
import com.ju.lib.datacommunication.network.http.core.HiResponse;
import com.ju.lib.datacommunication.network.http.core.HttpException;
import com.ju.lib.datacommunication.network.http.core.signature.ISignature;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Common part of the request builders: url, headers, signature, and execute through the client.
 */
public abstract class RequestBuilder<T extends RequestBuilder<T>> {
    private final HiHttpClient mClient;
    protected String mUrl;
    protected final Map<String, String> mHeaders = new LinkedHashMap<>();
    private ISignature mSignature;

    RequestBuilder(HiHttpClient client) {
        mClient = client;
    }

    /**
     * The cast holds because each subclass names itself as T, as in GetBuilder extends
     * RequestBuilder<GetBuilder>.
     */
    @SuppressWarnings("unchecked")
    protected final T self() {
        return (T) this;
    }

    public T url(String url) {
        mUrl = url;
        return self();
    }

    /**
     * Pairs with a null name or value are dropped. A name given twice keeps the last value, and
     * names are compared case-sensitively.
     */
    public T addHeader(String name, String value) {
        if (name != null && value != null) {
            mHeaders.put(name, value);
        }
        return self();
    }

    public T hearders(Map<String, String> headers) {
        if (headers != null) {
            for (Map.Entry<String, String> e : headers.entrySet()) {
                addHeader(e.getKey(), e.getValue());
            }
        }
        return self();
    }

    public T signature(ISignature signature) {
        mSignature = signature;
        return self();
    }

    protected abstract HiRequest build() throws HttpException;

    /**
     * Sends the request and waits for its response; a response with any status code is returned.
     */
    public HiResponse execute() throws HttpException {
        // Checked before build, because GetBuilder would otherwise fail on HttpUrl.parse with a
        // less clear message.
        if (mUrl == null) {
            throw new HttpException(HiHttpClient.ERROR_UNKNOW, "url is null", null);
        }
        HiRequest request = build();
        // Signing must come after build, since a signature reads the final url and body and adds
        // headers to the built request.
        if (mSignature != null) {
            mSignature.sign(request);
        }
        return mClient.execute(request);
    }
}
