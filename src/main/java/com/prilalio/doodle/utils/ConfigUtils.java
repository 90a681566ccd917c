package com.prilalio.doodle.utils;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * 白板配置 (raw/app_config): 服务地址等。同名的 Java 系统属性优先于文件中的值。
 */
public class ConfigUtils {
    private static final String HOST_PREFIX = "board.host.";
    private static final ConfigUtils sInstance = new ConfigUtils();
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
        String value = System.getProperty(key);
        if (value == null) {
            synchronized (mConfig) {
                value = mConfig.getProperty(key);
            }
        }
        return TextUtils.isEmpty(value) ? def : value.trim();
    }

    /**
     * 按 board.host.&lt;主机名&gt; 的设置改写地址的协议与主机部分, 路径保留
     */
    public String mapUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        String target = host == null ? null : get(HOST_PREFIX + host, null);
        if (target == null) {
            return url;
        }
        String rest = url.substring(url.indexOf(host) + host.length());
        if (uri.getPort() > 0) {
            rest = rest.substring((":" + uri.getPort()).length());
        }
        return target + rest;
    }
}
