/*
 * Runs as a foreground Android service that owns one websocket connection and relays its events to
 * a single registered listener. A component binds, gets the service through the binder, sets the
 * listener, then calls initSocketClient. That call builds a client with an HTTP DNS resolver and
 * connects it on a background task. sendMsg, isOpen and closeConnect all work on the shared client
 * field. The field is set to null when the connection closes, errors or is torn down, so null
 * means no connection is in use.
 */
package com.solnevia.websocket;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.ju.lib.datacommunication.network.http.HttpManager;
import com.ju.lib.datacommunication.network.http.core.HostInfo;
import com.solnevia.doodleview.utils.BoardLog;
import com.solnevia.doodleview.utils.HostReplaceUtil;
import com.solnevia.doodleview.utils.TaskHelper;

import java.net.InetAddress;
import java.net.URI;
import java.net.UnknownHostException;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;

import org.java_websocket.exceptions.WebsocketNotConnectedException;
import org.java_websocket.handshake.ServerHandshake;

/**
 * client来处理websocket
 */
public class MiWebSocketClientService extends Service {
    private static final String TAG = "WsService";

    /**
     * Current connection, replaced by every initSocketClient call and nulled by closeConnect and
     * by the current client's close or error callbacks. Several threads touch it, so connect
     * rechecks it and sendMsg copies it before use.
     */
    public MiWebSocketClient client;
    private MiWebSocketClientBinder mBinder = new MiWebSocketClientBinder();
    /**
     * Single listener; setting a new one replaces the old. Its callbacks may run on the websocket
     * library's threads or inside the background task.
     */
    private MiWebSocketClientService.OnMiWebSocketClientServiceListener mListener;

    /**
     * Builds the plain notification used with GRAY_SERVICE_ID. On API 26 and later a notification
     * must name an existing channel, so it uses notificationId, the channel onStartCommand creates
     * before posting it.
     */
    public Notification getNotification() {
        Notification.Builder builder = new Notification.Builder(this)
                .setContentTitle("app")
                .setContentText("APP正在运行");

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(notificationId);
        }

