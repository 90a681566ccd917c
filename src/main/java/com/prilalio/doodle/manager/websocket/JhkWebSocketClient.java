/*
 * Extends the Java-WebSocket client so that each lifecycle callback only writes a log line tagged
 * with the instance hash code. The library's SSL parameter setup runs only on Android N and later,
 * and callers use supportSSLVerify() to learn whether they must check the host name themselves.
 */
package com.prilalio.doodle.manager.websocket;

import android.os.Build;

import com.prilalio.doodle.utils.BoardLog;

import java.net.URI;

import javax.net.ssl.SSLParameters;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

public class JhkWebSocketClient extends WebSocketClient {
    private static final String TAG = "JhkWbWsClient";
    /**
     * Fixed once per instance from the running API level. When false, onSetSSLParameters skips the
     * library's default SSL parameter setup.
     */
    private boolean supportSSLVerify = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;

    public JhkWebSocketClient(URI serverUri) {
        super(serverUri);
    }

    @Override
    public void onOpen(ServerHandshake handshakedata) {
        BoardLog.e(TAG, "onOpen:" + hashCode());
    }

    @Override
    public void onMessage(String message) {
        BoardLog.e(TAG, "onMessage:" + hashCode());
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
        BoardLog.e(TAG, "onClose:" + hashCode() + " " + code + " " + reason + " " + remote);
    }

    @Override
    public void onError(Exception ex) {
        BoardLog.e(TAG, "onError:" + hashCode() + " e:" + ex.getMessage());
    }

    /**
     * SSL parameters are only applied on Android N and above.
     */
    @Override
    protected void onSetSSLParameters(SSLParameters sslParameters) {
        if (supportSSLVerify) {
            super.onSetSSLParameters(sslParameters);
        }
    }

    public boolean supportSSLVerify() {
        return supportSSLVerify;
    }
}
