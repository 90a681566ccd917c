/*
 * Decoder that routes output to an Android Surface, sent with setParameter before start or
 * updateParameter while running.
 */
package com.zalmezo.media.video.codec;

import android.view.Surface;

public class VHDDecoder extends AbsCodec {
    public static final String KEY_SURFACE = "surface";
    VHDDecoder(long context) {
        super(context);
    }

    public void setOutputSurface(Surface surface) {
        if (isRunning()){
            updateParameter(KEY_SURFACE,surface);
        } else {
            setParameter(KEY_SURFACE,surface);
        }
    }

}
