/*
 * Wraps an AccUpgrade callback and forwards download progress and upgrade events to it.
 */
package com.zalnovia.account;

public class TorvoDexAccUpgrade {
    private ITorvoDexAccountCallback.AccUpgrade callback;

    public TorvoDexAccUpgrade(ITorvoDexAccountCallback.AccUpgrade callback) {
        this.callback = callback;
    }

    /**
     * Returns the callback's boolean unchanged; the callback must be non-null.
     */
    public boolean onDownloadProgress(int arg, int max) {
        return callback.onDownloadProgress(arg, max);
    }

    public void onEvent(int type, int percent) {
        callback.onEvent(type, percent);
    }
}
