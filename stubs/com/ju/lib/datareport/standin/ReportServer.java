// Stand-in for the data-report server (POST /report, JSON from com.ju.lib.datareport.Reporter) and
// the log-report server (GET /log/get_dotexception_strategy gives where to send, POST /log/report
// takes the events of the HiLogReport native), on 127.0.0.1. It keeps what it received.
package com.ju.lib.datareport.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportServer {
    private final HttpServer mServer;
    private final LinkedBlockingQueue<JSONObject> mDataReports = new LinkedBlockingQueue<>();
    private final LinkedBlockingQueue<JSONObject> mLogEvents = new LinkedBlockingQueue<>();
    private final List<String> mStrategyRequests = new ArrayList<>();

    public ReportServer() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/report", exchange -> receive(exchange, mDataReports));
        mServer.createContext("/log/report", exchange -> receive(exchange, mLogEvents));
        mServer.createContext("/log/get_dotexception_strategy", this::strategy);
        mServer.start();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    /** The next data report received, waiting up to the given seconds; null if none came. */
    public JSONObject nextDataReport(int seconds) throws InterruptedException {
        return mDataReports.poll(seconds, TimeUnit.SECONDS);
    }

    /** The next log event received, waiting up to the given seconds; null if none came. */
    public JSONObject nextLogEvent(int seconds) throws InterruptedException {
        return mLogEvents.poll(seconds, TimeUnit.SECONDS);
    }

    /** The query of each strategy request, in order. */
    public synchronized List<String> getStrategyRequests() {
        return new ArrayList<>(mStrategyRequests);
    }

    private void strategy(HttpExchange exchange) throws IOException {
        synchronized (this) {
            mStrategyRequests.add(exchange.getRequestURI().getRawQuery());
        }
        try {
            JSONObject reply = new JSONObject().put("code", 0).put("reportUrl", getBaseUrl() + "/log/report");
            send(exchange, 200, reply.toString());
        } catch (JSONException e) {
            send(exchange, 500, "");
        }
    }

    private void receive(HttpExchange exchange, LinkedBlockingQueue<JSONObject> into) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        try {
            into.add(new JSONObject(body));
            send(exchange, 200, "{\"code\":0}");
        } catch (JSONException e) {
            send(exchange, 400, "{\"code\":1}");
        }
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
