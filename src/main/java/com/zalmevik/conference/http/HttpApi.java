/*
 * Wraps the conference's HTTP endpoints behind one lazily created instance. Each method builds a
 * parameter map or multipart form, hands it to HttpHandler's static helpers, and returns the raw
 * reply text or a parsed object. The short-URL, QR-code and meeting requests put their values in a
 * map, add a "sign" entry that HiCloudKey computes over that map, and post the result as JSON.
 * Every method except uploadFile runs its request on the calling thread. uploadFile moves the work
 * to TaskService's background task and reports back on the main thread through Callback.
 */
package com.zalmevik.conference.http;

import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.google.gson.JsonObject;
import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.conference.http.reply.OnGoingMeetingReply;
import com.zalmevik.conference.rtc.SPUtil;
import com.zalmevik.conference.task.TaskService;
import com.zalmevik.conference.util.Base64Util;
import com.zalmevik.conference.util.BaseUtil;
import com.zalmevik.conference.util.JsonUtil;
import com.ju.lib.datacommunication.network.http.core.signature.HiCloudKey;

import java.io.File;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class HttpApi {
    public static final String TAG = "ConHttpApi";

    public static final String DOMAIN_LOG = "log.vendor.example";

    public static final String URL_SHORT_QR = "https://qrconvert.vendor.example/qrConvert/genShortUrlSelf";

    public static final String URL_REQ_URL = "http://launcher.vendor.example/api/file/requrl";

    public static final String URL_LOG_UPLOAD = "http://" + DOMAIN_LOG + "/admin/api/log/upload";

    public static final String URL_REQ_QR_URL = "https://miniapp.vendor.example/MobileMiniAppAPI/1.2/common/qrCode";

    public static final String URL_REQ_ONGOING_MEETING = "https://meeting-api.vendor.example/v0/mng/queryOngoingList";

    /**
     * The JVM creates SingletonHolder, and with it the single instance, only on first access, so
     * no explicit locking is needed.
     */
    public static HttpApi getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Returns a shortened form of longUrl, falling back to longUrl itself when parsing fails,
     * "data" is missing or its string is empty.
     */
    public String genShortUrl(String longUrl) {
        String result = longUrl;

        Map<String, String> params = new ArrayMap<>();
        Map<String, Object> body = new ArrayMap<>();

        params.put("redirectUrl", longUrl);
        // The signature covers a map holding only redirectUrl, while the posted body carries both
        // sign and redirectUrl.
        body.put("sign", HiCloudKey.encyptMapRSA(params, HiCloudKey.getPublicKey()));

        body.put("redirectUrl", longUrl);

        String resultResp = HttpHandler.httpPostString(URL_SHORT_QR,
                JsonUtil.toJson(body),
                HttpHandler.Signature.JSON);
        LogUtil.i(TAG, "genShortUrl, result:", resultResp);

        // Any parse or lookup failure, such as a reply without a "data" primitive, ends in the
        // catch and leaves result as longUrl.
        try {
            JsonObject jsonObject = JsonUtil.fromJsonElement(resultResp)
                    .getAsJsonObject();
            String tmpResult = jsonObject.getAsJsonPrimitive("data").getAsString();

            if (!TextUtils.isEmpty(tmpResult)) {
                result = tmpResult;
            }
        } catch (Throwable thr) {
            LogUtil.i(TAG, "genShortUrl, error:", thr);
        }

        return result;
    }

    /**
     * Sends a GET with these six values as query parameters. HttpHandler turns each value into a
     * string and drops nulls, so a null token or nameExt is left out of the request. It returns
     * the raw reply, or "" when the URL check fails or an exception is thrown.
     */
    public String reqUrl(int customerId, String nameExt, String token, int expDays) {
        Map<String, Object> params = new ArrayMap<>();
        params.put("appType", 203);
        params.put("accessToken", token);
        params.put("customerID", customerId);
        params.put("mediaType", 0);
        params.put("nameExtension", nameExt);
        params.put("expiration", expDays);

        return HttpHandler.httpGetString(URL_REQ_URL, params, HttpHandler.Signature.JSON);
    }

    /**
     * cb.fail is not called here: every outcome arrives as success(true) or success(false), and
     * true means the server's JSON reply had "success" true. cb is used on the main thread, after
     * the upload has finished in the background.
     */
    public void uploadFile(String filePath, Callback<Boolean> cb) {
        TaskService.getInstance().doBackTask(() -> {
            final boolean result = HttpHandler.httpPostFile(URL_LOG_UPLOAD, filePath);
            LogUtil.i(TAG, "uploadFile, result:", result);
            TaskService.getInstance().postTaskInMain(() -> {
                cb.success(result);
            });
        });
    }

    public String getQrCodeUrl(String account, String customerId) {
        Map<String, String> params = new ArrayMap<>();
        Map<String, Object> body = new ArrayMap<>();

        params.put("deviceId", BaseUtil.getDeviceId());
        params.put("miniApp", "jhk");
        params.put("type", "8");
        params.put("ids", account);
        params.put("mediaType", "2");
        params.put("customerId", customerId);

        // The params are copied into body before sign is added, so the signature covers exactly
        // these six entries and not the sign itself.
        body.putAll(params);
        body.put("sign", HiCloudKey.encyptMapRSA(params, HiCloudKey.getPublicKey()));

        String bodyStr = JsonUtil.toJson(body);
        LogUtil.i(TAG, "getQrCodeUrl, body:", bodyStr);

        return HttpHandler.httpPostString(URL_REQ_QR_URL,
                bodyStr,
                HttpHandler.Signature.JSON);
    }

    /**
     * Asks for the first 100 ongoing meetings (start 0, limit 100) and maps the JSON reply onto
     * OnGoingMeetingReply.
     */
    public OnGoingMeetingReply getOnGoingMeeting(String token) {
        Map<String, String> params = new ArrayMap<>();
        Map<String, Object> body = new ArrayMap<>();

        params.put("accessToken", token);
        params.put("start", "0");
        params.put("limit", "100");

        body.putAll(params);
        body.put("sign", HiCloudKey.encyptMapRSA(params, HiCloudKey.getPublicKey()));

        String bodyStr = JsonUtil.toJson(body);
        // the body carries the access token, so it is not logged
        LogUtil.i(TAG, "getOnGoingMeeting");

        String result = HttpHandler.httpPostString(URL_REQ_ONGOING_MEETING,
                bodyStr,
                HttpHandler.Signature.JSON);

        OnGoingMeetingReply reply = JsonUtil.fromJson(result, OnGoingMeetingReply.class);

        return reply;
    }

    /**
     * Posts file as a multipart form, with token sent as a header by HttpHandler. serviceId,
     * roomCode and reqId are Base64-encoded from their UTF-8 bytes, and user_id is the customer id
     * stored in SPUtil. It returns the raw reply, or "" when url fails the URL check or the
     * request throws.
     */
    public String uploadImageFile(String url, File file, String fileSource, String roomCode, String reqId, String serviceId, String token) {
        String filename = file.getName();

        MultipartBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("user_id", SPUtil.getInstance().getCustomerId())
                .addFormDataPart("file_source", fileSource)
                .addFormDataPart("service_id", Base64Util.base64Encode(serviceId, "UTF-8"))
                .addFormDataPart("room_code", Base64Util.base64Encode(roomCode, "UTF-8"))
                .addFormDataPart("req_id", Base64Util.base64Encode(reqId, "UTF-8"))
                .addFormDataPart("file", filename, RequestBody.create(MediaType.parse("application/octet-stream"), file))
                .build();

        String result = HttpHandler.httpPostFile(url, token, body);

        return result;
    }

    private static class SingletonHolder {
        private final static HttpApi INSTANCE = new HttpApi();
    }

    private HttpApi() {

    }

    /**
     * Result delivery for asynchronous calls; in this class only uploadFile uses it.
     */
    public interface Callback<T> {
        void success(T result);

        void fail(int code, String reason);
    }
}
