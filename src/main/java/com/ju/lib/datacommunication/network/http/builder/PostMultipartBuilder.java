/*
 * Builds POST requests with a multipart/form-data body whose parts are added one call at a time.
 */
package com.ju.lib.datacommunication.network.http.builder;

import com.ju.lib.datacommunication.network.http.core.HiHttpClient;
import com.ju.lib.datacommunication.network.http.core.HiRequest;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class PostMultipartBuilder extends RequestBuilder<PostMultipartBuilder> {
    private final MultipartBody.Builder mParts = new MultipartBody.Builder().setType(MultipartBody.FORM);

    public PostMultipartBuilder(HiHttpClient client) {
        super(client);
    }

    /**
     * Parts keep the order of these calls; fileName may be null for a plain field.
     */
    public PostMultipartBuilder addFormDataPart(String name, String fileName, RequestBody body) {
        mParts.addFormDataPart(name, fileName, body);
        return this;
    }

    @Override
    protected HiRequest build() {
        // OkHttp's MultipartBody.Builder.build throws IllegalStateException when no part was
        // added.
        return new HiRequest("POST", mUrl, mHeaders, mParts.build(), null, 0, -1);
    }
}
