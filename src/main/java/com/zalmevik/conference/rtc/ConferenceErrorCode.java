/*
 * Local error codes that RtcErrorHandler.error2String maps to message resources.
 */
package com.zalmevik.conference.rtc;

public @interface ConferenceErrorCode {
    int StateWrong = 0x10000;
    int ExecuteFailed = 0x10001;
    int Disconnected = 0x10002;
}
