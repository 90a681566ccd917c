/*
 * Builds POST requests whose body is one text, sent with a content type the caller may change.
 */
package com.ju.lib.datacommunication.network.http.builder;

import com.ju.lib.datacommunication.network.http.core.HiHttpClient;
import com.ju.lib.datacommunication.network.http.core.HiRequest;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class PostStringBuilder extends RequestBuilder<PostStringBuilder> {
    private String mContent = "";
    private String mContentType = "text/plain;charset=utf-8";

    public PostStringBuilder(HiHttpClient client) {
        super(client);
    }

    public PostStringBuilder content(String content) {
        // Null becomes the empty text, so the request always has a body, though possibly of zero
        // length.
        mContent = content == null ? "" : content;
        return this;
    }

    public PostStringBuilder contentType(String contentType) {
        mContentType = contentType;
        return this;
    }

    @Override
    protected HiRequest build() {
        // OkHttp encodes the text with the charset named in the content type, or UTF-8 when it
        // names none; the default type asks for UTF-8.
        RequestBody body = RequestBody.create(MediaType.parse(mContentType), mContent);
        return new HiRequest("POST", mUrl, mHeaders, body, null, 0, -1);
    }
}
