/*
 * Wraps an AccAsynResult so that onGetAsynResult forwards the result code and text to it.
 */
package com.zalnovia.account;

public class TorvoDexAccAsynResult {
    private ITorvoDexAccountCallback.AccAsynResult callback;

    public TorvoDexAccAsynResult(ITorvoDexAccountCallback.AccAsynResult callback) {
        this.callback = callback;
    }

    /**
     * The callback must be non-null, since it is called with no check.
     */
    public void onGetAsynResult(long ret, String result) {
        callback.onAsynResult(ret, result);
    }
}
