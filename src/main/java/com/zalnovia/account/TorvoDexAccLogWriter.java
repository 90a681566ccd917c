/*
 * Wraps an AccLogWriter and passes each log call straight through to it.
 */
package com.zalnovia.account;

public class TorvoDexAccLogWriter {
    private ITorvoDexAccountCallback.AccLogWriter callback;

    public TorvoDexAccLogWriter(ITorvoDexAccountCallback.AccLogWriter callback) {
        this.callback = callback;
    }

    /**
     * Passes level, length and text through unchanged; the callback must be non-null.
     */
    public void onWrite(int level, int length, String log) {
        callback.onWrite(level, length, log);
    }
}
