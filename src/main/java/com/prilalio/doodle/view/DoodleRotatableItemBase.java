/*
 * Adds selection decoration to a doodle item: while selected, doDrawAtTheTop outlines the item's
 * padded bounds and, if setPopMenu supplied a mark bitmap, draws that mark centered above the
 * outline. Horizontal and vertical paddings nudge the mark so it stays inside the board's center
 * area. isInMarkRect repeats that placement to hit-test taps and records 2 in type on a hit; the
 * value lasts until the next selected redraw resets it to -1. setPopMenu must run before the
 * hit-test or the padding methods, which read mPopMarkRect without a null check.
 */
package com.prilalio.doodle.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import com.prilalio.doodle.utils.BoardLog;
import com.prilalio.doodle.utils.DrawUtil;
import com.prilalio.doodle.view.core.IDoodle;

public abstract class DoodleRotatableItemBase extends DoodleSelectableItemBase {
    protected Bitmap mPopMarkBitmap;
    public IDoodle mdoodle;
    protected final static int COLOR_BORDER = 0xFF76787B;
    private static final String TAG = "DoodleRotatableItemBase";
    /**
     * setPopMenu sizes this rect to the bitmap at the origin, and drawMarks moves it to the drawn
     * position.
     */
    protected RectF mPopMarkRect = null;
    protected boolean mIsDrawingBound;
    private Rect mRectTemp = new Rect();
    private boolean mIsRotating = false;
    /**
     * Holds -1 when nothing was hit; isInMarkRect sets it to 2 when the mark is tapped.
     */
    public int type = -1;
    /**
     * Starts as a translation to the item's initial (x, y).
     */
    public Matrix matrix;

    public DoodleRotatableItemBase(IDoodle doodle, int rotation, float x, float y) {
        super(doodle, rotation, x, y);
        mdoodle = doodle;
        matrix = new Matrix();
        matrix.postTranslate(x, y);
    }

    public void setPopMenu(Bitmap popMenu) {
        mPopMarkBitmap = popMenu;
        mPopMarkRect = new RectF(0, 0, mPopMarkBitmap.getWidth(), mPopMarkBitmap.getHeight());
    }

    /**
     * points holds the outline corners as x,y pairs in the order top-left, top-right,
     * bottom-right, bottom-left. The mark is centered on the midpoint of the top-left and
     * bottom-right x values, and its bottom sits on the higher of those two corners before the
     * paddings are subtracted.
     */
    public void drawMarks(Canvas canvas, float[] points) {
        float top = Math.min(points[1], points[5]);
        float scale = 1;
        if (mdoodle != null) {
            scale = mdoodle.getDoodleScale();
        }
        float paddingX = getMarkPaddingX(scale);
        float paddingY = getMarkPaddingY(scale);
        float left = points[0] + points[4];
        left = left / 2f - mPopMarkRect.width() / 2 - paddingX;
        top = top - mPopMarkRect.height() - paddingY;
        mPopMarkRect.offsetTo(left, top);
        canvas.drawBitmap(mPopMarkBitmap, left, top, null);
    }

    /**
     * 判断当前点是否在画板中心区域内
     */
    public boolean pointInView(float relativeX, float relativeY) {
        // Edges count as inside; mdoodle must be non-null here.
        if (relativeX < 0) {
            return false;
        }
        if (relativeX > mdoodle.getCenterWidth()) {
            return false;
        }
        if (relativeY < 0) {
            return false;
        }
        if (relativeY > mdoodle.getCenterHeight()) {
            return false;
        }
        return true;
    }

    /**
     * Only a selected item reacts. The tap goes through translatePoint, and the mark area is
     * rebuilt from currentRect with paddings computed at scale 1, following drawMarks' placement.
     */
    public boolean isInMarkRect(float x, float y) {
        if (isSelected()) {
            PointF pf = translatePoint(x, y);
            RectF rect = currentRect();
            RectF markRect = new RectF();
            float paddingX = getMarkPaddingX(1);
            float paddingY = getMarkPaddingY(1);

            float centerX = getDeleteMarkCenterX(rect);
            float top = getDeleteMarkTopY(rect);

            // 判断是否是删除按钮
            markRect.left = centerX - mPopMarkRect.width() / 2 - paddingX;
            // paddingX is subtracted on both sides, so the whole area shifts rather than
            // shrinking.
            markRect.right = centerX + mPopMarkRect.width() / 2 - paddingX;
            markRect.top = top - mPopMarkRect.height() - paddingY;
            markRect.bottom = top - paddingY;

            if (markRect.contains(pf.x, pf.y)) {
                BoardLog.i(TAG, "click mark delete");
                this.type = 2;
                return true;
            }
        }
        return false;
    }

