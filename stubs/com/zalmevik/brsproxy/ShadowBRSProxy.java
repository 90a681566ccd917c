// Stand-in for the brsproxy native library behind BRSProxy, the room-token broker: once inited, it
// asks the RTC room server stand-in for a grant for the request's meeting and user and hands it
// back on its own thread; before init every request fails. The callback's slots are filled as the
// RTC kit reads them on to connectToRoom: request id, code, message, server ip, port, secure, path,
// use http dns, domain, auth token, auth signature. The kit passes the service id second, the user id
// fourth and the room last.
package com.zalmevik.brsproxy;

import com.zalmevik.zalnovia.standin.RtcRoomServer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(BRSProxy.class)
public class ShadowBRSProxy {
    private static volatile boolean sInitialized;

    @Implementation
    protected static int brsInit(int isInternet, String areaCode, String areaServer, String areaServerBak,
            String roomServer, String roomServerBak, String localDNSServer, boolean areaUseHTTPS, boolean roomUseHTTPS) {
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
        new Thread(() -> {
            RtcRoomServer.Grant grant = RtcRoomServer.get().grant(roomName, userId);
            brsLister.onGetRoomToken(reqId, BRSLister.BRS_ERROR_CODE_SUCCESS, "ok", grant.ip, grant.port,
                    grant.secure, grant.path, false, grant.domain, grant.token, grant.signature);
        }, "brsproxy").start();
        return BRSLister.BRS_ERROR_CODE_SUCCESS;
    }
}
