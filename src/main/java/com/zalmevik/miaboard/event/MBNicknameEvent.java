/*
 * Pairs nickname text with its target TextView. The view is held weakly so the event does not keep
 * it alive, and receivers must handle a cleared reference.
 */
package com.zalmevik.miaboard.event;

import android.widget.TextView;

import java.lang.ref.WeakReference;

/**
 * 设置昵称
 */
public class MBNicknameEvent {

    public MBNicknameEvent(TextView view, String text) {
        this.tvRef = new WeakReference<>(view);
        this.text = text;
    }

    public WeakReference<TextView> tvRef;
    public String text;
}
