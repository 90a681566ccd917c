/*
 * Receives a native handle value tagged as belonging to audio input or audio output.
 */
package com.zalmevik.zalnovia.android.kit;

public interface NativeHandlerListener {
    public enum HANDLER_TYPE {
        HANDLER_TYPE_AUDIO_INPUT,
        HANDLER_TYPE_AUDIO_OUTPUT
    }

    void onNativeHandler(HANDLER_TYPE type, long nativeHandler);
}
