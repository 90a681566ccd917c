/*
 * Adds a selection frame and an optional delete mark to a rotatable item. doDrawAtTheTop draws the
 * padded, screen-scaled bounds, and drawMarks places the mark bitmap at the frame's top-right
 * corner. isInMarkRect hit-tests the same spot in item coordinates and records type 2 on a hit.
 * Both shift the mark by the same overflow rules to keep it within the board width and below its
 * top, and adaptEditLoc moves it toward the middle of the top edge.
 */
package com.solnevia.doodleview.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import com.solnevia.doodleview.utils.BoardLog;
import com.solnevia.doodleview.utils.DrawUtil;
import com.solnevia.doodleview.view.core.IDoodle;

/**
 * 可选的可旋转的图元的基类
 */
public abstract class DoodleRotatableItemBase extends DoodleSelectableItemBase {
    private static final String TAG = "DoodleRotatableItemBase";
    protected static final int COLOR_BORDER = 0xff76787b;
    private Rect mRectTemp = new Rect();
    private boolean mIsRotating = false;

    /**
     * Last click type: reset to -1 on each selected redraw, set to 2 after a hit on the delete
     * mark.
     */
    public int type = -1;
    private Bitmap deleteMarkBM;
    public RectF markerDeleteRect = null;
    protected boolean adaptEditLoc = true;//文字编辑mark位置
    public IDoodle mdoodle;
    /**
     * Only this constructor sets markerDeleteRect, sized to the bitmap. With the other constructor
     * it stays null, so no mark is drawn, and getAdaptAdjustY, which isInMarkRect calls, reads it.
     */
    public DoodleRotatableItemBase(Bitmap deleteMarkBM,IDoodle doodle, int itemRotate, float x, float y) {
        super(doodle, itemRotate, x, y);
        this.deleteMarkBM = deleteMarkBM;
        this.mdoodle = doodle;
        // Starts as a pure translation to (x, y); doDrawAtTheTop maps the frame corners through
        // it.
        matrix = new Matrix();
        matrix.postTranslate(x, y);
        markerDeleteRect = new RectF(0, 0,deleteMarkBM.getWidth(), deleteMarkBM.getHeight());
    }

    public DoodleRotatableItemBase(IDoodle doodle, int itemRotate, float x, float y) {
        super(doodle, itemRotate, x, y);
        this.mdoodle = doodle;
        matrix = new Matrix();
        matrix.postTranslate(x, y);
    }
    public Matrix matrix;

    protected boolean mIsDrawingBound;
    public void drawMarks(Canvas canvas, float[] f) {
        float adjustX = getAdaptAdjustX();
        float adjustY = getAdaptAdjustY();
        float previewScale = 1;
        float rightX = 0;
        if (mdoodle!=null){
            previewScale = mdoodle.getDoodleScale();
            float width = getBounds().width();
            // Moves the mark left by how far it would pass the scaled board width. Example: scale
            // 1, x 900, width 200, mark width 40, adjustX -100, board width 1000: 900+200+20-100 =
            // 1020 > 1000, so rightX = 100+20-100 = 20.
            if ((getLocation().x + width) * previewScale + markerDeleteRect.width() / 2 + adjustX > previewScale * mdoodle.getCenterWidth()) {
                rightX = (getLocation().x + width - (mdoodle.getCenterWidth())) * previewScale + markerDeleteRect.width() / 2 + adjustX;
            } else {
                rightX = 0;
            }
        }

        float topY = 0;
        // When the mark's top would fall below 0, topY takes that negative value and subtracting
        // it pushes the mark down; e.g. y 10, mark height 40, adjustY -20 gives bottomY -30, so
        // the mark drops 30.
        float bottomY = getLocation().y * previewScale  - markerDeleteRect.height()/2 + adjustY;
        if (bottomY<0){
            topY = bottomY;
        }else {
            topY = 0;
        }
        //取右上角，x不变，y减少
        markerDeleteRect.offsetTo(f[2] - markerDeleteRect.width()/2 - rightX+adjustX, f[3] - markerDeleteRect.height()/2 - topY +adjustY);

        canvas.drawBitmap(deleteMarkBM, markerDeleteRect.left,markerDeleteRect.top, null);
    }

    public boolean pointInView(float x, float y) {
        // Edges are inclusive: a point exactly on any board edge counts as inside.
        if (x < 0) {
            return false;
        }
        if (x > mdoodle.getCenterWidth()) {
            return false;
        } else if (y < 0) {
            return false;
        } else if (y > mdoodle.getCenterHeight()) {
            return false;
        }
        return true;
    }

