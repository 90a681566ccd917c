/*
 * Static helpers over one shared OkHttp client for the whiteboard service. request() stamps every
 * call with the service-id and service-key headers plus the stored user token when there is one.
 * postJson adds the base URL and unwraps the server's {code, data} envelope; login and
 * getMaterialUpload map that data onto reply beans. httpGet and uploadImageFile take full URLs
 * through mapUrl and return raw text or status. setServiceParam should run before these calls, or
 * the service headers go out empty.
 */
package com.prilalio.doodle.net;

import android.app.Application;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.prilalio.doodle.bean.http.LoginReply;
import com.prilalio.doodle.bean.http.RamUploadReply;
import com.prilalio.doodle.content.Constant;
import com.prilalio.doodle.content.Preference;
import com.prilalio.doodle.utils.BoardLog;
import com.prilalio.doodle.utils.ConfigUtils;
import com.prilalio.doodle.utils.DeviceUuidFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 白板服务的 HTTP 接口: 登录取 token、申请上传凭证、上传图片、读取 cdn 矢量。
 * 服务地址取自 app_config 的 board.http.public / board.http.private。
 */
public class PrilaLioHttpApi {
    private static final String TAG = "PrilaLioHttpApi";
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /** 会议服务下发的白板服务号与密钥 */
    public static String SERVICE_ID = "";
    private static String sServiceKey = "";
    private static OkHttpClient sClient;

    /**
     * code holds the HTTP status, or -1 when nothing could be sent or the call threw IOException.
     * result holds the body text or null.
     */
    public static class HttpResponse {
        public int code;
        public String result;

        HttpResponse(int code, String result) {
            this.code = code;
            this.result = result;
        }
    }

    /**
     * Replaces any earlier client: 10 s connect timeout, 20 s read timeout.
     */
    public static void init(Application app) {
        sClient = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .build();
    }

    public static void setServiceParam(String serviceId, String serviceKey) {
        // Null becomes "" because OkHttp's header() refuses null values.
        SERVICE_ID = serviceId == null ? "" : serviceId;
        sServiceKey = serviceKey == null ? "" : serviceKey;
    }

    /**
     * Creates the client on first use when init was never called.
     */
    private static OkHttpClient client() {
        if (sClient == null) {
            init(null);
        }
        return sClient;
    }

    private static String baseUrl() {
        // Constant.PUBLIC picks between the two config keys. The base is read on every call, so
        // config changes apply to the next request.
        String base = ConfigUtils.getInstance().get(Constant.PUBLIC ? "board.http.public" : "board.http.private", "");
        return ConfigUtils.getInstance().mapUrl(base);
    }

    private static Request.Builder request(String url) {
        Request.Builder builder = new Request.Builder().url(url)
                .header("service-id", SERVICE_ID)
                .header("service-key", sServiceKey);
        // getUserPref is checked first so getToken is consulted only when user preferences exist.
        // An empty token sends no header.
        String token = Preference.getInstance().getUserPref() == null ? null : Preference.getInstance().getToken();
        if (!TextUtils.isEmpty(token)) {
            builder.header("token", token);
        }
        return builder;
    }

    /**
     * POST json, 返回应答中 code 为 0 时的 data, 其它情况返回 null
     */
    private static JsonElement postJson(String path, JsonObject body, String token) {
        String url = baseUrl() + path;
        Request.Builder builder = request(url);
        // header() replaces, so a passed token overrides the stored user token; null keeps it.
        if (token != null) {
            builder.header("token", token);
        }
        Request req = builder.post(RequestBody.create(JSON, body.toString())).build();
        try (Response resp = client().newCall(req).execute()) {
            // The body is read completely while the response is still open; the try closes the
            // response afterwards.
            String text = resp.body() == null ? "" : resp.body().string();
            BoardLog.i(TAG, path + " -> " + resp.code() + " " + text);
            if (!resp.isSuccessful() || TextUtils.isEmpty(text)) {
                return null;
            }
            JsonObject obj = JsonParser.parseString(text).getAsJsonObject();
            // A missing "code" counts as success. For example, {"code":0,"data":{...}} returns
            // that object, {"code":401} returns null, and an envelope without "data" also returns
            // null.
            if (obj.has("code") && obj.get("code").getAsInt() != 0) {
                return null;
            }
            return obj.get("data");
        } catch (IOException | RuntimeException e) {
            // RuntimeException covers text that is not a JSON object and a "code" that is not
            // numeric. Every failure path ends in null.
            BoardLog.e(TAG, path + " error:", e);
            return null;
        }
    }

