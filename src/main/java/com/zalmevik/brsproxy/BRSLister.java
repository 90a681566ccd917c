package com.zalmevik.brsproxy;

/**
 * Receives the result of BRSProxy.getRoomToken; errorCode takes one of the codes below, and 0
 * means success.
 */
public interface BRSLister {
    final int BRS_ERROR_CODE_SUCCESS                       = 0;
    final int BRS_ERROR_CODE_UNKNOWN                       = 1;
    final int   BRS_ERROR_CODE_GET_PUBLIC_IP_FAILED          = 2; // get public ip failed
    final int   BRS_ERROR_CODE_GET_PUBLIC_IP_TOO_FREQUENT    = 3; // get public ip too frequent
    final int BRS_ERROR_CODE_GET_AREA_CODE_FAILED          = 4; // get area code failed
    final int BRS_ERROR_CODE_GET_TOKEN_FAILED              = 5; // get token failed


    /**
     * reqId is handed back as given to getRoomToken, so a caller can tell concurrent requests
     * apart.
     */
    void onGetRoomToken(String reqId, int errorCode, String message,
                        String ip, int port, boolean secure,
                        String path, boolean useHttpDns, String domain,
                        String authToken, String authSign);
}
