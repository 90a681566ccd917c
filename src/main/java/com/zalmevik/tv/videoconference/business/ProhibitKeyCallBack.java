/*
 * Receives the code of each key press that ProhibitKey has blocked.
 */
package com.zalmevik.tv.videoconference.business;

public interface ProhibitKeyCallBack {
    void onProhibitKey(int key);
}
