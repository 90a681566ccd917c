/*
 * Receives deck page count, page changes and step moves relayed from WBWebView.
 */
package com.prilalio.doodle.webview;

public interface IH5Listener {

    void onPageCount(int pageCount);

    void onPageChange(int curPage, int pageCount);

    void onMove(int curPage, int curStep);
}
