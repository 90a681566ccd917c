package com.zalmevik.zalnovia.android.kit.engine;

import java.nio.ByteBuffer;

/**
 * Static wrappers over JNI conversions between ARGB, I420, NV12 and NV21 frames. The Java side
 * checks nothing: buffers, strides and sizes are handed to native code unchanged. If the native
 * library is not loaded, each call throws UnsatisfiedLinkError. Strides are bytes per row, so
 * every destination must hold at least stride times rows for its plane.
 */
public class ImageProcessor {

    /**
     * Converts ARGB to I420.
     *
     * @param srcARGB       Source frame ARGB buffer
     * @param srcStrideARGB ARGB stride
     * @param dstY          Dest Y Buffer pointer
     * @param dstStrideY    Dest Y stride
     * @param dstU          Dest U Buffer pointer
     * @param dstStrideU    Dest U stride
     * @param dstV          Dest V Buffer pointer
     * @param dstStrideV    Dest V stride
     * @param width         Source frame width
     * @param height        Source frame height
     */
    public static void ARGBToI420(ByteBuffer srcARGB, int srcStrideARGB,
                                  ByteBuffer dstY, int dstStrideY,
                                  ByteBuffer dstU, int dstStrideU,
                                  ByteBuffer dstV, int dstStrideV,
                                  int width, int height) {
        // ARGB uses 4 bytes per pixel, so a 640x480 frame needs srcStrideARGB of at least 2560.
        // I420 keeps three planes: Y is 640x480, while U and V are each 320x240, one sample per
        // 2x2 pixel block.
        nativeARGBToI420(srcARGB, srcStrideARGB, dstY, dstStrideY,
            dstU, dstStrideU, dstV, dstStrideV, width, height);
    }

    /**
     * Converts NV12 to I420.
     *
     * @param srcY         Source NV12 Y Buffer
     * @param srcStrideY   NV12 Y stride
     * @param srcUV        Source NV12 UV Buffer
     * @param srcStrideUV  NV12 UV stride
     * @param dstY         Dest I420 Y Buffer pointer
     * @param dstStrideY   Dest I420 Y stride
     * @param dstU         Dest I420 U Buffer pointer
     * @param dstStrideU   Dest I420 U stride
     * @param dstV         Dest I420 V Buffer pointer
     * @param dstStrideV   Dest I420 V stride
     * @param width        Source NV12 buffer width
     * @param height       Source NV12 buffer height
     */
    public static void NV12ToI420(ByteBuffer srcY, int srcStrideY,
                                  ByteBuffer srcUV, int srcStrideUV,
                                  ByteBuffer dstY, int dstStrideY,
                                  ByteBuffer dstU, int dstStrideU,
                                  ByteBuffer dstV, int dstStrideV,
                                  int width, int height) {
        // NV12 stores chroma as one plane of interleaved U,V byte pairs. At 640x480 the UV plane
        // has 240 rows of 320 pairs, 640 bytes per row, and this splits it into separate 320x240 U
        // and V planes.
        nativeNV12ToI420(srcY, srcStrideY, srcUV, srcStrideUV,
            dstY, dstStrideY, dstU, dstStrideU, dstV, dstStrideV, width, height);
    }

    /**
     * Converts NV21 to I420.
     *
     * @param srcY         Source NV21 Y Buffer
     * @param srcStrideY   NV21 Y stride
     * @param srcVU        Source NV21 VU Buffer
     * @param srcStrideVU  NV21 VU stride
     * @param dstY         Dest I420 Y Buffer pointer
     * @param dstStrideY   Dest I420 Y stride
     * @param dstU         Dest I420 U Buffer pointer
     * @param dstStrideU   Dest I420 U stride
     * @param dstV         Dest I420 V Buffer pointer
     * @param dstStrideV   Dest I420 V stride
     * @param width        Source NV21 buffer width
     * @param height       Source NV21 buffer height
     */
    public static void NV21ToI420(ByteBuffer srcY, int srcStrideY,
                                  ByteBuffer srcVU, int srcStrideVU,
                                  ByteBuffer dstY, int dstStrideY,
                                  ByteBuffer dstU, int dstStrideU,
                                  ByteBuffer dstV, int dstStrideV,
                                  int width, int height) {
        // NV21 has the NV12 layout with each pair stored V first, so passing an NV12 buffer here
        // swaps U and V in the output.
        nativeNV21ToI420(srcY, srcStrideY, srcVU, srcStrideVU,
            dstY, dstStrideY, dstU, dstStrideU, dstV, dstStrideV, width, height);
    }

