/*
 * Keeps one process-wide websocket session. It binds to MiWebSocketClientService and opens the
 * socket, then sends a connect or reconnect request carrying the stored token and user id. After a
 * zero result code it starts a 20-second ping loop, a one-second request-timeout sweep and a
 * five-second reconnect check. Each outgoing request gets a unique seq, which later matches the
 * response to its listener. Pushed messages go to listeners registered per method, and a ping
 * reply reporting a higher server seq triggers a pull.msg for the missing range. All listener
 * callbacks are posted to the main looper, and closeConnect stops the timers and fails every
 * pending request that has a listener.
 */
package com.solnevia.websocket;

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
import com.solnevia.doodleview.NetStateChangeReceiver;
import com.solnevia.doodleview.bean.PullMsgBean;
import com.solnevia.doodleview.bean.WsConnectParam;
import com.solnevia.doodleview.bean.WsHeartbeat;
import com.solnevia.doodleview.bean.WsRequest;
import com.solnevia.doodleview.bean.WsResponse;
import com.solnevia.doodleview.contents.Contents;
import com.solnevia.doodleview.manager.BoardManagerControl;
import com.solnevia.doodleview.manager.TimUtils;
import com.solnevia.doodleview.net.JsonUtil;
import com.solnevia.doodleview.utils.BoardLog;
import com.solnevia.doodleview.utils.SettingUtils;
import com.solnevia.doodleview.utils.Util;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

//android 长连接
public class WebSocketUtils {
    public static final String TAG = "WebSocketUtils";
    /**
     * Prefix for the seq of messages sent through forceSend (connect, reconnect, disconnect),
     * which are never registered in mRequestMap.
     */
    private static final String TAG_DEFAULT = "applocation";

    /**
     * Seeded from wall-clock time when the class loads and only advanced through nextSeq, which
     * pre-increments it, so the first request uses that time plus one.
     */
    public static long SEQ = System.currentTimeMillis();
    /**
     * Delay in milliseconds between pings once the session is connected; each ping also carries a
     * 20-second response timeout.
     */
    private static final long HEART_BEAT_RATE = 20000;//毫秒
    /**
     * Stays null until onServiceConnected runs, and is refreshed from binder in onOpen and
     * reconnect; send and forceSend test it before writing to the socket.
     */
    private MiWebSocketClientService jWebSClientService;
    private static WebSocketUtils mWebSocket;
    private MiWebSocketClientService.MiWebSocketClientBinder binder;


    /**
     * Maps a pushed method name to its registered listeners. Its monitor also guards registration
     * and dispatch, and it is the object lockNotify waits on and unlockNotify signals.
     */
    private final Map<String, ArrayList<ServerNotifyObject>> serverNotify = new HashMap<>();
    /**
     * Built with the no-argument constructor, so it uses the looper of the thread that first calls
     * getInstance; that thread must have a Looper. Only the heartbeat runs on it.
     */
    private Handler myHandler = new Handler();
    /**
     * Every listener callback is posted here, so callers always receive results on the main
     * thread.
     */
    private Handler myDataHandler = new Handler(Looper.getMainLooper());
    /**
     * Maps seq to a waiting listener. It has no lock of its own: every access goes through the
     * mRequestMap monitor, so both maps change together.
     */
    private Map<String, OnWebRequestListener> mListenerMap = new HashMap<>();
    /**
     * Requests awaiting a response, keyed by seq; workRunnable scans it each second and fails
     * entries older than their timeout.
     */
    private final Map<String, WsRequest> mRequestMap = new HashMap<>();

    private HandlerThread workerThread;
    private Handler mWorkHandler;
    private Timer mTimer;

    /**
     * Buffer for pushed messages held back for in-order delivery. Its monitor also guards changes
     * to pullNumber and requestSeq.
     */
    private List<WsResponse> myResultList = new ArrayList<>();
    /**
     * -1 means no pull.msg is in flight; otherwise it holds the end seq of the range currently
     * being pulled. Checking it under myResultList makes sure only one pull runs at a time.
     */
    private long pullNumber = -1;
    /**
     * Highest pushed seq already delivered in order. It goes out as lastMsgSeq in every ping, and
     * the server's reply is compared against it.
     */
    private long requestSeq = 0;


    /**
     * Copied into the next connect or reconnect parameter, then cleared by handleConnectResult
     * whatever the result, so it applies to one attempt only.
     */
    private boolean forceConnect;
    /**
     * Sent only with the reconnect method, which is used when the in-room flag is set.
     */
    private String roomCode;

    public void updateRoomCode(String roomCode) {
        this.roomCode = roomCode;
    }

    private int state = State.STOPED;

    public boolean isConnected() {
        return state == State.CONNECTED;
    }

    /**
     * Fires every 5 seconds on the Timer thread. It calls reconnect only when the session is
     * stopped, the network flag is up, a token and a user id exist, and the in-room flag is set.
     */
    class ConnectionCheck extends TimerTask {
        @Override
        public void run() {
            if (!isConnected()&&state == State.STOPED) {
                String TOKEN = SettingUtils.getInstance().getKeyToken();
                String userId = SettingUtils.getInstance().ownUid();
                if (isNetworkConnected && TOKEN != null && !TOKEN.isEmpty()
                        && !TextUtils.isEmpty(userId)) {
                    if (Contents.IS_IN_ROOM_MEETING) {
                        WebSocketUtils.this.reconnect();
                    }
                }
            }
        }
    }

