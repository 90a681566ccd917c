/*
 * EventBus message carrying text, posted when folding the toolbox is refused.
 */
package com.zalmevik.hisenseboardapidemo.note;

public class WBToastEvent {
    public String text;

    public WBToastEvent(String text) {
        this.text = text;
    }
}
