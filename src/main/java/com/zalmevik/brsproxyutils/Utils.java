/*
 * A process-wide singleton that owns one BRSProxy and forwards init, networkChange and
 * getRoomToken to it, returning the native result code. errReport and reportLog, reached through
 * BRSProxy's static methods, return 0 here.
 */
package com.zalmevik.brsproxyutils;

import com.zalmevik.brsproxy.BRSLister;
import com.zalmevik.brsproxy.BRSProxy;

public class Utils {
    private static final String TAG = "BRSProxy-Utils";
    private BRSProxy mBRSProxy = null;

    /**
     * volatile so that a thread which sees a non-null value in the unlocked check also sees a
     * fully built Utils; without it, the double-checked locking below could publish a half-built
     * object.
     */
    private static volatile Utils mInstance   = null;

    public static  Utils getmInstance()
    {
        // The outer check skips the lock once the instance exists; the inner check, made under the
        // lock, stops two racing threads from each creating one.
        if (mInstance == null) {
            synchronized (Utils.class) {
                if (mInstance == null) {
                    mInstance = new Utils();
                }
            }
        }
        return mInstance;
    }

    /**
     * Private, so getmInstance is the only way to get an instance; building the BRSProxy here
     * triggers its static block if it has not yet run.
     */
    private Utils() {
        mBRSProxy = new BRSProxy();

    }

    public int init(int isInternet, String areaCode, String areaServer, String areaServerBak,
                    String roomServer, String roomServerBak, String localDNSServer,
                    boolean areaUseHTTPS, boolean roomUseHTTPS) {
        return mBRSProxy.init(isInternet, areaCode, areaServer, areaServerBak, roomServer, roomServerBak, localDNSServer, areaUseHTTPS, roomUseHTTPS);
    }

    public int networkChange() {
        return mBRSProxy.networkChange();
    }

    public int getRoomToken(String reqId, String serviceId, String passwd, String userId,
                            String role, String roomName, BRSLister brsLister) {
        return mBRSProxy.getRoomToken(reqId, serviceId, passwd, userId, role, roomName, brsLister);
    }

    public int errReport(int code, String msg) {
        return 0;
    }

    public int reportLog(int level, String msg) {
        return 0;
    }
}
