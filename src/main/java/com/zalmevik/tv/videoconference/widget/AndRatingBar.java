/*
 * Draws a horizontal row of rating slots and fills them up to a possibly fractional score. The
 * empty drawable is painted in every slot. A fill drawable, rendered once into a slot-sized
 * bitmap, is then painted through a clamped BitmapShader, so a rectangle of any width reveals that
 * much of the fill. setStarMark rounds the score and invalidates, and onDraw turns the score into
 * whole filled slots plus one partial slot. The view measures itself to fit exactly the slots and
 * gaps, whatever the parent's measure specs.
 */
package com.zalmevik.tv.videoconference.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.zalmevik.conference.util.AppExitManager;
import com.zalmevik.tv.videoconference.R;
import com.zalmevik.tv.videoconference.activity.MeetingActivity;
import com.zalmevik.tv.videoconference.util.TvUtil;

public class AndRatingBar extends View {
    /**
     * Current score. The drawn fill matches it: 2.5 fills two slots and half of the third.
     */
    private float mStarMark = 0;
    private int mStarCount;
    private int mStarDistance;

    private int mWidth;
    private int mHight;

    private Drawable mStarEmptyDrawable;
    private Bitmap mStarFillBitmap;
    private Paint mPaint;
    private boolean isInteger = false;

    public AndRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public AndRatingBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.AndRatingBar);

        mStarDistance = (int) mTypedArray.getDimension(R.styleable.AndRatingBar_starDistance, getResources().getDimension(R.dimen.px_10));
        // Slot size must be read before the fill bitmap is built, because drawableToBitmap renders
        // at mWidth by mHight. The defaults are px_34 by px_24 with nine slots.
        mWidth = (int) mTypedArray.getDimension(R.styleable.AndRatingBar_starWidth, getResources().getDimensionPixelSize(R.dimen.px_34));
        mHight = (int) mTypedArray.getDimension(R.styleable.AndRatingBar_starHeight, getResources().getDimensionPixelSize(R.dimen.px_24));
        mStarCount = mTypedArray.getInteger(R.styleable.AndRatingBar_starCount, 9);

        mStarEmptyDrawable = mTypedArray.getDrawable(R.styleable.AndRatingBar_starEmpty);
        boolean isMeetingOpen = AppExitManager.getInstance().find(MeetingActivity.class) != null;
        // On TvUtil.isXZTW() devices with a MeetingActivity instance present, the fill comes from
        // shape_voice_select instead of the starFill attribute.
        if (TvUtil.isXZTW() && isMeetingOpen) {
            mStarFillBitmap = drawableToBitmap(getResources().getDrawable(R.drawable.shape_voice_select));
        } else {
            mStarFillBitmap = drawableToBitmap(mTypedArray.getDrawable(R.styleable.AndRatingBar_starFill));
        }

        mTypedArray.recycle();

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        // Without a fill bitmap no shader is set, and onDraw then returns before drawing anything.
        if (mStarFillBitmap != null)
            mPaint.setShader(new BitmapShader(mStarFillBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
    }

    public void setInteger(boolean integer) {
        isInteger = integer;
    }

    public void setStarMark(float starMark) {
        if (isInteger) {
            // Integer mode rounds up, so 2.1 becomes 3. Otherwise one decimal is kept: 2.34 gives
            // round(23.4) = 23, so 2.3.
            mStarMark = (int) Math.ceil(starMark);
        } else {
            mStarMark = Math.round(starMark * 10) * 1.0f / 10;
        }
        invalidate();
    }

    public float getStarMark() {
        return mStarMark;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Width covers every slot plus the gaps between them. Nine slots 34 px wide with 10 px
        // gaps give 9*34 + 8*10 = 386 px.
        setMeasuredDimension(mWidth * mStarCount + mStarDistance * (mStarCount - 1), mHight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (mStarFillBitmap == null || mStarEmptyDrawable == null)
            return;

        for (int i = 0; i < mStarCount; i++) {
            mStarEmptyDrawable.setBounds((mStarDistance + mWidth) * i, 0, (mStarDistance + mWidth) * i + mWidth, mHight);
            mStarEmptyDrawable.draw(canvas);
        }

        if (mStarMark > 1) {
            canvas.drawRect(0, 0, mWidth, mHight, mPaint);
            if (mStarMark - (int) mStarMark == 0) {
                for (int i = 1; i < mStarMark; i++) {
                    // The canvas is translated one slot pitch at a time instead of offsetting the
                    // rectangle. The shader is positioned in canvas coordinates, so it has to move
                    // with each slot to stay aligned with the fill bitmap.
                    canvas.translate(mStarDistance + mWidth, 0);
                    canvas.drawRect(0, 0, mWidth, mHight, mPaint);
                }
            } else {
                // For a fractional score such as 3.5, the first slot is already drawn, and this
                // loop adds i = 1 and 2 (both below 2.5). The partial slot follows, giving three
                // full slots and half of the fourth.
                for (int i = 1; i < mStarMark - 1; i++) {
                    canvas.translate(mStarDistance + mWidth, 0);
                    canvas.drawRect(0, 0, mWidth, mHight, mPaint);
                }

                canvas.translate(mStarDistance + mWidth, 0);
                // The fraction is rounded to one decimal again, so 3.47 fills 0.5 of a slot width.
                canvas.drawRect(0, 0, Math.round((mStarMark - (int) mStarMark) * 10) * 1.0f / 10 * mWidth, mHight, mPaint);
            }

        } else {
            // A score of 1 or less fills only the first slot in proportion: 0.4 fills 40 percent
            // of its width, and 0 draws nothing.
            canvas.drawRect(0, 0, mWidth * mStarMark, mHight, mPaint);
        }
    }

    private Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null)
            return null;

        Bitmap bitmap = Bitmap.createBitmap(mWidth, mHight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, mWidth, mHight);
        drawable.draw(canvas);
        return bitmap;
    }
}