    /**
     * Creates the timer only once. closeConnect cancels it and nulls it only when the login is
     * invalid, so a later successful connect can start it again.
     */
    private void startTimer() {
        if (mTimer == null) {
            mTimer = new Timer();
            mTimer.schedule(new ConnectionCheck(), 0, 5000);
        }
    }

    /**
     * Source-retention int constants; the compiler does not restrict state to these values.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface State{
        int STOPED = 1;
        int CONNECTING = 2;
        int CONNECTED = 3;
    }

    /**
     * IDLE before any bind, BINDING once bindService has been called, PENDING_CONNECT when
     * reconnect ran before the bind finished, and BINDED after onServiceConnected.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface BinderState{
        int IDLE = 1;
        int BINDING = 2;
        int PENDING_CONNECT = 3;
        int BINDED = 4;
    }

    private int binderState = BinderState.IDLE;

    /**
     * Starts true, so the first reconnect is not blocked before any network status has been
     * reported.
     */
    private boolean isNetworkConnected = true;

    public boolean isNetworkConnected() {
        return isNetworkConnected;
    }
    /**
     * A true value triggers reconnect right away. A false value only stores the flag, which then
     * stops reconnect and ConnectionCheck from opening a socket.
     */
    public void setNetworkConnected(boolean isNetworkConnected) {
        this.isNetworkConnected = isNetworkConnected;
        if(this.isNetworkConnected){
            BoardLog.i(TAG,"setNetworkConnected");
            reconnect();
        }

    }


    /**
     * 服务连接的回调
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        // Stores the binder and service, and installs the socket callbacks before acting on a
        // pending reconnect, so an onOpen from that reconnect already reaches this class.
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            BoardLog.e(TAG,"serviceConnection, onServiceConnected");
            binder = (MiWebSocketClientService.MiWebSocketClientBinder) iBinder;
            jWebSClientService = binder.getService();
            //设置JWebSClientService回调
            jWebSClientService.setMiWebSocketClientServiceListener(new MiWebSocketClientService.OnMiWebSocketClientServiceListener() {
                @Override
                public void onOpen() {
                    BoardLog.i(TAG,"serviceConnection onOpen:"+state);
                    WebSocketUtils.this.onOpen();
                }

                @Override
                public void onMessage(final String message) {
                    WebSocketUtils.this.onReceive(message);
                }

                // A close while connected tears the session down, tells network observers, and
                // reconnects when in a room. A close while connecting or stopped only marks the
                // state stopped and fails pending requests at once instead of waiting for the
                // timeout sweep.
                @Override
                public void onClose() {
                    BoardLog.i(TAG,"serviceConnection onClose:"+state);
                    if (state == State.CONNECTED) {
                        closeConnect();

                        myHandler.removeCallbacks(heartBeatRunnable);
                        NetStateChangeReceiver.getInstance().notifyWebDisObserver("websocket onClose");
                        if (Contents.IS_IN_ROOM_MEETING) {
                            BoardLog.i(TAG,"serviceConnection reconnect in room");
                            WebSocketUtils.this.reconnect();
                        }

                    } else {
                        state = State.STOPED;
                        clearPendingRequest();
                    }

                }

                // Same teardown as onClose for a connected session; in the other branch it sets
                // the state to stopped and leaves pending requests to the timeout sweep or a later
                // closeConnect.
                @Override
                public void onErr() {
                    BoardLog.i(TAG,"serviceConnection onErr:"+state);
                    if (state == State.CONNECTED) {
                        closeConnect();

                        myHandler.removeCallbacks(heartBeatRunnable);
                        NetStateChangeReceiver.getInstance().notifyWebDisObserver("websocket onErr");
                        if (Contents.IS_IN_ROOM_MEETING) {
                            WebSocketUtils.this.reconnect();
                        }
                    } else {
                        state = State.STOPED;
                    }

                }
            });

            // jWebSClientService is already set at this point, so this reconnect gets past its
            // unbound branch and opens the socket. binderState changes to BINDED only afterwards.
            if(binderState == BinderState.PENDING_CONNECT){
                WebSocketUtils.this.reconnect();
            }
            binderState = BinderState.BINDED;
        }

        // Only logs; binder and jWebSClientService keep their old values.
        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            BoardLog.i(TAG,"serviceConnection onServiceDisconnected");
        }
    };

    /**
     * Keeps at most one entry per object and method, compared by identity. Registering the same
     * object again only replaces its listener, and a call with any null argument is ignored. The
     * map is written only for a new entry, since an existing list is changed in place.
     */
    public void addServerRequestListener(Object object, String method, OnServiceRequest listener) {
        synchronized (serverNotify) {
            if (object == null || method == null || listener == null) {
                return;
            }

            ArrayList<ServerNotifyObject> objectList = serverNotify.get(method);
            if (objectList == null) {
                objectList = new ArrayList<>();
            }
            ServerNotifyObject entry = null;
            for (ServerNotifyObject existing : objectList) {
                if (existing.object == object) {
                    existing.listener = listener;
                    entry = existing;
                    break;
                }
            }

            if (entry == null) {
                entry = new ServerNotifyObject(object, method, listener);
                objectList.add(entry);
                serverNotify.put(method, objectList);
            }
        }
    }