    /**
     * Converts ARGB to NV21.
     *
     * @param srcARGB      Source frame ARGB buffer
     * @param srcStrideARGB ARGB stride
     * @param dstY         Dest Y Buffer pointer
     * @param dstStrideY   Dest Y stride
     * @param dstVU        Dest NV21 VU Buffer pointer
     * @param dstStrideVU  Dest NV21 VU stride
     * @param width        Source frame width
     * @param height       Source frame height
     */
    public static void ARGBToNV21(ByteBuffer srcARGB, int srcStrideARGB,
                                  ByteBuffer dstY, int dstStrideY,
                                  ByteBuffer dstVU, int dstStrideVU,
                                  int width, int height) {
        // The output is a full-size Y plane plus one interleaved VU plane of half height. At
        // 640x480 with tight strides that is 307200 bytes of Y and 153600 bytes of VU.
        nativeARGBToNV21(srcARGB, srcStrideARGB,
            dstY, dstStrideY, dstVU, dstStrideVU, width, height);
    }

    /**
     * Converts I420 to NV21.
     *
     * @param srcY        Source I420 Y buffer
     * @param srcStrideY  I420 Y stride
     * @param srcU        Source I420 U buffer
     * @param srcStrideU  I420 U stride
     * @param srcV        Source I420 V buffer
     * @param srcStrideV  I420 V stride
     * @param dstY        Dest NV21 Y buffer
     * @param dstStrideY  NV21 Y stride
     * @param dstVU       Dest NV21 VU Buffer pointer
     * @param dstStrideVU NV21 VU stride
     * @param width       Source I420 buffer width
     * @param height      Source I420 buffer height
     */
    public static void I420ToNV21(ByteBuffer srcY, int srcStrideY,
                                  ByteBuffer srcU, int srcStrideU,
                                  ByteBuffer srcV, int srcStrideV,
                                  ByteBuffer dstY, int dstStrideY,
                                  ByteBuffer dstVU, int dstStrideVU,
                                  int width, int height) {
        // This is the reverse of NV21ToI420: the separate U and V planes are interleaved V first
        // into dstVU.
        nativeI420ToNV21(srcY, srcStrideY, srcU, srcStrideU, srcV, srcStrideV,
            dstY, dstStrideY, dstVU, dstStrideVU, width, height);
    }

    /**
     * Converts ARGB to NV12.
     *
     * @param srcARGB      Source frame ARGB buffer
     * @param srcStrideARGB ARGB stride
     * @param dstY         Dest Y Buffer pointer
     * @param dstStrideY   Dest Y stride
     * @param dstUV        Dest NV12 UV Buffer pointer
     * @param dstStrideUV  Dest NV12 UV stride
     * @param width        Source frame width
     * @param height       Source frame height
     */
    public static void ARGBToNV12(ByteBuffer srcARGB, int srcStrideARGB,
                                  ByteBuffer dstY, int dstStrideY,
                                  ByteBuffer dstUV, int dstStrideUV,
                                  int width, int height) {
        // Sizes match ARGBToNV21; only the chroma byte order differs, with U before V.
        nativeARGBToNV12(srcARGB, srcStrideARGB,
            dstY, dstStrideY, dstUV, dstStrideUV, width, height);
    }

