/*
 * A WebView set up for HTML decks: transparent background, JavaScript and DOM storage on, file
 * access off, zoom without buttons, and a client that keeps navigation inside the view and logs
 * load errors. loadPPTUrl builds a PPTH5Controller, stores it as the finish listener and loads the
 * address. Each finished page load then calls the controller's onLoadFinish to start its script
 * exchange. The controller's hooks relay to the IH5Listener set through setListener, and callJs
 * runs script in the page, with an optional result callback.
 */
package com.prilalio.doodle.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.prilalio.doodle.utils.BoardLog;

public class WBWebView extends WebView {

    public WBWebView(Context context) {
        this(context, null);
    }

    public WBWebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WBWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Read at each event, so setListener may be called before or after loadPPTUrl; a null listener
     * just drops the events.
     */
    private IH5Listener mListener;
    private static final String TAG = "WBWebView";

    /**
     * Set only by loadPPTUrl; until then, finished loads notify nobody.
     */
    private IH5FinishListener finishListener;

    @SuppressLint("SetJavaScriptEnabled")
    private void init() {
        // Color 0 is fully transparent, so whatever is behind the view shows through.
        setBackgroundColor(0);
        setBackgroundResource(0);
        WebSettings webSettings = getSettings();
        // 允许执行Javascript脚本
        webSettings.setJavaScriptEnabled(true);
        // 缩放操作
        webSettings.setBuiltInZoomControls(false); // 隐藏缩放按钮
        webSettings.setDomStorageEnabled(true);// 本地存储
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小
        webSettings.setAllowFileAccess(false); // 禁止访问文件
        // 应用可以有缓存
        webSettings.setAppCacheEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setSupportZoom(true); // 支持缩放，默认为true
        webSettings.setGeolocationEnabled(true); // 启用地理定位
        webSettings.setDatabaseEnabled(true);
        // setMixedContentMode exists from API 21; ALWAYS_ALLOW lets an https page load http
        // resources.
        if (Build.VERSION.SDK_INT >= 21) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        setWebChromeClient(new WebChromeClient());
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Any non-empty URL is loaded in this same view, and returning true stops the
                // system from opening it elsewhere; a missing request or empty URL falls back to
                // the default handling.
                if (request != null && request.getUrl() != null) {
                    String string = request.getUrl().toString();
                    BoardLog.i(TAG, "initH5, override:" + string);
                    if (!TextUtils.isEmpty(string)) {
                        view.loadUrl(string);
                        return true;
                    }
                }
                return super.shouldOverrideUrlLoading(view, request);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                BoardLog.i(TAG, "initH5, onReceivedError:" + request.getUrl() + " -> " +  error);
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                BoardLog.e(TAG, "initH5, onReceivedHttpError:" + request.getUrl() + " -> " + errorResponse.getStatusCode() + " "+ errorResponse.getReasonPhrase());
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // The super call keeps WebViewClient's default handling, which cancels the load,
                // so a page with a certificate error does not load; this override only adds a log
                // line.
                super.onReceivedSslError(view, handler, error);
                BoardLog.i(TAG, "initH5, onReceivedSslError:" + error);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Fires on every finished page, including navigations routed through
                // shouldOverrideUrlLoading, so the controller injects its script again each time.
                if (finishListener != null) {
                    finishListener.onLoadFinish();
                }
            }
        });
    }

    /**
     * 加载PPT网址并创建对应的控制器
     * @param url 需要加载的网址
     * @return 新建的PPTH5Controller
     */
    public PPTH5Controller loadPPTUrl(String url) {
        // The controller is built before loadUrl because its constructor registers the pptJs
        // bridge, and a page only sees interfaces added before its load starts. Each call creates
        // a new controller and replaces the previous finish listener.
        finishListener = new PPTH5Controller(WBWebView.this) {
            @Override
            protected void onPageCount(int pageCount) {
                BoardLog.i(TAG, "H5Update, onPageCount:" + pageCount);
                if (mListener != null) {
                    mListener.onPageCount(pageCount);
                }
            }

            @Override
            protected void onPageChange(int curPage, int pageCount) {
                BoardLog.i(TAG, "H5Update, onPageChange:" + curPage + " " + pageCount);
                if (mListener != null) {
                    mListener.onPageChange(curPage, pageCount);
                }
            }

            @Override
            protected void onMove(int curPage, int curStep) {
                BoardLog.i(TAG, "H5Update, onMove:" + curPage + " " + curStep);
                if (mListener != null) {
                    mListener.onMove(curPage, curStep);
                }
            }

        };
        loadUrl(url);
        return (PPTH5Controller) finishListener;
    }


    public void setListener(IH5Listener listener) {
        mListener = listener;
    }

    /**
     * Fire-and-forget form: null or empty input is skipped and the result is discarded. It does
     * not post to the UI thread, so callers must already be on it.
     */
    public void callJs(String fun) {
        if (!TextUtils.isEmpty(fun)) {
            evaluateJavascript("javascript:" + fun, null);
        }
    }

    /**
     * The callback gets the script as passed, without the javascript: prefix, and the result as
     * the JSON value string that evaluateJavascript produces.
     */
    public void callJs(String fun, IJsCallBack back) {
        if (!TextUtils.isEmpty(fun)) {
            BoardLog.i(TAG, "callJs > " + fun);
            evaluateJavascript("javascript:" + fun, s -> {
                BoardLog.i(TAG, "callJs < " + fun + " => " + s);
                if (back != null) {
                    back.callBack(fun, s);
                }
            });
        }
    }


}