    /**
     * Overridable anchors for the hit area; by default it is the top center of the rect.
     */
    protected float getDeleteMarkCenterX(RectF rect) {
        return rect.left + rect.width() / 2;
    }

    protected float getDeleteMarkTopY(RectF rect) {
        return rect.top;
    }

    /**
     * Example: with center width 1000, scale 1, location x 950, bounds width 80 and mark width 40,
     * right = 950 + 40 + 20 = 1010 > 1000. That returns 10, and drawMarks shifts the mark 10 to
     * the left. A negative result instead shifts the mark right.
     */
    protected float getMarkPaddingX(float scale) {
        if (mdoodle != null) {
            float screenRight = mdoodle.getCenterWidth() * scale;
            float right = getLocation().x * scale + getBounds().width() / 2f + mPopMarkRect.width() / 2;
            float left;
            if (right > screenRight) {    //右边需要横向移动
                left = right - screenRight;
                return left;
            } else {    //左边需要横向移动 或者不用移动
                left = right - mPopMarkRect.width();
                if (left < 0) {
                    return left;
                }
            }
        }
        return 0;
    }

    protected float getMarkPaddingY(float scale) {
        // Example: location y 20 with mark height 50 gives -30; subtracting that pushes the mark
        // 30 lower so it does not leave the top edge.
        float distanceTop = getLocation().y * scale - mPopMarkRect.height();
        if (distanceTop < 0) {
            return distanceTop;
        }
        return 0;
    }

    /**
     * The default has no second mark; subclasses can override this.
     */
    public boolean isInMark2Rect(float x, float y) {
        return false;
    }


    /**
     * Uses only the first eight values (four corners) and closes the path back to the first
     * corner, stroked with mBorderPaint.
     */
    public void drawBoard(Canvas canvas, float[] points) {
        Path path = new Path();
        path.moveTo(points[0], points[1]);
        path.lineTo(points[2], points[3]);
        path.lineTo(points[4], points[5]);
        path.lineTo(points[6], points[7]);
        path.lineTo(points[0], points[1]);
        canvas.drawPath(path, mBorderPaint);
    }

    @Override
    public void doDrawAtTheTop(Canvas canvas) {
        float scale = getDoodle().getDoodleScale();
        float px = getCenterX();
        float py = getCenterY();
        if (isSelected()) {
            // Cleared on every selected redraw, so an earlier click result does not carry over.
            type = -1;
            int count = canvas.save();
            // The canvas is scaled by 1/scale around the item center so the border and mark appear
            // at screen size, and the bounds are scaled by scale around the same point to match.
            canvas.scale(1f / scale, 1f / scale, px, py);

            mRectTemp.set(getBounds());
            DrawUtil.scaleRect(mRectTemp, scale, px, py); // 原始比例方框
            DrawUtil.transformPadding(mRectTemp, getDoodle().getUnitSize());
            // The corners go top-left, top-right, bottom-right, bottom-left, with the center at
            // indices 8-9; drawBoard and drawMarks depend on this order.
            photoCornersSrc[0] = mRectTemp.left;
            photoCornersSrc[1] = mRectTemp.top;
            photoCornersSrc[2] = mRectTemp.right;
            photoCornersSrc[3] = mRectTemp.top;
            photoCornersSrc[4] = mRectTemp.right;
            photoCornersSrc[5] = mRectTemp.bottom;
            photoCornersSrc[6] = mRectTemp.left;
            photoCornersSrc[7] = mRectTemp.bottom;
            photoCornersSrc[8] = mRectTemp.centerX();
            photoCornersSrc[9] = mRectTemp.centerY();
            // photoCorners receives these points mapped through matrix, while the drawing below
            // uses the unmapped source points.
            matrix.mapPoints(photoCorners, photoCornersSrc);
            drawBoard(canvas, photoCornersSrc); // 边线
            if (mPopMarkRect != null) {
                drawMarks(canvas, photoCornersSrc);
            }
            canvas.restore();
            canvas.restoreToCount(count);
        }
    }

    public int getRectClickType() {
        return type;
    }

    public void setRectClickType(int rectClickType) {
        type = rectClickType;
    }

    public boolean isRotating() {
        return mIsRotating;
    }

    public void setIsRotating(boolean isRotating) {
        mIsRotating = isRotating;
    }

}
