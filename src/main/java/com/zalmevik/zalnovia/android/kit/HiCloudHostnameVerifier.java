package com.zalmevik.zalnovia.android.kit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * Checks the room server's certificate against the host name on devices where the socket does not
 * do it itself. The host may be given with a port, as the signaling client builds it.
 */
public class HiCloudHostnameVerifier implements HostnameVerifier {
    @Override
    public boolean verify(String host, SSLSession session) {
        String name = host;
        int colon = name.lastIndexOf(':');
        if (colon > 0 && name.indexOf(':') == colon) {
            name = name.substring(0, colon);
        }
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(name, session);
    }
}
