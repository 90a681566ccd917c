/*
 * Immutable error event naming the module that failed (signaling or RTC), an error category code,
 * the related event id and a message. toString writes these as a JSON-style string, inserting the
 * message as-is between quotes.
 */
package com.zalmevik.conference.engine.event;

import androidx.annotation.IntDef;

public class ConferenceErrorEvent {
    public final int errorModule;
    public final int errorCode;
    public final int errorEvent;
    public final String errorMessage;

    public ConferenceErrorEvent(int errorModule, int errorCode, int errorEvent, String errorMessage) {
        this.errorModule = errorModule;
        this.errorCode = errorCode;
        this.errorEvent = errorEvent;
        this.errorMessage = errorMessage;
    }

    @Override
    public String toString() {
        return "{\"errorModule\":" + errorModule + ",\"errorCode\":" + errorCode + ",\"errorEvent\":" + errorEvent
                + ",\"errorMessage\":\"" + errorMessage + "\"}";
    }

    /**
     * Error categories start at 0x10000, so they do not overlap the module values 0 and 1 or any
     * ConferenceEventId value.
     */
    @IntDef(value = {
            ErrorCode.StateWrong, ErrorCode.ExecuteFailed, ErrorCode.Disconnected,
            ErrorCode.WarningEvent, ErrorCode.ErrorEvent})
    public @interface ErrorCode {
        int StateWrong = 0x10000;
        int ExecuteFailed = 0x10001;
        int Disconnected = 0x10002;
        int WarningEvent = 0x10003;
        int ErrorEvent = 0x10004;
    }

    /**
     * Module values tell which subsystem raised the error: 0 for signaling, 1 for RTC.
     */
    @IntDef(value = {ErrorModule.Signal, ErrorModule.RTC})
    public @interface ErrorModule {
        int Signal = 0;
        int RTC = 1;
    }
}