    /**
     * With a method given, it removes the object from that method only; with a null method, it
     * removes the object from every method. An empty list has its key removed, so
     * serverNotify.size() counts only methods that have listeners.
     */
    public void removeServerRequestListener(Object object, String method) {
        synchronized (serverNotify) {
            if (object == null) {
                return;
            }
            if (method != null) {
                ArrayList<ServerNotifyObject> objectList = serverNotify.get(method);
                if (objectList != null) {
                    for (ServerNotifyObject entry : objectList) {
                        if (entry.object == object) {
                            // The break right after removal is required: the for-each would throw
                            // ConcurrentModificationException if it went on over the changed list.
                            // A single match is enough, because addServerRequestListener keeps one
                            // entry per object.
                            objectList.remove(entry);
                            if (objectList.size() > 0) {
                                serverNotify.put(method, objectList);
                            } else {
                                serverNotify.remove(method);
                            }
                            break;
                        }
                    }
                }
            } else {
                // Keys are copied first because serverNotify.remove inside the loop would
                // otherwise change the key set being iterated.
                ArrayList<String> keySetList = new ArrayList<>();
                keySetList.addAll(serverNotify.keySet());
                for (String key : keySetList) {
                    ArrayList<ServerNotifyObject> objectList = serverNotify.get(key);
                    if (objectList != null) {
                        for (ServerNotifyObject entry : objectList) {
                            if (entry.object == object) {
                                objectList.remove(entry);
                                if (objectList.size() > 0) {
                                    serverNotify.put(key, objectList);
                                } else {
                                    serverNotify.remove(key);
                                }
                                break;
                            }
                        }
                    }
                }
                BoardLog.i(TAG,"removeServerRequestListener end serverNotify:" + serverNotify.size());
            }
        }
    }

    /**
     * The flag is read only when connect builds its parameter. reconnect opens a socket only from
     * STOPED with the socket closed, so on a live session the flag waits for the next connect.
     */
    public void setForceConnect(boolean force) {
        forceConnect = force;
        BoardLog.i(TAG,"setForceConnect");
        reconnect();

    }

    /**
     * Guard posted on mWorkHandler against a connect that never completes: reconnect posts a
     * 10-second one for the socket opening, and connect replaces it with a 3-second one for the
     * server reply.
     */
    private Runnable connectRunnable;
    /**
     * Cancels the open guard first, then sends the login request only while CONNECTING with the
     * service bound and a token and user id present; any other case closes the socket.
     */
    private void onOpen() { //连接ws成功回调

        if(mWorkHandler != null && connectRunnable != null){
            mWorkHandler.removeCallbacks(connectRunnable);
        }
        connectRunnable = null;

        BoardLog.i(TAG,"onOpen connect state " + state);
        // For example, if closeConnect ran while the socket was still opening, state is already
        // STOPED here, so the freshly opened socket is closed again.
        if (state != State.CONNECTING || binder == null || jWebSClientService == null) {
            closeConnect();
            return;
        }
        BoardLog.i(TAG,"onOpen send connect");
        String TOKEN = SettingUtils.getInstance().getKeyToken();
        String userId = SettingUtils.getInstance().ownUid();
        if (TOKEN == null || TOKEN.isEmpty() || TextUtils.isEmpty(userId)) {
            closeConnect();
            return;
        }

        jWebSClientService = binder.getService();    //获取Service实例
        BoardLog.i(TAG,"onOpen get service:"+jWebSClientService.isOpen());
        //发送token
        if (jWebSClientService.isOpen()) {
            BoardLog.i(TAG,"onOpen isOpen");
            try {
                connect(TOKEN, userId);
            } catch (Exception e) {
                BoardLog.i(TAG,"onOpen err:"+e);
                closeConnect();
            }
        } else {
            closeConnect();
        }
    }


    /**
     * Reschedules itself every HEART_BEAT_RATE ms until closeConnect or a socket close or error
     * removes it; isSuccess is set to true by the next ping response.
     */
    private Runnable heartBeatRunnable = new Runnable() {
        @Override
        public void run() {
            WebSocketUtils.this.sendPing(20);
            myHandler.postDelayed(heartBeatRunnable, HEART_BEAT_RATE);
            isSuccess = false;
        }
    };

    /**
     * Records t1 for the clock estimate in webPingResult; the timeout is in seconds and is
     * converted to milliseconds. The ping response is recognised by method name, not by a
     * listener, and its seq entry is removed when it arrives or when it times out.
     */
    public void sendPing(int timout) {
        WsHeartbeat data = new WsHeartbeat();
        data.lastMsgSeq = requestSeq;
        t1 = SystemClock.elapsedRealtime();
        send("ping", data, timout * 1000, null);

    }
    private Boolean isSuccess = false;

    /**
     * Uses forceSend because send would keep re-posting the request while state is CONNECTING. It
     * then arms a 3-second guard that closes and reconnects if no connect result arrives in time.
     */
    private void connect(String token, String id) {

        if (jWebSClientService == null) {
            BoardLog.i(TAG,"connect service invalid");
            return;
        }
        if (token == null || token.isEmpty() || TextUtils.isEmpty(id)) {
            closeConnect();
            return;
        }
        WsConnectParam data = new WsConnectParam();
        data.token = token;
        data.userId = id;
        data.appVersion = "2";
        data.force = forceConnect;
        // While the in-room flag is set, it sends reconnect with roomCode; otherwise it sends a
        // plain connect without a room.
        if (Contents.IS_IN_ROOM_MEETING) {
            data.roomCode = roomCode;
            BoardLog.i(TAG,"connect onOpen, in, reconnect:"+roomCode);
            forceSend("reconnect", data);
        } else {
            BoardLog.i(TAG,"connect onOpen, out, connect");
            forceSend("connect", data);
        }

        if(mWorkHandler != null){
            // 连接结果超时未返回则重连
            connectRunnable = () -> {
                if (state == State.CONNECTING || jWebSClientService == null || !jWebSClientService.isOpen()) {
                    BoardLog.i(TAG, "connect timeout, redo");
                    closeConnect();
                    reconnect();
                }
            };
            mWorkHandler.postDelayed(connectRunnable, 3000);
        }

    }

