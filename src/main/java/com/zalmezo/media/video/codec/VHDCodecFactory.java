/*
 * Loads the native library and wraps handles from the native create calls; a negative handle
 * yields null, while 0 or any positive handle is wrapped.
 */
package com.zalmezo.media.video.codec;

public class VHDCodecFactory {
    static {
        // The codec classes load no library themselves, so this runs before their natives can
        // link.
        System.loadLibrary("VHDMedia_jni");
    }

    public static VHDDecoder createDecoder(String file, String codec, int nal) {
        long context = nativeCreateDecoder(file, codec, nal);
        if (context < 0) {
            return null;
        }
        return new VHDDecoder(context);
    }

    public static AbsCodec createEncoder(String file, String codec, int nal) {
        long context = nativeCreateEncoder(file, codec, nal);
        if (context < 0) {
            return null;
        }
        return new VHDEncoder(context);
    }

    private static native long nativeCreateEncoder(String file, String codec, int nal);

    private static native long nativeCreateDecoder(String module, String codec, int nal);
}
