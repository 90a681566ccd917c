// Stand-in for the ByteDance effect SDK (licensed native library, not available here): the
// constants the app passes to it.
package com.bytedance.labcv.effectsdk;

public class BytedEffectConstants {
    /** Licence refused: every init of this stand-in returns it. */
    public static final int BEF_RESULT_INVALID_LICENSE = -114;

    public enum IntensityType {
        Filter(12),
        BeautyWhite(1),
        BeautySmooth(2),
        FaceReshape(3),
        BeautySharp(9),
        ReshapeBigeye(14),
        ReshapeRoundeye(15);

        private final int id;

        IntensityType(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }
    }

    public enum Rotation { CLOCKWISE_ROTATE_0, CLOCKWISE_ROTATE_90, CLOCKWISE_ROTATE_180, CLOCKWISE_ROTATE_270 }

    public enum PixlFormat { RGBA8888, BGR888, NV21, YUV420P }

    public enum PortraitMatting { BEF_PORTAITMATTING_LARGE_MODEL, BEF_PORTAITMATTING_SMALL_MODEL }
}
