package com.ju.lib.datacommunication.network.http.impl;

import android.text.TextUtils;

import com.ju.lib.datacommunication.network.http.dns.Tools;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;

/**
 * Helpers of the interceptors that change a request's host.
 */
public abstract class AbsInterceptor implements Interceptor {

    protected boolean checkIP(String host) {
        return host != null && Tools.checkIP(host);
    }

    /**
     * Puts newHost in place of oldUrl's scheme, host and port. newHost is a host ("name[:port]")
     * that keeps the old scheme, or a scheme with a host ("http://name[:port]") that replaces it.
     */
    protected String replace(String oldUrl, String newHost) {
        HttpUrl url = HttpUrl.parse(oldUrl);
        if (url == null || TextUtils.isEmpty(newHost)) {
            return oldUrl;
        }
        String head = newHost.contains("://") ? newHost : url.scheme() + "://" + newHost;
        if (head.endsWith("/")) {
            head = head.substring(0, head.length() - 1);
        }
        String query = url.encodedQuery();
        return head + url.encodedPath() + (query == null ? "" : "?" + query);
    }
}
