/*
 * Holds key/value settings loaded from a raw properties resource, and rewrites request URLs so a
 * board host can be redirected by system properties. Until init has loaded the resource, get
 * returns only defaults, and a failed load is only logged. mapUrl first tries a per-host pair
 * list. Only when no pair matches does it try a scheme-based server list. With no match at all,
 * the URL comes back unchanged.
 */
package com.prilalio.doodle.utils;

import android.content.Context;
import android.net.Uri;
import android.os.SystemProperties;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import com.ju.lib.datacommunication.network.http.impl.HttpStackImpl;

/**
 * 白板配置 (raw/app_config): 服务地址等。白板地址可按两项系统属性改写: persist.jhk.debug.host 的
 * "主机=目标" (与 com.ju 的 HTTP 栈相同), 或 persist.board.server 给出的 ws:// 与 http:// 目标
 * (白板的 websocket 地址与 HTTP 地址分别发往两者)。
 */
public class ConfigUtils {
    private static final String KEY_BOARD_SERVER = "persist.board.server";
    private static final ConfigUtils sInstance = new ConfigUtils();
    /**
     * init fills this object and get reads it, and both lock on it.
     */
    private final Properties mConfig = new Properties();

    public static ConfigUtils getInstance() {
        return sInstance;
    }

    public void init(Context context, int rawId) {
        try (InputStream in = context.getResources().openRawResource(rawId)) {
            synchronized (mConfig) {
                mConfig.load(new InputStreamReader(in, StandardCharsets.UTF_8));
            }
        } catch (IOException | RuntimeException e) {
            BoardLog.e("ConfigUtils", "init:" + e.getMessage());
        }
    }

    public String get(String key, String def) {
        String value;
        synchronized (mConfig) {
            value = mConfig.getProperty(key);
        }
        // A missing or empty value yields def, and any other value is returned trimmed.
        return TextUtils.isEmpty(value) ? def : value.trim();
    }

    /**
     * 地址的主机在 persist.jhk.debug.host 中列出时, 协议与主机部分换成其目标, 路径保留
     */
    public String mapUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        String target = host == null ? null : hostTarget(host);
        // This is reached only when no host pair matched. A URL without a host, such as a bare
        // path, is never rewritten.
        if (target == null && host != null) {
            target = serverTarget(uri.getScheme());
        }
        if (target == null) {
            return url;
        }
        String rest = url.substring(url.indexOf(host) + host.length());
        if (uri.getPort() > 0) {
            rest = rest.substring((":" + uri.getPort()).length());
        }
        return target + rest;
    }

    /**
     * Scans the comma-separated persist.board.server list and returns the first non-empty entry
     * whose ws prefix matches the scheme. ws and wss URLs take an entry starting with ws, and any
     * other scheme takes the first entry that does not. An unset property gives null.
     */
    private static String serverTarget(String scheme) {
        boolean ws = "ws".equals(scheme) || "wss".equals(scheme);
        for (String target : SystemProperties.get(KEY_BOARD_SERVER, "").split(",")) {
            target = target.trim();
            if (!target.isEmpty() && target.startsWith("ws") == ws) {
                return target;
            }
        }
        return null;
    }

    /**
     * Pairs are host=target, separated by commas. The host is trimmed and compared
     * case-insensitively, and an entry with no = or an empty host is skipped. The first match
     * wins.
     */
    private static String hostTarget(String host) {
        for (String pair : HttpStackImpl.readSettingsHost().split(",")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).trim().equalsIgnoreCase(host)) {
                return pair.substring(eq + 1).trim();
            }
        }
        return null;
    }
}
