// Stand-in for the vendor's HTTP services the conference code calls (log upload, ongoing-meeting
// list, file upload URLs and storage, mini-app QR links, short links, the sign-in page, the
// invitation page) and for the cloud translator: one JDK HttpServer on 127.0.0.1 with real state.
// hostSetting() gives host=target pairs for the com.ju HTTP stack's host setting; the
// translator, short, sign-in and invitation links come from MeetingServer, which this points at
// itself.
package com.zalnovia.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Binds to a free port chosen at start, so the base URL differs from run to run and is handed to
 * MeetingServer; start creates one instance, which then serves the whole process.
 */
public final class LocalHttpServer {
    /** The hosts of the conference code's fixed URLs that this server answers for. */
    public static final String[] HOSTS = {"log.vendor.example", "meeting-api.vendor.example", "launcher.vendor.example",
            "miniapp.vendor.example", "qrconvert.vendor.example"};
    /** zh-Hans to en, for the translator */
    private static final String[][] WORDS = {
            {"大家好", "hello everyone"}, {"你好", "hello"}, {"谢谢", "thank you"}, {"会议", "meeting"},
            {"开始", "start"}, {"结束", "end"}, {"今天", "today"}, {"我们", "we"}, {"讨论", "discuss"},
            {"项目", "project"}, {"进度", "progress"}, {"问题", "question"}, {"可以", "can"},
            {"听到", "hear"}, {"看到", "see"}, {"声音", "sound"}, {"屏幕", "screen"}, {"共享", "share"},
            {"现在", "now"}, {"下一步", "next step"}, {"是", "is"}, {"的", ""}, {"吗", "?"}};

    private static LocalHttpServer sInstance;
    private final HttpServer mServer;
    private final String mBaseUrl;
    private final Map<String, byte[]> mFiles = new HashMap<>();
    private final List<String> mUploadedLogs = new ArrayList<>();

