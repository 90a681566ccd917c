/*
 * Enumerates the pen kinds; each constant is its own copy. Only ERASER adjusts drawing: in config
 * it replaces the item's colour with one drawn from the doodle's base bitmap.
 */
package com.prilalio.doodle.view;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.prilalio.doodle.view.core.IDoodle;
import com.prilalio.doodle.view.core.IDoodleItem;
import com.prilalio.doodle.view.core.IDoodlePen;

/**
 * 画笔类型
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

    @Override
    public void config(IDoodleItem item, Paint paint) {
        // 橡皮擦在底图之上擦除, 无底图时保持原色
        if (this == ERASER) {
            android.graphics.Bitmap bitmap = item.getDoodle().getDoodleBitmap();
            // Skips when there is no bitmap or the colour already wraps that bitmap, so the colour
            // is not rebuilt on every draw.
            if (bitmap != null && !(item.getColor() instanceof DoodleColor
                    && ((DoodleColor) item.getColor()).getBitmap() == bitmap)) {
                item.setColor(new DoodleColor(bitmap));
            }
        }
    }

    @Override
    public void drawHelpers(Canvas canvas, IDoodle doodle, float scale) {
    }

    @Override
    public IDoodlePen copy() {
        return this;
    }
}
