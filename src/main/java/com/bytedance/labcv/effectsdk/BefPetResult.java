/*
 * Holds pet detection output: a count plus an array of per-pet entries, each with id, label,
 * probability and bounding rectangle. Setters store values as given, with no check that petCount
 * matches petInfos.length. toString prints the whole structure for logging.
 */
package com.bytedance.labcv.effectsdk;

import java.util.Arrays;

public class BefPetResult {
    private int petCount;
    private BefPetInfo[] petInfos;

    public BefPetResult() {}

    public int getPetCount() {
        return petCount;
    }

    public void setPetCount(int petCount) {
        this.petCount = petCount;
    }

    public BefPetInfo[] getPetInfos() {
        return petInfos;
    }

    public void setPetInfos(BefPetInfo[] petInfos) {
        this.petInfos = petInfos;
    }

    @Override
    public String toString() {
        // Arrays.toString prints "null" when petInfos was never set; otherwise it calls
        // BefPetInfo.toString for each entry.
        return "BefPetResult{" +
                "petCount=" + petCount +
                ", petInfos=" + Arrays.toString(petInfos) +
                '}';
    }

    /**
     * One detected pet; rect is a BefPubDefine.BefRect reference printed through its own toString.
     */
    public static class BefPetInfo {
        private int id;
        private int label;
        private float prob;
        private BefPubDefine.BefRect rect;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getLabel() {
            return label;
        }

        public void setLabel(int label) {
            this.label = label;
        }

        public float getProb() {
            return prob;
        }

        public void setProb(float prob) {
            this.prob = prob;
        }

        public BefPubDefine.BefRect getRect() {
            return rect;
        }

        public void setRect(BefPubDefine.BefRect rect) {
            this.rect = rect;
        }

        @Override
        public String toString() {
            return "BefPetInfo{" +
                    "id=" + id +
                    ", label=" + label +
                    ", prob=" + prob +
                    ", rect=" + rect +
                    '}';
        }
    }
}
