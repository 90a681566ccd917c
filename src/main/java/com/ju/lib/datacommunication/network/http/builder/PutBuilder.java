/*
 * Builds PUT requests with a body set by the caller.
 */
package com.ju.lib.datacommunication.network.http.builder;

import com.ju.lib.datacommunication.network.http.core.HiHttpClient;
import com.ju.lib.datacommunication.network.http.core.HiRequest;

import okhttp3.RequestBody;

public class PutBuilder extends RequestBuilder<PutBuilder> {
    /**
     * Until body is called, the request carries a zero-length body with no content type, so a PUT
     * without body() still sends one.
     */
    private RequestBody mBody = RequestBody.create(null, new byte[0]);

    public PutBuilder(HiHttpClient client) {
        super(client);
    }

    public PutBuilder body(RequestBody body) {
        mBody = body;
        return this;
    }

    @Override
    protected HiRequest build() {
        return new HiRequest("PUT", mUrl, mHeaders, mBody, null, 0, -1);
    }
}
