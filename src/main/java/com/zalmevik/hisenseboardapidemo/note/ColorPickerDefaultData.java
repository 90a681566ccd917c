/*
 * Immutable record of a picker colour plus two positions: the thumb in the left square (top) and
 * the slider on the bar (bottom). It is passed to listeners and back into ColorPickerView.init.
 */
package com.zalmevik.hisenseboardapidemo.note;

/**
 * describe:  default color、cursor,bar position
 */
public class ColorPickerDefaultData {

    private int mColor;
    private int mTopX;
    private int mTopY;
    private int mBottomX;
    private int mBottomY;

    /**
     * This is the starting state ColorPickerView loads on construction. The positions are view
     * coordinates, and init applies them without clamping.
     */
    public ColorPickerDefaultData() {
        mColor = 0xff8cff31;
        mTopX = 89;
        mTopY = 146;
        mBottomX =192;
        mBottomY = 108;
    }

    public ColorPickerDefaultData(int color, int topX, int topY, int bottomX, int bottomY) {
        this.mColor = color;
        this.mTopX = topX;
        this.mTopY = topY;
        this.mBottomX = bottomX;
        this.mBottomY = bottomY;
    }

    public int getColor() {
        return mColor;
    }

    public int getTopX() {
        return mTopX;
    }

    public int getTopY() {
        return mTopY;
    }

    public int getBottomX() {
        return mBottomX;
    }

    public int getBottomY() {
        return mBottomY;
    }
}
