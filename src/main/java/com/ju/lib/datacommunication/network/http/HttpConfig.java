/*
 * Holds the settings for an OkHttp-based HTTP client: timeouts, disk cache, HTTP DNS with GSLB
 * data, dynamic address lookup, retry policy, logging and extra OkHttp interceptors. Setters
 * return this so calls chain, and some of them check input or create folders right away, throwing
 * IllegalArgumentException on bad cache arguments or a missing device id. Instances are created
 * only inside this package, either empty with defaults or as a copy of another config. Several
 * setters overwrite fields that other setters also write, so the order of calls decides the final
 * values.
 */
package com.ju.lib.datacommunication.network.http;

import android.text.TextUtils;

import com.ju.lib.datacommunication.annotation.JuMethodAnnotation;
import com.ju.lib.datacommunication.network.http.address.DynamicAddressParam;
import com.ju.lib.datacommunication.network.http.core.HttpStack;
import com.ju.lib.datacommunication.network.http.dns.IGSLBListener;
import com.ju.lib.datacommunication.network.http.utils.HttpLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Interceptor;

public class HttpConfig {
    private static final String TAG = "HTTP2.CONFIG";

    /**
     * Both timeouts start at 5000 and are stored without checks, so zero or negative values pass
     * straight to whatever reads them.
     */
    private long mReadTimeOut = 5000;
    private long mConnectTimeOut = 5000;

    /**
     * A size of 0 means no cache; setCache keeps the directory null whenever the size is not
     * positive.
     */
    private long mCacheSize = 0;
    private File mCacheDirectory;

    /**
     * mDeviceId is non-empty only while HTTP DNS is on, and setHttpDns keeps the two in step.
     */
    private boolean mHttpDnsFlag = false;
    private String mDeviceId = "";
    private File mGslbCacheDirectory;

    private HttpStack.BackoffRetry mBackoffRetry;

    private boolean mEnableLog = true;

    private String mAppVersion = "";
    /**
     * True selects the plain appVersion form of dynamic address setup, false the
     * DynamicAddressParam form; it starts as true.
     */
    private boolean mIsJUUIDynamicAddressConfig = true;
    private String mAppVersionCode = "";
    private String mAppVersionName = "";
    private String mAppPackageName = "";
    private String mJuAppVersion = "";

    private File mDynamicAddressDirectory;

    /**
     * The getters hand out these mutable lists as they are, so additions through the add methods
     * or through a returned list both show up in this config.
     */
    private List<Interceptor> mCustomInterceptors = new ArrayList<>();
    private List<Interceptor> mCustomNetworkInterceptors = new ArrayList<>();

    private IGSLBListener mGSLBListener;

    private DynamicAddressParam mDynamicAddressParam;

    private boolean mPauseNetworkRequestWhenInit = false;

    HttpConfig(){
    }
    /**
     * Copy constructor: the interceptor lists are copied, so later adds to one config don't reach
     * the other, while files, listener, retry policy and strings are shared references.
     */
    HttpConfig(HttpConfig config){
        mReadTimeOut = config.mReadTimeOut;
        mConnectTimeOut = config.mConnectTimeOut;

        mCacheSize = config.mCacheSize;
        mCacheDirectory = config.mCacheDirectory;

        mHttpDnsFlag = config.mHttpDnsFlag;
        mDeviceId = config.mDeviceId;
        mGslbCacheDirectory = config.mGslbCacheDirectory;
        mBackoffRetry = config.mBackoffRetry;

        mEnableLog = config.mEnableLog;

        mAppVersion = config.mAppVersion;
        mDynamicAddressDirectory = config.mDynamicAddressDirectory;

        mAppPackageName = config.mAppPackageName;
        mAppVersionCode = config.mAppVersionCode;
        mAppVersionName = config.mAppVersionName;
        mJuAppVersion = config.mJuAppVersion;

        mCustomInterceptors = new ArrayList<>(config.mCustomInterceptors);
        mCustomNetworkInterceptors = new ArrayList<>(config.mCustomNetworkInterceptors);
        mGSLBListener = config.mGSLBListener;

        mIsJUUIDynamicAddressConfig = config.mIsJUUIDynamicAddressConfig;
        // The param is duplicated through its own copyObject() rather than shared; a null param
        // stays null.
        if(config.mDynamicAddressParam != null){
            mDynamicAddressParam = config.mDynamicAddressParam.copyObject();
        }

        mPauseNetworkRequestWhenInit = config.mPauseNetworkRequestWhenInit;
    }

