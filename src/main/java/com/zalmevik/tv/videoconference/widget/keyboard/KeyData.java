/*
 * Holds one key's data: a KeyType (NUM by default), a text label, and resId and focusResId
 * drawables, which stay 0 unless the four-argument constructor is used.
 */
package com.zalmevik.tv.videoconference.widget.keyboard;

public class KeyData {
    @KeyType
    public int type = KeyType.NUM;

    public String text;
    public int resId;

    public int focusResId;

    public KeyData(String content) {
        this.text = content;
    }

    public KeyData(int type, String content) {
        this.type = type;
        this.text = content;
    }

    public KeyData(int type, String content, int resId, int focusResId) {
        this.type = type;
        this.text = content;
        this.resId = resId;
        this.focusResId = focusResId;
    }
}
