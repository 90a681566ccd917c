/*
 * Wraps one native codec instance, identified by the handle given to the constructor, and forwards
 * each call to a native method with that handle as the first argument. The expected sequence is
 * configure, start, push and take frames, stop, then release. isRunning records only whether the
 * last startCodec returned 0 with no stopCodec since. Subclasses use that flag to choose between
 * setting a parameter before start and updating it while running.
 */
package com.zalmezo.media.video.codec;

import android.view.Surface;

public abstract class AbsCodec {
    String TAG = getClass().getSimpleName();
    /**
     * Native handle, assigned only in the constructor and passed to every native call.
     */
    private long context;

    boolean isRunning = false;

    AbsCodec(long context) {
        this.context = context;
    }

    public boolean isRunning() {
        return isRunning;
    }

    void setRunning(boolean running) {
        isRunning = running;
    }

    /**
     * Meant for use before startCodec; VHDDecoder switches to updateParameter once the codec is
     * running.
     */
    public void setParameter(String key, Object obj) {
        native_setParameter(context, key, obj);

    }

    public int updateParameter(String key, Object obj) {
        return native_updateParameter(context, key, obj);

    }

    public int configCodec() {
        return native_configCodec(context);
    }

    public int startCodec() {
        int ret = native_startCodec(context);
        // Only a return of 0 counts as success; any other code, for example -1, leaves isRunning
        // false.
        setRunning(ret == 0);
        return ret;
    }

    public int pushFrame(byte[] data, int len, int flag) {
        return native_pushFrame(context, data, len, flag);
    }

    public int pushFrame(byte[] data, int len, int width, int height, int rotate) {
        return native_pushFrame(context, data, len, width, height, rotate);
    }

    public int pushFrame(byte[] data, int off, int len, int width, int height, int rotate) {
        return native_pushFrame(context, data, off, len, width, height, rotate);
    }

    public BufferInfo getBufferInfo() {
        return native_getBufferInfo(context);
    }

    public int takeFrame(byte[] data) {
        return native_takeFrame(context, data);
    }

    public void stopCodec() {
        native_stopCodec(context);
        // Cleared after the native stop whatever its outcome; releaseCodec does not touch the
        // flag.
        setRunning(false);
    }

    public void releaseCodec() {
        native_releaseCodec(context);
    }

    private native void native_setParameter(long context, String key, Object obj);

    private native int native_updateParameter(long context, String key, Object obj);

    private native int native_configCodec(long context);

    private native int native_startCodec(long context);

    private native int native_pushFrame(long context, byte[] data, int len, int flag);

    private native int native_pushFrame(long context, byte[] data, int len, int width, int height, int rotate);

    private native int native_pushFrame(long context, byte[] data, int offset, int len, int width, int height, int flag);

    private native BufferInfo native_getBufferInfo(long context);

    private native int native_takeFrame(long context, byte[] frame);

    private native void native_releaseCodec(long context);

    private native void native_stopCodec(long context);

    public static native int nativeDecodeMjpeg(byte[] input, int len,
                                               byte[] i420Out, int i420OutLen,
                                               int width, int height, Surface surface);
}