    /********************log log log log******************************************************/
    public boolean isEnableLog() {
        return mEnableLog;
    }

    public HttpConfig setEnableLog(boolean enableLog) {
        this.mEnableLog = enableLog;
        return this;
    }

    /********************read timeout*********************************************************/
    public long getReadTimeOut() {
        return mReadTimeOut;
    }

    public HttpConfig setReadTimeOut(long readTimeOut) {
        this.mReadTimeOut = readTimeOut;
        return this;
    }
    /********************Cache****************************************************************/
    public long getCacheSize() {
        return mCacheSize;
    }
    public File getCacheDirectory() {
        return mCacheDirectory;
    }
    /**
     * With cacheSize > 0 the directory must be non-null and either an existing folder or creatable
     * through mkdirs, else IllegalArgumentException is thrown before any field changes. For
     * example, setCache(dir, 10 * 1024 * 1024) with a missing dir creates it and stores both
     * values. With a size of 0 or less the directory becomes null but the size is still stored, so
     * setCache(dir, -1) leaves mCacheSize at -1.
     */
    public HttpConfig setCache(File directory, long cacheSize){
        if (cacheSize > 0) {
            if (directory == null) {
                throw new IllegalArgumentException("Directory is null! ");
            }

            if (directory.exists()) {
                if (!directory.isDirectory()) {
                    throw new IllegalArgumentException("Directory is not a folder! ");
                }
            } else {
                if (!directory.mkdirs()) {
                    throw new IllegalArgumentException("Directory can not create! ");
                }
            }

            mCacheDirectory = directory;
        }else {
            mCacheDirectory = null;
        }

        mCacheSize = cacheSize;
        return this;
    }
    /**
     * mConnectTimeOut
     */
    public long getConnectTimeOut() {
        return mConnectTimeOut;
    }

    public HttpConfig setConnectTimeOut(long connectTimeOut) {
        this.mConnectTimeOut = connectTimeOut;
        return this;
    }

    /**
     * mHttpDnsFlag
     */
    public boolean isHttpDnsFlag() {
        return mHttpDnsFlag;
    }

    /**
     * mDeviceId
     */
    public String getDeviceId() {
        return mDeviceId;
    }

    public File getGslbCacheDirectory() {
        return mGslbCacheDirectory;
    }

    /**
     * Short form: passes a null listener and empty strings for every app field, so it clears app
     * info and any listener set earlier.
     */
    public HttpConfig setHttpDns(boolean httpDnsFlag, String deviceId, File gslbCacheDirectory) {
        return setHttpDns(httpDnsFlag, deviceId, gslbCacheDirectory, null, "", "", "", "");
    }

    /**
     * Passes a null GSLB listener, which replaces any listener set earlier through
     * setGSLBListener.
     */
    public HttpConfig setHttpDns(boolean httpDnsFlag, String deviceId, File gslbCacheDirectory, String appVersionCode, String appVersionName, String appPackageName, String juAppVersion) {
        return setHttpDns(httpDnsFlag, deviceId, gslbCacheDirectory, null, appVersionCode, appVersionName, appPackageName, juAppVersion);
    }

    /**
     * Enabling HTTP DNS needs a non-empty deviceId and creates the GSLB cache folder when one is
     * given; disabling resets the device id to an empty string. App fields, the cache folder path
     * and the listener are stored in both cases. Because the listener is always replaced,
     * setGSLBListener must come after this call for its listener to be kept.
     */
    public HttpConfig setHttpDns(boolean httpDnsFlag, String deviceId, File gslbCacheDirectory, IGSLBListener GSLBListener, String appVersionCode, String appVersionName, String appPackageName, String juAppVersion){
        if(httpDnsFlag){
            if(TextUtils.isEmpty(deviceId)){
                throw new IllegalArgumentException("Http dns need a real devicdId! ");
            }else {
                HttpLog.d(TAG, "deviceId = "+deviceId);
            }

            mDeviceId = deviceId;
            // The folder is created only while HTTP DNS is on; when it is off, the path is stored
            // without being created.
            if(gslbCacheDirectory != null){
                gslbCacheDirectory.mkdirs();
            }
        }else {
            mDeviceId = "";
        }

        mAppPackageName = appPackageName;
        mAppVersionCode = appVersionCode;
        mAppVersionName = appVersionName;
        mJuAppVersion = juAppVersion;

        mGslbCacheDirectory = gslbCacheDirectory;
        mHttpDnsFlag = httpDnsFlag;

        mGSLBListener = GSLBListener;
        return this;
    }