    public boolean isInMarkRect(float x, float y) {
        if (!isSelected()){
            return false;
        }
        // The touch is moved into the unrotated item frame so it can be compared with the padded
        // bounds from currentRect.
        PointF pointF = translatePoint(x, y);
        RectF itemRect = currentRect();
        float adjustX = getAdaptAdjustX();
        float adjustY = getAdaptAdjustY();
        RectF markRect = new RectF();

        float dx = 0;
        if (mdoodle!=null){
            float width = getBounds().width();
            // Same overflow rules as drawMarks, but without the preview scale factor.
            if ((getLocation().x + width + markerDeleteRect.width() / 2 + adjustX) > mdoodle.getCenterWidth()) {
                dx = adjustX + ((getLocation().x + width - (mdoodle.getCenterWidth())) +  markerDeleteRect.width() / 2);
            } else {
                dx = 0;
            }
        }

        float topY = 0;
        float bottomY = getLocation().y  - markerDeleteRect.height()/2 + adjustY;
        if (bottomY<0){
            topY = getLocation().y  - markerDeleteRect.height()/2 + adjustY;
        }else {
            topY = 0;
        }

        // With adaptEditLoc the center is half the right edge and half a mark height above the
        // top; otherwise it is the top-right corner.
        float markCenterX = getDeleteMarkCenterX(itemRect);
        float markCenterY = getDeleteMarkCenterY(itemRect);
        markRect.left = markCenterX - markerDeleteRect.width()/2-dx;
        markRect.right= markCenterX + markerDeleteRect.width()/2-dx;
        markRect.top= markCenterY - markerDeleteRect.height()/2-topY;
        markRect.bottom = markCenterY + markerDeleteRect.height()/2-topY;

        if (markRect.contains(pointF.x, pointF.y)){
            BoardLog.i(TAG, "click mark");
            // Records the hit for getRectClickType; the next selected redraw resets it to -1.
            type = 2;
            return true;
        }
        return false;
    }

    public boolean isInMark2Rect(float x, float y) {
        // There is no second mark, so this is always false.
        return false;
    }

    public void drawBoard(Canvas cavas, float[] f) {
        Path mPath = new Path();
        // Traces the corners top-left, top-right, bottom-right, bottom-left and back, the order
        // doDrawAtTheTop fills them in.
        mPath.moveTo(f[0],f[1]);
        mPath.lineTo(f[2], f[3]);
        mPath.lineTo(f[4], f[5]);
        mPath.lineTo(f[6], f[7]);
        mPath.lineTo(f[0],f[1]);
        cavas.drawPath(mPath, mBorderPaint);
    }
    @Override
    public void doDrawAtTheTop(Canvas canvas) {
        final float previewScale = getDoodle().getDoodleScale();
        final float x = getCenterX();
        final float y = getCenterY();

        if (isSelected()) {
            type = -1;
            int restoreCount = canvas.save();
            // Undoes the preview scale around the item center while the bounds are scaled up by
            // the same factor, so the frame and mark are drawn at screen size.
            canvas.scale(1 / previewScale, 1 / previewScale, x, y);
            mRectTemp.set(getBounds());
            DrawUtil.scaleRect(mRectTemp, previewScale, x, y);
            DrawUtil.transformPadding(mRectTemp, getDoodle().getUnitSize());

            // Entries 0 to 7 hold the four corners clockwise from top-left and 8 to 9 the center;
            // drawBoard and drawMarks read this unmapped array.
            photoCornersSrc[0] = mRectTemp.left; photoCornersSrc[1] = mRectTemp.top;
            photoCornersSrc[2] = mRectTemp.right; photoCornersSrc[3] = mRectTemp.top;
            photoCornersSrc[4] = mRectTemp.right; photoCornersSrc[5] = mRectTemp.bottom;
            photoCornersSrc[6] = mRectTemp.left; photoCornersSrc[7] = mRectTemp.bottom;
            photoCornersSrc[8] = mRectTemp.centerX(); photoCornersSrc[9]= mRectTemp.centerY();
            canvas.drawRect(mRectTemp, mBorderPaint);
            matrix.mapPoints(photoCorners, photoCornersSrc);
            drawBoard(canvas, photoCornersSrc);
            if (markerDeleteRect != null){
                drawMarks(canvas, photoCornersSrc);
            }
            canvas.restore();
            canvas.restoreToCount(restoreCount);
        }
    }

    public int getRectClickType() {
        return type;
    }

    public void setRectClickType(int type) {
        this.type = type;
    }

    public boolean isRotating() {
        return mIsRotating;
    }

    public void setIsRotating(boolean isRotating) {
        mIsRotating = isRotating;
    }


    protected float getAdaptAdjustX() {
        // Half the bounds width moves the mark from the right corner toward the middle of the top
        // edge.
        return !adaptEditLoc ? 0 : -getBounds().width()/2.0f;
    }

    protected float getAdaptAdjustY() {
        // Needs markerDeleteRect, which only the bitmap constructor sets.
        return !adaptEditLoc ? 0 : - markerDeleteRect.height()/2;
    }

    protected float getDeleteMarkCenterX(RectF r) {
        return !adaptEditLoc ? r.right : r.right /2;
    }

    protected float getDeleteMarkCenterY(RectF rectF) {
        return !adaptEditLoc ? rectF.top : rectF.top - markerDeleteRect.height()/2;
    }

}
