/*
 * Holds one menu entry: an icon resource id, or -1 meaning draw a swatch from mColor, which stays
 * 0 until setColor is called.
 */
package com.zalmevik.hisenseboardapidemo.note;

public class NoteMenuItem {

    public NoteMenuItem(int inItemsIconId) {
        mItemsIconId = inItemsIconId;
    }

    public int getItemsIcon() {
        return mItemsIconId;
    }

    public void setItemsIcon(int id) {
        mItemsIconId = id;
    }

    public int getColor() {
        return mColor;
    }

    public void setColor(int mColor) {
        this.mColor = mColor;
    }

    private int mColor;
    private int mItemsIconId;
}