    /************************ dynamic address  *******************************************************************************/
    public HttpConfig setDynamicAddress(String appVersion, File dynamicAddressDirectory){
        mAppVersion = appVersion;
        mDynamicAddressDirectory = dynamicAddressDirectory;

        mIsJUUIDynamicAddressConfig = true;
        return this;
    }

    /**
     * The app version is read from the param first, so a null param throws NullPointerException
     * before any field changes; the param itself is stored by reference.
     */
    public HttpConfig setDynamicAddress(DynamicAddressParam dynamicAddressParam, File dynamicAddressDirectory){
        mAppVersion = dynamicAddressParam.getAppVersion();

        mDynamicAddressDirectory = dynamicAddressDirectory;

        mIsJUUIDynamicAddressConfig = false;
        mDynamicAddressParam = dynamicAddressParam;
        return this;
    }

    public boolean isJUUIDynamicAddressConfig() {
        return mIsJUUIDynamicAddressConfig;
    }

    public DynamicAddressParam getDynamicAddressParam(){
        return mDynamicAddressParam;
    }


    @JuMethodAnnotation(description = "增加自定义拦截器。由于内部已经存在域名替换拦截器，如果外部拦截器进行域名修改，会导致内部域名拦截器失效。", parameters = "Interceptor", returnDes = "HttpConfig")
    public HttpConfig addCustomInterceptor(Interceptor interceptor){
        // Null is ignored; duplicates are kept, and the list keeps insertion order.
        if(interceptor != null){
            mCustomInterceptors.add(interceptor);
        }
        return this;
    }

    /**
     * Same null handling as addCustomInterceptor, but writes to the separate network interceptor
     * list.
     */
    public HttpConfig addCustomNetworkInterceptor(Interceptor interceptor){
        if(interceptor != null){
            mCustomNetworkInterceptors.add(interceptor);
        }
        return this;
    }
    /********************** getter **********************************************************************************/

    public File getmDynamicAddressDirectory() {
        return mDynamicAddressDirectory;
    }

    public String getmAppVersion() {
        return mAppVersion;
    }

    public HttpConfig setBackoffRetry(HttpStack.BackoffRetry backoffRetry) {
        mBackoffRetry = backoffRetry;
        return this;
    }

    public HttpStack.BackoffRetry getBackoffRetry() {
        return mBackoffRetry;
    }

    public String getmAppVersionCode() {
        return mAppVersionCode;
    }

    public String getmAppVersionName() {
        return mAppVersionName;
    }

    public String getmAppPackageName() {
        return mAppPackageName;
    }

    public String getmJuAppVersion() {
        return mJuAppVersion;
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<Interceptor> getCustomInterceptors() {
        return mCustomInterceptors;
    }

    public List<Interceptor> getCustomNetworkInterceptors() {
        return mCustomNetworkInterceptors;
    }

    public IGSLBListener getGSLBListener() {
        return mGSLBListener;
    }

    /**
     * Not chainable, unlike the other setters, and a later setHttpDns call replaces this listener.
     */
    public void setGSLBListener(IGSLBListener GSLBListener) {
        mGSLBListener = GSLBListener;
    }

    public boolean isPauseNetworkRequestWhenInit() {
        return mPauseNetworkRequestWhenInit;
    }

    public HttpConfig setPauseNetworkRequestWhenInit(boolean pauseNetworkRequestWhenInit) {
        mPauseNetworkRequestWhenInit = pauseNetworkRequestWhenInit;
        return this;
    }
}