    /**
     * Converts I420 to NV12.
     *
     * @param srcY        Source I420 Y buffer
     * @param srcStrideY  I420 Y stride
     * @param srcU        Source I420 U buffer
     * @param srcStrideU  I420 U stride
     * @param srcV        Source I420 V buffer
     * @param srcStrideV  I420 V stride
     * @param dstY        Dest NV12 Y buffer
     * @param dstStrideY  NV12 Y stride
     * @param dstUV       Dest NV12 UV Buffer pointer
     * @param dstStrideUV NV12 UV stride
     * @param width       Source I420 buffer width
     * @param height      Source I420 buffer height
     */
    public static void I420ToNV12(ByteBuffer srcY, int srcStrideY,
                                  ByteBuffer srcU, int srcStrideU,
                                  ByteBuffer srcV, int srcStrideV,
                                  ByteBuffer dstY, int dstStrideY,
                                  ByteBuffer dstUV, int dstStrideUV,
                                  int width, int height) {
        // This matches I420ToNV21 except that chroma pairs are written U first.
        nativeI420ToNV12(srcY, srcStrideY, srcU, srcStrideU, srcV, srcStrideV,
            dstY, dstStrideY, dstUV, dstStrideUV, width, height);
    }

    /**
     * mirror i420.
     *
     * @param srcY        Source I420 Y buffer
     * @param srcStrideY  I420 Y stride
     * @param srcU        Source I420 U buffer
     * @param srcStrideU  I420 U stride
     * @param srcV        Source I420 V buffer
     * @param srcStrideV  I420 V stride
     * @param dstY        Dest I420 Y buffer
     * @param dstStrideY  I420 Y stride
     * @param dstU        Dest I420 U buffer
     * @param dstStrideU  I420 U stride
     * @param dstV        Dest I420 V buffer
     * @param dstStrideV  I420 V stride
     */
    public static void I420Mirror(ByteBuffer srcY, int srcStrideY,
                                  ByteBuffer srcU, int srcStrideU,
                                  ByteBuffer srcV, int srcStrideV,
                                  ByteBuffer dstY, int dstStrideY,
                                  ByteBuffer dstU, int dstStrideU,
                                  ByteBuffer dstV, int dstStrideV,
                                  int width, int height) {
        // The mirrored frame goes to the destination planes, which need the same sizes as the
        // source planes.
        nativeI420Mirror(srcY, srcStrideY, srcU, srcStrideU, srcV, srcStrideV,
            dstY, dstStrideY, dstU, dstStrideU, dstV, dstStrideV, width, height);
    }

    /**
     * mirror argb.
     *
     * @param srcARGB        Source Argb buffer
     * @param srcStrideARGB  Argb stride
     * @param dstARGB        Dest  Argb buffer
     * @param dstStrideARGB  Argb stride
     */
    public static void ARGBMirror(ByteBuffer srcARGB, int srcStrideARGB,
                                  ByteBuffer dstARGB, int dstStrideARGB,
                                  int width, int height) {
        // width and height are in pixels, so with 4 bytes per pixel both strides must be at least
        // width times 4.
        nativeARGBMirror(srcARGB, srcStrideARGB, dstARGB, dstStrideARGB, width, height);
    }

    /**
     * Both blendARGBToI420 overloads pass the same I420 planes and geometry arguments to native
     * code. They differ only in whether the ARGB pixels come from a ByteBuffer or an int[] array.
     */
    public static void blendARGBToI420(ByteBuffer argb_buf, int strideArgb,
                                        ByteBuffer dstY, int strideY,
                                        ByteBuffer dstU, int strideU,
                                        ByteBuffer dstV, int strideV,
                                        int I4videow, int I4videoh,
                                        int startx, int starty, int w, int h) {
        nativeBlendARGBToI420(argb_buf, strideArgb, dstY, strideY,
            dstU, strideU, dstV, strideV, I4videow, I4videoh, startx, starty, w, h);
    }

