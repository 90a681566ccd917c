/*
 * Adds nothing to VHDDecoder; VHDCodecFactory never constructs one.
 */
package com.zalmezo.media.video.codec;

public class VHDMjpegDecoder extends VHDDecoder {
    VHDMjpegDecoder(long context) {
        super(context);
    }

}
