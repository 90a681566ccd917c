/*
 * Obtains room tokens through the brsproxy utility singleton and passes results to a
 * TokenCallback. Every brsproxy init call, request start, state change and result delivery is
 * serialized on a private handler thread. init caches the network and server configuration and
 * re-runs service initialization only when some value differs. startGetRoomToken and
 * stopGetRoomToken toggle a flag that decides whether later onGetRoomToken results reach the
 * callback. dispose clears the callback and stops the thread.
 */
package com.zalmevik.zalnovia.android.kit;

import android.util.Base64;

import androidx.annotation.NonNull;

import com.zalmevik.brsproxy.BRSLister;

import java.io.UnsupportedEncodingException;

public class HiCloudTokenClient implements BRSLister {
    private final String TAG = "HiCloudTokenClient";
    private com.zalmevik.brsproxyutils.Utils brsproxy = com.zalmevik.brsproxyutils.Utils.getmInstance();
    private TokenCallback tokenCallback;
    private boolean initialized = false;

    /**
     * Cached copy of the last configuration passed to init, used only to detect whether a new init
     * call changes anything.
     */
    private int netType = 1;
    private String areaCode = "";
    private String areaServerIp = "";
    private String areaHost = "";
    private String roomServerIp = "";
    private String roomHost = "";
    private String dnsIp = "";
    private boolean secureAreaService = false;
    private boolean secureRoomService = false;

    @NonNull
    private final HiCloudThreadHelper tokenThread;
    /**
     * Read and written only inside runnables on tokenThread, which keeps start, stop and result
     * delivery in posting order without locks.
     */
    private boolean getState = false;

    public interface TokenCallback {
        void onToken(String requestId, String ip, int port, boolean secure, String path, boolean useHttpDns, String domain, String authToken, String authSign);
        void onTokenError(Exception e);
    }

    HiCloudTokenClient(TokenCallback callback) {
        tokenCallback = callback;
        tokenThread = new HiCloudThreadHelper("HiCloudTokenClient");
    }

    public void init(int net, String code, String areaIp,  String area, String roomIp,String room,String dns, boolean secArea,boolean secRoom) {
        HiCloudLog.d(TAG, "init"
                + ", netType:" + net
                + ", area:" + areaIp
                + ",areaHost:" + area
                + ", room:" + roomIp
                + ",roomHost:" + room
                + ",dns:" + dns
                + ", secureArea:" + secArea
                + ", secureRoom:" + secRoom);

        // Booleans are compared with XOR, which is true when the cached and new flags differ.
        // String fields are compared with equals on the cached value, so the cached strings must
        // be non-null, and they start as "". The first call always initializes because initialized
        // is false.
        if (!initialized
                || netType != net
                || !areaCode.equals(code)
                || !areaHost.equals(area)
                || !areaServerIp.equals(areaIp)
                || !roomServerIp.equals(roomIp)
                || !roomHost.equals(room)
                || !dnsIp.equals(dns)
                || secureAreaService ^ secArea
                || secureRoomService ^ secRoom) {

            netType = net;
            areaCode = code;
            areaServerIp = areaIp;
            areaHost = area;
            roomServerIp = roomIp;
            roomHost = room;
            dnsIp = dns;
            secureAreaService = secArea;
            secureRoomService = secRoom;

            initService();
        }
    }
    
    private void initService() {
        // Set before the asynchronous attempts run, so isInitialized reports true even while
        // initialization is still retrying or after it has failed.
        initialized = true;
        tokenThread.postRunnable(() -> {
            int j = 0;
            // The loop retries with a 1-second sleep between tries. Failures raise j to 1, 2, 3
            // and then 4, so after the fourth failed attempt and its sleep (about 4 s)
            // onTokenError fires and the loop stops. Because this blocks tokenThread, token
            // requests posted meanwhile wait until the loop ends.
            while(brsproxy.init(netType, areaCode,areaServerIp,areaHost, roomServerIp,roomHost,dnsIp,secureAreaService, secureRoomService) != BRS_ERROR_CODE_SUCCESS) {
                try {
                    Thread.sleep(1 * 1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                if (++j > 3) {
                    if (tokenCallback != null) {
                        tokenCallback.onTokenError(new Exception("init failed"));
                    }
                    break;
                }
            }
        });
    }

    public boolean isInitialized() {
        return initialized;
    }

    public int networkChange() {
        return brsproxy.networkChange();
    }

    @Override
    public void onGetRoomToken(String requestId, int code, String msg, String ip, int port, boolean secure, String path, boolean useHttpDns, String domain, String authToken, String authSign){
        // Results are re-posted onto tokenThread. A result that arrives after stopGetRoomToken has
        // run there finds getState false and is dropped.
        tokenThread.postRunnable(() -> {
            if (!getState) {
                return;
            }

            if (code == BRS_ERROR_CODE_SUCCESS) {
                tokenCallback.onToken(requestId, ip, port, secure, path, useHttpDns, domain, authToken, authSign);
            } else {
                HiCloudLog.d(TAG, "onGetRoomToken error code:" + code + ",msg:" + msg);
                tokenCallback.onTokenError(new Exception(msg));
            }
        });

    }

    /**
     * getState is set on tokenThread just before the request, and this client is passed as the
     * listener, so the reply comes back through onGetRoomToken.
     */
    public void startGetRoomToken(String reqId, String serviceId, String passwd, String userId, String role, String roomName) {
        HiCloudLog.d(TAG, "startGetRoomToken userId:" + userId + ",roomName:" + roomName);

        tokenThread.postRunnable(() -> {
            getState = true;
            brsproxy.getRoomToken(reqId, serviceId, passwd, userId, role, roomName, this);
        });
    }

    public void stopGetRoomToken() {
        HiCloudLog.d(TAG, "stopGetRoomToken");
        tokenThread.postRunnable(() -> {
            getState = false;
        });
    }

    /**
     * Runs as a posted task, so it takes effect only after requests queued before it have run;
     * then the looper of tokenThread is quit from inside its own task.
     */
    public void dispose() {
        tokenThread.postRunnable(() -> {
            tokenCallback = null;
            tokenThread.quitRunnableThread();
        });
    }

   /**
    * Base64-decodes the token with the default flags and reads the bytes as UTF-8. It returns null
    * if that charset is reported as unsupported.
    */
   private final String decodeToken(String originalToken) {
        String decodedToken;
        try {
            decodedToken = new String(Base64.decode(originalToken.getBytes(), Base64.DEFAULT), "UTF-8");
            HiCloudLog.d(TAG, "token decoded");
            return decodedToken;
        } catch (UnsupportedEncodingException e) {
            HiCloudLog.d(TAG, "Failed to decode token: " + e.getMessage());
        }
        return null;
    }
}
