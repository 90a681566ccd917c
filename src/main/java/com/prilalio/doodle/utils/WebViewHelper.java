/*
 * Runs a JavaScript file from the app's assets inside the page currently loaded in a WebView.
 */
package com.prilalio.doodle.utils;

import android.webkit.WebView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * WebView 注入本地脚本
 */
public class WebViewHelper {

    /**
     * 读取 assets 中的脚本并在页面中执行
     */
    public static void webViewLoadLocalJs(WebView webView, String assetName) {
        if (webView == null) {
            return;
        }
        // The whole asset is buffered in 4 KB reads and decoded as UTF-8. A missing or unreadable
        // asset is only logged.
        try (InputStream in = webView.getContext().getAssets().open(assetName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            // The null callback discards the script's result.
            webView.evaluateJavascript(new String(out.toByteArray(), StandardCharsets.UTF_8), null);
        } catch (IOException e) {
            BoardLog.e("WebViewHelper", "load js:" + assetName, e);
        }
    }
}
