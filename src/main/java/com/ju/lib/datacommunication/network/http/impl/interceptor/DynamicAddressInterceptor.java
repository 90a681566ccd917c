/*
 * Swaps a request's scheme-and-host prefix for one chosen by DynamicAddressUseCase, then rebuilds
 * the request with a matching Host header. Hosts that checkIP accepts skip this step. Any failure
 * while building the new request leaves the original request to be sent.
 */
package com.ju.lib.datacommunication.network.http.impl.interceptor;

import com.ju.lib.datacommunication.network.http.address.DynamicAddressUseCase;
import com.ju.lib.datacommunication.network.http.impl.AbsInterceptor;

import java.io.IOException;
import java.net.URL;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class DynamicAddressInterceptor extends AbsInterceptor {

    private static final String TAG = "HTTP2.DynamicAddressInterceptor";
    private final DynamicAddressUseCase mDynamicAddress;

    public DynamicAddressInterceptor(DynamicAddressUseCase dynamicAddress) {
        mDynamicAddress = dynamicAddress;
    }

    @Override
    public Response intercept(Chain chain)
            throws IOException {
        Request request = chain.request();
        String host = request.url().host();
        String oldUrl = request.url().url().toString();
        String newUrl = oldUrl;
        if (!checkIP(host)) {
            try {
                URL oldHostUrl = request.url().url();
                String oldHost = oldHostUrl.getProtocol() + "://" + oldHostUrl.getHost();

                if (mDynamicAddress != null) {
                    String newHost = mDynamicAddress.getRandomHost(oldHost);
                    if (newHost != null && !newHost.isEmpty()) {
                        // A null, empty or identical host keeps newUrl equal to oldUrl.
                        if (!oldHost.equals(newHost)) {
                            newUrl = replace(oldUrl, newHost);
                        }
                    }
                }

                // This runs even when the URL is unchanged, so every non-IP request has its Host
                // header rewritten from the URL.
                URL url = new URL(newUrl);
                request = request
                        .newBuilder()
                        .url(url.toString())
                        .header("Host", url.getHost())
                        .build();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return chain.proceed(request);
    }
}