    /**
     * This is the array variant of the overload above; all arguments are forwarded unchanged.
     */
    public static void blendARGBToI420(int[] argb_array, int strideArgb,
                                        ByteBuffer dstY, int strideY,
                                        ByteBuffer dstU, int strideU,
                                        ByteBuffer dstV, int strideV,
                                        int I4videow, int I4videoh,
                                        int startx, int starty, int w, int h) {
        nativeBlendARGBToI420Array(argb_array, strideArgb, dstY, strideY,
            dstU, strideU, dstV, strideV, I4videow, I4videoh, startx, starty, w, h);
    }


    private static native void nativeARGBToI420(ByteBuffer srcARGB, int srcStrideARGB,
                                                ByteBuffer dstY, int dstStrideY,
                                                ByteBuffer dstU, int dstStrideU,
                                                ByteBuffer dstV, int dstStrideV,
                                                int width, int height);

    private static native void nativeNV12ToI420(ByteBuffer srcY, int srcStrideY,
                                                ByteBuffer srcUV, int srcStrideUV,
                                                ByteBuffer dstY, int dstStrideY,
                                                ByteBuffer dstU, int dstStrideU,
                                                ByteBuffer dstV, int dstStrideV,
                                                int width, int height);

    private static native void nativeNV21ToI420(ByteBuffer srcY, int srcStrideY,
                                                ByteBuffer srcVU, int srcStrideVU,
                                                ByteBuffer dstY, int dstStrideY,
                                                ByteBuffer dstU, int dstStrideU,
                                                ByteBuffer dstV, int dstStrideV,
                                                int width, int height);

    private static native void nativeARGBToNV21(ByteBuffer srcARGB, int srcStrideARGB,
                                                ByteBuffer dstY, int dstStrideY,
                                                ByteBuffer dstVU, int dstStrideVU,
                                                int width, int height);

    private static native void nativeI420ToNV21(ByteBuffer srcY, int srcStrideY,
                                                ByteBuffer srcU, int srcStrideU,
                                                ByteBuffer srcV, int srcStrideV,
                                                ByteBuffer dstY, int dstStrideY,
                                                ByteBuffer dstVU, int dstStrideVU,
                                                int width, int height);

    private static native void nativeARGBToNV12(ByteBuffer srcARGB, int srcStrideARGB,
                                                ByteBuffer dstY, int dstStrideY,
                                                ByteBuffer dstUV, int dstStrideUV,
                                                int width, int height);

    private static native void nativeI420ToNV12(ByteBuffer srcY, int srcStrideY,
                                                ByteBuffer srcU, int srcStrideU,
                                                ByteBuffer srcV, int srcStrideV,
                                                ByteBuffer dstY, int dstStrideY,
                                                ByteBuffer dstUV, int dstStrideUV,
                                                int width, int height);

    private static native void nativeI420Mirror(ByteBuffer srcY, int srcStrideY,
                                                ByteBuffer srcU, int srcStrideU,
                                                ByteBuffer srcV, int srcStrideV,
                                                ByteBuffer dstY, int dstStrideY,
                                                ByteBuffer dstU, int dstStrideU,
                                                ByteBuffer dstV, int dstStrideV,
                                                int width, int height);

    private static native void nativeARGBMirror(ByteBuffer srcARGB, int srcStrideARGB,
                                                ByteBuffer dstARGB, int dstStrideARGB,
                                                int width, int height);


    private static native void
    nativeBlendARGBToI420(ByteBuffer argb_buf, int strideArgb,
                          ByteBuffer dstY, int strideY,
                          ByteBuffer dstU, int strideU,
                          ByteBuffer dstV, int strideV,
                          int I4videow, int I4videoh,
                          int startx, int starty, int w, int h);

    private static native void
    nativeBlendARGBToI420Array(int[] argb_array, int strideArgb,
                          ByteBuffer dstY, int strideY,
                          ByteBuffer dstU, int strideU,
                          ByteBuffer dstV, int strideV,
                          int I4videow, int I4videoh,
                          int startx, int starty, int w, int h);

}
