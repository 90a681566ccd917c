/*
 * Sends the three upgrade calls as HTTP requests and turns their JSON text into reply beans. Each
 * call builds its url from the domain and a fixed path, sends it through the inherited httpGet or
 * httpPostForm helper with NETWORK_ERROR as the fallback text, and hands the result to parse.
 * parse shares one Gson instance and never returns null: when the text yields no object, it builds
 * a failure reply of the requested type itself.
 */
package com.bradalor.cloud.sdk.service.impl;

import com.bradalor.cloud.sdk.bean.global.ErrorInfo;
import com.bradalor.cloud.sdk.bean.global.ReplyInfo;
import com.bradalor.cloud.sdk.bean.upgrade.AppDiffUpgradeReply;
import com.bradalor.cloud.sdk.bean.upgrade.AppUpgradeReply;
import com.bradalor.cloud.sdk.service.UpgradeService;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.ju.lib.datacommunication.network.http.IHttpApi;

import java.util.HashMap;
import java.util.Map;

/**
 * The upgrade service over HTTP: JSON replies, parsed into the reply beans. A call that can't reach
 * the service, or gets an HTTP error, gives reply 1 with error 000000 (network); an answer that
 * can't be read gives 000001.
 */
public class UpgradeServiceImpl extends UpgradeService {
    private static final String PATH_CHECK = "upgrade/checkAppVersion";
    private static final String PATH_CHECK_DIFF = "upgrade/checkAppDiffVersion";
    private static final String PATH_REPORT = "upgrade/reportEvent";
    private static final String TAG = "#";
    /**
     * This text parses to reply 1 with error code 000000 and error name "#", the same shape that
     * parse reads for any other answer.
     */
    private static final String NETWORK_ERROR = "{\"reply\":1,\"error\":{\"errorCode\":\"000000\",\"errorName\":\"#\"}}";

    /**
     * Gson instances are thread-safe, so this one serves every call.
     */
    private final Gson mGson = new Gson();

    public UpgradeServiceImpl(IHttpApi httpApi) {
        super(httpApi);
    }

    /**
     * The domain is a host, or a base url with its scheme, as private deployments give it.
     */
    private static String url(String domain, boolean https, String path) {
        if (domain.contains("://")) {
            return domain.endsWith("/") ? domain + path : domain + "/" + path;
        }
        // A bare host goes to the inherited buildUrl, together with the https choice.
        return buildUrl(domain, path, https);
    }

    private <T extends ReplyInfo> T parse(String json, Class<T> type) {
        try {
            // Gson returns null for empty text and throws a JsonParseException subclass for
            // malformed text, and both cases fall through to the fallback below. Only
            // JsonParseException is caught here.
            T reply = mGson.fromJson(json, type);
            if (reply != null) {
                return reply;
            }
        } catch (JsonParseException e) {
            // handled below
        }
        try {
            // The fallback needs a public no-argument constructor, and each of the three reply
            // classes has one. Code 000001 marks an answer that could not be read.
            T reply = type.newInstance();
            reply.setReply(1);
            reply.setError(new ErrorInfo("000001", "unreadable reply"));
            return reply;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public AppUpgradeReply checkAppVersion(String domain, boolean https, HashMap<String, String> params) {
        String json = httpGet(httpApi, url(domain, https, PATH_CHECK), params, null, NETWORK_ERROR, TAG);
        return parse(json, AppUpgradeReply.class);
    }

    @Override
    public AppDiffUpgradeReply checkAppDiffVersion(String domain, boolean https, HashMap<String, String> params) {
        String json = httpGet(httpApi, url(domain, https, PATH_CHECK_DIFF), params, null, NETWORK_ERROR, TAG);
        return parse(json, AppDiffUpgradeReply.class);
    }

    @Override
    public ReplyInfo reportSilentAppUpgradeEvent(String domain, boolean https, Map<String, String> params) {
        String json = httpPostForm(httpApi, url(domain, https, PATH_REPORT), params, null, NETWORK_ERROR, TAG);
        return parse(json, ReplyInfo.class);
    }
}
