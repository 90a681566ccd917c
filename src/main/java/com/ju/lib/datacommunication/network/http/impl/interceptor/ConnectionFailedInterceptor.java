/*
 * Pins each non-IP request to a resolved address: the injected HttpStack.Dns resolves the host,
 * the first address goes out as an X_REAL_HOST header, and a connect timeout is reported back to
 * that resolver before being rethrown.
 */
package com.ju.lib.datacommunication.network.http.impl.interceptor;

import com.ju.lib.datacommunication.network.http.core.HostInfo;
import com.ju.lib.datacommunication.network.http.core.HttpStack;
import com.ju.lib.datacommunication.network.http.impl.AbsInterceptor;

import java.io.IOException;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class ConnectionFailedInterceptor extends AbsInterceptor {

    private final HttpStack.Dns mDns;

    public ConnectionFailedInterceptor(HttpStack.Dns dns) {
        mDns = dns;
    }

    @Override
    public Response intercept(Chain chain)
            throws IOException {
        Request request = chain.request();
        String host = request.url().host();
        // When checkIP accepts the host, the request is sent as is and the resolver is not
        // consulted.
        if (checkIP(host)) {
            return chain.proceed(request);
        }

        HostInfo hostInfo = mDns.parse(host);
        if (hostInfo != null
                && hostInfo.getInetAddress() != null
                && !hostInfo.getInetAddress().isEmpty()) {
            // Only the first resolved address is used, and the rest of the list is ignored.
            InetAddress inetAddress = hostInfo.getInetAddress().get(0);
            String ip = inetAddress.getHostAddress();
            try {
                return chain.proceed(request.newBuilder().header("X_REAL_HOST", ip).build());
            } catch (SocketTimeoutException e) {
                // A timeout is marked as a failed host only if its message contains this phrase.
                // Any other timeout is rethrown without telling the resolver.
                if (e.getMessage() != null && e.getMessage().contains("failed to connect to")) {
                    HttpStack.Dns dns = mDns;
                    if (dns != null) {
                        dns.failed(request.url().host(), null);
                    }
                }
                throw e;
            }
        }
        // A null result or an empty address list ends the call here, before any network attempt.
        throw new UnknownHostException(host);
    }
}
