// Stand-in for the cloud's upgrade service; see the class comment.
package com.bradalor.cloud.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.zalmevik.tv.videoconference.standin.AccountAppProvider;
import com.zalnovia.standin.AccountServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the cloud's upgrade service, on 127.0.0.1: keeps the releases published to it (the
 * package file, its real MD5, an optional diff from one older version) and the events reported to
 * it, and serves the files with byte ranges. It accepts the tokens that the account cloud
 * (AccountServer) issued and still knows, and the token of the account signed in on the TV's
 * account app (AccountAppProvider); it refuses others. Answers
 * GET /upgrade/checkAppVersion, GET /upgrade/checkAppDiffVersion, POST /upgrade/reportEvent and
 * GET /files/NAME.
 */
public class UpgradeServer {
    public static final String ERR_TOKEN = "100027";

    private final HttpServer mServer;
    private final Map<String, Release> mReleases = new HashMap<>();
    private final Map<String, byte[]> mFiles = new HashMap<>();
    private final List<Map<String, String>> mEvents = Collections.synchronizedList(new ArrayList<>());

    private static class Release {
        int versionCode;
        String versionName;
        String desc;
        int updateFlag;
        String apkName;
        String md5;
        int diffFrom;
        String diffName;
        String diffMd5;
    }

    public UpgradeServer() throws IOException {
        // Listens on the loopback address at a port the system picks, unlike the cloud service at
        // its own fixed host, so a client can reach it only through the url that getBaseUrl gives.
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/upgrade/", this::upgrade);
        mServer.createContext("/files/", this::file);
        mServer.start();
    }

    /**
     * Base url of this server, as the host replacement setting takes it.
     */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    /**
     * Publishes a version of an app; updateFlag 1 normal, 2 forced.
     */
    public synchronized void publish(String packageName, int versionCode, String versionName, String desc,
            int updateFlag, byte[] apk) {
        Release release = new Release();
        release.versionCode = versionCode;
        release.versionName = versionName;
        release.desc = desc;
        release.updateFlag = updateFlag;
        release.apkName = packageName + "_" + versionCode + ".apk";
        release.md5 = md5(apk);
        mFiles.put(release.apkName, apk);
        mReleases.put(packageName, release);
    }

    /**
     * Adds to the latest release of the app a patch from an older version.
     */
    public synchronized void publishDiff(String packageName, int fromVersionCode, byte[] patch) {
        Release release = mReleases.get(packageName);
        release.diffFrom = fromVersionCode;
        release.diffName = packageName + "_" + fromVersionCode + "_" + release.versionCode + ".patch";
        release.diffMd5 = md5(patch);
        mFiles.put(release.diffName, patch);
    }

    /**
     * Replaces the file of the latest release in place; the published MD5 stays as it was.
     */
    public synchronized void replaceFile(String packageName, byte[] apk) {
        mFiles.put(mReleases.get(packageName).apkName, apk);
    }

    public List<Map<String, String>> getEvents() {
        return new ArrayList<>(mEvents);
    }

    private static String md5(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> params(String text) throws IOException {
        Map<String, String> map = new HashMap<>();
        if (text != null && !text.isEmpty()) {
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                map.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return map;
    }

    private void upgrade(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            JSONObject reply;
            if (path.endsWith("/reportEvent")) {
                String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
                mEvents.add(params(body));
                reply = new JSONObject().put("reply", 0);
            } else {
                Map<String, String> query = params(exchange.getRequestURI().getRawQuery());
                reply = check(query, path.endsWith("/checkAppDiffVersion"));
            }
            send(exchange, 200, reply.toString().getBytes(StandardCharsets.UTF_8), "application/json");
        } catch (JSONException e) {
            send(exchange, 500, new byte[0], "text/plain");
        }
    }

    private synchronized JSONObject check(Map<String, String> query, boolean diff) throws JSONException {
        String token = query.get("accessToken");
        if (AccountServer.get().byToken(token) == null && !AccountAppProvider.isSignedIn(token)) {
            return new JSONObject().put("reply", 1)
                    .put("error", new JSONObject().put("errorCode", ERR_TOKEN).put("errorName", "token invalid"));
        }
        Release release = mReleases.get(query.get("packageName"));
        int current;
        try {
            current = Integer.parseInt(query.get("currentVersion"));
        } catch (NumberFormatException e) {
            current = 0;
        }
        JSONObject reply = new JSONObject().put("reply", 0);
        if (release == null || release.versionCode <= current || (diff && (release.diffName == null || release.diffFrom != current))) {
            return reply.put("updateFlag", 0);
        }
        String name = diff ? release.diffName : release.apkName;
        return reply.put("updateFlag", release.updateFlag)
                .put("latestVersion", String.valueOf(release.versionCode))
                .put("latestVersionName", release.versionName)
                .put("versionDesc", release.desc)
                .put("fileSize", mFiles.get(name).length)
                .put("downloadUrl", getBaseUrl() + "/files/" + name)
                .put("checkSum", diff ? release.diffMd5 : release.md5)
                .put("switches", 0)
                .put("logLevel", 2);
    }

    private void file(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/files/".length());
        byte[] data;
        synchronized (this) {
            data = mFiles.get(name);
        }
        if (data == null) {
            send(exchange, 404, new byte[0], "text/plain");
            return;
        }
        String range = exchange.getRequestHeaders().getFirst("Range");
        Matcher m = range == null ? null : Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(range);
        if (m != null && m.matches()) {
            int start = (int) Math.min(Long.parseLong(m.group(1)), data.length);
            int end = m.group(2).isEmpty() ? data.length - 1 : (int) Math.min(Long.parseLong(m.group(2)), data.length - 1);
            byte[] part = new byte[Math.max(0, end - start + 1)];
            System.arraycopy(data, start, part, 0, part.length);
            exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + data.length);
            send(exchange, 206, part, "application/octet-stream");
        } else {
            send(exchange, 200, data, "application/octet-stream");
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        return in.readAllBytes();
    }

    private static void send(HttpExchange exchange, int status, byte[] body, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
