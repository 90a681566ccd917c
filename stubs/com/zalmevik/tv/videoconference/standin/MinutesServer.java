// Stand-in for the meeting-minutes service's image upload (https://minutes-private.example and
// https://minutes-public.example, POST /v1/account/upload), where SaveImageDialog.saveMinutesImage
// sends a board image through a plain OkHttpClient: an HTTPS server on 127.0.0.1 that keeps each
// upload (multipart user_id, file_source, service_id, room_code, req_id, file; the Token header) and
// serves the file back at its file_url, and an HTTP CONNECT relay that takes a client to it for
// those two hosts only. Its certificate, for both host names, is made at start by the JDK's keytool.
// start() sets the host settings: https.proxyHost/https.proxyPort (the relay) and
// javax.net.ssl.trustStore (the certificate).
package com.zalmevik.tv.videoconference.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class MinutesServer {
    /** The minutes hosts of SaveImageDialog's upload URLs. */
    public static final String[] HOSTS = {"minutes-private.example", "minutes-public.example"};
    private static final String PASSWORD = "minutes";

    /** One upload as the service keeps it: the form's fields (the base64 ones decoded) and the file. */
    public static final class Upload {
        public final String host, token, userId, fileSource, serviceId, roomCode, reqId, fileName;
        public final byte[] file;

        Upload(String host, String token, Map<String, String> fields, String fileName, byte[] file) {
            this.host = host;
            this.token = token;
            userId = fields.get("user_id");
            fileSource = fields.get("file_source");
            serviceId = decode(fields.get("service_id"));
            roomCode = decode(fields.get("room_code"));
            reqId = decode(fields.get("req_id"));
            this.fileName = fileName;
            this.file = file;
        }
    }

    private static MinutesServer sInstance;
    private final HttpsServer mServer;
    private final ServerSocket mRelay;
    private final List<Upload> mUploads = new ArrayList<>();

    /** Starts the server once and sets the host settings that point the minutes hosts at it. */
    public static synchronized MinutesServer start() {
        if (sInstance == null) {
            try {
                sInstance = new MinutesServer();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(sInstance.mRelay.getLocalPort()));
        System.setProperty("javax.net.ssl.trustStore", sInstance.keyStore().getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        return sInstance;
    }

    private MinutesServer() throws Exception {
        File keyStore = keyStore();
        if (!keyStore.exists()) {
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                    "-alias", "minutes", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-dname", "CN=" + HOSTS[0], "-ext", "SAN=dns:" + HOSTS[0] + ",dns:" + HOSTS[1],
                    "-storetype", "PKCS12", "-keystore", keyStore.getAbsolutePath(),
                    "-storepass", PASSWORD, "-keypass", PASSWORD).redirectErrorStream(true).start();
            String output = new String(keytool.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            if (keytool.waitFor() != 0) {
                throw new IOException("keytool: " + output);
            }
            keyStore.deleteOnExit();
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore)) {
            keys.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, PASSWORD.toCharArray());
        // the default provider: under Robolectric that is Conscrypt, whose EC parameters the JDK's own TLS
        // (SunJSSE) cannot start with in the same JVM
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);
        mServer = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.setHttpsConfigurator(new HttpsConfigurator(tls));
        mServer.createContext("/", this::handle);
        mServer.start();
        mRelay = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread accept = new Thread(this::relay, "minutes-relay");
        accept.setDaemon(true);
        accept.start();
    }

    private File keyStore() {
        return new File(System.getProperty("java.io.tmpdir"), "minutes-standin-" + ProcessHandle.current().pid() + ".p12");
    }

    /** The uploads kept so far, in order. */
    public synchronized List<Upload> uploads() {
        return new ArrayList<>(mUploads);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String host = exchange.getRequestHeaders().getFirst("Host");
            byte[] body = exchange.getRequestBody().readAllBytes();
            if (path.equals("/v1/account/upload") && exchange.getRequestMethod().equals("POST")) {
                upload(exchange, host == null ? "" : host.replaceFirst(":\\d+$", ""), body);
            } else if (path.startsWith("/v1/files/")) {
                Upload upload = uploaded(path.substring(10));
                send(exchange, upload == null ? 404 : 200, "image/jpeg", upload == null ? new byte[0] : upload.file);
            } else {
                send(exchange, 404, "text/plain", new byte[0]);
            }
        } catch (Exception e) {
            send(exchange, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void upload(HttpExchange exchange, String host, byte[] body) throws Exception {
        String token = exchange.getRequestHeaders().getFirst("Token");
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        String boundary = type == null || !type.contains("boundary=") ? null : type.substring(type.indexOf("boundary=") + 9);
        Map<String, String> fields = new HashMap<>();
        String[] fileName = new String[1];
        byte[] file = boundary == null ? null : parts(body, boundary, fields, fileName);
        JSONObject reply = new JSONObject();
        if (token == null || token.isEmpty()) {
            reply.put("code", 401).put("message", "no token");
        } else if (file == null || file.length == 0 || fields.get("user_id") == null || fields.get("room_code") == null) {
            reply.put("code", 400).put("message", "missing field");
        } else {
            int id;
            synchronized (this) {
                mUploads.add(new Upload(host, token, fields, fileName[0], file));
                id = mUploads.size();
            }
            reply.put("code", 0).put("message", "ok").put("file_id", id)
                    .put("file_url", "https://" + host + "/v1/files/" + id);
        }
        send(exchange, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    private synchronized Upload uploaded(String id) {
        try {
            int index = Integer.parseInt(id) - 1;
            return index >= 0 && index < mUploads.size() ? mUploads.get(index) : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Puts the form's text fields in fields and returns the bytes of its "file" part (null if none). */
    private static byte[] parts(byte[] body, String boundary, Map<String, String> fields, String[] fileName) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        byte[] file = null;
        for (String part : text.split("--" + boundary)) {
            int end = part.indexOf("\r\n\r\n");
            int nameAt = end < 0 ? -1 : part.indexOf("name=\"");
            if (nameAt < 0 || nameAt > end) {
                continue;
            }
            String head = part.substring(0, end);
            String name = head.substring(nameAt + 6, head.indexOf('"', nameAt + 6));
            String value = part.substring(end + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            if (name.equals("file")) {
                int at = head.indexOf("filename=\"");
                fileName[0] = at < 0 ? "" : head.substring(at + 10, head.indexOf('"', at + 10));
                file = value.getBytes(StandardCharsets.ISO_8859_1);
            } else {
                fields.put(name, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
        return file;
    }

    private static String decode(String base64) {
        try {
            return base64 == null ? null : new String(Base64.getDecoder().decode(base64), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** The CONNECT relay: a tunnel to the HTTPS server for the minutes hosts, 403 for any other. */
    private void relay() {
        while (true) {
            try {
                Socket client = mRelay.accept();
                Thread tunnel = new Thread(() -> tunnel(client), "minutes-tunnel");
                tunnel.setDaemon(true);
                tunnel.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void tunnel(Socket client) {
        try (Socket in = client) {
            InputStream from = in.getInputStream();
            StringBuilder head = new StringBuilder();
            while (!head.toString().endsWith("\r\n\r\n")) {
                int b = from.read();
                if (b < 0) {
                    return;
                }
                head.append((char) b);
            }
            String[] request = head.toString().split("\r\n")[0].split(" ");
            String target = request.length > 1 ? request[1].replaceFirst(":443$", "") : "";
            OutputStream to = in.getOutputStream();
            if (!request[0].equals("CONNECT") || !Arrays.asList(HOSTS).contains(target)) {
                to.write("HTTP/1.1 403 Forbidden\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                return;
            }
            try (Socket server = new Socket("127.0.0.1", mServer.getAddress().getPort())) {
                to.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                to.flush();
                Thread back = new Thread(() -> pump(server, in), "minutes-tunnel-back");
                back.setDaemon(true);
                back.start();
                pump(in, server);
                back.join();
            }
        } catch (Exception ignored) {
            // the client or the server closed the tunnel
        }
    }

    private static void pump(Socket source, Socket sink) {
        try {
            InputStream in = source.getInputStream();
            OutputStream out = sink.getOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
                out.flush();
            }
            sink.shutdownOutput();
        } catch (IOException ignored) {
            // the other side closed
        }
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
