/*
 * Integer codes for the system events delivered to SystemEventListener. event2String gives a
 * readable label for logs and maps unknown codes to "no match event".
 */
package com.zalmevik.tv.videoconference.system;

public class SystemEvent {
    public static final int NETWORK_DISCONNECT = 1001;
    public static final int NETWORK_CONNECT = 1002;
    public static final int CUSTOMER_CHANGE = 1003;

    public static String event2String(int event) {
        String what;
        switch (event) {
            case NETWORK_CONNECT:
                what = "network connect";
                break;
            case NETWORK_DISCONNECT:
                what = "network disconnect";
                break;
            case CUSTOMER_CHANGE:
                what = "customer info change";
        break;
            default:
                what = "no match event";
        }
        return what;
    }
}
