/*
 * An image view for focus navigation that can draw its image as a circle and layer decorations
 * around it. onDraw paints in this order: an optional shadow when unfocused, then the image, then
 * a focus frame when focused or selected, then a translucent gray overlay when enabled. The image
 * is drawn normally, or for border type 1 cropped to a circle through a cached BitmapShader.
 * Border type 0 uses rect_focused as its frame, while type 1 picks a circle frame at draw time
 * from the measured height. Focus changes are passed to ViewUtil.setViewSize.
 */
package com.zalmevik.tv.videoconference.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.zalmevik.tv.videoconference.R;
import com.zalmevik.tv.videoconference.util.ViewUtil;

public class FocusImageView extends AppCompatImageView {

    private Drawable mDrawable;
    private Drawable mShadowDrawable;
    private Rect mRect;
    private boolean mGrayEffect;
    private Paint mPaint;
    private boolean mHasShadow;
    private int mDimen60;
    private int mDimen360;
    /**
     * 0 means rectangular content and frame, 1 means circular. It is read from the borderType
     * attribute and defaults to 0.
     */
    private int mBorderType;
    private Paint mPaintBitmap = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The bitmap the cached shader was built from. The shader is rebuilt only when getBitmap
     * returns a bitmap that is not equal to this one.
     */
    private Bitmap mRawBitmap;
    private BitmapShader mShader;
    private Matrix mMatrix = new Matrix();

    public FocusImageView(Context context) {
        this(context, null);
    }

    public FocusImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FocusImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FocusView);
        mBorderType = a.getInteger(R.styleable.FocusView_borderType, 0);
        if (mBorderType == 0) {
            mDrawable = getResources().getDrawable(R.drawable.rect_focused);
        }
        mHasShadow = a.getBoolean(R.styleable.FocusView_defaultShadow, true);
        a.recycle();
        mRect = new Rect();
        mDimen60 = getResources().getDimensionPixelOffset(R.dimen.px_60);
        mDimen360 = getResources().getDimensionPixelOffset(R.dimen.px_360);

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(getResources().getColor(R.color.color_60_000000));

        setOnFocusChangeListener((v, hasFocus) -> ViewUtil.setViewSize(v));
    }

    private void setCircleBorder() {
        if (mBorderType != 1) return;
        // A view exactly px_120 high gets the social_circle_focus_120 frame, and its shadow is
        // removed. Views of other heights keep whatever frame is already set.
        if (getMeasuredHeight() == getResources().getDimensionPixelOffset(R.dimen.px_120)) {
            mDrawable = getResources().getDrawable(R.drawable.social_circle_focus_120);
            mShadowDrawable = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        boolean focusShow = isFocused() || isSelected();
        setCircleBorder();
        Resources resources = getResources();

        if (!focusShow && mHasShadow && mShadowDrawable != null) {
            // A view px_60 high gets a 4 px shadow on every side. Any other height gets 6 px on
            // each side plus extra depth below: px_9 from px_360 up, px_7 otherwise.
            if (getHeight() == mDimen60) {
                mShadowDrawable.setBounds(-4, -4, getWidth() + 4, getHeight() + 4);
            } else {
                int dimenId;
                if (getHeight() >= mDimen360) {
                    dimenId = R.dimen.px_9;
                } else {
                    dimenId = R.dimen.px_7;
                }
                int schoolHeight = resources.getDimensionPixelSize(dimenId);
                mShadowDrawable.setBounds(-6, 0, getWidth() + 6, getHeight() + schoolHeight);
            }
            mShadowDrawable.draw(canvas);

        }
        if (mBorderType == 1) {
            getDrawingRect(mRect);
            Bitmap bitmap = getBitmap(getDrawable());
            if (bitmap != null) {
                // The circle's diameter is the shorter side of the view, and the circle is drawn
                // from the top-left corner.
                float min = Math.min(getWidth(), getHeight());
                if (mShader == null || !bitmap.equals(mRawBitmap)) {
                    mRawBitmap = bitmap;
                    mShader = new BitmapShader(mRawBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                }
                // Each axis is scaled to the diameter on its own. A 200x100 bitmap in an 80 px
                // circle is scaled by 0.4 and 0.8, so it is stretched to a square.
                mMatrix.setScale(min / bitmap.getWidth(), min / bitmap.getHeight());
                mShader.setLocalMatrix(mMatrix);
                mPaintBitmap.setShader(mShader);
                canvas.drawCircle(min / 2, min / 2, min / 2, mPaintBitmap);
            } else {
                // Drawables that are neither bitmaps nor plain colors fall back to normal
                // ImageView drawing.
                super.onDraw(canvas);
            }
        } else {
            super.onDraw(canvas);
        }
        if (focusShow && mDrawable != null) {
            // The frame extends 30 px past the left and right edges, 18 px above and 42 px below
            // the view.
            mDrawable.setBounds(-30, -18, getWidth() + 30, getHeight() + 42);
            mDrawable.draw(canvas);
        }

        // Drawn last, so the overlay covers both the image and the part of the focus frame inside
        // the view's bounds.
        drawGrayEffect(canvas);
    }

    protected void drawGrayEffect(Canvas canvas) {
        if (mGrayEffect) {
            if (mBorderType == 0) {
                Rect rect = new Rect(0, 0, getWidth(), getHeight());
                canvas.drawRect(rect, mPaint);
            } else {
                float width = getWidth() / 2f;
                // The circular overlay uses half the width as both its center and its radius.
                canvas.drawCircle(width, width, width, mPaint);
            }
        }
    }

    public void setGrayEffect(boolean gray) {
        mGrayEffect = gray;
        invalidate();
    }

    public void setBorderType(int type) {
        // Does not invalidate or load any drawable, so the new type is used from the next draw
        // onward.
        mBorderType = type;
    }

    private Bitmap getBitmap(Drawable drawable) {
        // A BitmapDrawable returns its own bitmap. A ColorDrawable is rendered into a new bitmap
        // the size of its bounds. Anything else yields null.
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        } else if (drawable instanceof ColorDrawable) {
            Rect bounds = drawable.getBounds();
            int width = bounds.right - bounds.left;
            int height = bounds.bottom - bounds.top;
            int color = ((ColorDrawable) drawable).getColor();
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawARGB(Color.alpha(color), Color.red(color), Color.green(color), Color.blue(color));
            return bitmap;
        }
        return null;
    }
}
