/*
 * Holds one process-wide IHttpApi and builds it from an HttpConfig. getHttpApi builds it lazily
 * from a default config, while setupHttpApi stores a copy of the caller's config and rebuilds the
 * whole stack. setup turns the config into an HttpStackConfig, may pause startup traffic, and
 * wires in HTTP DNS and dynamic address resolution. It then wraps the stack in HiHttpClient and
 * HttpApiImpl. The static HTTP_API, DNS and mDynamicAddress fields are replaced by each setup that
 * reaches them, and resumeRequest releases requests held back by the pause.
 */
package com.ju.lib.datacommunication.network.http;

import com.ju.lib.datacommunication.network.http.address.DynamicAddressImpl;
import com.ju.lib.datacommunication.network.http.address.DynamicAddressUseCase;
import com.ju.lib.datacommunication.network.http.address.ThirdDynamicAddressImpl;
import com.ju.lib.datacommunication.network.http.core.HiHttpClient;
import com.ju.lib.datacommunication.network.http.core.HttpStack;
import com.ju.lib.datacommunication.network.http.dns.HttpDns;
import com.ju.lib.datacommunication.network.http.dns.Tools;
import com.ju.lib.datacommunication.network.http.impl.HttpStackImpl;

import java.util.List;

import okhttp3.Interceptor;

/**
 * HTTP管理类
 */

public class HttpManager {
    private static final String TAG = HiHttpClient.HTTP_COMMON_TAG + HttpManager.class.getSimpleName();
    /**
     * Volatile so the unlocked null check in getHttpApi sees a fully built instance; every run of
     * setup replaces it.
     */
    private static volatile IHttpApi HTTP_API;
    /**
     * Only setupHttpApi writes this, so after a lazy getHttpApi it stays null and obtainHttpConfig
     * hands back a default config.
     */
    private static HttpConfig HTTP_CONFIG;
    /**
     * Kept from the last setup that enabled HTTP DNS; a later setup with the flag off does not
     * clear it.
     */
    private static HttpStack.Dns DNS;
    private static DynamicAddressUseCase mDynamicAddress = null;

    /**
     * 单例
     * @return
     */
    public static final IHttpApi getHttpApi() {
        // Double-checked locking: the second check under the lock stops two first callers from
        // each building a client.
        if (HTTP_API == null) {
            synchronized (HttpManager.class) {
                if (HTTP_API == null) {
                    HttpConfig config = new HttpConfig();
                    setup(config);
                    return HTTP_API;
                }
            }
        }
        return HTTP_API;
    }

    /**
     * 返回当前HttpConfig的拷贝
     * @return
     */
    public static final HttpConfig obtainHttpConfig() {
        synchronized (HttpManager.class) {
            if (HTTP_CONFIG != null) {
                // A copy, so edits by the caller only take effect once passed back through
                // setupHttpApi.
                return new HttpConfig(HTTP_CONFIG);
            }
        }
        return new HttpConfig();
    }

    /**
     * 设置config
     * @param config
     * @return
     */
    public static final IHttpApi setupHttpApi(HttpConfig config) {
        if (config == null) {
            throw new NullPointerException("HttpConfig is null! ");
        }
        synchronized (HttpManager.class) {
            // Copies the argument so later changes to the caller's object do not alter the stored
            // config.
            HttpManager.HTTP_CONFIG = new HttpConfig(config);
            setup(HttpManager.HTTP_CONFIG);
            return HTTP_API;
        }
    }

