/*
 * Wraps one boolean loading state, set once through the constructor.
 */
package com.zalmevik.miaboard.event;

/**
 * 显示白板加载条
 */
public class MBLoadingEvent {

    public boolean loading;

    public MBLoadingEvent(boolean loading) {
        this.loading = loading;
    }
}
