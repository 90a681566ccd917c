// Stand-in for the brsproxy native library behind BRSProxy, the room-token broker: once inited it
// asks the RTC room server stand-in for a grant of the room to the user and answers on its own
// thread, in the order the RTC kit passes on to its signalling client (request, code, area, ip,
// port, secure, path, by domain, domain, token, signature); before init every request fails.
package com.zalmevik.brsproxy;

import com.zalmevik.zalnovia.standin.RtcRoomServer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(BRSProxy.class)
public class ShadowBRSProxy {
    private static volatile boolean sInitialized;
    private static volatile String sAreaCode = "";

    @Implementation
    protected static int brsInit(int isInternet, String areaCode, String areaServer, String areaServerBak,
            String roomServer, String roomServerBak, String localDNSServer, boolean areaUseHTTPS, boolean roomUseHTTPS) {
        sAreaCode = areaCode == null ? "" : areaCode;
        sInitialized = true;
        return BRSLister.BRS_ERROR_CODE_SUCCESS;
    }

    @Implementation
    protected static int brsNetworkChange() {
        return sInitialized ? BRSLister.BRS_ERROR_CODE_SUCCESS : BRSLister.BRS_ERROR_CODE_UNKNOWN;
    }

    @Implementation
    protected static int brsGetRoomToken(String reqId, String serviceId, String passwd, String userId,
            String role, String roomName, BRSLister brsLister) {
        if (!sInitialized) {
            return BRSLister.BRS_ERROR_CODE_UNKNOWN;
        }
        RtcRoomServer.Grant grant = RtcRoomServer.get().grant(roomName, userId);
        new Thread(() -> brsLister.onGetRoomToken(reqId, BRSLister.BRS_ERROR_CODE_SUCCESS, sAreaCode, grant.ip,
                grant.port, grant.secure, grant.path, false, grant.domain, grant.token, grant.signature), "brsproxy").start();
        return BRSLister.BRS_ERROR_CODE_SUCCESS;
    }
}
