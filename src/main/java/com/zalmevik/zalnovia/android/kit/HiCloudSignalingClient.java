/*
 * Runs the client side of a JSON-over-WebSocket room signaling protocol. It opens the socket,
 * joins a room and keeps a heartbeat going. It also sends publish, subscribe, negotiate and other
 * requests, and turns server responses and notifications into SignalingEvents callbacks. Most
 * public methods, and all socket callbacks, hand their work to signalingThread as tasks, so
 * connection state, the session id and the pending-request list change inside those tasks. Every
 * outgoing message is stored with a delayed timeout task; a response with the same name and
 * request id cancels it, and an expired one is resent, reported as a disconnect (join, ping) or
 * dropped (updateRoom). The expected order is connectToRoom, then the join sent from onOpen, then
 * other requests, and finally leaveRoom, forceLeaveRoom or dispose.
 */
package com.zalmevik.zalnovia.android.kit;

import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;

import com.zalmevik.zalnovia.android.kit.dns.HiCloudDnsResolver;
import com.zalmevik.zalnovia.android.kit.engine.HiCloudRTCBase;
import com.ju.lib.datacommunication.network.http.HttpManager;
import com.ju.lib.datacommunication.network.http.core.HostInfo;

import java.net.InetAddress;
import java.net.URI;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import javax.net.SocketFactory;
import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.exceptions.WebsocketNotConnectedException;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.PeerConnection;

/**
 * Sends and receives signaling messages to/from the room server over a WebSocket.
 */
public class HiCloudSignalingClient {
    private static final String TAG = "HiCloudSignalingClient";

    /**
     * Result code of a successful response; parseServerMessageContent treats it, and
     * ERROR_ALREADY_PUBLISH on a publish response, as success and hands the response to its
     * parser.
     */
    public static final int ERROR_OK = 0;
    /**
     * Signaling error code, publish same label stream again will result in replacing old publish stream.
     */
    public static final int ERROR_ALREADY_PUBLISH = 10200;
    /**
     * Signaling error code, subscribing failed because the stream is not published.
     */
    public static final int ERROR_SUBSCRIBE_FAILED_NO_PUBLISH = 10400;
    private static final String WSS_PREFIX = "wss://";
    private static final String WS_PREFIX = "ws://";
    /**
     * Values of the top-level type field: outgoing messages are always request, and
     * parseServerMessage accepts only response or notify, treating response as the answer to a
     * saved request.
     */
    private static final String TYPE_REQUEST = "request";
    private static final String TYPE_RESPONSE = "response";
    private static final String TYPE_NOTIFY = "notify";

    /**
     * Values of the top-level name field. A request goes out under a name and its response comes
     * back under the same name, which removeSavedRequest uses for matching; names such as
     * userJoined or streamAdded are only read from notifications.
     */
    private static final String API_JOIN = "join";
    private static final String API_LEAVE = "leave";
    private static final String API_UPDATE_CLARITY_MODE = "updateRoom";
    private static final String API_PUBLISH = "publish";
    private static final String API_UPDATE = "update";
    private static final String API_UPDATE_INFO = "updateInfo";
    private static final String API_UNPUBLISH = "unpublish";
    private static final String API_SUBSCRIBE = "subscribe";
    private static final String API_UNSUBSCRIBE = "unsubscribe";
    private static final String API_NEGOTIATE = "negotiate";
    private static final String API_USER_JOINED = "userJoined";
    private static final String API_ROOM_UPDATED_NOTIFICATION = "roomUpdated";
    private static final String API_USER_LEFT = "userLeft";
    private static final String API_STREAM_ADDED = "streamAdded";
    private static final String API_STREAM_REMOVED = "streamRemoved";
    private static final String API_STREAM_UPDATED = "streamUpdated";
    private static final String API_INFO_UPDATED = "infoUpdated";
    private static final String API_MESSAGE = "message";
    private static final String API_UPDATE_LAYER = "updateSubLayer";
    private static final String API_SEND_HEART_BEAT = "ping";
    private static final String API_KICKED = "kick";
    private static final String API_LAYER_REQ_CHANGED = "layerReqChanged";
    private static final String API_SWITCH_ROLE = "role";
    private static final String API_UPDATE_NET_STATUS = "updateNetStat";
    private static final String API_NET_STATUS_CHANGED = "netStatChanged";

    // message types used to dispatch server messages
    private static final int SIGNALING_MESSAGE_TYPE_JOIN = 0;
    private static final int SIGNALING_MESSAGE_TYPE_USER_JOINED = 1;
    private static final int SIGNALING_MESSAGE_TYPE_UPDATE_VIDEO_CLARITY = 2;
    private static final int SIGNALING_MESSAGE_TYPE_UPDATE_ROOM_NOTIFICATION = 3;
    private static final int SIGNALING_MESSAGE_TYPE_HEART_BEAT = 4;
    private static final int SIGNALING_MESSAGE_TYPE_LEAVE = 5;
    private static final int SIGNALING_MESSAGE_TYPE_USER_LEFT = 6;
    private static final int SIGNALING_MESSAGE_TYPE_PUBLISH = 7;
    private static final int SIGNALING_MESSAGE_TYPE_STREAM_ADDED = 8;
    private static final int SIGNALING_MESSAGE_TYPE_UNPUBLISH = 9;
    private static final int SIGNALING_MESSAGE_TYPE_STREAM_REMOVED = 10;
    private static final int SIGNALING_MESSAGE_TYPE_SUBSCRIBE = 11;
    private static final int SIGNALING_MESSAGE_TYPE_UNSUBSCRIBE = 12;
    private static final int SIGNALING_MESSAGE_TYPE_NEGOTIATE_MESSAGE = 13;
    private static final int SIGNALING_MESSAGE_TYPE_UPDATE = 14;
    private static final int SIGNALING_MESSAGE_TYPE_UPDATE_INFO_RESPONSE = 15;
    private static final int SIGNALING_MESSAGE_TYPE_UPDATE_INFO_NOTIFICATION = 16;
    private static final int SIGNALING_MESSAGE_TYPE_UPDATE_LAYER = 17;
    private static final int SIGNALING_MESSAGE_TYPE_STREAM_UPDATED = 18;
    private static final int SIGNALING_MESSAGE_TYPE_MESSAGE = 19;
    private static final int SIGNALING_MESSAGE_TYPE_LAYER_REQ_CHANGED = 20;
    private static final int SIGNALING_MESSAGE_TYPE_NET_STATUS_CHANGED = 21;
    private static final int SIGNALING_MESSAGE_TYPE_UPDATE_NET_STATUS = 22;
    private static final int SIGNALING_MESSAGE_ROLE_RESPONSE = 23;
    private static final int SIGNALING_MESSAGE_KICK_NOTIFICATION = 24;

    /**
     * Keys inside the content object of requests, responses and notifications; one key can serve
     * several message kinds, e.g. publishID appears in publish, unpublish, subscribe and stream
     * notifications.
     */
    private static final String CONTENT_MEETING_ID = "meetingID";
    private static final String CONTENT_USER_ID = "userID";
    private static final String CONTENT_HOST = "host";
    private static final String CONTENT_SECURE = "secure";
    private static final String CONTENT_ROOM_USERS = "users";
    private static final String CONTENT_TURN_URL = "turnURL";
    private static final String CONTENT_TURN_USER = "turnUser";
    private static final String CONTENT_TURN_PASSWORD = "turnPwd";
    private static final String CONTENT_STUN_URL = "stunURL";
    private static final String CONTENT_VIDEO_ENABLE = "video";
    private static final String CONTENT_AUDIO_ENABLE = "audio";
    private static final String CONTENT_STREAM_TYPE = "type";
    private static final String CONTENT_MAX_VIDEO_BANDWIDTH = "maxVideoBw";
    private static final String CONTENT_MIN_VIDEO_BANDWIDTH = "minVideoBw";
    private static final String CONTENT_STREAM_ID = "streamID";
    private static final String CONTENT_PRIVATEID = "privateID";
    private static final String CONTENT_STREAM_PUBLISH_ID = "publishID";
    private static final String CONTENT_STREAM_SUBSCRIBE_ID = "subscribeID";
    private static final String CONTENT_STREAMS = "streams";

    /**
     * Mostly keys of the top-level envelope built by packRequest and read by parseServerMessage;
     * msgType, the negotiate type and the CONTENT_ entries here sit inside content. KEY_TYPE,
     * CONTENT_STREAM_TYPE and KEY_NEGOTIATE_TYPE all spell type without clashing, because each is
     * read from a different object.
     */
    private static final String KEY_MESSAGE_TYPE = "msgType";
    private static final String KEY_REQUEST_ID = "requestID";
    private static final String KEY_SESSION_ID = "session";
    private static final String KEY_TIMESTAMP = "stamp";
    private static final String KEY_NAME = "name";
    private static final String KEY_TYPE = "type";
    private static final String KEY_CONTENT = "content";
    private static final String KEY_RESULT = "result";
    private static final String KEY_RESULT_CODE = "code";
    private static final String KEY_RESULT_DETAIL = "detail";
    private static final String CONTENT_TOKEN_ID = "id";
    private static final String CONTENT_SIGNATURE = "signature";
    private static final String CONTENT_STREAM_SDP = "sdp";
    private static final String CONTENT_STREAM_SDP_MID = "sdpMid";
    private static final String CONTENT_STREAM_SDP_MLINE_INDEX = "sdpMLineIndex";
    private static final String KEY_NEGOTIATE_TYPE = "type";

    /**
     * Content keys for mute flags, message routing, layers, video info and kick details. app, rtc
     * and screen are keys inside the video info string built by makeStreamInfo, whose rtc value is
     * itself a serialized JSON object.
     */
    private static final String CONTENT_VIDEO_MUTE = "muteVideo";
    private static final String CONTENT_AUDIO_MUTE = "muteAudio";
    private static final String CONTENT_REUSE = "reuse";
    private static final String CONTENT_MESSAGE_DATA = "data";
    private static final String CONTENT_MESSAGE_DATA_TYPE = "dataType";
    private static final String CONTENT_MESSAGE_USER_LIST = "userList";
    private static final String CONTENT_MESSAGE_TYPE_BROADCAST = "broadcast";
    private static final String CONTENT_MESSAGE_TYPE_UNICAST = "unicast";
    private static final String CONTENT_MESSAGE_TYPE_MULTICAST = "multicast";
    private static final String CONTENT_VIDEO_CLARITY_MODE = "quality";
    private static final String CONTENT_LAYERS = "layers";
    private static final String CONTENT_LAYER_HEIGHT = "height";
    private static final String CONTENT_LAYER_WIDTH = "width";
    private static final String CONTENT_LAYER_FPS = "frameRate";
    private static final String CONTENT_LAYER_BPS = "targetBw";
    private static final String CONTENT_LAYER_INDEX = "layerIndex";
    private static final String CONTENT_STREAMS_SUBSCRIPTION = "subStreams";
    private static final String CONTENT_STREAM_LABEL = "label";
    private static final String CONTENT_DATA_OWNER_APP = "app";
    private static final String CONTENT_DATA_OWNER_RTC = "rtc";
    private static final String CONTENT_SCREEN_EVENT = "screen";
    private static final String CONTENT_KICK_TYPE = "by";
    private static final String CONTENT_KICK_SPONSOR_UID = "uid";
    private static final String CONTENT_KICK_SPONSOR_IP = "ip";
    /**
     * Same text as KEY_RESULT_CODE, but read straight from a kick notification's content rather
     * than from a result object.
     */
    private static final String CONTENT_KICK_CODE = "code";
    private static final String CONTENT_KICK_DETAIL = "detail";
    private static final String CONTENT_VIDEO_INFO = "info";
    private static final String CONTENT_UPDATE_ACTION = "act";
    private static final String CONTENT_NET_STATUS = "weak";
    private static final String CONTENT_DEVICE_TYPE = "dType";
    private static final String CONTENT_ROLE = "role";

    /**
     * stream is the nested object of a streamAdded notification; camera and screen are stream type
     * values, and parseRemoteStream marks only screen as a secondary stream.
     */
    private static final String CONTENT_STREAM = "stream";
    private static final String CONTENT_STREAM_TYPE_CAMERA = "camera";
    private static final String CONTENT_STREAM_TYPE_SCREEN = "screen";

    /**
     * offer, renego and candidate are sent by negotiate; answer, ready and failed are the only
     * notified types parseNegotiateMessage accepts.
     */
    private static final String CONTENT_NEGOTIATE_TYPE_OFFER = "offer";
    private static final String CONTENT_NEGOTIATE_TYPE_ANSWER = "answer";
    private static final String CONTENT_NEGOTIATE_TYPE_RENEGO = "renego";
    private static final String CONTENT_NEGOTIATE_TYPE_READY = "ready";
    private static final String CONTENT_NEGOTIATE_TYPE_FAIL = "failed";
    private static final String CONTENT_NEGOTIATE_TYPE_CANDIDATE = "candidate";

