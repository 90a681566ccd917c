/*
 * Sets the color of an item's paint, either a solid ARGB value or a bitmap used as a shader. Only
 * one mode is active at a time: bitmap mode whenever a bitmap is set, otherwise solid color.
 */
package com.solnevia.doodleview.view;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Paint;
import android.graphics.Shader;

import com.solnevia.doodleview.view.core.IDoodleColor;
import com.solnevia.doodleview.view.core.IDoodleItem;

/**
 * 图元颜色: 纯色或位图
 */
public class DoodleColor implements IDoodleColor {
    private int mColor;
    /**
     * When non-null it takes priority over mColor in config.
     */
    private Bitmap mBitmap;

    public DoodleColor(int color) {
        mColor = color;
    }

    public DoodleColor(Bitmap bitmap) {
        mBitmap = bitmap;
    }

    @Override
    public void config(IDoodleItem item, Paint paint) {
        // CLAMP stretches the edge pixels outside the bitmap, so the fill does not tile.
        if (mBitmap != null) {
            paint.setShader(new BitmapShader(mBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        } else {
            // Clearing the shader is needed because Paint objects may be reused; a shader left
            // from earlier would override the color.
            paint.setShader(null);
            paint.setColor(mColor);
        }
    }

    /**
     * In bitmap mode this returns the color last set, or 0 if only the bitmap constructor was
     * used.
     */
    public int getColor() {
        return mColor;
    }

    public void setColor(int color) {
        mColor = color;
        // Setting a color leaves bitmap mode for good.
        mBitmap = null;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    @Override
    public IDoodleColor copy() {
        // The copy shares the same Bitmap object and does not copy its pixels.
        return mBitmap != null ? new DoodleColor(mBitmap) : new DoodleColor(mColor);
    }
}
