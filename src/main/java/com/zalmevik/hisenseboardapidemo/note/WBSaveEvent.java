/*
 * EventBus message carrying the absolute path of a saved board image.
 */
package com.zalmevik.hisenseboardapidemo.note;

public class WBSaveEvent {
    public String path;

    public WBSaveEvent(String path) {
        this.path = path;
    }
}