    /**
     * Current WebSocket; replaced by each connectToRoomInternal and set to null by closeSocket, so
     * users of it check for null or go through isConnected.
     */
    private WebSocketClient socket;
    /**
     * Volatile because isConnected can read it from a caller's thread while signalingThread tasks
     * change it. onClose reads it to tell a user leave, a quiet close and an unexpected close
     * apart; dispose sets it to null.
     */
    private volatile ConnectionState roomState;
    /**
     * Receiver of every callback; dispose sets it to null, which is why each reporting site checks
     * it first.
     */
    private SignalingEvents events;
    /**
     * Runner for all socket callbacks and most public methods; its delayed tasks hold request
     * timeouts and heartbeat pings, and removeAllCallbacks discards both kinds together.
     */
    @NonNull
    private final HiCloudThreadHelper signalingThread;
    /**
     * Length of each random request id made by getUniqueId.
     */
    private final int SIGNALING_REQUEST_ID_LENGTH = 10;
    /**
     * 10 000 ms, used three ways: as the WebSocket connect timeout, as the wait in
     * connectBlocking, and as the delay after which an unanswered request's RequestRunnable fires.
     */
    private final int SIGNALING_REQUEST_TIMEOUT = 10 * 1000;
    /**
     * Requests sent but not yet answered, each with its pending timeout task. saveRequest adds,
     * removeSavedRequest and RequestRunnable remove, and leaveRoom, forceLeaveRoom and
     * parseLeaveResponse clear; it has no lock and is touched from send and parse paths run as
     * signalingThread tasks.
     */
    private final List<RequestRunnable> requestRunnableList = new ArrayList<>();
    /**
     * Session id assigned by the server: captured by parseServerMessage from the first message
     * carrying one, added to every later request by packRequest, and reset by closeSocket so the
     * next connection captures a fresh one.
     */
    private String sessionId = null;

    /**
     * Starts in NEW with its own signalingThread named after TAG; no socket exists until
     * connectToRoom runs.
     */
    HiCloudSignalingClient(SignalingEvents events) {
        this.events = events;
        roomState = ConnectionState.NEW;
        signalingThread = new HiCloudThreadHelper(TAG);
    }

    /**
     * Connect to the room server
     *
     * @param requestID        request id
     * @param ip               ip address of the room
     * @param port             port of the room
     * @param secure           whether used secure protocol
     * @param path             path of room uri
     * @param useHttpDns       whether to connect by domain instead of ip
     * @param domain           domain of the room
     * @param authToken        credential for joining the room
     * @param authSign         signature of the credential
     * @param privateID        private id sent with the join request
     * @param videoClarityMode video clarity mode sent with the join request
     * @param deviceType       type for device
     * @param clientRole       role of the client
     */
    public void connectToRoom(String requestID,
                              String ip,
                              int port,
                              boolean secure,
                              String path,
                              boolean useHttpDns,
                              String domain,
                              String authToken,
                              String authSign,
                              int privateID,
                              int videoClarityMode,
                              int deviceType,
                              int clientRole) {
        String logInfo = "connectToRoom: reqId:" + requestID + ",ip:" + ip + ",port:" + port + ",secure:" + secure + ",path:" +
                path + ",use_domain:" + useHttpDns + ",domain:" + domain + ",deviceType:" + deviceType + ",role:" + clientRole;
        HiCloudLog.d(TAG, logInfo);
        // Queued tasks are discarded first, including request timeouts and heartbeat pings of an
        // earlier connection, so none fires against the new socket. The connect task then gets
        // host strings already joined with the port: domain D, ip A and port 443 become D:443 and
        // A:443.
        signalingThread.removeAllCallbacks();
        signalingThread.postRunnable(() -> connectToRoomInternal(useHttpDns,
                domain + ":" + port,
                ip + ":" + port,
                path,
                secure,
                authToken,
                authSign,
                privateID,
                videoClarityMode,
                deviceType,
                clientRole));
    }

    /**
     * Leave the room and disconnect
     *
     * @param meetingID meeting uid
     * @param userID    user uid of the client
     */
    public void leaveRoom(String meetingID, String userID,boolean removeMessages) {
        // One task: pending requests and queued tasks are dropped, then the leave request is sent
        // while roomState still reads CONNECTED, since sendMessageInternal only sends when
        // isConnected holds. Only afterwards is roomState moved to a closing state, which the
        // later onClose reads. The leave request's own timeout is queued after the purge, so it
        // survives it.
        signalingThread.postRunnable(() -> {
            HiCloudLog.d(TAG, "leaveRoom: meetingId:" + meetingID + ",userId:" + userID);
            requestRunnableList.clear();
            signalingThread.removeAllCallbacks();
            closeClientInternal(meetingID, userID);
            // CLOSING_BY_USER makes a later local onClose report onUserLeave(Close); CLOSING makes
            // a local close report nothing.
            if (removeMessages) {
                roomState = ConnectionState.CLOSING_BY_USER;
            } else {
                roomState = ConnectionState.CLOSING;
            }
        });
    }

    /**
     * Close the connection to the room immediately
     */
    public void forceLeaveRoom(boolean removeMessages) {
        // Queued callbacks are discarded as the leave is asked for, so no timeout retries fire
        // afterwards and a connect asked for next is kept; then the socket is closed and pending
        // requests are dropped.
        signalingThread.removeAllCallbacks();
        // The task is handed over together with the calling thread's Looper, which is null when
        // that thread has none.
        signalingThread.postRunnable(Looper.myLooper(), () -> {
            forceCloseClientInternal(removeMessages);
            requestRunnableList.clear();
        });
    }

    /**
     * Is Signaling Client connected with remote room
     *
     * @return true if is connected with remote side with socket, or
     *         false if disconnect with remote side by some reason, such as network failure, connection timeout.
     */
    public boolean isConnected() {
        // All three must hold: a socket exists, the library reports it open, and onOpen has set
        // CONNECTED. An open socket whose state leaveRoom already moved to a closing state counts
        // as disconnected, so later sends only report onChannelError.
        return (socket != null) && (socket.isOpen()) && (roomState == ConnectionState.CONNECTED);
    }

    /**
     * Dispose the instance
     */
    public void dispose() {
        // Closes with the plain CLOSING state, then nulls events in the same task; the onClose
        // task posted later therefore finds events null and only sets CLOSED, if it still runs.
        signalingThread.postRunnable(() -> {
            forceCloseClientInternal(false);
            roomState = null;
            events = null;
            signalingThread.quitRunnableThread();
        });
    }

    /**
     * Build request ID by random string
     *
     * @param length length of the uid
     * @return random string
     */
    private String getUniqueId(int length) {
        // Each character is drawn uniformly from the 62-character alphabet below, so a
        // 10-character id has 62^10, about 8.4 × 10^17, values. Uniqueness is not checked;
        // removeSavedRequest also compares names, so a repeated id only matters with the same
        // name.
        Random random = new Random();
        String ccString = "abcdefghijklmnopqrstuvwxyz0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ";
        StringBuffer uniqueId = new StringBuffer();
        for (int i = 0; i < length; i++) {
            // The bound 62 equals the alphabet's length; changing the alphabet needs this bound
            // changed with it.
            uniqueId.append(ccString.charAt(random.nextInt(62)));
        }
        return uniqueId.toString();
    }

    /**
     * Send message to remote side by socket
     *
     * @param info information which you want to send
     * @param needCheckLog whether need to print log
     */
    private void sendMessageInternal(String info, boolean needCheckLog) {
        if (needCheckLog) {
            HiCloudLog.d(TAG, "sendMessageInternal:" + info);
        }
        // When connected, the text is sent; when not, nothing is stored and the caller only hears
        // onChannelError. A resend from onTimeout takes this same path.
        if (isConnected()) {
            try {
                socket.send(info);
            } catch (WebsocketNotConnectedException e) {
                // The library throws this when the socket dropped after the isOpen check; it is
                // reported as a disconnect through onFailed.
                onFailed("socket disconnect");
            }
            // Stored even when the send threw, so a failed send still expires after 10 s and goes
            // through onTimeout. The stored string is the exact text sent, which onTimeout resends
            // and removeSavedRequest parses back.
            saveRequest(info);
        } else {
            if (events != null) {
                events.onChannelError("signaling state wrong, can not send message to server");
            }
        }
    }

    /**
     * Logs the full request text before sending.
     */
    private void sendMessageInternal(String msg) {
        sendMessageInternal(msg, true);
    }

    /**
     * Used for join and ping: the join's token and signature stay out of the debug log, and pings
     * would otherwise log every cycle.
     */
    private void sendMessageInternalWithoutLog(String msg) {
        sendMessageInternal(msg, false);
    }

    /**
     * Inform remote side that current stream will be closed
     *
     * @param meetingId meeting uid
     * @param userId user uid of the client
     */
    private void closeClientInternal(String meetingId, String userId) {
        // Its response, matched by removeSavedRequest, leads to parseLeaveResponse, which reports
        // the leave and closes the socket.
        try {
            JSONObject content = new JSONObject();
            content.put(CONTENT_MEETING_ID, meetingId);
            content.put(CONTENT_USER_ID, userId);
            JSONObject request = packRequest(API_LEAVE, content);
            sendMessageInternal(request.toString());
        } catch (JSONException e) {
            notifyRequestPackingError(API_LEAVE, e.getMessage());
        }
    }

    private void forceCloseClientInternal(boolean removeMessages) {
        HiCloudLog.i(TAG, "forceCloseClientInternal:" + roomState+",byUser:"+removeMessages);
        // The state is set before closing so that the onClose task, which reads roomState, sees a
        // closing state instead of CONNECTED, which it would report as a timeout disconnect.
        if (removeMessages) {
            roomState = ConnectionState.CLOSING_BY_USER;
        } else {
            roomState = ConnectionState.CLOSING;
        }
        closeSocket();
    }

    private void closeSocket() {
        // The field is nulled right after close() is called, so isConnected turns false at once
        // and the next connect builds a new socket; the library's onClose still arrives later on
        // its own.
        if (socket != null) {
            HiCloudLog.d(TAG, "closeSocket: " + socket);
            socket.close();
            socket = null;
        }
        // reset session
        sessionId = null;
    }

    /**
     * Parse the video clarity mode response message
     *
     * @param request request message
     */
    private void parseClarityModeResponse(JSONObject request) throws JSONException {
        // The mode comes from the saved request's content, i.e. the value setVideoOption asked
        // for, not from the response body; request is what removeSavedRequest returned.
        JSONObject jsonObject = request.getJSONObject(KEY_CONTENT);
        int videoClarityMode = jsonObject.getInt(CONTENT_VIDEO_CLARITY_MODE);
        if (events != null) {
            events.onVideoClarityModeSet(videoClarityMode);
        }
    }

    /**
     * Parse the video clarity mode notification message
     *
     * @param info notification message
     */
    private void parseClarityModeNotification(JSONObject info) throws JSONException {
        // Unlike the response path, the mode sits directly in the notification's content and is
        // required; a missing quality key throws to parseServerMessageContent, which reports
        // onChannelError.
        int videoClarityMode = info.getInt(CONTENT_VIDEO_CLARITY_MODE);
        HiCloudLog.d(TAG, "parseClarityModeNotification videoClarityMode:" + videoClarityMode);
        if (events != null) {
            events.onVideoClarityModeSet(videoClarityMode);
        }
    }

    /**
     * Parse the join room response message
     *
     * @param content response message
     */
    private void parseJoinResponse(JSONObject content) throws JSONException {
        HiCloudLog.i(TAG, "parseJoinResponse: " + content);

        HiCloudTokenParams hiCloudTokenParams = new HiCloudTokenParams();
        // meetingID, userID and reuse are required and abort the whole join when absent;
        // maxVideoBw and privateID default to 0 through optInt.
        hiCloudTokenParams.meetingId = content.getString(CONTENT_MEETING_ID);
        hiCloudTokenParams.userId = content.getString(CONTENT_USER_ID);
        hiCloudTokenParams.maxVideoBW = content.optInt(CONTENT_MAX_VIDEO_BANDWIDTH);
        hiCloudTokenParams.privateID = content.optInt(CONTENT_PRIVATEID);
        boolean reuse = content.getBoolean(CONTENT_REUSE);
        // STUN is added before TURN, each only when its URL is present and non-empty. STUN gets
        // empty credentials; TURN takes turnUser and turnPwd when present and empty strings
        // otherwise. With neither URL the list stays as HiCloudTokenParams created it.
        if (content.has(CONTENT_STUN_URL)) {
            String stunUrl = content.getString(CONTENT_STUN_URL);
            if (!TextUtils.isEmpty(stunUrl)){
                PeerConnection.IceServer iceServer = PeerConnection.IceServer.builder(stunUrl)
                        .setUsername("").setPassword("").createIceServer();
                hiCloudTokenParams.iceServers.add(iceServer);
            }
        }
        if (content.has(CONTENT_TURN_URL)) {
            String turnUrl = content.getString(CONTENT_TURN_URL);
            if (!TextUtils.isEmpty(turnUrl)) {
                String username =
                        content.has(CONTENT_TURN_USER) ? content.getString(CONTENT_TURN_USER) : "";
                String password =
                        content.has(CONTENT_TURN_PASSWORD) ? content.getString(CONTENT_TURN_PASSWORD)
                                : "";
                PeerConnection.IceServer iceServer =
                        PeerConnection.IceServer.builder(turnUrl)
                                .setUsername(username)
                                .setPassword(password)
                                .createIceServer();
                hiCloudTokenParams.iceServers.add(iceServer);
            }
        }
        // A user entry that fails to parse still yields a partly filled HiCloudStreamInfo, after
        // parseRemoteUser has reported its own onChannelError, so one bad entry does not abort the
        // join.
        List<HiCloudStreamInfo> users = new ArrayList<>();
        if (content.has(CONTENT_ROOM_USERS)) {
            JSONArray client_users = content.getJSONArray(CONTENT_ROOM_USERS);
            for (int i = 0; i < client_users.length(); i++) {
                JSONObject client_user = client_users.getJSONObject(i);
                users.add(parseRemoteUser(client_user));
            }
        }
        // Callback order: clarity mode only when the response carries it, then the join itself,
        // then the user list, so listeners know the room before its members. Any JSONException
        // above skips all three and also skips the first ping that parseServerMessageContent sends
        // after this returns.
        if (events != null) {
            if (content.has(CONTENT_VIDEO_CLARITY_MODE)) {
                events.onVideoClarityModeSet(content.getInt(CONTENT_VIDEO_CLARITY_MODE));
            }
            events.onConnectedToRoom(hiCloudTokenParams, reuse);
            events.onRemoteUsers(users);
        }
    }

