/*
 * Re-sends a request until it succeeds or its retry budget runs out, waiting between attempts for
 * the delay given by the optional HttpStack.BackoffRetry. The budget comes from the HiRequest in
 * the request tag, so a request makes at most retry plus one attempts. A final unsuccessful
 * response is returned to the caller, and a final IOException is rethrown.
 */
package com.ju.lib.datacommunication.network.http.impl.interceptor;

import com.ju.lib.datacommunication.network.http.core.HiRequest;
import com.ju.lib.datacommunication.network.http.core.HttpStack;
import com.ju.lib.datacommunication.network.http.impl.HttpStackImpl;
import com.ju.lib.datacommunication.network.http.utils.HttpLog;

import java.io.IOException;
import java.io.InterruptedIOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 重试拦截器
 */
public class RetryInterceptor implements Interceptor {

    private static final String TAG = "HTTP2.RetryInterceptor";
    private final HttpStack.BackoffRetry mBackoffRetry;

    public RetryInterceptor(HttpStack.BackoffRetry backoffRetry) {
        mBackoffRetry = backoffRetry;
    }

    @Override
    public Response intercept(Chain chain)
            throws IOException {
        Request request = chain.request();

        int currentTime = 0;
        int times = getRetryTimes(request);
        while (true) {
            // finished marks the paths that return, so the finally block sleeps only when another
            // attempt may follow.
            boolean finished = false;
            try {
                Response response = chain.proceed(request);
                if (response == null || !response.isSuccessful()) {
                    if (currentTime >= times) {
                        finished = true;
                        return response;
                    }
                    if (response != null) {
                        // Closing the discarded response releases its body and connection before
                        // proceed is called again.
                        response.close();
                    }
                } else {
                    finished = true;
                    return response;
                }
            } catch (IOException e) {
                HttpLog.w(TAG, e,
                        "RetryInterceptor: currentTime = ",
                        currentTime,
                        ", url = ", request.url());
                // Earlier IOExceptions are swallowed and the loop retries. With retry 2, failures
                // at currentTime 0 and 1 are retried and the third failure is thrown.
                if (currentTime >= times) {
                    throw e;
                }
            } finally {
                if (!finished) {
                    // 重试前按退避时间等待，backoff小于等于0时不等待
                    long backoff = backoffTimeMillis(currentTime);
                    // The currentTime + 1 <= times check skips the sleep just before the last
                    // exception is rethrown, because that path also runs this finally block.
                    if (backoff > 0 && currentTime + 1 <= times) {
                        try {
                            HttpLog.w(TAG, "RetryInterceptor: currentTime = ", currentTime + 1,
                                    ",times:", times, ", url = ", request.url(), ",backoff=", backoff);
                            Thread.sleep(backoff);
                        } catch (InterruptedException e) {
                            // The interrupt flag is restored and the interruption is raised as an
                            // InterruptedIOException, because intercept may only throw
                            // IOException.
                            Thread.currentThread().interrupt();
                            throw new InterruptedIOException("retry backoff interrupted");

                        }
                    }
                }
            }
            currentTime++;
        }
    }

    private long backoffTimeMillis(int retryCount) {
        return null == mBackoffRetry ? 0 : mBackoffRetry.backoffTimeMillis(retryCount);
    }

    /**
     * A missing or foreign tag, or a negative retry value, means no retries.
     */
    private int getRetryTimes(Request request) {
        Object tag = request.tag();
        if (tag instanceof HttpStackImpl.RequestTag) {
            HiRequest hiRequest = ((HttpStackImpl.RequestTag) tag).mRequest;
            if (hiRequest.getRetry() >= 0) {
                return hiRequest.getRetry();
            }
        }
        return 0;
    }

}
