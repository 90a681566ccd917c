/*
 * Carries a list of bitmaps, each tagged with an int sort key. BitmapBean orders beans by that key
 * in ascending order.
 */
package com.zalmevik.miaboard.event;

import android.graphics.Bitmap;

import java.util.List;

/**
 * 保存所有board
 */
public class MBSaveBoardEvent {
    public MBSaveBoardEvent(List<BitmapBean> bitmaps) {
        this.bitmaps = bitmaps;
    }

    public List<BitmapBean> bitmaps;

    public static class BitmapBean implements Comparable<BitmapBean> {
        public BitmapBean(int sort, Bitmap bitmap) {
            this.sort = sort;
            this.bitmap = bitmap;
        }

        public int sort;
        public Bitmap bitmap;

        @Override
        public int compareTo(BitmapBean o) {
            // Ascending by sort: comparing key 1 against key 3 yields -2, so key 1 comes first.
            return sort - o.sort;
        }
    }
}
