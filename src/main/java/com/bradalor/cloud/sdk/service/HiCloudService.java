/*
 * Base for the SDK's cloud service clients: it holds a map of system parameters and provides
 * helpers that send GET, form POST and string POST requests through an IHttpApi handler. A
 * subclass merges the system parameters into each request map with applySystemParams, builds the
 * address with buildUrl and calls one of the http helpers. Each helper returns the body text on
 * success. Otherwise it returns the caller's errorFormat template with errorCodeTag replaced by
 * the status code or the exception text, so these failures come back shaped like a reply.
 */
package com.bradalor.cloud.sdk.service;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.bradalor.cloud.sdk.utils.SDKUtil;
import com.ju.lib.datacommunication.network.http.IHttpApi;
import com.ju.lib.datacommunication.network.http.core.HiResponse;
import com.ju.lib.datacommunication.network.http.core.HttpException;
import com.ju.lib.datacommunication.network.http.core.signature.ISignature;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

public abstract class HiCloudService {
    /**
     * Null until setSystemParams or addSystemParams runs. setSystemParams keeps the caller's map
     * object itself, so later changes to that map reach every request.
     */
    private HashMap<String, String> systemParams;

    public void setSystemParams(HashMap<String, String> params) {
        this.systemParams = params;
    }

    /**
     * Null or empty keys are ignored. The map is created on first use, and a repeated key replaces
     * the earlier value.
     */
    public void addSystemParams(String key, String value) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        if (this.systemParams == null) {
            this.systemParams = new HashMap<>();
        }
        this.systemParams.put(key, value);
    }

    /**
     * System values overwrite request parameters that have the same key. params must be non-null
     * whenever any system parameter is set.
     */
    protected final void applySystemParams(HashMap<String, String> params) {
        if (this.systemParams != null && !this.systemParams.isEmpty()) {
            params.putAll(this.systemParams);
        }
    }

    /**
     * The result is the scheme, the host, one slash and then the path, so a servicePath that
     * already starts with a slash produces a double slash.
     */
    protected static String buildUrl(String host, String servicePath, boolean useHttps) {
        return (useHttps ? new StringBuilder("https://" + host) : new StringBuilder("http://" + host)).append("/").append(servicePath).toString();
    }

    /**
     * result starts as errorFormat, so a null response returns the template with the tag still in
     * it.
     */
    protected static String httpGet(IHttpApi httpHandler, String url, Map<String, String> params, ISignature signature, String errorFormat, String errorCodeTag, Map<String, String> headers) {
        String result = errorFormat;
        try {
            HiResponse response;
            // Null or empty headers skip the header call, which is what lets the six-argument
            // overload pass null.
            if (headers == null || headers.isEmpty()) {
                response = httpHandler.get().url(url).addQueryParams(params).signature(signature).execute();
            } else {
                response = httpHandler.get().url(url).addQueryParams(params).hearders(headers).signature(signature).execute();
            }
            if (response != null) {
                if (response.isSuccessful()) {
                    result = response.getBody().string();
                    SDKUtil.LogD("HttpHandler", "result=" + result);
                } else {
                    // For example, errorFormat {"code":"ERR"} with tag ERR and status 500 gives
                    // {"code":"500"}.
                    result = errorFormat.replace(errorCodeTag, ("" + response.getCode()).replace("\"", ""));
                }
            }
        } catch (HttpException e) {
            e.printStackTrace();
            // The exception, its message and its cause are joined by colons, passed through
            // SDKUtil.toUTF_8 and stripped of double quotes, so a JSON-shaped template stays well
            // formed.
            result = errorFormat.replace(errorCodeTag, SDKUtil.toUTF_8(e + ":" + e.getMessage() + ":" + e.getCause()).replace("\"", ""));
        }
        SDKUtil.LogD("HttpHandler", "result=" + result);
        return result;
    }

    protected final String httpGet(IHttpApi httpHandler, String url, Map<String, String> params, ISignature signature, String errorFormat, String errorCodeTag) {
        return httpGet(httpHandler, url, params, signature, errorFormat, errorCodeTag, null);
    }

    /**
     * Works like httpGet, except that the query parameters come from the JSON string through
     * SDKUtil.getMapFromJson.
     */
    protected static String httpGetWithJsonParams(IHttpApi httpHandler, String url, String jsonParams, ISignature signature, String errorFormat, String errorCodeTag, Map<String, String> headers) {
        String result = errorFormat;
        try {
            HiResponse response;
            // headers is used without a null check, so callers must pass a map, an empty one when
            // no headers are wanted.
            if (headers.isEmpty()) {
                response = httpHandler.get().url(url).addQueryParams(SDKUtil.getMapFromJson(jsonParams)).signature(signature).execute();
            } else {
                response = httpHandler.get().url(url).addQueryParams(SDKUtil.getMapFromJson(jsonParams)).hearders(headers).signature(signature).execute();
            }
            if (response != null) {
                if (response.isSuccessful()) {
                    result = response.getBody().string();
                    SDKUtil.LogD("HttpHandler", "result=" + result);
                } else {
                    result = errorFormat.replace(errorCodeTag, ("" + response.getCode()).replace("\"", ""));
                }
            }
        } catch (HttpException e) {
            e.printStackTrace();
            result = errorFormat.replace(errorCodeTag, SDKUtil.toUTF_8(e + ":" + e.getMessage() + ":" + e.getCause()).replace("\"", ""));
        }
        SDKUtil.LogD("HttpHandler", "result=" + result);
        return result;
    }

    /**
     * Form POST counterpart of httpGet: params go into the request body, and header handling and
     * error templating are the same.
     */
    protected static String httpPostForm(IHttpApi httpHandler, String url, Map<String, String> params, ISignature signature, String errorFormat, String errorCodeTag, Map<String, String> headers) {
        String result = errorFormat;
        try {
            HiResponse response;
            if (headers == null || headers.isEmpty()) {
                response = httpHandler.postForm().url(url).params(params).signature(signature).execute();
            } else {
                response = httpHandler.postForm().url(url).params(params).hearders(headers).signature(signature).execute();
            }
            if (response != null) {
                if (response.isSuccessful()) {
                    result = response.getBody().string();
                    SDKUtil.LogD("HttpHandler", "result=" + result);
                } else {
                    result = errorFormat.replace(errorCodeTag, ("" + response.getCode()).replace("\"", ""));
                }
            }
        } catch (HttpException e) {
            e.printStackTrace();
            result = errorFormat.replace(errorCodeTag, SDKUtil.toUTF_8(e + ":" + e.getMessage() + ":" + e.getCause()).replace("\"", ""));
        }
        SDKUtil.LogD("HttpHandler", "result=" + result);
        return result;
    }

    protected final String httpPostForm(IHttpApi httpHandler, String url, Map<String, String> params, ISignature signature, String errorFormat, String errorCodeTag) {
        return httpPostForm(httpHandler, url, params, signature, errorFormat, errorCodeTag, null);
    }

    /**
     * Sends content as the raw body. headers must be non-null, and an empty contentType leaves the
     * content type unset, which gives four builder chains.
     */
    protected static String httpPostString(IHttpApi httpHandler, String url, String content, ISignature signature, String errorFormat, String errorCodeTag, Map<String, String> headers, String contentType) {
        String result = errorFormat;
        try {
            HiResponse response;
            if (headers.isEmpty()) {
                if (TextUtils.isEmpty(contentType)) {
                    response = httpHandler.postString().url(url).content(content).signature(signature).execute();
                } else {
                    response = httpHandler.postString().url(url).content(content).contentType(contentType).signature(signature).execute();
                }
            } else if (TextUtils.isEmpty(contentType)) {
                response = httpHandler.postString().url(url).content(content).hearders(headers).signature(signature).execute();
            } else {
                response = httpHandler.postString().url(url).content(content).contentType(contentType).hearders(headers).signature(signature).execute();
            }
            if (response != null) {
                if (response.isSuccessful()) {
                    result = response.getBody().string();
                    SDKUtil.LogD("HttpHandler", "result=" + result);
                } else {
                    result = errorFormat.replace(errorCodeTag, ("" + response.getCode()).replace("\"", ""));
                }
            }
        } catch (HttpException e) {
            e.printStackTrace();
            result = errorFormat.replace(errorCodeTag, SDKUtil.toUTF_8(e + ":" + e.getMessage() + ":" + e.getCause()).replace("\"", ""));
        }
        SDKUtil.LogD("HttpHandler", "result=" + result);
        return result;
    }

    /**
     * Replaces the Base64 encoded gzip payload inside the compressContent tag with its decompressed text.
     */
    protected final String decompressContent(String content, int versionCode) {
        if (content != null) {
            String result = "";
            if (!content.equals("")) {
                String compressed;
                if (content != null && !content.equals("")) {
                    // The match is non-greedy and has no DOTALL flag, so the payload must be on a
                    // single line. When the tag appears more than once, the loop keeps the last
                    // match.
                    Matcher matcher = Pattern.compile("<" + "compressContent" + ">(.*?)</" + "compressContent" + ">").matcher(content);
                    compressed = "";
                    while (matcher.find()) {
                        compressed = matcher.group(1);
                    }
                } else {
                    compressed = content;
                }
                // With no tag or an empty tag, compressed stays empty and the content is returned
                // unchanged.
                if (compressed != null && !compressed.equals("")) {
                    // Removes every occurrence of the payload text, which leaves an empty tag pair
                    // to fill later.
                    String stripped = content.replace(compressed, "");
                    // Malformed Base64 throws IllegalArgumentException, which is not caught here.
                    byte[] bytes = Base64.decode(compressed, Base64.DEFAULT);
                    ByteArrayOutputStream outputStream = null;
                    GZIPInputStream gzipStream = null;
                    try {
                        // Gunzips the decoded bytes in 8 KB chunks until read returns -1.
                        gzipStream = new GZIPInputStream(new ByteArrayInputStream(bytes));
                        outputStream = new ByteArrayOutputStream();
                        byte[] buffer = new byte[8192];
                        while (true) {
                            int read = gzipStream.read(buffer);
                            if (read == -1) {
                                break;
                            }
                            outputStream.write(buffer, 0, read);
                        }
                        result = new String(outputStream.toByteArray(), "UTF-8");
                    } catch (IOException e) {
                        e.printStackTrace();
                        Log.e("HiCloudSDK", "error in decompress data : " + e.getMessage());
                        // A corrupt gzip stream returns the original, still-compressed content;
                        // the finally block still closes both streams.
                        return content;
                    } finally {
                        // Failures while closing are only logged and don't change the returned
                        // value.
                        try {
                            if (outputStream != null) {
                                outputStream.close();
                            }
                            if (gzipStream != null) {
                                gzipStream.close();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e("HiCloudSDK", "error in decompress data : " + e.getMessage());
                        }
                    }
                    // The tags themselves are dropped:
                    // <r><compressContent>P</compressContent></r>, where P unzips to abc, becomes
                    // <r>abc</r>.
                    return stripped.replace("<compressContent></compressContent>", result);
                }
            }
        }
        return content;
    }

    /**
     * Returns the body unchanged; subclasses may override this hook.
     */
    protected String processBody(String body, int versionCode) {
        return body;
    }
}
