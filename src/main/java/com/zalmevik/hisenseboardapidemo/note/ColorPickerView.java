/*
 * Draws a two-part colour picker: a square on the left and a vertical bar on the right. The square
 * shows hues across and fades from white at the top to full hues at the bottom; the bar runs from
 * black through a chosen middle colour to white. A touch in the square samples the pixel under the
 * thumb and makes it the bar's middle colour. A touch in the bar moves the slider, and
 * getRightColor computes the colour at the slider's height from the same three stops the bar is
 * drawn with. Listeners receive that colour and both positions as ColorPickerDefaultData, which
 * initDefaultColor can later restore.
 */
package com.zalmevik.hisenseboardapidemo.note;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.zalmevik.hisenseboardapidemo.R;

/**
 * describe: color picker
 */
public class ColorPickerView extends View {
    public static final String TAG = "ColorPickerView";
    /**
     * leftMoveRect
     */
    private int mLeftWidth;
    /**
     * rightMoveRect
     */
    private int mRightWidth;
    /**
     * colorGradualRepresentsBitmap
     */
    private Bitmap mGradualBm;
    /**
     * View size chosen in onMeasure: the exact spec size, or 480 by 350 otherwise. All panel
     * geometry derives from these two values.
     */
    private int mWidth;
    private int mHeight;
    /**
     * colorPickerShowPointBitmap
     */
    private Bitmap mPointBm;
    /**
     * colorPickerPressPointBitmap
     */
    private Bitmap mPointPressBm;
    /**
     * initKeyPositionPoint radius
     */
    private float mPointRadius;
    /**
     * switchShowBitmap
     */
    private Bitmap mSwitchBm;
    /**
     * switchPressedBitmap
     */
    private Bitmap mSwitchPressBm;

    /**
     * Centre of the thumb in the square, in view coordinates. proofLeft keeps it between MARGIN
     * and MARGIN + mLeftWidth on both axes.
     */
    private PointF mLeftPoint;
    /**
     * Slider position on the bar. Only its y affects drawing and colour; x is just carried into
     * the reported data.
     */
    private PointF mRightPoint;
    /**
     * Its colour is the bar's current middle colour and its shader is the bar's gradient. onDraw
     * reads the colour back on every frame.
     */
    private Paint mRightPaint;
    /**
     * right move rect color bar
     */
    private int[] mRightColors;
    private Paint mBitmapPaint;
    /**
     * current color, only initialized first time to onTouchEvent()
     */
    private int mColor = Integer.MAX_VALUE;
    /**
     * the color changes monitor
     */
    private OnColorChangedListener mChangedListener;
    /**
     * left move rect press state
     */
    private boolean mLeftMove = false;
    /**
     * right move rect press state
     */
    private boolean mRightMove = false;


    /**
     * Half the switch height and a quarter of its width. They centre the switch on the slider's y
     * and on the bar, which is half as wide as the switch.
     */
    private float mSwitchHalfHeight;
    private float mSwitchQuarterWidth;
    private Context mContext;

    //default gap and small rect gap
    private static final int MARGIN = 24;

    public ColorPickerView(Context context) {
        this(context, null);
    }

