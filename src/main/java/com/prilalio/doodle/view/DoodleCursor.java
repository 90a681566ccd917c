/*
 * A doodle item that marks a pointer position. update moves both the pivot and the stored x/y, and
 * doDraw paints at the item's center either a cached, rescaled eraser bitmap or a red dot with a
 * translucent ring. Sizes are multiplied by mResScale, which grows with screen width on 4K
 * displays. With isEraser returning false here, the dot branch is the one that runs.
 */
package com.prilalio.doodle.view;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;

import com.prilalio.doodle.R;
import com.prilalio.doodle.utils.DrawUtil;
import com.prilalio.doodle.utils.Util;
import com.prilalio.doodle.utils.ViewUtils;
import com.prilalio.doodle.view.core.IDoodle;

public class DoodleCursor extends DoodleRotatableItemBase {

    /**
     * Shared by all instances; decoded and scaled on the first getEraserBitmap call, then reused.
     */
    private static Bitmap BM_ERASER = null;
    public static final String ID_ERASER = "eraser";

    private String id;
    /**
     * Default 2; on 4K screens it becomes screen width / 960, e.g. 3840 / 960 = 4.
     */
    private float mResScale = 2;
    private final Paint mPaint = new Paint();
    private float mX, mY;

    public DoodleCursor(String id, IDoodle doodleView, float x, float y) {

        // The rotation given to the base is the negative of the view's current rotation.
        super(doodleView, -doodleView.getDoodleRotation(), x, y);

        setPen(DoodlePen.CURSOR);
        setId(id);

        setPivotX(x);
        setPivotY(y);

        mX = x;
        mY = y;

        if(ViewUtils.is4K()) {
            mResScale = (float) ViewUtils.getScreenWidth(Util.getApp()) / 960f;
        }

    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public void setId(String id) {
        this.id = id;
    }

    /**
     * Keeps the pivot and mX/mY in step; getX and getY read the latter.
     */
    public void update(float x, float y) {
        setPivotX(x);
        setPivotY(y);
        mX = x;
        mY = y;
    }


    public DoodleCursor(IDoodle doodleView, float x, float y) {
        this(ID_ERASER, doodleView, x, y);
    }

    public static Bitmap getEraserBitmap() {
        if (BM_ERASER == null) {
            BM_ERASER = BitmapFactory.decodeResource(Util.getApp().getResources(), R.drawable.mark_eraser);
            Matrix matrix = new Matrix();
            // E.g. density 2 gives 0.5, and a 4K screen doubles that to 1.
            float scale = 1f / ViewUtils.getDensity(Util.getApp());
            if(ViewUtils.is4K()) {
                scale *= 2;
            }
            matrix.postScale(scale, scale);

            // The scaled copy replaces the decoded bitmap in the cache.
            BM_ERASER = Bitmap.createBitmap(BM_ERASER, 0, 0, BM_ERASER.getWidth(), BM_ERASER.getHeight(), matrix, false);
        }
        return BM_ERASER;
    }

    public float getX(){
        return mX;
    }

    public float getY(){
        return mY;
    }

    @Override
    protected void resetBounds(Rect bounds) {
    }

    @Override
    public int getBackgroundColor() {
        return 0;
    }

    @Override
    public void setBackgroundColor(int color) {

    }

    public String promptColor;
    public boolean isEraser(){
        return false;
    }

    @Override
    public void doDraw(Canvas canvas) {

        if(isEraser()) {

            // The bitmap's top-left corner, not its middle, lands on the center point.
            canvas.drawBitmap(getEraserBitmap(), getCenterX(), getCenterY(), mPaint);

        }else{
            mPaint.setAntiAlias(true);
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setStrokeJoin(Paint.Join.ROUND);
            mPaint.setStrokeWidth(3 * mResScale);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(0x44FF0000);
            DrawUtil.drawCircle(canvas, this.getCenterX(), this.getCenterY(), 6 * mResScale, mPaint);

            // With scale 1 the ring stroke spans radius 4.5 to 7.5, so this radius-5 disc covers
            // its inner part and leaves a translucent halo.
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(0xFFFF0000);
            DrawUtil.drawCircle(canvas, this.getCenterX(), this.getCenterY(), 5 * mResScale, mPaint);
        }
    }

}
