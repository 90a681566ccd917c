/*
 * Holds one toast message string, stored exactly as given at construction.
 */
package com.zalmevik.miaboard.event;

public class MBToastEvent {

    public String text;

    public MBToastEvent(String text) {
        this.text = text;
    }

}