        return builder.build();
    }

    /**
     * Events forwarded from the current client; onErr carries no detail, and the exception goes
     * only to the log.
     */
    public interface OnMiWebSocketClientServiceListener {
        void onOpen();

        void onClose();

        void onErr();

        void onMessage(String message);
    }

    public static final int GRAY_SERVICE_ID = 1001;
    /**
     * Serves as the channel id for both channel creations and for getNotification.
     */
    public static String notificationId = "com.example.boardapp";
    String channelName = "GrayInnerService";

    public void setMiWebSocketClientServiceListener(MiWebSocketClientService.OnMiWebSocketClientServiceListener listener) {
        this.mListener = listener;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Local binder: callers in the same process receive the service object itself and call its
     * methods directly.
     */
    public class MiWebSocketClientBinder extends Binder {
        public MiWebSocketClientService getService() {
            return MiWebSocketClientService.this;
        }
    }

    /**
     * Goes foreground as soon as the service is created. API 26 and later need a notification
     * channel first, which startMyOwnForeground creates, while older versions post getNotification
     * directly.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        /**
         * 发送前台服务通知
         */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startMyOwnForeground();
        } else {
            //绑定前台服务
            startForeground(GRAY_SERVICE_ID, getNotification());
        }


    }

    /**
     * Creates the channel with IMPORTANCE_NONE and private lock-screen visibility, then shows an
     * ongoing notification under foreground id 2 rather than GRAY_SERVICE_ID.
     */
    private void startMyOwnForeground() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(notificationId, channelName, NotificationManager.IMPORTANCE_NONE);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            manager.createNotificationChannel(channel);
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, notificationId );
            Notification notification = notificationBuilder.setOngoing(true)
                    .setContentTitle("示例应用")
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setCategory(Notification.CATEGORY_SERVICE)
                    .build();
            startForeground(2, notification);
        }
    }


    /**
     * Runs for each start request. It makes sure the channel exists, then reposts the foreground
     * notification under GRAY_SERVICE_ID. START_STICKY asks the system to recreate the service
     * after it is killed, possibly with a null intent, which this method never reads.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        BoardLog.i(TAG, "MiWebSocketClientService onStartCommand");
        //绑定前台服务
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            String channelId = notificationId;
            NotificationChannel channel =
                    new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
            channel.setShowBadge(true);
            manager.createNotificationChannel(channel);
        }
        //绑定前台服务
        startForeground(GRAY_SERVICE_ID,  getNotification());
        return Service.START_STICKY;
    }

    /**
     * Closes the socket before the service goes away so no connection outlives it; closeConnect
     * also clears the client field.
     */
    @Override
    public void onDestroy() {
        closeConnect();
        BoardLog.i(TAG, "onDestroy");
        super.onDestroy();
    }


    /**
     * Resolves the URI host through HttpManager's DNS and returns one address. A missing host
     * record or an empty address list raises UnknownHostException, which the resolver in
     * initSocketClient catches so it can fall back to system DNS.
     */
    private static InetAddress httpDnsResolve(URI uri) throws UnknownHostException {
        String host = uri.getHost();
        BoardLog.w(TAG, "httpdns resolve:" + host);
        HostInfo hostInfo = HttpManager.getDns().parse(host);
        if (hostInfo == null) {
            throw new UnknownHostException(host + " is null");
        }

        List<InetAddress> ipList = hostInfo.getInetAddress();
        if (ipList == null || ipList.isEmpty()) {
            throw new UnknownHostException(host + " is empty");
        }

        List<InetAddress> proxyIpList = hostInfo.getProxyInetAddress();
        if (proxyIpList != null && !proxyIpList.isEmpty()) {
            ipList.addAll(proxyIpList);
        }

        BoardLog.w(TAG, "httpdns resolved:" + ipList);
        return ipList.get(0);
    }

    /**
     * Builds a fresh client for the processed endpoint URL and starts connecting it. Any previous
     * client is left as is, which is why sendMsg calls closeConnect before calling this.
     */
    public void initSocketClient() {

        URI uri = URI.create(HostReplaceUtil.processUrl("wss://connect-whiteboard.example/v1/ws"));
        client = new MiWebSocketClient(uri) {
            @Override
            public void onMessage(String message) {
                if (mListener != null) {
                    mListener.onMessage(message);
                }
            }

            @Override
            public void onOpen(ServerHandshake handshakedata) {
                super.onOpen(handshakedata);
                BoardLog.i(TAG, "websocket onOpen");
                if (mListener != null) {
                    mListener.onOpen();
                }
            }

            @Override
            public void onError(Exception ex) {
                super.onError(ex);
                BoardLog.e(TAG, "websocket onError:", ex);
                // Errors from a client that has since been replaced are only logged. When the
                // field is null or still holds this instance, the field is cleared and the
                // listener gets onErr.
                if (client != null && self != client) {
                    BoardLog.e(TAG, "websocket onError wrong client:"
                            + (self != null ? self.hashCode() : "") + "/"
                            + client.hashCode());
                } else {
                    client = null;
                    if (mListener != null) {
                        mListener.onErr();
                    }
                }
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
                super.onClose(code, reason, remote);
                BoardLog.i(TAG, "websocket onClose");
                // Same stale-client check as onError. When closeConnect triggers this, the field
                // is either already null or still this instance, so the listener gets onClose
                // unless initSocketClient has installed a new client meanwhile.
                if (client != null && self != client) {
                    BoardLog.e(TAG, "websocket onClose wrong client:"
                            + self.hashCode() + "/"
                            +  client.hashCode() );
                } else {
                    client = null;
                    if (mListener != null) {
                        mListener.onClose();
                    }
                }
            }
        };
        // Tries HTTP DNS first. Any failure there, even a runtime error, falls back to the system
        // resolver, and an UnknownHostException from that resolver fails the connection attempt.
        client.setDnsResolver(uri1 -> {
            InetAddress inetAddress;
            try {
                inetAddress = httpDnsResolve(uri1);
            } catch (Throwable e) {
                BoardLog.e(TAG, "httpdns resolve fail:" + e.getMessage());
                inetAddress = InetAddress.getByName(uri1.getHost());
            }

            BoardLog.i(TAG, "resolve:" + uri1 + ", uriHost:" + uri1.getHost() + ", getByName:" + inetAddress.toString());
            return inetAddress;
        });
        this.connect();
    }


    /**
     * 连接websocket
     */
    private void connect() {
        // Connects on a background task because connectBlocking waits on the network. The field is
        // read again after the wait, since a close or error callback or closeConnect may have
        // nulled it meanwhile. A null client up front and any exception thrown here both reach the
        // listener as onErr.
        BoardLog.i(TAG, "connect:" + (client == null ? "null" : client.hashCode()));
        TaskHelper.get().doBackTask(() -> {
            try {
                if (client != null) {
                    client.connectBlocking();
                    // Below API 24 the client skipped the library's SSL parameter setup, so the
                    // session's peer is checked here against the expected host with the platform's
                    // default HostnameVerifier.
                    if (client != null && !client.supportSSLVerify()) {
                        /******************* 3，SSL validation ************************/
                        HostnameVerifier NullHostNameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
                        // The cast holds only for a wss connection, whose socket is an SSLSocket.
                        SSLSocket socket = (SSLSocket) client.getSocket();
                        SSLSession session = socket.getSession();
                        String hostname = HostReplaceUtil.processUrl("connect-whiteboard.example");
                        if (NullHostNameVerifier.verify(hostname, session)) {
                            BoardLog.i(TAG, "verify host " + hostname + " Success");
                        } else {
                            BoardLog.e(TAG, "Expected " + hostname + ", found " + session.getPeerPrincipal());
                            // On a mismatch the connection is closed first, and the thrown
                            // exception lands in the catch below, which reports onErr.
                            closeConnect();
                            throw new SSLHandshakeException("Expected " + hostname + ", found " + session.getPeerPrincipal());
                        }
                        /******************* SSL validation ************************/
                    }

                    BoardLog.i(TAG, "connect:" + client.hashCode() + " connected");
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

    /**
     * False when no client exists, which includes after closeConnect or after a close or error
     * callback.
     */
    public boolean isOpen() {
        if (client != null) {
            return client.isOpen();
        }
        return false;
    }

    /**
     * 发送消息
     */
    public void sendMsg(String msg) {
        // Reads the field once into a local so another thread nulling it cannot break the
        // check-then-send sequence. While there is no open connection a send is dropped with a
        // log, and null or empty messages are ignored without one. If the library reports the
        // socket as not connected at send time, the connection is torn down and rebuilt, but that
        // message is not resent.
        MiWebSocketClient current = client;
        if (current == null || !current.isOpen()) {
            BoardLog.e(TAG, "sendMsg, closed, ignored:" + msg);
            return;
        }
        if (null != msg && !msg.isEmpty()) {
            try {
                if (null != current) {
                    current.send(msg);
                } else {
                    closeConnect();
                    initSocketClient();
                }
            } catch (WebsocketNotConnectedException e) {
                e.printStackTrace();
                closeConnect();
                initSocketClient();
            }
        }
    }

    /**
     * 断开连接
     */
    public void closeConnect() {
        // The finally block clears the field even when close throws, so the next initSocketClient
        // starts from no client; with no client present this only clears the field.
        try {
            if (null != client) {
                client.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            client = null;
        }
    }
}
