/*
 * Runs a bound Android service that owns one secure WebSocket connection and hands itself out
 * through JhkWebSocketClientBinder. A caller binds, registers an OnWsClientListener, then calls
 * initSocketClient. That method builds the wss URL from a public or private host, installs a
 * resolver that tries HTTP DNS before the system resolver, and connects on a background task. The
 * shared client field holds the one live connection: sendMsg, isOpen and closeConnect read it. The
 * inner client's callbacks clear it and notify the listener only when they fire on the instance
 * still stored there.
 */
package com.prilalio.doodle.manager.websocket;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;

import com.prilalio.doodle.api.PrilaLioKit;
import com.prilalio.doodle.content.Constant;
import com.prilalio.doodle.utils.BoardLog;
import com.prilalio.doodle.utils.HostReplaceUtil;
import com.prilalio.doodle.utils.TaskHelper;
import com.prilalio.doodle.utils.Util;
import com.ju.lib.datacommunication.network.http.HttpManager;
import com.ju.lib.datacommunication.network.http.core.HostInfo;

import java.net.InetAddress;
import java.net.URI;
import java.net.UnknownHostException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;

import org.java_websocket.client.DnsResolver;
import org.java_websocket.enums.ReadyState;
import org.java_websocket.exceptions.WebsocketNotConnectedException;
import org.java_websocket.handshake.ServerHandshake;

public class JhkWebSocketService extends Service {
    private static final String TAG = "JhkWbWsService";
    /**
     * Hosts chosen by getDomain. Both pass through HostReplaceUtil.processUrl before use, for the
     * URL and for host name checks.
     */
    public static final String PUB_WSS = "connect-whiteboard.public.example";
    public static final String PRI_WSS = "nmss.private.example";

    public static String notificationId = "com.prilalio.doodle.manager.websocket";
    String channelName = "GrayInnerService";

    /**
     * Returned from every onBind, so all bound callers reach the same service instance.
     */
    private final JhkWebSocketClientBinder mBinder = new JhkWebSocketClientBinder();
    /**
     * May stay null, so each use checks it first. It is called from connect's background task and
     * from the inner client's callbacks.
     */
    private OnWsClientListener mListener;
    /**
     * Null when no connection exists. Only initSocketClient sets it; closeConnect and the inner
     * client's onError and onClose clear it, so it changes across threads.
     */
    public JhkWebSocketClient client;

    public static final int GRAY_SERVICE_ID = 1001;


