/*
 * Static entry points for the whiteboard HTTP service. Each call forwards to PrilaLioHttpApi.
 * Replies are turned into this package's reply classes by writing them to JSON and reading them
 * back into the local type.
 */
package com.solnevia.doodleview.net;

import android.app.Application;

import com.prilalio.doodle.net.PrilaLioHttpApi;
import com.solnevia.doodleview.net.data.LoginReply;
import com.solnevia.doodleview.net.data.RamUploadReply;
import com.solnevia.doodleview.utils.SettingUtils;

/**
 * 白板服务 HTTP 接口(v1), 请求由 PrilaLioHttpApi 发出
 */
public class MiaHttpApi {

    public static void init(Application app) {
        PrilaLioHttpApi.init(app);
    }

    public static void setServiceParam(String serviceId, String serviceKey) {
        PrilaLioHttpApi.setServiceParam(serviceId, serviceKey);
    }

    /**
     * A null reply gives null; any other reply goes through JSON so the caller gets a LoginReply
     * of this package.
     */
    public static LoginReply login(String device) {
        Object reply = PrilaLioHttpApi.login(device);
        return reply == null ? null : JsonUtil.fromJson(JsonUtil.toJson(reply), LoginReply.class);
    }

    public static RamUploadReply getMaterialUpload(String path, String type) {
        // The token comes from SettingUtils, so it is an empty string if SettingUtils.init was
        // never called or no token was stored.
        Object reply = PrilaLioHttpApi.getMaterialUpload(path, type, SettingUtils.getInstance().getKeyToken());
        return reply == null ? null : JsonUtil.fromJson(JsonUtil.toJson(reply), RamUploadReply.class);
    }
}
