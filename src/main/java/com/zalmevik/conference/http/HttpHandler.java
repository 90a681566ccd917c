/*
 * Static helpers that each send one synchronous HTTP request and return its reply. GET and JSON
 * POST go through the HttpManager API with an X-Sign-For MD5 header and a caller-chosen
 * JsonSignature. The multipart POST with a token uses a new OkHttpClient. The boolean file POST
 * and PUT read a success field from the JSON reply. The string methods first check the URL's shape
 * and return "" when it fails. They return the body even for non-2xx codes, only logging the code,
 * and keep "" when the request throws. The boolean methods give false for a missing file, an
 * exception or an unexpected reply.
 */
package com.zalmevik.conference.http;

import android.text.TextUtils;
import android.util.Log;

import com.zalmevik.conference.engine.utils.LogUtil;
import com.ju.lib.datacommunication.network.http.HttpManager;
import com.ju.lib.datacommunication.network.http.core.HiRequest;
import com.ju.lib.datacommunication.network.http.core.HiResponse;
import com.ju.lib.datacommunication.network.http.core.signature.HiCloudKey;
import com.ju.lib.datacommunication.network.http.core.signature.JsonSignature;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class HttpHandler {
    private static final String TAG = HttpHandler.class.getSimpleName() + "-Conference";

    public static String httpGetString(final String url, final Map<String, Object> paramsIn, @Signature final JsonSignature sig) {
        if (TextUtils.isEmpty(url) || !url.matches("https?://[^/][\\S]+/.+")) {
            LogUtil.e(TAG, "httpGetString url is invalid:", url);
            return "";
        }
        String resultStr = "";

        // Keys that are empty and values that are null are dropped, and the rest become strings:
        // {"a": 1, "b": null} gives {"a": "1"}. The query and the MD5 header use this same
        // filtered map, so the signature matches what is sent.
        Map<String, String> params = new HashMap<String, String>();
        try {
            if (paramsIn != null) {
                for (String key : paramsIn.keySet()) {
                    if (!TextUtils.isEmpty(key) && paramsIn.get(key) != null) {
                        params.put(key, paramsIn.get(key).toString());
                    }
                }
            }
            HiResponse resp = HttpManager.getHttpApi().get()
                    .url(url).addQueryParams(params)
                    .addHeader("X-Sign-For", HiCloudKey.encyptMapMD5(params)).signature(sig)
                    .execute();
            // The body is read before the code is checked, so error replies still reach the
            // caller.
            resultStr = resp.getBody().string();

            int respCode = resp.getCode();
            if (!(200 <= respCode && respCode < 300)) {
                LogUtil.e(TAG, "httpGetString response code:", respCode);
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "httpGetString exception:", e);
        }

        return resultStr;
    }

    public static String httpPostString(String url, String paramsIn, @Signature final JsonSignature sig) {
        if (TextUtils.isEmpty(url) || !url.matches("https?://[^/][\\S]+/.+")) {
            LogUtil.e(TAG, "httpPostString url is invalid:", url);
            return "";
        }
        String resultStr = "";
        try {
            // The MD5 header is taken over the exact JSON string that is posted.
            HiResponse resp = HttpManager.getHttpApi().postString()
                    .content(paramsIn).contentType("application/json")
                    .url(url).addHeader("X-Sign-For", HiCloudKey.encyptStringMD5(paramsIn)).signature(sig)
                    .execute();
            Log.d(TAG, String.valueOf(resp.getCode()));
            resultStr = resp.getBody().string();

            int respCode = resp.getCode();
            if (!(200 <= respCode && respCode < 300)) {
                LogUtil.e(TAG, "httpGetString response code:", respCode);
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "httpPostString exception:", e);
        }

        return resultStr;
    }

    /**
     * The token goes in the "Token" header, and a new OkHttpClient is built for each call.
     */
    public static String httpPostFile(String url, String token, MultipartBody body) {
        if (TextUtils.isEmpty(url) || !url.matches("https?://[^/][\\S]+/.+")) {
            LogUtil.e(TAG, "httpPostFile url is invalid:", url);
            return "";
        }

        String resultStr = "";
        try {
            Request.Builder builder = new Request.Builder();

            Request request = builder
                    .addHeader("Token", token)
                    .addHeader("Content-Type", "multipart/form-data")
                    .post(body)
                    .url(url)
                    .build();

            // headers carry the token, so only the url and body are logged
            LogUtil.i(TAG, "request:", request.url(), " body:", request.body());

            OkHttpClient httpClient = new OkHttpClient();
            Call call = httpClient.newCall(request);

            Response resp = call.execute();
            resultStr = resp.body().string();

            int respCode = resp.code();
            if (!(200 <= respCode && respCode < 300)) {
                LogUtil.e(TAG, "httpGetString response code:", respCode);
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "httpPostString exception:", e);
        }

        return resultStr;
    }

    /**
     * Sends the file as the "userfile" part. It returns true only when the JSON reply has
     * "success" true; a missing or non-boolean field makes getBoolean throw, which yields false.
     */
    public static boolean httpPostFile(String url, String filePath) {
        boolean result = false;

        if (TextUtils.isEmpty(filePath)) {
            LogUtil.e(TAG, "httpPostFile filePath is null");
            return result;
        }

        File file = new File(filePath);
        if (!file.exists() || !file.isFile()) {
            LogUtil.i(TAG, "httpPostFile file not exist");
            return result;
        }

        try {
            HiResponse resp = HttpManager.getHttpApi().postMultipart()
                    .url(url)
                    .addFormDataPart("userfile", file.getName(),
                            HiRequest.createBody("application/octet-stream", file))
                    .execute();
            String response = resp.getBody().string();
            LogUtil.i(TAG, response);

            result = new JSONObject(response).getBoolean("success");
        } catch (Exception ex) {
            LogUtil.e(TAG, "httpPostFile error:", ex);
        }
        return result;
    }

    /**
     * PUTs the raw file with the given x-oss-callback header. It returns true only when the
     * reply's "Status" is exactly "OK".
     */
    public static boolean httpPutFile(String url, String callbackHeader, String filePath) {
        boolean result = false;

        File file = new File(filePath);
        if (!file.exists() || !file.isFile()) {
            return result;
        }

        try {
            HiResponse resp = HttpManager.getHttpApi().put()
                    .url(url)
                    .addHeader("x-oss-callback", callbackHeader)
                    .body(HiRequest.createBody("application/octet-stream", file))
                    .execute();
            String response = resp.getBody().string();
            result = TextUtils.equals("OK", new JSONObject(response).getString("Status"));
        } catch (Exception ex) {
            LogUtil.e(TAG, "httpPutFile error:", ex);
        }
        return result;
    }

    public @interface Signature {
        JsonSignature JSON = JsonSignature.createJsonSignature();

        JsonSignature APP = JsonSignature.createAppStoreSignature();

        JsonSignature GO = JsonSignature.createGoSignature();

        JsonSignature EDU = JsonSignature.crerateEducationSignature();
    }


}
