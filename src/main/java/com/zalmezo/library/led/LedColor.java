/*
 * Packed ARGB ints, each with a full 0xFF alpha byte; these eight are the only colors
 * LedManager.setSupportColor accepts. The constructor throws Error to block instantiation.
 */
package com.zalmezo.library.led;

public class LedColor {

    public static final int LED_BLUE =      0xFF0000FF; // blue
    public static final int LED_GREEN =     0xFF00FF00; // green
    public static final int LED_PURPLE =    0xFF800080; // purple
    public static final int LED_RED =       0xFFFF0000; // red
    public static final int LED_ORANGE =    0xFFFFA500; // orange
    public static final int LED_GOLD =      0xFFFFD700; // gold
    public static final int LED_YELLOW =    0xFFFFFF00; // yellow
    public static final int LED_WHITE =     0xFFFFFFFF; // white

    private LedColor(){
        throw new Error("Do not need instantiate!");
    }

}
