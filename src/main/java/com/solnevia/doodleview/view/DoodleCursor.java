/*
 * Draws a small marker at a fixed point of a doodle, either a scaled eraser bitmap or a solid red
 * dot inside a translucent red ring. The constructor counter-rotates the item against the doodle,
 * pivots it on its own point and enlarges its sizes on 4K screens. Bounds and background colour
 * are left empty, and isEraser picks which of the two drawings doDraw makes.
 */
package com.solnevia.doodleview.view;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;

import com.solnevia.doodleview.R;
import com.solnevia.doodleview.utils.DrawUtil;
import com.solnevia.doodleview.utils.Util;
import com.solnevia.doodleview.utils.ViewUtils;
import com.solnevia.doodleview.view.core.IDoodle;

public class DoodleCursor extends DoodleRotatableItemBase {

    private float mX;
    private float mY;
    public static final String ID_ERASER = "eraser";
    private String id;
    public String promptColor;
    private static Bitmap BM_ERASER;

    /**
     * Multiplier for stroke width and radii; it stays 2 unless the screen is 4K, where it becomes
     * screen width / 960, e.g. 3840 / 960 = 4.
     */
    private float mResScale = 2;

    public DoodleCursor(String id, IDoodle doodle, float x, float y) {
        // Passing the negated doodle rotation keeps the cursor upright on screen however the
        // doodle is turned.
        super(doodle, -doodle.getDoodleRotation(), x, y);
        setPen(DoodlePen.CURSOR);
        setId(id);
        setPivotX(x);
        setPivotY(y);
        mX = x;
        mY = y;
        // 4K分辨率适配
        if (ViewUtils.is4K()) {
            mResScale = ViewUtils.getScreenWidth(Util.getApp()) / 960f;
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


    public DoodleCursor(IDoodle doodle, float x, float y) {
        this(ID_ERASER, doodle, x, y);
    }

    /**
     * Decodes the drawable once and caches it in a static field shared by every cursor; scale is
     * 1/density, doubled on 4K, so density 2 gives 0.5, or 1.0 on 4K.
     */
    public static Bitmap getEraserBitmap() {
        if (BM_ERASER == null) {
            BM_ERASER = BitmapFactory.decodeResource(Util.getApp().getResources(), R.drawable.mark_eraser);
            Matrix matrix = new Matrix();
            float scale = 1.0f / ViewUtils.getDensity(Util.getApp());
            // 4K分辨率适配
            if (ViewUtils.is4K()) {
                scale *= 2;
            }
            matrix.postScale(scale, scale);
            BM_ERASER = Bitmap.createBitmap(BM_ERASER, 0, 0, BM_ERASER.getWidth(), BM_ERASER.getHeight(), matrix, false);
        }
        return BM_ERASER;
    }

    @Override
    protected void resetBounds(Rect bounds) {
    }

    @Override
    public int getBackgroundColor() {
        return 0;
    }

    public boolean isEraser() {
        return false;
    }

    @Override
    public void setBackgroundColor(int bgColor) {
    }

    public float getX() {
        return mX;
    }

    public float getY() {
        return mY;
    }

    /**
     * One Paint is reused for every draw, so doDraw sets style and colour again before each
     * circle.
     */
    private final Paint mPaint = new Paint();

    @Override
    public void doDraw(Canvas canvas) {
        if (isEraser()) {
            canvas.drawBitmap(getEraserBitmap(), getCenterX(), getCenterY(),
                    mPaint);
        } else {
            mPaint.setAntiAlias(true);
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setStrokeJoin(Paint.Join.ROUND);
            mPaint.setStrokeWidth(3 * mResScale);
            mPaint.setStyle(Paint.Style.STROKE);
            // translucent red outline
            mPaint.setColor(0x44FF0000);
            // The ring is drawn first so the solid dot paints over its inner half; with scale 2
            // the stroke is 6 wide around radius 12, and the dot has radius 10.
            DrawUtil.drawCircle(canvas, getCenterX(), getCenterY(),
                    6 * mResScale, mPaint);

            // fill the color
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(Color.RED);
            DrawUtil.drawCircle(canvas, getCenterX(), getCenterY(),
                    5 * mResScale, mPaint);
        }

    }
}
