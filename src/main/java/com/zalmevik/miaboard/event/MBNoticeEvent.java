/*
 * Holds one notice text string, stored exactly as given, possibly null.
 */
package com.zalmevik.miaboard.event;

/**
 * 通知
 */
public class MBNoticeEvent {

    public MBNoticeEvent(String text) {
        this.text = text;
    }

    public String text;
}
