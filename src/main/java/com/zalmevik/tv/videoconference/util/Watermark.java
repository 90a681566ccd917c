/*
 * Draws a repeated, rotated text watermark over a view hierarchy, kept as one process-wide
 * instance. The constructor takes default colours and text size from resources and sets a rotation
 * of -45. The setters change these and return the same instance for chaining. show copies the
 * current settings into a new WatermarkDrawable. It installs that drawable as the background of a
 * full-size FrameLayout tagged with TAG, reusing such a layout if one is already under the root,
 * and brings it to the front. hide only swaps that background for a transparent one; the layout
 * stays in place until the next show.
 */
package com.zalmevik.tv.videoconference.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.tv.videoconference.R;

import java.lang.ref.WeakReference;

public class Watermark {
    private static final String TAG = "Watermark";
    private int mTextColor;
    private int mStrokeTextColor;
    private int mTextSize;
    private float mRotation;
    private String mText = "";
    /**
     * Application context, read at draw time for the tiling dimensions.
     */
    private Context mContext;

    private WeakReference<View> mMarkLayout;
    private static volatile Watermark sInstance;

    private Watermark(Context context) {
        Resources resources = context.getResources();
        mTextColor = resources.getColor(R.color.color_15_d8d8d8);
        mStrokeTextColor = resources.getColor(R.color.color_15_888888);
        mTextSize = resources.getDimensionPixelSize(R.dimen.px_30);
        mRotation = -45;
        mContext = context.getApplicationContext();
    }

    /**
     * Only the first call's context is used; once the instance exists, later contexts are ignored.
     */
    public static Watermark getInstance(Context context) {
        if (sInstance == null) {
            synchronized (Watermark.class) {
                sInstance = new Watermark(context);
            }
        }
        return sInstance;
    }

    public Watermark setText(String text) {
        mText = text;
        return sInstance;
    }

    public Watermark setTextColor(int textColor) {
        mTextColor = textColor;
        return sInstance;
    }

    public Watermark setTextSize(int textSize) {
        mTextSize = textSize;
        return sInstance;
    }

    public Watermark setRotation(float rotation) {
        mRotation = rotation;
        return sInstance;
    }

    public void show(Activity activity) {
        final ViewGroup rootView = activity.findViewById(android.R.id.content);
        show(rootView);
    }

    public void show(ViewGroup rootView) {
        if (rootView == null) {
            LogUtil.i(TAG, "rootView is empty");
            return;
        }
        // Settings are copied here, so setters called after show take effect only on the next
        // show.
        WatermarkDrawable shadow = new WatermarkDrawable();
        shadow.mText = mText;
        shadow.mTextColor = mTextColor;
        shadow.mStrokeTextColor = mStrokeTextColor;
        shadow.mTextSize = mTextSize;
        shadow.mRotation = mRotation;

        // Looking the layout up by TAG keeps repeated show calls on one root from stacking
        // overlays.
        View layout = rootView.findViewWithTag(TAG);
        if (layout == null) {
            layout = new FrameLayout(rootView.getContext());
            layout.setTag(TAG);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            layout.setLayoutParams(params);
        }
        // Held weakly, so the singleton does not keep a destroyed Activity's view tree alive.
        mMarkLayout = new WeakReference<>(layout);
        layout.setBackground(shadow);
        // addView throws if the view already has a parent, which a layout found by tag has, so it
        // is detached first.
        ViewUtil.removeParent(layout);
        rootView.addView(layout);
        // Brought to front so the watermark draws above views added to the root earlier.
        layout.bringToFront();
    }

    public void hide() {
        // A cleared weak reference, or no earlier show, leaves nothing to hide.
        View layout = mMarkLayout != null ? mMarkLayout.get() : null;
        if (null != layout) {
            layout.setBackground(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    private class WatermarkDrawable extends Drawable {
        private Paint mPaint;
        private Paint mStrokePaint;
        private float mRotation;
        private String mText;
        private int mTextColor;
        private int mStrokeTextColor;
        private int mTextSize;

        public WatermarkDrawable() {
            mPaint = new Paint();
            mStrokePaint = new Paint();
        }

        @Override
        public void draw(@NonNull Canvas canvas) {
            // The tiling area comes from fixed dimension resources, not the canvas bounds, and its
            // diagonal sets both the row spacing and the horizontal gap. For a width of 1920 and a
            // height of 1080, hypotenuse is 2202 and each step is 2202 / 7 = 314.
            Resources resources = mContext.getResources();
            int width = resources.getDimensionPixelOffset(R.dimen.px_1920);
            int height = resources.getDimensionPixelOffset(R.dimen.px_1080);
            int hypotenuse = (int) Math.sqrt(width * width + height * height);

            mPaint.setColor(mTextColor);
            mPaint.setTextSize(mTextSize);
            mPaint.setAntiAlias(true);
            mStrokePaint.setColor(mStrokeTextColor);
            mStrokePaint.setTextSize(mTextSize);
            mStrokePaint.setAntiAlias(true);

            float textWidth = mPaint.measureText(mText);

            // 画背景
            canvas.drawColor(Color.TRANSPARENT);
            // Rotation is about the canvas origin, so each row starts at -width to still cover the
            // view after the turn.
            canvas.rotate(mRotation);
            // 逐行平铺文字，奇数行错开一个文字宽度
            int k = 0;
            // With a step of 314 and a hypotenuse of 2202, the rows sit at y = 314, 628 and so on
            // up to 2198: seven rows.
            for (int i = hypotenuse / 7; i <= hypotenuse; i += hypotenuse / 7) {
                float j = -width + (k++ % 2) * textWidth;

                while (j < width) {
                    // The second paint is drawn first at the same spot, so the main colour lands
                    // on top of it.
                    canvas.drawText(mText, j, i, mStrokePaint);
                    canvas.drawText(mText, j, i, mPaint);
                    // Copies in a row are one text width plus one step apart; with empty text the
                    // width is 0 and only the step advances.
                    j += textWidth + hypotenuse / 7;
                }
            }

            canvas.save();
            canvas.restore();
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }

        @Override
        public void setAlpha(@IntRange(from = 0, to = 255) int alpha) {

        }

        @Override
        public void setColorFilter(@Nullable ColorFilter colorFilter) {

        }
    }
}
