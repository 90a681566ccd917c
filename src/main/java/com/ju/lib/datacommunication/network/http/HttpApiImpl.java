/*
 * Gives the HTTP library one entry point tied to a single HiHttpClient. Each builder method
 * returns a fresh builder bound to that client, so every request it starts shares the client's
 * configuration. getOkHttpClient reaches through the client's stack to the underlying OkHttp
 * client.
 */
package com.ju.lib.datacommunication.network.http;

import com.ju.lib.datacommunication.network.http.builder.GetBuilder;
import com.ju.lib.datacommunication.network.http.builder.PostFormBuilder;
import com.ju.lib.datacommunication.network.http.builder.PostMultipartBuilder;
import com.ju.lib.datacommunication.network.http.builder.PostStringBuilder;
import com.ju.lib.datacommunication.network.http.builder.PutBuilder;
import com.ju.lib.datacommunication.network.http.core.HiHttpClient;
import com.ju.lib.datacommunication.network.http.impl.HttpStackImpl;

import okhttp3.OkHttpClient;

public class HttpApiImpl implements IHttpApi {
    private final HiHttpClient mClient;

    public HttpApiImpl(HiHttpClient client) {
        mClient = client;
    }

    @Override
    public GetBuilder get() {
        // A new builder on every call, so two requests under construction share only mClient.
        return new GetBuilder(mClient);
    }

    @Override
    public PostFormBuilder postForm() {
        return new PostFormBuilder(mClient);
    }

    @Override
    public PostStringBuilder postString() {
        return new PostStringBuilder(mClient);
    }

    @Override
    public PostMultipartBuilder postMultipart() {
        return new PostMultipartBuilder(mClient);
    }

    @Override
    public PutBuilder put() {
        return new PutBuilder(mClient);
    }

    @Override
    public HiHttpClient getHttpClient() {
        return mClient;
    }

    @Override
    public OkHttpClient getOkHttpClient() {
        // The cast requires the client's stack to be an HttpStackImpl; any other stack type makes
        // this throw ClassCastException.
        return ((HttpStackImpl) mClient.getStack()).getOkHttpClient();
    }
}
