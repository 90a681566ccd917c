package com.ju.lib.datacommunication.network.http.impl;

import android.text.TextUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import okhttp3.Response;

/**
 * Sends the requests for some hosts to other hosts, as the system setting says. The setting lists
 * "host=target" pairs split by ',', where target is "name[:port]" or "scheme://name[:port]", e.g.
 * "upgrade-service.example=http://127.0.0.1:8080". Without a setting nothing is changed.
 */
public abstract class AbsHostReplaceInterceptor extends AbsInterceptor {
    private final Map<String, String> mHosts = new HashMap<>();

    protected AbsHostReplaceInterceptor(String hostConfig) {
        if (!TextUtils.isEmpty(hostConfig)) {
            for (String pair : hostConfig.split(",")) {
                int eq = pair.indexOf('=');
                if (eq > 0 && eq < pair.length() - 1) {
                    mHosts.put(pair.substring(0, eq).trim().toLowerCase(Locale.ROOT), pair.substring(eq + 1).trim());
                }
            }
        }
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        if (mHosts.isEmpty()) {
            return chain.proceed(chain.request());
        }
        return interceptCustomImp(chain);
    }

    protected abstract Response interceptCustomImp(Chain chain) throws IOException;

    protected abstract String getTag();

    /**
     * Address literals and localhost are never sent elsewhere.
     */
    protected boolean isWhiteListHost(String host) {
        return checkIP(host) || "localhost".equalsIgnoreCase(host);
    }

    protected boolean needChangedHost(String host) {
        return mHosts.containsKey(host.toLowerCase(Locale.ROOT));
    }

    protected String createNewHost(String host) {
        return mHosts.get(host.toLowerCase(Locale.ROOT));
    }
}
