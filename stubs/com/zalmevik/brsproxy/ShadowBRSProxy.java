// Stand-in for the brsproxy native library behind BRSProxy, the room-token broker: once inited it
// issues a token for each request on its own thread, in the order the RTC kit reads the callback
// (room, code, message, token, expiry seconds, mid encryption, keys, server list); before init
// every request fails.
package com.zalmevik.brsproxy;

import android.util.Base64;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.charset.StandardCharsets;

@Implements(BRSProxy.class)
public class ShadowBRSProxy {
    private static final int EXPIRE_SECONDS = 3600;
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
        long expires = System.currentTimeMillis() / 1000 + EXPIRE_SECONDS;
        String claims = "room=" + roomName + ";user=" + userId + ";area=" + sAreaCode + ";expires=" + expires;
        String token = Base64.encodeToString(claims.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        new Thread(() -> brsLister.onGetRoomToken(reqId, BRSLister.BRS_ERROR_CODE_SUCCESS, "ok", token,
                EXPIRE_SECONDS, false, "", false, "", "", "[]"), "brsproxy").start();
        return BRSLister.BRS_ERROR_CODE_SUCCESS;
    }
}
