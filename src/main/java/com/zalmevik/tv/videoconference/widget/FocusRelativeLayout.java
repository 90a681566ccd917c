/*
 * A RelativeLayout that decorates itself after its children are drawn. It shows a rect_focused
 * frame when focused or selected, otherwise a rect_normal shadow unless the defaultShadow
 * attribute is false. An optional translucent gray overlay goes on top, and focus changes are
 * passed to ViewUtil.setViewSize.
 */
package com.zalmevik.tv.videoconference.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.zalmevik.tv.videoconference.R;
import com.zalmevik.tv.videoconference.util.ViewUtil;

public class FocusRelativeLayout extends RelativeLayout {

    private Drawable mFocusedDrawable;
    private Drawable mNormalDrawable;
    private Paint mPaint;
    private boolean mGrayEffect;
    private boolean mHasShadow;

    public FocusRelativeLayout(Context context) {
        this(context, null);
    }

    public FocusRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FocusRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FocusView);
        mHasShadow = a.getBoolean(R.styleable.FocusView_defaultShadow, true);
        a.recycle();
        init();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Decorations are drawn in dispatchDraw after the children, so they sit on top of them and
        // are drawn even when the layout itself skips onDraw.
        super.dispatchDraw(canvas);
        boolean focusShow = isFocused() || isSelected();

        if (focusShow) {
            // The focus frame extends 30 px past each side, 18 px above and 42 px below.
            mFocusedDrawable.setBounds(-30, -18, getWidth() + 30, getHeight() + 42);
            mFocusedDrawable.draw(canvas);
        } else if (mHasShadow) {
            // The shadow extends 7 px past each side, 3 px above and 11 px below.
            mNormalDrawable.setBounds(-7, -3, getWidth() + 7, getHeight() + 11);
            mNormalDrawable.draw(canvas);
        }

        drawGrayEffect(canvas);
    }

    protected void drawGrayEffect(Canvas canvas) {
        if (mGrayEffect) {
            // The overlay uses color_60_000000 and covers only the layout's own bounds, not the
            // frame around them.
            Rect rect = new Rect(0, 0, getWidth(), getHeight());
            canvas.drawRect(rect, mPaint);
        }
    }

    public void setGrayEffect(boolean gray) {
        mGrayEffect = gray;
        invalidate();
    }

    private void init() {
        mNormalDrawable = getResources().getDrawable(R.drawable.rect_normal);
        mFocusedDrawable = getResources().getDrawable(R.drawable.rect_focused);
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(getResources().getColor(R.color.color_60_000000));
        setOnFocusChangeListener(onFocusChangeListener);
    }

    /**
     * Field initializers run before the constructor body, so this listener already exists when
     * init registers it.
     */
    private OnFocusChangeListener onFocusChangeListener = (v, hasFocus) -> ViewUtil.setViewSize(v);

}
