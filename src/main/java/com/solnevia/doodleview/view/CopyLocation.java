/*
 * Draws the current touch point of the eraser or laser pointer as a circle. updateLocation shows
 * the circle at a point and hide removes it. drawItSelf paints it only while it is shown.
 */
package com.solnevia.doodleview.view;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.solnevia.doodleview.view.core.IDoodle;

/**
 * 橡皮擦与激光笔的当前触点, 绘制为圆圈
 */
public class CopyLocation {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mX;
    private float mY;
    /**
     * Set by updateLocation and cleared only by hide; drawItSelf does nothing while it is false.
     */
    private boolean mShow;

    public void updateLocation(float x, float y) {
        mX = x;
        mY = y;
        mShow = true;
    }

    public void hide() {
        mShow = false;
    }

    public float getX() {
        return mX;
    }

    public float getY() {
        return mY;
    }

    public void drawItSelf(Canvas canvas, IDoodle doodle, float previewScale, boolean eraser) {
        if (!mShow) {
            return;
        }
        // The eraser uses half the pen size; any other tool uses six units. Dividing by
        // previewScale makes the circle smaller at larger scales: size 40 at scale 2 gives radius
        // 10.
        float radius = (eraser ? doodle.getSize() / 2 : 6 * doodle.getUnitSize()) / previewScale;
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(doodle.getUnitSize() / previewScale);
        mPaint.setColor(eraser ? 0xff888888 : 0xffff0000);
        // The radius is clamped to at least 1, so the circle stays visible with very small sizes.
        canvas.drawCircle(mX, mY, Math.max(radius, 1), mPaint);
    }
}
