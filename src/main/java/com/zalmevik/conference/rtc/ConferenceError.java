/*
 * Declares two conference error categories, Signal and RTC.
 */
package com.zalmevik.conference.rtc;

public enum ConferenceError {
    Signal, RTC;
}
