/*
 * Draws a microphone level indicator in a 44-unit design space scaled to the measured width. A
 * green rounded bar fills from the bottom in proportion to the volume, which is capped at 90, and
 * the mic icon bitmap is drawn over it. setVolumeTarget animates the volume through an
 * ObjectAnimator on the "volume" property. setImageResource can instead show a fixed image that
 * replaces the bar until a non-negative target is set or the plain mic icon is chosen again.
 */
package com.zalmevik.tv.videoconference.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.content.res.AppCompatResources;

import com.zalmevik.tv.videoconference.R;

public class MicVolumeView extends View {

    private PaintFlagsDrawFilter mBitmapFilter;
    private Paint mPaint;
    /**
     * Side length of the square the icon is drawn into, taken from the measured width in onLayout.
     */
    private int mWidth = SCALE_WIDTH;
    /**
     * When positive, design coordinates are used unscaled and the canvas is shifted by this
     * amount.
     */
    private int mPadding = 0;
    private int mVolume = 60;

    /**
     * -1 means no override image, so the level bar and mic icon are drawn.
     */
    private int mResId = -1;
    private final RectF mRectRect = new RectF();
    private final RectF mVolRect = new RectF();
    private final RectF mBitmapRect = new RectF();

    private static final int SCALE_WIDTH = 44;
    /**
     * A volume of 90 or more fills the bar completely.
     */
    private static final float MAX_VOLUME = 90;

    public MicVolumeView(Context context) {
        this(context, null);
    }

    public MicVolumeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MicVolumeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(Color.WHITE);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        mWidth = getMeasuredWidth();
        // The bar spans (13,2) to (31,32) in design units. For example, a width of 88 gives a
        // scale of 2 and a rectangle of (26,4,62,64).
        mRectRect.set(getPx(13), getPx(2), getPx(31), getPx(32));
        mBitmapRect.set(0, 0, mWidth, mWidth);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBitmapFilter == null) {
            mBitmapFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        }
        // An override image is drawn alone, without the level bar or the mic icon.
        if (mResId > 0) {
            Drawable drawable = AppCompatResources.getDrawable(getContext(), mResId);
            if (drawable instanceof BitmapDrawable) {
                canvas.setDrawFilter(mBitmapFilter);
                canvas.drawBitmap(((BitmapDrawable) drawable).getBitmap(), null, mBitmapRect, mPaint);
            }
            return;
        }
        if (mPadding > 0) {
            canvas.translate(mPadding, mPadding);
        }
        if (mVolume > 0) {
            canvas.save();
            float px = getPx(1);
            mVolRect.set(mRectRect.left + px, mRectRect.top + px, mRectRect.right - px, mRectRect.bottom - px);
            // mVolRect becomes the unfilled top part. For volume 45 its height is half of the
            // inset height, and for volume 120 the cap at 90 makes it empty, so the whole bar
            // fills.
            mVolRect.bottom = mVolRect.top + mVolRect.height() * (1 - Math.min(mVolume, MAX_VOLUME) / MAX_VOLUME);
            // The DIFFERENCE clip removes that top region. Because the hole is inset by one unit,
            // the rounded rect keeps a thin green rim around the empty part.
            canvas.clipRect(mVolRect, Region.Op.DIFFERENCE);
            mPaint.setColor(Color.parseColor("#3cbe41"));
            mPaint.setStyle(Paint.Style.FILL);
            float rx = getPx(9);
            canvas.drawRoundRect(mRectRect, rx, rx, mPaint);
            canvas.restore();
        }

        Drawable drawable = AppCompatResources.getDrawable(getContext(), R.drawable.ic_mic_on_n);
        if (drawable instanceof BitmapDrawable) {
            canvas.setDrawFilter(mBitmapFilter);
            canvas.drawBitmap(((BitmapDrawable) drawable).getBitmap(), null, mBitmapRect, mPaint);
        }
    }

    /**
     * Converts design units to pixels at a scale of width/44. For example, a width of 66 gives a
     * scale of 1.5, so 10 units become 15 px.
     */
    private float getPx(int px) {
        if (mPadding > 0) {
            return px;
        }
        return px * (mWidth / (float) SCALE_WIDTH);
    }


    public void setVolumeTarget(int targetVolume) {
        // A negative target keeps any override image but still animates the stored volume.
        if (targetVolume >= 0) {
            mResId = -1;
        }
        // The volume animates over 100 ms from its current value to the target, and each step
        // redraws through setVolume.
        ObjectAnimator.ofInt(this, "volume", mVolume, targetVolume).setDuration(100).start();
    }

    private void setVolume(int volume) {
        mVolume = volume;
        invalidate();
    }

    public void setImageResource(int resId) {
        // Choosing the plain mic icon returns the view to bar mode with volume 0, an empty bar.
        // Any other id is drawn as a full override image.
        if (resId == R.drawable.ic_mic_on_n) {
            mResId = -1;
            setVolume(0);
        } else {
            mResId = resId;
            invalidate();
        }
    }
}
