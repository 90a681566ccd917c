/*
 * Fetches a GlideUrl over HttpURLConnection, following redirects by hand and returning the body
 * stream to Glide. Each connection attempt, redirects included, reports its duration to
 * GlideAna.updateRequestNet under that attempt's URL, inside an optional trace section. The
 * connection and stream of the latest attempt are kept in fields so cleanup can close them, and
 * cancel only sets a flag that is checked once after connecting.
 */
package com.ju.lib.utils.glide.ana;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.RequiresApi;
import androidx.core.os.TraceCompat;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.util.ContentLengthInputStream;
import com.ju.lib.utils.log.LogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Map;

/**
 * 网络请求的类，并记录网络耗时
 */
public class MyHttpUrlFetcher implements DataFetcher<InputStream> {

    private static final String TAG = "MyHttpUrlFetcher";
    private final GlideUrl glideUrl;

    private static final HttpUrlConnectionFactory DEFAULT_CONNECTION_FACTORY = new DefaultHttpUrlConnectionFactory();
    private final HttpUrlConnectionFactory connectionFactory;
    /**
     * Overwritten on each redirect hop, which is why the redirect branch calls cleanup before
     * recursing.
     */
    private HttpURLConnection urlConnection;
    private InputStream stream;

    public MyHttpUrlFetcher(GlideUrl glideUrl) {
        this(glideUrl, DEFAULT_CONNECTION_FACTORY);
    }

    MyHttpUrlFetcher(GlideUrl glideUrl, HttpUrlConnectionFactory factory) {
        this.glideUrl = glideUrl;
        this.connectionFactory = factory;
    }

    /**
     * Starts with zero redirects and no previous URL, using the headers carried by the GlideUrl.
     */
    @Override
    public InputStream loadData(Priority priority) throws Exception {
        return loadDataWithRedirects(glideUrl.toURL(), 0 /*redirects*/, null /*lastUrl*/,
                glideUrl.getHeaders());
    }

    /**
     * Since the check is redirects >= 5, at most four redirects are followed: the attempt that
     * would be the fifth throws.
     */
    private static final int MAXIMUM_REDIRECTS = 5;

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private InputStream loadDataWithRedirects(URL url, int redirects, URL lastUrl,
                                              Map<String, String> headers) throws IOException {
        if (redirects >= MAXIMUM_REDIRECTS) {
            throw new IOException("Too many (> " + MAXIMUM_REDIRECTS + ") redirects!");
        } else {
            // Comparing the URLs using .equals performs additional network I/O and is generally broken.
            try {
                // Only the immediately previous URL is compared, so a longer cycle such as A to B
                // to A ends at the redirect limit instead.
                if (lastUrl != null && url.toURI().equals(lastUrl.toURI())) {
                    throw new IOException("In re-direct loop");
                }
            } catch (URISyntaxException e) {
                // Do nothing, this is best effort.
            }
        }
        LogUtil.i(TAG, "loadDataWithRedirects url:" + url.toString(), ",thread:", Thread.currentThread().getName());
        if (GlideAna.sEnableTrace) {
            TraceCompat.beginSection("connect");
        }
        // Stays -1 when an exception occurs before a response arrives, and is logged that way in
        // the finally block.
        int statusCode = -1;
        // Timing starts before the connection is built, so the reported network time includes
        // setup, connect and reading the status.
        long timeNetBegin = System.currentTimeMillis();
        try {
            urlConnection = connectionFactory.build(url);
            for (Map.Entry<String, String> headerEntry : headers.entrySet()) {
                urlConnection.addRequestProperty(headerEntry.getKey(), headerEntry.getValue());
            }
            /** 在实际场用时，需要将这两个时间设为常量，方便维护与管理 */
            urlConnection.setConnectTimeout(2500 /*2.5s*/);
            urlConnection.setReadTimeout(2500/*2.5s*/);
            // Bypasses the platform HTTP response cache for this request.
            urlConnection.setUseCaches(false);
            urlConnection.setDoInput(true);

            // Connect explicitly to avoid errors in decoders if connection fails.
            urlConnection.connect();
            // Returning null leaves the open connection for cleanup to close.
            if (isCancelled) {
                LogUtil.i(TAG, "loadDataWithRedirects cancel");
                return null;
            }
            statusCode = urlConnection.getResponseCode();
            // Integer division groups codes by class, so 204 / 100 is 2 and 302 / 100 is 3.
            if (statusCode / 100 == 2) {// 2xx
                return getStreamForSuccessfulRequest(urlConnection);
            } else if (statusCode / 100 == 3) {// 3xx
                String redirectUrlString = urlConnection.getHeaderField("Location");
                if (TextUtils.isEmpty(redirectUrlString)) {
                    throw new IOException("Received empty or null redirect url");
                }
                URL redirectUrl = new URL(url, redirectUrlString);
                cleanup();
                return loadDataWithRedirects(redirectUrl, redirects + 1, url, headers);
            } else {
                if (statusCode == -1) {
                    throw new IOException("Unable to retrieve response code from HttpUrlConnection.");
                }
                throw new IOException("Request failed " + statusCode + ": " + urlConnection.getResponseMessage());
            }
        } finally {
            // Runs for every hop, so each redirect reports its own URL; GlideAna only keeps the
            // time whose URL was passed to beginRequest.
            LogUtil.i(TAG, "loadDataWithRedirects end statusCode=" + statusCode + ",url:" + url);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                GlideAna.getInstance().updateRequestNet(url.toString(), timeNetBegin, System.currentTimeMillis());
            }
            if (GlideAna.sEnableTrace) {
                TraceCompat.endSection();
            }
        }
    }

    /**
     * Without a content encoding the stream is wrapped with the Content-Length header value; with
     * one, the raw stream is returned.
     */
    private InputStream getStreamForSuccessfulRequest(HttpURLConnection urlConnection) throws IOException {
        if (TextUtils.isEmpty(urlConnection.getContentEncoding())) {
            int contentLength = urlConnection.getContentLength();
            stream = ContentLengthInputStream.obtain(urlConnection.getInputStream(), contentLength);
        } else {
            if (Log.isLoggable(TAG, Log.DEBUG)) {
                Log.d(TAG, "Got non empty content encoding: " + urlConnection.getContentEncoding());
            }
            stream = urlConnection.getInputStream();
        }
        return stream;
    }

    /**
     * Closes the stream before disconnecting; close errors are ignored.
     */
    @Override
    public void cleanup() {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                // Ignored
            }
        }
        if (urlConnection != null) {
            urlConnection.disconnect();
        }
    }

    @Override
    public String getId() {
        // The same key Glide uses for this URL's cache entries.
        return glideUrl.getCacheKey();
    }

    /**
     * Volatile so a cancel call from another thread is seen by the loading thread.
     */
    private volatile boolean isCancelled;

    @Override
    public void cancel() {
        isCancelled = true;
    }

    private static class DefaultHttpUrlConnectionFactory implements HttpUrlConnectionFactory {
        @Override
        public HttpURLConnection build(URL url) throws IOException {
            return (HttpURLConnection) url.openConnection();
        }
    }

    /**
     * Lets the package-private constructor substitute how connections are opened for a URL.
     */
    interface HttpUrlConnectionFactory {

        HttpURLConnection build(URL url) throws IOException;
    }

}
