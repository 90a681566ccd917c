/*
 * Sends text to an HTTP translation service and returns the raw JSON response through a Callback.
 * changeUrl sets the target language and URL and must run before translate; without it, translate
 * answers "" at once. The subscription key and region are read lazily from SPUtil and cached in
 * statics that all instances share. One static OkHttpClient serves every instance, and the
 * callback runs on its threads.
 */
package com.zalmevik.conference.speechrecognize;

import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.conference.rtc.SPUtil;
import com.zalmevik.conference.task.Callback;
import com.zalmevik.conference.util.Base64Util;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class Translator {

    private static final String TAG = "Translator";

    /**
     * Selects which stored configuration SPUtil returns for the endpoint, key and region.
     */
    public static int CLOUD_TYPE = 1;
    public static String TRANS_KEY;
    public static String TRANS_REGION;

    private static final OkHttpClient sOkHttpClient = new OkHttpClient();

    private static final String URL_TRANS = "https://api.translator.azure.cn/translate?api-version=3.0&to=";

    private String url = "";
    private String to = "";

    public void changeUrl(String lang) {
        this.to = lang;
        // The system config may name the translator endpoint; the fixed one serves otherwise.
        String endpoint = SPUtil.getInstance().getMicroTransSoftSpeechURL(CLOUD_TYPE);
        // In both cases the target language ends the URL as the to parameter; for example, lang
        // "en" ends it with to=en.
        this.url = TextUtils.isEmpty(endpoint) ? URL_TRANS + lang : endpoint + "?api-version=3.0&to=" + lang;

        LogUtil.i(TAG, "changeUrl, to:", to, ", url:",url);
    }

    public static String getRegion() {
        // The value is cached only once it is non-empty, so an empty stored value is read again on
        // the next call.
        if (TextUtils.isEmpty(TRANS_REGION)) {
            TRANS_REGION = SPUtil.getInstance().getMicroTransSoftSpeechRegion(CLOUD_TYPE);
        }
        return TRANS_REGION;
    }

    public static String getTransKey() {
        if (TextUtils.isEmpty(TRANS_KEY)) {
            TRANS_KEY = SPUtil.getInstance().getMicroTransSoftSpeechKey(CLOUD_TYPE);
        }
        return TRANS_KEY;
    }

    /**
     * Callback results: "" with no request when no target is set, the original text on a network
     * failure, the response body on a 2xx status, "" on any other status, and no call at all when
     * the response has no body.
     */
    public void translate(String originText, Callback<String> callback) {
        if (TextUtils.isEmpty(to)) {
            callback.callback("");
            return;
        }

        LogUtil.d(TAG, "translate to:", to);

        JsonObject item = new JsonObject();
        // The request body is a one-element array, for example [{"Text":"hello"}].
        item.addProperty("Text", originText);
        JsonArray array = new JsonArray();
        array.add(item);
        String json = array.toString();

        // The request body is logged Base64-encoded, as is the response below, rather than as
        // plain text.
        LogUtil.d(TAG, "RequestBody:", Base64Util.base64Encode(json, "UTF-8"));

        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), json);
        Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .addHeader("Ocp-Apim-Subscription-Key", getTransKey())
                .addHeader("Ocp-Apim-Subscription-Region", getRegion())
                .addHeader("Content-type", "application/json")
                .build();

        sOkHttpClient.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtil.e(TAG, "onFailure:", e.getMessage(), ", cause:", e.getCause());
                callback.callback(originText);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.body() == null) {
                    LogUtil.e(TAG, "onResponse empty body");
                    return;
                }
                String transText = response.body().string();
                LogUtil.d(TAG, "onResponse:", response.code(), ", text:", Base64Util.base64Encode(transText, "UTF-8"));
                boolean success = response.code() >= 200 && response.code() < 300;
                callback.callback(success ? transText : "");
            }
        });

    }

}
