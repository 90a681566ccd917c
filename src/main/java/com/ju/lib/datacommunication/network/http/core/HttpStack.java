/*
 * Declares what the client needs from its transport: running a request with or without a callback,
 * cancelling one or all, listing those in flight, and the dynamic-address hooks. Nested types
 * carry what a stack is set up with. Dns resolves names and hears about failed connections, and
 * BackoffRetry spaces out retries. HttpStackConfig bundles timeouts, logging, retry, cache, DNS,
 * dynamic address and extra OkHttp interceptors.
 */
package com.ju.lib.datacommunication.network.http.core;

import com.ju.lib.datacommunication.network.http.address.DynamicAddressUseCase;

import java.io.File;
import java.util.List;

import okhttp3.Interceptor;

/**
 * The transport under HiHttpClient.
 */
public interface HttpStack {

    HiResponse execute(HiRequest request) throws HttpException;

    void enqueue(HiRequest request, ICallback callback);

    void cancel(HiRequest request);

    void cancelAll();

    List<HiRequest> getRunningRequests();

    void initDynamicAddress();

    String getSystemSettingsHost();

    /**
     * Resolves host names for the stack.
     */
    interface Dns {
        /**
         * @return the host's addresses, or null when it can't be resolved
         */
        HostInfo parse(String host);

        /**
         * A connection to the host (at ip, or at any of its addresses when null) failed.
         */
        void failed(String host, String ip);

        /**
         * coolTime is how long a failed host stays marked; HttpDns treats a negative value as
         * keeping the current one.
         */
        void onConfigChanged(HttpStackConfig config, long coolTime);

        /**
         * HttpDns answers this by dropping every cached entry.
         */
        void resetCustomId(String customId);
    }

    /**
     * How long to wait before the retry after the given number of tries.
     */
    interface BackoffRetry {
        long backoffTimeMillis(int retryCount);
    }

    /**
     * A plain holder the caller fills before the stack is made. Nothing is checked, and the
     * objects and lists are kept as passed, not copied.
     */
    class HttpStackConfig {
        /**
         * Both timeouts start at 5000; the other fields start at false, 0 or null.
         */
        private long mConnectTimeOut = 5000;
        private long mReadTimeOut = 5000;
        private boolean mEnableLog;
        private boolean mEnableRetry;
        private BackoffRetry mBackoffRetry;
        private File mCacheDirectory;
        private long mCacheSize;
        private Dns mDns;
        private DynamicAddressUseCase mDynamicAddress;
        private List<Interceptor> mCustomInterceptors;
        private List<Interceptor> mCustomNetworkInterceptors;

        public void setConnectTimeOut(long connectTimeOut) {
            mConnectTimeOut = connectTimeOut;
        }

        public long getConnectTimeOut() {
            return mConnectTimeOut;
        }

        public void setReadTimeOut(long readTimeOut) {
            mReadTimeOut = readTimeOut;
        }

        public long getReadTimeOut() {
            return mReadTimeOut;
        }

        public void setEnableLog(boolean enableLog) {
            mEnableLog = enableLog;
        }

        public boolean isEnableLog() {
            return mEnableLog;
        }

        public void setEnableRetry(boolean enableRetry) {
            mEnableRetry = enableRetry;
        }

        public boolean isEnableRetry() {
            return mEnableRetry;
        }

        public void setBackoffRetry(BackoffRetry backoffRetry) {
            mBackoffRetry = backoffRetry;
        }

        public BackoffRetry getBackoffRetry() {
            return mBackoffRetry;
        }

        /**
         * Directory and size are set together, so one can't be changed without the other.
         */
        public void setCache(File directory, long size) {
            mCacheDirectory = directory;
            mCacheSize = size;
        }

        public File getCacheDirectory() {
            return mCacheDirectory;
        }

        public long getCacheSize() {
            return mCacheSize;
        }

        public void setDns(Dns dns) {
            mDns = dns;
        }

        public Dns getDns() {
            return mDns;
        }

        public void setDynamicAddress(DynamicAddressUseCase dynamicAddress) {
            mDynamicAddress = dynamicAddress;
        }

        public DynamicAddressUseCase getDynamicAddress() {
            return mDynamicAddress;
        }

        public void setCustomInterceptors(List<Interceptor> interceptors) {
            mCustomInterceptors = interceptors;
        }

        public List<Interceptor> getCustomInterceptors() {
            return mCustomInterceptors;
        }

        public void setCustomNetworkInterceptors(List<Interceptor> interceptors) {
            mCustomNetworkInterceptors = interceptors;
        }

        public List<Interceptor> getCustomNetworkInterceptors() {
            return mCustomNetworkInterceptors;
        }
    }
}
