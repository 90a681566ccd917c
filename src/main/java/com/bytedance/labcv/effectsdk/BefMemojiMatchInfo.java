/*
 * Holds one memoji-match detection result as three nested groups: float embeddings per facial part
 * with their lengths, matched resources as byte arrays with confidences and int color arrays, and
 * two facial-factor floats. The class and its nested types expose only getters and default
 * constructors, so no Java code here writes the values. MemojiMatch.memojiMatchDetect creates an
 * empty instance and passes it to nativeDetect, which fills it. Each group reference starts null
 * and its getter returns it unchanged, so callers must null-check.
 */
package com.bytedance.labcv.effectsdk;

public class BefMemojiMatchInfo {

    /**
     * Starts null; the getters below return whatever reference is stored, which can still be null.
     */
    private MemojiMatchEmbedding embedding = null;
    private MemojiMatchResource resource = null;
    private MemojiMatchFacialFactor facialFactor = null;

    public BefMemojiMatchInfo() {}

    public MemojiMatchEmbedding getMemojiMatchEmbedding() {
        return embedding;
    }

    public MemojiMatchResource getMemojiMatchResource() {
        return resource;
    }

    public MemojiMatchFacialFactor getMemojiMatchFacialFactor() {
        return facialFactor;
    }

    /**
     * Float embedding per facial part; each array has its own int length field, and nothing in
     * Java ties that field to array.length.
     */
    public static class MemojiMatchEmbedding {
        private int length_hair;
        private int length_brow;
        private int length_eye;
        private int length_mouth;
        private int length_skin_color;
        private float[] skin_color = null;
        private float[] hair = null;
        private float[] mouth = null;
        private float[] brow = null;
        private float[] eye = null;

        public int getLength_hair() {
            return length_hair;
        }

        public int getLength_brow() {
            return length_brow;
        }

        public int getLength_eye() {
            return length_eye;
        }

        public int getLength_mouth() {
            return length_mouth;
        }

        public int getLength_skin_color() {
            return length_skin_color;
        }

        public float[] getSkin_color() {
            return skin_color;
        }

        public float[] getHair() {
            return hair;
        }

        public float[] getMouth() {
            return mouth;
        }

        public float[] getBrow() {
            return brow;
        }

        public float[] getEye() {
            return eye;
        }
    }

    /**
     * Matched resource per part as a byte array, plus int arrays for mouth and hair color. The
     * confidence_* floats have no getters, so Java callers cannot read them through this type.
     */
    public static class MemojiMatchResource {
        private byte[] gender = null;
        private byte[] faceshape = null;
        private byte[] nose = null;
        private byte[] skin_color = null;
        private byte[] hair = null;
        private byte[] brow = null;
        private byte[] eye = null;
        private byte[] mouth  = null;
        private byte[] glasses  = null;
        private byte[] beard  = null;
        private int[] mouth_color  = null;
        private int[] hair_color = null;
        private float confidence_gender;
        private float confidence_faceshape;
        private float confidence_nose;
        private float confidence_hair;
        private float confidence_brow;
        private float confidence_eye;
        private float confidence_mouth;
        private float confidence_glasses;
        private float confidence_beard;

        public byte[] getGender() {
            return gender;
        }

        public byte[] getFaceshape() {
            return faceshape;
        }

        public byte[] getNose() {
            return nose;
        }

        public byte[] getSkin_color() {
            return skin_color;
        }

        public byte[] getHair() {
            return hair;
        }

        public byte[] getBrow() {
            return brow;
        }

        public byte[] getEye() {
            return eye;
        }

        public byte[] getMouth() {
            return mouth;
        }

        public byte[] getGlasses() {
            return glasses;
        }

        public byte[] getBeard() {
            return beard;
        }

        public int[] getMouth_color() {
            return mouth_color;
        }

        public int[] getHair_color() {
            return hair_color;
        }
    }

    /**
     * Two package-private floats with no getters, readable only by code in the same package.
     */
    public static class MemojiMatchFacialFactor {
        float eyeSize;
        float noseSize;
    }
}
