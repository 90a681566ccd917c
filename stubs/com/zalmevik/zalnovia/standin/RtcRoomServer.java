// Stand-in for the vendor's RTC room server (signalling over a websocket, plus the media server's
// SDP answers): a Java-WebSocket server on 127.0.0.1 that keeps real state. Rooms hold the users
// that joined with a token granted for that room and user (grant(), asked by the room-token broker);
// users publish streams and subscribe to others' streams; offers get answers built from what the
// publisher offered (its ssrcs, and the layer's size and rate as a=imageattr and a=framerate),
// carrying the server's candidate; a stream is "ready" once the client sent its candidate.
package com.zalmevik.zalnovia.standin;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.PeerConnection;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class RtcRoomServer extends WebSocketServer {
    public static final String PATH = "/rtc";
    public static final int ERR_TOKEN = 401;
    public static final int ERR_NOT_JOINED = 403;
    public static final int ERR_NO_STREAM = 404;
    public static final int ERR_BAD_REQUEST = 400;
    public static final int ERR_SUBSCRIBE_NO_PUBLISH = 10400;
    private static final int PING_INTERVAL_MS = 5000;
    private static final int MAX_VIDEO_BW = 3000;
    private static final Pattern SSRC_MSID = Pattern.compile("a=ssrc:(\\d+) msid:(\\S+) (\\S+)");
    private static final Pattern RTPMAP = Pattern.compile("a=rtpmap:(\\d+) (\\S+)");

    /** What the broker hands the client: where the room server is and the credentials for it. */
    public static final class Grant {
        public final String ip;
        public final int port;
        public final boolean secure = false;
        public final String path = PATH;
        public final String domain;
        public final String token;
        public final String signature;
        final String meetingId;
        final String userId;

        Grant(String ip, int port, String meetingId, String userId) {
            this.ip = ip;
            this.port = port;
            this.domain = ip;
            this.meetingId = meetingId;
            this.userId = userId;
            this.token = UUID.randomUUID().toString().replace("-", "");
            this.signature = UUID.randomUUID().toString().replace("-", "");
        }
    }

    private static final class Room {
        final String meetingId;
        final Map<String, Peer> users = new LinkedHashMap<>();
        int quality = 2;

        Room(String meetingId) {
            this.meetingId = meetingId;
        }
    }

    private static final class Peer {
        WebSocket conn;
        final Room room;
        final String userId;
        final String session = UUID.randomUUID().toString();
        int deviceType;
        int role;
        final Map<String, Publication> publications = new LinkedHashMap<>();
        final Map<String, Subscription> subscriptions = new LinkedHashMap<>();

        Peer(Room room, String userId) {
            this.room = room;
            this.userId = userId;
        }
    }

    private static final class Publication {
        final String publishId = "p" + UUID.randomUUID().toString().substring(0, 8);
        final Peer owner;
        JSONObject request;
        String offer;
        boolean answered;
        boolean ready;
        boolean weak;

        Publication(Peer owner) {
            this.owner = owner;
        }

        JSONArray layers() {
            JSONArray layers = request.optJSONArray("layers");
            return layers == null ? new JSONArray() : layers;
        }
    }

    private static final class Subscription {
        final String subscribeId = "s" + UUID.randomUUID().toString().substring(0, 8);
        final Peer subscriber;
        final Publication publication;
        int layerIndex;
        String offer;
        boolean answered;
        boolean ready;

        Subscription(Peer subscriber, Publication publication) {
            this.subscriber = subscriber;
            this.publication = publication;
        }
    }

    private static RtcRoomServer instance;

    private final Map<String, Room> rooms = new HashMap<>();
    private final Map<String, Grant> grants = new HashMap<>();
    private final Map<WebSocket, Peer> peers = new HashMap<>();
    private final CountDownLatch started = new CountDownLatch(1);

    private RtcRoomServer() {
        super(new InetSocketAddress("127.0.0.1", 0));
        setReuseAddr(true);
    }

    /** The running server, started on first use. */
    public static synchronized RtcRoomServer get() {
        if (instance == null) {
            RtcRoomServer server = new RtcRoomServer();
            server.start();
            try {
                server.started.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            instance = server;
        }
        return instance;
    }

    /** Stops the server; every client connection is closed by the server side. */
    public static synchronized void shutdown() {
        if (instance != null) {
            try {
                instance.stop(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            instance = null;
        }
    }

    /** A token for one user of one room; the join must bring it with its signature. */
    public synchronized Grant grant(String meetingId, String userId) {
        Grant grant = new Grant("127.0.0.1", getPort(), meetingId, userId);
        grants.put(grant.token, grant);
        return grant;
    }

    /** The users now in a room. */
    public synchronized List<String> users(String meetingId) {
        Room room = rooms.get(meetingId);
        return room == null ? new ArrayList<>() : new ArrayList<>(room.users.keySet());
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        if (!PATH.equals(handshake.getResourceDescriptor())) {
            conn.close(1008, "unknown path");
        }
    }

    @Override
    public synchronized void onClose(WebSocket conn, int code, String reason, boolean remote) {
        Peer peer = peers.remove(conn);
        if (peer != null && peer.conn == conn) {
            leave(peer);
        }
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
    }

    @Override
    public synchronized void onMessage(WebSocket conn, String message) {
        JSONObject request;
        try {
            request = new JSONObject(message);
        } catch (JSONException e) {
            return;
        }
        String name = request.optString("name");
        JSONObject content = request.optJSONObject("content");
        if (content == null) {
            content = new JSONObject();
        }
        try {
            if ("join".equals(name)) {
                join(conn, request, content);
                return;
            }
            Peer peer = peers.get(conn);
            if (peer == null) {
                respond(conn, request, null, ERR_NOT_JOINED, "not joined", new JSONObject());
                return;
            }
            handle(peer, name, request, content);
        } catch (JSONException e) {
            respond(conn, request, peers.get(conn), ERR_BAD_REQUEST, "bad request: " + e.getMessage(), new JSONObject());
        }
    }

    private void handle(Peer peer, String name, JSONObject request, JSONObject content) throws JSONException {
        JSONObject out = new JSONObject();
        switch (name) {
            case "ping":
                out.put("interval", PING_INTERVAL_MS);
                break;
            case "leave":
                respond(peer.conn, request, peer, 0, "", out);
                peers.remove(peer.conn);
                leave(peer);
                return;
            case "publish":
                publish(peer, request, content);
                return;
            case "unpublish": {
                Publication publication = peer.publications.remove(content.getString("publishID"));
                if (publication == null) {
                    respond(peer.conn, request, peer, ERR_NO_STREAM, "no such publication", out);
                    return;
                }
                out.put("publishID", publication.publishId);
                respond(peer.conn, request, peer, 0, "", out);
                removePublication(publication);
                return;
            }
            case "subscribe":
                subscribe(peer, request, content);
                return;
            case "unsubscribe": {
                Subscription subscription = peer.subscriptions.remove(content.getString("subscribeID"));
                if (subscription == null) {
                    respond(peer.conn, request, peer, ERR_NO_STREAM, "no such subscription", out);
                    return;
                }
                out.put("subscribeID", subscription.subscribeId);
                respond(peer.conn, request, peer, 0, "", out);
                notifyLayerRequest(subscription.publication);
                return;
            }
            case "negotiate":
                negotiate(peer, request, content);
                return;
            case "update": {
                String streamId = content.getString("streamID");
                boolean muteVideo = content.getBoolean("muteVideo");
                boolean muteAudio = content.getBoolean("muteAudio");
                Publication publication = peer.publications.get(streamId);
                if (publication != null) {
                    publication.request.put("muteVideo", muteVideo).put("muteAudio", muteAudio);
                    if (publication.ready) {
                        JSONObject notify = new JSONObject().put("publishID", streamId)
                                .put("muteVideo", muteVideo).put("muteAudio", muteAudio);
                        notifyOthers(peer, "streamUpdated", notify);
                    }
                } else if (!peer.subscriptions.containsKey(streamId)) {
                    respond(peer.conn, request, peer, ERR_NO_STREAM, "no such stream", out);
                    return;
                }
                out.put("streamID", streamId).put("muteVideo", muteVideo).put("muteAudio", muteAudio);
                break;
            }
            case "updateInfo": {
                JSONArray streams = content.getJSONArray("streams");
                JSONArray changed = new JSONArray();
                for (int i = 0; i < streams.length(); i++) {
                    JSONObject stream = streams.getJSONObject(i);
                    Publication publication = peer.publications.get(stream.getString("publishID"));
                    if (publication != null) {
                        publication.request.put("info", stream.getString("info"));
                        changed.put(stream);
                    }
                }
                if (changed.length() > 0) {
                    notifyOthers(peer, "infoUpdated", new JSONObject().put("streams", changed));
                }
                break;
            }
            case "updateSubLayer": {
                String streamId = content.getString("streamID");
                Subscription subscription = peer.subscriptions.get(streamId);
                if (subscription == null) {
                    respond(peer.conn, request, peer, ERR_NO_STREAM, "no such subscription", out);
                    return;
                }
                subscription.layerIndex = content.getInt("layerIndex");
                forwardLayer(subscription);
                out.put("streamID", streamId);
                respond(peer.conn, request, peer, 0, "", out);
                notifyLayerRequest(subscription.publication);
                return;
            }
            case "updateRoom":
                peer.room.quality = content.getInt("quality");
                notifyOthers(peer, "roomUpdated", new JSONObject().put("quality", peer.room.quality));
                out.put("quality", peer.room.quality);
                break;
            case "role":
                peer.role = content.getInt("role");
                out.put("role", peer.role);
                break;
            case "updateNetStat": {
                String streamId = content.getString("streamID");
                boolean weak = content.getBoolean("weak");
                Publication publication = peer.publications.get(streamId);
                if (publication != null) {
                    publication.weak = weak;
                    for (Subscription subscription : subscriptionsOf(publication)) {
                        send(subscription.subscriber, notify("netStatChanged", new JSONObject()
                                .put("streamID", subscription.subscribeId).put("weak", weak)));
                    }
                }
                out.put("streamID", streamId).put("weak", weak);
                break;
            }
            case "message":
                message(peer, content);
                break;
            default:
                respond(peer.conn, request, peer, ERR_BAD_REQUEST, "unknown command " + name, out);
                return;
        }
        respond(peer.conn, request, peer, 0, "", out);
    }

    private void join(WebSocket conn, JSONObject request, JSONObject content) throws JSONException {
        Grant grant = grants.get(content.optString("id"));
        if (grant == null || !grant.signature.equals(content.optString("signature"))) {
            respond(conn, request, null, ERR_TOKEN, "invalid token", new JSONObject());
            return;
        }
        Room room = rooms.computeIfAbsent(grant.meetingId, Room::new);
        Peer previous = room.users.get(grant.userId);
        Peer peer;
        boolean reuse = previous != null;
        if (reuse) {
            // The same user comes back on a new connection: its streams are kept.
            peers.remove(previous.conn);
            if (previous.conn != conn) {
                previous.conn.close(1000, "replaced");
            }
            previous.conn = conn;
            peer = previous;
        } else {
            peer = new Peer(room, grant.userId);
            peer.conn = conn;
            room.users.put(peer.userId, peer);
        }
        peer.deviceType = content.optInt("dType", -1);
        peer.role = content.optInt("role", 0);
        peers.put(conn, peer);

        JSONArray users = new JSONArray();
        for (Peer other : room.users.values()) {
            if (other == peer) {
                continue;
            }
            JSONArray streams = new JSONArray();
            for (Publication publication : other.publications.values()) {
                if (publication.ready) {
                    streams.put(streamJson(publication));
                }
            }
            users.put(new JSONObject().put("userID", other.userId).put("dType", other.deviceType).put("streams", streams));
        }
        JSONObject out = new JSONObject()
                .put("meetingID", room.meetingId)
                .put("userID", peer.userId)
                .put("maxVideoBw", MAX_VIDEO_BW)
                .put("privateID", content.optInt("privateID"))
                .put("reuse", reuse)
                .put("quality", room.quality)
                .put("users", users);
        respond(conn, request, peer, 0, "", out);
        if (!reuse) {
            notifyOthers(peer, "userJoined", new JSONObject().put("meetingID", room.meetingId)
                    .put("userID", peer.userId).put("dType", peer.deviceType));
        }
    }

    private void leave(Peer peer) {
        Room room = peer.room;
        if (room.users.get(peer.userId) != peer) {
            return;
        }
        for (Publication publication : new ArrayList<>(peer.publications.values())) {
            peer.publications.remove(publication.publishId);
            removePublication(publication);
        }
        for (Subscription subscription : new ArrayList<>(peer.subscriptions.values())) {
            peer.subscriptions.remove(subscription.subscribeId);
            notifyLayerRequest(subscription.publication);
        }
        room.users.remove(peer.userId);
        try {
            notifyOthers(peer, "userLeft", new JSONObject().put("meetingID", room.meetingId).put("userID", peer.userId));
        } catch (JSONException ignored) {
        }
        if (room.users.isEmpty()) {
            rooms.remove(room.meetingId);
        }
    }

    private void publish(Peer peer, JSONObject request, JSONObject content) throws JSONException {
        String label = content.getString("label");
        Publication publication = null;
        for (Publication existing : peer.publications.values()) {
            if (label.equals(existing.request.optString("label"))) {
                publication = existing;
            }
        }
        int code = 0;
        if (publication != null) {
            // Publishing the same label again replaces the old publication.
            peer.publications.remove(publication.publishId);
            removePublication(publication);
            code = 10200;
        }
        publication = new Publication(peer);
        publication.request = content;
        peer.publications.put(publication.publishId, publication);
        respond(peer.conn, request, peer, code, code == 0 ? "" : "already published, replaced",
                new JSONObject().put("publishID", publication.publishId).put("label", label));
    }

    private void removePublication(Publication publication) {
        for (Peer other : publication.owner.room.users.values()) {
            other.subscriptions.values().removeIf(s -> s.publication == publication);
        }
        if (publication.ready) {
            try {
                notifyOthers(publication.owner, "streamRemoved", new JSONObject()
                        .put("userID", publication.owner.userId).put("publishID", publication.publishId));
            } catch (JSONException ignored) {
            }
        }
    }

    private void subscribe(Peer peer, JSONObject request, JSONObject content) throws JSONException {
        String publishId = content.getString("publishID");
        Publication publication = findPublication(peer.room, publishId);
        if (publication == null || !publication.ready) {
            respond(peer.conn, request, peer, ERR_SUBSCRIBE_NO_PUBLISH, "stream not published", new JSONObject());
            return;
        }
        Subscription subscription = new Subscription(peer, publication);
        subscription.layerIndex = content.optInt("layerIndex", 0);
        peer.subscriptions.put(subscription.subscribeId, subscription);
        respond(peer.conn, request, peer, 0, "", new JSONObject()
                .put("publishID", publishId).put("subscribeID", subscription.subscribeId));
        notifyLayerRequest(publication);
    }

    private void negotiate(Peer peer, JSONObject request, JSONObject content) throws JSONException {
        String streamId = content.getString("streamID");
        String type = content.getString("type");
        Publication publication = peer.publications.get(streamId);
        Subscription subscription = peer.subscriptions.get(streamId);
        if (publication == null && subscription == null) {
            respond(peer.conn, request, peer, ERR_NO_STREAM, "no such stream", new JSONObject());
            return;
        }
        respond(peer.conn, request, peer, 0, "", new JSONObject().put("streamID", streamId));
        if ("offer".equals(type) || "renego".equals(type)) {
            String offer = content.getString("sdp");
            String answer;
            if (publication != null) {
                publication.offer = offer;
                publication.answered = true;
                answer = answer(offer, "recvonly", null, null);
            } else {
                subscription.offer = offer;
                subscription.answered = true;
                answer = answer(offer, "sendonly", subscription.publication, subscription);
                forwardLayer(subscription);
            }
            send(peer, notify("negotiate", new JSONObject().put("streamID", streamId).put("userID", peer.userId)
                    .put("type", "answer").put("sdp", answer)));
        } else if ("candidate".equals(type)) {
            if (publication != null && publication.answered && !publication.ready) {
                publication.ready = true;
                ready(peer, streamId);
                notifyOthers(peer, "streamAdded", new JSONObject().put("userID", peer.userId)
                        .put("stream", streamJson(publication)));
            } else if (subscription != null && subscription.answered && !subscription.ready) {
                subscription.ready = true;
                ready(peer, streamId);
            }
        }
    }

    private void ready(Peer peer, String streamId) throws JSONException {
        send(peer, notify("negotiate", new JSONObject().put("streamID", streamId).put("userID", peer.userId)
                .put("type", "ready").put("sdp", "")));
    }

    /** The media server forwards the subscribed layer of the publication on the subscription. */
    private static void forwardLayer(Subscription subscription) throws JSONException {
        JSONObject layer = layer(subscription.publication, subscription.layerIndex);
        if (layer != null) {
            PeerConnection.remoteVideoSize(subscription.subscribeId, layer.getInt("width"), layer.getInt("height"));
        }
    }

    private static JSONObject layer(Publication publication, int layerIndex) throws JSONException {
        JSONArray layers = publication.layers();
        JSONObject found = null;
        for (int i = 0; i < layers.length(); i++) {
            if (layers.getJSONObject(i).optInt("layerIndex", i) <= layerIndex || found == null) {
                found = layers.getJSONObject(i);
            }
        }
        return found;
    }

    /** Tells a publisher the highest layer any subscriber asks for. */
    private void notifyLayerRequest(Publication publication) {
        int max = -1;
        for (Subscription subscription : subscriptionsOf(publication)) {
            max = Math.max(max, subscription.layerIndex);
        }
        if (max < 0) {
            max = publication.layers().length() - 1;
        }
        try {
            send(publication.owner, notify("layerReqChanged", new JSONObject()
                    .put("streamID", publication.publishId).put("layerIndex", max)));
        } catch (JSONException ignored) {
        }
    }

    private void message(Peer peer, JSONObject content) throws JSONException {
        String msgType = content.getString("msgType");
        JSONArray targets = content.optJSONArray("userList");
        JSONObject notify = new JSONObject().put("userID", peer.userId).put("msgType", msgType)
                .put("dataType", content.getString("dataType")).put("data", content.getString("data"));
        for (Peer other : peer.room.users.values()) {
            if (other == peer) {
                continue;
            }
            boolean listed = false;
            if (targets != null) {
                for (int i = 0; i < targets.length(); i++) {
                    listed |= other.userId.equals(targets.getString(i));
                }
            }
            if ("broadcast".equals(msgType) || listed) {
                send(other, notify("message", notify));
            }
        }
    }

    private List<Subscription> subscriptionsOf(Publication publication) {
        List<Subscription> list = new ArrayList<>();
        for (Peer other : publication.owner.room.users.values()) {
            for (Subscription subscription : other.subscriptions.values()) {
                if (subscription.publication == publication) {
                    list.add(subscription);
                }
            }
        }
        return list;
    }

    private static Publication findPublication(Room room, String publishId) {
        for (Peer peer : room.users.values()) {
            Publication publication = peer.publications.get(publishId);
            if (publication != null) {
                return publication;
            }
        }
        return null;
    }

    private static JSONObject streamJson(Publication publication) throws JSONException {
        JSONObject r = publication.request;
        JSONObject stream = new JSONObject()
                .put("publishID", publication.publishId)
                .put("label", r.optString("label"))
                .put("type", r.optString("type", "camera"))
                .put("audio", r.optBoolean("audio", true))
                .put("video", r.optBoolean("video", true))
                .put("muteAudio", r.optBoolean("muteAudio"))
                .put("muteVideo", r.optBoolean("muteVideo"))
                .put("layers", publication.layers());
        if (r.has("info")) {
            stream.put("info", r.getString("info"));
        }
        return stream;
    }

    /**
     * The answer to an offer: each offered m-section with the first codec, the given direction and
     * the server's candidate. For a subscription, the publisher's offered ssrcs of that kind are
     * sent (video: the subscribed simulcast layer), with the layer's size and rate.
     */
    private String answer(String offer, String direction, Publication publication, Subscription subscription)
            throws JSONException {
        StringBuilder sb = new StringBuilder();
        sb.append("v=0\r\n").append("o=- ").append(System.currentTimeMillis()).append(" 2 IN IP4 127.0.0.1\r\n")
                .append("s=-\r\n").append("t=0 0\r\n");
        List<String> mids = new ArrayList<>();
        String[] sections = offer.split("(?=m=)");
        for (String section : sections) {
            if (section.startsWith("m=")) {
                mids.add(section.startsWith("m=audio") ? "audio" : "video");
            }
        }
        if (!mids.isEmpty()) {
            sb.append("a=group:BUNDLE ").append(String.join(" ", mids)).append("\r\n");
        }
        for (String section : sections) {
            if (!section.startsWith("m=")) {
                continue;
            }
            String kind = section.startsWith("m=audio") ? "audio" : "video";
            Matcher rtpmap = RTPMAP.matcher(section);
            String pt = rtpmap.find() ? rtpmap.group(1) : "0";
            String codec = rtpmap.group(0).substring("a=rtpmap:".length());
            sb.append("m=").append(kind).append(" 9 UDP/TLS/RTP/SAVPF ").append(pt).append("\r\n");
            sb.append("c=IN IP4 127.0.0.1\r\n");
            sb.append("a=mid:").append(kind).append("\r\n");
            // The transport of a subscription is named by its id: layer switches reach it there.
            sb.append("a=ice-ufrag:").append(subscription == null ? "publish" : subscription.subscribeId).append("\r\n")
                    .append("a=ice-pwd:roomserverpassword\r\n");
            sb.append("a=rtcp-mux\r\n");
            sb.append("a=rtpmap:").append(codec).append("\r\n");
            String sending = publication == null ? null : sendLines(kind, publication, subscription);
            sb.append("a=").append(sending == null && publication != null ? "inactive" : direction).append("\r\n");
            if (sending != null) {
                sb.append(sending);
            }
            sb.append("a=candidate:1 1 udp 2122260223 127.0.0.1 ").append(getPort()).append(" typ host\r\n");
        }
        return sb.toString();
    }

    private static String sendLines(String kind, Publication publication, Subscription subscription) throws JSONException {
        if (publication.offer == null || !publication.request.optBoolean(kind, true)) {
            return null;
        }
        String section = null;
        for (String s : publication.offer.split("(?=m=)")) {
            if (s.startsWith("m=" + kind)) {
                section = s;
            }
        }
        if (section == null) {
            return null;
        }
        List<String[]> ssrcs = new ArrayList<>();
        Matcher msid = SSRC_MSID.matcher(section);
        while (msid.find()) {
            ssrcs.add(new String[] {msid.group(1), msid.group(2), msid.group(3)});
        }
        if (ssrcs.isEmpty()) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        if ("video".equals(kind)) {
            // ssrcs come as (media, rtx) pairs per layer, from the lowest layer up
            int layer = Math.max(0, Math.min(subscription.layerIndex, Math.max(0, ssrcs.size() / 2 - 1)));
            String[] chosen = ssrcs.get(Math.min(layer * 2, ssrcs.size() - 1));
            sb.append("a=ssrc:").append(chosen[0]).append(" msid:").append(chosen[1]).append(' ').append(chosen[2]).append("\r\n");
            JSONObject layerJson = layer(publication, subscription.layerIndex);
            if (layerJson != null) {
                sb.append("a=imageattr:* send [x=").append(layerJson.getInt("width")).append(",y=")
                        .append(layerJson.getInt("height")).append("]\r\n");
                sb.append("a=framerate:").append(layerJson.getInt("frameRate")).append("\r\n");
            }
        } else {
            String[] first = ssrcs.get(0);
            sb.append("a=ssrc:").append(first[0]).append(" msid:").append(first[1]).append(' ').append(first[2]).append("\r\n");
        }
        return sb.toString();
    }

    private void notifyOthers(Peer peer, String name, JSONObject content) throws JSONException {
        for (Peer other : peer.room.users.values()) {
            if (other != peer) {
                send(other, notify(name, content));
            }
        }
    }

    private static JSONObject notify(String name, JSONObject content) throws JSONException {
        return new JSONObject().put("name", name).put("type", "notify")
                .put("requestID", UUID.randomUUID().toString().substring(0, 10))
                .put("stamp", System.currentTimeMillis()).put("content", content);
    }

    private static void send(Peer peer, JSONObject message) throws JSONException {
        message.put("session", peer.session);
        if (peer.conn != null && peer.conn.isOpen()) {
            peer.conn.send(message.toString());
        }
    }

    private static void respond(WebSocket conn, JSONObject request, Peer peer, int code, String detail, JSONObject content) {
        try {
            content.put("result", new JSONObject().put("code", code).put("detail", detail));
            JSONObject response = new JSONObject().put("name", request.optString("name"))
                    .put("requestID", request.optString("requestID")).put("type", "response")
                    .put("stamp", System.currentTimeMillis()).put("content", content);
            if (peer != null) {
                response.put("session", peer.session);
            }
            if (conn.isOpen()) {
                conn.send(response.toString());
            }
        } catch (JSONException ignored) {
        }
    }
}
