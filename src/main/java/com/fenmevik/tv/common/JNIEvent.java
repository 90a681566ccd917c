/*
 * Gives empty default bodies for every JNICallback overload, so a subclass overrides only the
 * argument shapes it handles.
 */
package com.fenmevik.tv.common;

public abstract class JNIEvent {

    /**
     * Any overload a subclass leaves alone does nothing when called.
     */
    public void JNICallback() {

    }

    public void JNICallback(int what) {

    }

    public void JNICallback(boolean boxBoolean) {

    }

    public void JNICallback(int what, int arg0) {

    }

    public void JNICallback(int what, int arg0, int arg1) {

    }

    public void JNICallback(int what, int arg0, int arg1, int arg2) {

    }

    public void JNICallback(Object obj) {

    }

    public void JNICallback(String str) {

    }

    public void JNICallback(int what, int arg0, Object obj) {

    }

    public void JNICallback(int what, Object obj) {

    }

    public void JNICallback(int what, int arg0, int arg1, int arg2, Object index, Object chname) {

    }

}