    /**
     * Any connect or reconnect reply cancels the guard. A zero code marks the session connected
     * and starts a quick 3-second ping, the heartbeat, the timeout sweep after one second, and the
     * reconnect check timer. A non-zero code closes the session: 1003 or 1004 stops there, 1005 or
     * 2010 clears the in-room flag so the retry sends a plain connect, and any other code retries
     * as it is.
     */
    private void handleConnectResult(WsResponse response){
        int code = response.code;

        if(mWorkHandler != null && connectRunnable != null){
            mWorkHandler.removeCallbacks(connectRunnable);
        }
        connectRunnable = null;
        forceConnect = false;


        if (code != 0) {
            BoardLog.i(TAG,"handleConnectResult code:" + code);
            closeConnect();
            if (code == 1003 || code == 1004) {
                // 不重连
            } else if (code == 1005 || code == 2010) {
                Contents.IS_IN_ROOM_MEETING = false;
                BoardLog.i(TAG,"handleConnectResult, leaved, reconnect");
                WebSocketUtils.this.reconnect();
            } else{
                BoardLog.i(TAG,"handleConnectResult，reconnect");
                WebSocketUtils.this.reconnect();
            }

        } else {
            state = State.CONNECTED;
            BoardLog.i(TAG,"handleConnectResult start");
            sendPing(3);
            myHandler.postDelayed(heartBeatRunnable, HEART_BEAT_RATE);
            mWorkHandler.postDelayed(workRunnable, 1000);
            startTimer();
        }
    }

    /**
     * Parses the frame; an unparsable frame is only logged. Frames of type response are matched to
     * a request by seq, and all others are treated as pushes whose seq must parse as a long.
     */
    public void onReceive(final String message) {
        WsResponse response = JsonUtil.fromJson(message, WsResponse.class);
        StringBuilder sb = new StringBuilder();
        sb.append("---receive:");
        if (response != null) {
            sb.append(response.method + " << " + message);
        } else {
            sb.append(message);
        }
        BoardLog.i(TAG,sb.toString());
        if (response == null) {
            return;
        }
        //收到Response
        if (response.type.equalsIgnoreCase("response")) {
            //收到响应
            String seq = response.seq;

            // Connect results and pings are handled internally, yet their seq entries are still
            // removed below like any other response.
            if (response.method.equalsIgnoreCase("connect") ||
                    response.method.equalsIgnoreCase("reconnect")) {
                handleConnectResult(response);
            } else if (response.method.equalsIgnoreCase("ping")) {
                isSuccess = true;
                t2 = SystemClock.elapsedRealtime();
                webPingResult(JsonUtil.fromJson(response.data.toString(), WsHeartbeat.class));

            } else {
                OnWebRequestListener onWebRequestListener;
                synchronized (mRequestMap) {
                    // Read under the mRequestMap monitor because both maps share that lock.
                    onWebRequestListener = mListenerMap.get(seq);//根据seq找到请求的监听器
                }
                if (onWebRequestListener != null) {
                    myDataHandler.post(() -> {
                        if (response.code == 0) {
                            onWebRequestListener.onWebRequest(response.method, response.data);
                        } else {
                            onWebRequestListener.onWebRequestErr(response.code, response.method, response.err);
                        }
                    });
                } else {
                    BoardLog.i(TAG,"---receive: mListenerMap size" + mListenerMap.size() + ",onWebRequestListener:" + onWebRequestListener);
                }
            }
            // Removal happens after the callback has been posted. If the sweep already timed the
            // request out, the listener lookup above found nothing and the response was only
            // logged.
            synchronized (mRequestMap) {
                mRequestMap.remove(seq);
                mListenerMap.remove(seq);
            }

        } else {//推送消息
            long serverSeq = Long.parseLong(response.seq);
            BoardLog.i(TAG,"---onReceive, seq:"+requestSeq+", serverSeq："+serverSeq);
            // offline or squeeze.offline closes the session and resets requestSeq to 0; nothing
            // here reconnects, and the method is not passed to push listeners.
            if(response.method.equals("offline") || response.method.equals("squeeze.offline")){
                BoardLog.i(TAG,"---onReceive, offline");
                closeConnect();
                requestSeq = 0;
                return;
            }

            BoardLog.i(TAG,"receive myResultList:"+myResultList.size());

            // With an empty buffer, the push is delivered at once and requestSeq jumps to its seq,
            // even across a gap: requestSeq 5 and a push with seq 9 give requestSeq 9. When
            // messages are already buffered, a non-negative seq is queued behind them and a pull
            // is checked. A negative seq is delivered directly without ordering.
            boolean deliverNow = false;
            synchronized (myResultList) {
                if (myResultList.size() == 0) {
                    requestSeq = serverSeq;
                    deliverNow = true;
                } else if (serverSeq >= 0) {
                    myResultList.add(response);
                }
            }
            if (deliverNow) {
                notifyServerRequest(response.method, response.data);
                return;
            }else if(serverSeq>=0){
                checkNeedPullMsg();
            }else if(serverSeq<0){
                notifyServerRequest(response.method, response.data);
            }
        }
    }


