/*
 * Wraps the Java-WebSocket client, logging each lifecycle callback with its hash code and deciding
 * by API level whether the library's own SSL parameter setup runs. The service subclasses it
 * anonymously and compares self with its current client, so callbacks from a replaced connection
 * are ignored.
 */
package com.solnevia.websocket;

import android.os.Build;

import com.solnevia.doodleview.utils.BoardLog;

import java.net.URI;

import javax.net.ssl.SSLParameters;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

public class MiWebSocketClient extends WebSocketClient {

    private static final String TAG = "MiWebSocketClient";
    protected final MiWebSocketClient self;
    private boolean supportSSLVerify;

    public MiWebSocketClient(URI serverUri) {
        super(serverUri);
        supportSSLVerify = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
        self = this;
    }

    @Override
    public void onOpen(ServerHandshake handshake) {
        BoardLog.e(TAG, "onOpen:" + hashCode());
    }

    @Override
    public void onMessage(String msg) {
        BoardLog.e(TAG, "onMessage:" + hashCode());
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
        BoardLog.e(TAG, "onClose:" + hashCode());
    }

    @Override
    public void onError(Exception e) {
        BoardLog.e(TAG, "onError:" + hashCode() + " e:" + e.getMessage());
    }

    @Override
    protected void onSetSSLParameters(SSLParameters sslParameters) {
        // The base setup runs only on API 24 and later. On older devices it is skipped, and the
        // service checks the host name by hand once connected.
        if (supportSSLVerify) {
            super.onSetSSLParameters(sslParameters);
        }
    }

    public boolean supportSSLVerify() {
        return supportSSLVerify;
    }
}