    /**
     * 以设备身份登录白板服务
     */
    public static LoginReply login(String device) {
        JsonObject body = new JsonObject();
        body.addProperty("device", device);
        body.addProperty("device_id", Constant.DEVICEID);
        body.addProperty("device_type", Constant.DEVICE_TYPE);
        body.addProperty("guid", DeviceUuidFactory.getGuid());
        JsonElement data = postJson("/v1/account/login", body, null);
        // The data element is serialized again as a string for JsonUtil, which returns null when
        // it doesn't match LoginReply.
        return data == null ? null : JsonUtil.fromJson(data.toString(), LoginReply.class);
    }

    /**
     * 申请对象存储上传凭证
     */
    public static RamUploadReply getMaterialUpload(String path, String type) {
        return getMaterialUpload(path, type, null);
    }

    /**
     * token: 另一登录 (v1 白板) 的 token, null 时用本模块的
     */
    public static RamUploadReply getMaterialUpload(String path, String type, String token) {
        // File.length is 0 for a missing file, so the declared size is 0 then.
        File file = new File(path);
        JsonObject body = new JsonObject();
        body.addProperty("file_name", file.getName());
        body.addProperty("file_type", type);
        body.addProperty("size", file.length());
        JsonElement data = postJson("/v1/material/upload", body, token);
        return data == null ? null : JsonUtil.fromJson(data.toString(), RamUploadReply.class);
    }

    /**
     * Extra headers are set after the defaults, so a caller can override service-id, service-key
     * or token. A non-2xx status, an IOException and a missing body all return null.
     */
    public static String httpGet(String url, Map<String, String> headers) {
        Request.Builder builder = request(ConfigUtils.getInstance().mapUrl(url)).get();
        if (headers != null) {
            for (Map.Entry<String, String> e : headers.entrySet()) {
                builder.header(e.getKey(), e.getValue());
            }
        }
        try (Response resp = client().newCall(builder.build()).execute()) {
            if (!resp.isSuccessful()) {
                BoardLog.i(TAG, "httpGet:" + url + " -> " + resp.code());
                return null;
            }
            return resp.body() == null ? null : resp.body().string();
        } catch (IOException e) {
            BoardLog.e(TAG, "httpGet:" + url, e);
            return null;
        }
    }

    /**
     * 表单上传图片; 文件不存在时上传 bitmap 的 PNG 数据
     */
    public static HttpResponse uploadImageFile(String url, File file, Bitmap bitmap, String src,
                                               long customerId, String roomCode, String reqId) {
        // A real file is preferred. The bitmap is used only when file is null or not a regular
        // file; PNG ignores the quality argument. With neither, the method returns -1 without any
        // request.
        RequestBody fileBody;
        if (file != null && file.isFile()) {
            fileBody = RequestBody.create(MediaType.parse("image/*"), file);
        } else if (bitmap != null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            fileBody = RequestBody.create(MediaType.parse("image/png"), out.toByteArray());
        } else {
            return new HttpResponse(-1, null);
        }
        MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("src", src)
                .addFormDataPart("customer_id", String.valueOf(customerId))
                .addFormDataPart("room_code", roomCode == null ? "" : roomCode)
                .addFormDataPart("req_id", reqId)
                .addFormDataPart("file", file != null ? file.getName() : "image.png", fileBody)
                .build();
        Request req = request(ConfigUtils.getInstance().mapUrl(url)).post(body).build();
        try (Response resp = client().newCall(req).execute()) {
            // Any status, including error statuses, comes back with its body text; the caller
            // decides by code.
            return new HttpResponse(resp.code(), resp.body() == null ? null : resp.body().string());
        } catch (IOException e) {
            BoardLog.e(TAG, "uploadImageFile:" + url, e);
            return new HttpResponse(-1, null);
        }
    }
}