    /**
     * Parse join notification message
     *
     * @param info notification which contains new user information
     */
    private void parseJoinNotification(JSONObject info) throws JSONException {
        HiCloudLog.i(TAG, "parseJoinNotification: " + info);
        String userId = info.getString(CONTENT_USER_ID);
        // dType defaults to -1 when absent, as in parseRemoteUser; the user is reported as remote
        // with no stream parameters.
        int devType = info.optInt(CONTENT_DEVICE_TYPE, -1);
        if (events != null) {
            HiCloudStreamInfo hiCloudStreamInfo = new HiCloudStreamInfo();
            hiCloudStreamInfo.setLocal(false);
            hiCloudStreamInfo.setUserId(userId);
            hiCloudStreamInfo.setDeviceType(devType);
            events.onRemoteUser(hiCloudStreamInfo);
        }
    }

    /**
     * Parse heart beat response which will be responded by the remote server for set
     * the heart beat cycle.
     *
     * @param content heart beat response message
     * @return cycle
     */
    private int parseHeartBeatResponse(JSONObject content) throws JSONException {
        HiCloudLog.v(TAG, "parseHeartBeatResponse: " + content);
        // interval is required; the caller schedules the next ping only when it is above zero, so
        // 0 or a negative value ends the heartbeat chain.
        return content.getInt("interval");
    }

    /**
     * Parse leaves response message
     *
     * @param content leaves response
     */
    private void parseLeaveResponse(JSONObject content) {
        HiCloudLog.i(TAG, "parseLeaveResponse:" + content);
        // Reports RemoteLeave, then drops pending requests and closes the socket. The later local
        // onClose sees the state leaveRoom set and adds onUserLeave(Close) only in the by-user
        // case.
        if (events != null) {
            events.onUserLeave(HiCloudRTCBase.LeaveType.RemoteLeave);
        }
        requestRunnableList.clear();
        closeSocket();
    }

    /**
     * Parse leaves notification message
     *
     * @param info leaves notification message
     */
    private void parseLeaveNotification(JSONObject info) throws JSONException {
        HiCloudLog.i(TAG, "parseLeaveNotification: " + info);
        // the meeting id must be present even though it is not used
        info.getString(CONTENT_MEETING_ID);
        String userID = info.getString(CONTENT_USER_ID);
        if (events != null) {
            events.onRemoteUserLeave(userID);
        }
    }

    /**
     * Parse publish message
     *
     * @param content publish message
     * @param request original request message which related to this response
     */
    private void parsePublishResponse(JSONObject content, JSONObject request) throws JSONException {
        HiCloudLog.i(TAG, "parsePublishResponse: " + content + " for " + request);
        // Also reached for code 10200, ERROR_ALREADY_PUBLISH, so republishing a label is reported
        // as a normal onPublish with the publish id the response carries.
        String publishId = content.getString(CONTENT_STREAM_PUBLISH_ID);
        String label = content.getString(CONTENT_STREAM_LABEL);
        if (events != null) {
            events.onPublish(label, publishId);
        }
    }

    /**
     * Parse remote stream added notification message
     *
     * @param info stream information
     */
    private void parseRemoteStreamAddedNotification(JSONObject info) throws JSONException {
        HiCloudLog.i(TAG, "parseRemoteStreamAddedNotification: " + info);
        String userId = info.getString(CONTENT_USER_ID);
        JSONObject streamInfo = info.getJSONObject(CONTENT_STREAM);
        HiCloudStreamParameters params = parseRemoteStream(streamInfo);
        // params is null when parseRemoteStream rejected the stream, which has then already
        // reported onChannelError. Otherwise the server's mute state seeds the local mute state
        // that sendSubscribe later sends back.
        if (params != null) {
            params.setLocalAudioMuteStatus(params.isAudioMute());
            params.setLocalVideoMuteStatus(params.isVideoMute());
            if (events != null) {
                events.onAddStream(userId, params);
            }
        }
    }

    /**
     * Parse unpublish response message
     *
     * @param content stream information
     */
    private void parseUnPublishResponse(JSONObject content) throws JSONException {
        HiCloudLog.i(TAG, "parseUnPublishResponse: " + content);
        String publishId = content.getString(CONTENT_STREAM_PUBLISH_ID);
        if (events != null) {
            // getString already threw when publishID was missing; this check covers a present but
            // empty value.
            if (!TextUtils.isEmpty(publishId)) {
                events.onUnPublish(publishId);
            } else {
                events.onChannelError("bad response parameters for unpublish command");
            }
        }
    }

