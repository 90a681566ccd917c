/*
 * Receives a called script's text and its evaluated result string from WBWebView.callJs.
 */
package com.prilalio.doodle.webview;

public interface IJsCallBack {
    void callBack(String script, String result);
}