    /**
     * Returns at once when any listener is registered. Otherwise it waits up to 10 seconds on
     * serverNotify; wait releases the monitor, including the hold from notifyServerRequest, so
     * other threads can register meanwhile, and the wait ends early when unlockNotify is called.
     */
    private void lockNotify(){

        synchronized (serverNotify) {
            if(serverNotify.size()>0){
                return;
            }
        }
        BoardLog.i(TAG,"lockNotify");
        try{
            synchronized (serverNotify) {
                serverNotify.wait(10 * 1000);
            }
        }catch (Exception e){
            BoardLog.e(TAG,"lockNotify err:"+e.getMessage());
        }
    }

    /**
     * notify wakes a single waiting thread, so each call releases at most one held push.
     */
    public void unlockNotify(){
        BoardLog.i(TAG,"unlockNotify");
        try{
            synchronized (serverNotify) {
                serverNotify.notify();
            }
        }catch (Exception e){
            BoardLog.e(TAG,"unlockNotify err:"+e.getMessage());
        }
    }


    /**
     * Posts one main-thread call per registered listener. entry.listener is read when the post
     * runs, so a listener replaced in between gets the call. A method with no listeners is dropped
     * without any error.
     */
    private void notifyServerRequest(String method, Object data) {
        if (method == null) {
            return;
        }
        synchronized (serverNotify) {
            // The main looper is not held waiting for a listener.
            if (Looper.myLooper() != Looper.getMainLooper()) {
                lockNotify();
            }
            ArrayList<ServerNotifyObject> objectList = serverNotify.get(method);
            if (objectList != null) {
                for (ServerNotifyObject entry : objectList) {
                    myDataHandler.post(() -> {
                        if (entry.listener != null) {
                            entry.listener.onServiceResponse(method, data);
                        }
                    });
                }
            }
        }
    }

    /**
     * Starts a pull only when the buffer holds a message and no pull is in flight. The range runs
     * from requestSeq+1 to one below the buffered head, and never ends below its start. With
     * requestSeq 10 and head 15 it pulls 11..14; with head 11 the end 10 is raised to 11, giving
     * 11..11.
     */
    private void checkNeedPullMsg() {
        boolean needPull = false;
        synchronized (myResultList) {
            if (myResultList.size() > 0) {
                WsResponse response = myResultList.get(0);
                if (pullNumber < 0) {
                    long serverSeq = Long.parseLong(response.seq);
                    pullNumber = serverSeq - 1;
                    if (pullNumber < requestSeq + 1) {
                        pullNumber = requestSeq + 1;
                    }
                    needPull = true;
                }
            }
        }
        if (needPull) {
            WsHeartbeat param = new WsHeartbeat();
            BoardLog.i(TAG,"checkNeedPullMsg requestSeq："+(requestSeq+1) + " pullNumber:"+pullNumber);
            param.startSeq = requestSeq + 1;
            param.endSeq = pullNumber;
            // A failed pull while connected is treated as an empty result, so the sequence still
            // moves forward; while disconnected only pullNumber is reset, and the next pull starts
            // from the old requestSeq.
            send("pull.msg", param, 3000, new OnWebRequestListener() {
                @Override
                public void onWebRequest(String method, JsonObject data) {
                    handlePullMsgResult(data);
                }

                @Override
                public void onWebRequestErr(int code, String method, String err) {
                    BoardLog.e(TAG,"CheckNeedPullMsg err pullNumber："+pullNumber);
                    if(isConnected()) {
                        handlePullMsgResult(null);
                    }else {
                        synchronized (myResultList){
                            WebSocketUtils.this.pullNumber = -1;
                        }
                    }
                }
            });

        }
    }

    /**
     * Delivers the pulled messages, or posts a refresh on failure. It then sets requestSeq to the
     * pulled end either way and drains the buffer: the next consecutive seq is delivered, older
     * ones are dropped, and a gap stops the drain. With requestSeq 14 and buffered 15, 16 and 18,
     * it delivers 15 and 16, stops at 18, and the next pull asks for 17..17.
     */
    private void handlePullMsgResult(Object data) {
        synchronized (myResultList) {
            if (pullNumber >= 0) {
                if (data != null) {
                    PullMsgBean pullMsgBean = JsonUtil.fromJson(data.toString(), PullMsgBean.class);
                    if (pullMsgBean.getMsg_list() != null) {
                        List<PullMsgBean.MsgListBean> list = pullMsgBean.getMsg_list();
                        PullMsgBean.MsgListBean msgListBean = null;
                        for (int i = 0; i < list.size(); i++) {
                            msgListBean = list.get(i);
                            // Delivery happens while holding myResultList, so a lockNotify wait
                            // inside notifyServerRequest also holds back other seq updates for up
                            // to 10 seconds.
                            notifyServerRequest(msgListBean.getMethod(), msgListBean.getData());
                        }
                    }
                } else { //拉取消息失败，通知监听器刷新
                    myDataHandler.post(() -> NetStateChangeReceiver.getInstance().notifyWebObserver(true, "pull msg fail, notify"));
                }
                BoardLog.i(TAG,"handlePullMsgResult before requestSeq:"+requestSeq+" pullNumber:"+pullNumber);
                requestSeq = pullNumber;
                pullNumber = -1;//拉取结束，释放索引

            }
            long resultSeq = requestSeq;
            while (myResultList.size() > 0) {
                WsResponse result = myResultList.get(0);
                long serverSeq = Long.parseLong(result.seq);
                if (resultSeq + 1 == serverSeq) {
                    notifyServerRequest(result.method, result.data);
                    myResultList.remove(0);
                    resultSeq = serverSeq;
                } else if (serverSeq > resultSeq) {
                    break;
                } else {
                    myResultList.remove(0);
                }
            }
            requestSeq = resultSeq;
            BoardLog.i(TAG,"handlePullMsgResult after requestSeq:"+requestSeq);
        }
        checkNeedPullMsg();
    }

