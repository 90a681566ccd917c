// Stand-in for the ByteDance effect SDK's face detection result.
package com.bytedance.labcv.effectsdk;

public class BefFaceInfo {
    public static class FaceRect {
        private final float left;
        private final float top;
        private final float right;
        private final float bottom;

        public FaceRect(float left, float top, float right, float bottom) {
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
        }

        public float getLeft() {
            return left;
        }

        public float getTop() {
            return top;
        }

        public float getRight() {
            return right;
        }

        public float getBottom() {
            return bottom;
        }
    }

    public static class Face106 {
        private final FaceRect rect;

        public Face106(FaceRect rect) {
            this.rect = rect;
        }

        public FaceRect getRect() {
            return rect;
        }
    }

    private final Face106[] faces;

    public BefFaceInfo(Face106[] faces) {
        this.faces = faces;
    }

    public Face106[] getFace106s() {
        return faces;
    }
}