    public static synchronized LocalHttpServer start() {
        if (sInstance == null) {
            try {
                sInstance = new LocalHttpServer();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return sInstance;
    }

    private LocalHttpServer() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mBaseUrl = "http://127.0.0.1:" + mServer.getAddress().getPort();
        mServer.createContext("/", this::handle);
        mServer.start();
        MeetingServer.get().setBaseUrl(mBaseUrl);
    }

    public String baseUrl() {
        return mBaseUrl;
    }

    /**
     * host=target pairs for the HTTP stack's host setting (persist.jhk.debug.host), for the given
     * hosts of HOSTS; a system property holds at most 91 bytes, two pairs.
     */
    public String hostSetting(String... hosts) {
        StringBuilder setting = new StringBuilder();
        for (String host : hosts) {
            setting.append(setting.length() == 0 ? "" : ",").append(host).append('=').append(mBaseUrl);
        }
        return setting.toString();
    }

    /** Names of the log files uploaded so far. */
    public synchronized List<String> uploadedLogs() {
        return new ArrayList<>(mUploadedLogs);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            byte[] body = readAll(exchange.getRequestBody());
            String method = exchange.getRequestMethod();
            if (path.equals("/admin/api/log/upload") && method.equals("POST")) {
                uploadLog(exchange, body);
            } else if (path.equals("/v0/mng/queryOngoingList")) {
                json(exchange, 200, ongoingMeetings(new JSONObject(new String(body, StandardCharsets.UTF_8))));
            } else if (path.equals("/api/file/requrl")) {
                json(exchange, 200, requestUploadUrl(query));
            } else if (path.startsWith("/file/") && method.equals("PUT")) {
                putFile(exchange, path.substring(6), body);
            } else if (path.startsWith("/file/")) {
                byte[] file = file(path.substring(6));
                send(exchange, file == null ? 404 : 200, "image/jpeg", file == null ? new byte[0] : file);
            } else if (path.equals("/MobileMiniAppAPI/1.2/common/qrCode")) {
                json(exchange, 200, qrCode(new JSONObject(new String(body, StandardCharsets.UTF_8))));
            } else if (path.equals("/qrConvert/genShortUrlSelf")) {
                String url = new JSONObject(new String(body, StandardCharsets.UTF_8)).optString("redirectUrl");
                json(exchange, 200, new JSONObject().put("data", MeetingServer.get().shorten(url)).toString());
            } else if (path.startsWith("/s/")) {
                String target = MeetingServer.get().expand(path.substring(3));
                if (target == null) {
                    send(exchange, 404, "text/plain", new byte[0]);
                } else {
                    exchange.getResponseHeaders().add("Location", target);
                    send(exchange, 302, "text/plain", new byte[0]);
                }
            } else if (path.equals("/sign")) {
                signPage(exchange, method.equals("POST") ? parseQuery(new String(body, StandardCharsets.UTF_8)) : query);
            } else if (path.equals("/join")) {
                html(exchange, 200, "<h1>加入会议</h1><p>会议号：" + escape(query.get("meetingId")) + "</p>");
            } else if (path.equals("/translate")) {
                translate(exchange, query.get("to"), body);
            } else {
                send(exchange, 404, "text/plain", new byte[0]);
            }
        } catch (Exception e) {
            send(exchange, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * Only the name of the uploaded log file is kept; its content is read and dropped.
     */
    private void uploadLog(HttpExchange exchange, byte[] body) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        String boundary = type == null || !type.contains("boundary=") ? null : type.substring(type.indexOf("boundary=") + 9);
        String name = boundary == null ? null : multipartFileName(body, boundary, "userfile");
        if (name == null) {
            json(exchange, 200, "{\"success\":false}");
            return;
        }
        synchronized (this) {
            mUploadedLogs.add(name);
        }
        json(exchange, 200, "{\"success\":true}");
    }

    /** The file name of the part with this field name, or null when the body has no such part. */
    private static String multipartFileName(byte[] body, String boundary, String field) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + boundary)) {
            int end = part.indexOf("\r\n\r\n");
            if (end > 0 && part.substring(0, end).contains("name=\"" + field + "\"")) {
                String head = part.substring(0, end);
                int at = head.indexOf("filename=\"");
                return at < 0 ? "" : head.substring(at + 10, head.indexOf('"', at + 10));
            }
        }
        return null;
    }

    private String ongoingMeetings(JSONObject request) throws Exception {
        AccountServer.Account account = AccountServer.get().byToken(request.optString("accessToken"));
        JSONObject reply = new JSONObject();
        if (account == null) {
            return reply.put("result", 1).put("errorCode", MeetingServer.ERR_INVALID_TOKEN).put("errorDetail", "invalid token").toString();
        }
        JSONArray list = MeetingServer.get().ongoingMeetings(account.customerId);
        int start = request.optInt("start"), limit = request.optInt("limit", 100);
        JSONArray page = new JSONArray();
        for (int i = start; i < list.length() && i < start + limit; i++) {
            page.put(list.get(i));
        }
        return reply.put("result", 0).put("total", list.length()).put("meetingList", page).toString();
    }

    private String requestUploadUrl(Map<String, String> query) throws Exception {
        JSONObject data = new JSONObject();
        if (AccountServer.get().byToken(query.get("accessToken")) == null) {
            data.put("errorCode", 280100);
        } else {
            String objectId = UUID.randomUUID().toString().replace("-", "") + "." + query.get("nameExtension");
            data.put("errorCode", 0).put("objectId", objectId).put("url", mBaseUrl + "/file/" + objectId)
                    .put("callback", java.util.Base64.getEncoder().encodeToString(objectId.getBytes(StandardCharsets.UTF_8)));
        }
        return new JSONObject().put("data", data).toString();
    }

    private void putFile(HttpExchange exchange, String objectId, byte[] body) throws Exception {
        String callback = exchange.getRequestHeaders().getFirst("x-oss-callback");
        boolean expected = callback != null && objectId.equals(new String(java.util.Base64.getDecoder().decode(callback), StandardCharsets.UTF_8));
        if (expected) {
            synchronized (this) {
                mFiles.put(objectId, body);
            }
        }
        json(exchange, 200, new JSONObject().put("Status", expected ? "OK" : "Refused").toString());
    }

    private synchronized byte[] file(String objectId) {
        return mFiles.get(objectId);
    }

    private String qrCode(JSONObject request) throws Exception {
        JSONArray ids = new JSONArray(request.optString("ids", "[]"));
        StringBuilder files = new StringBuilder();
        for (int i = 0; i < ids.length(); i++) {
            if (file(ids.getString(i)) == null) {
                return new JSONObject().put("resultCode", 1).toString();
            }
            files.append(i == 0 ? "" : ",").append(ids.getString(i));
        }
        String url = MeetingServer.get().shorten(mBaseUrl + "/file/" + files);
        return new JSONObject().put("resultCode", 0).put("data", new JSONObject().put("url", url)).toString();
    }

    private void signPage(HttpExchange exchange, Map<String, String> form) throws IOException {
        String code = form.get("code");
        if (form.get("nick") == null) {
            html(exchange, 200, "<form method=\"post\"><input type=\"hidden\" name=\"code\" value=\"" + escape(code)
                    + "\"><input name=\"nick\" placeholder=\"姓名\"><input name=\"contact\" placeholder=\"手机号\">"
                    + "<button>签到</button></form>");
            return;
        }
        String contact = form.getOrDefault("contact", "");
        int result = MeetingServer.get().signIn(code, "web-" + contact + "-" + form.get("nick"), form.get("nick"), contact, 0);
        html(exchange, result == 0 ? 200 : 409, result == 0 ? "<p>签到成功</p>"
                : result == MeetingServer.ERR_SIGN_IN_REPEAT ? "<p>已签到</p>" : "<p>签到已结束</p>");
    }

    private void translate(HttpExchange exchange, String to, byte[] body) throws Exception {
        if (!MeetingServer.isTranslatorKey(exchange.getRequestHeaders().getFirst("Ocp-Apim-Subscription-Key"))) {
            json(exchange, 401, "{\"error\":{\"code\":401000,\"message\":\"invalid key\"}}");
            return;
        }
        JSONArray texts = new JSONArray(new String(body, StandardCharsets.UTF_8));
        JSONArray reply = new JSONArray();
        for (int i = 0; i < texts.length(); i++) {
            String text = texts.getJSONObject(i).getString("Text");
            JSONObject translation = new JSONObject().put("text", translate(text, to)).put("to", to);
            reply.put(new JSONObject().put("translations", new JSONArray().put(translation)));
        }
        json(exchange, 200, reply.toString());
    }

    /** Word by word from the table; text it does not know stays as it is. */
    static String translate(String text, String to) {
        // Translation is word for word from WORDS, between Chinese and English only. A target that
        // is null or does not start with "en" is treated as Chinese, unlike a real translation
        // service, which handles other languages and whole sentences.
        boolean toEnglish = to != null && to.startsWith("en");
        String result = text;
        for (String[] pair : WORDS) {
            String from = toEnglish ? pair[0] : pair[1];
            String into = toEnglish ? pair[1] : pair[0];
            if (!from.isEmpty() && !into.isEmpty()) {
                result = toEnglish ? result.replace(from, " " + into + " ") : result.replaceAll("(?i)\\b" + from + "\\b", into);
            } else if (!from.isEmpty()) {
                result = result.replace(from, "");
            }
        }
        return result.trim().replaceAll("\\s+", " ");
    }

    private static Map<String, String> parseQuery(String query) {
        Map<String, String> map = new HashMap<>();
        if (query != null && !query.isEmpty()) {
            for (String pair : query.split("&")) {
                int at = pair.indexOf('=');
                String key = URLDecoder.decode(at < 0 ? pair : pair.substring(0, at), StandardCharsets.UTF_8);
                map.put(key, at < 0 ? "" : URLDecoder.decode(pair.substring(at + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    private static String escape(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void json(HttpExchange exchange, int code, String json) throws IOException {
        send(exchange, code, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    private static void html(HttpExchange exchange, int code, String body) throws IOException {
        send(exchange, code, "text/html; charset=utf-8",
                ("<!doctype html><meta charset=\"utf-8\">" + body).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
