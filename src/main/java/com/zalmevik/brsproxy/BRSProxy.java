/*
 * Java front end to the native brsproxy library. Each of init, networkChange and getRoomToken logs
 * its arguments, calls a matching native method and returns that method's int result unchanged.
 * The static block loads the library when the class is first initialized, so it is in place before
 * any native call. The BRSLister given to getRoomToken is passed on to the native side together
 * with the request.
 */
package com.zalmevik.brsproxy;

import com.zalmevik.brsproxyutils.Utils;
import com.zalmevik.zalnovia.android.kit.HiCloudLog;

public class BRSProxy {
    private static final String TAG = "BRSProxy";

    /**
     * These are static native methods, so the loaded library supplies their bodies; if it has no
     * matching symbol, the call throws UnsatisfiedLinkError.
     */
    private native static int brsInit(int isInternet, String areaCode, String areaServer, String areaServerBak,
                                      String roomServer, String roomServerBak, String localDNSServer,
                                      boolean areaUseHTTPS, boolean roomUseHTTPS);
    private native static int brsNetworkChange();
    private native static int brsGetRoomToken(String reqId, String serviceId, String passwd, String userId,
                                              String role, String roomName, BRSLister brsLister);

    public int getRoomToken(String reqId, String serviceId, String passwd, String userId,
                            String role, String roomName, BRSLister brsLister)
    {
        // serviceId and passwd are kept out of the log line; only reqId, userId, role and roomName
        // are written.
        HiCloudLog.i(TAG, "getRoomToken reqId " + reqId +" userId "+ userId +" role "+ role +" roomName "+ roomName);
        return brsGetRoomToken(reqId, serviceId, passwd, userId, role, roomName, brsLister);
    }
    public int networkChange()
    {
        HiCloudLog.i(TAG, "networkChange");
        return brsNetworkChange();
    }
    public int init(int isInternet, String areaCode, String areaServer, String areaServerBak,
                    String roomServer, String roomServerBak, String localDNSServer,
                    boolean areaUseHTTPS, boolean roomUseHTTPS)
    {
        HiCloudLog.i(TAG, "init isInternet " + isInternet + " areaCode "+ areaCode+ " areaServer "+ areaServer +" roomServer "+ roomServer +" localDNSServer "+ localDNSServer +" areaUseHTTPS "+ areaUseHTTPS +" roomUseHTTPS "+ roomUseHTTPS);
        return brsInit(isInternet, areaCode, areaServer, areaServerBak, roomServer, roomServerBak, localDNSServer, areaUseHTTPS, roomUseHTTPS);
    }
    /**
     * These static methods forward to the Utils singleton, so they can be reached without a
     * BRSProxy instance.
     */
    public static void errReport(int code, String msg)
    {
        Utils.getmInstance().errReport(code, msg);
    }
    public static void reportLog(int level, String msg)
    {
        Utils.getmInstance().reportLog(level, msg);
    }
    static {
        // Runs once, at class initialization, so the natives above are bound before any of them
        // can be called; if the library is missing, initialization fails with
        // UnsatisfiedLinkError.
        System.loadLibrary("brsproxy");
    }
}
