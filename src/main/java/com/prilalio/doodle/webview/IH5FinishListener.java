/*
 * Callback that WBWebView runs from onPageFinished after each page load.
 */
package com.prilalio.doodle.webview;

public interface IH5FinishListener {

    void onLoadFinish();
}
