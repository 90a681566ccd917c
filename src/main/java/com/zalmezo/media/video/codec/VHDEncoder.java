/*
 * Encoder; a key-frame request is sent as parameter value 1 and dropped unless running.
 */
package com.zalmezo.media.video.codec;

public class VHDEncoder extends AbsCodec {

    public static final String KEY_REQUEST_I_FRAME = "requestIFrame";

    VHDEncoder(long context) {
        super(context);
    }


    public void requestIFrame() {
        if (!isRunning()){
            return;
        }
        updateParameter(KEY_REQUEST_I_FRAME,1);
    }

}
