/*
 * Enumerates the pen kinds an item can carry. Only ERASER changes an item in config. CURSOR and
 * ERASER each own a lazily built CopyLocation, which drawHelpers draws when the board is a
 * DoodleView outside select mode.
 */
package com.solnevia.doodleview.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.solnevia.doodleview.view.core.IDoodle;
import com.solnevia.doodleview.view.core.IDoodleItem;
import com.solnevia.doodleview.view.core.IDoodlePen;

/**
 * 画笔类型定义
 */
public enum DoodlePen implements IDoodlePen {
    BRUSH,
    COPY,
    CURSOR,
    DIALOG,
    ERASER,
    TEXT,
    BITMAP,
    MOSAIC,
    SHAPE;

    /*使用画笔与配置画笔*/
    @Override
    public void config(IDoodleItem doodleItem, Paint paint) {
        // For ERASER, keeps the item's color a DoodleColor wrapping the board's current bitmap,
        // replacing it only when the wrapped bitmap is a different object; with no bitmap yet the
        // item is left as is.
        if (this == ERASER) {
            IDoodle doodle = doodleItem.getDoodle();
            Bitmap doodleBitmap = doodle.getDoodleBitmap();
            if (doodleBitmap == null) {
                return;
            } else {
                if (!(doodleItem.getColor() instanceof DoodleColor)
                        || ((DoodleColor) doodleItem.getColor()).getBitmap() != doodleBitmap) {
                    doodleItem.setColor(new DoodleColor(doodleBitmap));
                }
            }
        }
    }

    /**
     * Each enum constant is one shared instance, so this field serves every item using that pen.
     */
    private CopyLocation mCopyLocation;

    public CopyLocation getCopyLocation() {
        if (this == CURSOR || this == ERASER) {
            if (mCopyLocation == null) {
                // Double-checked creation locked on the constant itself; pens other than CURSOR
                // and ERASER get null.
                synchronized (this) {
                    if (mCopyLocation == null) {
                        mCopyLocation = new CopyLocation();
                    }
                }
            }
            return mCopyLocation;
        }
        return null;
    }

    /*如果有把手的话就绘制*/
    @Override
    public void drawHelpers(Canvas canvas, IDoodle doodle, float previewScale) {
        if (this == CURSOR || this == ERASER) {
            if (doodle instanceof DoodleView) {
                if (!((DoodleView) doodle).isSelectMode()) {
                    // Reads the field directly, so getCopyLocation must already have run for this
                    // pen.
                    mCopyLocation.drawItSelf(canvas, doodle, previewScale, this == ERASER);
                }
            }
        }
    }

    @Override
    public IDoodlePen copy() {
        // Constants are singletons, so the copy is the same pen.
        return this;
    }
}
