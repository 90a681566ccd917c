package com.ju.lib.datacommunication.network.http;

import com.ju.lib.datacommunication.network.http.builder.GetBuilder;
import com.ju.lib.datacommunication.network.http.builder.PostFormBuilder;
import com.ju.lib.datacommunication.network.http.builder.PostMultipartBuilder;
import com.ju.lib.datacommunication.network.http.builder.PostStringBuilder;
import com.ju.lib.datacommunication.network.http.builder.PutBuilder;
import com.ju.lib.datacommunication.network.http.core.HiHttpClient;

import okhttp3.OkHttpClient;

/**
 * Entry of the HTTP library: each method starts a new request builder.
 */
public interface IHttpApi {
    GetBuilder get();

    PostFormBuilder postForm();

    PostStringBuilder postString();

    PostMultipartBuilder postMultipart();

    PutBuilder put();

    HiHttpClient getHttpClient();

    /**
     * The client under the stack, with its interceptors and DNS, for libraries that take one.
     */
    OkHttpClient getOkHttpClient();
}