    /**
     * 将配置项设置给HttpClient
     * @param config
     */
    private static void setup(HttpConfig config) {
        HttpStack.HttpStackConfig netConfig = new HttpStack.HttpStackConfig();
        //连接超时时间
        netConfig.setConnectTimeOut(config.getConnectTimeOut());
        //读取超时时间
        netConfig.setReadTimeOut(config.getReadTimeOut());
        //是否开启日志
        netConfig.setEnableLog(config.isEnableLog());
        //启用重连机制
        netConfig.setEnableRetry(true);
        //失败重连间隔时间
        netConfig.setBackoffRetry(config.getBackoffRetry());

        //启动时是否暂停请求
        if (config.isPauseNetworkRequestWhenInit()) {
            // Affects every HiHttpClient, not just the one built below; pauseRequest ignores this
            // call once device uptime has passed the allowed delay.
            HiHttpClient.pauseRequest();
        }
        //设置缓存大小
        long cacheSize = config.getCacheSize();
        // A zero or negative size leaves the stack without a cache.
        if (cacheSize > 0) {
            netConfig.setCache(config.getCacheDirectory(), cacheSize);
        }

        HttpStackImpl dnsStack = null;
        //配置DNS
        if (config.isHttpDnsFlag()) {
            // On a rebuild, the current main stack is handed to the DNS stack as its origin; on
            // the first setup there is none.
            if (HTTP_API == null) {
                dnsStack = createDnsStack(config, null);
            } else {
                HttpStackImpl origin = (HttpStackImpl) HTTP_API.getHttpClient().getStack();
                dnsStack = createDnsStack(config, origin);
            }
            // The resolver sends its own lookups through a separate client on the short-timeout
            // stack rather than through the stack it resolves for.
            DNS = new HttpDns(new HiHttpClient(dnsStack), config.getGslbCacheDirectory(),
                    config.getDeviceId(),config.getmAppVersionCode(),config.getmAppVersionName(),config.getmAppPackageName(),
                    config.getmJuAppVersion(), config.getGSLBListener());
            netConfig.setDns(DNS);
        }

        if (config.getmDynamicAddressDirectory() != null) {
            // The config flag picks between the two dynamic address implementations; both take the
            // directory path, app version and device id.
            if (config.isJUUIDynamicAddressConfig()) {
                mDynamicAddress = DynamicAddressImpl.getInstance(config.getmDynamicAddressDirectory().getPath(),config.getmAppVersion(), config.getDeviceId());
            } else {
                mDynamicAddress = ThirdDynamicAddressImpl.getInstance(config.getmDynamicAddressDirectory().getPath(),config.getmAppVersion(), config.getDeviceId(),config.getDynamicAddressParam());
            }
            netConfig.setDynamicAddress(mDynamicAddress);
        }

        // 自定义拦截器
        List<Interceptor> customInterceptors = config.getCustomInterceptors();
        if(customInterceptors != null && !customInterceptors.isEmpty()){
            netConfig.setCustomInterceptors(customInterceptors);
        }

        // 自定义网络拦截器
        List<Interceptor> customNetworkInterceptors = config.getCustomNetworkInterceptors();
        if(customNetworkInterceptors != null && !customNetworkInterceptors.isEmpty()){
            netConfig.setCustomNetworkInterceptors(customNetworkInterceptors);
        }

        // dnsStack is null when HTTP DNS is off.
        HttpStackImpl stack = new HttpStackImpl(netConfig, dnsStack);
        HiHttpClient client = new HiHttpClient(stack);
        // Assigned before initDynamicAddress runs, so on this thread getHttpApi already returns
        // the new client when that initialisation starts.
        HTTP_API = new HttpApiImpl(client);

        //设置完HttpApi之后，如果有配置动态地址的框架，需对其进行初始化
        client.initDynamicAddress();
    }

    /**
     * 配置DNS时使用的简化网络栈实例
     * @param config
     * @param origin
     * @return
     */
    private static HttpStackImpl createDnsStack(HttpConfig config,HttpStackImpl origin) {
        // Lookups get 1.2-second connect and read timeouts, no logging and no retries, so each
        // lookup ends after one attempt.
        HttpStack.HttpStackConfig netConfig = new HttpStack.HttpStackConfig();
        //连接超时时间
        netConfig.setConnectTimeOut(Tools.toMilliSecond(1.2));
        //读取超时时间
        netConfig.setReadTimeOut(Tools.toMilliSecond(1.2));
        //是否开启日志
        netConfig.setEnableLog(false);
        //不启用重连机制
        netConfig.setEnableRetry(false);
        // origin is null on the first setup and the previous main stack on a rebuild.
        return new HttpStackImpl(netConfig, origin);
    }



    /***
     * 获取Dns
     * @return
     */
    public static HttpStack.Dns getDns() {
        // Locked so the read pairs with setupHttpApi, which replaces DNS under the same lock.
        synchronized (HttpManager.class) {
            return DNS;
        }
    }

    /**
     * 重设customId
     * @param customId
     */
    public static void resetCustomId(String customId) {
        // Reads the field once so the null check and the call use the same resolver even if a
        // setup swaps it meanwhile.
        HttpStack.Dns dns = DNS;
        if (dns != null) {
            dns.resetCustomId(customId);
        }
    }

    /**
     * 使所有未执行的网络请求恢复
     */
    public static void resumeRequest() {
        HiHttpClient.resumeRequest();
    }
}