    /**
     * elapsedRealtime values at the last ping send and at its response.
     */
    private long t1, t2;

    /**
     * When the server sends a timestamp, it is paired with the midpoint of the ping round trip: t1
     * 1000 and t2 1200 give a local time of 1100. If the server's lastMsgSeq is ahead, a pull
     * covers the gap, so requestSeq 7 against 10 pulls 8..10. If it is behind, requestSeq drops to
     * the server value and observers are told to refresh; equal values do nothing.
     */
    private void webPingResult(WsHeartbeat param) {
        long seq = param.lastMsgSeq;
        if(param.timestamp>0 ) {
            BoardManagerControl.getInstance().setLocalTs((t2 + t1) / 2);
            BoardManagerControl.getInstance().setServerTs(param.timestamp);
        }
        BoardLog.i(TAG,"webPingResult seq:"+seq+", requestSeq:"+requestSeq);
        // pullNumber is checked before the lock and again inside it, so two ping replies cannot
        // both start a pull.
        if (seq >= requestSeq + 1 && pullNumber < 0) {
            boolean needPull = false;
            synchronized (myResultList) {
                if (pullNumber < 0) {
                    pullNumber = seq;
                    needPull = true;
                }
            }
            if (needPull) {
                BoardLog.i(TAG,"webPingResult need pull, requestSeq:"+(requestSeq+1) + " pullNumber:"+pullNumber);
                WsHeartbeat pullParam = new WsHeartbeat();
                pullParam.startSeq = requestSeq + 1;
                pullParam.endSeq = pullNumber;
                send("pull.msg", pullParam, 3000, new OnWebRequestListener() {
                    @Override
                    public void onWebRequest(String method, JsonObject data) {
                        handlePullMsgResult(data);
                    }

                    @Override
                    public void onWebRequestErr(int code, String method, String err) {
                        BoardLog.e(TAG,"webPingResult, pull error, pullNumber："+pullNumber);
                        if(isConnected()) {
                            handlePullMsgResult(null);
                        }else {
                            synchronized (myResultList){
                                WebSocketUtils.this.pullNumber = -1;
                            }
                        }
                    }
                });
            }
        } else if (requestSeq > seq) {
            //状态不对，刷新服务器
            synchronized (myResultList) {
                requestSeq = seq;
                pullNumber = -1;
            }
            myDataHandler.post(() -> NetStateChangeReceiver.getInstance().notifyWebObserver(true, "unexpected seq, refresh"));
        }
    }

    /**
     * Always called on the main thread. Besides server codes, this class itself reports 900 for a
     * local timeout, 901 when the worker is missing, and 902 when a pending request is cleared.
     */
    public interface OnWebRequestListener {
        void onWebRequest(String method, JsonObject data);

        void onWebRequestErr(int code, String method, String err);
    }

    /**
     * Receives pushed or pulled messages for a registered method; data is whatever the response or
     * the pulled entry carried.
     */
    public interface OnServiceRequest {
        void onServiceResponse(String method, Object data);
    }

    /**
     * object is the identity key used to replace or remove an entry, and listener is mutable so
     * that re-registering can swap it; lookups use the serverNotify key rather than method.
     */
    private class ServerNotifyObject {
        Object object;
        String method;
        OnServiceRequest listener;

        public ServerNotifyObject(Object object, String method, OnServiceRequest listener) {
            this.object = object;
            this.method = method;
            this.listener = listener;
        }
    }


    /**
     * Lazy and synchronized. The first call starts and binds the service, creates the worker
     * thread, and fixes the looper that myHandler uses.
     */
    public static synchronized WebSocketUtils getInstance() {
        if (mWebSocket == null) {
            mWebSocket = new WebSocketUtils();
        }

        return mWebSocket;
    }

    private WebSocketUtils() {
        init();
    }

    /**
     * static synchronized, so concurrent senders never receive the same number.
     */
    private static synchronized long nextSeq() {
        return ++SEQ;
    }

