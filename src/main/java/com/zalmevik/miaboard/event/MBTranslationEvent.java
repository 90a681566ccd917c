/*
 * Holds an integer x and y pair set at construction.
 */
package com.zalmevik.miaboard.event;

public class MBTranslationEvent {
    public int x, y;

    public MBTranslationEvent(int x, int y) {
        this.x = x;
        this.y = y;
    }

}
