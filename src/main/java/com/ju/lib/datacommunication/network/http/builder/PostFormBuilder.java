/*
 * Builds POST requests whose body is the form made from the collected parameters, sent to the url
 * as given.
 */
package com.ju.lib.datacommunication.network.http.builder;

import com.ju.lib.datacommunication.network.http.core.HiHttpClient;
import com.ju.lib.datacommunication.network.http.core.HiRequest;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.FormBody;

public class PostFormBuilder extends RequestBuilder<PostFormBuilder> {
    private final Map<String, String> mParams = new LinkedHashMap<>();

    public PostFormBuilder(HiHttpClient client) {
        super(client);
    }

    /**
     * A key given again keeps its first place but takes the newer value; a null map changes
     * nothing.
     */
    public PostFormBuilder params(Map<String, String> params) {
        if (params != null) {
            mParams.putAll(params);
        }
        return this;
    }

    @Override
    protected HiRequest build() {
        FormBody.Builder form = new FormBody.Builder();
        // Entries with a null key or value are left out and the rest keep insertion order, so
        // {a=1, b=null, c=2} sends a and c.
        for (Map.Entry<String, String> e : mParams.entrySet()) {
            if (e.getKey() != null && e.getValue() != null) {
                form.add(e.getKey(), e.getValue());
            }
        }
        // The url is not checked here; only RequestBuilder.execute rejects a null one.
        return new HiRequest("POST", mUrl, mHeaders, form.build(), null, 0, -1);
    }
}
