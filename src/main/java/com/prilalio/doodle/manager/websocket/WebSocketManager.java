/*
 * Keeps one process-wide WebSocket session to the board server: it starts and binds a background
 * socket service, runs the connect or reconnect handshake, sends sequenced requests and routes
 * replies and server pushes to registered listeners. Each request sent through send is stored by
 * its seq until onReceive matches the reply, a one-second sweep expires it, or closeConnect fails
 * every pending one. The state moves from STOPED to CONNECTING in reconnect and to CONNECTED on a
 * connect reply with code 0, while a delayed runnable retries stalled handshakes and a 5-second
 * timer reconnects while in a room. Heartbeats every 20 seconds carry the last push seq, and their
 * replies both align clocks and resync that seq. Listener callbacks are posted to a single
 * HandlerThread, so they run one at a time.
 */
package com.prilalio.doodle.manager.websocket;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.prilalio.doodle.NetStateChangeReceiver;
import com.prilalio.doodle.bean.ws.WsConnectParam;
import com.prilalio.doodle.bean.ws.WsHeartbeat;
import com.prilalio.doodle.bean.ws.WsRequest;
import com.prilalio.doodle.bean.ws.WsResponse;
import com.prilalio.doodle.content.Param;
import com.prilalio.doodle.content.Preference;
import com.prilalio.doodle.manager.BoardManager;
import com.prilalio.doodle.net.JsonUtil;
import com.prilalio.doodle.utils.BoardLog;
import com.prilalio.doodle.utils.Util;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public class WebSocketManager {
    private static final String TAG = "JhkWbWsManager";
    /**
     * Lazily created singleton returned by getInstance; its constructor starts and binds the
     * socket service.
     */
    private static WebSocketManager mWebSocket;
    /**
     * Heartbeat period in milliseconds, used both as the delay before the first scheduled ping and
     * as the repost interval.
     */
    private static final long PING_INTERVAL = 20_000;//每20秒一次心跳
    /**
     * Seeded from the wall clock at class load and advanced only through nextSeq, so request seqs
     * start from a different base on each process start.
     */
    public static long SEQ = System.currentTimeMillis();

    /**
     * Source-only marker for the connection state ints stored in state.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface State {
        int STOPED = 1; // 未连接
        int CONNECTING = 2; // 连接中
        int CONNECTED = 3; // 已连接
    }

    /**
     * Tracks service binding; PENDING_CONNECT records that reconnect was asked for before binding
     * finished, so onServiceConnected replays it.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface BinderState {
        int IDLE = 1; // 无绑定
        int BINDING = 2; // 绑定中
        int PENDING_CONNECT = 3; // 无service
        int BINDED = 4; // 绑定
    }

    private Timer mTimer;
    private Handler mWorkHandler;
    /**
     * Push method name to its registrations, one per owner object. The map is also the monitor
     * that lockNotify waits on and unlockNotify signals.
     */
    private final Map<String, List<ServerNotifyObject>> serverNotify = new HashMap<>();
    /**
     * Guarded by the mRequestMap lock, not its own, so both maps change together.
     */
    private final Map<String, OnWebRequestListener> mListenerMap = new HashMap<>();
    private final Map<String, WsRequest> mRequestMap = new HashMap<>();
    private JhkWebSocketService mWsClientService;
    private JhkWebSocketService.JhkWebSocketClientBinder binder;

    /**
     * Seq of the last server push; sent in each heartbeat and corrected by webPingResult.
     */
    private long mMsgSeq = 0; // 当前server下发的消息seq
    /**
     * Copied into the next connect parameters and cleared by any connect reply, whether it
     * succeeds or fails.
     */
    private boolean forceConnect;
    private @State int state = State.STOPED;
    private @BinderState int binderState = BinderState.IDLE;
    /**
     * t1 and t2 are elapsedRealtime readings at ping send and ping reply; their midpoint is paired
     * with the server timestamp.
     */
    private long t1;
    private long t2;
    /**
     * Starts true, so reconnect is not blocked before the first network report arrives.
     */
    private boolean mIsNetworkConnected = true; // 网络连接状态
    /**
     * Set from room.join replies and cleared by room.leave, outRoom or a kick. It selects
     * reconnect over connect and suppresses the disconnect message in closeConnect.
     */
    private boolean mInRoom = false;
    private String roomCode;

    public volatile int sum = 0;

    /**
     * Only sent to the server when mInRoom is true at handshake time.
     */
    public void updateRoomCode(String roomCode) {
        this.roomCode = roomCode;
    }

    public boolean isConnected() {
        return state == State.CONNECTED;
    }

    /**
     * Both static room helpers go through getInstance, so the first call creates the manager and
     * starts the service.
     */
    public static boolean isInRoom() {
        return WebSocketManager.getInstance().mInRoom;
    }

    public static void outRoom() {
        BoardLog.i(TAG, "outRoom");
        WebSocketManager.getInstance().mInRoom = false;
    }

    /**
     * 启动检查定时器
     */
    private void startTimer() {
        // Only one timer exists at a time; calls while it runs do nothing. The check fires at once
        // and then every 5000 ms.
        if (mTimer == null) {
            mTimer = new Timer();
            ConnectionCheck connectCheck = new ConnectionCheck();
            mTimer.schedule(connectCheck, 0, 5000);
        }
    }

    /**
     * 关闭检查定时器
     */
    private void stopTimer() {
        if (mTimer != null) {
            mTimer.cancel();
        }
        // Nulled even when cancelled, so a later startTimer creates a fresh Timer, because a
        // cancelled Timer cannot be reused.
        mTimer = null;
    }

    /**
     * 判断连接情况的定时器
     */
    private static class ConnectionCheck extends TimerTask {
        @Override
        public void run() {
            // 未连接、有网络、已登录且在房间中时重连
            final WebSocketManager manager = WebSocketManager.getInstance();
            // Runs on the Timer thread. Requiring STOPED keeps it from starting a second handshake
            // while one is in flight.
            if (!manager.isConnected() && manager.state == State.STOPED && manager.mIsNetworkConnected && Preference.getInstance().isLogin() && WebSocketManager.isInRoom()) {
                manager.reconnect();
            }
        }
    }

    /**
     * Coming online triggers a reconnect; going offline tears down the socket and fails pending
     * requests.
     */
    public void setNetworkConnected(boolean isConnected) {
        mIsNetworkConnected = isConnected;
        BoardLog.i(TAG, "setNetworkConnected:" + isConnected);
        if (mIsNetworkConnected) {
            reconnect();
        } else {
            closeConnect();
        }
    }

    /**
     * method, listener
     */
    public void addServerRequestListener(Object object, String method, OnServiceRequest participant) {
        // Null arguments are ignored without any error.
        if (object == null || method == null || participant == null) {
            return;
        }
        synchronized (serverNotify) {
            List<ServerNotifyObject> list = serverNotify.get(method);
            // A new list is put into the map only when a registration is actually added to it.
            if (list == null) {
                list = new ArrayList<>();
            }
            boolean hadRecord = false;
            for (ServerNotifyObject o : list) {
                // Matched by object identity, so registering the same owner again just swaps its
                // listener and keeps one entry per owner and method.
                if (o.object == object) {
                    o.listener = participant;
                    hadRecord = true;
                    break;
                }
            }
            if (!hadRecord) {
                list.add(new ServerNotifyObject(object, method, participant));
                serverNotify.put(method, list);
            }
        }
    }

    public void removeServerRequestListener(Object object, String method) {
        synchronized (serverNotify) {
            if (object == null) {
                return;
            }
            if (method != null) {
                List<ServerNotifyObject> list = serverNotify.get(method);
                removeRequest(list, object, method);
            } else {
                // remove any method contained
                Set<String> set = new HashSet<>(serverNotify.keySet());
                for (String key : set) {
                    List<ServerNotifyObject> list = serverNotify.get(key);
                    removeRequest(list, object, key);
                }
            }
        }
    }

    /**
     * Removes the first entry owned by the object. The break right after list.remove ends
     * iteration before the modified list is read again. An emptied list drops its key, so
     * serverNotify.size() counts only live registrations for lockNotify.
     */
    private void removeRequest(List<ServerNotifyObject> list, Object object, String method) {
        if (list != null) {
            for (ServerNotifyObject o : list) {
                if (o.object == object) {
                    list.remove(o);
                    if (list.size() > 0) {
                        serverNotify.put(method, list);
                    } else {
                        serverNotify.remove(method);
                    }
                    break;
                }
            }
        }
    }

    public void setForceConnect(boolean force) {
        // Setting the flag before reconnect makes the next handshake carry it.
        forceConnect = force;
        BoardLog.i(TAG, "setForceConnect");
        reconnect();
    }

    /**
     * Called by the service when the socket opens; it cancels the open timeout armed in reconnect.
     * An open that arrives outside CONNECTING or without a bound service is closed instead of
     * used.
     */
    private void onOpen() {
        stopDelayConnect();
        BoardLog.i(TAG, "onOpen connect state " + state);
        if (state != State.CONNECTING || binder == null || mWsClientService == null) {
            closeConnect();
            return;
        }
        BoardLog.i(TAG, "onOpen send connect");
        /**app登录了 就发connect*/
        if (Preference.getInstance().isLogin()) {
            // The service reference is read again from the binder before use.
            mWsClientService = binder.getService();
            BoardLog.i(TAG, "onOpen get service:" + mWsClientService.isOpen());
            if (mWsClientService.isOpen()) {
                String TOKEN = Preference.getInstance().getToken();
                String userId = Preference.getInstance().getUserId();
                BoardLog.i(TAG, "onOpen isOpen, hasToken:" + !TextUtils.isEmpty(TOKEN));
                // Any exception while building or sending the handshake closes the socket rather
                // than leaving it half-open.
                try {
                    connect(TOKEN, userId);
                } catch (Exception e) {
                    BoardLog.i(TAG, "onOpen err:" + e);
                    closeConnect();
                }
            } else {
                closeConnect();
            }
        } else {
            closeConnect();
        }
    }

    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            //与服务端连接开启
            BoardLog.e(TAG, "onServiceConnected");
            // The binder must be the service's own binder class, so this only works for a service
            // in the same process.
            binder = (JhkWebSocketService.JhkWebSocketClientBinder) service;
            mWsClientService = binder.getService();
            /**监听*/
            mWsClientService.setWsClientListener(new JhkWebSocketService.OnWsClientListener() {
                @Override
                public void onOpen() {
                    BoardLog.i(TAG, "onOpen:" + state);
                    WebSocketManager.this.onOpen();
                }

                @Override
                public void onMessage(String msg) {
                    onReceive(msg);
                }

                @Override
                public void onClose() {
                    BoardLog.i(TAG, "onClose:" + state);
                    // A drop while connected tears down, stops heartbeats, notifies observers and
                    // reconnects only inside a room. A drop during a handshake just resets the
                    // state and fails pending requests.
                    if (state == State.CONNECTED) {
                        closeConnect();
                        ping(false);
                        NetStateChangeReceiver.getInstance().notifyWebDisObserver("ws onClose");
                        boolean curInRoom = mInRoom;
                        if (curInRoom) {
                            BoardLog.i("JhkWbWsManager", "onClose reconnect in room");
                            reconnect();
                        }
                    } else {
                        state = State.STOPED;
                        clearPendingRequest();
                    }
                }

                @Override
                public void onErr() {
                    BoardLog.i(TAG, "onErr:" + state);
                    // Errors during a handshake or an open session notify observers and reconnect
                    // inside a room; only an open session is torn down first.
                    if (state != State.STOPED) {
                        if (state == State.CONNECTED) {
                            closeConnect();
                            ping(false);
                        }
                        NetStateChangeReceiver.getInstance().notifyWebDisObserver("ws onErr");
                        boolean curInRoom = mInRoom;
                        if (curInRoom) {
                            BoardLog.i(TAG, "onErr reconnect in room");
                            reconnect();
                        }
                    } else {
                        state = State.STOPED;
                    }
                }
            });
            // The pending reconnect is replayed after binder is set, so it takes the bound branch;
            // BINDED is recorded afterwards.
            if (binderState == BinderState.PENDING_CONNECT) {
                reconnect();
            }
            binderState = BinderState.BINDED;
        }


        @Override
        public void onServiceDisconnected(ComponentName name) {
            BoardLog.i(TAG, "serviceConnection onServiceDisconnected");
        }
    };

    /**
     * delayTime is in seconds and becomes the request timeout in milliseconds, for example 20
     * becomes 20000. t1 is taken just before sending for the clock midpoint.
     */
    public void sendPing(int delayTime) {
        WsHeartbeat heartbeat = new WsHeartbeat();
        heartbeat.lastMsgSeq = mMsgSeq;
        t1 = SystemClock.elapsedRealtime();
        send("ping", heartbeat, delayTime * 1000, null);
    }

    private void connect(String TOKEN, String userId) {
        if (mWsClientService == null) {
            BoardLog.e(TAG, "connect service invalid");
            return;
        }
        // Missing credentials abort the handshake; closeConnect called while CONNECTING keeps the
        // open timeout armed, so a retry follows.
        if (TextUtils.isEmpty(TOKEN) || TextUtils.isEmpty(userId)) {
            closeConnect();
            return;
        }
        WsConnectParam param = new WsConnectParam();
        param.token = TOKEN;
        param.userId = userId;
        // Fixed numeric version value sent as a string.
        param.appVersion = String.valueOf(20230228);
        param.force = forceConnect;
        if (mInRoom) {
            param.roomCode = roomCode;
            BoardLog.i(TAG, "connect in room, reconnect:" + roomCode);
        } else {
            BoardLog.i(TAG, "connect out room, connect");
        }

        // forceSend is used because send would keep deferring while state is CONNECTING. The reply
        // is routed by method name to handleConnectResult, and a 3-second timer retries if none
        // arrives.
        forceSend(mInRoom ? "reconnect" : "connect", param);
        startDelayConnect(3000);
    }

    /**
     * Replaces any pending handshake timeout with a new one; does nothing before the work thread
     * exists.
     */
    public void startDelayConnect(long delay) {
        if (mWorkHandler != null) {
            mWorkHandler.removeCallbacks(mConnectRunnable);
            mWorkHandler.postDelayed(mConnectRunnable, delay);
        }
    }

    public void stopDelayConnect() {
        if (mWorkHandler != null) {
            mWorkHandler.removeCallbacks(mConnectRunnable);
        }
    }

    // 连接超时：仍在连接中或连接未打开时重新连接
    private final Runnable mConnectRunnable = () -> {
        if (state != State.CONNECTING && mWsClientService != null && mWsClientService.isOpen()) {
            return;
        }
        BoardLog.i(TAG, "connect timeout, redo");
        // While this flag is set on the work thread, send defers new requests instead of writing
        // to a socket being rebuilt.
        reconnecting = true;
        closeConnect();
        reconnect();
        reconnecting = false;
    };

    private boolean reconnecting;

    /**
     * Any reply cancels the handshake timeout. Success sends a first ping with a 3-second timeout,
     * schedules the heartbeat chain, starts the one-second timeout sweep and the 5-second
     * connection check.
     */
    private void handleConnectResult(WsResponse response) {
        int code = response.code;
        stopDelayConnect();
        forceConnect = false;
        if (code == 0) {
            state = State.CONNECTED;
            BoardLog.i(TAG, "handleConnectResult start");
            sendPing(3);
            ping(true);
            mWorkHandler.postDelayed(mWorkRunnable, 1000);
            startTimer();
            return;
        }
        BoardLog.i(TAG, "handleConnectResult code:" + code);
        // Every failure code closes the socket first.
        closeConnect();
        if (code == Param.Err.UNAUTHORIZED) {
            // Auth failures and duplicate logins reset stored preferences and stop without
            // reconnecting.
            Preference.getInstance().reset();
            return;
        } else if (code == Param.Err.DUPLICATE_LOGIN) {
            Preference.getInstance().reset();
            return;
        } else if (code == Param.Err.DISCONNECT || code == Param.Err.BOARD_NO_MEMBER) {
            // A disconnect or no-member code means the room is gone, so the retry uses a plain
            // connect without roomCode.
            mInRoom = false;
            // 被踢出房间，重新开始重连
            BoardLog.i(TAG, "handleConnectResult, leaved, reconnect");
            reconnect();
        } else {
            BoardLog.i(TAG, "handleConnectResult，reconnect");
            reconnect();
        }
    }

    /**
     * Reposts itself every PING_INTERVAL until ping(false) removes it.
     */
    private final Runnable mHeartBeatRunnable = new Runnable() {
        @Override
        public void run() {
            // 定时向服务器发送ping请求
            sendPing(20);
            mWorkHandler.postDelayed(this, PING_INTERVAL);  // 每隔20秒发送一次ping请求
        }
    };

    /**
     * true queues the heartbeat chain after one interval; false removes any queued heartbeat.
     */
    private void ping(boolean ping) {
        BoardLog.i(TAG, "ping:" + ping);
        if (ping) {
            mWorkHandler.postDelayed(mHeartBeatRunnable, PING_INTERVAL);
        } else {
            mWorkHandler.removeCallbacks(mHeartBeatRunnable);
        }
    }

    /**
     * Text that does not parse to a WsResponse is dropped.
     */
    public void onReceive(String msg) {
        final WsResponse response = JsonUtil.fromJson(msg, WsResponse.class);
        if (response == null) {
            return;
        }
        if (TextUtils.equals("ping", response.method)) {
            BoardLog.d(TAG, "---ws << ping");
        } else {
            BoardLog.i(TAG, "---ws << " + response.method + " << " + msg);
        }
        // A response answers one of our requests by seq; any other type is a server push with a
        // numeric seq.
        if (Util.strEquals(response.type, "response")) {
            final String seq = response.seq;
            final String method = response.method;
            if (Util.strEquals(method, "connect") || Util.strEquals(method, "reconnect")) {
                handleConnectResult(response);
            } else if (Util.strEquals(method, "ping")) {
                t2 = SystemClock.elapsedRealtime();
                // Ping replies carry their heartbeat data as a JSON object that is parsed again
                // into WsHeartbeat.
                final WsHeartbeat heartbeat = JsonUtil.fromJson(response.data.toString(), WsHeartbeat.class);
                webPingResult(heartbeat);
            } else {
                OnWebRequestListener wsRequestListener;
                // Read under the shared mRequestMap lock, since both maps are changed together
                // there.
                synchronized (mRequestMap) {
                    wsRequestListener = mListenerMap.get(seq);
                }
                if (wsRequestListener != null) {
                    // Room state is updated before the callback runs, so listeners already see the
                    // new mInRoom. room.join sets it to the result, while room.leave clears it
                    // whatever the code.
                    mWorkHandler.post(() -> {
                        boolean result = response.code == 0;
                        if (!mInRoom && Util.strEquals(method, "room.join")) {
                            mInRoom = result;
                        } else if (mInRoom && Util.strEquals(method, "room.leave")) {
                            mInRoom = false;
                        }
                        if (Util.strEquals(method, "room.join")) {
                            BoardLog.i(TAG, "room.join:" + seq);
                        }
                        if (result) {
                            wsRequestListener.onWebRequest(response.method, response.data);
                        } else {
                            wsRequestListener.onWebRequestErr(response.code, response.method, response.err);
                        }
                    });
                } else {
                    // A reply nobody waits for, such as one already expired by the sweep, is
                    // logged; an orphaned room.join also tells network observers the link failed.
                    BoardLog.e(TAG, "!!! no listener for:" + seq);
                    if (Util.strEquals(method, "room.join")) {
                        // 命令好像没有得到响应，重连网络
                        NetStateChangeReceiver.getInstance().notifyWebObserver(false, "ws noJoinCallback");
                    }
                }
            }
            // Entries are removed for every response seq, including handshake and ping replies
            // that were never tracked under it.
            synchronized (mRequestMap) {
                mRequestMap.remove(seq);
                mListenerMap.remove(seq);
            }
        } else {
            // 通知
            final long seq = Long.parseLong(response.seq);
            BoardLog.i(TAG, "---ws << seq:" + mMsgSeq + ", serverSeq:" + seq);
            // Taken as the latest seq even when lower than the previous value.
            mMsgSeq = seq;
            notifyServerRequest(response.method, response.data);
        }
    }

    // 尚无监听注册时，等待监听注册
    private void lockNotify() {
        // Returns at once if any registration exists; otherwise it waits up to 10 seconds,
        // blocking the thread that delivers the push.
        synchronized (serverNotify) {
            if (serverNotify.size() > 0) {
                // 已有监听，无需等待
                return;
            }
        }
        BoardLog.i(TAG, "lockNotify");
        try {
            synchronized (serverNotify) {
                // 最多等待10秒
                serverNotify.wait(10 * 1000);
            }
        } catch (Exception e) {
            BoardLog.e(TAG, "lockNotify err:" + e.getMessage());
        }
    }

    // 唤醒等待中的通知
    public void unlockNotify() {
        BoardLog.i(TAG, "unlockNotify");
        try {
            synchronized (serverNotify) {
                // notify wakes at most one waiting thread.
                serverNotify.notify();
            }
        } catch (Exception e) {
            BoardLog.e(TAG, "unlockNotify err:" + e.getMessage());
        }
    }

    /**
     * Waits for a registration if none exists, then posts one delivery per registered owner to the
     * work thread. o.listener is read when the task runs, so a listener swapped in before then
     * gets the push.
     */
    private void notifyServerRequest(final String method, JsonObject data) {
        if (method == null) {
            return;
        }
        synchronized (serverNotify) {
            // 等待ui响应
            lockNotify();
            List<ServerNotifyObject> list = serverNotify.get(method);
            if (list != null) {
                for (ServerNotifyObject o : list) {
                    mWorkHandler.post(() -> {
                        if (o.listener != null) {
                            o.listener.onServiceResponse(method, data);
                        }
                    });
                }
            }
        }
    }

    /**
     * The midpoint of send and reply times estimates when the server stamped the reply, for
     * example t1 1000 and t2 1200 give 1100.
     */
    private void webPingResult(WsHeartbeat ping) {
        long seq = ping.lastMsgSeq;
        if (ping.timestamp > 0) {
            BoardManager.getInstance().setTs((t2 + t1) / 2, ping.timestamp);
        }
        BoardLog.i(TAG, "webPingResult seq:" + seq + ", requestSeq:" + mMsgSeq);
        // Example with mMsgSeq 10: a server value of 12 is adopted silently, 8 is adopted and
        // reported to network observers, and 10 changes nothing.
        if (seq >= mMsgSeq + 1) {
            // 服务器比当前拿到的协议多，说明丢了协议
            mMsgSeq = seq;
        } else if (mMsgSeq > seq) {
            mMsgSeq = seq;
            // seq比服务器的小，通知网络观察者
            mWorkHandler.post(() -> NetStateChangeReceiver.getInstance().notifyWebObserver(true, "ws unexpectedSeq"));
        }
    }

    /**
     * Synchronized lazy creation, so concurrent first calls bind the service only once.
     */
    public static synchronized WebSocketManager getInstance() {
        if (mWebSocket == null) {
            mWebSocket = new WebSocketManager();
        }
        return mWebSocket;
    }

    private WebSocketManager() {
        init();
    }

    /**
     * Dropped with only a log when the socket is not open. The request is not tracked, so it gets
     * no listener, timeout or pending-close callback, and an empty-string payload leaves data
     * unset.
     */
    private void forceSend(final String method, final Object object) {
        if (mWsClientService == null || !mWsClientService.isOpen()) {
            BoardLog.i(TAG, "forceSend, service invalid:" + method);
            return;
        }
        WsRequest req = new WsRequest().initRequest();

        req.seq = "force_" + nextSeq();
        req.method = method;
        if (object != null && (!object.equals(""))) {
            req.data = object;
        }
        final String json = JsonUtil.toJson(req);
        BoardLog.i(TAG, "---ws >>>> " + method + " >> seq:" + req.seq);
        mWsClientService.sendMsg(json);
    }

    /**
     * Sends a tracked request; its reply, timeout or pending close reaches the listener on the
     * work thread.
     */
    public void send(final String method, final Object object, int timeout, final OnWebRequestListener listener) {
        if (method == null || mWorkHandler == null) {
            BoardLog.w(TAG, "send uninit:" + method + ", work:" + mWorkHandler);
            if (listener != null) {
                mWorkHandler.post(() -> listener.onWebRequestErr(Param.Err.LOCAL_WS_UNINIT, method, "websocket uninit"));
            }
            return;
        }
        // Defers in 100 ms retries while binding is under way, a handshake is in progress or the
        // timeout runnable is reconnecting. Retries go on until the condition clears, and
        // firstTime is set only on the real send, so the wait does not count against timeout.
        if ((mWsClientService == null && binderState != BinderState.IDLE) || state == State.CONNECTING || reconnecting) {
            BoardLog.w(TAG, "send wrong state pending:" + method + ", state:" + state);
            // 等待100ms再尝试发送
            final int pendingTimeout = timeout;
            mWorkHandler.postDelayed(() -> send(method, object, pendingTimeout, listener), 100);
            return;
        }

        // 0 means the default of 8000 ms.
        if (timeout == 0) {
            timeout = 8000;
        }
        WsRequest req = new WsRequest().initRequest();
        // User id plus a process-wide counter; the reply echoes this seq, which is the map key.
        String seq = Preference.getInstance().optUserId() + "_" + nextSeq();
        req.seq = seq;
        req.method = method;
        if (object != null && !"".equals(object)) {
            req.data = object;
        } else {
            // Missing or empty-string data is sent as an empty JSON object.
            req.data = new JsonObject();
        }
        req.timeout = timeout;
        req.firstTime = System.currentTimeMillis();
        final String json = JsonUtil.toJson(req);
        if (TextUtils.equals("ping", method)) {
            BoardLog.d(TAG, "---ws >> " + method);
        } else {
            BoardLog.i(TAG, "---ws >> " + method + " >> " + json);
        }
        // Registered before sendMsg, so a fast reply on another thread finds its listener.
        synchronized (mRequestMap) {
            mRequestMap.put(seq, req);
            if (listener != null) {
                mListenerMap.put(seq, listener);
            }
        }
        mWsClientService.sendMsg(json);
    }

    /**
     * Static and synchronized, so concurrent senders always get distinct increasing numbers.
     */
    private static synchronized long nextSeq() {
        SEQ = SEQ + 1;
        return SEQ;
    }

    /**
     * Guarded by binder, so it does its work again only while unbound, such as when reconnect
     * finds binding never began.
     */
    public void init() {
        if (binder == null) {
            startWsClientService();
            bindService();
            createWorkThread();
        }
    }

    /**
     * Created once; every posted callback and timeout in this manager runs on this thread.
     */
    private void createWorkThread() {
        if (mWorkHandler == null) {
            HandlerThread workThread = new HandlerThread("JhkWbWs");
            workThread.start();
            Looper workLooper = workThread.getLooper();
            mWorkHandler = new Handler(workLooper);
        }
    }

    /**
     * Logged-out users never connect.
     */
    public void reconnect() {
        BoardLog.i(TAG, "reconnect:" + state + Util.getStack());
        //app登录了 websocket就需要连接
        if (!Preference.getInstance().isLogin()) {
            BoardLog.w(TAG, "reconnect, invalid login");
            return;
        }
        /**service 已经绑定*/
        if (binder != null && mWsClientService != null) {
            String TOKEN = Preference.getInstance().getToken();
            // With no network it reports the failure to observers itself and closes instead of
            // trying.
            if (!mIsNetworkConnected) {
                // 手动触发网络异常
                NetStateChangeReceiver.getInstance().notifyWebObserver(false, "ws no network");
                closeConnect();
            } else if (TOKEN == null || TOKEN.isEmpty()) {
                closeConnect();
            } else {
                mWsClientService = binder.getService();
                // A new socket starts only from STOPED with no open socket, so repeated calls
                // during a handshake do nothing. The 10-second timer retries if onOpen never
                // arrives.
                if (state == State.STOPED && !mWsClientService.isOpen()) {
                    BoardLog.i(TAG, "reconnect initSocketClient");
                    state = State.CONNECTING;
                    mWsClientService.initSocketClient();
                    startDelayConnect(10 * 1000);
                }
            }
        } else {
            // Unbound: starts binding only if it never began, then marks the connect as pending
            // for onServiceConnected.
            if (binderState == BinderState.IDLE) {
                BoardLog.i(TAG, "reconnect, reinit");
                init();
            }
            binderState = BinderState.PENDING_CONNECT;
            BoardLog.i(TAG, "reconnect, service unbind, pending connect");
        }
    }

    private void bindService() {
        Intent bindIntent = new Intent(Util.getApp(), JhkWebSocketService.class);
        boolean bindSuccess = Util.getApp().bindService(bindIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
        // BINDING is recorded even when bindService returns false.
        binderState = BinderState.BINDING;
        BoardLog.i(TAG, "bindService:" + bindSuccess);
    }

    private void startWsClientService() {
        // 该包名下不使用jobscheduler和前台service
        final boolean isGoogleTVSDK = "com.fenmevik.tv.vod".equals(Util.getApp().getPackageName());
        BoardLog.i(TAG, "startWsClientService");
        //运行service
        if (binder == null) {
            //JobService 调用 JobScheduler >= API21   5.0
            if (!isGoogleTVSDK && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Periodic job with id 1 and linear 30-second backoff. From Android N it uses the
                // platform minimum period and flex, otherwise 5 minutes.
                JobInfo.Builder builder = new JobInfo.Builder(1, new ComponentName(Util.getApp(), JhkWebSocketService.class))
                        .setMinimumLatency(0)
                        .setBackoffCriteria(30 * 1000, JobInfo.BACKOFF_POLICY_LINEAR);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    long minimumInterval = JobInfo.getMinPeriodMillis();
                    long minFlexMillis = JobInfo.getMinFlexMillis();
                    builder.setPeriodic(minimumInterval, minFlexMillis);
                } else {
                    builder.setPeriodic(TimeUnit.MINUTES.toMillis(5));
                }
                JobScheduler jobScheduler = (JobScheduler) Util.getApp().getSystemService(Context.JOB_SCHEDULER_SERVICE);
                if (jobScheduler != null) {
                    try {
                        // Scheduling errors are logged and do not stop the service start below.
                        jobScheduler.schedule(builder.build());
                    } catch (Throwable e) {
                        BoardLog.e(TAG, "startWsClientService jobScheduler error:", e);
                    }
                }
            }

            //开启Jwebsocketservice 服务
            Intent serviceIntent = new Intent(Util.getApp(), JhkWebSocketService.class);
            // Android O and later require a foreground start for a background-launched service.
            if (!isGoogleTVSDK && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Util.getApp().startForegroundService(serviceIntent);
            } else {
                Util.getApp().startService(serviceIntent);
            }
        }
    }

    //断开连接
    public void closeConnect() {
        BoardLog.i(TAG, "closeConnect:" + state);
        int curState = state;
        // The disconnect message is sent only from an open session outside a room; inside a room
        // the next handshake resumes with reconnect and roomCode.
        if (mWsClientService != null && mWsClientService.isOpen() && state == State.CONNECTED && !mInRoom) {
            forceSend("disconnect", null);
        }
        state = State.STOPED;
        if (mWorkHandler != null) {
            // A close during a handshake leaves the open timeout armed, so mConnectRunnable later
            // retries through reconnect.
            if (curState != State.CONNECTING) {
                stopDelayConnect();
            }
            mWorkHandler.removeCallbacks(mWorkRunnable);
        }
        ping(false);
        if (mWsClientService != null) {
            mWsClientService.closeConnect();
        }
        clearPendingRequest();
        // The 5-second check keeps running while logged in, so it can bring the session back.
        if (!Preference.getInstance().isLogin()) {
            stopTimer();
        }
    }

    /**
     * Every pending listener gets LOCAL_WS_PENDING_CLOSED posted to the work thread, with an empty
     * method name when the request is missing. Both maps are then emptied under one lock.
     */
    private void clearPendingRequest() {
        BoardLog.i(TAG, "clearPendingRequest:" + state);
        synchronized (mRequestMap) {
            Set<String> keySet = mListenerMap.keySet();
            for (String key : keySet) {
                final OnWebRequestListener listener = mListenerMap.get(key);
                if (listener != null) {
                    String method = "";
                    WsRequest request = mRequestMap.get(key);
                    if (request != null && request.method != null) {
                        method = request.method;
                    }
                    final String finalMethod = method;
                    mWorkHandler.post(() -> listener.onWebRequestErr(Param.Err.LOCAL_WS_PENDING_CLOSED, finalMethod, "pending closed"));
                }
            }
            mRequestMap.clear();
            mListenerMap.clear();
        }
    }

    /**
     * Timeout sweep, once a second from a successful handshake until closeConnect. Example:
     * firstTime 0 and timeout 8000 expire at the first run after 8000 ms; the listener gets
     * LOCAL_TIMEOUT and both entries go.
     */
    private final Runnable mWorkRunnable = new Runnable() {
        @Override
        public void run() {
            synchronized (mRequestMap) {
                // Keys are copied so expired entries can be removed inside the loop.
                List<String> keys = new ArrayList<>(mRequestMap.keySet());
                for (String key : keys) {
                    WsRequest request = mRequestMap.get(key);
                    if (request != null) {
                        if (System.currentTimeMillis() - request.firstTime > request.timeout) {
                            // 请求超时
                            BoardLog.e(TAG, "remove:" + request.method + " for " + request.timeout + ", map:" + mRequestMap);
                            // 执行回调
                            String seq = request.seq;
                            if (seq != null) {
                                final OnWebRequestListener listener = mListenerMap.get(seq);
                                if (listener != null) {
                                    mWorkHandler.post(() -> listener.onWebRequestErr(Param.Err.LOCAL_TIMEOUT, request.method, "local timeout"));
                                }
                                mRequestMap.remove(seq);
                                mListenerMap.remove(seq);
                            }
                        }
                    }
                }
            }
            mWorkHandler.postDelayed(this, 1000);
        }
    };

    /**
     * A reply with code 0 goes to onWebRequest with its data; any other code, a local timeout or a
     * pending close goes to onWebRequestErr.
     */
    public interface OnWebRequestListener {
        void onWebRequest(String method, JsonObject data);

        void onWebRequestErr(int code, String method, String err);
    }

    /**
     * One push registration: the owner object, compared by identity, and its current listener.
     */
    private static class ServerNotifyObject {
        Object object;
        String method;
        OnServiceRequest listener;

        public ServerNotifyObject(Object object, String method, OnServiceRequest participant) {
            this.object = object;
            this.method = method;
            this.listener = participant;
        }
    }

    /**
     * Called on the work thread for each push whose method matches the registration.
     */
    public interface OnServiceRequest {
        void onServiceResponse(String method, Object data);
    }
}