    /**
     * Skips the state checks and the timeout bookkeeping, so these messages get no listener or
     * timeout and their replies are recognised by method name. Nothing is sent while the socket is
     * closed.
     */
    private void forceSend(String method, Object data) {
        if (jWebSClientService == null || !jWebSClientService.isOpen()) {
            BoardLog.i(TAG,"forceSend, service invalid:"+method);
            return;
        }
        WsRequest request = new WsRequest().initRequest();
        request.seq = TAG_DEFAULT + "_" + nextSeq();
        request.method = method;
        if (data != null && !data.equals("")) {
            request.data = data;
        }

        String wsJSON = JsonUtil.toJson(request);

        BoardLog.i(TAG,"---fsend:" + method);
        jWebSClientService.sendMsg(wsJSON);
    }
    /**
     * Fails with 901 when the method is null or the worker thread is missing. While binding or
     * connecting, it retries every 100 ms, and that waiting time does not count toward the
     * timeout, because firstTime is only set once the request is actually built. A timeout of 0
     * becomes 8000 ms. The request is registered before sendMsg, so a fast response always finds
     * its listener.
     */
    public void send(final String method, Object data, int timeout, OnWebRequestListener onWebRequestListener) {
        if (method == null || mWorkHandler == null) {
            BoardLog.w(TAG,"send uninit:"+method+", work:"+mWorkHandler);
            if (onWebRequestListener != null) {
                myDataHandler.post(() -> onWebRequestListener.onWebRequestErr(901, method, "websocket uninit"));
            }
            return;
        }
        // && binds tighter than ||, so this retries when the service is unbound but a bind has
        // started, or whenever state is CONNECTING.
        if(jWebSClientService == null && binderState != BinderState.IDLE || state == State.CONNECTING){
            BoardLog.w(TAG,"send wrong state pending:"+method + ", state:"+state);
            int pendingTimeout = timeout;
            mWorkHandler.postDelayed(() -> {
                send(method, data, pendingTimeout, onWebRequestListener);
            }, 100);
            return;
        }

        if (timeout == 0) {
            timeout = 8000;
        }
        WsRequest request = new WsRequest().initRequest();

        long reqSeq = nextSeq();
        String seq;

        String userId = SettingUtils.getInstance().getKeyUserId();
        if (userId == null) {
            userId = "0";
        }
        // The seq is the stored user id, or "0" when there is none, followed by the global
        // counter, such as "0_" plus the next SEQ.
        seq = userId + "_" + reqSeq;
        request.seq = seq;
        request.method = method;
        if (data != null && !data.equals("")) {
            request.data = data;
        } else {
            request.data = new JsonObject();
        }
        request.timeout = timeout;
        request.firstTime = System.currentTimeMillis();

        String wsJSON = JsonUtil.toJson(request);
        BoardLog.i(TAG,"---send:" + method + " >> " + wsJSON);
        synchronized (mRequestMap) {
            mRequestMap.put(seq, request);

            if (onWebRequestListener != null) {
                mListenerMap.put(seq, onWebRequestListener);
            }
        }
        jWebSClientService.sendMsg(wsJSON);
    }

    /**
     * Only acts while binder is null. reconnect calls it again only from BinderState.IDLE, and
     * createWorkThread ignores repeat calls.
     */
    public void init() {
        if (binder == null) {
            startMiWebSClientService();
            bindService();
            createWorkThread();
        }
    }

    /**
     * Runs every second on the worker thread. A request is dropped with code 900 once more than
     * its timeout has passed: with firstTime 10000 and timeout 3000, it goes at time 13001.
     * Started on a successful connect and removed by closeConnect.
     */
    private Runnable workRunnable = new Runnable() {
        @Override
        public void run() {
            synchronized (mRequestMap) {
                ArrayList<String> seqs = new ArrayList<>(mRequestMap.keySet());
                for (String seq : seqs) {
                    WsRequest request = mRequestMap.get(seq);
                    if (request == null) {
                        continue;
                    }
                    if (System.currentTimeMillis() - request.firstTime > request.timeout) {//延迟时间大于规定时间
                        BoardLog.e(TAG,"remove:" + request.method + " for " + request.timeout + ", map:" + mRequestMap);
                        if (request.seq != null) {
                            OnWebRequestListener listener = mListenerMap.get(request.seq);
                            if (listener != null) {
                                myDataHandler.post(() -> listener.onWebRequestErr(900, request.method, "local timeout"));
                            }
                            mRequestMap.remove(request.seq);
                            mListenerMap.remove(request.seq);
                        }

                    }
                }
            }
            mWorkHandler.postDelayed(this, 1000);

        }
    };

    /**
     * getLooper blocks until the started thread has prepared its looper, so mWorkHandler is usable
     * as soon as this returns.
     */
    private void createWorkThread() {
        if (workerThread != null) {
            return;
        }

        HandlerThread workerThread = new HandlerThread("myTimeOut.looper");
        this.workerThread = workerThread;
        workerThread.start();
        Looper looper = workerThread.getLooper();
        mWorkHandler = new Handler(looper);
    }

