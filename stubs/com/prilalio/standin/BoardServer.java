// Stand-in for the vendor's whiteboard service: the board HTTP API (device login, upload
// credentials, image upload), the object storage the credentials point at, and the board websocket
// (connect, ping, pushes and their pull, rooms, board start/stop/status, page switches, vectors and
// snapshots, page and vector fetches, share stop), on 127.0.0.1. State is real: users, rooms,
// boards, each board's current page and each page's vectors; a room's IM group is issued by the IM
// stand-in, which relays "wb.vector" between members (v2 boards), or made in the Tencent IM
// stand-in for boards that chat over it (v1 boards, which join without the meeting IM).
package com.prilalio.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.tencent.imsdk.standin.TimServer;
import com.zalnovia.standin.ImServer;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public final class BoardServer {
    private final HttpServer mHttp;
    private final Ws mWs;
    private final CountDownLatch mWsStarted = new CountDownLatch(1);

    private final Map<String, String> mUsersByDevice = new HashMap<>();
    private final Map<String, String> mTokens = new HashMap<>();
    private final Map<String, Room> mRooms = new HashMap<>();
    private final Map<String, byte[]> mObjects = new HashMap<>();
    private final Map<WebSocket, String> mConnUsers = new HashMap<>();
    private final Map<WebSocket, String> mConnRooms = new HashMap<>();
    /** the pushes sent to each user, in order, for pull.msg */
    private final Map<String, List<JsonObject>> mPushes = new HashMap<>();
    private long mNextUser = 1000;
    private long mNextBoard = 1;
    private long mNotifySeq = 1;

    private static final class Room {
        final String code;
        final String groupId;
        final List<JsonObject> boards = new ArrayList<>();
        final Map<Long, JsonObject> curPage = new HashMap<>();
        /** per "wbId_page": the page's last snapshot, then the vector batches ({timestamp, content}) after it */
        final Map<String, JsonArray> snapshots = new HashMap<>();
        final Map<String, List<JsonObject>> batches = new HashMap<>();
        final List<WebSocket> members = new ArrayList<>();
        String operator;
        boolean started;
        /** joined without the meeting IM: its members chat over the Tencent IM group (v1 boards) */
        boolean tim;
        long useWbId;

        Room(String code) {
            this.code = code;
            this.groupId = "wb_" + code;
        }
    }

    public BoardServer() throws IOException {
        mHttp = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mHttp.createContext("/", this::http);
        mWs = new Ws();
    }

    public void start() throws InterruptedException {
        mHttp.start();
        mWs.start();
        mWsStarted.await(10, TimeUnit.SECONDS);
    }

    public void stop() throws InterruptedException {
        mHttp.stop(0);
        mWs.stop(1000);
    }

    /** The board's websocket and HTTP targets here, for persist.board.server. */
    public String serverSetting() {
        return "ws://127.0.0.1:" + mWs.getPort() + ",http://127.0.0.1:" + mHttp.getAddress().getPort();
    }

    /** The vectors stored for a page of a room's board, as the server keeps them. */
    public synchronized List<JsonObject> pageVectors(String roomCode, long wbId, int page) {
        List<JsonObject> list = new ArrayList<>();
        Room room = mRooms.get(roomCode);
        if (room != null) {
            JsonArray snapshot = room.snapshots.get(wbId + "_" + page);
            if (snapshot != null) {
                snapshot.forEach(v -> list.add(v.getAsJsonObject()));
            }
            for (JsonObject batch : room.batches.getOrDefault(wbId + "_" + page, new ArrayList<>())) {
                batch.getAsJsonArray("content").forEach(v -> list.add(v.getAsJsonObject()));
            }
        }
        return list;
    }

    /**
     * A member outside the app: its group id, user id, IM group token (for ImServer.attach) and
     * Tencent IM signature (for TimServer.attach).
     */
    public synchronized String[] addMember(String roomCode) {
        Room room = room(roomCode);
        String userId = String.valueOf(mNextUser++);
        return new String[]{room.groupId, userId, ImServer.get().issueToken(room.groupId, userId, 0),
                TimServer.get().issueSig(userId)};
    }

    public synchronized long startedBoard(String roomCode) {
        Room room = mRooms.get(roomCode);
        return room != null && room.started ? room.useWbId : 0;
    }

    private Room room(String code) {
        return mRooms.computeIfAbsent(code, Room::new);
    }

    // ------------------------------------------------------------------ HTTP

    private void http(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] body = readAll(ex.getRequestBody());
        JsonObject reply;
        synchronized (this) {
            if ("PUT".equals(ex.getRequestMethod())) {
                // Any PUT is stored under its path with no credential check, unlike a real object
                // store, which verifies the signed request; the random credentials that
                // materialUpload hands out are never read.
                mObjects.put(path, body);
                send(ex, 200, new byte[0]);
                return;
            }
            if ("GET".equals(ex.getRequestMethod())) {
                byte[] stored = mObjects.get(path);
                send(ex, stored == null ? 404 : 200, stored == null ? new byte[0] : stored);
                return;
            }
            switch (path) {
                case "/v1/account/login":
                    reply = login(JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject());
                    break;
                case "/v1/material/upload":
                    reply = materialUpload(ex, JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject());
                    break;
                case "/v1/account/upload":
                    reply = imageUpload(ex, body);
                    break;
                default:
                    send(ex, 404, new byte[0]);
                    return;
            }
        }
        send(ex, 200, reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    private JsonObject login(JsonObject req) {
        String device = req.has("guid") ? req.get("guid").getAsString() : UUID.randomUUID().toString();
        String userId = mUsersByDevice.computeIfAbsent(device, k -> String.valueOf(mNextUser++));
        String token = UUID.randomUUID().toString().replace("-", "");
        mTokens.put(token, userId);
        JsonObject data = new JsonObject();
        data.addProperty("user_id", userId);
        data.addProperty("token", token);
        data.addProperty("wbPageMaxSize", 10);
        data.addProperty("wbMaxSize", 10);
        data.addProperty("imMsgSendTimeInterval", 100);
        data.addProperty("imMsgSendByCount", 30);
        return ok(data);
    }

    private JsonObject materialUpload(HttpExchange ex, JsonObject req) {
        if (!mTokens.containsKey(ex.getRequestHeaders().getFirst("token"))) {
            return error(1003, "unauthorized");
        }
        String name = req.has("file_name") ? req.get("file_name").getAsString() : "file";
        String path = "material/" + UUID.randomUUID() + "_" + name;
        JsonObject credentials = new JsonObject();
        credentials.addProperty("AccessKeyId", UUID.randomUUID().toString());
        credentials.addProperty("AccessKeySecret", UUID.randomUUID().toString());
        credentials.addProperty("SecurityToken", UUID.randomUUID().toString());
        credentials.addProperty("Expiration", String.valueOf(System.currentTimeMillis() + 3600_000));
        JsonObject role = new JsonObject();
        role.add("Credentials", credentials);
        JsonObject data = new JsonObject();
        data.addProperty("file_id", mObjects.size() + 1);
        data.addProperty("end_point", "oss.board.example");
        data.addProperty("bucket", "board");
        data.addProperty("path", path);
        // the object is stored here (the upload goes to the http target) and is fetched from here
        data.addProperty("file_url", "http://127.0.0.1:" + mHttp.getAddress().getPort() + "/" + path);
        data.add("assume_role_response", role);
        return ok(data);
    }

    /** multipart form: the part named "file" is stored and its address returned */
    private JsonObject imageUpload(HttpExchange ex, byte[] body) {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type == null || !type.contains("boundary=")) {
            return error(1002, "no multipart");
        }
        byte[] file = filePart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
        if (file == null) {
            return error(1002, "no file");
        }
        String path = "/upload/" + UUID.randomUUID() + ".png";
        mObjects.put(path, file);
        JsonObject reply = ok(null);
        reply.addProperty("file_url", "https://files.board.example" + path);
        return reply;
    }

    private static byte[] filePart(byte[] body, String boundary) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String sep = "--" + boundary;
        for (String part : text.split(java.util.regex.Pattern.quote(sep))) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0 || !part.substring(0, head).contains("name=\"file\"")) {
                continue;
            }
            String content = part.substring(head + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            return content.getBytes(StandardCharsets.ISO_8859_1);
        }
        return null;
    }

    private static JsonObject ok(JsonElement data) {
        JsonObject obj = new JsonObject();
        obj.addProperty("code", 0);
        if (data != null) {
            obj.add("data", data);
        }
        return obj;
    }

    private static JsonObject error(int code, String msg) {
        JsonObject obj = new JsonObject();
        obj.addProperty("code", code);
        obj.addProperty("msg", msg);
        return obj;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int code, byte[] body) throws IOException {
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
        ex.close();
    }

    // ------------------------------------------------------------------ websocket

    private final class Ws extends WebSocketServer {
        Ws() {
            super(new InetSocketAddress("127.0.0.1", 0));
            setReuseAddr(true);
        }

        @Override
        public void onOpen(WebSocket conn, ClientHandshake handshake) {
        }

        @Override
        public void onClose(WebSocket conn, int code, String reason, boolean remote) {
            synchronized (BoardServer.this) {
                mConnUsers.remove(conn);
                String roomCode = mConnRooms.remove(conn);
                if (roomCode != null && mRooms.get(roomCode) != null) {
                    mRooms.get(roomCode).members.remove(conn);
                }
            }
        }

        @Override
        public void onMessage(WebSocket conn, String message) {
            JsonObject req = JsonParser.parseString(message).getAsJsonObject();
            String resp;
            // the reply holds the room's live objects: it is written out before another member changes them
            synchronized (BoardServer.this) {
                JsonObject reply = handle(conn, req);
                resp = reply == null ? null : reply.toString();
            }
            if (resp != null && conn.isOpen()) {
                conn.send(resp);
            }
        }

        @Override
        public void onError(WebSocket conn, Exception ex) {
        }

        @Override
        public void onStart() {
            mWsStarted.countDown();
        }
    }

    private JsonObject handle(WebSocket conn, JsonObject req) {
        String method = req.has("method") ? req.get("method").getAsString() : "";
        JsonObject data = req.has("data") && req.get("data").isJsonObject() ? req.getAsJsonObject("data") : new JsonObject();
        JsonObject resp = new JsonObject();
        resp.addProperty("type", "response");
        resp.addProperty("seq", req.has("seq") ? req.get("seq").getAsString() : "0");
        resp.addProperty("method", method);
        if ("connect".equals(method) || "reconnect".equals(method)) {
            String user = mTokens.get(str(data, "token"));
            if (user == null) {
                return code(resp, 1003, "unauthorized");
            }
            mConnUsers.put(conn, user);
            if ("reconnect".equals(method) && mRooms.containsKey(str(data, "room_code"))) {
                enter(conn, mRooms.get(str(data, "room_code")));
            }
            return code(resp, 0, null);
        }
        if ("disconnect".equals(method)) {
            return null;
        }
        String user = mConnUsers.get(conn);
        if (user == null) {
            return code(resp, 1003, "not connected");
        }
        if ("ping".equals(method)) {
            JsonObject beat = new JsonObject();
            beat.addProperty("timestamp", System.currentTimeMillis());
            List<JsonObject> pushes = mPushes.get(user);
            beat.addProperty("last_msg_seq", pushes == null ? 0 : pushes.get(pushes.size() - 1).get("seq").getAsLong());
            resp.add("data", beat);
            return code(resp, 0, null);
        }
        if ("pull.msg".equals(method)) {
            resp.add("data", pull(user, data.get("start_seq").getAsLong(), data.get("end_seq").getAsLong()));
            return code(resp, 0, null);
        }
        Room room = mRooms.get(str(data, "room_code"));
        if (room == null && mConnRooms.containsKey(conn)) {
            // v1 boards name no room in some requests: they act in the room they are in
            room = mRooms.get(mConnRooms.get(conn));
        }
        if ("room.join".equals(method)) {
            room = room(str(data, "room_code"));
            room.tim = !"meeting".equals(str(data, "im_version"));
            enter(conn, room);
            JsonObject reply = status(room);
            JsonObject im = new JsonObject();
            im.addProperty("group_id", room.groupId);
            im.addProperty("business_tag", "board");
            im.addProperty("guid", room.groupId);
            im.addProperty("user_id", user);
            im.addProperty("group_token", ImServer.get().issueToken(room.groupId, user, 0));
            im.addProperty("token_create_time", System.currentTimeMillis());
            reply.add("im_group_info", im);
            if (room.tim) {
                TimServer.get().createGroup(room.groupId);
                JsonObject tim = new JsonObject();
                tim.addProperty("user_id", user);
                tim.addProperty("user_sig", TimServer.get().issueSig(user));
                tim.addProperty("sdk_app_id", String.valueOf(TimServer.APP_ID));
                tim.addProperty("account_type", "0");
                tim.addProperty("room_id", room.groupId);
                reply.add("tencent_login_info", tim);
            }
            resp.add("data", reply);
            return code(resp, 0, null);
        }
        if (room == null) {
            return code(resp, 2010, "not in room");
        }
        switch (method) {
            case "room.leave":
                room.members.remove(conn);
                mConnRooms.remove(conn);
                break;
            case "room.board.status":
                resp.add("data", status(room));
                break;
            case "room.board.start":
                if (room.tim) {
                    return startV1(conn, room, user, data, resp);
                }
                if (room.started) {
                    return code(resp, 2003, "board sharing");
                }
                if (room.boards.isEmpty()) {
                    room.boards.add(newBoard(0));
                }
                room.started = true;
                room.operator = user;
                room.useWbId = room.boards.get(0).get("wb_id").getAsLong();
                JsonObject started = startReply(room);
                resp.add("data", startReply(room));
                started.addProperty("user_id", user);
                notify(room, conn, "room.board.started", started);
                break;
            case "room.board.stop":
                if (room.tim) {
                    stopV1(conn, room, data.has("wb_id") ? data.get("wb_id").getAsLong() : 0);
                    break;
                }
                room.started = false;
                notify(room, conn, "room.board.stopped", new JsonObject());
                break;
            case "room.board.add": {
                JsonObject board = newBoard(1);
                board.addProperty("wb_param", str(data, "wb_param"));
                JsonObject file = new JsonObject();
                file.addProperty("file_id", room.boards.size());
                file.addProperty("file_type", data.has("file_type") ? data.get("file_type").getAsInt() : 0);
                JsonArray pages = new JsonArray();
                if (data.has("wb_file_list") && data.get("wb_file_list").isJsonArray()) {
                    int no = 1;
                    for (JsonElement item : data.getAsJsonArray("wb_file_list")) {
                        JsonObject page = new JsonObject();
                        page.addProperty("file_no", no++);
                        page.addProperty("url", item.isJsonObject() ? str(item.getAsJsonObject(), "url") : item.getAsString());
                        pages.add(page);
                    }
                }
                file.add("wb_file_list", pages);
                board.add("wbFile", file);
                board.addProperty("total_page", Math.max(1, pages.size()));
                room.boards.add(board);
                resp.add("data", board);
                notify(room, conn, "room.board.added", board);
                break;
            }
            case "room.board.file.get": {
                JsonObject board = board(room, data.get("wb_id").getAsLong());
                resp.add("data", board == null || !board.has("wbFile") ? new JsonObject() : board.get("wbFile"));
                break;
            }
            case "room.board.operation":
                operation(room, data);
                break;
            case "room.board.page.get":
            case "room.board.vector.get":
                resp.add("data", room.tim ? pageGetV1(room, data) : pageGet(room, data));
                break;
            case "room.board.resource.get": {
                JsonObject board = board(room, data.get("wb_id").getAsLong());
                if (board == null) {
                    return code(resp, 2011, "no such board");
                }
                JsonObject detail = new JsonObject();
                detail.add("wb_id", board.get("wb_id"));
                detail.add("id", board.get("material_id"));
                detail.add("title", board.get("title"));
                detail.addProperty("convert_flag", 3);
                resp.add("data", detail);
                break;
            }
            case "room.share.stop":
                room.boards.clear();
                room.started = false;
                room.operator = null;
                JsonObject stop = new JsonObject();
                stop.addProperty("user_id", user);
                notify(room, conn, "room.share.stop", stop);
                break;
            default:
                return code(resp, 1001, "invalid method");
        }
        return code(resp, 0, null);
    }

    private void enter(WebSocket conn, Room room) {
        if (!room.members.contains(conn)) {
            room.members.add(conn);
        }
        mConnRooms.put(conn, room.code);
    }

    private JsonObject newBoard(int type) {
        JsonObject board = new JsonObject();
        board.addProperty("wb_id", mNextBoard++);
        board.addProperty("wb_type", type);
        board.addProperty("cur_page_no", 1);
        board.addProperty("total_page", 1);
        board.addProperty("wb_param", "");
        return board;
    }

    private static JsonObject board(Room room, long wbId) {
        for (JsonObject b : room.boards) {
            if (b.get("wb_id").getAsLong() == wbId) {
                return b;
            }
        }
        return null;
    }

    private JsonObject startReply(Room room) {
        JsonObject reply = new JsonObject();
        reply.addProperty("room_code", room.code);
        reply.addProperty("use_wb_id", room.useWbId);
        JsonArray boards = new JsonArray();
        room.boards.forEach(boards::add);
        reply.add("board_list", boards);
        return reply;
    }

    private JsonObject status(Room room) {
        JsonObject reply = startReply(room);
        reply.addProperty("is_board_started", room.started);
        if (room.operator != null) {
            reply.addProperty("board_operator_id", room.operator);
        }
        return reply;
    }

    /**
     * A v1 board start adds a board (a blank one, or a document's) to the room's share, which the
     * starter then owns; others may not start one while it shares.
     */
    private JsonObject startV1(WebSocket conn, Room room, String user, JsonObject data, JsonObject resp) {
        if (room.started && !user.equals(room.operator)) {
            return code(resp, 2003, "board sharing");
        }
        JsonObject board = newBoard(0);
        board.addProperty("title", str(data, "title"));
        board.addProperty("material_id", data.has("material_id") ? data.get("material_id").getAsLong() : 0);
        room.boards.add(board);
        room.started = true;
        room.operator = user;
        room.useWbId = board.get("wb_id").getAsLong();
        JsonObject reply = new JsonObject();
        reply.addProperty("room_code", room.code);
        reply.add("wb_id", board.get("wb_id"));
        resp.add("data", reply);
        JsonObject started = reply.deepCopy();
        started.addProperty("user_id", user);
        started.add("material_id", board.get("material_id"));
        started.add("title", board.get("title"));
        notify(room, conn, "room.board.started", started);
        return code(resp, 0, null);
    }

    /** A v1 board stop takes that board (0: every board) out of the share; the last one ends it. */
    private void stopV1(WebSocket conn, Room room, long wbId) {
        room.boards.removeIf(b -> wbId == 0 || b.get("wb_id").getAsLong() == wbId);
        if (room.boards.isEmpty()) {
            room.started = false;
            room.operator = null;
        } else if (room.useWbId == wbId) {
            room.useWbId = room.boards.get(0).get("wb_id").getAsLong();
        }
        JsonObject stopped = new JsonObject();
        stopped.addProperty("room_code", room.code);
        stopped.addProperty("wb_id", wbId);
        notify(room, conn, "room.board.stoped", stopped);
    }

    /**
     * Vectors are kept per page in the batches they came in; a snapshot (v1) replaces the page up
     * to its time. A page switch becomes the board's current page.
     */
    private void operation(Room room, JsonObject data) {
        long wbId = data.get("wb_id").getAsLong();
        int page = data.get("page_no").getAsInt();
        long ts = data.has("timestamp") ? data.get("timestamp").getAsLong() : 0;
        JsonElement content = data.get("content");
        if ("switchpage".equals(str(data, "type")) && content != null && content.isJsonObject()) {
            room.curPage.put(wbId, content.getAsJsonObject());
            JsonObject board = board(room, wbId);
            if (board != null) {
                board.addProperty("cur_page_no", page);
                JsonObject sp = content.getAsJsonObject();
                if (sp.has("totalPage")) {
                    board.addProperty("total_page", Math.max(board.get("total_page").getAsInt(), sp.get("totalPage").getAsInt()));
                }
            }
            room.useWbId = wbId;
        } else if (content != null && content.isJsonArray()) {
            List<JsonObject> batches = room.batches.computeIfAbsent(wbId + "_" + page, k -> new ArrayList<>());
            if ("snapshot".equals(str(data, "type"))) {
                room.snapshots.put(wbId + "_" + page, content.getAsJsonArray());
                batches.removeIf(b -> b.get("timestamp").getAsLong() <= ts);
            } else {
                JsonObject batch = new JsonObject();
                batch.addProperty("timestamp", ts);
                batch.add("content", content);
                batches.add(batch);
            }
        }
    }

    private JsonObject pageGet(Room room, JsonObject data) {
        long wbId = data.get("wb_id").getAsLong();
        int page = data.get("page_no").getAsInt();
        JsonObject reply = new JsonObject();
        JsonObject cur = room.curPage.get(wbId);
        if (cur != null) {
            reply.add("cur_page_info", cur);
        }
        JsonArray vectors = new JsonArray();
        for (JsonObject batch : room.batches.getOrDefault(wbId + "_" + page, new ArrayList<>())) {
            vectors.addAll(batch.getAsJsonArray("content"));
        }
        reply.add("vector_cache_list", vectors);
        reply.addProperty("timestamp", 0);
        return reply;
    }

    /**
     * v1 page frames: the board's current page, the page's snapshot and its vector batches; with a
     * start time only the batches after it. The timestamp is the last batch's, to ask on from.
     */
    private JsonObject pageGetV1(Room room, JsonObject data) {
        // a board that shows no page yet asks with 0: the room's board in use and its current page
        long wbId = data.get("wb_id").getAsLong() == 0 ? room.useWbId : data.get("wb_id").getAsLong();
        int page = data.get("page_no").getAsInt();
        if (page == 0 && room.curPage.containsKey(wbId)) {
            page = room.curPage.get(wbId).get("curPage").getAsInt();
        }
        String key = wbId + "_" + page;
        long start = data.has("start") ? data.get("start").getAsLong() : -1;
        JsonObject reply = new JsonObject();
        if (room.curPage.containsKey(wbId)) {
            reply.add("currpage", room.curPage.get(wbId));
        }
        if (start < 0 && room.snapshots.containsKey(key)) {
            reply.add("snapshot", room.snapshots.get(key));
        }
        JsonArray list = new JsonArray();
        long ts = 0;
        for (JsonObject batch : room.batches.getOrDefault(key, new ArrayList<>())) {
            long at = batch.get("timestamp").getAsLong();
            if (at > start) {
                list.add(batch.get("content"));
                ts = Math.max(ts, at);
            }
        }
        reply.add("vector_list", list);
        reply.addProperty("timestamp", ts);
        return reply;
    }

    /** The pushes a user was sent with seq start..end, as pull.msg gives them. */
    private JsonObject pull(String user, long start, long end) {
        JsonArray list = new JsonArray();
        for (JsonObject push : mPushes.getOrDefault(user, new ArrayList<>())) {
            long seq = push.get("seq").getAsLong();
            if (seq >= start && seq <= end) {
                JsonObject msg = new JsonObject();
                msg.add("method", push.get("method"));
                msg.add("data", push.get("data"));
                list.add(msg);
            }
        }
        JsonObject reply = new JsonObject();
        reply.add("msg_list", list);
        return reply;
    }

    private void notify(Room room, WebSocket except, String method, JsonObject data) {
        JsonObject msg = new JsonObject();
        msg.addProperty("type", "notify");
        msg.addProperty("seq", String.valueOf(mNotifySeq++));
        msg.addProperty("method", method);
        msg.add("data", data);
        for (WebSocket member : new ArrayList<>(room.members)) {
            if (member != except && member.isOpen()) {
                mPushes.computeIfAbsent(mConnUsers.get(member), k -> new ArrayList<>()).add(msg);
                member.send(msg.toString());
            }
        }
    }

    private static JsonObject code(JsonObject resp, int code, String err) {
        resp.addProperty("code", code);
        if (err != null) {
            resp.addProperty("err", err);
        }
        if (!resp.has("data")) {
            resp.add("data", new JsonObject());
        }
        return resp;
    }

    private static String str(JsonObject obj, String key) {
        return obj.has(key) && !obj.get(key).isJsonNull() ? obj.get(key).getAsString() : "";
    }
}
