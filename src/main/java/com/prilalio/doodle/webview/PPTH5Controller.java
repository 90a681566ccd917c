/*
 * Drives a slide deck shown in a WBWebView through a JavaScript bridge named pptJs. After a page
 * load, onLoadFinish injects a script and calls pptReady(). The page then answers through onData,
 * which steps through pptCount(), totalPage, pptRun() and the current page before marking the
 * controller ready. Commands go out through callJs, posted to the view's thread, and count, page
 * and step changes come back through the protected onPageCount, onPageChange and onMove hooks. A
 * page requested before the count is known is held until the deck starts, and remote step
 * positions are kept per page and replayed on each page change.
 */
package com.prilalio.doodle.webview;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.util.SparseArray;
import android.webkit.JavascriptInterface;

import androidx.annotation.CallSuper;
import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.prilalio.doodle.utils.BoardLog;
import com.prilalio.doodle.utils.NumberUtil;
import com.prilalio.doodle.utils.WebViewHelper;

import java.util.Locale;

@SuppressLint("UseSparseArrays")
public class PPTH5Controller implements IJsCallBack, IH5FinishListener {

    private static final String TAG = "PPTH5Controller";
    private final WBWebView webView;
    // 总页数
    private int pageCount = -1;
    // 当前页
    private int curPage = -1;
    // 需要跳转的页数
    private int curSavePage = -1;

    /**
     * Last step received through remoteSyncMove for each page, replayed when that page becomes
     * current.
     */
    private SparseArray<Integer> mMoveMap = new SparseArray<>();
    private SparseArray<Integer> mStepMap = new SparseArray<>();
    private boolean mIsReady;

    public PPTH5Controller(@NonNull WBWebView webView) {
        this.webView = webView;
        webView.addJavascriptInterface(new PPTJs(), "pptJs");
    }

    public WBWebView getWebView() {
        return webView;
    }

    class PPTJs {
        @JavascriptInterface
        @Keep
        public void onData(String data) {
            BoardLog.i(TAG, "onJsData:" + data);
            // Branch order matters: a message starting with pptRun is handled before the generic
            // key:value branch, even if it contains a colon.
            if (data.startsWith("log")) {
                // 不需要处理的输出数据
            } else if (TextUtils.equals(data, "pptReady")) { // ppt初始化完成了

                callJs("pptCount()");

            } else if (data.startsWith("pptRun")) { // ppt开始播放,刷新当前页面
                // A page asked for through gotoPage before the count arrived wins over a
                // current-page query, and is cleared once sent.
                if (curSavePage < 0) {
                    // 没有待跳转的页面，获取当前页
                    curPage();
                } else {
                    gotoPage(curSavePage);
                    curSavePage = -1;
                }
                mIsReady = true;
            } else if (data.contains(":")) {
                String[] split = data.split(":");

                if (split == null || split.length < 2) {
                    return;
                }
                if (TextUtils.equals("totalPage", split[0])) {// 返回的是ppt的总页数
                    // Receiving the count is what lets gotoPage accept requests, and pptRun() is
                    // requested only after it.
                    pageCount = NumberUtil.str2Int(split[1]);
                    onPageCount(pageCount);
                    callJs("pptRun()");
                } else if (TextUtils.equals("curPage", split[0]) || TextUtils.equals("gotoPage", split[0])) {// 返回当前的页面
                    int page = NumberUtil.str2Int(split[1]);
                    // Repeated reports of the same page are dropped, so the hooks fire only on an
                    // actual change.
                    if (curPage != page) {
                        curPage = page;
                        Integer step = mMoveMap.get(page);
                        BoardLog.i(TAG, "onPageChange:" + page + "->" + step);

                        // A stored remote step is pushed to the page rather than reported; with
                        // none stored, the hook gets step 0 for the new page.
                        if (step != null) {
                            syncMove(step);
                        } else {
                            onMove(page, 0);
                        }

                        onPageChange(curPage, pageCount);
                    }
                } else if (TextUtils.equals("curStep", split[0])) { // 返回当前步伐
                    // The value has the form page_step; for example, curStep:3_2 gives page 3 and
                    // step 2.
                    String[] params = split[1].split("_");
                    int page = NumberUtil.str2Int(params[0]);
                    int step = NumberUtil.str2Int(params[1]);
                    Integer integer = mStepMap.get(page);
                    if (integer == null || integer != step) {
                        onMove(page, step);
                    }
                }
            }
        }
    }

    private void callJs(String fun) {
        // JavascriptInterface methods run on a background thread, while evaluateJavascript has to
        // run on the view's UI thread, so every call is posted; results come back to callBack.
        webView.post(() -> webView.callJs(fun, PPTH5Controller.this));
    }

    public boolean prePage() {
        callJs("prePage()");
        return true;
    }

    public boolean nextPage() {
        callJs("nextPage()");
        return true;
    }

    public void preMove() {
        callJs("preMove()");
    }

    public void nextMove() {
        callJs("nextMove()");
    }

    private void syncMove(int step) {
        callJs(String.format(Locale.getDefault(), "syncMove(%d)", step));
    }

    /**
     * Before pptRun the step only waits in mMoveMap until its page is reported current; once
     * ready, it is sent at once without checking that this page is the one on screen.
     */
    public void remoteSyncMove(int page, int step) {
        BoardLog.i(TAG, "remoteSyncMove:" + page + "->"+ step);
        mMoveMap.put(page, step);
        if (mIsReady) {
            syncMove(step);
        }
    }

    private void ready() {
        callJs("pptReady()");
    }

    /**
     * 获取当前页码
     */
    public void curPage() {
        callJs("curPage()");
    }

    public boolean isReady() {
        return mIsReady;
    }


    /**
     * Pages run from 1 to pageCount, so with 10 pages both 0 and 11 return false. Before the count
     * is known the request is saved and false is returned, and a later call replaces the saved
     * page.
     */
    public boolean gotoPage(int page) {
        if (pageCount == -1) {
            curSavePage = page;
            return false;
        }
        if (page <= 0 || page > pageCount) {
            return false;
        }
        callJs(String.format("gotoPage(%s)", page));
        return true;
    }

    @Override
    @CallSuper
    public void onLoadFinish() {
        WebViewHelper.webViewLoadLocalJs(webView, "ppt_inject.js");
        webView.post(this::ready);
    }

    protected void onPageCount(int pageCount) {
    }

    protected void onPageChange(int curPage, int pageCount) {
    }

    protected void onMove(int curPage, int curStep) {
    }

    @Override
    public void callBack(String fun, String value) {

    }
}