    /**
     * mContext must be set before initPaint, which loads its bitmaps through it.
     */
    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initPaint();
        ColorPickerDefaultData defaultData = new ColorPickerDefaultData();
        init(defaultData);
    }

    public void setOnColorChangedListener(OnColorChangedListener l) {
        mChangedListener = l;
    }

    /**
     * color change listener
     */
    public interface OnColorChangedListener {
        /**
         * current color changes
         *
         * @param color   current color
         * @param temData color picker positions data
         */
        void onColorChanged(int color, ColorPickerDefaultData temData);
    }

    /**
     * Builds the paints and loads the thumb and switch bitmaps. The bar width mRightWidth is half
     * the switch bitmap's width, so the switch overhangs the bar by a quarter of its width on each
     * side.
     */
    private void initPaint() {

        mRightPaint = new Paint();
        mRightPaint.setStyle(Paint.Style.FILL);
        mRightPaint.setStrokeWidth(1);


        // The bar has three stops: black at the top and white at the bottom. Slot 1 holds the
        // chosen colour, which onDraw or a touch in the square fills in.
        mRightColors = new int[3];
        mRightColors[0] = 0xff000000;
        mRightColors[2] = 0xffffffff;

        mBitmapPaint = new Paint();
        mBitmapPaint.setDither(true);
        mBitmapPaint.setStrokeJoin(Paint.Join.ROUND);
        mBitmapPaint.setStrokeCap(Paint.Cap.ROUND);


        Resources res = mContext.getResources();
        mPointBm = BitmapFactory.decodeResource(res, R.drawable.color_picker_point);
        mPointPressBm = BitmapFactory.decodeResource(res, R.drawable.color_picker_point_press);
        // The integer division happens before the float conversion, so an odd width of 31 gives a
        // radius of 15.
        mPointRadius = mPointBm.getWidth() / 2;

        mSwitchBm = BitmapFactory.decodeResource(res, R.drawable.color_picker_switch);
        mSwitchPressBm = BitmapFactory.decodeResource(res, R.drawable.color_picker_switch);

        mSwitchHalfHeight = mSwitchBm.getHeight() / 2;
        mSwitchQuarterWidth = mSwitchBm.getWidth() / 4;
        mRightWidth = mSwitchBm.getWidth() / 2;
    }

    /**
     * Applies the positions and colour from the data; null data is ignored. This method neither
     * redraws nor notifies the listener, and initDefaultColor adds both.
     */
    public void init(ColorPickerDefaultData temData) {
        if (temData != null) {
            mLeftPoint = new PointF(temData.getTopX(), temData.getTopY());
            mRightPoint = new PointF(temData.getBottomX(), temData.getBottomY());
            mRightPaint.setColor(temData.getColor());
            Log.i(TAG, "init, leftPoint:" + mLeftPoint + ", rightPoint:" + mRightPoint + ", color:" + mRightPaint.getColor());
        }
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        Log.i(TAG, "init onDraw, leftPoint:" + mLeftPoint + ", rightPoint:" + mRightPoint);
        // Stretches the cached gradient into the square from (MARGIN, MARGIN) to (MARGIN +
        // mLeftWidth, mHeight - MARGIN). With the default height of 350, that spans 24 to 326 on
        // both axes.
        Rect rectF = new Rect(MARGIN, MARGIN, mLeftWidth + MARGIN, mHeight - MARGIN);
        canvas.drawBitmap(getGradual(), null, rectF, mBitmapPaint);

        // Copying the paint colour into the middle stop lets a colour set by init reach both the
        // drawn bar and getRightColor. The shader is rebuilt on every frame because the stops may
        // have changed.
        mRightColors[1] = mRightPaint.getColor();
        // Builds a vertical gradient down the bar's centre line. The null positions space the
        // three stops evenly, which is the layout getRightColor's piecewise interpolation mirrors.
        Shader mShader = new LinearGradient(mWidth - MARGIN - mRightWidth / 2, MARGIN, mWidth - MARGIN - mRightWidth / 2, mHeight - MARGIN, mRightColors, null, Shader.TileMode.MIRROR);
        mRightPaint.setShader(mShader);

        canvas.drawRoundRect(new RectF(mWidth - MARGIN - mRightWidth, MARGIN, mWidth - MARGIN, mHeight - MARGIN), 6, 6, mRightPaint);

        Resources resources = mContext.getResources();

        // The bitmaps are decoded again here if onDetachedFromWindow recycled and cleared them, so
        // a re-attached view can still draw.
        if (mLeftMove) {
            if (mPointBm == null) {
                mPointBm = BitmapFactory.decodeResource(resources, R.drawable.color_picker_point);
            }
            canvas.drawBitmap(mPointBm, mLeftPoint.x - mPointRadius, mLeftPoint.y - mPointRadius, mBitmapPaint);
        } else {
            if (mPointPressBm == null) {
                mPointPressBm = BitmapFactory.decodeResource(resources, R.drawable.color_picker_point_press);
            }
            canvas.drawBitmap(mPointPressBm, mLeftPoint.x - mPointRadius, mLeftPoint.y - mPointRadius, mBitmapPaint);
        }

        // The switch's left edge sits a quarter of its width left of the bar, and the bar is half
        // the switch's width, so the switch is centred on the bar. Vertically it is centred on
        // mRightPoint.y.
        if (mRightMove) {
            if (mSwitchBm == null) {
                mSwitchBm = BitmapFactory.decodeResource(resources, R.drawable.color_picker_switch);
            }
            canvas.drawBitmap(mSwitchBm, mWidth - MARGIN - mRightWidth - mSwitchQuarterWidth, mRightPoint.y - mSwitchHalfHeight, mBitmapPaint);
        } else {
            if (mSwitchPressBm == null) {
                mSwitchPressBm = BitmapFactory.decodeResource(resources, R.drawable.color_picker_switch);
            }
            canvas.drawBitmap(mSwitchPressBm, mWidth - MARGIN - mRightWidth - mSwitchQuarterWidth, mRightPoint.y - mSwitchHalfHeight, mBitmapPaint);
        }

    }

    /**
     * Any mode other than EXACTLY, including AT_MOST, falls back to 480 by 350. The square's side
     * is the height minus both margins, for example 350 - 48 = 302, so the square and the bar
     * share the same vertical span.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);

        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
        if (widthSpecMode == MeasureSpec.EXACTLY) {
            mWidth = widthSpecSize;
        } else {
            mWidth = 480;
        }

        if (heightSpecMode == MeasureSpec.EXACTLY) {
            mHeight = heightSpecSize;
        } else {
            mHeight = 350;
        }

        mLeftWidth = mHeight - 2 * MARGIN;
        setMeasuredDimension(mWidth, mHeight);
    }

    /**
     * Returns true for every event, so the whole gesture stays with this view. Both points'
     * coordinates are captured first, and only the touched panel updates its copies; the other
     * panel's values go into the reported data unchanged. The square wins when both hit tests
     * pass.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        int mLeftX = (int) mLeftPoint.x;
        int mLeftY = (int) mLeftPoint.y;
        int mRightX = (int) mRightPoint.x;
        int mRightY = (int) mRightPoint.y;
        boolean inLeft = inLeftPanel(x, y);
        boolean inRight = inRightPanel(x, y);

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                if (inLeft) {
                    mLeftMove = true;
                    proofLeft(x, y);
                    mLeftX = (int) mLeftPoint.x;
                    mLeftY = (int) mLeftPoint.y;
                    // Subtracting MARGIN turns view coordinates into bitmap coordinates. For
                    // example, a thumb at (89, 146) samples pixel (65, 122).
                    int color = getLeftColor(mLeftX - MARGIN, mLeftY - MARGIN);
                    mRightPaint.setColor(color);
                    // Setting both the paint and the middle stop keeps the bar and getRightColor
                    // in step before the next onDraw.
                    mRightColors[1] = color;
                } else if (inRight) {
                    mRightMove = true;
                    proofRight(x, y);
                    mRightX = (int) mRightPoint.x;
                    mRightY = (int) mRightPoint.y;
                }
                invalidate();
                // The reported colour is always read off the bar at the slider's height, so
                // dragging in the square also changes it through the new middle stop. The listener
                // is called only on the first touch, while mColor still holds Integer.MAX_VALUE,
                // or when the colour differs from the last one reported.
                int rightColor = getRightColor(mRightY - MARGIN);
                //first trigger land
                if (mColor == Integer.MAX_VALUE || mColor != rightColor) {
                    mColor = rightColor;
                    if (mChangedListener != null) {
                        ColorPickerDefaultData temData = new ColorPickerDefaultData(mColor, mLeftX, mLeftY, mRightX, mRightY);
                        mChangedListener.onColorChanged(mColor, temData);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // On release or cancel, the listener is called whenever one is set, even if the
                // colour did not change. It receives the positions captured at the top of this
                // method.
                mLeftMove = false;
                mRightMove = false;
                invalidate();
                if (mChangedListener != null) {
                    int endColor = getRightColor(mRightPoint.y - MARGIN);
                    ColorPickerDefaultData temData = new ColorPickerDefaultData(endColor, mLeftX, mLeftY, mRightX, mRightY);
                    mChangedListener.onColorChanged(endColor, temData);
                }
                break;
        }
        return true;
    }

    /**
     * Frees only the bitmaps; the paints, points and colour stops stay. On re-attach, onDraw
     * decodes the bitmaps again and getGradual rebuilds the square.
     */
    @Override
    protected void onDetachedFromWindow() {
        if ((mGradualBm != null) && !mGradualBm.isRecycled()) {
            mGradualBm.recycle();
            mGradualBm = null;
        }
        if ((mPointBm != null) && !mPointBm.isRecycled()) {
            mPointBm.recycle();
            mPointBm = null;
        }
        if ((mPointPressBm != null) && !mPointPressBm.isRecycled()) {
            mPointPressBm.recycle();
            mPointPressBm = null;
        }
        if ((mSwitchBm != null) && !mSwitchBm.isRecycled()) {
            mSwitchBm.recycle();
            mSwitchBm = null;
        }

        if ((mSwitchPressBm != null) && !mSwitchPressBm.isRecycled()) {
            mSwitchPressBm.recycle();
            mSwitchPressBm = null;
        }
        super.onDetachedFromWindow();
    }

    /**
     * gradual color represent bitmap
     *
     * @return Bitmap
     */
    private Bitmap getGradual() {
        // The bitmap is built on the first call and cached. Its size comes from the measured
        // mLeftWidth and mHeight, so onMeasure must have run first, because createBitmap rejects a
        // zero size. Hues cycle red, yellow, green, cyan, blue and magenta horizontally, with
        // white to black running vertically. SCREEN blending turns the top row white and leaves
        // the bottom row as pure hues.
        if (mGradualBm == null) {
            Paint paint = new Paint();
            paint.setStrokeWidth(1);
            paint.setDither(true);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeCap(Paint.Cap.ROUND);
            mGradualBm = Bitmap.createBitmap(mLeftWidth, mHeight - 2 * MARGIN, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(mGradualBm);
            mGradualBm.eraseColor(0x00000000);

            int w = mGradualBm.getWidth();
            int h = mGradualBm.getHeight();
            // Both sides equal mHeight - 2 * MARGIN, so the bitmap is square and this assignment
            // leaves mLeftWidth unchanged.
            mLeftWidth = h;

            int[] colors = {0xffff0000, 0xffffff00, 0xff00ff00, 0xff00ffff, 0xff0000ff, 0xffff00ff};

            LinearGradient mShader1 = new LinearGradient(0, h / 2, w, h / 2, colors, null, Shader.TileMode.REPEAT);
            LinearGradient mShader2 = new LinearGradient(w / 2, 0, w / 2, h, 0xffffffff, 0xff000000, Shader.TileMode.CLAMP);

            paint.setShader(new ComposeShader(mShader1, mShader2, PorterDuff.Mode.SCREEN));
            canvas.drawRect(0, 0, w, h, paint);
        }
        return mGradualBm;
    }

    /**
     * left move rect contains location judgement
     *
     * @param x
     * @param y
     * @return
     */
    private boolean inLeftPanel(float x, float y) {
        // The hit area covers the left margin, the square and half a margin to its right, over the
        // full height. For a square of side 302, that is 0 < x < 338.
        return 0 < x && x < MARGIN + mLeftWidth + MARGIN / 2 && 0 < y && y < mHeight;
    }

    /**
     * right move rect contains location judgement
     *
     * @param x
     * @param y
     * @return
     */
    private boolean inRightPanel(float x, float y) {
        // Mirror of inLeftPanel for the bar: it runs from half a margin left of the bar's left
        // edge to the view's right edge.
        return mWidth - MARGIN - mRightWidth - MARGIN / 2 < x && x < mWidth && 0 < y && y < mHeight;
    }

    /**
     * Clamps the touch into the square, so a drag that leaves the square keeps the thumb on its
     * edge. The lower bound of MARGIN keeps getLeftColor's offsets from going negative.
     */
    private void proofLeft(float x, float y) {
        if (x < MARGIN) {
            mLeftPoint.x = MARGIN;
        } else if (x > mLeftWidth + MARGIN) {
            mLeftPoint.x = mLeftWidth + MARGIN;
        } else {
            mLeftPoint.x = x;
        }


        if (y < MARGIN) {
            mLeftPoint.y = MARGIN;
        } else if (y > mHeight - MARGIN) {
            mLeftPoint.y = mHeight - MARGIN;
        } else {
            mLeftPoint.y = y;
        }
    }

    private void proofRight(float x, float y) {
        if (x < MARGIN) {
            mRightPoint.x = MARGIN;
        } else if (x > mLeftWidth + MARGIN) {
            mRightPoint.x = mLeftWidth + MARGIN;
        } else {
            mRightPoint.x = x;
        }


        // Clamping y to the bar's span means getRightColor receives a value from 0 to mHeight - 2
        // * MARGIN.
        if (y < MARGIN) {
            mRightPoint.y = MARGIN;
        } else if (y > mHeight - MARGIN) {
            mRightPoint.y = mHeight - MARGIN;
        } else {
            mRightPoint.y = y;
        }
    }

    /**
     * get left color
     *
     * @param x
     * @param y
     * @return
     */
    private int getLeftColor(float x, float y) {
        // Only the upper bounds need clamping. proofLeft lets the offset reach mLeftWidth, one
        // past the last pixel, so for a side of 302 the offset 302 becomes 301.
        Bitmap bitmap = getGradual();
        int intX = (int) x;
        int intY = (int) y;
        if (intX >= bitmap.getWidth()) {
            intX = bitmap.getWidth() - 1;
        }
        if (intY >= bitmap.getHeight()) {
            intY = bitmap.getHeight() - 1;
        }
        return bitmap.getPixel(intX, intY);
    }

    /**
     * inverse right move rect color
     *
     * @param y
     * @return
     */
    private int getRightColor(float y) {
        // Interpolates linearly over the bar's two halves: the top half runs from black to the
        // middle stop, and the bottom half from the middle stop to white. This matches the evenly
        // spaced gradient that onDraw paints. With the default height, h = 302 and hh = 151. A y
        // of 75.5 falls in the top half and gives k = 0.5, so a middle stop with red 140 yields
        // red 0 + round(0.5 * 140) = 70.
        int color;
        int colorA;
        int colorB;
        float h = mHeight - 2 * MARGIN;
        float hh = h / 2f;
        if (y < hh) {
            colorA = mRightColors[0];
            colorB = mRightColors[1];
        } else {
            colorA = mRightColors[1];
            colorB = mRightColors[2];
            // Shifting y makes k run from 0 to 1 again within the bottom half. At y = h, k is 1,
            // which gives pure white.
            y -= hh;
        }

        float k = y / hh;

        int a = ave(Color.alpha(colorA), Color.alpha(colorB), k);
        int r = ave(Color.red(colorA), Color.red(colorB), k);
        int g = ave(Color.green(colorA), Color.green(colorB), k);
        int b = ave(Color.blue(colorA), Color.blue(colorB), k);
        color = Color.argb(a, r, g, b);
        return color;
    }

    /**
     * Moves a fraction p of the way from s to d, rounding to the nearest integer. A p of 0 returns
     * s, and a p of 1 returns d.
     */
    private int ave(int s, int d, float p) {
        return s + Math.round(p * (d - s));
    }

    /**
     * release bitmaps and drawing params
     */
    public void cleanParams() {
        // Unlike onDetachedFromWindow, this also drops the paints, colour stops and points. After
        // this call, the view cannot draw or handle touches.
        if ((mGradualBm != null)) {
            mGradualBm.recycle();
            mGradualBm = null;
        }

        mRightPaint = null;
        mRightColors = null;
        mBitmapPaint = null;

        if ((mPointBm != null)) {
            mPointBm.recycle();
            mPointBm = null;
        }

        if ((mPointPressBm != null)) {
            mPointPressBm.recycle();
            mPointPressBm = null;
        }

        mLeftPoint = null;

        if ((mSwitchBm != null)) {
            mSwitchBm.recycle();
            mSwitchBm = null;
        }

        if ((mSwitchPressBm != null)) {
            mSwitchPressBm.recycle();
            mSwitchPressBm = null;
        }


        mRightPoint = null;
    }

    /**
     * initload default color and position point
     *
     * @param temData
     */
    public void initDefaultColor(ColorPickerDefaultData temData) {
        // Notifies the listener with the colour stored in the data, not a colour recomputed from
        // the bar, and then redraws. With null data, only the redraw happens.
        init(temData);
        if (mChangedListener != null && temData != null) {
            mChangedListener.onColorChanged(temData.getColor(), temData);
        }
        invalidate();
    }
}