    /**
     * Used by startForeground below Android O and in onStartCommand. On O and later it is tied to
     * the channel created in onStartCommand or startMyOwnForeground.
     */
    public Notification getNotification() {
        Notification.Builder builder = new Notification.Builder(this)
                .setContentTitle("app")
                .setContentText("APP正在运行");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(notificationId);
        }
        return builder.build();
    }

    public void setWsClientListener(OnWsClientListener listener) {
        this.mListener = listener;
    }


    @Override
    public IBinder onBind(Intent intent) {

        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Sets the app reference only while it is still null, so an existing one is kept.
        if (Util.getApp() == null) {
            // make sure the app is set when it has not been initialized yet
            PrilaLioKit.setApp((Application) getApplicationContext());
        }

        // Every package except the one named here is promoted to the foreground: through a created
        // channel on Android O and later, or with a channel-less notification below that.
        if (!"com.fenmevik.tv.vod".equals(getApplicationContext().getPackageName())) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startMyOwnForeground();
            } else {
                startForeground(GRAY_SERVICE_ID, getNotification());
            }
        }
    }

    /**
     * Creates the channel with IMPORTANCE_NONE and starts the foreground with notification ID 2.
     * The body is guarded by the API check again, so a call below Android O does nothing.
     */
    private void startMyOwnForeground() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(notificationId, channelName, NotificationManager.IMPORTANCE_NONE);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(notificationChannel);

            Notification notification = new Notification.Builder(this,notificationId)
                    .setOngoing(true)
                    .setContentTitle("白板服务")
                    .setPriority(Notification.PRIORITY_LOW)
                    .setCategory(Notification.CATEGORY_SERVICE)
                    .build();
            startForeground(2, notification);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        BoardLog.i(TAG,"onStartCommand");

        // Creates the channel on every start command on Android O and later, before
        // getNotification's notification is attached to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager)
                    getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel notificationChannel = new NotificationChannel(notificationId,
                    channelName, NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setShowBadge(true);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        if (!"com.fenmevik.tv.vod".equals(getApplicationContext().getPackageName()))
            startForeground(GRAY_SERVICE_ID, getNotification());
        // START_STICKY asks the system to recreate the service after it is killed. The connection
        // is not reopened here, only by initSocketClient.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // closeConnect catches its own exceptions, so teardown always continues to
        // super.onDestroy.
        closeConnect();
        BoardLog.i(TAG,"onDestroy");
        super.onDestroy();
    }

    /**
     * Asks the HttpManager DNS for the URI's host. It throws UnknownHostException when there is no
     * record or no addresses, which the resolver in initSocketClient catches to fall back to
     * InetAddress. Proxy addresses are appended after the direct ones, which are known to be
     * non-empty here, so the returned first element is a direct address.
     */
    private static InetAddress httpDnsResolve(URI uri) throws UnknownHostException {
        String host = uri.getHost();
        BoardLog.w(TAG, "httpdns resolve:" + host);
        HostInfo hostInfo = HttpManager.getDns().parse(host);
        if (hostInfo == null) {
            throw new UnknownHostException(host + " is null");
        }
        List<InetAddress> inetAddresses = hostInfo.getInetAddress();
        if (inetAddresses == null || inetAddresses.isEmpty()) {
            throw new UnknownHostException(host + " is empty");
        }
        // append the proxy addresses as well
        List<InetAddress> proxyList = hostInfo.getProxyInetAddress();
        if (proxyList != null && !proxyList.isEmpty()) {
            inetAddresses.addAll(proxyList);
        }
        BoardLog.w(TAG, "httpdns resolved:" + inetAddresses);
        return inetAddresses.get(0);
    }

    /**
     * Chooses the host from Constant.PUBLIC. The connection URL and both manual host checks call
     * it, so they use the same host.
     */
    private static String getDomain() {
        if (Constant.PUBLIC) {
            return PUB_WSS;
        } else {
            return PRI_WSS;
        }
    }

    public void initSocketClient() {
        if (client == null) {
            String wsProtocol = "wss://";
            String wsSuffix = "/v2/ws";
            String url = wsProtocol + getDomain() + wsSuffix;
            url = HostReplaceUtil.processUrl(url);
            URI uri = URI.create(url);
            // Built as JhkWsClient so library callbacks reach the listener and maintain the client
            // field.
            client = new JhkWsClient(uri);
            BoardLog.i(TAG, "initSocketClient:" + client.hashCode() + " " + Util.getStack());
            // resolve the host via httpdns, falling back to InetAddress
            client.setDnsResolver(new DnsResolver() {
                @Override
                public InetAddress resolve(URI uri) throws UnknownHostException {
                    InetAddress rst = null;
                    // try httpdns resolve first.
                    try {
                        rst = httpDnsResolve(uri);
                    } catch (Throwable e) {
                        BoardLog.e(TAG, "httpdns resolve fail:" + e.getMessage());
                        // if httpdns resolve fail, use InetAddress.
                        rst = InetAddress.getByName(uri.getHost());
                    }
                    BoardLog.i(TAG, "resolve:" + uri + ", uriHost:" + uri.getHost() + ", getByName:" + rst.toString());
                    return rst;
                }
            });
            connect();
        } else {
            BoardLog.e(TAG, "initSocketClient, already have");
        }
    }

    /**
     * Connects off the caller's thread, because connectBlocking waits up to 10 seconds and
     * reconnectBlocking takes no timeout argument. A never-used client connects, and a client in
     * any other state reconnects. A null client and every failure, including a failed host check,
     * reach the listener's onErr.
     */
    private void connect() {
        BoardLog.i(TAG, "connect:" + (client == null ? "null" : client.hashCode()));
        TaskHelper.get().doBackTask(() -> {
            try {
                if (client != null) {
                    if (client.getReadyState().equals(ReadyState.NOT_YET_CONNECTED)) {
                        client.connectBlocking(10, TimeUnit.SECONDS);
                    } else {
                        client.reconnectBlocking();
                    }
                    // without SSL parameters support, verify the host name manually
                    if (client != null && !client.supportSSLVerify()) {
                        HostnameVerifier hnv = HttpsURLConnection.getDefaultHostnameVerifier();
                        SSLSession sslSession = ((SSLSocket) client.getSocket()).getSession();
                        String domain = HostReplaceUtil.processUrl(getDomain());
                        if (!hnv.verify(domain, sslSession)) {
                            BoardLog.e(TAG, "Expected " + domain + ", found " + sslSession.getPeerPrincipal());
                            closeConnect();
                            throw new SSLHandshakeException("Expected " + domain + ", found " + sslSession.getPeerPrincipal());
                        }
                        BoardLog.i(TAG, "verify host " + domain + " Success");
                    }

                    BoardLog.i(TAG, "connect:" + (client == null ? "null" : client.hashCode()) + " connected");
                } else {
                    if (mListener != null) {
                        mListener.onErr();
                    }
                }
            } catch (Throwable e) {
                BoardLog.e(TAG, "connect error:", e);
                if (mListener != null) {
                    mListener.onErr();
                }
            }
        });
    }


    public boolean isOpen() {
        return client != null && client.isOpen();
    }

    /**
     * Drops empty messages, and logs and drops messages sent while no open client exists. The
     * field is copied to a local because callbacks can clear it between check and send. If send
     * still finds the socket not connected, the connection is torn down and a new client is built
     * and connected. The message itself is not resent.
     */
    public void sendMsg(String msg) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        JhkWebSocketClient current = client;
        if (current == null || !current.isOpen()) {
            BoardLog.e(TAG, "sendMsg, closed, ignored:" + msg);
            return;
        }
        try {
            if (current != null) {
                current.send(msg);
            } else {
                closeConnect();
                initSocketClient();
            }
        } catch (WebsocketNotConnectedException e) {
            BoardLog.e(TAG, "sendMsg, not connected:", e);
            closeConnect();
            initSocketClient();
        }
    }

    /**
     * The field is cleared only after close() returns normally. If the inner client's onClose runs
     * after that, it finds this != client and does not notify the listener.
     */
    public void closeConnect() {
        try {
            if (null != client) {
                BoardLog.e(TAG, "close:" + client.hashCode());
                client.close();
                client = null;
            }
        } catch (Exception e) {
            BoardLog.e(TAG, "closeConnect err:", e);
        }
    }

    /**
     * onOpen, onClose and onErr are passed on only for the instance held in client, while
     * onMessage is passed on for any instance. onErr also comes from failures in connect.
     */
    public interface OnWsClientListener {
        void onMessage(String msg);
        void onOpen();
        void onClose();
        void onErr();
    }

    /**
     * onBind returns this binder, so a bound caller gets the service object directly.
     */
    public class JhkWebSocketClientBinder extends Binder {
        public JhkWebSocketService getService() {
            return JhkWebSocketService.this;
        }
    }

    /**
     * Links connection events to the outer service's state. The this != client checks make
     * callbacks from a replaced or closed instance do nothing beyond logging.
     */
    private class JhkWsClient extends JhkWebSocketClient {

        public JhkWsClient(URI serverUri) {
            super(serverUri);
        }

        /**
         * Compares the peer certificate with the processed domain using the platform default
         * verifier. Any RuntimeException, including one from the cast, counts as not verified.
         */
        private boolean isHostVerified() {
            try {
                SSLSession sslSession = ((SSLSocket) getSocket()).getSession();
                String domain = HostReplaceUtil.processUrl(getDomain());
                return HttpsURLConnection.getDefaultHostnameVerifier().verify(domain, sslSession);
            } catch (RuntimeException e) {
                BoardLog.e(TAG, "verify host error:", e);
                return false;
            }
        }

        @Override
        public void onMessage(String msg) {
            if (mListener != null) {
                mListener.onMessage(msg);
            }
        }

        @Override
        public void onOpen(ServerHandshake handshakeData) {
            super.onOpen(handshakeData);
            BoardLog.i(TAG, "websocket onOpen:" + (client == null ? "null" : client.hashCode()));
            // Below Android N, a host mismatch closes this instance before the listener hears of
            // the open. The resulting onClose then clears client and notifies the listener if this
            // is still the current instance.
            if (!supportSSLVerify() && !isHostVerified()) {
                BoardLog.e(TAG, "websocket onOpen, host verify failed:" + hashCode());
                close();
                return;
            }
            if (this != client) {
                return;
            }
            if (mListener != null) {
                mListener.onOpen();
            }
        }

        @Override
        public void onError(Exception e) {
            super.onError(e);
            BoardLog.e(TAG, "websocket onError:" + (client == null ? "null" : client.hashCode()), e);
            if (this != client) {
                return;
            }
            // Clearing the field lets the next initSocketClient build a new instance, since that
            // method skips when a client exists.
            client = null;
            if (mListener != null) {
                mListener.onErr();
            }
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
            super.onClose(code, reason, remote);
            BoardLog.i(TAG, "websocket onClose:" + (client == null ? "null" : client.hashCode()));
            if (this != client) {
                return;
            }
            // Same clearing as in onError, followed by onClose on the listener instead of onErr.
            client = null;
            if (mListener != null) {
                mListener.onClose();
            }
        }
    }
}
