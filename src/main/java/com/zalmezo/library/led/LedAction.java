/*
 * String states for LedManager.setLedState; the private constructor throws Error, so the class is
 * never instantiated.
 */
package com.zalmezo.library.led;

public class LedAction {

    public static final String LED_ON = "on";
    public static final String LED_OFF = "off";
    public static final String LED_BREATH = "breath";
    public static final String LED_BLINK = "blink";
    public static final String LED_TRACK = "track";

    private LedAction(){
        throw  new Error("Do not need instantiate!");
    }
}
