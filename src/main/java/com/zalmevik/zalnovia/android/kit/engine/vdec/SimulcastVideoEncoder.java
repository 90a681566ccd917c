package com.zalmevik.zalnovia.android.kit.engine.vdec;

/**
 * The native simulcast encoder's switches.
 */
public class SimulcastVideoEncoder {
    /**
     * Dumps the encoded stream to this file; an empty name stops the dump.
     */
    public static native void nativeSetDumpFile(String fileName);
}