    /**
     * Checks run in order: a valid login; a bound service, otherwise it binds and marks a pending
     * connect; then network and token, otherwise it closes. Only a STOPED session with a closed
     * socket starts opening, so calls while connecting or connected do nothing.
     */
    public void reconnect() {
        BoardLog.i(TAG,"reconnect:"+state+", from:"+ TimUtils.getStack());
        String userId = SettingUtils.getInstance().ownUid();
        if (!SettingUtils.getInstance().isKeyTokenValid() || TextUtils.isEmpty(userId)) { //设置无效，不需要再连接
            BoardLog.w(TAG,"reconnect, invalid login");
            return;
        }
        if(binder == null || jWebSClientService == null){
            if(binderState == BinderState.IDLE){
                BoardLog.i(TAG,"reconnect, reinit");
                init();
            }
            // This overwrites the BINDING value that init just set, so onServiceConnected sees
            // PENDING_CONNECT and runs reconnect once the bind completes.
            binderState = BinderState.PENDING_CONNECT;
            BoardLog.i(TAG,"reconnect, service unbind, pending connect");
            return;
        }
        String TOKEN = SettingUtils.getInstance().getKeyToken();
        if (!isNetworkConnected||TOKEN == null || TOKEN.isEmpty()) {
            closeConnect();
            return;
        }
        jWebSClientService = binder.getService();// 获取Service实例
        if (state == State.STOPED && !jWebSClientService.isOpen()) {
            BoardLog.i(TAG,"reconnect initSocketClient");
            state = State.CONNECTING;
            jWebSClientService.initSocketClient();

            if(mWorkHandler != null) {
                if(connectRunnable != null){
                    mWorkHandler.removeCallbacks(connectRunnable);
                }

                // This 10-second guard covers the socket opening; onOpen cancels it, and connect
                // then arms its own 3-second guard for the server reply.
                connectRunnable = () -> {
                    if (state == State.CONNECTING || jWebSClientService == null || !jWebSClientService.isOpen()) {
                        closeConnect();
                        reconnect();
                    }
                };

                mWorkHandler.postDelayed(connectRunnable, 10000);
            }
        }
    }

    /**
     * 绑定服务
     */
    private void bindService() {
        // BIND_AUTO_CREATE creates the service if it is not running. binderState becomes BINDING
        // even when bindService returns false.
        Intent bindIntent = new Intent(Util.getApp(), MiWebSocketClientService.class);
        boolean result = Util.getApp().bindService(bindIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        binderState = BinderState.BINDING;
        BoardLog.i(TAG,"bindService:"+result);
    }

    /**
     * 开启WebSClientService服务
     */
    private void startMiWebSClientService() {
        // On API 21 and above it schedules a periodic job with id 1 for the service, at the
        // platform minimum period from API 24 and every 5 minutes below that, with a 30-second
        // linear backoff. It then starts the service, in the foreground from API 26.
        BoardLog.i(TAG,"startMiWebSClientService");
        if (binder == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                JobInfo.Builder builder = new JobInfo.Builder(1, new ComponentName(Util.getApp(), MiWebSocketClientService.class));
                builder.setMinimumLatency(0)
                        .setBackoffCriteria(30000, 0);//30 SEC
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    builder.setPeriodic(JobInfo.getMinPeriodMillis(), JobInfo.getMinFlexMillis());
                } else {
                    builder.setPeriodic(TimeUnit.MINUTES.toMillis(5));
                }
                JobScheduler jobScheduler = (JobScheduler) Util.getApp().getSystemService(Context.JOB_SCHEDULER_SERVICE);
                if (jobScheduler != null) {
                    jobScheduler.schedule(builder.build());
                }
            }

            Intent intent = new Intent(Util.getApp(), MiWebSocketClientService.class);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Util.getApp().startForegroundService(intent);
            } else {
                Util.getApp().startService(intent);
            }
        }
    }

    /**
     * Sends disconnect only from a connected session outside a room, then stops all timers and
     * guards, closes the socket and fails pending requests. The 5-second check timer is stopped
     * only when the login is no longer valid.
     */
    public void closeConnect() {
        BoardLog.i(TAG,"closeConnect:"+state);
        int oldState = state;

        //只有没进房间才发送断开
        if(jWebSClientService!=null&&jWebSClientService.isOpen()&& state == State.CONNECTED && !Contents.IS_IN_ROOM_MEETING) {
            forceSend("disconnect", null);
        }
        state = State.STOPED;
        // When closing from CONNECTING, the posted guard is not removed. When it fires, it finds
        // the socket closed and itself runs closeConnect and reconnect.
        if(oldState != State.CONNECTING && mWorkHandler != null && connectRunnable != null){
            mWorkHandler.removeCallbacks(connectRunnable);
        }
        mWorkHandler.removeCallbacks(workRunnable);

        if (myHandler!=null&&heartBeatRunnable != null) {
            myHandler.removeCallbacks(heartBeatRunnable);
        }

        connectRunnable = null;
        if (jWebSClientService != null) {
            jWebSClientService.closeConnect();
        }
        clearPendingRequest();

        // After an ordinary disconnect with a valid login the timer keeps running, so
        // ConnectionCheck can restore the session while in a room.
        String userId = SettingUtils.getInstance().ownUid();
        if (!SettingUtils.getInstance().isKeyTokenValid() || TextUtils.isEmpty(userId)) { //设置无效，不需要再连接
            if (mTimer != null) {
                mTimer.cancel();
            }
            mTimer = null;
        }
    }

    /**
     * Posts code 902 to each waiting listener, with an empty method when the request entry is
     * missing, then clears both maps under the shared lock. The pendingMethod copy is needed
     * because the lambda requires an effectively final variable.
     */
    private void clearPendingRequest() {
        BoardLog.i(TAG,"clearPendingRequest:"+state);
        synchronized (mRequestMap) {

            ArrayList<String> seqs = new ArrayList<String>(mListenerMap.keySet());
            for (String seq : seqs) {
                OnWebRequestListener listener = mListenerMap.get(seq);

                if (listener != null) {
                    String errMethod = "";
                    WsRequest request = mRequestMap.get(seq);
                    if (request != null && request.method != null) {
                        errMethod = request.method;
                    }
                    String pendingMethod = errMethod;
                    myDataHandler.post(() -> listener.onWebRequestErr(902, pendingMethod, "pending closed"));
                }
            }
            mRequestMap.clear();
            mListenerMap.clear();
        }
    }
}