    /**
     * Parse remove stream notification message
     *
     * @param info stream information
     */
    private void parseRemoteStreamRemovedNotification(JSONObject info)
            throws JSONException {
        HiCloudLog.i(TAG, "parseRemoteStreamRemovedNotification: " + info);
        String userId = info.getString(CONTENT_USER_ID);
        String publishId = info.getString(CONTENT_STREAM_PUBLISH_ID);
        if (events != null) {
            // userID is checked to be non-empty, though only publishID is passed on.
            if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(publishId)) {
                events.onRemoveStream(publishId);
            } else {
                events.onChannelError("bad parameters for user stream removed notification");
            }
        }
    }

    /**
     * Parse subscribe message
     *
     * @param content stream information
     */
    private void parseSubscribeResponse(JSONObject content) throws JSONException {
        HiCloudLog.i(TAG, "parseSubscribeResponse: " + content);
        String publishId = content.getString(CONTENT_STREAM_PUBLISH_ID);
        String subscribeId = content.getString(CONTENT_STREAM_SUBSCRIBE_ID);
        if (events != null) {
            // Both ids must be non-empty; the callback links the remote publish id to the
            // subscription id that sendUnSubscribe later takes.
            if (!TextUtils.isEmpty(publishId) && !TextUtils.isEmpty(subscribeId)) {
                events.onSubscribe(publishId, subscribeId);
            } else {
                events.onChannelError("bad response parameters for subscribe command");
            }
        }
    }

    /**
     * Parse UnSubscribe message
     *
     * @param content stream information
     */
    private void parseUnSubscribeResponse(JSONObject content) throws JSONException {
        HiCloudLog.i(TAG, "parseUnSubscribeResponse: " + content);
        String subscribeId = content.getString(CONTENT_STREAM_SUBSCRIBE_ID);
        if (events != null) {
            if (!TextUtils.isEmpty(subscribeId)) {
                events.onUnSubscribe(subscribeId);
            } else {
                events.onChannelError("bad response parameters for unsubscribe command");
            }
        }
    }

    /**
     * Parse negotiate message
     *
     * @param content negotiate message
     * @param isResponse whether the response message or notification message
     */
    private void parseNegotiateMessage(JSONObject content, boolean isResponse) throws JSONException {
        HiCloudLog.i(TAG, "parseNegotiateMessage: isResponse:" + isResponse + ",content:" + content);

        // streamID is required in both directions. A notification must also carry userID, type
        // and, for the three accepted types, sdp, even though ready and failed do not pass the sdp
        // on.
        String psId = content.getString(CONTENT_STREAM_ID);
        if (!isResponse) {
            String userId = content.getString(CONTENT_USER_ID);
            String negotiateType = content.getString(KEY_NEGOTIATE_TYPE);
            if (CONTENT_NEGOTIATE_TYPE_ANSWER.equals(negotiateType)
                    || CONTENT_NEGOTIATE_TYPE_READY.equals(negotiateType)
                    || CONTENT_NEGOTIATE_TYPE_FAIL.equals(negotiateType)) {
                String sdp = content.getString(CONTENT_STREAM_SDP);
                if (events != null) {
                    if (!TextUtils.isEmpty(psId)) {
                        // answer goes to onRemoteDescription with the sdp, ready to onStreamReady,
                        // failed to onStreamFail; an empty streamID reports onChannelError
                        // instead.
                        switch (negotiateType) {
                            case CONTENT_NEGOTIATE_TYPE_ANSWER:
                                events.onRemoteDescription(userId, psId, sdp);
                                break;
                            case CONTENT_NEGOTIATE_TYPE_READY:
                                events.onStreamReady(userId, psId);
                                break;
                            case CONTENT_NEGOTIATE_TYPE_FAIL:
                                events.onStreamFail(userId, psId);
                                break;
                            default:
                                break;
                        }
                    } else {
                        events.onChannelError("bad notify parameters for negotiate command");
                    }
                }
            } else {
                // Any other notified type, offer or candidate included, is reported as an error
                // rather than handled.
                events.onChannelError("unknown broadcast negotiation type:" + negotiateType);
            }
        } else {
            // A negotiate response carries nothing for the listener; its timeout was already
            // cancelled by removeSavedRequest, and only an empty streamID is reported.
            if (events != null) {
                if (TextUtils.isEmpty(psId)) {
                    events.onChannelError("bad response parameters for negotiate command");
                }
            }
        }
    }

    /**
     * Parse update message
     *
     * @param content response
     * @param request original request message which related to this response, will be null
     *                for notification.
     */
    private void parseUpdateResponse(JSONObject content, JSONObject request) throws JSONException {
        HiCloudLog.i(TAG, "parseUpdateResponse: " + content + " for " + request);
        // The response's mute flags are required, yet when the saved request was found its values
        // replace them, so the callback reports the state this client asked for. The last argument
        // true marks a response; parseStreamUpdateNotification passes false.
        String streamId = content.getString(CONTENT_STREAM_ID);
        boolean isVideoMuted = content.getBoolean(CONTENT_VIDEO_MUTE);
        boolean isAudioMuted = content.getBoolean(CONTENT_AUDIO_MUTE);
        if (request != null) {
            JSONObject requestContent = request.getJSONObject(KEY_CONTENT);
            isVideoMuted = requestContent.getBoolean(CONTENT_VIDEO_MUTE);
            isAudioMuted = requestContent.getBoolean(CONTENT_AUDIO_MUTE);
        }
        if (events != null) {
            if (!TextUtils.isEmpty(streamId)) {
                events.onUpdateStreamAttributes(streamId, isAudioMuted, isVideoMuted, true);
            } else {
                events.onChannelError("bad response parameters for update response");
            }
        }
    }

    /**
     * Parse updateInfo response
     *
     * @param content response
     * @param request original request message which related to this response
     */
    private void parseUpdateInfoResponse(JSONObject content, JSONObject request) {
        // Only logs; the one effect of this response, cancelling the request's timeout, already
        // happened in removeSavedRequest.
        HiCloudLog.i(TAG, "parseUpdateInfoResponse: " + content + " for " + request);
    }

    /**
     * Reads a stream's video info string into two caller-allocated one-element arrays:
     * appDefinedInfo[0] for the app text and screenEvents[0] for the screen event; either stays
     * null when not set.
     */
    private void parseStreamInfo(String stringStreamInfo,
                                   @NonNull String[] appDefinedInfo,
                                   @NonNull ScreenEvent[] screenEvents) {
        String app = null;
        try {
            // The structured form is a JSON object with an act bitmask: the app text is copied
            // only when the APP bit is set, the screen event only when the RTC bit is set and rtc
            // holds a non-empty serialized object. optString yields an empty string for a missing
            // app, so app is non-null from here on.
            JSONObject originJsonObject = new JSONObject(stringStreamInfo);
            int updateAction = originJsonObject.getInt(CONTENT_UPDATE_ACTION);
            app = originJsonObject.optString(CONTENT_DATA_OWNER_APP);
            if ((StreamUpdateAction.APP.getId()& updateAction) !=0 ) {
                appDefinedInfo[0] = app;
            }
            String rtc = originJsonObject.optString(CONTENT_DATA_OWNER_RTC);
            if (!TextUtils.isEmpty(rtc) && ((StreamUpdateAction.RTC.getId()& updateAction)!=0 )) {
                JSONObject rtcObject = new JSONObject(rtc);
                ScreenEvent[] screenEventValues = ScreenEvent.values();
                int screenEventIndex = rtcObject.getInt(CONTENT_SCREEN_EVENT);
                // The index is looked up by position in ScreenEvent.values(), while makeStreamInfo
                // writes screenEvent.getId(); the two agree only where a constant's id equals its
                // position. Out-of-range values are logged and leave screenEvents[0] unchanged.
                if (screenEventIndex >= 0 && screenEventIndex < screenEventValues.length) {
                    screenEvents[0] = screenEventValues[screenEventIndex];
                } else {
                    HiCloudLog.w(TAG, "parseStreamInfo, unknown screenEvent:" + screenEventIndex);
                }
            }
            HiCloudLog.d(TAG, "parseStreamInfo, app:" + app + ",screenEvent:" + screenEvents[0]);
        } catch (JSONException e) {
            if (app == null) {
                appDefinedInfo[0] = stringStreamInfo;
            }
            HiCloudLog.d(TAG, "parseStreamInfo,old version appInfo:" + stringStreamInfo);
        }
    }

    private void parseUpdateInfoNotification(JSONObject info) throws JSONException {
        HiCloudLog.i(TAG, "parseUpdateInfoNotification: " + info);
        JSONArray streams = info.getJSONArray(CONTENT_STREAMS);
        // Streams are reported one by one; a malformed entry throws out of the loop, so entries
        // before it are delivered and those after it are skipped. Fresh arrays per entry keep
        // values from carrying over.
        for (int i = 0; i < streams.length(); i++) {
            JSONObject streamObject = streams.getJSONObject(i);
            String streamId = streamObject.getString(CONTENT_STREAM_PUBLISH_ID);
            String stringStreamInfo = streamObject.getString(CONTENT_VIDEO_INFO);
            String[] appDefinedInfo = new String[1];
            ScreenEvent[] screenEvents = new ScreenEvent[1];
            parseStreamInfo(stringStreamInfo, appDefinedInfo, screenEvents);
            if (events != null) {
                events.onUpdateStreamInfo(streamId, appDefinedInfo[0], screenEvents[0]);
            }
        }
    }

    private void parseNetStatus(JSONObject content, boolean isResponse) throws JSONException {
        HiCloudLog.i(TAG, "parseNetStatus: " + content + ",isResponse:" + isResponse);
        String streamId = content.getString(CONTENT_STREAM_ID);
        boolean status = content.getBoolean(CONTENT_NET_STATUS);
        // Both fields are required either way, but only the netStatChanged notification reaches
        // the callback; the updateNetStat response just confirms the request.
        if (!isResponse) {
            if (events != null) {
                events.onStreamNetStatus(streamId, status);
            }
        }
    }

    private void parseRole(JSONObject content, JSONObject request) throws JSONException {
        HiCloudLog.i(TAG, "parseRole: " + content);
        // The role comes from the saved request, i.e. the value switchRole sent; when no saved
        // request matched, nothing is reported.
        if (request != null) {
            JSONObject requestJson = request.getJSONObject(KEY_CONTENT);
            int role = requestJson.getInt(CONTENT_ROLE);
            if (events != null) {
                events.onRoleSwitched(role);
            }
        }
    }

    private void parseKickNotification(JSONObject info) throws JSONException {
        HiCloudLog.i(TAG, "parseKickNotification: " + info);
        int kickType = info.getInt(CONTENT_KICK_TYPE);
        // by and code are required; a missing sponsor uid is reported as system, a missing ip or
        // detail as an empty string.
        String kickSponsorUid = info.optString(CONTENT_KICK_SPONSOR_UID, "system");
        String kickSponsorIp = info.optString(CONTENT_KICK_SPONSOR_IP, "");
        int kickCode = info.getInt(CONTENT_KICK_CODE);
        String kickReasonDetail = info.optString(CONTENT_KICK_DETAIL);
        if (events != null) {
            events.onKicked(kickType, kickCode, kickReasonDetail, kickSponsorUid, kickSponsorIp);
        }
    }

    /**
     * Parse updateLayer response
     *
     * @param content response
     */
    private void parseUpdateSubscribedLayerResponse(JSONObject content) throws JSONException {
        HiCloudLog.i(TAG, "parseUpdateSubscribedLayerResponse: " + content);
        String streamId = content.getString(CONTENT_STREAM_ID);
        if (events != null) {
            // Only validates the response; no callback reports the layer change.
            if (TextUtils.isEmpty(streamId)) {
                events.onChannelError("bad response parameters for updateLayer command");
            }
        }
    }

    /**
     * Parse streamUpdate notification message
     *
     * @param info stream information
     */
    private void parseStreamUpdateNotification(JSONObject info)
            throws JSONException {
        HiCloudLog.i(TAG, "parseStreamUpdateNotification: " + info);
        String streamId = info.getString(CONTENT_STREAM_PUBLISH_ID);
        boolean isVideoMuted = info.getBoolean(CONTENT_VIDEO_MUTE);
        boolean isAudioMuted = info.getBoolean(CONTENT_AUDIO_MUTE);
        if (events != null) {
            if (!TextUtils.isEmpty(streamId)) {
                // false marks this as a notification, unlike parseUpdateResponse, which passes
                // true.
                events.onUpdateStreamAttributes(streamId, isAudioMuted, isVideoMuted, false);
            } else {
                events.onChannelError("bad response parameters for streamUpdated notification");
            }
        }
    }

    /**
     * Parse message notification
     *
     * @param info message
     */
    private void parseMessageNotification(JSONObject info) throws JSONException {
        HiCloudLog.i(TAG, "parseMessageNotification: " + info);
        String userId = info.getString(CONTENT_USER_ID);
        String msgType = info.getString(KEY_MESSAGE_TYPE);
        // Unknown routing types are dropped with a warning before the remaining fields are
        // checked, so such a message raises no channel error.
        if (!CONTENT_MESSAGE_TYPE_MULTICAST.equals(msgType)
                && !CONTENT_MESSAGE_TYPE_BROADCAST.equals(msgType)
                && !CONTENT_MESSAGE_TYPE_UNICAST.equals(msgType)) {
            HiCloudLog.w(TAG, "parseMessageNotification unknown message Type:" + msgType);
            return;
        }
        // the data type must be present even though it is not used
        info.getString(CONTENT_MESSAGE_DATA_TYPE);
        String data = info.getString(CONTENT_MESSAGE_DATA);
        boolean bMulticast = true;
        boolean bUnicast = false;
        // multicast gives unicast=false, multicast=true; unicast gives true, false; broadcast
        // falls to default and gives false, false. The four-argument sendMessageInternal picks the
        // same three types from the recipient count.
        switch (msgType) {
            case CONTENT_MESSAGE_TYPE_MULTICAST:
                break;
            case CONTENT_MESSAGE_TYPE_UNICAST:
                bUnicast = true;
                bMulticast = false;
                break;
            default:
                bMulticast = false;
                break;
        }
        if (events != null) {
            events.onUserMessage(userId, bUnicast, bMulticast, data);
        }
    }

    /**
     * Parse layer request changed notification
     *
     * @param info notification message
     */
    private void parseLayerReqChangedNotification(JSONObject info) throws JSONException {
        String streamId = info.getString(CONTENT_STREAM_ID);
        // The index is raised by one before reporting: a layerIndex of 0 reaches onMaxEncodedLayer
        // as 1, and 2 as 3. sendPublish numbers announced layers from 0.
        int layerIndex = info.getInt(CONTENT_LAYER_INDEX) + 1;
        HiCloudLog.d(TAG, "parseLayerReqChangedNotification: " + streamId + " " + layerIndex);
        if (events != null) {
            events.onMaxEncodedLayer(streamId, layerIndex);
        }
    }

    private JSONObject removeSavedRequest(String responseName, String requestID) {
        // Heartbeat matches are left out of the log, as one happens every cycle.
        if (!responseName.equalsIgnoreCase(API_SEND_HEART_BEAT)) {
            HiCloudLog.d(TAG, "removeSavedRequest:" + responseName + ",requestId:" + requestID + " size:" + requestRunnableList.size());
        }
        JSONObject request = null;
        // Linear scan: an entry matches only when both its name and requestID equal the
        // response's, compared exactly, so a response with the right id but another name leaves
        // the entry and its timeout in place.
        for (int i = 0; i < requestRunnableList.size(); i++) {
            RequestRunnable requestRunnable = requestRunnableList.get(i);
            String requestData = requestRunnable.getRequest();
            boolean bFound = true;
            try {
                JSONObject savedRequest = new JSONObject(requestData);
                String requestName = savedRequest.getString(KEY_NAME);
                String rID = savedRequest.getString(KEY_REQUEST_ID);
                if (!requestName.equals(responseName)) {
                    bFound = false;
                } else if (!rID.equals(requestID)) {
                    bFound = false;
                }
                // The match is removed and its delayed timeout cancelled; breaking right after the
                // removal keeps the index loop from skipping an element. The parsed request is
                // returned so parsers can read what was asked for.
                if (bFound) {
                    requestRunnableList.remove(requestRunnable);
                    signalingThread.removeCallback(requestRunnable);
                    request = savedRequest;
                    break;
                }
            } catch (JSONException e) {
                // Saved strings come from packRequest, so this fires only when one cannot be
                // parsed back; that entry is reported and kept.
                if (events != null) {
                    events.onChannelError("illegal request: " + requestData + ",e:" + e);
                }
            }
        }
        return request;
    }

    private void saveRequest(String request) {
        // Each sent text gets its own RequestRunnable, which fires after SIGNALING_REQUEST_TIMEOUT
        // unless removeSavedRequest cancels it first. Example: a publish sent at t=0 with no
        // answer reaches onTimeout at about t=10 s, which resends it and arms a new 10 s timeout.
        RequestRunnable requestRunnable = new RequestRunnable(request);
        requestRunnableList.add(requestRunnable);
        signalingThread.postRunnableDelayed(requestRunnable, SIGNALING_REQUEST_TIMEOUT);
    }

    /**
     * Dispatches one server message. For a response, the saved request is removed first, so its
     * timeout is cancelled whatever follows, including error codes or null content. Successful
     * responses and every notification then pass a two-step switch: name to message type, message
     * type to parser.
     */
    private void parseServerMessageContent(
            JSONObject content, String responseName, long stamp, String requestID, boolean isResponse) {
        boolean bSupport = false;
        JSONObject request = null;
        String streamId = null;
        if (isResponse) {
            request = removeSavedRequest(responseName, requestID);
        }
        try {
            if (content != null) {
                if (isResponse) {
                    // Responses must carry result.code; a missing result throws to the catch
                    // below.
                    JSONObject result = content.getJSONObject(KEY_RESULT);
                    int errorCode = result.getInt(KEY_RESULT_CODE);
                    // && binds tighter than ||, so this reads as code 0, or code 10200 on a
                    // publish; 10200 on a subscribe, for instance, takes the error branch.
                    if (errorCode == ERROR_OK ||
                            errorCode == ERROR_ALREADY_PUBLISH && API_PUBLISH.equals(responseName)) {
                        bSupport = true;
                    } else {
                        // Errors are tied to a stream where possible: a failed publish by the
                        // label it asked for, a failed subscribe by the publish id it asked for.
                        // Code 10400 on a subscribe, other requests and unmatched responses go to
                        // onChannelError with the server's detail.
                        if (request != null) {
                            JSONObject requestContent = request.getJSONObject(KEY_CONTENT);
                            if (API_PUBLISH.equals(responseName)) {
                                // report the error against the label of the published stream
                                streamId = requestContent.getString(CONTENT_STREAM_LABEL);
                            } else if (API_SUBSCRIBE.equals(responseName)) {
                                if (errorCode != ERROR_SUBSCRIBE_FAILED_NO_PUBLISH) {
                                    // report the error against the publish id of the subscribed stream
                                    streamId = requestContent.getString(CONTENT_STREAM_PUBLISH_ID);
                                }
                            }
                        }
                        String detail = result.getString(KEY_RESULT_DETAIL);
                        if (events != null) {
                            if (streamId != null) {
                                events.onServerError(streamId, errorCode, detail);
                            } else {
                                events.onChannelError(detail);
                            }
                        }
                    }
                } else {
                    // Notifications carry no result block and always reach their parser.
                    bSupport = true;
                }
                if (bSupport) {
                    int responseType = -1;
                    // Names match case-sensitively; a name not listed leaves responseType at -1,
                    // which the second switch ignores.
                    switch (responseName) {
                        case API_USER_JOINED:
                            responseType = SIGNALING_MESSAGE_TYPE_USER_JOINED;
                            break;
                        case API_ROOM_UPDATED_NOTIFICATION:
                            responseType = SIGNALING_MESSAGE_TYPE_UPDATE_ROOM_NOTIFICATION;
                            break;
                        case API_JOIN:
                            responseType = SIGNALING_MESSAGE_TYPE_JOIN;
                            break;
                        case API_SEND_HEART_BEAT:
                            responseType = SIGNALING_MESSAGE_TYPE_HEART_BEAT;
                            break;
                        case API_LEAVE:
                            responseType = SIGNALING_MESSAGE_TYPE_LEAVE;
                            break;
                        case API_USER_LEFT:
                            responseType = SIGNALING_MESSAGE_TYPE_USER_LEFT;
                            break;
                        case API_STREAM_ADDED:
                            responseType = SIGNALING_MESSAGE_TYPE_STREAM_ADDED;
                            break;
                        case API_UNPUBLISH:
                            responseType = SIGNALING_MESSAGE_TYPE_UNPUBLISH;
                            break;
                        case API_STREAM_REMOVED:
                            responseType = SIGNALING_MESSAGE_TYPE_STREAM_REMOVED;
                            break;
                        case API_PUBLISH:
                            responseType = SIGNALING_MESSAGE_TYPE_PUBLISH;
                            break;
                        case API_SUBSCRIBE:
                            responseType = SIGNALING_MESSAGE_TYPE_SUBSCRIBE;
                            break;
                        case API_UNSUBSCRIBE:
                            responseType = SIGNALING_MESSAGE_TYPE_UNSUBSCRIBE;
                            break;
                        case API_NEGOTIATE:
                            responseType = SIGNALING_MESSAGE_TYPE_NEGOTIATE_MESSAGE;
                            break;
                        case API_UPDATE:
                            responseType = SIGNALING_MESSAGE_TYPE_UPDATE;
                            break;
                        case API_INFO_UPDATED:
                            responseType = SIGNALING_MESSAGE_TYPE_UPDATE_INFO_NOTIFICATION;
                            break;
                        case API_UPDATE_INFO:
                            responseType = SIGNALING_MESSAGE_TYPE_UPDATE_INFO_RESPONSE;
                            break;
                        case API_UPDATE_LAYER:
                            responseType = SIGNALING_MESSAGE_TYPE_UPDATE_LAYER;
                            break;
                        case API_STREAM_UPDATED:
                            responseType = SIGNALING_MESSAGE_TYPE_STREAM_UPDATED;
                            break;
                        case API_MESSAGE:
                            responseType = SIGNALING_MESSAGE_TYPE_MESSAGE;
                            break;
                        case API_LAYER_REQ_CHANGED:
                            responseType = SIGNALING_MESSAGE_TYPE_LAYER_REQ_CHANGED;
                            break;
                        case API_UPDATE_CLARITY_MODE:
                            responseType = SIGNALING_MESSAGE_TYPE_UPDATE_VIDEO_CLARITY;
                            break;
                        case API_UPDATE_NET_STATUS:
                            responseType = SIGNALING_MESSAGE_TYPE_UPDATE_NET_STATUS;
                            break;
                        case API_NET_STATUS_CHANGED:
                            responseType = SIGNALING_MESSAGE_TYPE_NET_STATUS_CHANGED;
                            break;
                        case API_SWITCH_ROLE:
                            responseType = SIGNALING_MESSAGE_ROLE_RESPONSE;
                            break;
                        case API_KICKED:
                            responseType = SIGNALING_MESSAGE_KICK_NOTIFICATION;
                            break;
                    }
                    switch (responseType) {
                        case SIGNALING_MESSAGE_TYPE_JOIN:
                            parseJoinResponse(content);
                            // send heart beat after join request success
                            sendPingInternal();
                            break;
                        case SIGNALING_MESSAGE_TYPE_HEART_BEAT:
                            // Each ping response schedules the next ping after interval, so one
                            // ping is in flight at a time; each ping is also saved with a 10 s
                            // timeout, and a lost one ends in onFailed through onTimeout.
                            int interval = parseHeartBeatResponse(content);
                            if (interval > 0) {
                                // The delayed ping is a signalingThread task, so
                                // removeAllCallbacks in connectToRoom, leaveRoom or forceLeaveRoom
                                // also ends the chain.
                                signalingThread.postRunnableDelayed(() -> {
                                            sendPingInternal();
                                        }
                                        , interval);
                            }
                            break;
                        case SIGNALING_MESSAGE_TYPE_STREAM_ADDED:
                            parseRemoteStreamAddedNotification(content);
                            break;
                        case SIGNALING_MESSAGE_TYPE_USER_JOINED:
                            parseJoinNotification(content);
                            break;
                        case SIGNALING_MESSAGE_TYPE_LEAVE:
                            parseLeaveResponse(content);
                            break;
                        case SIGNALING_MESSAGE_TYPE_PUBLISH:
                            parsePublishResponse(content, request);
                            break;
                        case SIGNALING_MESSAGE_TYPE_SUBSCRIBE:
                            parseSubscribeResponse(content);
                            break;
                        case SIGNALING_MESSAGE_TYPE_USER_LEFT:
                            parseLeaveNotification(content);
                            break;
                        case SIGNALING_MESSAGE_TYPE_STREAM_REMOVED:
                            parseRemoteStreamRemovedNotification(content);
                            break;
                        case SIGNALING_MESSAGE_TYPE_NEGOTIATE_MESSAGE:
                            parseNegotiateMessage(content, isResponse);
                            break;
                        case SIGNALING_MESSAGE_TYPE_UNSUBSCRIBE:
                            parseUnSubscribeResponse(content);
                            break;
                        case SIGNALING_MESSAGE_TYPE_UNPUBLISH:
                            parseUnPublishResponse(content);
                            break;
                        case SIGNALING_MESSAGE_TYPE_UPDATE:
                            parseUpdateResponse(content, request);
                            break;
                        case SIGNALING_MESSAGE_TYPE_UPDATE_INFO_NOTIFICATION:
                            parseUpdateInfoNotification(content);
                            break;
                        case SIGNALING_MESSAGE_TYPE_UPDATE_INFO_RESPONSE:
                            parseUpdateInfoResponse(content, request);
                            break;
                        case SIGNALING_MESSAGE_TYPE_UPDATE_LAYER:
                            parseUpdateSubscribedLayerResponse(content);
                            break;
                        case SIGNALING_MESSAGE_TYPE_STREAM_UPDATED:
                            parseStreamUpdateNotification(content);
                            break;
                        case SIGNALING_MESSAGE_TYPE_MESSAGE:
                            // A message response only confirms delivery; only notifications carry
                            // data for the listener.
                            if (!isResponse) {
                                parseMessageNotification(content);
                            }
                            break;
                        case SIGNALING_MESSAGE_TYPE_LAYER_REQ_CHANGED:
                            parseLayerReqChangedNotification(content);
                            break;
                        case SIGNALING_MESSAGE_TYPE_NET_STATUS_CHANGED:
                        // Both names share one parser, which reports only the notification.
                        case SIGNALING_MESSAGE_TYPE_UPDATE_NET_STATUS:
                            parseNetStatus(content, isResponse);
                            break;
                        case SIGNALING_MESSAGE_TYPE_UPDATE_VIDEO_CLARITY:
                            // This parser reads from the saved request, not from the response
                            // content.
                            parseClarityModeResponse(request);
                            break;
                        case SIGNALING_MESSAGE_TYPE_UPDATE_ROOM_NOTIFICATION:
                            parseClarityModeNotification(content);
                            break;
                        case SIGNALING_MESSAGE_ROLE_RESPONSE:
                            parseRole(content, request);
                            break;
                        case SIGNALING_MESSAGE_KICK_NOTIFICATION:
                            parseKickNotification(content);
                            break;
                        default:
                            break;
                    }
                }
            }
        } catch (JSONException e) {
            if (events != null) {
                events.onChannelError("illegal response for command: " + responseName + ",e:" + e);
            }
        }
    }

    /**
     * Parse the message received from remote side
     *
     * @param message message
     */
    private void parseServerMessage(String message) {
        try {
            // name and type are required for every message, and stamp and requestID for responses
            // and notifications alike, though notifications are not matched to requests.
            JSONObject jsonObject = new JSONObject(message);
            String name = jsonObject.getString(KEY_NAME);
            String type = jsonObject.getString(KEY_TYPE);
            if (TYPE_RESPONSE.equals(type) || TYPE_NOTIFY.equals(type)) {
                long stamp = jsonObject.getLong(KEY_TIMESTAMP);
                String requestID = jsonObject.getString(KEY_REQUEST_ID);
                // The session id is taken once, from the first message carrying one while none is
                // held; later values are ignored until closeSocket resets it, and
                // onMeetingSessionOpened fires once per capture.
                if (TextUtils.isEmpty(sessionId) && jsonObject.has(KEY_SESSION_ID)) {
                    sessionId = jsonObject.getString(KEY_SESSION_ID);
                    if (events != null) {
                        events.onMeetingSessionOpened(sessionId);
                    }
                }
                if (!name.equalsIgnoreCase(API_SEND_HEART_BEAT)) {
                    HiCloudLog.d(TAG, message);
                }
                // content is required, so a message without it is reported as an illegal format
                // instead of reaching the dispatcher; isResponse is true only for type response.
                parseServerMessageContent(jsonObject.getJSONObject(KEY_CONTENT), name, stamp, requestID,
                        TYPE_RESPONSE.equals(type));
            } else {
                HiCloudLog.w(TAG, "parseServerMessage unknown server message type:" + type);
            }
        } catch (JSONException | NullPointerException e) {
            HiCloudLog.d(TAG, "received signaling message:" + message);
            if (events != null) {
                events.onChannelError("illegal server message format:" + message);
            }
        }
    }

    /**
     * Shared report for requests that could not be built; nothing is sent or saved in that case.
     */
    private void notifyRequestPackingError(String name, String error) {
        if (events != null) {
            events.onChannelError("internal error(" + error + ") to make command: " + name);
        }
    }

    /**
     * Convert message prepared by application to protocol json format
     *
     * @param name Message name
     * @param content Message body
     * @return Message assembled by this function
     */
    private JSONObject packRequest(String name, JSONObject content) throws JSONException {
        // Each request gets a fresh 10-character id, type request and the current time in ms. The
        // session key is added only once known, so the join on a new connection goes without it;
        // content is left out when null, as for ping.
        JSONObject request = new JSONObject();
        request.put(KEY_NAME, name);
        request.put(KEY_REQUEST_ID, getUniqueId(SIGNALING_REQUEST_ID_LENGTH));
        request.put(KEY_TYPE, TYPE_REQUEST);
        request.put(KEY_TIMESTAMP, System.currentTimeMillis());
        if (sessionId != null) {
            request.put(KEY_SESSION_ID, sessionId);
        }
        if (content != null) {
            request.put(KEY_CONTENT, content);
        }
        HiCloudLog.v(TAG, "pack request of " + name);
        return request;
    }

    /**
     * Default TrustManager for Platform
     */
    public TrustManager[] platformTrustManager() {
        // Initializing with a null KeyStore makes the factory use the platform's default trust
        // store, so server certificates are checked against the system CAs.
        try {
            TrustManagerFactory trustManagerFactory =
                    TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init((KeyStore) null);
            return trustManagerFactory.getTrustManagers();
        } catch (NoSuchAlgorithmException | KeyStoreException e) {
            HiCloudLog.e(TAG, "platformTrustManager:" + e);
            // null makes SSLContext fall back to the default trust managers
            return null;
        }
    }

    private SocketFactory getCertificateFactory() {
        // TLS context built from the platform trust managers and no client key managers; on
        // failure the error is logged and null is returned, which connectToRoomInternal passes to
        // setSocketFactory as is.
        SocketFactory socketFactory = null;
        try {
            TrustManager[] trustManagers = platformTrustManager();
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, trustManagers, new SecureRandom());
            socketFactory = sslContext.getSocketFactory();
        } catch (NoSuchAlgorithmException | KeyManagementException e) {
            HiCloudLog.e(TAG, "getCertificateFactory:"+e);
        }
        return socketFactory;
    }

    private void connectToRoomInternal(boolean useHttpDns,
                                       String domain,
                                       String host,
                                       String path,
                                       boolean secure,
                                       String authToken,
                                       String authSign,
                                       int privateID,
                                       int videoClarityMode,
                                       int deviceType,
                                       int clientRole) {
        String roomUrl = useHttpDns ? domain + path : host + path;
        String strPrefix = secure ? WSS_PREFIX : WS_PREFIX;
        if (!useHttpDns) {
            reportServerIp(host);
        }
        roomUrl = strPrefix + roomUrl;
        roomUrl = HostReplaceUtil.processUrl(roomUrl);
        // A connection already starting or open is kept and this call returns; the URL was already
        // built and the address reported before this check.
        if (roomState == ConnectionState.CONNECTING
                || roomState == ConnectionState.CONNECTED) {
            HiCloudLog.w(TAG, "roomState: " + roomState);
            return;
        }
        roomState = ConnectionState.NEW;
        try {
            // From Android N on, the library's own onSetSSLParameters runs, which turns on host
            // name checking in the handshake; older devices skip it and rely on the check after
            // connecting.
            boolean bSupportSSLVerify = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
            HiCloudLog.i(TAG, "will connect to:" + roomUrl);
            // SIGNALING_REQUEST_TIMEOUT is the connect timeout here, and null means no extra
            // handshake headers. Each callback below only posts its work to signalingThread.
            socket = new WebSocketClient(new URI(roomUrl), new Draft_6455(), null, SIGNALING_REQUEST_TIMEOUT) {
                @Override
                public void onOpen(ServerHandshake serverHandshake) {
                    HiCloudLog.i(TAG, "onOpen");
                    signalingThread.postRunnable(() -> {
                        HiCloudLog.d(TAG, "onOpen socket:" + socket);
                        // CONNECTED must be set before joinRoom, because the join goes through
                        // sendMessageInternal, which refuses to send unless isConnected holds.
                        roomState = ConnectionState.CONNECTED;
                        joinRoom(authToken, authSign, host, secure, privateID, videoClarityMode, deviceType, clientRole);
                    });
                }

                @Override
                public void onMessage(String message) {
                    signalingThread.postRunnable(() -> parseServerMessage(message));
                }

                @Override
                public void onClose(int code, String reason, boolean remote) {
                    HiCloudLog.i(TAG, "onClose:" + code + ",reason:" + reason + ",remote:" + remote);
                    signalingThread.postRunnable(() -> {
                        if (events != null) {
                            HiCloudLog.i(TAG, "onClose:" + roomState + ",socket:" + socket);
                            // Remote closes always report a disconnect. Local closes follow
                            // roomState: CLOSING_BY_USER gives onUserLeave(Close), CLOSING gives
                            // nothing, and any other state gives onChannelDisconnect with a
                            // timeout: prefix.
                            if (remote) {
                                events.onChannelDisconnect(reason);
                            } else {
                                if (roomState == ConnectionState.CLOSING_BY_USER) {
                                    events.onUserLeave(HiCloudRTCBase.LeaveType.Close);
                                } else if (roomState != ConnectionState.CLOSING) {
                                    events.onChannelDisconnect("timeout:" + reason);
                                }
                            }
                        }
                        // CLOSED is set even when events is null, so a later connectToRoom passes
                        // its CONNECTING/CONNECTED guard.
                        roomState = ConnectionState.CLOSED;
                    });
                }

                @Override
                public void onError(Exception e) {
                    HiCloudLog.i(TAG, "onError");
                    signalingThread.postRunnable(() -> {
                        // The error is reported as a disconnect through onFailed before the state
                        // becomes ERROR.
                        onFailed(e.getMessage());
                        roomState = ConnectionState.ERROR;
                    });
                }

                @Override
                protected void onSetSSLParameters(SSLParameters sslParameters) {
                    HiCloudLog.i(TAG, "onSetSSLParameters");
                    if (bSupportSSLVerify) {
                        super.onSetSSLParameters(sslParameters);
                    }

                    // Whatever the platform offers, SSLv3, TLSv1 and TLSv1.1 are removed and
                    // TLSv1.2 is added if missing: [TLSv1, TLSv1.1, TLSv1.2] becomes [TLSv1.2],
                    // and [TLSv1.3] becomes [TLSv1.3, TLSv1.2].
                    List<String> protocolList = new ArrayList<>(Arrays.asList(sslParameters.getProtocols()));
                    protocolList.remove("SSLv3");
                    protocolList.remove("TLSv1");
                    protocolList.remove("TLSv1.1");
                    if (!protocolList.contains("TLSv1.2")) {
                        protocolList.add("TLSv1.2");
                    }
                    sslParameters.setProtocols(protocolList.toArray(new String[0]));
                    HiCloudLog.i(TAG, "onSetSSLParameters protocols:" + Arrays.asList(sslParameters.getProtocols()));
                }

                @Override
                public void onClosing(int code, String reason, boolean remote) {
                    super.onClosing(code, reason, remote);
                    HiCloudLog.i(TAG, "onClosing, code:" + code + ",reason:" + reason + ",remote:" + remote);
                }
            };

            // Resolution order: HTTP DNS first; on any throwable, HiCloudDnsResolver; if that
            // gives null, the system resolver, whose UnknownHostException leaves the resolver. The
            // outcome is reported through onSignalingServer, the only address report on the HTTP
            // DNS path.
            socket.setDnsResolver(uri -> {
                InetAddress addr;
                try {
                    addr = httpDnsResolve(uri);
                } catch (Throwable t) {
                    HiCloudLog.e(TAG, "httpdns resolve fail:" + t.getMessage());
                    addr = HiCloudDnsResolver.INSTANCE.dnsResolve(uri.getHost());
                    if (addr != null) {
                        HiCloudLog.i(TAG, "resolve:" + uri + ", address:" + addr.getHostAddress() + " by dns:"
                                + Collections.singletonList(HiCloudDnsResolver.INSTANCE.getDnsServerAddresses()));

                    } else {
                        addr = InetAddress.getByName(uri.getHost());
                    }
                }
                HiCloudLog.i(TAG, "resolve:" + uri + ", uriHost:" + uri.getHost()+", getByName:"+addr.toString());
                if (!TextUtils.isEmpty(addr.getHostAddress())) {
                    reportServerIp(addr.getHostAddress());
                }
                // rebuild the address from its IPv4 octets when it carries no host name
                try {
                    if (TextUtils.isEmpty(addr.toString().split("/")[0]) && !TextUtils.isEmpty(addr.getHostAddress())) {
                        String[] array = addr.getHostAddress().split("\\.");
                        byte[] bytes = new byte[4];
                        bytes[0] = (byte) Integer.parseInt(array[0]);
                        bytes[1] = (byte) Integer.parseInt(array[1]);
                        bytes[2] = (byte) Integer.parseInt(array[2]);
                        bytes[3] = (byte) Integer.parseInt(array[3]);
                        addr = InetAddress.getByAddress("", bytes);
                        HiCloudLog.i(TAG,"resolve addr:"+addr.toString()+", from:"+ Arrays.toString(bytes));
                    }
                } catch (Throwable t) {
                    HiCloudLog.e(TAG, "resolve addr error:"+ t);
                }
                return addr;
            });

            // Plain ws connections keep the library's default socket factory; only secure ones get
            // the platform-trust TLS factory.
            if (secure) {
                socket.setSocketFactory(getCertificateFactory());
            }

            // Blocks this task for up to 10 s; onOpen's work is posted rather than run here, so
            // the join request does not go out inside this call.
            boolean connected = socket.connectBlocking(SIGNALING_REQUEST_TIMEOUT, TimeUnit.MILLISECONDS);
            if (connected) {
                // Manual host check for pre-N devices, where onSetSSLParameters did not turn on
                // endpoint identification. On mismatch the socket is closed, and the exception
                // thrown ends in the catch below, which logs it.
                if (secure && !bSupportSSLVerify) {
                    HostnameVerifier verifier = new HiCloudHostnameVerifier();
                    SSLSocket sslSocket = (SSLSocket) socket.getSocket();
                    SSLSession sslSession = sslSocket.getSession();
                    String verifyHost = HostReplaceUtil.processUrl(host);
                    if (!verifier.verify(verifyHost, sslSession)) {
                        HiCloudLog.e(TAG, "Expected " + verifyHost + ", found " + sslSession.getPeerPrincipal());
                        closeSocket();
                        throw new SSLHandshakeException("Expected " + verifyHost + ", found " + sslSession.getPeerPrincipal());
                    } else {
                        HiCloudLog.i(TAG, "verify host " + host + " Success");
                    }
                }
            } else {
                HiCloudLog.i(TAG, "connect failed");
            }
        } catch (Exception e) {
            HiCloudLog.e(TAG, "connectToRoomInternal: " + e);
        }
    }

    /**
     * Throws UnknownHostException when HTTP DNS gives no result or no direct addresses, which
     * sends the resolver to its fallbacks. Proxy addresses are appended after the direct ones, so
     * the returned first element is always a direct address and the proxies appear only in the
     * log.
     */
    private static InetAddress httpDnsResolve(@NonNull URI uri) throws UnknownHostException {
        String host = uri.getHost();
        HiCloudLog.w(TAG, "httpdns resolve:" + host);
        HostInfo info = HttpManager.getDns().parse(host);
        if (info == null) {
            throw new UnknownHostException(host + " is null");
        }
        List dnsServerAddr = info.getInetAddress();
        if (dnsServerAddr == null || dnsServerAddr.isEmpty()) {
            throw new UnknownHostException(host + " is empty");
        }
        List<InetAddress> proxyServerAddr = info.getProxyInetAddress();
        if (proxyServerAddr != null && !proxyServerAddr.isEmpty()) {
            dnsServerAddr.addAll(proxyServerAddr);
        }
        HiCloudLog.w(TAG, "httpdns resolved:" + dnsServerAddr);
        return (InetAddress) dnsServerAddr.get(0);
    }

    /**
     * Receives ip:port from connectToRoomInternal when HTTP DNS is off, but a bare address from
     * the DNS resolver, so listeners can see both forms.
     */
    private void reportServerIp(String serverIp) {
        if (events != null) {
            events.onSignalingServer(serverIp);
        }
    }

    /**
     * Sent right after onOpen. host is the ip:port string even when the socket was reached by
     * domain. Its response starts parseJoinResponse and the heartbeat; no response within 10 s
     * ends in onFailed through onTimeout.
     */
    private void joinRoom(String authToken, String authSign, String host, boolean secure, int privateID, int videoClarityMode, int deviceType, int clientRole) {
        try {
            JSONObject content = new JSONObject();
            content.put(CONTENT_TOKEN_ID, authToken);
            content.put(CONTENT_HOST, host);
            content.put(CONTENT_SECURE, secure);
            content.put(CONTENT_SIGNATURE, authSign);
            content.put(CONTENT_PRIVATEID, privateID);
            content.put(CONTENT_DEVICE_TYPE, deviceType);
            content.put(CONTENT_VIDEO_CLARITY_MODE, videoClarityMode);
            content.put(CONTENT_ROLE, clientRole);

            JSONObject request = packRequest(API_JOIN, content);
            sendMessageInternalWithoutLog(request.toString());
        } catch (JSONException e) {
            notifyRequestPackingError(API_JOIN, e.getMessage());
        }
    }

    /**
     * Never returns null: fields read before a JSON error stay set and the partial info is
     * returned after onChannelError. streams is required, subStreams optional; when present, old
     * subscriptions are cleared before each parsed pair is added, and entries that fail to parse
     * are skipped.
     */
    private HiCloudStreamInfo parseRemoteUser(JSONObject user) {
        HiCloudStreamInfo hiCloudStreamInfo = new HiCloudStreamInfo();
        try {
            String userID = user.getString(CONTENT_USER_ID);
            int devType = user.optInt(CONTENT_DEVICE_TYPE, -1);
            hiCloudStreamInfo.setUserId(userID);
            hiCloudStreamInfo.setDeviceType(devType);

            /** streams may be an empty array */
            JSONArray streams = user.getJSONArray(CONTENT_STREAMS);
            for (int i = 0; i < streams.length(); i++) {
                JSONObject stream = streams.getJSONObject(i);
                HiCloudStreamParameters params = parseRemoteStream(stream);
                if (params != null) {
                    hiCloudStreamInfo.addParameters(params);
                }
            }

            JSONArray subStreams = user.optJSONArray(CONTENT_STREAMS_SUBSCRIPTION);
            if (subStreams != null) {
                HiCloudLog.i(TAG, "subStreams:" + subStreams);
                hiCloudStreamInfo.clearSubscriptions();
                for (int i = 0; i < subStreams.length(); i++) {
                    JSONObject subStream = subStreams.getJSONObject(i);
                    Pair<String, String> params = parseSubscribedRemoteStream(subStream);
                    if (params != null) {
                        hiCloudStreamInfo.addSubscription(params);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            if (events != null) {
                events.onChannelError("illegal remote users information");
            }
        }
        return hiCloudStreamInfo;
    }

    /**
     * Returns null after onChannelError when any required key is missing: audio, video, publishID,
     * label, type or layers. Otherwise builds parameters with enable and mute flags, main-stream
     * flag, layers, video info and weak-network flag.
     */
    private HiCloudStreamParameters parseRemoteStream(JSONObject stream) {
        HiCloudStreamParameters hiCloudStreamParameters = null;
        try {
            boolean hasAudio = stream.getBoolean(CONTENT_AUDIO_ENABLE);
            boolean hasVideo = stream.getBoolean(CONTENT_VIDEO_ENABLE);
            // A track that is not enabled counts as muted, and short-circuiting means its mute key
            // is then not read: audio=false gives isMuteAudio=true even without muteAudio, while
            // audio=true requires muteAudio.
            boolean isMuteAudio = hasAudio == false || stream.getBoolean(CONTENT_AUDIO_MUTE);
            boolean isMuteVideo = hasVideo == false || stream.getBoolean(CONTENT_VIDEO_MUTE);
            String publishId = stream.getString(CONTENT_STREAM_PUBLISH_ID);
            // the label must be present even though it is not used
            stream.getString(CONTENT_STREAM_LABEL);
            String type = stream.getString(CONTENT_STREAM_TYPE);
            String stringStreamInfo = null;
            String[] appDefinedInfo = null;
            ScreenEvent[] screenEvent = null;
            // info is optional; only when present are the arrays allocated, otherwise
            // appDefinedInfo stays null and the video info is set to null below.
            if (stream.has(CONTENT_VIDEO_INFO)) {
                stringStreamInfo = stream.getString(CONTENT_VIDEO_INFO);
                appDefinedInfo = new String[1];
                screenEvent = new ScreenEvent[1];
                parseStreamInfo(stringStreamInfo, appDefinedInfo, screenEvent);
            }
            boolean isMainStream = true;
            // camera and unknown types keep the default true; only screen marks a secondary
            // stream.
            if (type != null) {
                switch (type) {
                    case CONTENT_STREAM_TYPE_CAMERA:
                        isMainStream = true;
                        break;
                    case CONTENT_STREAM_TYPE_SCREEN:
                        isMainStream = false;
                        break;
                }
            }
            // weak defaults to false when absent.
            boolean isNetWeakUp = stream.optBoolean(CONTENT_NET_STATUS, false);
            HiCloudLog.i(TAG, "parseRemoteStream: "
                    + stream + ",audioMute:" + isMuteAudio + ",videoMute:" + isMuteVideo
                    + ",isMain:" + isMainStream + ",weak:" + isNetWeakUp);

            // Layers keep the layerIndex values the message carries rather than their array
            // position.
            JSONArray layersJson = stream.getJSONArray(CONTENT_LAYERS);
            List<VideoLayerInfo> layers = new ArrayList<>();
            for (int idx = 0; idx < layersJson.length(); ++idx) {
                VideoLayerInfo layer = VideoLayerInfo.builder();
                JSONObject layerJson = layersJson.getJSONObject(idx);
                layer.layerIndex = layerJson.getInt(CONTENT_LAYER_INDEX);
                layer.videoParameter.width = layerJson.getInt(CONTENT_LAYER_WIDTH);
                layer.videoParameter.height = layerJson.getInt(CONTENT_LAYER_HEIGHT);
                layer.videoParameter.fps = layerJson.getInt(CONTENT_LAYER_FPS);
                layer.targetBitrate = layerJson.getInt(CONTENT_LAYER_BPS);
                layers.add(layer);
            }

            hiCloudStreamParameters = new HiCloudStreamParameters(publishId);
            hiCloudStreamParameters.setAudioEnable(hasAudio);
            hiCloudStreamParameters.setVideoEnable(hasVideo);
            hiCloudStreamParameters.setAudioMute(isMuteAudio);
            hiCloudStreamParameters.setVideoMute(isMuteVideo);
            hiCloudStreamParameters.setMainStream(isMainStream);
            hiCloudStreamParameters.setPublishId(publishId);
            hiCloudStreamParameters.setVideoLayers(layers);
            hiCloudStreamParameters.setVideoInfo(appDefinedInfo==null?null:appDefinedInfo[0]);
            // The screen event is set only when info carried one; otherwise the parameters keep
            // their own default.
            if (screenEvent!=null && screenEvent[0]!=null) {
                hiCloudStreamParameters.setScreenEvent(screenEvent[0]);
            }
            hiCloudStreamParameters.setNetWeakUp(isNetWeakUp);
        } catch (JSONException e) {
            e.printStackTrace();
            if (events != null) {
                events.onChannelError("illegal remote user stream information");
            }
        }
        return hiCloudStreamParameters;
    }

    /**
     * Requires audio, video, both mute flags, both ids and layerIndex, but returns only the
     * (publishID, subscribeID) pair; null after onChannelError when any is missing.
     */
    private Pair<String, String> parseSubscribedRemoteStream(JSONObject stream) {
        Pair<String, String> streams = null;
        try {
            // audio and video flags must be present even though they are not used
            stream.getBoolean(CONTENT_AUDIO_ENABLE);
            stream.getBoolean(CONTENT_VIDEO_ENABLE);
            boolean isMuteAudio = stream.getBoolean(CONTENT_AUDIO_MUTE);
            boolean isMuteVideo = stream.getBoolean(CONTENT_VIDEO_MUTE);
            String publishId = stream.getString(CONTENT_STREAM_PUBLISH_ID);
            String subscribeId = stream.getString(CONTENT_STREAM_SUBSCRIBE_ID);
            int layerIndex = stream.getInt(CONTENT_LAYER_INDEX);
            HiCloudLog.i(TAG, "parseSubscribedRemoteStream: " + stream + ",audioMute:" + isMuteAudio + ",videoMute:" + isMuteVideo
                    + ",publishId:" + publishId + ",subscribeId:" + subscribeId + ",layerIndex:" + layerIndex);
            streams = new Pair<>(publishId, subscribeId);
        } catch (JSONException e) {
            e.printStackTrace();
            if (events != null) {
                events.onChannelError("illegal remote user stream information");
            }
        }
        return streams;
    }

    /**
     * The routing type follows the recipient count: empty list gives broadcast, one id unicast,
     * two or more multicast. The list is always sent, empty for a broadcast.
     */
    private void sendMessageInternal(String userId, List<String> userList, String type, String msg) {
        try {
            JSONObject content = new JSONObject();
            content.put(CONTENT_USER_ID, userId);
            JSONArray userIdArray = new JSONArray();
            for (String id : userList) {
                userIdArray.put(id);
            }
            content.put(CONTENT_MESSAGE_USER_LIST, userIdArray);
            if (userList.isEmpty()) {
                content.put(KEY_MESSAGE_TYPE, CONTENT_MESSAGE_TYPE_BROADCAST);
            } else if (userList.size() == 1) {
                content.put(KEY_MESSAGE_TYPE, CONTENT_MESSAGE_TYPE_UNICAST);
            } else {
                content.put(KEY_MESSAGE_TYPE, CONTENT_MESSAGE_TYPE_MULTICAST);
            }
            content.put(CONTENT_MESSAGE_DATA_TYPE, type);
            content.put(CONTENT_MESSAGE_DATA, msg);
            JSONObject request = packRequest(API_MESSAGE, content);
            sendMessageInternal(request.toString());
        } catch (JSONException e) {
            notifyRequestPackingError(API_MESSAGE, e.getMessage());
        }
    }

    /**
     * Send heart beat every cycle
     */
    public void sendPingInternal() {
        // Pings carry no content and are sent without logging; like every request they are saved
        // with a 10 s timeout, and onTimeout treats a lost ping as a dead socket.
        try {
            JSONObject request = packRequest(API_SEND_HEART_BEAT, null);
            sendMessageInternalWithoutLog(request.toString());
        } catch (JSONException e) {
            notifyRequestPackingError(API_SEND_HEART_BEAT, e.getMessage());
        }
    }

    /**
     * Send internal message to the room
     *
     * @param userId userId Client user uid
     * @param userList users list which you want to send
     * @param message message which you want to send
     */
    public void sendMessageTo(String userId, List<String> userList, String message) {
        // Runs on signalingThread with the data type app.
        signalingThread.postRunnable(() -> {
            sendMessageInternal(userId, userList, "app", message);
        });
    }

    /**
     * Send publish command to remote server
     *
     * @param userID       user uid which party send this request
     * @param label        label which will identify a unique stream
     * @param videoInfo    custom information of the stream
     * @param screenEvent  screen action event for rtc message
     * @param isCamera     stream type is camera or screen
     * @param videoEnabled whether enable video in the stream
     * @param audioEnabled whether enable audio in the stream
     * @param maxVideoBW   max bandwidth allowed for the stream
     * @param minVideoBW   min bandwidth allowed for the stream
     * @param layers       layers(or simulcast) which indicate low definition stream or lower quality stream
     */
    public void sendPublish(String userID,
                            String label,
                            String videoInfo,
                            ScreenEvent screenEvent,
                            boolean isCamera,
                            boolean videoEnabled,
                            boolean audioEnabled,
                            int maxVideoBW,
                            int minVideoBW,
                            List<VideoLayerInfo> layers) {
        // audio and video are always sent as true; the enabled arguments travel as inverted mute
        // flags, so videoEnabled=false sends muteVideo=true.
        signalingThread.postRunnable(
                () -> {
                    try {
                        JSONObject content = new JSONObject();
                        content.put(CONTENT_USER_ID, userID);
                        content.put(CONTENT_MIN_VIDEO_BANDWIDTH, minVideoBW);
                        content.put(CONTENT_MAX_VIDEO_BANDWIDTH, maxVideoBW);
                        content.put(CONTENT_STREAM_LABEL, label);
                        content.put(CONTENT_STREAM_TYPE, isCamera ? CONTENT_STREAM_TYPE_CAMERA : "screen");
                        content.put(CONTENT_AUDIO_ENABLE, true);
                        content.put(CONTENT_VIDEO_ENABLE, true);
                        content.put(CONTENT_VIDEO_MUTE, !videoEnabled);
                        content.put(CONTENT_AUDIO_MUTE, !audioEnabled);
                        // info is added only when there is app text or a screen event, built by
                        // makeStreamInfo with the APP action in the form parseStreamInfo reads.
                        if (!TextUtils.isEmpty(videoInfo) || screenEvent != null) {
                            content.put(CONTENT_VIDEO_INFO, makeStreamInfo(screenEvent, videoInfo, StreamUpdateAction.APP));
                        }
                        JSONArray jsonArray = new JSONArray();
                        for (int i = 0; i < layers.size(); ++i) {
                            VideoLayerInfo layerInfo = layers.get(i);
                            JSONObject layerJson = new JSONObject();
                            // Layers are numbered by list position from 0, whatever layerIndex
                            // each VideoLayerInfo holds. The response reaches
                            // parsePublishResponse, or, on error, onServerError under this label.
                            layerJson.put(CONTENT_LAYER_INDEX, i);
                            layerJson.put(CONTENT_LAYER_WIDTH, layerInfo.videoParameter.width);
                            layerJson.put(CONTENT_LAYER_HEIGHT, layerInfo.videoParameter.height);
                            layerJson.put(CONTENT_LAYER_FPS, layerInfo.videoParameter.fps);
                            layerJson.put(CONTENT_LAYER_BPS, layerInfo.targetBitrate);
                            jsonArray.put(layerJson);
                        }
                        content.put(CONTENT_LAYERS, jsonArray);
                        JSONObject request = packRequest(API_PUBLISH, content);
                        sendMessageInternal(request.toString());
                    } catch (JSONException e) {
                        notifyRequestPackingError(API_PUBLISH, e.getMessage());
                    }
                });
    }

    /**
     * Send unpublish command to remote server
     *
     * @param userID    user uid which party send this request
     * @param publishID stream's publish id
     */
    public void sendUnPublish(String userID, String publishID) {
        // The response, matched by name and id, reaches parseUnPublishResponse and onUnPublish.
        signalingThread.postRunnable(
                () -> {
                    try {
                        JSONObject content = new JSONObject();
                        content.put(CONTENT_USER_ID, userID);
                        content.put(CONTENT_STREAM_PUBLISH_ID, publishID);
                        JSONObject request = packRequest(API_UNPUBLISH, content);
                        sendMessageInternal(request.toString());
                    } catch (JSONException e) {
                        notifyRequestPackingError(API_UNPUBLISH, e.getMessage());
                    }
                });
    }

    /**
     * Send subscribe command to remote server
     *
     * @param userID        user uid which party send this request
     * @param targetBitRate max video bandwidth for the subscription
     * @param subStream     parameters of the remote stream which will be subscribed
     * @param videoLayer    simulcast layer which the client wants to subscribe
     */
    public void sendSubscribe(String userID, int targetBitRate, HiCloudStreamParameters subStream, int videoLayer) {
        // Mute flags are the subStream's local mute status, seeded from the server in
        // parseRemoteStreamAddedNotification; maxVideoBw carries targetBitRate. Error codes other
        // than 10400 are reported under this publish id.
        signalingThread.postRunnable(
                () -> {
                    try {
                        JSONObject content = new JSONObject();
                        content.put(CONTENT_USER_ID, userID);
                        content.put(CONTENT_STREAM_PUBLISH_ID, subStream.getPublishId());
                        content.put(CONTENT_MAX_VIDEO_BANDWIDTH, targetBitRate);
                        content.put(CONTENT_VIDEO_ENABLE, subStream.isVideoEnable());
                        content.put(CONTENT_AUDIO_ENABLE, subStream.isAudioEnable());
                        content.put(CONTENT_VIDEO_MUTE, subStream.getLocalVideoMuteStatus());
                        content.put(CONTENT_AUDIO_MUTE, subStream.getLocalAudioMuteStatus());
                        content.put(CONTENT_LAYER_INDEX, videoLayer);
                        JSONObject request = packRequest(API_SUBSCRIBE, content);
                        sendMessageInternal(request.toString());
                    } catch (JSONException e) {
                        notifyRequestPackingError(API_SUBSCRIBE, e.getMessage());
                    }
                });
    }

    /**
     * Send update subscribed layer command to remote server
     *
     * @param userID      user uid which party send this request
     * @param streamId   remote stream's publish id which will be subscribed
     * @param videoLayer layer which will be adjusted to
     */
    public void sendUpdateSubscribedLayer(String userID, String streamId, int videoLayer) {
        // The response is only validated, in parseUpdateSubscribedLayerResponse.
        signalingThread.postRunnable(
                () -> {
                    try {
                        JSONObject content = new JSONObject();
                        content.put(CONTENT_USER_ID, userID);
                        content.put(CONTENT_STREAM_ID, streamId);
                        content.put(CONTENT_LAYER_INDEX, videoLayer);
                        JSONObject request = packRequest(API_UPDATE_LAYER, content);
                        sendMessageInternal(request.toString());
                    } catch (JSONException e) {
                        notifyRequestPackingError(API_UPDATE_LAYER, e.getMessage());
                    }
                });
    }

    /**
     * Sends updateRoom; the response reports the requested mode through parseClarityModeResponse.
     * A lost response is not resent, because onTimeout excludes updateRoom from retries, and a
     * packing error is only logged.
     */
    public void setVideoOption(int videoClarityMode) {
        HiCloudLog.d(TAG, "setVideoOption mode:" + videoClarityMode);
        signalingThread.postRunnable(
                () -> {
                    try {
                        JSONObject content = new JSONObject();
                        content.put(CONTENT_VIDEO_CLARITY_MODE, videoClarityMode);
                        JSONObject request = packRequest(API_UPDATE_CLARITY_MODE, content);
                        sendMessageInternal(request.toString());
                    } catch (JSONException e) {
                        if (events != null) {
                            HiCloudLog.d(TAG, "sendUpdateRoom request error : " + e);
                        }
                    }
                });
    }

    /**
     * Send unsubscribed command to remote server
     *
     * @param userID      user uid which party send this request
     * @param subscribeId remote stream subscription id
     */
    public void sendUnSubscribe(String userID, String subscribeId) {
        // The response reaches parseUnSubscribeResponse, which needs a non-empty subscribeID.
        signalingThread.postRunnable(
                () -> {
                    try {
                        JSONObject content = new JSONObject();
                        content.put(CONTENT_USER_ID, userID);
                        content.put(CONTENT_STREAM_SUBSCRIBE_ID, subscribeId);
                        JSONObject request = packRequest(API_UNSUBSCRIBE, content);
                        sendMessageInternal(request.toString());
                    } catch (JSONException e) {
                        notifyRequestPackingError(API_UNSUBSCRIBE, e.getMessage());
                    }
                });
    }

    /**
     * Shared path for send failures, socket errors and timed-out join or ping requests; each ends
     * as onChannelDisconnect with the given reason.
     */
    private void onFailed(String reason) {
        HiCloudLog.d(TAG, "onFailed:" + reason);
        if (events != null) {
            HiCloudLog.d(TAG, "onFailed feedback:" + reason);
            events.onChannelDisconnect(reason);
        }
    }

    /**
     * The whole request text is searched, so ping or join anywhere in it, field values included,
     * selects the socket-failure branch. Any other request without updateRoom is resent unchanged
     * with the same requestID and a fresh 10 s timeout, so an unanswered one is resent every 10 s
     * while connected; when not connected the resend only yields onChannelError.
     */
    private void onTimeout(String request) {
        HiCloudLog.d(TAG, "onTimeout:" + request);
        boolean socketFailed = request.contains(API_SEND_HEART_BEAT)
                || request.contains(API_JOIN);
        boolean retry = !request.contains(API_UPDATE_CLARITY_MODE);
        if (socketFailed) {
            onFailed("socket timeout");
        } else if (retry) {
            sendMessageInternal(request);
        }
    }

    /**
     * Pairs one sent request text with its timeout; the same object is both the list entry and the
     * delayed task, so removeSavedRequest can cancel exactly this one.
     */
    private class RequestRunnable implements Runnable {
        private final String request;

        RequestRunnable(String request) {
            this.request = request;
        }

        String getRequest() {
            return request;
        }

        private void removeSavedRequestTimeout() {
            HiCloudLog.w(TAG, "timeout response for message:" + request);
            // remove(this) matches by identity, as no equals is defined here, so a resend of the
            // same text is a separate entry.
            requestRunnableList.remove(this);
            onTimeout(request);
        }

        @Override
        public void run() {
            removeSavedRequestTimeout();
        }
    }

    /**
     * renego replaces offer when isRenego holds; either way the sdp is the single element
     * negotiate expects.
     */
    public void sendOfferSdp(String userId, String psId, String sdp, boolean isRenego) {
        negotiate(userId, psId, isRenego ? CONTENT_NEGOTIATE_TYPE_RENEGO : CONTENT_NEGOTIATE_TYPE_OFFER, new String[]{sdp});
    }

    /**
     * msg layout depends on type: offer and renego take [sdp]; candidate takes [candidate, sdpMid,
     * sdpMLineIndex as a decimal string]. A wrong length only logs and sends an empty sdp; an
     * unknown type reports onChannelError and still sends with an empty sdp.
     */
    private void negotiate(String userId, String psId, String type, String[] msg) {
        signalingThread.postRunnable(
                () -> {
                    try {
                        JSONObject content = new JSONObject();
                        content.put(CONTENT_USER_ID, userId);
                        content.put(CONTENT_STREAM_ID, psId);
                        content.put(KEY_NEGOTIATE_TYPE, type);
                        String sdp = "";
                        switch (type) {
                            case CONTENT_NEGOTIATE_TYPE_OFFER:
                            case CONTENT_NEGOTIATE_TYPE_RENEGO:
                                if (msg != null && msg.length == 1) {
                                    sdp = msg[0];
                                } else {
                                    HiCloudLog.w(TAG, "negotiate: wrong sdp parameters:" + msg + ",params.length:" + (msg != null ? msg.length : 0));
                                }
                                break;
                            case CONTENT_NEGOTIATE_TYPE_CANDIDATE:
                                if (msg != null && msg.length == 3) {
                                    sdp = msg[0];
                                    content.put(CONTENT_STREAM_SDP_MID, msg[1]);
                                    // A non-numeric index such as x throws NumberFormatException,
                                    // caught below, and nothing is sent.
                                    content.put(CONTENT_STREAM_SDP_MLINE_INDEX, Integer.parseInt(msg[2]));
                                } else {
                                    HiCloudLog.w(TAG, "negotiate: wrong candidate parameters:" + msg + ",params.length:" + (msg != null ? msg.length : 0));
                                }
                                break;
                            default:
                                HiCloudLog.w(TAG, "negotiate: unknown type:" + type);
                                if (events != null) {
                                    events.onChannelError("internal error to make negotiate command: " + " for type " + type);
                                }
                                break;
                        }
                        content.put(CONTENT_STREAM_SDP, sdp);
                        JSONObject request = packRequest(API_NEGOTIATE, content);
                        sendMessageInternal(request.toString());
                    } catch (JSONException | NumberFormatException e) {
                        notifyRequestPackingError(API_NEGOTIATE, e.getMessage());
                    }
                });
    }

    /**
     * Reorders the arguments into negotiate's candidate layout, candidate first: (mid M, index 0,
     * candidate C) becomes [C, M, 0].
     */
    public void sendLocalIceCandidate(String userId, String psId, String sdpMid, String sdpMLineIndex, String iceCandidate) {
        negotiate(userId, psId, CONTENT_NEGOTIATE_TYPE_CANDIDATE, new String[]{iceCandidate, sdpMid, sdpMLineIndex});
    }

    /**
     * Send stream update command to remote server
     *
     * @param userId       user uid which party send this request
     * @param streamId     id of the stream to update
     * @param isAudioMuted whether audio is muted in the stream
     * @param isVideoMuted whether video is muted in the stream
     */
    public void updateStreamAttributes(String userId, String streamId, boolean isAudioMuted, boolean isVideoMuted) {
        // The response goes to parseUpdateResponse, which reports these same flags back from the
        // saved request.
        signalingThread.postRunnable(
                () -> {
                    try {
                        JSONObject content = new JSONObject();
                        content.put(CONTENT_USER_ID, userId);
                        content.put(CONTENT_STREAM_ID, streamId);
                        content.put(CONTENT_VIDEO_MUTE, isVideoMuted);
                        content.put(CONTENT_AUDIO_MUTE, isAudioMuted);
                        JSONObject request = packRequest(API_UPDATE, content);
                        sendMessageInternal(request.toString());
                    } catch (JSONException e) {
                        notifyRequestPackingError(API_UPDATE, e.getMessage());
                    }
                });
    }

    /**
     * Builds the string parseStreamInfo reads: act holds action.getId(), rtc a serialized object
     * with the screen event id, app the app text. Each key is left out when its input is null or
     * empty, so all-null inputs give {}; null is returned only when building fails.
     */
    public String makeStreamInfo(ScreenEvent screenEvent, String appDefinedInfo, StreamUpdateAction action) {
        String videoInfo = null;
        try {
            JSONObject jsonObject = new JSONObject();
            if (action != null) {
                jsonObject.put(CONTENT_UPDATE_ACTION, action.getId());
            }
            if (screenEvent != null) {
                JSONObject sub = new JSONObject();
                sub.put(CONTENT_SCREEN_EVENT, screenEvent.getId());
                jsonObject.put(CONTENT_DATA_OWNER_RTC, sub.toString());
            }
            if (!TextUtils.isEmpty(appDefinedInfo)) {
                jsonObject.put(CONTENT_DATA_OWNER_APP, appDefinedInfo);
            }
            videoInfo = jsonObject.toString();
            HiCloudLog.d(TAG, "makeStreamInfo: " + videoInfo);
        } catch (JSONException e) {
            HiCloudLog.w(TAG, "makeStreamInfo exception: " + e);
        }
        return videoInfo;
    }

    void updateUserDefinedStreamInfo(Map<String, String> streamIdMap) {
        // A null or empty map is rejected before any task is posted. Each entry becomes one
        // publishID/info pair with the value sent as given; incoming infoUpdated notifications use
        // the same pair layout.
        if (streamIdMap == null || streamIdMap.size() <= 0) {
            HiCloudLog.w(TAG, "updateUserDefinedStreamInfo: no info to be updated");
            return;
        }
        signalingThread.postRunnable(
                () -> {
                    try {
                        JSONObject content = new JSONObject();
                        JSONArray streams = new JSONArray();
                        for (Map.Entry<String, String> entry : streamIdMap.entrySet()) {
                            JSONObject stream = new JSONObject();
                            stream.put(CONTENT_STREAM_PUBLISH_ID, entry.getKey());
                            stream.put(CONTENT_VIDEO_INFO, entry.getValue());
                            streams.put(stream);
                        }
                        content.put(CONTENT_STREAMS, streams);
                        JSONObject request = packRequest(API_UPDATE_INFO, content);
                        sendMessageInternal(request.toString());
                    } catch (JSONException e) {
                        notifyRequestPackingError(API_UPDATE_INFO, e.getMessage());
                    }
                });
    }

    /**
     * Set network status to the server
     *
     * @param userId userId Client user uid
     * @param streamId which stream's network
     * @param netStatus whether the stream's network is weak
     */
    public void updateNetStatus(String userId, String streamId, boolean netStatus) {
        // The response only confirms; netStatChanged notifications with the same keys reach
        // onStreamNetStatus.
        signalingThread.postRunnable(
                () -> {
                    try {
                        JSONObject content = new JSONObject();
                        content.put(CONTENT_USER_ID, userId);
                        content.put(CONTENT_STREAM_ID, streamId);
                        content.put(CONTENT_NET_STATUS, netStatus);
                        JSONObject request = packRequest(API_UPDATE_NET_STATUS, content);
                        sendMessageInternal(request.toString());
                    } catch (JSONException e) {
                        notifyRequestPackingError(API_UPDATE_NET_STATUS, e.getMessage());
                    }
                });
    }

    /**
     * Switch role
     *
     * @param roleValue switch to specific role
     */
    public void switchRole(int roleValue) {
        // The confirmed role reaches onRoleSwitched in parseRole, read from this saved request.
        signalingThread.postRunnable(
                () -> {
                    try {
                        JSONObject content = new JSONObject();
                        content.put(CONTENT_ROLE, roleValue);
                        JSONObject request = packRequest(API_SWITCH_ROLE, content);
                        sendMessageInternal(request.toString());
                    } catch (JSONException e) {
                        notifyRequestPackingError(API_SWITCH_ROLE, e.getMessage());
                    }
                });

    }

    /**
     * NEW on construction and before each connect, CONNECTED in onOpen, CLOSING or CLOSING_BY_USER
     * when a leave is asked for, CLOSED after onClose, ERROR after onError; connectToRoomInternal
     * refuses to start while CONNECTING or CONNECTED.
     */
    private enum ConnectionState {
        NEW,
        CONNECTING,
        CONNECTED,
        CLOSING,
        CLOSING_BY_USER,
        CLOSED,
        ERROR
    }
}
